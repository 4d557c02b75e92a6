/*
 * Supplies ReferencesView cards to the CachingCardPanel behind ReferenceGraphView. Each new card
 * is bound to the owning view and starts on the panel's current snapshot. The card's selected
 * state reads and writes the options' show-object-ids flag, and cleanup also drops the view's
 * graph selection.
 */
package com.zendeno.frontend.heapwalker.references4;

import com.zendeno.frontend.allocations.view.ReferencesPanel;
import com.zendeno.frontend.references.CachingCardPanel;

/**
 * Card panel that creates and supplies the ReferencesView components for the view.
 */
public class ReferenceGraphController extends CachingCardPanel<ReferencesView, ReferenceGraphView>
{

    public ReferenceGraphController(ReferencesPanel heapWalker, ReferenceGraphView view)
    {
        super(heapWalker, view);
    }

    @Override
    protected boolean computeSelected()
    {
        return getOptions().isShowObjectIds();
    }


    @Override
    public void setReferencesVisible(boolean isVisible)
    {
        getOptions().setShowObjectIds(isVisible);
    }

    @Override
    protected ReferencesView createComponent()
    {
        ReferencesView newGraph = new ReferencesView(getView());
        // Each new card is handed the snapshot the panel currently holds, with null as the first
        // argument.
        newGraph.showReference(null, getCurrentSnapshot());
        return newGraph;
    }

    @Override
    protected boolean canShowInstanceRefs()
    {
        return true;
    }

    @Override
    protected boolean canShowArrayRefs()
    {
        return true;
    }

    @Override
    public void cleanup()
    {
        super.cleanup();
        // This runs after the superclass cleanup, and clearSelection dereferences the view's
        // current graph without a check.
        getView().clearSelection();
    }
}
