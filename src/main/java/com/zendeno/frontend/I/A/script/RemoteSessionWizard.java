/*
 * Generates a start script for a local session converted to a remote one, and creates a session
 * that refers to it. customizeArguments adds the chosen startup mode option to the first agent
 * argument, except in WAIT mode. createSession records the quoted script path only in WAIT mode.
 * addDescription names the config file that the script references. sessionTitle is updated from
 * the created session, so the description shows the name actually used.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionFactory;
import com.zendeno.frontend.wizard.StartupMode;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;

import javax.swing.Icon;
import javax.swing.text.DefaultStyledDocument;

import static com.zendeno.frontend.I.A.remote.DocumentStyles.TEXT_STYLE;
import static com.zendeno.frontend.I.A.remote.DocumentStyles.VALUE_STYLE;

public class RemoteSessionWizard extends SessionWizard {
  // ----------------------------------------- CONSTANTS

  protected static final String JAVA_OPTS_VARIABLE = "JAVA_OPTS";

  public static final Icon TRANSFORM_ICON = FrontendApplication.loadIcon("transform_16.png");

  // ----------------------------------------- CONSTRUCTOR

  public RemoteSessionWizard(String name) {
    super(name);
  }

  // ----------------------------------------- PUBLIC API

  @Override
  public Icon getIcon() {
    return TRANSFORM_ICON;
  }

  @Override
  public void init(Wizard context) {
    super.init(context);
    // Unlike the offline wizard, this list has no redistribution screen, and the port screen comes
    // before the script settings screen.
    children = new WizardScreen[]{optionsPanel, outputDirPanel, filterOfflineSetting(remotePort),
        filterStartupSetting(scriptSettings), styles, processSettings};
  }

  // ----------------------------------------- TEMPLATE METHODS

  @Override
  protected ProfilingSession createSession() {
    String startScript;
    // The session gets a start script path only in WAIT mode, quoted so that a path with spaces
    // stays one token, for example "/opt/my app/start_session_x.sh". Other modes pass null.
    if (context.getStartupMode() == StartupMode.WAIT) {
      startScript = "\"" + scriptFile.getPath() + "\"";
    } else {
      startScript = null;
    }
    ProfilingSession session = createSession(sessionTitle, startScript, null);
    sessionTitle = session.getName();
    return session;
  }

  @Override
  protected String getFileNamePrefix() {
    return "start_session_";
  }

  @Override
  public String getKindName() {
    return "application";
  }

  @Override
  protected void customizeArguments(String[] args, SessionFactory.JvmLaunchContext launchSpec) {
    StartupMode startupMode = context.getStartupMode();
    // In WAIT mode the arguments are left unchanged. In other modes the break means only the first
    // agent argument found is modified.
    if (startupMode != StartupMode.WAIT) {
      for (int i = 0; i < args.length; i++) {
        String arg = args[i];
        if (arg.startsWith("-Xrunjprofiler") ||
            arg.startsWith("-agentpath")) {
          // The mode option is joined with a comma, like the other suboptions in the agent
          // argument.
          args[i] += "," + startupMode.getOption();
          if (!launchSpec.getSettings().isUpdatable()) {
            // When the launch settings are not updatable, the agent is also given the converted
            // session's id and the absolute path of the application config file.
            args[i] += ",id=" + convertedSession.getId() + ",config=" + ApplicationContext.getInstance().getConfigFile();
          }
          break;
        }
      }
    }
  }

  @Override
  protected void addDescription(DefaultStyledDocument doc) {
    appendText(doc, "\n\nA start script named ", TEXT_STYLE);
    appendText(doc, scriptFile.getName(), VALUE_STYLE);
    appendText(doc, " will be created in the output directory.\n\nThe config file ", TEXT_STYLE);
    appendText(doc, ApplicationContext.getInstance().getConfigFile().getPath(), VALUE_STYLE);
    appendText(doc, " is referenced in the start script. If you move the remote session to another computer, you " +
        "have to copy the config file as well and change the start script accordingly.", TEXT_STYLE);
    appendText(doc, "will be created in the output directory.", TEXT_STYLE);
    describeSession(doc, sessionTitle);
  }

  @Override
  protected String getSessionType() {
    return "local to remote";
  }
}

//~
