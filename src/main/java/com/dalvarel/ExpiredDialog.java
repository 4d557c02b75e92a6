/*
 * Shows a dialog telling the user that an evaluation key has expired and lets them pick one of the
 * LicenseAction values as radio buttons, each with its description underneath. The static entry
 * point builds the dialog, shows it and returns whichever option is selected once setVisible
 * returns. There is no cancel path: the Cancel button is hidden and the OK button reads Proceed.
 */
package com.dalvarel;

import com.ui.platform.TextUtil;
import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.HtmlTextPane;
import com.ui.widgets.Icons;
import com.ui.widgets.LafUtils;
import com.ui.widgets.OkCancelDialog;

import java.awt.Image;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ExpiredDialog extends OkCancelDialog {
  private String productName;
  private HtmlTextPane message;
  private EnumRadioGroup<LicenseAction> options;

  private static final Icon EXPIRED_ICON = Icons.loadIcon("expired_48.png");

  /**
   * icons become the window's icon images; productName is used only as the help id.
   */
  public static LicenseAction showExpiredDialog(List<Image> icons, String productName) {
    ExpiredDialog dialog = new ExpiredDialog(icons, productName);
    dialog.setVisible(true);
    return dialog.options.getSelectedValue();
  }

  private ExpiredDialog(List<Image> icons, String productName) {
    this.productName = productName;
    initDialog();
    LafUtils.setIconImages(icons, this);
  }

  @Override
  protected String getHelpId() {
    return productName;
  }

  @Override
  protected String getDialogTitle() {
    return "Evaluation Key Expired";
  }

  @Override
  protected void createButtons() {
    super.createButtons();

    // Both components are built here rather than in getContent, which places them and so needs
    // them to exist already.
    message = new HtmlTextPane("<html><b>Your evaluation key has expired.</b><br><br>The following options are available: ");
    options = new EnumRadioGroup<LicenseAction>(LicenseAction.values());
  }

  @Override
  protected void layoutDialog() {
    super.layoutDialog();
    getCancelButton().setVisible(false);
    getOkButton().setText("Proceed");
  }

  @Override
  protected JComponent getContent() {
    String cols = "[grow]";
    String rows = "[]para";
    // One header row, then a radio row and a description row for each action; with two actions the
    // rows read "[]para[]rel[]unrel[]rel[]unrel".
    rows += TextUtil.repeat("[]rel[]unrel", LicenseAction.values().length) + "";
    JPanel panel = new JPanel (new MigLayout("wmax 500", cols, rows));
    panel.add(new JLabel(EXPIRED_ICON), "split, gapright 10");
    panel.add(message, "grow, wrap");
    for (LicenseAction action : LicenseAction.values()) {
      panel.add(options.getButton(action), "wrap");
      // Indenting by the radio width lines each description up under its button's label.
      panel.add(new HtmlTextPane(action.getDescription()), "wrap, growx, gapleft " + LafUtils.RADIO_WIDTH);
    }
    return panel;
  }

  @Override
  protected int getDefaultWidth() {
    return -1;
  }

  @Override
  protected int getDefaultHeight() {
    return -1;
  }

  @Override
  protected void confirm() {
  }

  public static void main(String[] args) {
    ExpiredDialog.showExpiredDialog(null, null);
  }
}
