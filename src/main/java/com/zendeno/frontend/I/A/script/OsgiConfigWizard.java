/*
 * Extends the config-file wizard so that, once the base config file has been read, the framework
 * config files under an osgi directory four levels above it get com.zendeno.agent added to their
 * boot delegation property. readConfigFile chains the base read with patchOsgiConfigs. Each
 * framework file is then patched on its own through substituteLines and rewritten only if it
 * changed.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.files.FileUtils;

import java.io.File;
import java.util.LinkedList;

public class OsgiConfigWizard extends ConfigFileWizard {
  // ----------------------------------------- CONSTRUCTORS

  public OsgiConfigWizard(String name, String vendor, String version) {
    super(name, vendor, version);
  }

  public OsgiConfigWizard(File configFile, String jvmOptions) {
    super(configFile, jvmOptions);
  }

  // ----------------------------------------- PUBLIC API

  @Override
  protected boolean readConfigFile() {
    // The patch runs only once the config file has been read, because && short-circuits.
    return super.readConfigFile() && patchOsgiConfigs();
  }

  // ----------------------------------------- PRIVATE

  private boolean patchOsgiConfigs() {
    // Climbs four parents. For example, /srv/app/p/q/r/start.ini gives /srv/app/osgi.
    File osgiDir = new File(configFile2.getParentFile().getParentFile().getParentFile().getParentFile(), "osgi");
    if (!osgiDir.exists()) {
      return false;
    }
    // Both files are attempted, and neither outcome affects the result. A true return only reports
    // that the osgi directory exists.
    patchBootDelegation(new File(osgiDir, "equinox/configuration/config.ini"));
    patchBootDelegation(new File(osgiDir, "felix/conf/config.properties"));
    return true;
  }

  private boolean patchBootDelegation(File file) {
    if (!file.exists()) {
      return false;
    }
    LinkedList configLines = FileUtils.readLines(file, context);
    if (configLines == null) {
      return false;
    }
    // The line with this prefix gets the agent package inserted, with com.zendeno.agent as the
    // value that counts as already present. The returned flag decides whether the file is written
    // back, so an unchanged file is never rewritten.
    boolean modified = substituteLines(configLines, "org.osgi.framework.bootdelegation=",
        "org.osgi.framework.bootdelegation=com.zendeno.agent, ",
        false, new String[]{"com.zendeno.agent"});
    if (modified) {
      if (!FileUtils.writeLines(configLines, file, context, getPlatform())) {
        return false;
      }
    }
    return true;
  }
}

//~
