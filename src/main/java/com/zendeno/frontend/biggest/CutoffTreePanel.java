/*
 * Tree panel for the biggest-objects view, built by TreePanelFactory. The factory's view must be a
 * BiggestObjectsView, because the constructor casts it to get the context and controller for the
 * reference popup actions. Each context menu gets those reference actions ahead of the base
 * panel's items.
 */
package com.zendeno.frontend.biggest;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.heapwalker.references.ReferencesPopupMenu;
import com.zendeno.frontend.common.ui.panel.TreePanel;
import com.zendeno.frontend.common.ui.panel.TreePanelFactoryBase;

public class CutoffTreePanel extends TreePanel{
    private ReferencesPopupMenu model;

    public CutoffTreePanel(TreePanelFactoryBase factory) {
        super(factory, false);

        BiggestObjectsView view = (BiggestObjectsView)factory.getView();
        model=new ReferencesPopupMenu(view.getContext(), view.getController(), false);

        initLayout();
    }

    @Override
    protected void onRowAdded(MenuBuilder builder) {
        model.addItems(builder);
        super.onRowAdded(builder);
    }
}
