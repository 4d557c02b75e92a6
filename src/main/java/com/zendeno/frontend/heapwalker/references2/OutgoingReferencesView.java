/*
 * A reference row that shows the default icon when collapsed and the ancestor icon when expanded.
 */
package com.zendeno.frontend.heapwalker.references2;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.sortedtable.SortableTableModel;

import javax.swing.Icon;

public class OutgoingReferencesView extends ReferenceRow
{
    /**
     * Both icons are loaded once, when the class is first used, and every row shares them.
     */
    private static final Icon ancestorIcon = FrontendApplication.loadIcon("outgoing_equivalent_ancestor_16.png");
    private static final Icon defaultIcon = FrontendApplication.loadIcon("outgoing_default_16.png");

    public OutgoingReferencesView(Object entry, SortableTableModel model)
    {
        super(entry, model);
    }

    protected Icon getCollapsedIcon()
    {
        return defaultIcon;
    }

    protected Icon getExpandedIcon()
    {
        return ancestorIcon;
    }
}
