/*
 * Builds a session wizard variant for offline profiling that writes a start script into the output
 * directory instead of starting a profiled session. init replaces the screen sequence so an
 * offline options step is included, and customizeArguments tags the profiling agent argument with
 * offline mode, the session id and the configuration path. addDescription tells the user the
 * script's name and where it goes.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.SessionFactory;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;
import com.zendeno.frontend.I.A.remote.DocumentStyles;
import com.zendeno.frontend.I.A.remote.OfflineOptionsStep;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;

import javax.swing.text.DefaultStyledDocument;

public class OfflineConversion extends SessionWizard {
    private OfflineOptionsStep offlineOptions;

    public OfflineConversion(String name) {
        super(name);
    }

    @Override
    public void init(Wizard wizard) {
        super.init(wizard);

        offlineOptions = new OfflineOptionsStep(wizard);

        // Runs after super.init and reads optionsPanel, outputDirPanel, styles and processSettings
        // as they stand then; the offline options step sits between the options and output
        // directory screens.
        children = new WizardScreen[]{
                optionsPanel,
                offlineOptions,
                outputDirPanel,
                styles,
                processSettings,
        };
    }

    @Override
    protected void customizeArguments(String[] args, SessionFactory.JvmLaunchContext launchContext) {
        // Only the first argument starting with -Xrunjprofiler or -agentpath is extended, in place
        // in the caller's array. For example, with session id 7, -agentpath:/lib/agent.so becomes
        // -agentpath:/lib/agent.so,offline,id=7,config= followed by the configuration path.
        for(int i=0;i<args.length;i++) {
            String arg = args[i];
            if(arg.startsWith("-Xrunjprofiler") || arg.startsWith("-agentpath")) {
                args[i] = arg + ",offline,id=" + sessionConfig.getId() + ",config=" + ApplicationContext.getInstance().getConfigPath();
                break;
            }
        }
    }

    @Override
    protected void addDescription(DefaultStyledDocument document) {
        appendText(document, "\n\nFor offline profiling, a start script named ", DocumentStyles.TEXT_STYLE);
        appendText(document, scriptFile.getName(), DocumentStyles.HIGHLIGHT_STYLE);
        appendText(document, " will be created in the output directory. Use this start script to start offline profiling.", DocumentStyles.TEXT_STYLE);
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
}
