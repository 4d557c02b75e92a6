/*
 * Method-list page for the session's exceptional methods. It fills in the description text, the
 * icon and the list that the base class loads and saves, and it registers its help topic once the
 * base layout is done.
 */
package com.zendeno.frontend.filters2;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.methods.MethodList;

import javax.swing.Icon;

public class ExceptionalMethodsPanel extends FilterListPanel {
  private static final String helpKey = "zendeno.sessions.filters.exceptional";

  /**
   * Loaded once when the class is initialized and shared by all instances.
   */
  public static final Icon exceptionalIcon = FrontendApplication.loadIcon("exceptional_32.png");

  public ExceptionalMethodsPanel(FilterSettingsPage owner) {
    super(owner);
  }

  @Override
  protected String getDescriptionHtml() {
    return "<html>This list contains methods whose <b>exceptional invocations are split " +
        "in the call tree</b>. Exceptional invocations are those where the total time " +
        "spent in the method is much more time than the median time for that method.<br><br>" +
        "You can find methods with pronounced exceptional invocations in the <b>method statistics " +
        "view</b> and add them from there.<br><br>Exceptional invocations are only recorded if the method " +
        "call recording type is set to <b>Dynamic Instrumentation</b>.";
  }

  @Override
  protected Icon getIcon() {
    return exceptionalIcon;
  }

  @Override
  protected MethodList getFilterSet() {
    // The base class reads this list in loadSettings and hands it the chooser's methods in
    // checkReady.
    return getOwnerSessionDialog().getSession().getExceptionalMethods();
  }

  public String getDuplicateMessage() {
    return "The selected method is already registered for exceptional method recording";
  }

  @Override
  protected void layoutComponents() {
    super.layoutComponents();
    FrontendApplication.enableHelp(this, helpKey);
  }
}
