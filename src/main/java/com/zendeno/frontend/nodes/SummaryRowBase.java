/*
 * Wraps a ClassHeapStats as a sortable table row. Before a name-column value is returned, the row
 * sets its icon on the table model's shared name renderer. Equality and hashing follow the wrapped
 * statistics.
 */
package com.zendeno.frontend.nodes;

import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.table.BarColumnTableModel;
import com.zendeno.frontend.views.common.table.TableNodeBase;

import javax.swing.Icon;
import javax.swing.JLabel;

public class SummaryRowBase extends TableNodeBase {

    public SummaryRowBase(ClassHeapStats summary, SortableTableModel tableModel) {
        super(summary, tableModel);
    }

    public ClassHeapStats getItem() {
        return (ClassHeapStats) super.getRowItem();
    }

    @Override
    public Object getColumnValue(int column) {
        // The table model must be a BarColumnTableModel whose name renderer is a JLabel. Setting
        // the icon on each fetch lets subclasses choose a per-row icon by overriding getIcon.
        if (column == 0) {
            JLabel label = (JLabel)
                    ((BarColumnTableModel) getTableModel()).getNameRenderer();
            label.setIcon(getIcon());
        }
        return super.getColumnValue(column);
    }

    protected Icon getIcon() {
        return CallNode.DEFAULT_ICON;
    }

    public boolean equals(Object obj) {
        // Rows of different runtime classes never match, so an AltItemNode and a plain row over
        // equal statistics are unequal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return getItem().equals(((SummaryRowBase) obj).getItem());
    }

    public int hashCode() {
        return getItem().hashCode();
    }

    @Override
    public Object getRowItem() {
        return getItem();
    }
}
