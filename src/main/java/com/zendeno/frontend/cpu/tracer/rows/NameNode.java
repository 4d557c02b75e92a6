/*
 * Row for a name, which serves as its label and its filter, shown with the package icon. Its count
 * is raised by callers through increment and is shown instead of the child count, so it can differ
 * from the number of children.
 */
package com.zendeno.frontend.cpu.tracer.rows;

import com.zendeno.frontend.tree.filter.MethodNameFilter;
import com.zendeno.frontend.tree.filter.RowFilter;
import com.zendeno.frontend.tree.view.Icons;

import javax.swing.Icon;

public class NameNode
    extends ExpandableNode
    implements Countable
{
  private String name;

  private int count;

  public NameNode(String s, Long key) {
    super(key);
    this.name = s;
  }
  
  public String getName() {
    return name;
  }

  public int getCount() {
    return count;
  }

  public void increment() {
    count++;
  }

  public String getLabel() {
    return name;
  }

  public Icon getIcon() {
    return Icons.packageIcon;
  }

  public RowFilter getFilter() {
    return new MethodNameFilter(name);
  }
}
