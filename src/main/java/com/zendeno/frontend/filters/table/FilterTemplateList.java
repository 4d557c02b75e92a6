/*
 * Configures the generic chooser dialog for filter sets by supplying the singular and plural item
 * names, the filters icon from the session settings dialog and TEMPLATES_KEY as the help key.
 */
package com.zendeno.frontend.filters.table;

import com.zendeno.frontend.sessiondialogs.SessionSettingsDialog;
import com.zendeno.frontend.filters.FilterSet;
import com.ui.widgets.ThemedDialog;
import com.A.A.B.chooser.ChooserDialog;

import javax.swing.Icon;

public class FilterTemplateList extends ChooserDialog<FilterSet>
{
  private static final String TEMPLATES_KEY = "zendeno.sessions.filters.templates";

  public FilterTemplateList(ThemedDialog parent)
  {
    super(parent);
  }

  @Override
  protected String itemName(boolean plural)
  {
    return plural ? "filter templates" : "filter template";
  }

  @Override
  protected Icon getItemIcon()
  {
    return SessionSettingsDialog.filtersIcon;
  }

  @Override
  protected String getHelpKey()
  {
    return TEMPLATES_KEY;
  }
}
