/*
 * Specializes the start-script wizard for a program launched through a service wrapper config
 * file. Besides the executable, the user picks a .conf file on an extra screen. buildCommand then
 * passes both files to appendWrapperArguments. No VM options variable is used, so the agent
 * arguments reach the JVM only through the numbered wrapper.java.additional entries.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;
import com.zendeno.frontend.I.A.remote.FileChooserField;
import com.ui.widgets.FileNameFilter;

import javax.swing.filechooser.FileFilter;

public class TanukiWizard extends StartScriptWizard {
  // ----------------------------------------- GLOBALS

  protected FileChooserField configFileField;

  // ----------------------------------------- CONSTRUCTOR

  public TanukiWizard(String name) {
    super(name);
  }

  // ----------------------------------------- PUBLIC API

  @Override
  public void init(Wizard context) {
    super.init(context);
    configFileField = new FileChooserField(context, new FileNameFilter("conf", "Service wrapper config file"),
        "the config file", " in your " + getName() + " installation");
    configFileField.setName("locateTanukiConfigFile");
    // configFileField comes right after the executable screen, so both files are chosen before the
    // styles screen, where changePhase reads the executable.
    children = new WizardScreen[]{remoteSettings, installLocation, filterStartupSetting(scriptSettings),
        executableField, configFileField, filterOfflineSetting(remotePort),
        styles, processSettings};
  }

  // ----------------------------------------- TEMPLATE METHODS

  @Override
  protected FileFilter getExecutableFilter() {
    // Any executable file is accepted (any .exe on Windows, any file elsewhere), since the program
    // name is not fixed.
    return new FileNameFilter(platform.isWindows() ? "exe" : "*", "Executable files");
  }

  @Override
  protected String getExecutableName() {
    return "the executable";
  }

  @Override
  protected String getScriptBaseName() {
    return "start_with_zendeno";
  }

  @Override
  protected String getVmOptionsVariable() {
    // Returning null writes no environment variable line; the agent options travel in the wrapper
    // arguments instead.
    return null;
  }

  @Override
  protected String buildCommand() {
    StringBuffer sb = new StringBuffer();
    if (!platform.isWindows()) {
      sb.append("./");
    }
    sb.append(executableFile.getName());
    // Passing executableFile makes the config path relative to the executable's directory and
    // quoted, rather than just the config file's bare name.
    appendWrapperArguments(sb, configFileField.getSelectedFile(), executableFile);
    return sb.toString();
  }

  @Override
  protected boolean isRemoteCapable() {
    // Always reports remote capability, unlike the parent class, where only type 69 does.
    return true;
  }
}

//~
