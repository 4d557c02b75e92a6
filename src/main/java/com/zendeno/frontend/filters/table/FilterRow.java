/*
 * Adapts one Filter to a row of the filter tree table: the type column reads and writes the
 * filter's mode, and the name column reads and writes its pattern. Writes made through setRawValue
 * reach the ItemsChangedListener by way of propertyChange, and only while that method has the row
 * registered on its filter. Only the name cell of a top-level row can be edited, and nested rows
 * are drawn with a grey background.
 */
package com.zendeno.frontend.filters.table;

import com.jidesoft.grid.CellStyle;
import com.jidesoft.validation.ValidationResult;
import com.zendeno.frontend.filters.Filter;
import com.zendeno.frontend.filters.FilterMode;
import com.app.ui.table.AbstractTreeTablePanel;
import com.app.ui.table.EnumExpandableRow;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class FilterRow extends EnumExpandableRow<FilterColumn> implements PropertyChangeListener
{
  public static final int KIND_FILTER = 0;
  public static final int KIND_GROUP = 1;

  private static final CellStyle DEFAULT_STYLE = new CellStyle();
  private static final CellStyle GROUP_STYLE = new CellStyle();

  static
  {
    // Light grey marks rows nested under a group, while DEFAULT_STYLE is left unchanged for
    // top-level rows.
    GROUP_STYLE.setBackground(new Color(235, 235, 235));
  }

  private Filter filter;
  private ItemsChangedListener listener;

  public FilterRow(Filter filter, ItemsChangedListener listener)
  {
    this.filter = filter;
    this.listener = listener;
  }

  public Filter getFilter()
  {
    return filter;
  }

  @Override
  protected Object getRawValue(FilterColumn column)
  {
    switch (column)
    {
      case TYPE:
        return filter.getMode();
      case NAME:
        return filter.getPattern();
      default:
        // Any column without a case ends here, with the column's name as the message.
        throw new RuntimeException(column.toString());
    }
  }

  @Override
  protected void setRawValue(Object value, FilterColumn column)
  {
    // This row listens to its filter while it changes the mode or pattern, so the change reaches
    // the listener.
    filter.addChangeListener(this);
    switch (column)
    {
      case TYPE:
        filter.setMode((FilterMode)value);
        break;
      case NAME:
        filter.setPattern((String)value);
        break;
      default:
        throw new RuntimeException(column.toString());
    }
    // Removing the listener right after the write means changes made to the filter from elsewhere
    // are not passed on through this row.
    filter.removeChangeListener(this);
  }

  @Override
  protected Class<FilterColumn> getEnumType()
  {
    return FilterColumn.class;
  }

  @Override
  protected boolean isCellEditableFor(FilterColumn column)
  {
    // Type cells are never editable, and a row below a group (level above 0) is read-only, so the
    // members of a group cannot be edited in place.
    return column == FilterColumn.NAME && isTopLevel();
  }

  private boolean isTopLevel()
  {
    return getLevel() == 0;
  }

  @Override
  protected ValidationResult validate(Object oldValue, Object newValue, FilterColumn column, AbstractTreeTablePanel panel)
  {
    // The value is trimmed before the check, so input of only spaces, such as "  ", counts as
    // empty; the cast to String holds because the name column is the only editable one.
    String newVal = ((String)newValue).trim();
    if (newVal.length() == 0)
      return new ValidationResult(0, false, 1, "Please enter a non-empty " + getEntityName() + ".");
    return ValidationResult.OK;
  }

  protected String getEntityName()
  {
    return "package or class name";
  }

  @Override
  protected CellStyle getCellStyleFor(FilterColumn column)
  {
    return isTopLevel() ? DEFAULT_STYLE : GROUP_STYLE;
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
    // Events whose source is not this row's filter are ignored.
    if (evt.getSource() == filter)
      listener.onItemsChanged();
  }
}
