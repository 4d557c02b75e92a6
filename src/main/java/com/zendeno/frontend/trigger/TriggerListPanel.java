/*
 * The Triggers page of the trigger settings dialog: a label above a TriggerHost list. loadSettings
 * fills the list from the session's log output settings. checkReady writes the list back and never
 * blocks the dialog. The classpath accessors read and write the session's classpath directly.
 */
package com.zendeno.frontend.trigger;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.sessiondialogs.AbstractStartupDialog;
import com.zendeno.frontend.trigger3.LogOutputSettings;

import java.util.List;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class TriggerListPanel extends AbstractStartupDialog {
  private static final String settingsKey = "zendeno.sessions.triggers.settings";


  public TriggerListPanel(TriggerSettingsPage aOwner) {
    super(aOwner);
    createTriggerList();
    layoutComponents();
    addListeners();
  }


  private void createTriggerList() {
    // The host gets this page as its owner; it marks the page modified and uses it to reach the
    // session dialog.
    triggerList = new TriggerHost(this);
  }


  private void layoutComponents() {
    // The second row grows, so the list takes all the remaining height below the label.
    setLayout(new MigLayout("fill, insets 0", "[fill]", "[pref]rel[grow,fill]"));
    add(new JLabel("Triggers defined for the current session:"), "wrap");
    add(triggerList);
    FrontendApplication.enableHelp(this, settingsKey);
  }


  private void addListeners() {
  }


  @Override
  protected boolean checkReady() {
    // Nothing on this page needs validating, so it always reports ready after storing the list.
    getOwnerSessionDialog().getSession().getLogOutputSettings().setTriggers(triggerList.getItems());
    return true;
  }


  @Override
  protected void loadSettings() {
    super.loadSettings();
    LogOutputSettings settings = getOwnerSessionDialog().getSession().getLogOutputSettings();
    triggerList.setItems(settings.getTriggers());
  }


  public List<String> getClasspath() {
    return getOwnerSessionDialog().getSession().getClassPath();
  }


  public void setClasspath(List<String> classpath) {
    getOwnerSessionDialog().getSession().setClassPath(classpath);
  }


  private TriggerHost triggerList;
}
