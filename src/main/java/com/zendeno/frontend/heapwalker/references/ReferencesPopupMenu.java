package com.zendeno.frontend.heapwalker.references;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.ui.InitializableMenu;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.references.AbstractReferenceView;
import com.zendeno.frontend.heapgraph.actions.ToggleAction;

import javax.swing.JCheckBoxMenuItem;

/**
 * Base class for reference view popup menus.
 */
public class ReferencesPopupMenu extends InitializableMenu {
    /**
     * Heap walker component
     */
    private BaseTreeView heapWalker;
    /**
     * View
     */
    private AbstractReferenceView view;

    /**
     * Constructor.
     *
     * @param heapWalker heap walker component
     * @param view      view
     */
    public ReferencesPopupMenu(BaseTreeView heapWalker, AbstractReferenceView view) {
        // By default the menu is built right away. Subclasses that need their own fields first
        // pass false and call initialize themselves.
        this(heapWalker, view, true);
    }

    /**
     * Constructor.
     *
     * @param heapWalker   heap walker component
     * @param view        view
     * @param initialize do the initialization (can be postponed)
     */
    public ReferencesPopupMenu(BaseTreeView heapWalker, AbstractReferenceView view, boolean initialize) {
        this.heapWalker = heapWalker;
        this.view = view;

        if (initialize) {
            // initialize presumably runs buildMenu. That is why subclasses whose fields are not
            // yet set must postpone it.
            initialize();
        }
    }

    /**
     * Get heap walker component.
     *
     * @return heap walker component
     */
    public BaseTreeView getHeapWalker() {
        return heapWalker;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void buildMenu(MenuBuilder menu) {
        // Subclass items added after super.buildMenu come after these base items within each
        // priority group.
        addItems(menu);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);
        menu.createItemLast(view.getHeapWalker().getDockAction(), MenuBuilder.PRIORITY_HIGH);
    }

    /**
     * Add menu items.
     *
     * @param menu menu to add items to
     */
    public void addItems(MenuBuilder menu) {
        menu.createItemLast(view.getCollectionAction(), MenuBuilder.PRIORITY_LOW);
        menu.createItemLast(view.getRetainedAction(), MenuBuilder.PRIORITY_LOW);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
        menu.createItemLast(view.getPathAction(), MenuBuilder.PRIORITY_MEDIUM);
        menu.createItemLast(view.getRootPathAction(), MenuBuilder.PRIORITY_MEDIUM);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

        final ToggleAction toggle = view.getToggleAction();
        JCheckBoxMenuItem toggleItem = new JCheckBoxMenuItem(toggle);

        // The checkbox shares the toggle action's button model, so its checked state stays in sync
        // with the action everywhere it appears.
        toggleItem.setModel(toggle.getToggleModel());

        menu.addItemLast(toggleItem, MenuBuilder.PRIORITY_MEDIUM);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    }
}
