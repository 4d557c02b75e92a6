/*
 * Sort menu section that adds an aggregation view's snapshot, copy, source, bytecode, toolbar and
 * view filter items, separated into groups. The public constructor initializes at once. The
 * protected one lets subclasses skip that step and call initialize themselves once their own
 * fields are set.
 */
package com.zendeno.frontend.aggregation;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.sortedtable.SortMenuSection;
import com.zendeno.frontend.showsource.ShowBytecodeAction;
import com.zendeno.frontend.showsource.ShowSourceAction;

public class AggregationToolBarBase extends SortMenuSection
{
    public AggregationToolBarBase(AbstractAggregationView view)
    {
        this(view, true);
    }

    /**
     * searchEnabled only decides whether initialize runs in this constructor.
     */
    protected AggregationToolBarBase(AbstractAggregationView view, boolean searchEnabled)
    {
        super(view);

        if (searchEnabled)
        {
            initialize();
        }
    }

    @Override
    protected void buildMenu(MenuBuilder menuBuilder)
    {
        super.buildMenu(menuBuilder);
        // The host must be an AbstractAggregationView; any other host makes this cast throw
        // ClassCastException.
        AbstractAggregationView view = (AbstractAggregationView) getHost();

        ShowSourceAction expandAction = view.getExpandAction();
        ShowBytecodeAction collapseAction = view.getCollapseAction();

        menuBuilder.createItemLast(view.getSnapshotAction(), MenuBuilder.PRIORITY_LOW);
        menuBuilder.createItemLast(view.getCopyAction(), MenuBuilder.PRIORITY_LOW + 10);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(expandAction, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(collapseAction, MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(view.getToolBar(), MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.createItemLast(view.getViewFilterAction(), MenuBuilder.PRIORITY_MEDIUM);
        menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    }
}
