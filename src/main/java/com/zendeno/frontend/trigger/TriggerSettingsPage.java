/*
 * Session dialog titled Trigger Settings with two pages, the trigger list and the output settings.
 * Both pages take this dialog as owner and reach the session through it. The pages are added in
 * layoutDialog after the base layout has run.
 */
package com.zendeno.frontend.trigger;

import com.zendeno.frontend.sessiondialogs.AbstractSessionDialog;
import com.zendeno.frontend.FrontendView;
import com.ui.widgets.ThemedDialog;

public class TriggerSettingsPage extends AbstractSessionDialog {
  private static final String settingsKey = "zendeno.sessions.triggers.settings";

  
  public TriggerSettingsPage(ThemedDialog aOwner, FrontendView aOwnerWindow) {
    super(aOwner, aOwnerWindow);
    initialize();
  }


  @Override
  protected String getSettingsKey() {
    return settingsKey;
  }


  @Override
  protected String getDialogTitle() {
    return "Trigger Settings";
  }


  @Override
  protected void layoutDialog() {
    super.layoutDialog();
    addPage("Triggers", new TriggerListPanel(this));
    addPage("Output", new OutputSettingsPanel(this));
  }
}
