/*
 * Builds the popup for an incoming reference tree: the base items come first, then the owning
 * tab's expand action and incoming tree panel, followed by a separator, all at low priority.
 */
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
        // Passing false keeps the base constructor from calling initialize before the tree field
        // below is set; initialize is called here once it is.
        super(tree.getOwner().getHeapWalker(), tree.getOwner().getController(), false);
        this.tree = tree;

        initialize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void buildMenu(MenuBuilder menu) {
        super.buildMenu(menu);

        IncomingReferencesTab controller = tree.getOwner();

        menu.createItemLast(controller.getExpandAction(), MenuBuilder.PRIORITY_LOW);
        menu.createItemLast(controller.getIncomingTreePanel(), MenuBuilder.PRIORITY_LOW);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
    }
}
