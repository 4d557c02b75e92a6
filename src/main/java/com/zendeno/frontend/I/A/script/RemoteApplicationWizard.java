/*
 * Shows instructions, rather than writing a script, for profiling a remote application. When the
 * wizard enters the styles screen, it builds a session name from the kind name and remote host and
 * shows the agent arguments to paste after the java command. When it moves from styles to process
 * settings, it creates the session and hands it to the process settings screen. sessionName
 * carries the value between these two transitions, and it is overwritten with the created
 * session's own name.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.integration.wizard.ReferenceSelection;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.ui.platform.TextUtil;

import javax.swing.Icon;
import javax.swing.text.DefaultStyledDocument;

import static com.zendeno.frontend.I.A.remote.DocumentStyles.TEXT_STYLE;
import static com.zendeno.frontend.I.A.remote.DocumentStyles.VALUE_STYLE;

public class RemoteApplicationWizard extends ReferenceSelection {
  // ----------------------------------------- CONSTANTS

  public static final Icon REMOTE_ICON = FrontendApplication.loadIcon("integration_remote_16.png");

  // ----------------------------------------- GLOBALS

  private String sessionName;

  // ----------------------------------------- CONSTRUCTOR

  public RemoteApplicationWizard(String name, String vendor, String version) {
    super(name, vendor, version);
  }

  public RemoteApplicationWizard(String name) {
    super(name);
  }

  // ----------------------------------------- PUBLIC API

  @Override
  public void init(Wizard context) {
    super.init(context);
    // Two screens are passed through filterStartupSetting and filterOfflineSetting before being
    // listed. styles must stay directly before processSettings, because changePhase keys on that
    // pair of screen names.
    children = new WizardScreen[]{remoteSettings, installLocation, filterStartupSetting(scriptSettings),
        filterOfflineSetting(remotePort), styles, processSettings};
  }

  @Override
  public Icon getIcon() {
    return REMOTE_ICON;
  }

  @Override
  public boolean changePhase(String targetPhase, String currentPhase) {
    if (targetPhase.equals(styles.getName()) &&
        !currentPhase.equals(processSettings.getName())) {
      // Rebuilt on every entry to styles except a return from processSettings, as the capitalized
      // kind name followed by " on " and the remote host. A return from processSettings keeps the
      // name taken from the created session.
      sessionName = TextUtil.capitalize(getKindName()) + " on " + getRemoteHost();
      showInstructions();
    } else if (targetPhase.equals(processSettings.getName()) &&
        currentPhase.equals(styles.getName())) {
      // Only the forward step from styles to processSettings creates a session. The stored name is
      // then replaced by the session's own name, so later text shows the name actually saved.
      ProfilingSession session = createSession(sessionName, null, null);
      sessionName = session.getName();
      processSettings.setSession(session);
    }
    // Both branches above run before the superclass decides how the phase change proceeds.
    return super.changePhase(targetPhase, currentPhase);
  }

  protected String getSessionName() {
    return sessionName;
  }

  // ----------------------------------------- TEMPLATE METHODS

  protected void showInstructions() {
    DefaultStyledDocument doc = new DefaultStyledDocument();
    describeIntegration(doc);
    appendText(doc, "\n\n(1)", VALUE_STYLE);
    appendText(doc, " Please insert\n\n", TEXT_STYLE);
    appendText(doc, buildAgentArgs(), VALUE_STYLE);
    appendText(doc, "\n\ninto the start command of your " + getKindName() +
        " right after the ", TEXT_STYLE);
    appendText(doc, "java", VALUE_STYLE);
    appendText(doc, " command.", TEXT_STYLE);
    // The second instruction, adding the server home to the platform's environment variable,
    // appears only when needsAgentSetup is true.
    if (needsAgentSetup()) {
      appendText(doc, "\n\n(2)", VALUE_STYLE);
      appendText(doc, " Please add\n\n", TEXT_STYLE);
      appendText(doc, getServerHome(), VALUE_STYLE);
      appendText(doc, "\n\nto the environment variable ", TEXT_STYLE);
      appendText(doc, platform.getEnvVariable(), VALUE_STYLE);
      appendText(doc, ".", TEXT_STYLE);
    }
    describeSessionOrConsole(doc, sessionName, false);
    // Every segment must be appended before this call, since styles receives the finished
    // document.
    styles.apply(doc);
  }

  // ----------------------------------------- SUBCLASSING

  @Override
  public String getKindName() {
    return "remote application";
  }

  @Override
  public boolean isOnlineSupported() {
    return true;
  }
}

//~
