/*
 * Base for wizards that turn an existing local profiling session into a standalone start script
 * plus a remote session. onPageChanged drives the flow. Moving to the styles page records the
 * chosen session and output directory, derives the script path and shows a preview. Moving from
 * styles to processSettings builds the converted session, writes the script and hands the session
 * to that page. writeScript builds the JVM command line through SessionFactory with the session
 * temporarily forced to a native console. Subclasses adjust the result through customizeArguments,
 * buildJvmOptionsLine and copyRedistributables.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionFactory;
import com.zendeno.frontend.SessionFactory.JvmLaunchContext;
import com.zendeno.frontend.integration.wizard.ReferenceSelection;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.I.A.remote.DocumentStyles;
import com.zendeno.frontend.integration.wizard.screens.OutputDirectoryScreen;
import com.zendeno.frontend.integration.wizard.screens.SessionChooserScreen;
import com.zendeno.frontend.sessiondialogs.StartupException;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.config.JavaVmConfig;
import com.ui.platform.TextUtil;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.text.DefaultStyledDocument;

public abstract class SessionWizard
    extends ReferenceSelection
{
    protected static final String javaOptsEnvName = "JAVA_OPTS";
    public static final Icon transformIcon = FrontendApplication.loadIcon("transform_16.png");
    protected OutputDirectoryScreen outputDirPanel;
    protected SessionChooserScreen optionsPanel;
    protected File outputDir;
    protected File scriptFile;
    protected String sessionTitle;
    protected ProfilingSession sessionConfig;
    protected ProfilingSession convertedSession;

    public SessionWizard(String name) {
        super(name);
    }

    @Override
    public Icon getIcon() {
        return transformIcon;
    }

    @Override
    public void init(Wizard wizard) {
        super.init(wizard);
        outputDirPanel = new OutputDirectoryScreen(wizard, "the output directory for the generated start script", "output directory");
        optionsPanel = new SessionChooserScreen(wizard);
        wizard.clearJvmStep();
    }

    @Override
    public boolean onPageChanged(String targetPhase, String currentPhase) {
        // The second test skips this work when going back from processSettings to styles, so the
        // values taken on the way forward are kept.
        if (targetPhase.equals(styles.getName()) && !currentPhase.equals(processSettings.getName())) {
            sessionConfig = optionsPanel.getSessionConfig();
            outputDir = outputDirPanel.getDirectory();
            String extension = platform.isWindows() ? ".bat" : ".sh";
            // For example, a prefix "p_" and session name "web" on a non-Windows platform give
            // outputDir/p_web.sh.
            scriptFile = new File(outputDir, getFileNamePrefix() + sessionConfig.getName() + extension);
            sessionTitle = "Remote session for \"" + sessionConfig.getDisplayName() + "\"";
            showPreview();
        } else if (targetPhase.equals(processSettings.getName()) && currentPhase.equals(styles.getName())) {
            convertedSession = createSession();
            writeScript(scriptFile);
            processSettings.setSession(convertedSession);
        }

        // Both branches still fall through to the superclass, which decides the returned value.
        return super.onPageChanged(targetPhase, currentPhase);
    }

    protected abstract ProfilingSession createSession();

    protected abstract String getFileNamePrefix();

    protected abstract void addDescription(DefaultStyledDocument document);

    protected abstract String getSessionType();

    @Override
    public String getCategoryName() {
        return "application";
    }

    protected void writeScript(File file) {
        LinkedList lines = new LinkedList();
        // The original flag is saved here and restored in finally, so the forced native-console
        // setting does not stay on the user's session, even when building the command line throws.
        boolean nativeConsole = sessionConfig.isNativeConsole();
        try {
            sessionConfig.setNativeConsole(true);
            JavaVmConfig jvm = SessionFactory.resolveJvm(sessionConfig);
            JvmLaunchContext launchContext = new JvmLaunchContext(jvm, false, false);
            // The command line uses the remote port entered in the wizard.
            String commandLine[] = SessionFactory.buildCommandLine(Integer.parseInt(remotePort.getPort()), sessionConfig, launchContext);
            customizeArguments(commandLine, launchContext);
            // The whole command becomes one quoted line; environment and header lines are then
            // inserted at index 0, so the file reads header, environment lines, then command.
            lines.add(TextUtil.quoteArgs(commandLine));
            // Environment lines are added only when the JVM needs a native library path or the
            // session lists library paths.
            if (launchContext.getSettings().isNativeLibraryPathRequired() || sessionConfig.getLibraryPath().size() > 0)
                lines.addAll(0, buildEnvLines(platform.getEnvPrefix(), buildJvmOptionsLine(launchContext), platform.getLineSeparator()));
            lines.addAll(0, getGeneratedHeaderLines());
            writeConfig(lines, file);
            makeExecutable(file);
            copyRedistributables(file);
        }
        catch (StartupException e) {
            FrontendApplication.showMessage(context, (new StringBuilder()).append("There was an error with the session configuration:\n").append(e.getMessage()).append("\nPlease correct this problem first.").toString(), JOptionPane.ERROR_MESSAGE);
            // A configuration error cancels the whole wizard instead of returning to a page.
            context.cancel();
            return;
        }
        finally {
            sessionConfig.setNativeConsole(nativeConsole);
        }
    }

    /**
     * Hook that runs after the start script has been written, for files that have to go along
     * with it. It does nothing by default.
     */
    protected void copyRedistributables(File startScriptFile) {
    }

    protected String buildJvmOptionsLine(JvmLaunchContext launchContext)
        throws StartupException
    {
        // By default the environment line carries the session classpath; subclasses can return
        // other JVM options.
        return SessionFactory.buildClasspath(sessionConfig, launchContext);
    }

    /**
     * Hook that may change the array in place before it is quoted; by default it leaves the array
     * unchanged.
     */
    protected void customizeArguments(String args[], JvmLaunchContext launchContext) {
    }

    private void showPreview() {
        DefaultStyledDocument document = new DefaultStyledDocument();
        describeIntegration(document);
        appendText(document, "\nLocal session: ", DocumentStyles.LABEL_STYLE);
        appendText(document, sessionConfig.getDisplayName(), DocumentStyles.VALUE_STYLE);
        appendText(document, "\nOutput directory: ", DocumentStyles.LABEL_STYLE);
        appendText(document, outputDir.getPath(), DocumentStyles.VALUE_STYLE);
        addDescription(document);
        styles.apply(document);
    }

    @Override
    protected List<String> getGeneratedHeaderLines() {
        // For example, with prefix "#" and session type "X", the lines are "# This file was
        // generated by the X session converter ", "# wizard of ZendeNo" and a single space.
        String linePrefix = (new StringBuilder()).append(platform.getCommentPrefix()).append(" ").toString();
        return Arrays.asList(new String[] {
            (new StringBuilder()).append(linePrefix).append("This file was generated by the ").append(getSessionType()).append(" session converter ").toString(), (new StringBuilder()).append(linePrefix).append("wizard of ").append("ZendeNo").toString(), " "
        });
    }

}
