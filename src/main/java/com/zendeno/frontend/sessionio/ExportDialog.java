/*
 * Lets the user check sessions from the shared application context and write them to an XML file.
 * The createButtons, addListeners and createContentPanel overrides extend the inherited hooks to
 * add an output path field and a browse button below the inherited session checklist. On OK, doOk
 * first normalizes the typed path and asks before overwriting an existing file. It then lets the
 * base class validate the selection, and only after that exports the sessions and reports the
 * outcome.
 */
package com.zendeno.frontend.sessionio;

import com.toolkit.core.gui.ButtonType;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.ButtonUtils;
import com.jidesoft.hints.FileIntelliHints;
import com.jidesoft.swing.SelectAllUtils;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.config.ExportConfig;
import com.zendeno.frontend.settings2.ApplicationContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ExportDialog extends SessionIODialog
{
    /**
     * File name appended when the typed path is an existing directory.
     */
    private static final String DEFAULT_FILE_NAME = "config.xml";

    private JTextField outputField;
    private JButton browseButton;

    public ExportDialog(BaseFrame owner) {
        super(owner);
    }

    protected ApplicationContext getSource() {
        return ApplicationContext.getInstance();
    }

    protected String getActionName() {
        return "export";
    }

    protected void createButtons() {
        super.createButtons();
        // addListeners and createContentPanel read these fields, so this hook must run before
        // them.
        outputField = new JTextField();
        SelectAllUtils.install(outputField);
        new FileIntelliHints(outputField);
        browseButton = ButtonUtils.createBrowseButton();
    }

    protected void addListeners() {
        super.addListeners();
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseOutputLocation();
            }
        });
    }

    protected JComponent createContentPanel() {
        JComponent content = super.createContentPanel();
        content.add(new JLabel("Export to:"), "split");
        content.add(outputField, "growx");
        content.add(browseButton, "wrap");
        return content;
    }

    protected void doOk() {
        String outputLocation = outputField.getText().trim();
        if (outputLocation.length() == 0) {
            outputField.requestFocus();
            FrontendApplication.showMessage(this, "Please enter an output location.", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // special case: directory or xml file without .xml extension
        if (!new File(outputLocation).exists() && outputLocation.indexOf('.') < 0) {
            // A path that does not exist and has no dot, such as out/run1, becomes out/run1.xml. A
            // path that does not exist but has a dot anywhere, even in a directory name, is left
            // as typed.
            outputLocation += ".xml";
        } else if (new File(outputLocation).isDirectory()) {
            outputLocation = new File(outputLocation, DEFAULT_FILE_NAME).getPath();
        }

        File outputFile = new File(outputLocation);
        // Only an existing regular file prompts. Answering no returns with the dialog still open,
        // so the user can edit the path.
        if (outputFile.exists() && !outputFile.isDirectory()) {
            int button = FrontendApplication.showOptionDialog(this, "The file " + outputLocation + " exists.\n\nDo you want to overwrite this file?", ButtonType.YES, ButtonType.NO, JOptionPane.QUESTION_MESSAGE);
            if (button == ButtonType.NO) {
                return;
            }
        }

        // If the dialog is still visible after the base doOk, the selection check or the inherited
        // OK handling did not close it, so nothing is written.
        super.doOk();
        if (isVisible()) {
            return;
        }

        List<ProfilingSession> sessions = getSelectedSessions();
        try {
            ApplicationContext.getInstance().exportSessions(sessions, outputFile);
            int count = sessions.size();
            FrontendApplication.showMessage(this, "Saved " + count + " session" + (count == 1 ? "" : "s") + " to " + outputLocation, JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            FrontendApplication.showMessage(this, "Could not save to " + outputLocation + ".\n\n Reason: " + ex.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opens a save chooser that starts in the remembered export directory. On approval it stores
     * the chosen file's parent directory in the global config and saves the context at once, so
     * the directory persists. It then puts the full path into the text field without exporting.
     * Cancelling changes nothing.
     */
    private void chooseOutputLocation() {
        ApplicationContext sharedData = ApplicationContext.getInstance();
        ExportConfig settings = sharedData.getGlobalConfig().getDirectorySettings();
        String savePath = settings.getExportDirectory();
        JFileChooser chooser = new JFileChooser(savePath);
        chooser.setDialogTitle("Choose Output Location");
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File chosenFile = chooser.getSelectedFile();
        settings.setExportDirectory(chosenFile.getParent());
        sharedData.save();
        outputField.setText(chosenFile.getPath());
    }
}
