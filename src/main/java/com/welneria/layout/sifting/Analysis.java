package com.welneria.layout.sifting;

import com.welneria.model.Edge;
import com.welneria.model.Node2;

/**
 * Information needed for doing port routing.
 */
public interface Analysis 
{
  /**
   * PortRouter reads the node's shape type, border lines and metrics from this.
   */
  public ElementStyle getNodePortData(Node2 node);
  public EdgeFlags getEdgePortData(Edge edge);
}
