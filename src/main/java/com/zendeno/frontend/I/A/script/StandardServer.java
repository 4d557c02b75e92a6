/*
 * Puts the profiler into an application server's existing start script, with the behaviour picked
 * by the numeric server type from getType(). init builds the wizard screens, including a
 * script-file step whose resolver may redirect domain scripts to their bin directory. On entry to
 * the styles screen, changePhase finds the selected script, a sibling profiling script and any
 * convenience scripts, and shows a preview. On the move on to processSettings, it reads the script
 * and patches the lines for the type with a marked environment-variable block and rewritten java
 * calls. It then writes and marks the profiling script executable, patches convenience scripts and
 * creates the session. A failed read or patch sends the user back to the script step.
 */
package com.zendeno.frontend.I.A.script;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.integration.wizard.ReferenceSelection;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;
import com.zendeno.frontend.I.A.remote.DocumentStyles;
import com.zendeno.frontend.I.A.remote.FileLocatorStep;
import com.zendeno.frontend.I.A.remote.ScriptFiles;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.ui.widgets.MessageDialogs;
import com.ui.widgets.YesNo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JOptionPane;
import javax.swing.text.DefaultStyledDocument;

public class StandardServer extends ReferenceSelection
{
    /**
     * Names of environment variables that patched scripts define or reference; patchScript and
     * appendEnvVarNote pick one per server type.
     */
    private static final String TOMCAT_OPTS_VAR = "TOMCAT_OPTS";
    private static final String CATALINA_OPTS_VAR = "CATALINA_OPTS";
    private static final String JAVA_OPTS_VAR = "JAVA_OPTS";

    private static final String JAVA_OPTIONS_VAR = "JAVA_OPTIONS";
    private static final String JAVA_OPTIONS_ALT = JAVA_OPTIONS_VAR;
    private static final String JAVA_OPTIONS_ALT2 = JAVA_OPTIONS_VAR;
    private static final String ZENDENO_OPTIONS_VAR = "ZENDENO_OPTIONS";
    private static final String ZENDENO_OPTIONS_ALT = ZENDENO_OPTIONS_VAR;
    private static final String ZENDENO_OPTIONS_ALT2 = ZENDENO_OPTIONS_VAR;
    private static final String ZENDENO_OPTIONS_ALT3 = ZENDENO_OPTIONS_VAR;

    private static final String JAVA_OPTIONS_ALT3 = JAVA_OPTIONS_VAR;
    private static final String JAVA_OPTS_ALT = JAVA_OPTS_VAR;
    private static final String ZENDENO_OPTS_VAR = "ZENDENO_OPTS";
    private static final String JVMOPTS_VAR = "JVMOPTS";
    private static final String JAVA_EXECUTABLE_ARGS_VAR = "JAVA_EXECUTABLE_ARGS";
    private static final String JAVA_OPTS_ALT2 = JAVA_OPTS_VAR;

    /**
     * Screen where the user picks the server's start script; its selection becomes serverScript,
     * and changePhase discards it and returns to it when patching fails.
     */
    private ScriptFiles profilerStep;
    /**
     * serverScript is the user's chosen script and is only read; profilingScript, derived from it
     * by withZendeNoSuffix, receives the patched lines. locateScripts sets both.
     */
    private File serverScript, profilingScript;
    /**
     * Appended after the quoted profiling script path in the session command; patchScript sets it
     * to " start -fg" for type 35 and " run" for types 58 and 66, and it starts out empty.
     */
    private String extraArgs = "";
    /**
     * Filled only by locateScripts for type 3, with whichever run_with_* helper scripts exist;
     * while null, appendConvenienceNote and patchConvenienceScripts do nothing.
     */
    private List<File> convenienceScripts;
    /**
     * Built on entry to styles and replaced by the created session's title once processSettings is
     * reached.
     */
    private String scriptTitle;

    public StandardServer(String name) {
        super(name);
    }

    public StandardServer(String name, String vendor, String version) {
        super(name, vendor, version);
    }

    @Override
    public void init(Wizard wizard) {
        super.init(wizard);

        // The expected script name from getScriptName is passed to the step; the resolver is null
        // for types without a domain bin layout.
        profilerStep = new ScriptFiles(wizard, this, getScriptName());
        profilerStep.setResolver(createBinResolver());
        // styles must stay before processSettings, since changePhase builds the preview on
        // entering styles and creates the session when moving from styles to processSettings.
        children = new WizardScreen[] {
                remoteSettings,
                installLocation,
                filterStartupSetting(scriptSettings),
                profilerStep,
                filterOfflineSetting(remotePort),
                styles,
                processSettings,
        };
    }

    @Override
    public boolean changePhase(String targetPhase, String currentPhase) {
        // targetPhase is the screen being entered and currentPhase the one being left (see Wizard).
        // Entering styles from any screen other than processSettings rebuilds the title, both script
        // paths and the preview. It runs on every such move, so a changed script selection is
        // picked up.
        if (targetPhase.equals(styles.getName()) && !currentPhase.equals(processSettings.getName())) {
            // For example, name Server X and remote host localhost give the title Server X on
            // localhost.
            scriptTitle = getName() + " on " + getRemoteHost();
            locateScripts();
            showPreviewDocument();
        } else if (targetPhase.equals(processSettings.getName()) && currentPhase.equals(styles.getName())) {
            // A null result from reading the script, or a false result from patchScript, discards
            // the step's selection, jumps back to it and returns false without calling
            // super.changePhase.
            List<String> lines = readFileLines(serverScript);
            if (lines == null || !patchScript(lines)) {
                profilerStep.discard();
                context.goTo(profilerStep.getName());
                return false;
            }
            // Patched lines are written only to profilingScript; the original server script is
            // read but not written.
            writeConfig(lines, profilingScript);
            makeExecutable(profilingScript);
            patchConvenienceScripts();

            // The session runs the quoted profiling script; scriptTitle is refreshed from the
            // session so later uses show the session's own title.
            ProfilingSession session = createSession(scriptTitle, getProfilingCommand(), getEnvironmentArgs());
            scriptTitle = session.getTitle();
            processSettings.setSession(session);
        }
        return super.changePhase(targetPhase, currentPhase);
    }

    private String getProfilingCommand() {
        // Quotes the path so that directories with spaces stay one token, then appends extraArgs;
        // for example, path /opt/srv/run.sh with extraArgs " run" gives "/opt/srv/run.sh" run.
        return '"' + profilingScript.getPath() + '"' + extraArgs;
    }

    private String getEnvironmentArgs() {
        switch (getType()) {
            default:
                return null;
        }
    }

    /**
     * Returns the start script name expected for the type, which init passes to the script step.
     * Windows gets .bat, .cmd or .CMD, and the other platforms mostly get .sh. Patterns such as
     * start[..] and the trailing descriptions are display text, not literal file names, and
     * unknown types yield null.
     */
    public String getScriptName() {
        final boolean windows = platform.isWindows();
        switch (getType()) {
            case 1:
            case 2:
            case 29:
            case 60:
                return "startup." + (windows ? "bat" : "sh");

            case 3:
            case 4:
            case 28:
            case 65:
            case 75:
                return "run." + (windows ? "bat" : "sh");

            case 5:
                return "startWeblogic." + (windows ? "cmd" : "sh");

            case 6:
            case 7:
            case 8:
            case 31:
            case 47:
            case 50:
            case 51:
            case 52:
            case 53:
                return "start[..]." + (windows ? "cmd" : "sh");

            case 15:
            case 23:
                return "startDynamo." + (windows ? "bat" : "");

            case 20:
                return "jetty." + (windows ? "bat" : "sh");

            case 35:
                return "jonas" + (windows ? ".bat" : "");

            case 36:
            case 37:
                return "runserver" + (windows ? ".bat" : ".sh");

            case 44:
                return "[application name]" + (windows ? ".CMD" : "") + " inside the WOA package directory";

            case 54:
            case 59:
            case 64:
            case 76:
                return "start[..]." + (windows ? "cmd" : "sh") + " (in the bin directory of a domain)";

            case 58:
            case 66:
                return "geronimo" + (windows ? ".bat" : ".sh");

            case 72:
                return "start-server" + (windows ? ".bat" : ".sh");

            default:
                return null;
        }
    }

    @Override
    protected ProfilingSession createSession(String title, String cmd, String environment) {
        ProfilingSession session = super.createSession(title, cmd, environment);
        // Only type 72 changes the superclass session, marking it to use a native console.
        switch (getType()) {
            case 72:
                session.setNativeConsole(true);
                break;

            default:
                break;
        }
        return session;
    }

    /**
     * For the domain-based types 54, 59, 64 and 76, the resolver looks for a file of the same name
     * in a bin subdirectory beside the chosen file; other types get no resolver.
     */
    private FileLocatorStep.BinScriptResolver createBinResolver() {
        switch (getType()) {
            case 54:
            case 59:
            case 64:
            case 76:
                return new FileLocatorStep.BinScriptResolver() {
                    public File resolve(File file, Console console) {
                        // For example, choosing /dom/startX.sh probes /dom/bin/startX.sh.
                        File server = new File(file.getParentFile(), "bin" + File.separator + file.getName());
                        if (server.exists()) {
                            boolean result;
                            // In console mode the question goes to the text console, and
                            // cancelling counts as no; otherwise a Swing dialog with Yes
                            // preselected is shown.
                            if (console != null) {
                                console.println();
                                console.println("The actual start script in the bin directory of a domain has to be selected.");
                                try {
                                    result = console.askYesNo("Do you want to use that file instead?", true);
                                } catch (UserCanceledException e1) {
                                    result = false;
                                }
                            } else {
                                result = FrontendApplication.askChoice(
                                        getContext(),
                                        "<html>The actual start script in the <b>bin</b> directory of a domain has to be selected." +
                                                "<br><br>Do you want to use that file instead?", YesNo.YES, YesNo.YES, JOptionPane.QUESTION_MESSAGE
                                ).isYes();
                            }
                            // Declining returns null rather than the chosen file; when no bin file
                            // exists, the chosen file is returned unchanged.
                            if (result) {
                                return server;
                            } else {
                                return null;
                            }
                        } else {
                            return file;
                        }
                    }
                };

            default:
                return null;

        }
    }

    private void locateScripts() {
        // Both paths are recomputed on each entry to styles, so a changed script selection is
        // reflected.
        serverScript = profilerStep.getScriptFile();
        profilingScript = withZendeNoSuffix(serverScript);

        // Type 3 collects optional run_with_tomcat, run_with_catalina and run_with_jetty scripts
        // next to the profiling script, in that order; patchConvenienceScripts later points each
        // at the profiling script.
        if (getType() == 3) {
            String ext = platform.isWindows() ? ".bat" : ".sh";

            File tomcat = new File(profilingScript.getParentFile(), "run_with_tomcat" + ext);
            File catalina = new File(profilingScript.getParentFile(), "run_with_catalina" + ext);
            File jetty = new File(profilingScript.getParentFile(), "run_with_jetty" + ext);
            convenienceScripts = new ArrayList<File>();
            if (tomcat.exists()) {
                convenienceScripts.add(tomcat);
            }
            if (catalina.exists()) {
                convenienceScripts.add(catalina);
            }
            if (jetty.exists()) {
                convenienceScripts.add(jetty);
            }
        }
    }

    private void showPreviewDocument() {
        // A fresh document is built on every call and handed to the styles screen, so text never
        // piles up across visits; serverScript and profilingScript must already be set by
        // locateScripts.
        DefaultStyledDocument document = new DefaultStyledDocument();
        describeIntegration(document);
        appendText(document, "\nStart script: ", DocumentStyles.TEXT_STYLE);
        appendText(document, serverScript.toString(), DocumentStyles.HIGHLIGHT_STYLE);
        appendText(document, "\n\nA start script to be used for profiling will be created in the same directory. The name " +
                "of this script will be ", DocumentStyles.TEXT_STYLE);
        appendText(document, profilingScript.getName(), DocumentStyles.HIGHLIGHT_STYLE);
        appendEnvVarNote(document);
        appendText(document, "\n\nAttention: ", DocumentStyles.HIGHLIGHT_STYLE);
        appendText(document, "If necessary, please remove debugging arguments and any -XX arguments from the java invocation " +
                "in the profiling start script.", DocumentStyles.TEXT_STYLE);
        appendConvenienceNote(document);
        describeSession(document, scriptTitle);
        styles.setDocument(document);
    }

    private void appendEnvVarNote(DefaultStyledDocument document) {
        String envVar = null;
        // The variable named here matches the one patchScript inserts for the same types:
        // CATALINA_OPTS for 1, 29 and 60, TOMCAT_OPTS for 2, and JAVA_OPTS for 4, 28, 65 and 75.
        // Other types get no note.
        switch (getType()) {
            case 1:
            case 29:
            case 60:
                envVar = CATALINA_OPTS_VAR;
                break;

            case 2:
                envVar = TOMCAT_OPTS_VAR;
                break;

            case 4:
            case 28:
            case 65:
            case 75:
                envVar = JAVA_OPTS_VAR;
                break;

            default:
                break;
        }

        if (envVar != null) {
            appendText(document, "\n\nAttention: ", DocumentStyles.HIGHLIGHT_STYLE);
            appendText(document, "If you have modified the variable ", DocumentStyles.TEXT_STYLE);
            appendText(document, envVar, DocumentStyles.HIGHLIGHT_STYLE);
            appendText(document, ", please make sure that it does not collide with ZendeNo's modifications which " +
                    "are clearly indicated in the generated script.", DocumentStyles.TEXT_STYLE);
        }
    }

    private void appendConvenienceNote(DefaultStyledDocument document) {
        if (convenienceScripts != null && convenienceScripts.size() > 0) {
            // The wording switches on the count; two scripts give "scripts " followed by both
            // names separated by a comma.
            appendText(document, "\n\nThe corresponding convenience script" + (convenienceScripts.size() > 1 ? "s " : " "), DocumentStyles.TEXT_STYLE);

            int count = 0;
            for (File convenienceScript : convenienceScripts) {
                if (count > 0) {
                    appendText(document, ", ", DocumentStyles.TEXT_STYLE);
                }
                // Shows the name of the generated copy, not the existing helper's name.
                appendText(document, withZendeNoSuffix(convenienceScript).getName(), DocumentStyles.HIGHLIGHT_STYLE);
                count++;
            }
            appendText(document, " will be generated.", DocumentStyles.TEXT_STYLE);
        }
    }

    /**
     * Rewrites the in-memory lines for the current type and returns whether the needed anchors
     * were found; false makes changePhase go back to the script step. Most cases add a variable
     * block at an anchor line through insertOptionsLine, and some also rewrite the java call to
     * use that variable. Patterns use regex syntax, where $1 reuses the first captured group.
     */
    private boolean patchScript(List<String> lines) {
        final boolean windows = platform.isWindows();

        if (isBlank(lines)) {
            FrontendApplication.showMessage(context, "The file " + serverScript.toString() + " is empty.", JOptionPane.ERROR_MESSAGE);
        }

        switch (getType()) {
            case 1:
            case 29:
            case 60:
                // On Unix the block goes before the exec line, so the variable is set before the
                // server starts; on Windows it goes after the :doneSetArgs label.
                final String catalinaOptsLine = windows ? ":doneSetArgs" : "exec ";
                if (!insertOptionsLine(lines, CATALINA_OPTS_VAR, catalinaOptsLine, !windows)) {
                    return false;
                }
                String upStart;
                String upRun;
                if (windows) {
                    upStart = "call (.*) start";
                    upRun = "call $1 run";
                } else {
                    upStart = "exec (.*) start";
                    upRun = "exec $1 run";
                }
                // Switches the start verb to run while keeping the command; for example, exec
                // "$PRGDIR"/catalina.sh start becomes exec "$PRGDIR"/catalina.sh run.
                replaceFileLines(lines, upStart, upRun, false);
                break;

            case 2:
                final String optionsLine = windows ? ":start" : "BASEDIR=";
                if (!insertOptionsLine(lines, TOMCAT_OPTS_VAR, optionsLine, false)) {
                    return false;
                }
                if (windows) {
                    upStart = "call (.*) start";
                    upRun = "call $1 run";
                } else {
                    upStart = "BASEDIR(.*) start";
                    upRun = "BASEDIR$1 run";
                }
                replaceFileLines(lines, upStart, upRun, false);
                break;

            case 3:
                // The block follows the JAXP line, then the java call that begins with the HOTSPOT
                // variable gets JAVA_OPTS added in front of it; without such a call the script is
                // rejected with an error.
                if (!insertOptionsLine(lines, JAVA_OPTS_VAR, windows ? "set JAXP" : "JAXP=\"", false)) {
                    return false;
                }
                final String hotspotLine;
                if (windows) {
                    hotspotLine = "^java %JAXP%";
                    upStart = "java %JAVA_OPTS% %JAXP%";
                } else {
                    hotspotLine = "^java \\$HOTSPOT";
                    upStart = "java \\$JAVA_OPTS \\$HOTSPOT";
                }
                if (!replaceFileLinesSkipping(lines, hotspotLine, upStart, false)) {
                    showInvalidScriptError(serverScript);
                    return false;
                }
                if (!windows) {
                    prefixMatchingLines(lines, "HOTSPOT=", true);
                }
                break;

            case 4:
            case 28:
            case 65:
                if (!insertOptionsLine(lines, JAVA_OPTS_VAR, windows ? "set JAVA_OPTS=" : "JAVA_OPTS=", false)) {
                    return false;
                }
                break;

            case 5:
                if (!insertOptionsLine(lines, JAVA_OPTIONS_VAR, windows ? ":runWebLogicJava" : "  # Java 2", false)) {
                    return false;
                }
                if (windows) {
                    // Only Windows needs the call rewritten: the pattern matches a line starting
                    // with %JAVA_HOME%\bin\java and adds %JAVA_OPTIONS% after it.
                    if (!replaceFileLinesSkipping(lines, "^%JAVA_HOME%\\\\bin\\\\java ", "%JAVA_HOME%\\\\bin\\\\java %JAVA_OPTIONS% ", false)) {
                        showInvalidScriptError(serverScript);
                        return false;
                    }
                }
                break;

            case 6:
                // On Unix the block goes before the existing java $JAVA_OPTIONS line; on Windows
                // it goes after :runWebLogic. Afterwards every -hotspot occurrence is replaced
                // with nothing on both platforms.
                if (!insertOptionsLine(lines, JAVA_OPTIONS_VAR, windows ? ":runWebLogic" : "  java $JAVA_OPTIONS", !windows)) {
                    return false;
                }
                if (windows) {
                    if (!replaceFileLinesSkipping(lines, "^\"?%JAVA_HOME%\\\\bin\\\\java\"? -hotspot", "\"%JAVA_HOME%\\\\bin\\\\java\" %JAVA_OPTIONS% ", false)) {
                        showInvalidScriptError(serverScript);
                        return false;
                    }
                }
                replaceFileLines(lines, "-hotspot", "", true);
                break;

            case 7:
                if (!insertOptionsLine(lines, JAVA_OPTIONS_VAR, windows ? ":runWebLogic" : "$JAVACMD $JAVA_OPTIONS", !windows)) {
                    return false;
                }
                if (windows) {
                    if (!replaceFileLinesSkipping(lines, "^\"?%JAVA_HOME%\\\\bin\\\\java\"? -hotspot", "\"%JAVA_HOME%\\\\bin\\\\java\" %JAVA_OPTIONS% ", false)) {
                        showInvalidScriptError(serverScript);
                        return false;
                    }
                }
                replaceFileLines(lines, "-hotspot", "", true);
                break;

            case 8:
                // On Windows the set JAVA_VM= line is handled first, then the block goes before
                // the first call line; on Unix it goes after JAVA_VM=.
                if (windows) {
                    prefixMatchingLines(lines, "set JAVA_VM=", true);
                }
                if (!insertOptionsLine(lines, JAVA_OPTIONS_VAR, windows ? "call " : "JAVA_VM=", windows)) {
                    return false;
                }
                replaceFileLines(lines, "-hotspot", "", true);
                break;

            case 15:
                boolean ok;
                if (windows) {
                    // The java command gets %ZENDENO_OPTIONS% first, and the variable is defined
                    // afterwards. The return skips the shared "return true".
                    ok = replaceFileLinesSkipping(lines, "%JAVA_VM% %JAVA_ARGS% %DYN_EXTRA_ARGS%",
                            "%JAVA_VM% %ZENDENO_OPTIONS% %JAVA_ARGS% %DYN_EXTRA_ARGS%", false);
                } else {
                    ok = replaceFileLinesSkipping(lines, "\\${JAVA_VM} \\${JAVA_ARGS} \\${DYN_EXTRA_ARGS}",
                            "\\${JAVA_VM} \\${ZENDENO_OPTIONS} \\${JAVA_ARGS} \\${DYN_EXTRA_ARGS}", false);
                }
                if (!ok) {
                    showInvalidScriptError(serverScript);
                    return false;
                }
                return insertOptionsLine(lines, ZENDENO_OPTIONS_VAR, windows ? ":firststart" : "STATUS=", false);

            case 20:
                if (windows) {
                    if (!replaceFileLines(lines, "-cp %CP%", "%JAVA_OPTIONS% -cp %CP%", false)) {
                        showInvalidScriptError(serverScript);
                        return false;
                    }
                }
                // Returns directly, so a missing anchor ends in insertOptionsLine's false result
                // after the fallback prompt, not in showInvalidScriptError.
                return insertOptionsLine(lines, JAVA_OPTIONS_VAR, windows ? ":jetty_port_set" : "JAVA_OPTIONS=", false);

            case 23:
                if (windows) {
                    ok = replaceFileLinesSkipping(lines, "%JAVA_VM% %JAVA_ARGS% %SECURITY_ARGS% %DYN_EXTRA_ARGS%",
                            "%JAVA_VM% %ZENDENO_OPTIONS% %JAVA_ARGS% %SECURITY_ARGS% %DYN_EXTRA_ARGS%", false);
                } else {
                    ok = replaceFileLinesSkipping(lines, "\\${JAVA_VM} \\${JAVA_ARGS} \\${SECURITY_ARGS} \\${DYN_EXTRA_ARGS}",
                            "\\${JAVA_VM} \\${ZENDENO_OPTIONS} \\${JAVA_ARGS} \\${SECURITY_ARGS} \\${DYN_EXTRA_ARGS}", false);
                }
                if (!ok) {
                    showInvalidScriptError(serverScript);
                    return false;
                }
                return insertOptionsLine(lines, ZENDENO_OPTIONS_VAR, windows ? ":firststart" : "STATUS=", false);

            case 31:
                insertVendorInfo(lines);
                // These three calls turn unquoted java calls in the Windows, $JAVA_HOME and
                // ${JAVA_HOME} forms into one quoted form, so the anchor and the rewrite below
                // match a single spelling. Their results are ignored, so any of the forms may be
                // absent.
                replaceFileLinesSkipping(lines, "^%JAVA_HOME%\\\\bin\\\\java", "\"%JAVA_HOME%\\\\bin\\\\java\"", true);
                replaceFileLinesSkipping(lines, "^\\$JAVA_HOME\\/bin\\/java", "\"\\$JAVA_HOME\\/bin\\/java\"", true);
                replaceFileLinesSkipping(lines, "^\\${JAVA_HOME}\\/bin\\/java", "\"\\$JAVA_HOME\\/bin\\/java\"", true);
                final String upJavaHome;
                if (windows) {
                    upJavaHome = "\"%JAVA_HOME%\\bin\\java\"";
                } else {
                    upJavaHome = "\"$JAVA_HOME/bin/java\"";
                }
                // The block goes before the first line starting with the quoted java call, so
                // ZENDENO_OPTIONS is set before that call reads it.
                if (!insertOptionsLine(lines, ZENDENO_OPTIONS_VAR, upJavaHome, true)) {
                    return false;
                }

                if (windows) {
                    ok = replaceFileLinesSkipping(lines, "\"%JAVA_HOME%\\\\bin\\\\java\" %JAVA_VM%", "\"%JAVA_HOME%\\\\bin\\\\java\" %ZENDENO_OPTIONS% %JAVA_VM%", false);
                } else {
                    ok = replaceFileLinesSkipping(lines, "\"\\$JAVA_HOME\\/bin\\/java\" \\${JAVA_VM}", "\"\\$JAVA_HOME\\/bin\\/java\" \\${ZENDENO_OPTIONS} \\${JAVA_VM}", false);
                }
                if (!ok) {
                    showInvalidScriptError(serverScript);
                    return false;
                }
                break;

            case 35:
                // Makes the session command run the script with start -fg.
                extraArgs = " start -fg";
                return insertOptionsLine(lines, JAVA_OPTS_VAR, windows ? "setlocal" : "CLASSPATH=", false);

            case 36:
                if (windows) {
                    if (!replaceFileLinesSkipping(lines, "java\\.exe", "java.exe %ZENDENO_OPTS%", false)) {
                        showInvalidScriptError(serverScript);
                        return false;
                    }
                } else {
                    if (!replaceFileLinesSkipping(lines, "java", "java \\${ZENDENO_OPTS}", false)) {
                        showInvalidScriptError(serverScript);
                        return false;
                    }
                }
                // The java call is rewritten first, then the block goes before the first line
                // starting with the java token, so ZENDENO_OPTS is set above the call.
                return insertOptionsLine(lines, ZENDENO_OPTS_VAR, windows ? "java.exe" : "java", true);

            case 37:
                if (windows) {
                    if (!replaceFileLinesSkipping(lines, "java\\s+-server", "java -server %ZENDENO_OPTS%", false)) {
                        showInvalidScriptError(serverScript);
                        return false;
                    }
                } else {
                    if (!replaceFileLinesSkipping(lines, "java\\s+-server", "java -server \\${ZENDENO_OPTS}", false)) {
                        showInvalidScriptError(serverScript);
                        return false;
                    }
                }
                return insertOptionsLine(lines, ZENDENO_OPTS_VAR, windows ? "java -server" : "java -server", true);

            case 44:
                // Windows uses JVMOPTS and other platforms JAVA_EXECUTABLE_ARGS; the block goes
                // before the line that echoes the java executable.
                return insertOptionsLine(lines, windows ? JVMOPTS_VAR : JAVA_EXECUTABLE_ARGS_VAR, windows ? "echo %JAVAEXE%" : "echo ${JAVA_EXECUTABLE}", true);

            case 47:
            case 54:
            case 59:
            case 64:
            case 76:
                // insertVendorInfo may first add its own marked block near the top; the options
                // block then follows the START WEBLOGIC comment line.
                insertVendorInfo(lines);
                final String upOptions = windows ? "@REM START WEBLOGIC" : "# START WEBLOGIC";
                if (!insertOptionsLine(lines, ZENDENO_OPTIONS_VAR, upOptions, false)) {
                    return false;
                }
                if (windows) {
                    ok = replaceFileLinesSkipping(lines, "%JAVA_HOME%\\\\bin\\\\java %JAVA_VM%", "%JAVA_HOME%\\\\bin\\\\java %ZENDENO_OPTIONS% %JAVA_VM%", true);
                } else {
                    ok = replaceFileLinesSkipping(lines, "\\${JAVA_HOME}\\/bin\\/java \\${JAVA_VM}", "\\${JAVA_HOME}\\/bin\\/java \\${ZENDENO_OPTIONS} \\${JAVA_VM}", true);
                }
                if (!ok) {
                    showInvalidScriptError(serverScript);
                    return false;
                }
                break;

            case 50:
            case 51:
            case 52:
            case 53:
                insertVendorInfo(lines);
                return insertOptionsLine(lines, JAVA_OPTIONS_VAR, windows ? "@REM START WEBLOGIC" : "# START WEBLOGIC", false);

            case 58:
            case 66:
                // Types 58 and 66 run the script with the extra run argument; type 72 uses the
                // same anchor without it.
                extraArgs = " run";
                return insertOptionsLine(lines, JAVA_OPTS_VAR, windows ? ":doneSetArgs" : "if [ \"$1\" = \"debug\" ] ; then", !windows);

            case 72:
                return insertOptionsLine(lines, JAVA_OPTS_VAR, windows ? ":doneSetArgs" : "if [ \"$1\" = \"debug\" ] ; then", !windows);

            case 75:
                final String extraSpace = windows ? "if \"x%JAVA_HOME%\"" : "JAVA_OPTS=";
                return insertOptionsLine(lines, JAVA_OPTS_VAR, extraSpace, true);

            default:
                // An unknown type throws instead of returning false, so the invalid-step path in
                // changePhase is not taken.
                throw new RuntimeException("Unknown application server " + getType());
        }
        // Reached only by cases that break out of the switch; their failure paths have already
        // returned false.
        return true;
    }

    /**
     * Acts only when the selected JVM type's name starts with Sun. It sets JAVA_VENDOR=Sun right
     * after the SETLOCAL or #!/bin/sh line, wrapped in the header and end-marker lines, after the
     * existing JAVA_VENDOR assignment has gone through prefixMatchingLines.
     */
    private void insertVendorInfo(List<String> lines) {
        String vendorName = getSelection().getJvmType().getName();
        if (!vendorName.startsWith("Sun")) {
            return;
        }

        final boolean windows = platform.isWindows();

        // Uses the overriding search, so a missing line may prompt the user and fall back to
        // another position; -1 comes back only if the user declines.
        int index = indexOfLineStartingWith(lines, windows ? "SETLOCAL" : "#!/bin/sh");
        if (index == -1) {
            return;
        }

        prefixMatchingLines(lines, windows ? "SET JAVA_VENDOR=" : "JAVA_VENDOR=", false);

        // Everything is inserted at one index in reverse order (end marker, then assignment, then
        // header), which leaves the header first, then JAVA_VENDOR=Sun, then the end marker.
        index++;
        lines.addAll(index, getEndMarkerLines(null));
        if (windows) {
            lines.add(index, "SET JAVA_VENDOR=Sun");
        } else {
            lines.add(index, "JAVA_VENDOR=Sun");
        }
        lines.addAll(index, getAddedLinesHeader(null));
    }

    /**
     * Places a marked block before or after the first line starting with actLine, using the
     * overriding search, which may prompt for a fallback position. Returns false only when no
     * position results, in which case lines are left unchanged.
     */
    private boolean insertOptionsLine(List<String> lines, String envVariable, String actLine, boolean insertBefore) {
        int index = indexOfLineStartingWith(lines, actLine);
        if (index == -1) {
            return false;
        }

        if (!insertBefore) {
            index++;
        }
        // Every insertion uses the same index, so later ones land above earlier ones: the header
        // added last ends up first, the end marker added first ends up last, and for the listed
        // types the JAVA_VM reset sits just after the header.
        lines.addAll(index, getEndMarkerLines(null));
        addEnvironmentLines(lines, index, envVariable);
        switch (getType()) {
            case 31:
            case 47:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 59:
            case 64:
            case 76:
                // clear JAVA_VM inside the inserted block
                List<String> fixLines = new ArrayList<String>();
                if (platform.isWindows()) {
                    fixLines.add("set JAVA_VM=");
                } else {
                    fixLines.add("JAVA_VM=");
                    fixLines.add("export JAVA_VM");
                }
                lines.addAll(index, fixLines);
                break;
            default:
                break;
        }
        lines.addAll(index, getAddedLinesHeader(null));
        return true;
    }

    /**
     * Wraps the superclass search: on a miss, it asks whether to try a fallback, and option 0
     * picks the first line that is neither blank nor starts with the platform comment prefix. With
     * prefix # and the lines #!/bin/sh, # note, an empty line, A=1, the result is 3. If every line
     * is a comment or blank it returns the last index, which is -1 for an empty list. Any other
     * option returns -1.
     */
    @Override
    protected int indexOfLineStartingWith(List list, String searchString) {
        int n = super.indexOfLineStartingWith(list, searchString);
        if (n == -1) {
            int option = FrontendApplication.askOption2(context,
                    "The file " + serverScript.toString() + " does not seem to be\n" +
                            "a " + getName() + " start script.\n" +
                            "Should a fallback modification be attempted?", MessageDialogs.OPTIONS,
                    JOptionPane.WARNING_MESSAGE
            );
            if (option == 0) {
                String comment = platform.getCommentPrefix();
                for (ListIterator iterator = list.listIterator(); iterator.hasNext(); ) {
                    String line = (String) iterator.next();
                    if (!line.startsWith(comment) && line.trim().length() > 0) {
                        n = iterator.previousIndex();
                        break;
                    }
                }
                if (n == -1) {
                    n = list.size() - 1;
                }
            } else {
                return n;
            }
        }
        return n;
    }

    /**
     * Acts only for type 3. Each helper from locateScripts is read, occurrences of the server
     * script's name are replaced by the profiling script's name, and the result is written to the
     * helper's suffixed copy and made executable. Unreadable helpers, and those where no
     * replacement happens, are skipped without a message.
     */
    protected void patchConvenienceScripts() {
        if (convenienceScripts == null) {
            return;
        }

        for (File script : convenienceScripts) {
            List<String> lines;
            File scriptSave;

            switch (getType()) {
                case 3:
                    scriptSave = withZendeNoSuffix(script);
                    lines = readFileLines(script);
                    if (lines == null) {
                        continue;
                    }
                    if (!replaceFileLines(lines, serverScript.getName(), profilingScript.getName(), false)) {
                        continue;
                    }
                    writeConfig(lines, scriptSave);
                    makeExecutable(scriptSave);
                    break;

                default:
                    break;
            }
        }
    }
}
