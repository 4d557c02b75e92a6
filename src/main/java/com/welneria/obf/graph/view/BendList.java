package com.welneria.obf.graph.view;

import com.welneria.graph.view.BendCursor;
import com.welneria.obf.graph.base.NodeList2;

/**
 * List of bends.
 */
public class BendList extends NodeList2 {

  public BendCursor bends() {
    // The cursor runs over the list's elements in list order.
    return new BendCursor(toList());
  }
}
