/*
 * Adapts a single entry to a read-only table row that can sit in the tree under an expandable
 * parent. Column 0 is the row itself, column 1 is empty and column 2 is the absolute delta, and
 * any other column throws. Level and siblings are derived from the parent, and the filter selects
 * entries with the same second id.
 */
package com.zendeno.frontend.cpu.tracer.rows;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Node;
import com.jidesoft.grid.Row;
import com.zendeno.core.heapdump.ObjectSizeEntry;
import com.zendeno.frontend.tree.filter.CallIdFilter;
import com.zendeno.frontend.tree.filter.RowFilter;

public class RowNode
    extends ObjectSizeEntry
    implements Row, FilterProvider
{
  private Expandable parent;

  public boolean isCellEditable(int i) {
    return false;
  }

  public Object getValueAt(int i) {
    switch (i) {
      case 0:
        return this;
      case 1:
        return null;
      case 2:
        return getAbsoluteDelta();
      default:
        throw new RuntimeException("" + i);
    }
  }

  public void setValueAt(Object o, int i) {
  }

  /**
   * Depth counts parents up to the root: a row under a parent at level 1 is at level 2, and a row
   * with no parent is at 0.
   */
  public int getLevel() {
    return getParent() != null ? getParent().getLevel() + 1 : 0;
  }

  public Expandable getParent() {
    return parent;
  }

  public void setParent(Expandable expandable) {
    this.parent = expandable;
  }

  /**
   * Siblings come from this row's index in its parent, so the last child has no next sibling, the
   * first has no previous one, and a parentless row has neither.
   */
  public Node getNextSibling() {
    if (getParent() == null) return null;
    int childIndex = getParent().getChildIndex(this);
    if (childIndex + 1 < getParent().getChildrenCount())
      return (Node) getParent().getChildAt(childIndex + 1);
    else
      return null;
  }

  public Node getPreviousSibling() {
    if (getParent() == null) return null;
    int childIndex = getParent().getChildIndex(this);
    if (childIndex > 0)
      return (Node) getParent().getChildAt(childIndex - 1);
    else
      return null;
  }

  public ConverterContext getConverterContextAt(int i) {
    return null;
  }

  public EditorContext getEditorContextAt(int i) {
    return null;
  }

  public Class getCellClassAt(int i) {
    return null;
  }

  public RowFilter getFilter() {
    return new CallIdFilter(getSecond());
  }

  public void cellUpdated(int i) {
  }

  public void rowUpdated() {
  }

  /** The traced method (the entry's second id). */
  public long getMethodId() {
    return getSecond();
  }

  /** Time of the trace (absolute delta, microseconds). */
  public long getTime() {
    return getAbsoluteDelta();
  }

  /** True for a method exit trace, false for an entry. */
  public boolean isStop() {
    return isNegative();
  }
}
