/*
 * Panel holding a license-entry form plus OK, Cancel and a title button, shown either in its own
 * LicenseFrame or in a LicenseDialogWindow under a given owner. Subclasses supply the form, the
 * title and what accepting does. OK accepts only when the form's input checks, then hides the
 * window and tells the license manager's listeners. Cancel and Escape close only when the form
 * allows cancelling. With a frame host, showAndWait blocks the caller until setVisible(false)
 * releases it.
 */
package com.dalvarel;

import com.ui.AppDialogs;
import com.ui.widgets.DialogKeyBinder;
import com.ui.widgets.LafUtils;
import com.ui.widgets.ThemedDialog;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.ValidatingPanel;

import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public abstract class LicenseDialog extends ValidatingPanel implements ActionListener {
  private LicensePanel content;
  private LicenseDialogWindow dialogHost;
  private LicenseFrame frameHost;
  private JButton okButton;
  private JButton cancelButton;
  private JButton titleLabel;
  private boolean cancelled;
  private boolean finished = false;

  public LicenseDialog() {
    // createContent and getTitle are called here, during construction, before any subclass field
    // initializers have run.
    initContent();
    layoutComponents();
    registerListeners();
    bindKeys();
  }

  public LicensePanel getContent() {
    return content;
  }

  public void show(BaseFrame frame) {
    showAndWait(frame, null);
  }

  /**
   * Shows the dialog as a top-level window (synchronously)
   *
   * @param owner Owning frame
   * @param iconImages  Icons to use in the frame - may be <code>null</code>
   */
  public void showAndWait(BaseFrame owner, List<Image> iconImages) {
    dialogHost = null;
    frameHost = new LicenseFrame(this, owner);
    if(iconImages != null)
      LafUtils.setIconImages(iconImages, frameHost);
    setVisible(true);
    // Loops because wait can return without a notify and interrupts are ignored; only
    // setVisible(false) on the frame host sets finished.
    while (!finished) {
      try {
        synchronized (this) {
          wait();
        }
      } catch (InterruptedException ignored) {
      }
    }
  }

  public void showFor(Window owner) {
    // Any owner that is not a BaseFrame must be a ThemedDialog, or the cast throws
    // ClassCastException.
    if (owner instanceof BaseFrame) {
      showInFrame((BaseFrame) owner);
    } else {
      showInDialog((ThemedDialog) owner);
    }
  }

  public void showInFrame(BaseFrame owner) {
    frameHost = null;
    dialogHost = new LicenseDialogWindow(this, owner);
    setVisible(true);
  }

  public void showInDialog(ThemedDialog owner) {
    frameHost = null;
    dialogHost = new LicenseDialogWindow(this, owner);
    setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == okButton) {
      onOk();
    } else if (source == cancelButton) {
      closeIfValid();
    }
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public JButton getOkButton() {
    return okButton;
  }

  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      // The hook runs before the host window is shown.
      onShown();
      finished = false;
    }
    if (dialogHost != null) {
      dialogHost.setVisible(visible);
    } else if (frameHost != null) {
      frameHost.setVisible(visible);
      if (!visible) {
        finished = true;
        synchronized (this) {
          notifyAll();
        }
      }
    } else {
      // Reached when setVisible is called before any show method has chosen a host.
      throw new IllegalStateException();
    }
  }

  public void closeIfValid() {
    if (content.canCancel()) {
      // cancelled stays true until the next OK press resets it in onOk.
      cancelled = true;
      setVisible(false);
    }
  }

  protected void onShown() {
  }

  protected abstract LicensePanel createContent();

  protected abstract void onAccept();

  protected abstract String getTitle();

  protected void initContent() {
    content = createContent();
    okButton = new JButton("OK");
    cancelButton = new JButton("Cancel");
    titleLabel = AppDialogs.getInstance().createButton(getTitle());
  }

  protected void layoutComponents() {
      setLayout(new MigLayout("wrap", "[grow]", "[grow]para[]"));
    add(content, "grow");
    add(createButtonPanel(), "growx");
  }

  protected void registerListeners() {
    cancelButton.addActionListener(this);
    okButton.addActionListener(this);
  }

  protected void bindKeys() {
    // Escape triggers the cancel button's action with this as listener, so it goes through
    // closeIfValid just like Cancel.
    DialogKeyBinder.registerKeyAction(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, cancelButton, this, this, KeyEvent.VK_ESCAPE, 0);
  }

  protected JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel(new MigLayout("insets 0, hidemode 3", "[grow]", "[nogrid]"));
    buttonPanel.add(titleLabel, "tag left");
    buttonPanel.add(okButton, "tag ok");
    buttonPanel.add(cancelButton, "tag cancel");
    return buttonPanel;
  }

  private void onOk() {
    cancelled = false;
    // onAccept and closing happen only when checkInput passes. Listeners are notified after the
    // window is hidden, which for a frame host also releases showAndWait.
    if (content.checkInput()) {
      onAccept();
      setVisible(false);
      content.getLicenseManager().notifyListeners();
    }
  }
}
