/*
 * Base for the grouping rows of the tree, each carrying a key that is shown in column 2. Column 1
 * shows the Countable count when the row has one and otherwise its number of children, and columns
 * above 2 throw.
 */
package com.zendeno.frontend.cpu.tracer.rows;

import com.jidesoft.grid.AbstractExpandableRow;

import javax.swing.Icon;

public abstract class TreeNode2 extends AbstractExpandableRow implements FilterProvider {
  private Long key;

  protected TreeNode2(Long key) {
    this.key = key;
  }

  public Long getKey() {
    return key;
  }

  public abstract String getLabel();

  public abstract Icon getIcon();

  public Object getValueAt(int i) {
    switch (i) {
      case 0:
        return this;
      case 1:
        return (this instanceof Countable) ? new Integer(((Countable) this).getCount()) : new Integer(getChildrenCount());
      case 2:
        return key;
      default:
        throw new RuntimeException("" + i);
    }
  }

  public void trim() {
  }
}
