package com.zendeno.frontend.compare;

import com.zendeno.frontend.snapshots.Snapshot;
import com.zendeno.frontend.snapshots.SnapshotList;

import javax.swing.JComboBox;

/**
 * Chooses one snapshot of the comparison window's list.
 */
public class SnapshotComboBox extends JComboBox
{
    private SnapshotList snapshots;

    public SnapshotComboBox(SnapshotList snapshots)
    {
        this.snapshots = snapshots;
    }

    /**
     * Refills the box from the list and selects the snapshot, nothing for null.
     */
    public void setSnapshot(Snapshot snapshot)
    {
        // Refilled on every call, so the box follows the current list of the window.
        removeAllItems();
        for (Snapshot entry : snapshots.getAllSnapshots())
        {
            addItem(entry);
        }
        setSelectedItem(snapshot);
    }
}
