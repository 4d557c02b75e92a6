/*
 * Builds the context menu of an allocation view by adding view-specific items to the base
 * call-tree menu. Items are placed by priority: the call-tree menu and snapshot selector at the
 * low end, toolbar and view-filter items in the middle when the owner is a MemoryViewHost, and the
 * summary view at the high end. The snapshot selector item is kept so its visibility can be
 * changed later through setLiveMenuItemVisible.
 */
package com.zendeno.frontend.allocationviews;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.views.FrontendModel;
import com.zendeno.core.comm.message.ObjectScope;
import com.zendeno.frontend.aggregation.MemoryViewHost;
import com.zendeno.frontend.calltree.CallTreeMenu;

import javax.swing.JMenuItem;

public class AllocationPopupMenu extends CallTreeMenu {
    private JMenuItem liveMenuItem;

    public AllocationPopupMenu(AllocationView owner) {
        super(owner);
    }

    public void setLiveMenuItemVisible(boolean visible) {
        // Works only after buildMenu has run, because liveMenuItem is assigned there.
        liveMenuItem.setVisible(visible);
    }


    @Override
    protected void buildMenu(MenuBuilder builder) {
        super.buildMenu(builder);

        AllocationView owner = (AllocationView) getOwner();

        builder.createItemLast(owner.getCallTreeMenu(), MenuBuilder.PRIORITY_LOWEST);
        liveMenuItem = builder.createItemLast(owner.getSnapshotSelector(), MenuBuilder.PRIORITY_LOW);
        // The snapshot selector is hidden when the owner already shows live objects.
        liveMenuItem.setVisible(owner.getLiveness() != ObjectScope.LIVE);

        // Placing the separator one priority step above PRIORITY_LOW puts it after the
        // low-priority items and before the medium-priority ones.
        builder.addSeparatorLast(MenuBuilder.PRIORITY_LOW.intValue() + 1);

        // Toolbar and filter items appear only for owners that implement MemoryViewHost.
        if (owner instanceof MemoryViewHost) {
            MemoryViewHost host = (MemoryViewHost) owner;
            builder.createItemLast(host.getToolBar(), MenuBuilder.PRIORITY_MEDIUM);
            builder.createItemLast(host.getViewFilterAction(), MenuBuilder.PRIORITY_MEDIUM);
            builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        }

        builder.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);
        builder.createItemLast(((FrontendModel) owner.getParentTabs()).getSummaryView(), MenuBuilder.PRIORITY_HIGH);
    }

}
