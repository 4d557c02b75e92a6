/*
 * Groups the entries that belong to one class as a tree row, holding them as a view on the shared
 * entry array for as long as they arrive in array order. The node starts with the single entry at
 * the given index, and addChild extends that view, copying into its own list only when an entry
 * breaks the run. Children cannot be replaced, and trim shrinks only the copied list.
 */
package com.zendeno.frontend.cpu.tracer.rows;

import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.ObjectSizeEntry;
import com.zendeno.frontend.tree.filter.MethodFilter;
import com.zendeno.frontend.tree.filter.RowFilter;
import com.zendeno.frontend.tree.view.Icons;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class ClassNode
    extends TreeNode2
{
  private ClassInfo classInfo;

  private List<ObjectSizeEntry> children;

  public ClassNode(ClassInfo classInfo, ObjectSizeEntry[] cpuItems, int index, Long key) {
    super(key);
    this.classInfo = classInfo;
    children = new ChildList<ObjectSizeEntry>(cpuItems, index, 1);
  }

  public ClassInfo getClassInfo() {
    return classInfo;
  }

  public void addChild(ObjectSizeEntry objectSizeEntry) {
    if (children instanceof ChildList) {
      ChildList<ObjectSizeEntry> childList = (ChildList<ObjectSizeEntry>) children;
      // consecutive entries of the backing array only extend the view
      ObjectSizeEntry last = childList.getLast();
      if (last == objectSizeEntry) {
        childList.grow();
      } else {
        // Example: a view over indexes 5 and 6, given an unrelated entry, becomes a list of three
        // with room for ten, and later adds go straight to that list with no identity check.
        children = new ArrayList<ObjectSizeEntry>(childList.size() + 8);
        children.addAll(childList);
        children.add(objectSizeEntry);
      }
    } else {
      children.add(objectSizeEntry);
    }
  }

  public String getLabel() {
    return classInfo.getClassName();
  }

  public Icon getIcon() {
    return Icons.classIcon;
  }

  public List getChildren() {
    return children;
  }

  public void setChildren(List list) {
    throw new UnsupportedOperationException();
  }

  public RowFilter getFilter() {
    return new MethodFilter(classInfo);
  }

  public void trim() {
    super.trim();
    if (children instanceof ArrayList)
      ((ArrayList) children).trimToSize();
  }
}
