package com.zendeno.frontend.memory.heapwalker;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.views.card.AbstractCardPanel;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;

/**
 * Card of the heap walker view: the panel shown while a snapshot is taken and the panel with the
 * heap walker's views.
 */
public abstract class ViewConfig extends AbstractCardPanel<SessionWindow>
{
    public ViewConfig(HeapWalkerView heapWalker)
    {
        super(heapWalker);
    }

    public HeapWalkerView getHeapWalkerView()
    {
        // The constructor only takes a HeapWalkerView as view, which this cast relies on.
        return (HeapWalkerView) getView();
    }

    public HeapWalkerView getHeapWalker()
    {
        // This returns the same view as getHeapWalkerView.
        return getHeapWalkerView();
    }

    /**
     * Called when the heap walker leaves this card.
     */
    public void onHidden()
    {
    }
}
