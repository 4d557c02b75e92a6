/*
 * Top-level frame that hosts a LicenseDialog panel as its content pane, sized to the packed panel
 * plus a margin and not resizable. Closing the window asks the panel to cancel, and activation is
 * forwarded to the panel's form.
 */
package com.dalvarel;

import com.ui.platform.Platform;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.LafUtils;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.WindowConstants;

public class LicenseFrame extends BaseFrame {
  private LicenseDialog owner;

  public LicenseFrame(LicenseDialog owner0, BaseFrame parentFrame) {
    owner = owner0;
    initFrame(parentFrame);
  }

  @Override
  protected int getDefaultHeight() {
    return -1;
  }

  @Override
  protected int getDefaultWidth() {
    return -1;
  }

  /**
   * The parameter is the parent frame and shadows the field; this.owner is the hosted dialog
   * panel.
   */
  private void initFrame(BaseFrame owner) {
    if (owner != null)
      LafUtils.copyIconImages(owner, this);

    setContentPane(this.owner);
    if (Platform.needsExtraBorder()) {
      this.owner.setBorder(BorderFactory.createEmptyBorder(0, 0, 11, 0));
    }
    pack();
    pack();
    Dimension size = getSize();
    // Adds 20 pixels each way to the packed size; a 300 by 200 pack becomes 320 by 220.
    ++size.width;
    ++size.height;
    size.width += 19;
    size.height += 19;
    setSize(size);
    setTitle("Enter license key");
    setBounds(computeBounds(true));
    // With close ignored, windowClosing decides, and the frame stays open when the form refuses to
    // cancel.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    getRootPane().setDefaultButton(this.owner.getOkButton());
    setResizable(false);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        LicenseFrame.this.owner.closeIfValid();
      }

      @Override
      public void windowActivated(WindowEvent e) {
        LicenseFrame.this.owner.getContent().onActivated();
      }
    });
  }
}
