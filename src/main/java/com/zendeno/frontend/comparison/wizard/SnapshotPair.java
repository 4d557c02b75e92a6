package com.zendeno.frontend.comparison.wizard;

import com.zendeno.frontend.snapshots.Snapshot;

/**
 * The two snapshots chosen for a comparison; both are the same entry when a snapshot is compared
 * with itself.
 */
public class SnapshotPair
{
    private Snapshot first;
    private Snapshot second;

    /**
     * isSingleSnapshot compares the two by reference, so pass the same instance when a snapshot is
     * compared with itself.
     */
    public SnapshotPair(Snapshot first, Snapshot second)
    {
        this.first = first;
        this.second = second;
    }

    public Snapshot getFirst()
    {
        return first;
    }

    public Snapshot getSecond()
    {
        return second;
    }
}
