/*
 * Asks for a configuration file that belongs to a ConfigFile target, building on FileLocatorStep.
 * The inherited step supplies the file field and its wording, and this class fills in the nouns,
 * marks the file as required and limits the chooser to the target's file patterns. Below the
 * inherited layout it adds three things: the target's usual file name in bold, an optional extra
 * note, and a note that the chosen file stays unchanged. That last note is extended when a remote
 * session is active. The console path prints the same usual-name line and, if an extra note
 * exists, asks the user to confirm.
 */
package com.zendeno.frontend.I.A.remote;

import com.ui.widgets.CompactTextArea;
import com.ui.widgets.FileNameFilter;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.I.A.script.ConfigFile;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

public class ConfigFileScreen extends FileLocatorStep {
    private static final String CLASS_NAME = ConfigFileScreen.class.getName();

    private static final String USUAL_NAME_NOTE = "Note: the usual name of the config file is ";
    private static final String MODIFIED_NOTE = "\nThe chosen config file will not be modified. A new config file to be used for profiling will be generated in the same directory. You will need to enable that config file to profile.";

    /**
     * Supplies the name, usual file name and file patterns used in the labels, notes and chooser
     * filter. It is assigned in the constructor before initialize(), because the overridden layout
     * and filter hooks read it.
     */
    protected ConfigFile configTarget;

    public ConfigFileScreen(Wizard w, ConfigFile configTarget) {
        super(w, CLASS_NAME);
        this.configTarget = configTarget;

        initialize();
    }

    @Override
    public String getTitle() {
        return "Locate config file";
    }

    @Override
    protected String getConfigNoun(boolean definiteArticle) {
        return (definiteArticle ? "the " : "") + "config file";
    }

    @Override
    protected String getConfigNounForTarget(boolean definiteArticle) {
        // For a target named X, with the article this gives "the config file for X", and without
        // it "config file for X".
        return (definiteArticle ? "the " : "") + "config file for " + configTarget.getName();
    }

    @Override
    protected boolean isFileRequired() {
        return true;
    }

    @Override
    protected void layoutComponents(GridBagConstraints constraints) {
        super.layoutComponents(constraints);
        // Null means the target has no usual file name, so the bold hint row is left out and gridy
        // is not advanced.
        String configFileName = configTarget.getConfigFileName();
        if (configFileName != null) {
            Box box = Box.createHorizontalBox();
            box.add(new JLabel(getUsualNameNote()));
            JLabel jLabel = new JLabel(configFileName);
            jLabel.setFont(jLabel.getFont().deriveFont(Font.BOLD));
            box.add(jLabel);
            add(box, constraints);
            constraints.gridy++;
        }
        // The base getExtraNote returns null, so no extra message is added unless a subclass
        // overrides it.
        String extraNote = getExtraNote();
        if (extraNote != null) {
            CompactTextArea l = addMessage(extraNote, constraints);
            l.setFontSize(Font.BOLD);
        }
        String modifiedNote = getModifiedNote();
        // With a remote session, the note also says that the file must come from the remote
        // machine, mounted or copied locally, so it can be typed into the field above.
        if (getWizard().getRemoteSession() != null)
            modifiedNote += "\n\nThe config file has to be from the remote computer, you either have to mount a writable drive to the " +
                "remote computer or copy it to your local computer so that you can enter it in the above text field.";
        addMessage(modifiedNote, constraints);
        constraints.gridy++;
    }

    @Override
    protected FileFilter createFileFilter() {
        return new FileNameFilter(configTarget.getFilePatterns(), configTarget.getName() + " config files");
    }

    protected String getUsualNameNote() {
        return USUAL_NAME_NOTE;
    }

    protected String getModifiedNote() {
        return MODIFIED_NOTE;
    }

    protected String getExtraNote() {
        return null;
    }

    @Override
    protected void printSummary(Console console) {
        // The usual-name line comes after the inherited summary, separated by a blank line, and is
        // skipped when the target reports no usual name.
        super.printSummary(console);
        String configFileName = configTarget.getConfigFileName();
        if (configFileName != null) {
            console.println();
            console.println(getUsualNameNote() + configFileName);
        }
    }

    @Override
    protected boolean confirmConsole(Console console) throws UserCanceledException {
        // If the inherited confirmation is declined, the extra note is never shown. When no extra
        // note exists, the step is confirmed at once. Otherwise the answer to the Continue prompt
        // decides.
        if (!super.confirmConsole(console))
            return false;

        String extraNote = getExtraNote();
        if (extraNote != null) {
            console.println();
            console.println(extraNote);
            return console.askOkCancel("Continue?");
        } else {
            return true;
        }
    }
}
