/*
 * Histogram table model for ReferenceCount rows. The name column shows the text of describe(),
 * resolved against the section panel's class tree and thread infos. Counts and total sizes come
 * straight from getCount and getSize of each ReferenceCount. No row is ever hidden, cells wrap,
 * and the group renderer is used.
 */
package com.zendeno.frontend.heapwalker.references2;

import com.zendeno.core.heapdump.ReferenceCount;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.views.heapwalker.sections.HistogramModelBase;

public class ReferenceTableModel extends HistogramModelBase {
    protected ReferenceView view;

    public ReferenceTableModel(ReferenceView model) {
        super(model);
        view = model;
    }

    @Override protected boolean isCellWrapped() {
        return true;
    }

    @Override
    public boolean usesGroupRenderer() {
        return true;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // A row index at or beyond the row count returns null rather than reaching getRow.
        if (row >= getRowCount() )
            return null;

        Object rowObject = getRow(row);
        if (col == 0) {
            SectionPanel sectionPanel = view.getModel().getSectionPanel();
            // This builds the same text that getClassName returns, so the shown name and the class
            // name always agree.
            return ((ReferenceCount)rowObject).describe(sectionPanel.getClassTree(), sectionPanel.getThreadInfos()).getText();
        } else {
            return super.getValueAt(row, col);
        }
    }

    @Override
    protected String getNameColumnTitle() {
        return "Reference type";
    }

    @Override
    protected String getCountColumnName() {
        return "Object count";
    }

    @Override
    protected boolean isHidden(Object rowObject) {
        // Every reference count is shown; no row is filtered out.
        return false;
    }

    @Override
    protected String getClassName(Object rowObject) {
        SectionPanel sectionPanel = view.getModel().getSectionPanel();
        String label = ((ReferenceCount)rowObject).describe(sectionPanel.getClassTree(), sectionPanel.getThreadInfos()).getText();
        return label;
    }

    @Override
    protected long getCount(Object rowObject) {
        ReferenceCount referenceCount = (ReferenceCount)rowObject;
        return referenceCount.getCount();
    }

    @Override
    protected long getTotalSize(Object rowObject) {
        ReferenceCount referenceCount = ((ReferenceCount)rowObject);
        return referenceCount.getSize();
    }
}
