/*
 * A summary table row for one class's heap statistics that behaves like its base row except that
 * its name column shows the alternate icon.
 */
package com.zendeno.frontend.nodes;

import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.calltree.CallNode;

import javax.swing.Icon;

public class AltItemNode extends SummaryRowBase {
    public AltItemNode(ClassHeapStats summary, SortableTableModel tableModel) {
        super(summary, tableModel);
    }

    @Override
    protected Icon getIcon() {
        return CallNode.ALT_ICON;
    }
}
