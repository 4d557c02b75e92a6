package com.welneria.graph.view;

import com.welneria.obf.graph.base.Node2;

/**
 * Label of a graph element.
 */
public interface Label {

  public String getText();

  public void setText(String text);

  public boolean isSelected();

  public void setSelected(boolean selected);

  public boolean isVisible();

  /** Returns the node the label belongs to, or null for a label that does not belong to a node. */
  public Node2 getHost();
}
