/*
 * Lets the user pick where trigger log messages go (standard output, standard error or a file)
 * and, for a file, its path. The constructor builds a radio group, a path field and a browse
 * button, lays them out, and routes their events to actionPerformed. loadSettings copies the
 * session's log output settings into the controls. checkReady validates the controls and writes
 * them back, reporting each change through onEnumChanged and onObjectChanged before storing it.
 * The path field and browse button are usable only while the file target is selected.
 */
package com.zendeno.frontend.trigger;

import com.jidesoft.hints.FileIntelliHints;
import com.jidesoft.swing.SelectAllUtils;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.sessiondialogs.AbstractStartupDialog;
import com.zendeno.frontend.trigger3.LogOutputSettings;
import com.zendeno.frontend.trigger3.OutputTarget;
import com.ui.widgets.ButtonUtils;
import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.FileChooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class OutputSettingsPanel extends AbstractStartupDialog implements ActionListener{
  /**
   * The same key string is used by the trigger list page and the dialog itself, so all three open
   * the same help topic.
   */
  private static final String settingsKey = "zendeno.sessions.triggers.settings";
  /**
   * Static, so every instance of this panel shares the directory of the last approved browse. It
   * is null until the first approved choice.
   */
  private static File lastDirectory = null;

  public OutputSettingsPanel(TriggerSettingsPage aOwner) {
    super(aOwner);
    createControls();
    layoutComponents();
    addListeners();
  }


  /**
   * The browse button and each radio button report here. A radio click re-evaluates whether the
   * file controls should be usable.
   */
  public void actionPerformed(ActionEvent aEvent) {
    Object source = aEvent.getSource();
    if (source==browseButton) browseOutputFile();
    else if (outputChoice.containsButton(source)) updateFileFieldState();
  }


  /**
   * Called on each radio click and again after loading, so the enabled state of the file controls
   * matches the selection in both cases.
   */
  private void updateFileFieldState() {
    boolean enabled = outputChoice.isValueSelected(OutputTarget.FILE);
    fileField.setEnabled(enabled);
    browseButton.setEnabled(enabled);
  }


  private void createControls() {
    outputChoice = new EnumRadioGroup<OutputTarget>(OutputTarget.values());
    fileField = new JTextField();
    SelectAllUtils.install(fileField);
    // Constructed only for its effect on the field, so no reference is kept.
    new FileIntelliHints(fileField);
    browseButton = ButtonUtils.createEllipsisButton();
  }


  private void layoutComponents() {
    setLayout(new MigLayout("fillx, insets 0"));
    add(createOutputPanel(), "growx");
    FrontendApplication.enableHelp(this, settingsKey);
  }


  private JPanel createOutputPanel() {
    JPanel result = new JPanel(new MigLayout("fillx", "[fill]", "[]0[]0[]0[]"));
    result.setBorder(BorderFactory.createTitledBorder("Message Output Settings"));
    result.add(outputChoice.getButton(OutputTarget.STDOUT), "wrap");
    result.add(outputChoice.getButton(OutputTarget.STDERR), "wrap");
    result.add(outputChoice.getButton(OutputTarget.FILE), "wrap");
    // split 2 puts the field and the browse button on one row. The left gap of RADIO_BUTTON_WIDTH
    // indents them under the file radio button's label.
    result.add(fileField, "growx, split 2, gapleft " + RADIO_BUTTON_WIDTH);
    result.add(browseButton, "wrap");
    return result;
  }


  private void addListeners() {
    browseButton.addActionListener(this);
    outputChoice.addActionListenerToAll(this);
  }


  @Override
  protected boolean checkReady() {
    LogOutputSettings settings = getOwnerSessionDialog().getSession().getLogOutputSettings();
    String newLogFile = fileField.getText().trim();
    // Validation runs before anything is written. With the FILE target, an empty or
    // whitespace-only path stops the page with a warning and moves focus to the field, leaving the
    // stored settings unchanged. The path is still stored when another target is chosen.
    if (outputChoice.getSelectedValue()==OutputTarget.FILE && newLogFile.length()==0) {
      attach();
      FrontendApplication.showMessage(getDisplayDialog(), "Please enter a file name.", JOptionPane.WARNING_MESSAGE);
      fileField.requestFocus();
      return false;
    }

    // Each notification compares the new value with the stored one, so it must run before the
    // setter overwrites that value.
    onEnumChanged(outputChoice.getSelectedValue(), settings.getLogTarget());
    settings.setLogTarget(outputChoice.getSelectedValue());
    onObjectChanged(newLogFile, settings.getLogFile());
    // The path is stored trimmed, so leading and trailing spaces typed by the user are dropped.
    settings.setLogFile(newLogFile);

    return true;
  }


  @Override
  protected void loadSettings() {
    super.loadSettings();
    LogOutputSettings settings = getOwnerSessionDialog().getSession().getLogOutputSettings();
    outputChoice.select(settings.getLogTarget());
    fileField.setText(settings.getLogFile());
    // Runs last so the enabled state of the file controls follows the target that was just loaded.
    updateFileFieldState();
  }


  private void browseOutputFile() {
    JFileChooser fileChooser = new FileChooser(lastDirectory);
    fileChooser.setDialogTitle("Choose output file");
    // A cancelled dialog leaves both the field and the remembered directory as they were. Only an
    // approved choice updates them.
    if (fileChooser.showSaveDialog(getDisplayDialog()) == JFileChooser.APPROVE_OPTION) {
      lastDirectory = fileChooser.getCurrentDirectory();
      fileField.setText(fileChooser.getSelectedFile().getPath());
    }
  }


  private EnumRadioGroup<OutputTarget> outputChoice;
  private JTextField fileField;
  private JButton browseButton;
}
