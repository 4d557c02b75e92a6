/*
 * Displays progress while JVMs are searched for: the directory currently being scanned and how
 * many JVMs have been found so far. Progress comes in through setSearchDirectory and setJvmCount,
 * which a JvmSearcher attached with setListener is expected to call. The Stop button and
 * finishSearch both cancel through that searcher. onDeactivate restores the buttons and the count
 * for the next visit. The button bar holds only Stop and Cancel.
 */
package com.zendeno.frontend.dialogs.setup.pages;

import com.ui.widgets.ButtonUtils;
import com.zendeno.frontend.setup.JvmSearcher;
import com.zendeno.frontend.setup.SetupPage;
import com.zendeno.frontend.setup.SetupWizard;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;

public class JvmSearchPage extends SetupPage {

    /* instance members ========================================================================= */

    private JLabel searchDirectoryLabel;
    private JLabel jvmCountLabel;
    private JButton stopButton;
    /**
     * Stays null until setListener is called; finishSearch checks for null, but the Stop handler
     * calls cancel directly.
     */
    private JvmSearcher listener;

    /* constants ================================================================================ */

    private static final String CLASS_NAME = JvmSearchPage.class.getName();


    /* constructors ============================================================================= */

    public JvmSearchPage(SetupWizard aWizard) {
        super(aWizard, CLASS_NAME);

        buildUi();
    }

    /* other methods ============================================================================ */

    public void setListener(JvmSearcher aListener) {
        listener = aListener;
    }

    public JvmSearcher getListener() {
        return listener;
    }

    public void setSearchDirectory(String aDirectory) {
        searchDirectoryLabel.setText(aDirectory);

        // make sure that the searching directory is visible in one row, also for long paths
        Dimension pref = searchDirectoryLabel.getPreferredSize();
        // Forces a 2000-pixel preferred width so long paths stay on one row, while keeping the
        // height computed for the current text.
        pref.width = 2000;
        searchDirectoryLabel.setPreferredSize(pref);
    }

    public void setJvmCount(int aCount) {
        jvmCountLabel.setText(String.valueOf(aCount));
    }

    public void finishSearch() {
        if (listener != null) {
            // Does nothing when no searcher has been attached.
            listener.cancel();
        }
    }


    /* implementation of ActionListener ========================================================= */

    @Override
    public void actionPerformed(ActionEvent aEvent) {
        if (aEvent.getSource() == stopButton) {
            // Stop and Cancel stay disabled after stopping and are re-enabled only in
            // onDeactivate.
            stopButton.setEnabled(false);
            cancelButton.setEnabled(false);

            listener.cancel();
        }
        else {
            super.actionPerformed(aEvent);
        }
    }


    /* implementation of SetupPage ============================================================== */

    /** Called when the wizard leaves this page. */
    public void onDeactivate() {
        // Resets the buttons and the counter, so a later visit to this page starts from a clean
        // state.
        stopButton.setEnabled(true);
        cancelButton.setEnabled(true);
        setJvmCount(0);
    }

    @Override
    protected String getTitle() {
        return "Searching for Java virtual machines";
    }

    @Override
    protected int getColumnSpan() {
        // Two columns: one for each caption label and one for its value.
        return 2;
    }

    @Override
    protected void createButtons() {
        super.createButtons();

        // A single space rather than empty text gives the label a text-line height when its
        // preferred size is measured below.
        searchDirectoryLabel = new JLabel(" ");

        // make sure that the searching directory is visible in one row, also for long paths
        Dimension pref = searchDirectoryLabel.getPreferredSize();
        pref.width = 2000;
        searchDirectoryLabel.setPreferredSize(pref);

        jvmCountLabel = new JLabel("0");
        stopButton = new JButton("Stop Search");
        stopButton.putClientProperty("buttonEqualize", Boolean.FALSE);
    }

    @Override
    protected void addButtonListeners() {
        super.addButtonListeners();
        stopButton.addActionListener(this);
    }

    @Override
    protected void layoutContent(GridBagConstraints aGridBagConstraints) {
        InstructionText.add(this, getInstructionText(), aGridBagConstraints);

        // Labeled rows use one column per cell; width 2 is restored afterwards so content added
        // later again spans both columns.
        aGridBagConstraints.gridwidth = 1;

        addLabeledRow(new JLabel("Searching directory:"), searchDirectoryLabel, aGridBagConstraints);
        addLabeledRow(new JLabel("JVMs found:"), jvmCountLabel, aGridBagConstraints);

        aGridBagConstraints.gridwidth = 2;
    }

    @Override
    protected Box createButtonBar() {
        // Only Stop and Cancel are shown, with a 5-pixel strut between them; this page has no back
        // or next button in its bar.
        return ButtonUtils.createHorizontalBar(new Component[] { stopButton, Box.createHorizontalStrut(5),
                                                                 cancelButton }, ButtonUtils.GLUE_LEADING);
    }


    /* util methods ============================================================================= */

    /**
     * Instruction text display above the search progress.
     */
    protected String getInstructionText() {
        return "The search for installed JVMs is in progress. You can stop the " +
               "search at any time and configure your JVMs manually in the next step.\n\n";
    }

}
