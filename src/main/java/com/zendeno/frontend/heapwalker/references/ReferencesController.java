package com.zendeno.frontend.heapwalker.references;

import com.zendeno.frontend.views.heapwalker.main.HeapWalkerModel;
import com.zendeno.frontend.views.heapwalker.main.references.AbstractReferencesController;

/**
 * Heap walker controller.
 */
public class ReferencesController extends AbstractReferencesController<ReferenceTree, ReferencesView> {
    /**
     * Constructor.
     *
     * @param heapWalker heap walker component
     * @param view       view
     */
    public ReferencesController(HeapWalkerModel heapWalker, ReferencesView view) {
        super(heapWalker, view);
    }

    /**
     * Create a tree.
     *
     * @return appropriate tree instance for this view
     */
    @Override
    protected ReferenceTree getTree() {
        // A new tree is made by the view on each call.
        return getView().createTree();
    }

    /**
     * Whether this is an outgoing reference view.
     *
     * @return <code>true</code> if this is an outgoing reference view
     */
    @Override
    protected boolean isOutgoingMode() {
        return getView().isOutgoing();
    }

    /**
     * Whether this is an incoming reference view.
     *
     * @return <code>true</code> if this is an incoming reference view
     */
    @Override
    protected boolean isIncomingMode() {
        return getView().isIncoming();
    }

    /**
     * Whether the expansion is expanded.
     *
     * @return <code>true</code> if expanded
     */
    @Override
    protected boolean isExpandable() {
        return getExpansion().isExpanded();
    }

    /**
     * Set the expanded flag of the expansion.
     *
     * @param detailed <code>true</code> if expanded
     */
    @Override
    public void setExpandable(boolean detailed) {
        getExpansion().setExpanded(detailed);
    }
}
