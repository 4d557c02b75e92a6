package com.ui.widgets;

import com.ui.AppDialogs;

import java.awt.GridBagLayout;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * A base class for descendants that present a small dialog with some content and OK/Cancel
 * buttons. This is mostly a convenience class that makes it easier to create a concise dialog.
 */
public abstract class OkCancelDialog extends BaseFrame implements ActionListener {

  private JButton helpButton;
  private JButton okButton;
  private JButton cancelButton;
  private boolean confirmed;
  private boolean initialized;
  private final Object lock = new Object();
  private SecondaryLoop secondaryLoop;

  /**
   * Gets the help id used for the help button and the help key binding. No help button is
   * shown if this method returns null.
   *
   * @return a String help key or null if there will be no help button at all
   */
  protected abstract String getHelpId();

  /**
   * Gets the window title set when the dialog is laid out.
   *
   * @return the dialog title
   */
  protected abstract String getDialogTitle();

  /**
   * Gets a descendant-supplied content that is placed in the main panel above the buttons.
   *
   * @return a part of the dialog delegated to a descendant
   */
  protected abstract JComponent getContent();

  /**
   * Creates and lays out all required components.
   */
  protected void initDialog() {
    createButtons();
    layoutDialog();
    addListeners();
    setupKeyBindings();
  }

  public boolean isConfirmed() {
    return confirmed;
  }

  /**
   * Showing blocks the calling thread until the dialog is hidden (on the event thread, events keep
   * being dispatched meanwhile); hiding disposes the window and wakes waiting threads. An
   * interrupt ends the wait early.
   */
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    if (visible) {
      if (SwingUtilities.isEventDispatchThread()) {
        SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        synchronized (lock) {
          secondaryLoop = loop;
        }
        loop.enter();
      } else {
        synchronized (lock) {
          try {
            lock.wait();
          } catch (InterruptedException e) {
          }
        }
      }
    } else {
      dispose();
      synchronized (lock) {
        if (secondaryLoop != null) {
          secondaryLoop.exit();
          secondaryLoop = null;
        }
        lock.notifyAll();
      }
    }
  }

  public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();
    // The Cancel button calls confirm and the OK button calls cancel (the names the subclasses
    // override); isConfirmed() is true only after OK.
    if (src == cancelButton) {
      confirm();
    } else if (src == okButton) {
      cancel();
    }
  }

  protected JButton getOkButton() {
    return okButton;
  }

  protected JButton getCancelButton() {
    return cancelButton;
  }

  protected JButton getHelpButton() {
    return helpButton;
  }

  protected void onFirstActivated() {
  }

  protected void createButtons() {
    String helpId = getHelpId();
    if (helpId != null) {
      helpButton = AppDialogs.getInstance().createHelpButton(helpId);
      // Kept out of button size equalization so the help button keeps its own width.
      helpButton.putClientProperty("buttonEqualize", Boolean.FALSE);
    }
    okButton = new JButton("OK");
    cancelButton = new JButton("Cancel");
  }

  /**
   * Lays out the descendant-supplied content and the button panel in the dialog, sizes it
   * and sets its title, close operation, default button and help key.
   */
  protected void layoutDialog() {
    JPanel content = new JPanel(new MigLayout("", "[grow]", "[grow][]"));
    content.add(getContent(), "grow, wrap");
    content.add(createButtonPanel(), "gaptop 3, growx");
    setContent(wrapMainPanel(content));
    pack();
    setBounds(computeBounds(true));
    setTitle(getDialogTitle());
    // Closing is handled by the window listener instead of the default close.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    getRootPane().setDefaultButton(okButton);
    String helpId = getHelpId();
    if (helpId != null) {
      AppDialogs.getInstance().registerHelpKey(getRootPane(), helpId);
    }
  }

  /**
   * Lets descendants wrap the panel holding the content and the button bar in an additional
   * container. The default implementation does no wrapping.
   *
   * @param content contents of the main panel
   * @return the panel to use as the dialog content
   */
  protected JPanel wrapMainPanel(JPanel content) {
    return content;
  }

  /**
   * Adds action listeners for the OK and Cancel buttons and a window listener handling
   * window closing and the first activation.
   */
  protected void addListeners() {
    cancelButton.addActionListener(this);
    okButton.addActionListener(this);
    addWindowListener(new WindowAdapter() {
      // Closing the window calls confirm, as Cancel does, so isConfirmed() stays false.
      public void windowClosing(WindowEvent e) {
        confirm();
      }

      public void windowActivated(WindowEvent e) {
        // onFirstActivated() is only called on the first activation of the window.
        if (!initialized) {
          initialized = true;
          onFirstActivated();
        }
      }
    });
  }

  /**
   * Adds a key binding to the content pane which fires the cancel button when the escape
   * key is pressed.
   */
  protected void setupKeyBindings() {
    // Escape fires the cancel button on the content pane.
    DialogKeyBinder.bind(
            1,
            cancelButton,
            (javax.swing.JComponent) getContentPane(),
            this,
            KeyEvent.VK_ESCAPE,
            0);
  }

  /**
   * Creates a button panel starting with a help button (if the help id is non-null), then
   * the buttons descendants add (see addExtraButtons) and then the OK and Cancel buttons.
   *
   * @return a panel with all buttons laid out
   */
  protected JPanel createButtonPanel() {
    JPanel buttons = new JPanel(new MigLayout("insets 0, hidemode 3", "[grow]", "[nogrid]"));
    if (helpButton != null) {
      // The help button is pinned to the left; "sgy buttons" gives all buttons one height group.
      buttons.add(helpButton, "tag left, h " + LafUtils.BUTTON_HEIGHT + "!, sgy buttons");
    }
    addExtraButtons(buttons);
    buttons.add(okButton, "tag ok, sgy buttons");
    buttons.add(cancelButton, "tag cancel, sgy buttons");
    return buttons;
  }

  /**
   * Lets a descendant add additional buttons that go between the Help and OK buttons.
   * The default implementation does nothing.
   *
   * @param buttonPanel panel with the help button if there is one, no OK/Cancel yet
   */
  protected void addExtraButtons(JPanel buttonPanel) {
  }

  protected void confirm() {
    confirmed = false;
    setVisible(false);
  }

  protected void cancel() {
    confirmed = true;
    setVisible(false);
  }

  /**
   * Creates a titled panel using GridBagLayout in which a group of related controls can be placed.
   *
   * @param title optional title shown on panel's border
   * @return a layout-ready panel
   */
  protected JPanel createSectionPanel(String title) {
    JPanel section = new JPanel(new GridBagLayout());
    section.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(title),
            BorderFactory.createEmptyBorder(3, 3, 3, 3)));
    return section;
  }

}
