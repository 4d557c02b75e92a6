package com.zendeno.frontend.views.calls.tree;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.calltree.AbstractCallTreeView;
import com.zendeno.frontend.calltree.CallTreeHandler;
import com.zendeno.frontend.ui.views.modes.ViewMenuBuilder;

/**
 * Context menu of the tree map of a call tree view: zooming and going back to the call tree.
 */
public class CallTreeMenuBuilder extends ViewMenuBuilder {
    private CallTreeHandler handler;

    public CallTreeMenuBuilder(CallTreeHandler handler) {
        super(false);
        this.handler = handler;
        // Called last, after handler is set, because buildMenu reads handler.
        initialize();
    }

    public CallTreeHandler getHandler() {
        return handler;
    }

    @Override
    protected void buildMenu(MenuBuilder menu) {
        AbstractCallTreeView view = handler.getTreeView();
        menu.createItemLast(view.getExpandAction(), MenuBuilder.PRIORITY_MEDIUM);
        menu.createItemLast(view.getCollapseAction(), MenuBuilder.PRIORITY_MEDIUM);
        menu.createItemLast(view.getHotSpotAction(), MenuBuilder.PRIORITY_MEDIUM);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
        // Added last at high priority; the separator before it sets it apart from the medium
        // priority tree items.
        menu.createItemLast(view.getActionHandler(), MenuBuilder.PRIORITY_HIGH);
    }
}
