/*
 * Lets the user pick the two snapshots a comparison runs on, through two combo boxes that share
 * the context's snapshot list. createComponents builds the boxes, layoutComponents places them in
 * a two-column grid, updateSelection prefills them from the context, and the validator checks
 * them. Whether both picks may be the same snapshot is set per page through the constructor flag.
 */
package com.zendeno.frontend.compare;

import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.snapshots.Snapshot;
import com.zendeno.frontend.snapshots.SnapshotList;

import java.awt.GridBagConstraints;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;

public class SnapshotSelectionPage extends WizardPage
{
    private static final String PAGE_NAME = SnapshotSelectionPage.class.getName();
    /**
     * Both boxes are built over the same SnapshotList, so they offer the same choices; both are
     * created in createComponents.
     */
    private SnapshotComboBox firstSnapshotBox, secondSnapshotBox;
    /**
     * When true, the validator rejects having the same Snapshot object in both boxes.
     */
    private boolean requireDistinct;
    
    public SnapshotSelectionPage(ComparisonBase owner, boolean requireDistinct)
    {
        super(owner, PAGE_NAME);
        // requireDistinct is assigned before init, so it is already set for anything init
        // triggers.
        this.requireDistinct = requireDistinct;
        init();
    }

    public String getTitle()
    {
        return "Select snapshots";
    }
    
    protected String getDescription()
    {
        return "Select two snapshots for the comparison";
    }

    public Snapshot getFirstSnapshot()
    {
        return (Snapshot) firstSnapshotBox.getSelectedItem();
    }

    public Snapshot getSecondSnapshot()
    {
        return (Snapshot) secondSnapshotBox.getSelectedItem();
    }

    public void setSnapshots(Snapshot first, Snapshot second)
    {
        firstSnapshotBox.setSnapshot(first);
        secondSnapshotBox.setSnapshot(second);
    }
    
    public void updateSelection()
    {
        super.updateSelection();

        SnapshotList snapshotList = getAnalysisTask().getContext().getSnapshots();
        Snapshot first, second;

        // Prefills from the snapshot list: the first two of all snapshots, or else the first and
        // last of the main-window selection. With one selected snapshot both boxes get that
        // snapshot; with none both get null, which the validator then reports.
        if (usesAllSnapshots())
        {
            List<Snapshot> allSets = snapshotList.getAllSnapshots();
            first = allSets.get(0);
            second = allSets.get(1);
        }
        else
        {
            LinkedList<Snapshot> setSelection = snapshotList.getSelectedSnapshots();
            if (setSelection.size() != 0)
            {
                first = setSelection.getFirst();
                second = setSelection.getLast();
            }
            else
            {
                first = null;
                second = null;
            }
        }
        
        firstSnapshotBox.setSnapshot(first);
        secondSnapshotBox.setSnapshot(second);
    }

    protected PageValidator createValidator()
    {
        return new PageValidator(getName()) {
            public boolean validate(AnalysisTask task)
            {
                Snapshot first = getFirstSnapshot();
                Snapshot second = getSecondSnapshot();
                if (first == null || second == null)
                {
                    reportError("Please select two snapshots.");
                    // Focus goes to the first empty box, checking the first box before the second.
                    focus(first == null ? firstSnapshotBox : secondSnapshotBox);
                    return false;
                }
                else if (requireDistinct && first == second)
                {
                    reportError("Please select two different snapshots.");
                    focus(secondSnapshotBox);
                    return false;
                }
                return true;
            }
        };
    }

    protected void createComponents()
    {
        super.createComponents();
        
        SnapshotList snapshotList = getAnalysisTask().getContext().getSnapshots();
        firstSnapshotBox = new SnapshotComboBox(snapshotList);
        secondSnapshotBox = new SnapshotComboBox(snapshotList);
    }

    protected void layoutComponents(GridBagConstraints c)
    {
        c.anchor = GridBagConstraints.WEST;
        addText("Please select the two snapshots that should be compared:\n", c);
        addSnapshotRow(c, firstSnapshotBox, "First snapshot:");
        addSnapshotRow(c, secondSnapshotBox, "Second snapshot:");
        // The hint reads the owner's setting rather than the requireDistinct field; the sentence
        // about choosing the same file is appended only when the owner does not require distinct
        // snapshots.
        boolean canChoseSame = !getOwner().isDistinctRequired();
        addText("\nThe combo boxes reflect your selection in the main window. " + (canChoseSame ? "It is possible to select the same snapshot file for the first and second snapshot." : ""), c);
    }

    private void addSnapshotRow(GridBagConstraints c, SnapshotComboBox snapshotComboBox, String text)
    {
        // Each row puts a fixed-size label in column 0 and a combo box in column 1 that takes all
        // extra width. Afterwards the constraints move to the next row and span both columns
        // again, so text added later fills the full width.
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.gridx = 0;
        add(new JLabel(text), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.gridx = 1;
        add(snapshotComboBox, c);
        c.gridy++;
        c.gridwidth = 2;
        c.gridx = 0;
    }

    protected int getColumns()
    {
        // Two grid columns, matching the label and combo box of each row.
        return 2;
    }
}
