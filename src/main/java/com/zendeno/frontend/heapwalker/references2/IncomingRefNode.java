/*
 * Reference row for incoming references that only chooses its icons: a default icon while
 * collapsed and an equivalent-ancestor icon while expanded.
 */
package com.zendeno.frontend.heapwalker.references2;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.sortedtable.SortableTableModel;

import javax.swing.Icon;

public class IncomingRefNode extends ReferenceRow {
    /**
     * Both icons are loaded once per class and shared by every row.
     */
    private static final Icon equivalentAncestorIcon = FrontendApplication.loadIcon("incoming_equivalent_ancestor_16.png");
    private static final Icon defaultIcon = FrontendApplication.loadIcon("incoming_default_16.png");

    public IncomingRefNode(Object parent, SortableTableModel model) {
        super(parent, model);
    }

    @Override
    protected Icon getCollapsedIcon() {
        return defaultIcon;
    }

    @Override
    protected Icon getExpandedIcon() {
        return equivalentAncestorIcon;
    }
}
