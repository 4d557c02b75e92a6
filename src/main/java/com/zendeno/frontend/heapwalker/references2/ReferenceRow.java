/*
 * Abstract tree-table row for one ReferenceCount. It carries three pieces of state that
 * ReferenceView reads during lazy expansion. The first is the dataset reply its own row came from,
 * whose set id is reused for later requests. The second marks whether the row stands for a
 * reference already shown, and the third flags an expansion in progress. Reading column 0 sets the
 * collapsed or expanded icon, both supplied by subclasses, on the name renderer before the value
 * is computed.
 */
package com.zendeno.frontend.heapwalker.references2;

import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.core.heapdump.ReferenceCount;
import com.zendeno.frontend.table.BarColumnTableModel;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.sortedtable.ValueRow;

import javax.swing.Icon;
import javax.swing.JLabel;

public abstract class ReferenceRow extends ValueRow {
    /**
     * This is null for top-level rows. In that case ReferenceView falls back to the current set
     * id.
     */
    private StatusMessage referenceData;
    /**
     * hasEquivalentRow sets this to true for a child that repeats a reference already in the tree,
     * and the row then shows the expanded icon.
     */
    private boolean childrenLoaded;
    private boolean loading;

    public ReferenceRow(Object o, SortableTableModel model) {
        super(o, model);
    }

    protected abstract Icon getCollapsedIcon();

    protected abstract Icon getExpandedIcon();

    public StatusMessage getReferenceData() {
        return referenceData;
    }

    public void setReferenceData(StatusMessage referenceData) {
        this.referenceData = referenceData;
    }

    public boolean isChildrenLoaded() {
        return childrenLoaded;
    }

    public void setChildrenLoaded(boolean childrenLoaded) {
        this.childrenLoaded = childrenLoaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    protected Object computeValueAt(int i) {
        if (i == 0) {
            // The renderer receives its icon before super computes the text, so the icon matches
            // the row being drawn.
            BarColumnTableModel btm = (BarColumnTableModel)getRootModel();
            JLabel renderer = (JLabel)btm.getNameRenderer();
            renderer.setIcon(currentIcon());
        }
        return super.computeValueAt(i);
    }

    private Icon currentIcon() {
        if (childrenLoaded) {
            return getExpandedIcon();
        } else {
            return getCollapsedIcon();
        }
    }


    public boolean containsReference(ReferenceRow rr) {
        // Both row values must be ReferenceCount instances; the check asks whether this row's
        // count references the other row's count.
        return ((ReferenceCount)getRowValue()).references((ReferenceCount)(rr.getRowValue()));
    }
}
