/*
 * Warns that the server's Windows service must be stopped and set to disabled before profiling.
 * The warning appears both in the graphical wizard and in the install4j console. In the GUI,
 * addContent puts the message in one full-width row. In console mode, runConsole prints the
 * message and waits for Enter.
 */
package com.zendeno.frontend.I.A.remote;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;

import java.awt.GridBagConstraints;

public class ServiceDeactivationScreen extends WizardScreen {
  private static final String CLASS_NAME = ServiceDeactivationScreen.class.getName();
  private static final String MESSAGE = "Attention: For profiling you must deactivate the Windows service for your server.\n\nPlease open the Windows service manager, search for the appropriate service starting with \"IBM Websphere Application Server\", double click on it, stop it and set its startup type to \"Disabled\".\n\nWithout this change profiling will not work.\n";

  public ServiceDeactivationScreen(Wizard wizard) {
    super(wizard, CLASS_NAME);
    initScreen();
  }

  @Override
  public String getTitle() {
    return "Deactivate service";
  }

  @Override
  protected void addContent(GridBagConstraints gridBagConstraints) {
    addMessage(MESSAGE, gridBagConstraints);
    // Same as the redistribution page: left-anchored, unstretched, and one extra row down after
    // the message.
    gridBagConstraints.weightx=1;
    gridBagConstraints.fill= GridBagConstraints.NONE;
    gridBagConstraints.anchor=GridBagConstraints.WEST;
    gridBagConstraints.gridy++;
  }

  @Override
  protected String getDescription() {
    return "The Windows service must be deactivated";
  }

  /**
   * Prints a blank line, then the message split on newlines, then blocks until Enter. It always
   * returns true, so the console flow continues. A UserCanceledException raised while waiting is
   * passed on to the caller.
   */
  @Override
  public boolean runConsole(Console console) throws UserCanceledException {
    console.println();
    printText(MESSAGE, console);
    console.waitForEnter();
    return true;
  }
}
