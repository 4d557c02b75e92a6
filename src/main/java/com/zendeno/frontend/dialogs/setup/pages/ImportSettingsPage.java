/*
 * Lets the user either skip importing or import a config.xml from an earlier installation, with
 * the path typed or picked in a file chooser. The radio buttons, browse button and Next button all
 * route to actionPerformed, which dispatches on the event source. Choosing a radio button only
 * toggles whether the path field and browse button are enabled. Pressing Next with "Yes" selected
 * runs the import first, and the page advances only if the import succeeds. Other events fall
 * through to the superclass.
 */
package com.zendeno.frontend.dialogs.setup.pages;

import com.ui.widgets.ButtonUtils;
import com.ui.widgets.FileChooser;
import com.ui.widgets.FileNameFilter;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.setup.SetupPage;
import com.zendeno.frontend.setup.SetupWizard;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Allows user to import config file from a previous version of ZendeNo.
 */
public class ImportSettingsPage extends SetupPage {

    /* instance members ========================================================================= */

    private JRadioButton noImportButton;
    private JRadioButton yesImportButton;
    private ButtonGroup importGroup;
    private JTextField configPathField;
    private JButton browseButton;


    /* constants ================================================================================ */

    private static final String CLASS_NAME = ImportSettingsPage.class.getName();


    /* constructors ============================================================================= */

    public ImportSettingsPage(SetupWizard aWizard) {
        super(aWizard, CLASS_NAME);
        buildUi();
    }


    /* implementation of ActionListener ========================================================= */

    @Override
    public void actionPerformed(ActionEvent aEvent) {
        Object source = aEvent.getSource();

        // Either radio button may have changed the selection, so the enabled state of the path
        // controls is recomputed.
        if (source == noImportButton || source == yesImportButton) {
            updateFieldStates();
        }
        else if (source == browseButton) {
            chooseConfigFile();
        }
        else if (source == nextButton) {
            // Short-circuit order matters: with "No" selected the import is never attempted. With
            // "Yes" selected, a failed import swallows the event, so the wizard stays on this
            // page.
            if (noImportButton.isSelected() || importConfigFile()) {
                super.actionPerformed(aEvent);
            }
        }
        else {
            // Events from the superclass buttons, such as back and cancel, keep their default
            // handling.
            super.actionPerformed(aEvent);
        }
    }


    /* implementation of SetupPage ============================================================== */

    @Override
    protected String getTitle() {
        return "Import settings";
    }

    @Override
    protected void createButtons() {
        super.createButtons();

        // "No" starts selected, so by default nothing is imported and the path controls start
        // disabled.
        noImportButton = new JRadioButton("No", true);
        yesImportButton = new JRadioButton("Yes, import settings from:");

        // The group makes the two radio buttons mutually exclusive; exactly one stays selected.
        importGroup = new ButtonGroup();
        importGroup.add(noImportButton);
        importGroup.add(yesImportButton);

        configPathField = new JTextField();
        browseButton = ButtonUtils.createEllipsisButton();

        // Syncs the enabled state with the initial "No" selection.
        updateFieldStates();
    }

    @Override
    protected void addButtonListeners() {
        // The superclass registers its own buttons first; the three added here share this page's
        // actionPerformed.
        super.addButtonListeners();

        noImportButton.addActionListener(this);
        yesImportButton.addActionListener(this);
        browseButton.addActionListener(this);
    }

    @Override
    protected void layoutContent(GridBagConstraints aGridBagConstraints) {

        InstructionText.add(this, 
            "Do you want to import settings from an older version of ZendeNo?", aGridBagConstraints);

        aGridBagConstraints.weightx = 1.0;
        aGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        ++aGridBagConstraints.gridy;
        // The insets object is modified in place, so the extra 20-pixel indent carries over to
        // every later row that uses these constraints.
        aGridBagConstraints.insets.left += 20;
        add(noImportButton, aGridBagConstraints);

        ++aGridBagConstraints.gridy;
        // Zero top inset keeps "Yes" close under "No"; this also persists for the following rows.
        aGridBagConstraints.insets.top = 0;
        add(yesImportButton, aGridBagConstraints);

        ++aGridBagConstraints.gridy;
        // Indents the path row a further 15 pixels, 35 in total beyond the original left inset, so
        // it sits under the "Yes" label.
        aGridBagConstraints.insets.left += 15;
        add(createFieldWithButton(configPathField, browseButton),
                aGridBagConstraints);


        ++aGridBagConstraints.gridy;
    }

    @Override
    protected boolean isVerticalFill() {
        return true;
    }


    /* util methods ============================================================================= */

    private void updateFieldStates() {

        // The path field and browse button are usable only while "Yes" is selected.
        boolean enabled = yesImportButton.isSelected();

        configPathField.setEnabled(enabled);
        browseButton.setEnabled(enabled);
    }

    private void chooseConfigFile() {

        // The chooser starts in the user's home directory and accepts files only, filtered to the
        // name config.xml.
        JFileChooser fileChooser = new FileChooser(System.getProperty("user.home"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setDialogTitle("Choose configuration file config.xml");
        fileChooser.setFileFilter(
                new FileNameFilter(new String[] {"config.xml"}, "ZendeNo config files"));

        // Hidden files and directories are listed, so they can be navigated in the chooser.
        fileChooser.setFileHidingEnabled(false);

        if (fileChooser.showOpenDialog(getOwnerWindow()) == JFileChooser.APPROVE_OPTION) {
            // Despite the variable name, this is the full path of the chosen file, not a
            // directory.
            String dir = fileChooser.getSelectedFile().getPath();
            configPathField.setText(dir);
        }
    }

    private boolean importConfigFile() {
        // Trimmed, so a path of only spaces counts as empty and triggers the warning below.
        String configFilePath = configPathField.getText().trim();

        if (configFilePath.length() == 0) {
            FrontendApplication.showMessage(getOwnerWindow(),
                    "Please select a config file.", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        try {
            // Any exception thrown by the import, of whatever type, is reported as an invalid
            // file, and the page is kept.
            ApplicationContext.importSettings(new File(configFilePath));
        }
        catch(Exception e) {
            FrontendApplication.showMessage(getOwnerWindow(),
                "The import was not successful. The selected config file \n" +
                "seems to be invalid.", JOptionPane.ERROR_MESSAGE);

            return false;
        }

        // Reached only after a successful import, right before Next is allowed to proceed.
        getWizard().notifyPagesShown();
        return true;
    }
}
