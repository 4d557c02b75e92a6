/*
 * Instruction-only wizard for a service started by jsvc. It always asks for agent setup. It shows
 * the agent options in the form to insert after the jsvc command, and the environment lines to add
 * at the top of the start script.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.I.A.remote.DocumentStyles;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.DefaultStyledDocument;

public class JsvcServer extends BaseApplicationServer {
    public JsvcServer(String name) {
        super(name);
    }

    @Override
    protected boolean needsAgentSetup() {
        return true;
    }

    @Override
    protected void showInstructions() {
        DefaultStyledDocument doc = new DefaultStyledDocument();

        List startCommands = new ArrayList();
        // Gathers the environment lines into an empty list starting at position 0, so each one is
        // printed on its own line in step (2).
        addEnvironmentLines(startCommands, 0, null);
        // The lazy match stops at the first '=', so "-agentpath:/opt/lib/agent.so=port=8849"
        // becomes "-Xrunjprofilerti:port=8849".
        String javaOpts = buildAgentArgs().replaceAll("-agentpath:.*?=", "-Xrunjprofilerti:");

        describeIntegration(doc);
        appendText(doc, "\n\n(1)", DocumentStyles.HIGHLIGHT);
        appendText(doc, " Please insert\n\n", DocumentStyles.NORMAL);
        appendText(doc, javaOpts, DocumentStyles.HIGHLIGHT);
        appendText(doc, "\n\ninto your start script right after the ", DocumentStyles.NORMAL);
        appendText(doc, "jsvc", DocumentStyles.HIGHLIGHT);
        appendText(doc, " command.\n\n", DocumentStyles.NORMAL);

        appendText(doc, "(2)", DocumentStyles.HIGHLIGHT);
        appendText(doc, " Please add\n\n", DocumentStyles.NORMAL);

        for (Object command : startCommands) {
            appendText(doc, (String) command + "\n", DocumentStyles.HIGHLIGHT);
        }

        appendText(doc, "\n\nto the top of your start script.", DocumentStyles.NORMAL);

        // The session description comes last, and styles are applied once the whole document is
        // built.
        describeSessionOrConsole(doc, getSessionName(), false);

        styles.apply(doc);
    }

    @Override
    public String getTitle() {
        return "jsvc service";
    }

    @Override
    protected String getStartCommandLabel() {
        return "start script";
    }
}
