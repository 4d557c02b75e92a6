package com.zendeno.frontend.heapwalker.references;

import com.app.ui.menu.MenuBuilder;

/**
 * Popup menu for incoming references.
 */
public class IncomingPopupMenu extends ReferencesPopupMenu {
    /**
     * Tree
     */
    private IncomingTree tree;

    /**
     * Constructor.
     *
     * @param tree incoming reference tree
     */
    public IncomingPopupMenu(IncomingTree tree) {
        // Initialization is postponed until the tree field is set, because buildMenu reads it.
        super(tree.getController().getHeapWalker(), tree.getController().getController(), false);
        this.tree = tree;

        initialize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void buildMenu(MenuBuilder menu) {
        super.buildMenu(menu);

        IncomingReferencesView controller = tree.getController();

        menu.createItemLast(controller.getRemoveAction(), MenuBuilder.PRIORITY_LOW);
        menu.createItemLast(controller.getShowAction(), MenuBuilder.PRIORITY_LOW);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
    }
}
