/*
 * Base for startup pages that edit one method list of the session through a method chooser.
 * Subclasses supply the list, icon and text; loadSettings fills the chooser from the list, and
 * checkReady writes the chooser's methods back. As a TriggerMethodHost it gives the chooser the
 * owner dialog, session window and class path, all taken from the owner session dialog.
 */
package com.zendeno.frontend.filters2;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.methods.MethodList;
import com.zendeno.frontend.sessiondialogs.AbstractStartupDialog;
import com.zendeno.frontend.trigger.methods.TriggerMethodChooser;
import com.zendeno.frontend.trigger.methods.TriggerMethodHost;
import com.ui.widgets.StyledHtmlPane;
import com.ui.widgets.ThemedDialog;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public abstract class FilterListPanel extends AbstractStartupDialog implements TriggerMethodHost {
  private TriggerMethodChooser filterList;

  protected FilterListPanel(FilterSettingsPage owner) {
    super(owner);
    // The chooser must exist before layoutComponents adds it; both run in this constructor, so
    // subclass overrides run before subclass fields are initialized.
    createFilterList();
    layoutComponents();
  }

  protected abstract String getDescriptionHtml();
  protected abstract Icon getIcon();

  protected abstract MethodList getFilterSet();

  protected void createFilterList() {
    filterList = new TriggerMethodChooser(this);
  }

  protected void layoutComponents() {
    setLayout(new MigLayout("insets 0", "[grow]", "[]unrel[grow]"));
    add(new JLabel(getIcon()), "split, aligny top, gapright 10");
    add(new StyledHtmlPane(getDescriptionHtml()), "growx, wrap");
    add(filterList, "grow");
  }

  @Override
  protected void loadSettings() {
    super.loadSettings();
    filterList.loadMethods(getFilterSet().getMethods());
  }

  @Override
  protected boolean checkReady() {
    // Never blocks; the list receives the chooser's methods whether or not they changed.
    getFilterSet().setMethods(filterList.getSelectedMethods());
    return true;
  }

  @Override
  public ThemedDialog getOwnerDialog() {
    return getOwnerSessionDialog().getDisplayPanel();
  }

  public SessionWindow getSession() {
    // Assumes the owner's helper is a SessionWindow; any other type throws ClassCastException.
    return (SessionWindow) getOwnerSessionDialog().getHelper();
  }

  public void setDirty(boolean b) {
    // The argument is ignored: every call marks the page modified, even setDirty(false).
    markModified();
  }

  public List<String> getClasspath() {
    return getOwnerSessionDialog().getSession().getClassPath();
  }

  public void setClasspath(List<String> classpath) {
    getOwnerSessionDialog().getSession().setClassPath(classpath);
  }
}
