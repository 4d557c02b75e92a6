package com.zendeno.frontend.heapwalker;

/**
 * Base of the saved states of the heap walker views. A view creates its own kind of state, fills
 * it when it is left and reads it back when the history returns to it.
 */
public class ViewStateBase
{
}
