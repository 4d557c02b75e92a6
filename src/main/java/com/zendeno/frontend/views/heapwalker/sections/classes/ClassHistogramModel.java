/*
 * A histogram model over ClassHeapStats rows. The name, count and size come from each row object,
 * and the name is resolved through the section panel's class tree. The cumulated flag is fixed at
 * construction.
 */
package com.zendeno.frontend.views.heapwalker.sections.classes;

import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.frontend.allocations.view.ClassesView;
import com.zendeno.frontend.views.heapwalker.sections.HistogramModelBase;

public class ClassHistogramModel extends HistogramModelBase
{
    private boolean cumulated;
    private ClassesView.ClassesPanel owner;

    public ClassHistogramModel(ClassesView.ClassesPanel owner, boolean cumulated)
    {
        super(owner);
        this.owner = owner;
        this.cumulated = cumulated;
    }

    public boolean isCumulated()
    {
        return cumulated;
    }

    protected boolean isLeaf(Object user)
    {
        // Every row reports that it is not a leaf.
        return false;
    }

    protected String getClassName(Object user)
    {
        // Every user object must be a ClassHeapStats, or the cast throws; the same holds for
        // getCount and getTotalSize.
        return ((ClassHeapStats)user).getLabel(owner.getModel().getSectionPanel().getClassTree());
    }

    protected long getCount(Object user)
    {
        return ((ClassHeapStats)user).getInstanceCount();
    }

    protected long getTotalSize(Object user)
    {
        return ((ClassHeapStats)user).getSize();
    }

    protected String getNameColumnTitle()
    {
        return "Name";
    }
}
