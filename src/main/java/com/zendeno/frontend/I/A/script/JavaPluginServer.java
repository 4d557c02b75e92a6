/*
 * Builds written instructions for attaching the agent to a browser's Java plugin, without changing
 * any files. The selected JVM version picks the text. Names starting with 1.2, 1.3 or 1.4 get the
 * older control-panel steps. Later versions get a deployment.properties edit on macOS and
 * control-panel steps elsewhere. Both paths end with appendRestartStep, which numbers the last
 * steps, describes the session and applies the styles.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.I.A.remote.DocumentStyles;

import javax.swing.Icon;
import javax.swing.text.DefaultStyledDocument;

public class JavaPluginServer extends RemoteApplicationWizard {
    private static final Icon pluginIcon = FrontendApplication.loadIcon("integration_plugin_16.png");

    public JavaPluginServer(String name) {
        super(name);
    }

    public JavaPluginServer(String name, String vendor, String version) {
        super(name, vendor, version);
    }

    @Override
    public Icon getIcon() {
        return pluginIcon;
    }

    @Override
    public void init(Wizard context) {
        // Only delegates, so the screens come from RemoteApplicationWizard.
        super.init(context);
    }

    @Override
    protected void showInstructions() {
        String version = getSelection().getJvmVersion().getName();
        // Matches by name prefix, so "1.4.2" counts as notes-only and "1.6" does not.
        boolean notesOnly = version.startsWith("1.2") || version.startsWith("1.3") || version.startsWith("1.4");

        DefaultStyledDocument doc = new DefaultStyledDocument();
        describeIntegration(doc);

        // A 1.4 plugin on macOS still gets the control-panel steps, because notesOnly wins over
        // the platform.
        if(platform.isMacOs() && !notesOnly) {
            appendMacSteps(doc, version);
        } else {
            appendBrowserSteps(doc, version, notesOnly);
        }
    }

    private void appendBrowserSteps(DefaultStyledDocument doc, String version, boolean appendNotesOnly) {
        appendText(doc, "\n\n(1)", DocumentStyles.HIGHLIGHT);
        appendText(doc, " Open the control panel of the ", DocumentStyles.NORMAL);
        appendText(doc, version, DocumentStyles.NORMAL);
        appendText(doc, " Java plugin and activate the \"", DocumentStyles.NORMAL);
        // Picks the tab label: 1.2 and 1.3 get Basic, 1.4 gets Advanced, and later versions get
        // Java.
        boolean useBasic = version.startsWith("1.2") || version.startsWith("1.3");
        appendText(doc, useBasic ? "Basic" : (appendNotesOnly ? "Advanced" : "Java"), DocumentStyles.HIGHLIGHT);
        appendText(doc, "\" tab.", DocumentStyles.NORMAL);

        if(!appendNotesOnly) {
            appendText(doc, " Then click the button to show the applet runtime settings.", DocumentStyles.NORMAL);
        }


        appendText(doc, "\n\n(2)", DocumentStyles.HIGHLIGHT);
        appendText(doc, " Please enter\n\n", DocumentStyles.NORMAL);
        // Backslashes become forward slashes, so C:\agent\lib is shown as C:/agent/lib.
        appendText(doc, buildAgentArgs().replace('\\', '/'), DocumentStyles.HIGHLIGHT);
        appendText(doc, "\n\ninto the \"", DocumentStyles.NORMAL);
        appendText(doc, "Java Runtime Parameters", DocumentStyles.HIGHLIGHT);
        if(appendNotesOnly) {
            appendText(doc, "\" text field.", DocumentStyles.NORMAL);
        } else {
            appendText(doc, "\" column of the default Java VM.", DocumentStyles.NORMAL);
        }
        appendText(doc, " Please make sure not to use quotes in the value your enter or the plugin will crash. Paths with spaces or any faulty parameters will also lead to crashes.", DocumentStyles.NORMAL);

        appendRestartStep(doc);
    }

    private void appendMacSteps(DefaultStyledDocument doc, String version) {
        appendText(doc, "\n\n(1)", DocumentStyles.HIGHLIGHT);
        appendText(doc, " Edit the file ", DocumentStyles.NORMAL);
        appendText(doc, "~/Library/Caches/Java/deployment.properties", DocumentStyles.HIGHLIGHT);

        appendText(doc, "\n\n(2)", DocumentStyles.HIGHLIGHT);
        appendText(doc, " Locate the property ", DocumentStyles.NORMAL);
        // The property name includes the version, so version 1.6 gives
        // deployment.javapi.jre.1.6.args.
        appendText(doc, "deployment.javapi.jre." + version + ".args", DocumentStyles.HIGHLIGHT);
        appendText(doc, " and add\n\n", DocumentStyles.NORMAL);
        appendText(doc, buildAgentArgs().replace('\\', '/'), DocumentStyles.HIGHLIGHT);
        appendText(doc, "\n\nto it.", DocumentStyles.NORMAL);

        appendRestartStep(doc);
    }

    private void appendRestartStep(DefaultStyledDocument doc) {
        // The restart step is number 3 without agent setup; with it, the library step takes 3 and
        // the restart step becomes 4.
        int startStep = 3;
        if(needsAgentSetup()) {
            appendText(doc, "\n\n(" + startStep + ")", DocumentStyles.HIGHLIGHT);
            appendText(doc, " Please add\n\n", DocumentStyles.NORMAL);
            appendText(doc, getServerHome(), DocumentStyles.HIGHLIGHT);
            appendText(doc, "\n\nto the environment variable ", DocumentStyles.NORMAL);
            appendText(doc, platform.getEnvVariable(), DocumentStyles.HIGHLIGHT);
            appendText(doc, ".", DocumentStyles.NORMAL);
            startStep++;
        }
        appendText(doc, "\n\n(" + startStep + ")", DocumentStyles.HIGHLIGHT);
        appendText(doc, " Please restart your browser so that the changes can take effect.", DocumentStyles.NORMAL);

        // Styles are applied only here, after the session text, so this must stay the last step of
        // both instruction paths.
        describeSessionOrConsole(doc, getSessionName(), false);
        styles.apply(doc);
    }

    @Override
    public String getTitle() {
        return "Java plugin";
    }

    protected boolean isEditable() {
        return false;
    }
}
