/*
 * Session dialog holding three filter pages: class filters, exceptional methods and ignored
 * methods. The pages are built in layoutDialog after the base layout. findPage resolves the define
 * page's id directly and leaves other ids to the base class.
 */
package com.zendeno.frontend.filters2;

import com.zendeno.frontend.sessiondialogs.AbstractSessionDialog;
import com.zendeno.frontend.FrontendView;
import com.ui.widgets.BasePanel;
import com.ui.widgets.ThemedDialog;

public class FilterSettingsPage extends AbstractSessionDialog {
  private static final String settingsKey = "zendeno.sessions.filters.settings";

  public static final String DEFINE_PAGE_ID = "define";

  /**
   * Null until layoutDialog has run.
   */
  private DefineFiltersPanel definePanel;
  private ExceptionalMethodsPanel exceptionalPanel;
  private IgnoredMethodsPanel ignoredPanel;

  public FilterSettingsPage(ThemedDialog owner, FrontendView applicationWindow) {
    super(owner, applicationWindow);
    initialize();
  }

  @Override
  protected String getHelpKey() {
    return settingsKey;
  }

  @Override
  protected String getDialogTitle() {
    return "Filter Settings";
  }

  @Override
  protected void layoutDialog() {
    super.layoutDialog();
    // Each page receives this dialog as its owner and reads session data through it.
    definePanel = new DefineFiltersPanel(this);
    exceptionalPanel = new ExceptionalMethodsPanel(this);
    ignoredPanel = new IgnoredMethodsPanel(this);

    addPage("Define Filters", definePanel);
    addPage("Exceptional methods", exceptionalPanel);
    addPage("Ignored methods", ignoredPanel);
  }

  public DefineFiltersPanel getDefinePanel() {
    return definePanel;
  }

  @Override
  protected BasePanel findPage(String id) {
    // Example: findPage("define") returns definePanel, while findPage("other") goes to the base
    // lookup.
    return DEFINE_PAGE_ID.equals(id) ? definePanel : super.findPage(id);
  }
}
