package com.zendeno.frontend.I.A.remote;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Asks for a file, or a directory, that the integration works on. Next is refused while a
 * required path is empty or names no existing file.
 */
public abstract class FileLocatorStep extends WizardScreen {

    /**
     * Lets an integration replace the chosen file, for example with the actual start script of a
     * domain. A null result keeps the wizard on the screen. The console is null in GUI mode.
     */
    public interface BinScriptResolver {
        /**
         * The console is null when called from the GUI, so implementations must handle both modes.
         */
        File resolve(File file, Console console);
    }

    private JTextField pathField;
    private JButton browseButton;
    private BinScriptResolver resolver;
    private File file;

    /**
     * Subclasses call initialize() themselves once their own fields are set.
     */
    protected FileLocatorStep(Wizard wizard, String name) {
        super(wizard, name);
    }

    /**
     * What is asked for, for example "the start script".
     */
    protected abstract String getConfigNoun(boolean definiteArticle);

    /**
     * Used in the subtitle and the prompts. By default it is the same text as the noun.
     */
    protected String getConfigNounForTarget(boolean definiteArticle) {
        return getConfigNoun(definiteArticle);
    }

    /**
     * When false, an empty path is accepted and leaves the file null.
     */
    protected boolean isFileRequired() {
        return true;
    }

    /**
     * This switches both the chooser mode and the existence check between directories and plain
     * files.
     */
    protected boolean isDirectoryRequired() {
        return false;
    }

    /**
     * The filter of the file chooser, or null for all files.
     */
    protected FileFilter createFileFilter() {
        return null;
    }

    public void setResolver(BinScriptResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * The file accepted when the wizard left this screen, or null.
     */
    public File getFile() {
        return file;
    }

    public File locate() {
        return getFile();
    }

    public File getScriptFile() {
        return getFile();
    }

    /**
     * pathField exists only after createComponents, so this must not be called before
     * initialization.
     */
    public void clear() {
        file = null;
        pathField.setText("");
    }

    /**
     * Drops the accepted file, so the screen has to be passed again.
     */
    public void discard() {
        clear();
    }

    @Override
    public String getTitle() {
        return "Locate " + getConfigNoun(false);
    }

    @Override
    protected String getSubtitle() {
        return "Choose " + getConfigNounForTarget(true);
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        pathField = new JTextField();
        browseButton = new JButton("...");
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        browseButton.addActionListener(this);
    }

    @Override
    protected int getColumnSpan() {
        // Three columns: the label, the path field and the browse button.
        return 3;
    }

    @Override
    protected void layoutComponents(GridBagConstraints constraints) {
        addMessage("Please enter " + getConfigNounForTarget(true) + ":", constraints);
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        add(new JLabel(capitalize(getConfigNoun(false)) + ":"), constraints);
        constraints.gridx = 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(pathField, constraints);
        constraints.gridx = 2;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        add(browseButton, constraints);
        // Rows added after this one span all three columns, with a 10 pixel gap above.
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.gridwidth = getColumnSpan();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.top = 10;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == browseButton) {
            browse();
        } else if (e.getSource() == nextButton) {
            // Only Next validates. Back and other buttons leave the previously accepted file in
            // place.
            if (accept(null)) {
                super.actionPerformed(e);
            }
        } else {
            super.actionPerformed(e);
        }
    }

    private void browse() {
        // The chooser opens at the typed path. Cancelling keeps the text, and nothing is accepted
        // until Next.
        JFileChooser chooser = new JFileChooser(pathField.getText().trim());
        chooser.setFileSelectionMode(isDirectoryRequired() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
        FileFilter filter = createFileFilter();
        if (filter != null) {
            chooser.setFileFilter(filter);
        }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            pathField.setText(chooser.getSelectedFile().getPath());
        }
    }

    /**
     * Checks the entered path and keeps the file. The console is null in GUI mode.
     */
    private boolean accept(Console console) {
        String path = pathField.getText().trim();
        if (path.length() == 0) {
            if (!isFileRequired()) {
                file = null;
                return true;
            }
            // In console mode the empty answer is refused silently, and the loop in runConsole
            // asks again.
            if (console == null) {
                return checkNotEmpty(getName(), pathField, getConfigNoun(false));
            }
            return false;
        }
        File candidate = new File(path);
        boolean exists = isDirectoryRequired() ? candidate.isDirectory() : candidate.isFile();
        if (!exists) {
            // For example, "The file /opt/x/run.sh does not exist."
            String message = "The " + (isDirectoryRequired() ? "directory " : "file ") + candidate + " does not exist.";
            if (console == null) {
                FrontendApplication.showMessage(getWizard(), message, JOptionPane.ERROR_MESSAGE);
                pathField.requestFocus();
            } else {
                console.println(message);
            }
            return false;
        }
        // The resolver runs only for an existing path. Its result is taken as returned and written
        // back into the field, so the console asks with it as the new default.
        if (resolver != null) {
            candidate = resolver.resolve(candidate, console);
            if (candidate == null) {
                return false;
            }
            pathField.setText(candidate.getPath());
        }
        // The file is replaced only on success, and every refusal keeps the earlier accepted file.
        file = candidate;
        return true;
    }

    /**
     * Prints what the screen asks for before the console question.
     */
    protected void printSummary(Console console) {
        console.println();
        console.println("Please enter " + getConfigNounForTarget(true) + ".");
    }

    /**
     * Asked after a valid path was entered on the console; false asks again.
     */
    protected boolean confirmConsole(Console console) throws UserCanceledException {
        return true;
    }

    @Override
    public boolean runConsole(Console console) throws UserCanceledException {
        printSummary(console);
        do {
            // The current field text is offered as the default answer.
            pathField.setText(console.askString(capitalize(getConfigNoun(false)), pathField.getText()));
        } while (!accept(console) || !confirmConsole(console));
        return true;
    }

    private static String capitalize(String text) {
        // Only the first character is changed, and an empty text is returned as is.
        return text.length() == 0 ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
