package com.zendeno.frontend.views.trees.calltree;

import com.app.ui.swing.treetable.TreeTable2;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.frontend.calltree.AbstractCallTreeView;
import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.calltree.ValueTreeRenderer;

import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Row renderer of a call tree view that adds columns of its own after the invocations column
 * (e.g. a difference column): their cells show getNodeLabel of the row's values, and the exports
 * read getNodeValue.
 */
public abstract class CallTreeColumnModel extends ValueTreeRenderer {
    private final AbstractCallTreeView owner;

    public CallTreeColumnModel(AbstractCallTreeView owner, TreeTable2 table, TreeCellRenderer nodeRenderer) {
        super(table, nodeRenderer);
        this.owner = owner;
    }

    /** The text of the added column for a row's values. */
    protected abstract String getNodeLabel(CallTreeNode.NodeValues nodeData);

    /** The value of the added column for a row's values (exports, comparisons). */
    protected abstract long getNodeValue(CallTreeNode.NodeValues nodeData);

    /**
     * Every column after the hot spot column counts as added; a negative index means the view has
     * none, so no column is added.
     */
    private boolean isAddedColumn(int modelIndex) {
        int hotSpotIndex = owner.getHotSpotColumnIndex();
        // With the hot spot column at 3, model columns 4 and up are added ones, while column 3
        // itself is not.
        return hotSpotIndex >= 0 && modelIndex > hotSpotIndex;
    }

    @Override
    protected Object getColumnValue(CallNode node, int modelIndex, TableCellRenderer renderer) {
        // The value comes from getNodeValue here, while the text below comes from getNodeLabel for
        // the same columns.
        if (isAddedColumn(modelIndex)) {
            // A row without an entry gives null as its value.
            return node.getEntry() == null ? null : Long.valueOf(getNodeValue(node.getEntry()));
        }
        return super.getColumnValue(node, modelIndex, renderer);
    }

    @Override
    protected Object transformValue(JTree tree, Object value, int column, Object objValue) {
        if (isAddedColumn(column) && value instanceof CallNode) {
            CallNode node = (CallNode) value;
            // A row without an entry shows an empty text rather than null.
            return node.getEntry() == null ? "" : getNodeLabel(node.getEntry());
        }
        return super.transformValue(tree, value, column, objValue);
    }
}
