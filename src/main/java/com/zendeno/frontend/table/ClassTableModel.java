/*
 * Names each count row after the class its key identifies, looked up in the class registry of the
 * panel's context, and sizes the row by its count.
 */
package com.zendeno.frontend.table;

import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.CountEntry;
import com.zendeno.frontend.views.card.ValueFormat;

/**
 * Table model that shows counts by class.
 */
public class ClassTableModel extends LabeledBarTableModel {

    private CountTablePanel app;

    public ClassTableModel(CountTablePanel app, ValueFormat primaryFormat, ValueFormat secondaryFormat) {
        super(app, primaryFormat, secondaryFormat);
        this.app = app;
    }

    @Override
    protected String getNameHeader() {
        return "Class";
    }

    @Override
    public String getRowLabel(int rowIndex) {
        return getLabel(getRow(rowIndex));
    }

    @Override
    protected String getLabel(Object row) {
        Long classID = ((CountEntry) row).getKey();
        ClassInfo classInfo = app.getContext().getClassRegistry().getClassInfo(classID);
        // A key missing from the registry still gets a label, so the row stays visible and
        // sortable.
        if (classInfo == null) {
            return "<unknown class>";
        }
        return classInfo.getClassName();
    }

    @Override
    protected long getValue(Object row) {
        return ((CountEntry) row).getCount();
    }

}
