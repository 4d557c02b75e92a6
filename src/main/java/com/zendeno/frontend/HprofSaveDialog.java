/*
 * Asks for the name of an HPROF snapshot file and whether only live objects are saved, and callers
 * read both through getSnapshotFile and isLiveObjectsOnly. The components are built in
 * createButtons, then laid out in createContent and wired in addListeners, so those overrides need
 * createButtons to have run first. The browse button fills the text field from a file chooser and
 * is shown only when file access is allowed.
 */
package com.zendeno.frontend;

import com.ui.widgets.ButtonUtils;
import com.ui.widgets.ButtonDialog;
import com.ui.widgets.CompactTextArea;
import com.ui.widgets.LafUtils;
import com.ui.widgets.ValidatingPanel;
import com.zendeno.frontend.actions.SaveSnapshotAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class HprofSaveDialog extends ButtonDialog {

	private static final String SAVING_KEY = "zendeno.sessions.saving";
	
	/**
	 * Used both as the owner of the base dialog and as the parent of the file chooser in
	 * browseSnapshotFile.
	 */
	private SessionWindow parent;
	private JTextField fileField;
	private JButton browseButton;
	private JCheckBox liveObjectsOnlyBox;
	private CompactTextArea infoLabel;
	
	public HprofSaveDialog(SessionWindow parent) {
		super(parent.getWindow());
		this.parent = parent;
		initDialog();
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The browse button has this dialog as its listener (see addListeners), so its events land
		// here; all other events go to the base dialog.
		if (ev.getSource() == browseButton) {
			browseSnapshotFile();
		} else {
			super.actionPerformed(ev);
		}
	}
	
	public String getSnapshotFile() {
		// Trimmed, so a name made only of spaces reads as empty; confirm relies on this.
		return fileField.getText().trim();
	}
	
	public boolean isLiveObjectsOnly() {
		return liveObjectsOnlyBox.isSelected();
	}
	
	@Override
	protected String getHelpKey() {
		return SAVING_KEY;
	}

	@Override
	protected String getDialogTitle() {
		return "Save an HPROF snapshot";
	}

	@Override
	protected JComponent createContent() {
		JPanel configPanel = new ValidatingPanel(new MigLayout("insets 0", "[][grow]0[]", "[]para[]para[]"));
		LafUtils.setTitledBorder(configPanel, "Parameters");
		configPanel.add(new JLabel("Snapshot file:"));
		configPanel.add(fileField, "growx");
		// hidemode 2 gives a hidden browse button zero size, so the text field can take its place.
		configPanel.add(browseButton, "hidemode 2, wrap");
		
		infoLabel = new CompactTextArea(
                "The snapshot file will be given an .hprof extension and will be saved on " +
                "the computer where the profiled JVM is running. The path will be interpreted " +
                "as relative to the current directory of the profiled JVM.");
		configPanel.add(infoLabel, "span, growx, wrap");

		configPanel.add(liveObjectsOnlyBox, "span");

		return configPanel;
	}
	
	@Override
	protected int getBaseWidth() {
		return 500;
	}
	
	@Override
	protected int getBaseHeight() {
		// A fixed height that holds the OK and Cancel buttons: the wrapped note is as high as the
		// width it was last laid out at, so the packed height (-1) left the buttons below the dialog.
		return 270;
	}
	
	@Override
	protected void createButtons() {
		super.createButtons();
		
		fileField = new JTextField();
		browseButton = ButtonUtils.createEllipsisButton();
		// Live-objects-only starts out selected.
		liveObjectsOnlyBox = new JCheckBox("Save live objects only", true);
	}
	
	@Override
	protected void addListeners() {
		super.addListeners();
		browseButton.addActionListener(this);
	}
	
	private void browseSnapshotFile() {
		// A null result leaves the current text unchanged.
		File snapshotFile = SaveSnapshotAction.chooseFile(parent, SnapshotFormat.HPROF);
		if (snapshotFile != null) {
			fileField.setText(snapshotFile.getPath());
		}
	}
	
	@Override
	protected void confirm() {
		// An empty or blank file name keeps the dialog open and warns the user; this check is made
		// inside confirm(), which is overridden here.
		if (getSnapshotFile().length() == 0) {
			fileField.requestFocus();
			FrontendApplication.showMessage(this, "Please enter a snapshot file name.", JOptionPane.WARNING_MESSAGE);
			return;
		}
		super.confirm();
	}
	
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Recomputed on every showing, so a change in file access between showings takes
			// effect.
			browseButton.setVisible(FrontendApplication.isFileAccessAllowed());
		}
		super.setVisible(visible);
	}
	
}
