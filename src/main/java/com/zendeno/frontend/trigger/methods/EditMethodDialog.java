/*
 * Edits one method reference through three text fields, for class name, method name and JVM
 * signature, inside the inherited button dialog. Callers can prefill the fields with
 * setFieldValues and read them back trimmed through the getters. The fields are created in
 * createButtons and placed in createContent, so the base dialog must call createButtons first, or
 * null components would be added. confirm checks the fields in order, stops at the first problem
 * and focuses that field before letting the base class confirm.
 */
package com.zendeno.frontend.trigger.methods;

import com.ui.widgets.ButtonDialog;
import com.ui.widgets.ThemedDialog;
import com.A.A.B.undo.BaseTextField;
import com.zendeno.frontend.FrontendApplication;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class EditMethodDialog extends ButtonDialog {

  private static final String wizardHelpKey = "zendeno.sessions.triggers.wizard";
  private static final int AUTO_HEIGHT = -1;
  private static final int DEFAULT_WIDTH = 400;

  private JTextField classNameField;
  private JTextField methodNameField;
  private JTextField signatureField;

  public EditMethodDialog(ThemedDialog parent) {
    super(parent);
    initDialog();
  }

  /**
   * Usable only after construction, since the fields exist only once createButtons has run.
   */
  public void setFieldValues(String className, String methodName, String signature) {
    classNameField.setText(className);
    methodNameField.setText(methodName);
    signatureField.setText(signature);
  }

  public String getClassName() {
    return classNameField.getText().trim();
  }

  public String getMethodName() {
    return methodNameField.getText().trim();
  }

  public String getSignature() {
    return signatureField.getText().trim();
  }

  @Override
  protected String getHelpKey() {
    return wizardHelpKey;
  }

  @Override
  protected String getDialogTitle() {
    return "Edit method";
  }

  @Override
  protected JComponent createContent() {
    // Labels go in the first column and fields fill the growing second column. The last row grows
    // to take any spare height.
    JPanel panel = new JPanel(new MigLayout("fill, wrap",
                                            "[align label]rel[fill, grow]",
                                            "[]unrel[]unrel[][][grow]"));

    panel.add(new JLabel("Class name:"));
    panel.add(classNameField);

    panel.add(new JLabel("Method name:"));
    panel.add(methodNameField);

    panel.add(new JLabel("Method signature:"));
    panel.add(signatureField);
    // skip leaves the label column empty, so the hint sits under the signature field.
    panel.add(new JLabel("(in JVM format, see help for more information)"), "skip");

    return panel;
  }

  @Override
  protected void createButtons() {
    super.createButtons();

    classNameField = new BaseTextField();
    methodNameField = new BaseTextField();
    signatureField = new BaseTextField();
  }

  @Override
  protected int getBaseWidth() {
    return DEFAULT_WIDTH;
  }

  @Override
  protected int getBaseHeight() {
    return AUTO_HEIGHT;
  }

  @Override
  protected void confirm() {
    // Each check returns early, so only the first empty field is reported.
    if (!requireField("class name", classNameField)) return;
    if (!requireField("method name", methodNameField)) return;
    if (!requireField("method signature", signatureField)) return;

    // a JVM method descriptor starts with the parenthesized argument list
    String signature = signatureField.getText();
    if (!signature.startsWith("(") || !signature.contains(")")) {
      FrontendApplication.showMessage(this, "The method signature is not valid.", JOptionPane.WARNING_MESSAGE);
      signatureField.requestFocus();
      return;
    }
    super.confirm();
  }

  private boolean requireField(String label, JTextField field) {
    // Whitespace-only text counts as empty, which matches the trimmed getters.
    if (field.getText().trim().length() == 0) {
      FrontendApplication.showMessage(this, "Please enter a " + label + ".", JOptionPane.WARNING_MESSAGE);
      field.requestFocus();
      return false;
    }
    return true;
  }
}
