/*
 * Builds a read-only wizard page that explains the generated start script, the redistributable
 * directory and offline profiling. The constructor passes the wizard and class name to the base
 * class and then builds the UI through initScreen. addContent places the whole text in one
 * full-width row.
 */
package com.zendeno.frontend.I.A.remote;

import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;

import java.awt.GridBagConstraints;

public class RedistributionScreen extends WizardScreen {
  private static final String CLASS_NAME = RedistributionScreen.class.getName();
  private static final String MESSAGE = "The wizard generates a start script as well as a directory that contains all necessary files to profile your deployed application. These files can be redistributed without any restriction.\n\n"
    +"The start script starts the application in offline profiling mode. \"Offline profiling\" means that the profiled application runs without the ZendeNo GUI. For offline profiling, you have to use triggers or the profiling API to programmatically record and save profiling data. Please see the help topic on offline profiling and triggers and the API documentation of ZendeNo for more information.\n\n";

  public RedistributionScreen(Wizard wizard) {
    super(wizard, CLASS_NAME);
    // Builds the page during construction, so addContent runs here; it only reads the static
    // MESSAGE, which exists before any instance does.
    initScreen();
  }

  @Override
  public String getTitle() {
    return "Redistribution";
  }

  @Override
  protected void addContent(GridBagConstraints gridBagConstraints) {
    addMessage(MESSAGE, gridBagConstraints);
    // Leaves the shared constraints left-anchored, unstretched, with full horizontal weight, and
    // one row further down than addMessage already moved them, ready for whatever is laid out
    // next.
    gridBagConstraints.weightx=1;
    gridBagConstraints.fill= GridBagConstraints.NONE;
    gridBagConstraints.anchor=GridBagConstraints.WEST;
    gridBagConstraints.gridy++;
  }

  @Override
  protected String getDescription() {
    return "Redistribution explained";
  }

}
