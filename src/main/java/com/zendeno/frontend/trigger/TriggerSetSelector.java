/*
 * Chooser dialog for saved trigger sets, used by the trigger list to pick a set to add or to save
 * into. It supplies the item names, icon and help key. It relabels the open mode as Add, because
 * opening a set appends its triggers to the current list.
 */
package com.zendeno.frontend.trigger;

import com.A.A.B.chooser.ChooseMode;
import com.A.A.B.chooser.ChooserDialog;
import com.zendeno.frontend.sessiondialogs.SessionSettingsDialog;
import com.zendeno.frontend.trigger3.TriggerGroup;
import com.ui.widgets.ThemedDialog;

import javax.swing.Icon;

public class TriggerSetSelector extends ChooserDialog<TriggerGroup> {
  private static final String setsKey = "zendeno.sessions.triggers.sets";

  public TriggerSetSelector(ThemedDialog aOwner) {
    super(aOwner);
  }

  @Override
  protected String itemName(boolean aPlural) {
    if (aPlural) return "trigger sets"; else return "trigger set";
  }


  @Override
  protected Icon getItemIcon() {
    return SessionSettingsDialog.triggersIcon;
  }


  @Override
  protected String getHelpKey() {
    return setsKey;
  }


  @Override
  protected String getModeText(ChooseMode aMode) {
    if (aMode==ChooseMode.OPEN) return "Add";
    // Modes other than open keep the base class text.
    return super.getModeText(aMode);
  }
}
