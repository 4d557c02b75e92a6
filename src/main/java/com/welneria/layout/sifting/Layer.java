/*
 * Declares a layer of nodes with a byte mode, a count, an edge filter, a replaceable style list
 * and node add, remove, reset and listing operations.
 */
package com.welneria.layout.sifting;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.base.NodeList2;

public interface Layer {
  
  /**
   * The four side constants run 0 to 3 in the order top, right, bottom, left.
   */
  public static final byte ORIENT_TOP = 0;
  public static final byte ORIENT_RIGHT = 1;
  public static final byte ORIENT_BOTTOM = 2;
  public static final byte ORIENT_LEFT = 3;
  
  public byte getMode();
  
  public int getCount();
  
  public void setFilter(Edge filter);
  
  public NodeList2 getStyle();
  
  public void setStyle(NodeList2 style);
  
  public void addNode(Node2 node);
  
  public void removeNode(Node2 node);
  
  public void reset();
  
  public NodeList getNodes();
  
}
