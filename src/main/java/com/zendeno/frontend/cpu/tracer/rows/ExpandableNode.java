/*
 * Base for tree rows whose children are held in a replaceable list that starts empty. Setting the
 * list makes this node the parent of each element, so every element must be a Row, and a null list
 * is stored without touching anything.
 */
package com.zendeno.frontend.cpu.tracer.rows;

import com.jidesoft.grid.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ExpandableNode extends TreeNode2 {
  protected List children;

  protected ExpandableNode(Long key) {
    super(key);
    children = new ArrayList();
  }

  public List getChildren() {
    return children;
  }

  public void setChildren(List list) {
    children = list;

    if (children != null)
      for (Iterator iterator = children.iterator(); iterator.hasNext();) {
        Row row = (Row) iterator.next();
        row.setParent(this);
      }
  }

  public void trim() {
    super.trim();
    if (children instanceof ArrayList)
      ((ArrayList) children).trimToSize();
  }
}
