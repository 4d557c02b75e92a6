package com.zendeno.frontend.wizard;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.sessiondialogs.Screen;

import javax.swing.JComboBox;

/**
 * Base for the screens of the integration wizard. The owner dialog is always the Wizard passed to
 * the constructor.
 */
public abstract class WizardScreen extends Screen {
  public WizardScreen(Wizard wizard, String className) {
    super(wizard, className);
  }

  protected Wizard getWizard() {
    return (Wizard)getOwnerDialog();
  }

  public String getTitle() {
    return getName();
  }

  @Override
  public boolean runConsole(Console console) throws UserCanceledException {
    console.println("Unhandled screen "+getDescription());
    return true;
  }

  /**
   * When ignoreDummyEntry is true, the first combo item is hidden from the console and console
   * indexes are shifted by one. For example, with a selected index of 3 and a dummy entry, the
   * default shown is 2 and an answer of 2 maps back to 3. A selection on the dummy entry or no
   * selection gives a default of -1.
   */
  protected void askComboSelection(String text, JComboBox comboBox, Console console, boolean ignoreDummyEntry) throws UserCanceledException {
    console.println();
    int startIdx = ignoreDummyEntry ? 1 : 0;
    String[] options = getComboItems(comboBox, startIdx);
    int selIdx = Math.max(-1, comboBox.getSelectedIndex() - startIdx);
    int idx = console.askOption(text, options, null, selIdx, false, true)+startIdx;
    if (comboBox.getSelectedIndex()!=idx) {
      comboBox.setSelectedIndex(idx);
    }
  }

  private String[] getComboItems(JComboBox comboBox, int startIdx) {
    // Produces an empty array when the combo holds only the skipped entry.
    String[] comboItems = new String[comboBox.getItemCount()-startIdx];
    for (int i = 0; i < comboItems.length; i++) {
      comboItems[i] = comboBox.getItemAt(i+startIdx).toString();
    }
    return comboItems;
  }

  protected void printText(String text, Console console) {
    String[] lines = text.split("\n");
    for (String line : lines) {
      console.println(line);
    }    
  }
}
