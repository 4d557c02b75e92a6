package com.welneria.graph.view;

import com.welneria.obf.graph.view.DataChangedEvent;

/**
 * Is told when a property of a graph element changes.
 */
public interface DataListener {

  public void dataChanged(DataChangedEvent e);
}
