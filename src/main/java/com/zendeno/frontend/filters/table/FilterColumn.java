/*
 * Defines the two columns of the filter table; each carries a column definition with its header
 * name and width limits, plus either a renderer or a value type and editor context, and toString
 * returns that header name.
 */
package com.zendeno.frontend.filters.table;

import com.app.ui.table.ColumnDefinition;
import com.app.ui.table.ColumnProvider;

public enum FilterColumn implements ColumnProvider
{
  TYPE(new ColumnDefinition().setName("Type").setRendererClass(TypeCellRenderer.class).setPreferredWidth(100).setMinWidth(100)),
  NAME(new ColumnDefinition().setName("Class or Package").setValueType(String.class).setEditorContext(PackageOrClassEditor.PACKAGE_CONTEXT).setPreferredWidth(400).setMinWidth(100)),
  ;

  private ColumnDefinition definition;

  private FilterColumn(ColumnDefinition definition)
  {
    this.definition = definition;
  }

  public ColumnDefinition getColumnDefinition()
  {
    return definition;
  }

  @Override
  public String toString()
  {
    return definition.getName();
  }
}
