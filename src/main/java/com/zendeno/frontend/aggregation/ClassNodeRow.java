/*
 * Tree row for a class nested under a package row; it differs from its parent type only by showing
 * the class icon.
 */
package com.zendeno.frontend.aggregation;

import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.calltree.CallNode;

import javax.swing.Icon;

public class ClassNodeRow extends ObjectSummaryRow
{
    public ClassNodeRow(ClassHeapStats classHeapStats, SortableTableModel model)
    {
        super(classHeapStats, model);
    }

    @Override
    protected Icon getIcon()
    {
        return CallNode.CLASS_ICON;
    }
}
