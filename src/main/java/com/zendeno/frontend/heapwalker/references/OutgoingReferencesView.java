package com.zendeno.frontend.heapwalker.references;

import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.allocations.view.ReferencesPanel;

/**
 * View that shows outgoing references.
 */
public class OutgoingReferencesView extends ReferencesView {
    /**
     * View key
     */
    private static final String VIEW_KEY = "zendeno.views.heapwalker.references.treeOutgoing";
    /**
     * Constants
     */
    private static final String TREE_NAME = "outgoingTree";

    /**
     * Constructor.
     *
     * @param heapWalker heap walker component
     * @param view       view
     */
    public OutgoingReferencesView(ReferencesPanel heapWalker, HeapWalkerView view) {
        super(heapWalker, view);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getViewId() {
        return VIEW_KEY;
    }

    /**
     * {@inheritDoc}
     */
    public String getTreeName() {
        return TREE_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReferenceTreePanel createTree() {
        return new OutgoingTree(this);
    }

    /**
     * This method returns true for outgoing reference views, otherwise false.
     *
     * @return <code>true</code> if this is an outgoing reference view
     */
    @Override
    public boolean isOutgoing() {
        return true;
    }

    /**
     * This method returns true for incoming reference views, otherwise false.
     *
     * @return <code>true</code> if this is an incoming reference view
     */
    @Override
    public boolean isIncoming() {
        return false;
    }

    /**
     * Get the title.
     *
     * @return title for the window
     */
    @Override
    public String getLabel() {
        return "Outgoing References";
    }
}
