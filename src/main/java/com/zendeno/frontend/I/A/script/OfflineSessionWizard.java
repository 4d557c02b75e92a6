/*
 * Produces an offline profiling start script for a local session and packages the files that
 * script needs beside it. init inserts a RedistributionScreen as the second wizard screen.
 * customizeArguments rewrites the agent and boot classpath options so they point into
 * REDIST_DIR_NAME, relative to the script. copyRedistributables then fills that same directory
 * with the session config, the agent directory's files and the agent jar. Argument rewriting, the
 * description text, getAgentDirName and the copy step all share one directory name, so the paths
 * written into the script match the files that are copied.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionFactory;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;
import com.zendeno.frontend.I.A.remote.RedistributionScreen;
import com.zendeno.frontend.sessiondialogs.StartupException;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.config.JavaVmConfig;
import com.io.files.FileUtil2;

import java.io.File;
import java.io.IOException;

import javax.swing.text.DefaultStyledDocument;

import static com.zendeno.frontend.I.A.remote.DocumentStyles.TEXT_STYLE;
import static com.zendeno.frontend.I.A.remote.DocumentStyles.VALUE_STYLE;

public class OfflineSessionWizard extends SessionWizard {
  // ----------------------------------------- CONSTANTS

  private static final String REDIST_DIR_NAME = "zendeno_redist";

  // ----------------------------------------- GLOBALS

  private RedistributionScreen settingsPanel;

  // ----------------------------------------- CONSTRUCTOR

  public OfflineSessionWizard(String name) {
    super(name);
  }

  // ----------------------------------------- PUBLIC API

  @Override
  public void init(Wizard context) {
    super.init(context);
    settingsPanel = new RedistributionScreen(context);
    // Replaces the screen list so that the redistribution screen sits between the options panel
    // and the output directory panel.
    children = new WizardScreen[]{optionsPanel, settingsPanel, outputDirPanel, styles, processSettings};
  }

  // ----------------------------------------- TEMPLATE METHODS

  @Override
  protected void customizeArguments(String[] args, SessionFactory.JvmLaunchContext launchSpec) {
    // Rewrites args in place. Agent options get offline mode, the session id and a config path
    // relative to the script's working directory, for example zendeno_redist/config.xml.
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      if (arg.startsWith("-Xrunjprofiler") ||
          arg.startsWith("-agentpath")) {
        args[i] = arg + ",offline,id=" + sessionConfig.getId() + ",config=" + REDIST_DIR_NAME + platform.fileSeparator() + "config.xml";
      } else if (arg.startsWith("-Xbootclasspath/a:")) {
        // The whole boot classpath entry is replaced rather than appended to, so any earlier path
        // in it is dropped and only the relative agent.jar path remains.
        args[i] = "-Xbootclasspath/a:" + REDIST_DIR_NAME + platform.fileSeparator() + "agent.jar";
      }
    }
  }

  @Override
  protected void addDescription(DefaultStyledDocument doc) {
    // Segments alternate between TEXT_STYLE and VALUE_STYLE, so the script name and the directory
    // name stand out from the surrounding prose.
    appendText(doc, "\n\nFor offline profiling, a start script named ", TEXT_STYLE);
    appendText(doc, scriptFile.getName(), VALUE_STYLE);
    appendText(doc, " will be created in the output directory. Use this " +
        "start script to start offline profiling.\n\nThe directory ", TEXT_STYLE);
    appendText(doc, REDIST_DIR_NAME, VALUE_STYLE);
    appendText(doc, " in the output directory contains all necessary files " +
        "for the profiling agent as well as the profiling settings " +
        "for the selected session." +
        "It must be distributed along with the start script in the same relative location.\n\n", TEXT_STYLE);
  }

  @Override
  protected String getSessionType() {
    return "local to offline";
  }

  @Override
  protected String getFileNamePrefix() {
    return "start_session_offline_";
  }

  @Override
  protected ProfilingSession createSession() {
    return null;
  }

  protected String getAgentDirName(SessionFactory.JvmLaunchContext launchSpec) throws StartupException {
    // Always returns the relative redistribution directory, whatever launch context is passed, so
    // this override never throws despite its signature.
    return REDIST_DIR_NAME;
  }

  @Override
  protected void copyRedistributables(File startScriptFile) {
    // The superclass copy runs first. The redistribution directory is then placed next to the
    // start script.
    super.copyRedistributables(startScriptFile);

    File baseDir = startScriptFile.getParentFile();
    File redistDir = new File(baseDir, REDIST_DIR_NAME);
    File configFile = new File(redistDir, "config.xml");
    // The result of mkdir is not checked, so an existing directory is reused. The session config
    // is written into it before the agent files are copied.
    redistDir.mkdir();
    ApplicationContext.getInstance().writeSessionConfig(sessionConfig, configFile);

    // A failed JVM resolution is swallowed, and in that case getAgentDir is called with a null
    // config.
    JavaVmConfig vmConfig = null;
    try {
      vmConfig = SessionFactory.resolveJvm(sessionConfig);
    } catch (StartupException ignore) {
    }
    File[] files = FrontendApplication.getInstance().getAgentDir(vmConfig).listFiles();
    // listFiles returns null when the agent directory is missing or unreadable. The method then
    // returns early, so the agent jar below is not copied either.
    if (files == null) {
      return;
    }
    for (int i = 0; i < files.length; i++) {
      String name = files[i].getName();
      // The name is lowercased for the filter only; copied files keep their original names.
      name = name.toLowerCase();
      // Executables and batch or shell scripts are skipped. For example, Run.SH is skipped because
      // of the lowercasing, while libagent.so is copied.
      if (name.endsWith(".exe") || name.endsWith(".bat") || name.endsWith(".sh")) {
        continue;
      }
      File destFile = new File(redistDir, files[i].getName());
      // A failed copy is printed and the loop moves on, so the directory can be left with only
      // some of the agent files.
      try {
        FileUtil2.copy(files[i], destFile);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // The agent jar is copied separately from the directory listing and keeps its own file name.
    File agentJar = FrontendApplication.getInstance().getAgentJarFile();
    File destFile = new File(redistDir, agentJar.getName());
    try {
      FileUtil2.copy(agentJar, destFile);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}

//~
