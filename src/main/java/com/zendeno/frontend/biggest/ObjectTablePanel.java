/*
 * Builds the context menu for the biggest-objects view. The reference popup actions come first,
 * then the base builder's items, and the details entries are switched off.
 */
package com.zendeno.frontend.biggest;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.heapwalker.references.ReferencesPopupMenu;
import com.zendeno.frontend.tree.view.TreeMenuBuilder;

public class ObjectTablePanel extends TreeMenuBuilder {
    private ReferencesPopupMenu model;

    public ObjectTablePanel(BiggestObjectsView view) {
        super(view, false);

        this.model=new ReferencesPopupMenu(view.getContext(), view.getController(), false);

        initialize();
    }

    @Override
    protected void buildMenu(MenuBuilder builder) {
        model.addItems(builder);
        super.buildMenu(builder);
    }

    @Override
    protected boolean isDetailsEnabled() {
        // The reference actions above bring their own Show Source and Show Bytecode.
        return false;
    }
}
