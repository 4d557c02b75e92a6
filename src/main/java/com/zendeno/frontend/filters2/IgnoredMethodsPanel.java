/*
 * Method-list page for methods that dynamic instrumentation ignores because of their overhead. It
 * provides the description, the icon and the session's ignored-method list that the base class
 * loads and saves, and it registers its help topic after the base layout.
 */
package com.zendeno.frontend.filters2;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.methods.MethodList;

import javax.swing.Icon;

public class IgnoredMethodsPanel extends FilterListPanel {
  private static final String helpKey = "zendeno.sessions.filters.ignored";

  /**
   * Loaded once at class initialization and shared by every instance.
   */
  public static final Icon ignoredIcon = FrontendApplication.loadIcon("excessive_overhead_32.png");

  public IgnoredMethodsPanel(FilterSettingsPage owner) {
    super(owner);
  }

  @Override
  protected String getDescriptionHtml() {
    return "<html>This list contains methods that add <b>excessive overhead for dynamic instrumentation</b>. During profiling " +
        "overhead hot spots are indicated in the status bar and at the end of a session you are prompted whether to accept " +
        "them as ignored methods.<br><br>If you would like to deactive this feature, please clear the list, edit the " +
        "profiling settings and disable <b>auto-tuning</b> on the \"CPU Profiling\" tab.<br><br>Ignored methods are only relevant " +
        "if the method call recording type is set to <b>Dynamic Instrumentation</b>.";
  }

  @Override
  protected Icon getIcon() {
    return ignoredIcon;
  }

  @Override
  protected MethodList getFilterSet() {
    // Read by the base loadSettings and given the chooser's methods in checkReady.
    return getOwnerSessionDialog().getSession().getIgnoredMethods();
  }

  public String getDuplicateMessage() {
    return "The selected method is already registered as an ignored method";
  }

  @Override
  protected void layoutComponents() {
    // Called from the base constructor, so it must not depend on instance fields of this class.
    super.layoutComponents();
    FrontendApplication.enableHelp(this, helpKey);
  }
}
