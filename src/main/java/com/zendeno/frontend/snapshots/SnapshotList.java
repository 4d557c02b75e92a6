package com.zendeno.frontend.snapshots;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * The snapshots of the comparison window in their list order, with the list's selection.
 */
public class SnapshotList extends AbstractListModel
{
    private List<Snapshot> snapshots = new ArrayList<Snapshot>();
    private ListSelectionModel selectionModel = new DefaultListSelectionModel();

    public int getSize()
    {
        return snapshots.size();
    }

    public Object getElementAt(int index)
    {
        return snapshots.get(index);
    }

    public int getSnapshotCount()
    {
        return snapshots.size();
    }

    public List<Snapshot> getAllSnapshots()
    {
        // Returns a copy, so callers cannot reorder or change the list without the model firing
        // events.
        return new ArrayList<Snapshot>(snapshots);
    }

    public ListSelectionModel getSelectionModel()
    {
        return selectionModel;
    }

    public LinkedList<Snapshot> getSelectedSnapshots()
    {
        LinkedList<Snapshot> selected = new LinkedList<Snapshot>();
        // Selection indices are list positions, so the result follows the list order.
        for (int i = 0; i < snapshots.size(); i++)
        {
            if (selectionModel.isSelectedIndex(i))
            {
                selected.add(snapshots.get(i));
            }
        }
        return selected;
    }

    /**
     * Adds the file unless it is in the list already; returns its entry.
     */
    public Snapshot add(File file)
    {
        for (Snapshot snapshot : snapshots)
        {
            // Absolute paths let a relative and an absolute form of the same file count as one
            // entry; paths with different "." or ".." segments still count as different.
            if (snapshot.getFile().getAbsoluteFile().equals(file.getAbsoluteFile()))
            {
                return snapshot;
            }
        }
        Snapshot snapshot = new Snapshot(file);
        snapshots.add(snapshot);
        // A new entry always goes to the end, so only that last index is announced.
        fireIntervalAdded(this, snapshots.size() - 1, snapshots.size() - 1);
        return snapshot;
    }

    public void remove(Snapshot snapshot)
    {
        int index = snapshots.indexOf(snapshot);
        if (index >= 0)
        {
            snapshots.remove(index);
            // Shifts the later selection indices down by one, so they stay on the same snapshots.
            selectionModel.removeIndexInterval(index, index);
            fireIntervalRemoved(this, index, index);
        }
    }

    public SnapshotList getSorting()
    {
        return this;
    }

    /**
     * Orders the snapshots by the modification time of their files, the oldest first.
     */
    public void sortByTime()
    {
        Collections.sort(snapshots, new Comparator<Snapshot>()
        {
            public int compare(Snapshot snapshot1, Snapshot snapshot2)
            {
                // File.lastModified gives 0 for a missing file, so such files sort first; the sort
                // is stable, so equal times keep their order.
                return Long.compare(snapshot1.getFile().lastModified(), snapshot2.getFile().lastModified());
            }
        });
        // After reordering, the old indices would point at other snapshots, so the selection is
        // dropped.
        selectionModel.clearSelection();
        // Math.max keeps the range at 0..0 when the list is empty.
        fireContentsChanged(this, 0, Math.max(0, snapshots.size() - 1));
    }
}
