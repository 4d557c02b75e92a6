/*
 * Tree renderer for ObjectNode rows. It hands the warning base class each row's heap item and
 * retained size, and chooses a class or an object icon from the item's kind. The node must be an
 * ObjectNode with a non-null reference.
 */
package com.zendeno.frontend.biggest;

import com.app.ui.swing.treetable.TreeTable2;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.tree.view.Icons;
import com.zendeno.frontend.tree.view.WarningTreeCellRenderer;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class ObjectNodeRenderer extends WarningTreeCellRenderer {
    public ObjectNodeRenderer(TreeTable2 treeTable, TreeCellRenderer defaultRenderer) {
        super(treeTable, defaultRenderer);
    }

    @Override
    protected void collectWarnings(Object node, JTree tree, ArrayList<Object> list) {
        HeapItem item = ((ObjectNode)node).getReference();
        list.add(item);
        list.add(item.getRetainedSize());

        Icon icon;
        if (item.getKind()== ObjectKind.CONCRETE_CLASS)
            icon = CLASS_ICON;
        else
            icon = OBJECT_ICON;
        
        // All three icon states get the same icon so expanding does not change it; they are set on
        // every call because one renderer paints rows of both kinds.
        setLeafIcon(icon);
        setClosedIcon(icon);
        setOpenIcon(icon);
    }

    private static final Icon OBJECT_ICON= FrontendApplication.loadIcon("object_16.png");

    private static final Icon CLASS_ICON= Icons.classIcon;
}
