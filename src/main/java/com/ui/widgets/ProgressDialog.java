/*
 * Modal dialog with a message label above an indeterminate progress bar, which runs a Runnable
 * while it is shown. Each time it becomes visible, one thread runs the task and a second thread
 * waits for that one to end, then hides the dialog on the event thread. Because the dialog is
 * modal, setVisible(true) blocks the caller until that hide.
 */
package com.ui.widgets;

import com.ui.platform.Platform;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class ProgressDialog
    extends ThemedDialog
{
  private static final int PROGRESS_WIDTH = 200;

  public static ProgressDialog create(Window parent, Runnable task, String message,
                           String title) {
    // Any parent that is not a ThemedDialog is cast to BaseFrame. A null parent takes this path,
    // and a Window of any other type fails the cast.
    if (parent instanceof ThemedDialog)
      return new ProgressDialog((ThemedDialog) parent, task, message, title);
    else
      return new ProgressDialog((BaseFrame) parent, task, message, title);
  }

  private Runnable task;
  private JProgressBar progressBar;
  private JLabel messageLabel;

  public ProgressDialog(BaseFrame parent, Runnable task, String message,
                        String title) {
    super(parent);
    initialize(task, message, title);
  }

  public ProgressDialog(ThemedDialog parent, Runnable task, String message,
                        String title) {
    super(parent);
    initialize(task, message, title);
  }

  public void setMessage(String message) {
    messageLabel.setText(message);
  }

  public void setTask(Runnable task) {
    this.task = task;
  }

  @Override
  public void setVisible(boolean show) {
    // The bar animates only while shown and stops when hidden.
    if (show)
      progressBar.setIndeterminate(true);
    else
      progressBar.setIndeterminate(false);
    super.setVisible(show);
  }

  @Override
  protected int getBaseWidth() {
    return PROGRESS_WIDTH;
  }

  @Override
  protected int getBaseHeight() {
    return -1;
  }

  private void initialize(Runnable task, String message, String title) {
    // Components must exist before layout adds them and before setMessage writes the label.
    createComponents();
    layoutComponents(title);
    addShowListener();
    setMessage(message);
    setTask(task);
  }

  private void createComponents() {
    progressBar = new JProgressBar();
    // pack() in layoutComponents runs before setMessage, so the packed size comes from this single
    // space and the bar, not from the real message.
    messageLabel = new JLabel(" ");
  }

  private void layoutComponents(String title) {
    JPanel contentPane = (JPanel) getContentPane();
    // The bottom inset is 11 on Mac and 5 elsewhere. The other three sides are 5.
    Border emptyBorder = BorderFactory.createEmptyBorder(5, 5,
        (Platform.isMac()? 11: 5) ,5);
    contentPane.setBorder(emptyBorder);
    contentPane.setLayout(new GridBagLayout());

    GridBagConstraints constr = new GridBagConstraints();
    constr.gridx = 0;
    // RELATIVE puts each added component in the next row of column 0: the label in row 0 and the
    // bar in row 1.
    constr.gridy = GridBagConstraints.RELATIVE;
    constr.anchor = GridBagConstraints.NORTHWEST;
    contentPane.add(messageLabel, constr);

    // Set after the label is added, so only the bar stretches across the width.
    constr.weightx = 1.;
    constr.fill = GridBagConstraints.HORIZONTAL;
    contentPane.add(progressBar, constr);

    setTitle(title);
    setModal(true);
    pack();
    setBounds(getCenteredBounds());
  }

  private void addShowListener() {
    this.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentShown(ComponentEvent e) {
        // The task field is read at each show, so setTask after construction takes effect on the
        // next show, and every show starts a new thread.
        final Thread thread = new Thread(task);
        thread.start();

        // Start a thread that waits for the task to finish, then hides the
        // dialog on the event dispatch thread.
        Thread reap = new Thread() {
          @Override
          public void run() {
            try {
              // If the waiting thread is interrupted, it stops waiting and hides the dialog at
              // once, even while the task is still running.
              thread.join();
            } catch (InterruptedException ignore) {
            }
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                setVisible(false);
              }
            });
          }
        };
        reap.start();
      }
    });
  }
}
