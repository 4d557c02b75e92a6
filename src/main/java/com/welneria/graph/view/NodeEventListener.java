/*
 * Callback interface that receives selection events through its single method.
 */
package com.welneria.graph.view;

import java.util.EventListener;

public interface NodeEventListener extends EventListener {

  public void onEvent(SelectionEvent event);

}
