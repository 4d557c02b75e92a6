/*
 * Shows a FilterGroup as a row whose children are one FilterRow per member, sorted by the members'
 * natural order when the row is built. Removing a child row also removes its filter from the
 * group's member list. The name column is validated and edited as a group name instead of a
 * package.
 */
package com.zendeno.frontend.filters.table;

import com.jidesoft.grid.EditorContext;
import com.zendeno.frontend.filters.Filter;
import com.zendeno.frontend.filters.FilterGroup;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GroupRow extends FilterRow
{
  public GroupRow(FilterGroup group, ItemsChangedListener listener)
  {
    super(group, listener);
    List members = group.getMembers();
    Collections.sort(members);
    for (Iterator i=members.iterator(); i.hasNext();)
    {
      Filter filter = (Filter)i.next();
      addChild(new FilterRow(filter, listener));
    }
  }

  public FilterGroup getGroup()
  {
    return (FilterGroup)getFilter();
  }

  @Override
  public boolean removeChild(Object child)
  {
    FilterRow filterChild = (FilterRow)child;
    // The member list is updated before the tree row is removed, which keeps the group and its
    // displayed children in step.
    getGroup().getMembers().remove(filterChild.getFilter());
    return super.removeChild(child);
  }

  @Override
  protected EditorContext getEditorContextFor(FilterColumn column)
  {
    if (column == FilterColumn.NAME)
      return GroupNameEditor.GROUP_NAME_CONTEXT;
    return null;
  }

  @Override
  protected String getEntityName()
  {
    return "group name";
  }
}
