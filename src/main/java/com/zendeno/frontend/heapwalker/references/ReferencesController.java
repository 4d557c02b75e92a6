package com.zendeno.frontend.heapwalker.references;

import com.zendeno.frontend.allocations.view.ReferencesPanel;
import com.zendeno.frontend.references.CachingCardPanel;

/**
 * Heap walker controller.
 */
public class ReferencesController extends CachingCardPanel<ReferenceTreePanel, ReferencesView> {
    /**
     * Constructor.
     *
     * @param heapWalker heap walker component
     * @param view       view
     */
    public ReferencesController(ReferencesPanel heapWalker, ReferencesView view) {
        super(heapWalker, view);
    }

    /**
     * Create a tree.
     *
     * @return appropriate tree instance for this view
     */
    @Override
    protected ReferenceTreePanel createComponent() {
        // A new tree is made by the view on each call.
        return getView().createTree();
    }

    /**
     * Whether this is an outgoing reference view.
     *
     * @return <code>true</code> if this is an outgoing reference view
     */
    @Override
    protected boolean canShowInstanceRefs() {
        return getView().isOutgoing();
    }

    /**
     * Whether this is an incoming reference view.
     *
     * @return <code>true</code> if this is an incoming reference view
     */
    @Override
    protected boolean canShowArrayRefs() {
        return getView().isIncoming();
    }

    /**
     * Whether the expansion is expanded.
     *
     * @return <code>true</code> if expanded
     */
    @Override
    protected boolean computeSelected() {
        return getOptions().isShowObjectIdsInTree();
    }

    /**
     * Set the expanded flag of the expansion.
     *
     * @param detailed <code>true</code> if expanded
     */
    @Override
    public void setReferencesVisible(boolean detailed) {
        getOptions().setShowObjectIdsInTree(detailed);
    }
}
