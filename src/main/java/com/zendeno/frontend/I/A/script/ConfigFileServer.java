/*
 * Abstract wizard that edits an XML server configuration so the server's JVM starts with the
 * profiling agent. It puts a profiler element, with one option child per JVM option, into a Java
 * configuration element. Subclasses choose the element names, find that Java element and supply
 * the start and stop commands. In the wizard, leaving the file screen reads the chosen file.
 * Entering the preview screen prepares the start script and the preview. Moving from the preview
 * to the process settings writes the file, runs requiresRestartCheck and builds a profiling
 * session. The file-based constructor skips the screens: callers use configure(), which reads and
 * then writes.
 */
package com.zendeno.frontend.I.A.script;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;
import com.zendeno.frontend.I.A.remote.ConfigFileScreen;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.ui.platform.TextUtil;
import com.ui.platform.XmlPropertyBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import javax.swing.JOptionPane;

public abstract class ConfigFileServer extends ConfigFile {
    private static final String JAVA_CONFIG_TAG = "java-config";
    private static final String PROFILER_TAG = "profiler";
    private static final String JVM_OPTIONS_TAG = "jvm-options";
    private static final String NATIVE_LIBRARY_PATH_TAG = "native-library-path";
    private static final String ENABLED_TAG = "enabled";
    private static final String NAME_TAG = "name";

    /**
     * Set only by the file-based constructor; when it is non-null, buildAgentArgs returns it
     * unchanged instead of the computed agent arguments.
     */
    private String jvmOptions;

    public ConfigFileServer(String name, String vendor, String version) {
        super(name, vendor, version);
    }

    /**
     * Points both the input and the output at the given file so configure() can run without the
     * wizard screens; name, vendor and version stay null.
     */
    public ConfigFileServer(File file, String jvmOptions) {
        super(null, null, null);
        configFile2 = file;
        outputConfigFile = configFile2;
        this.jvmOptions = jvmOptions;
    }

    protected String getProfilerElementName() {
        return PROFILER_TAG;
    }

    protected String getOptionElementName() {
        return JVM_OPTIONS_TAG;
    }

    protected String getNativeLibraryElementName() {
        return NATIVE_LIBRARY_PATH_TAG;
    }

    protected String getJavaElementName() {
        return JAVA_CONFIG_TAG;
    }

    /**
     * Returns the element that gets the profiler child, or null when the file lacks it;
     * writeProfilerConfig then shows an error and writes nothing.
     */
    protected abstract Element getConfigElement();

    /**
     * True keeps the whole option string in one option element; false splits it into one element
     * per option.
     */
    protected abstract boolean usesSingleEntry();

    /**
     * Called with "start" and "stop" when the session is created; an implementation may return
     * null, for example when there is no stop command.
     */
    protected abstract String getStartCommand(String action);

    protected boolean needsServerName() {
        return true;
    }

    protected boolean isEditable() {
        return false;
    }

    protected boolean usesNativeLibraryPath() {
        return true;
    }

    /**
     * Returns false as soon as reading fails; otherwise the result is whether the profiler element
     * was written.
     */
    public boolean configure() {
        if(!readConfigFile())
            return false;
        
        return writeProfilerConfig();
    }

    @Override
    protected ConfigFileScreen createServerPanel(Wizard context) {
        return new ConfigFileScreen(context, this);
    }

    @Override
    protected String buildAgentArgs() {
        if(jvmOptions!=null)
            return jvmOptions;
        return super.buildAgentArgs();
    }

    @Override
    public void init(Wizard context) {
        super.init(context);
        // The file-selection screen sits between the startup settings and the port screen, so the
        // file is read before the preview is built.
        this.children = new WizardScreen[]{
                remoteSettings, installLocation, filterStartupSetting(scriptSettings), serverOptionsPanel, filterOfflineSetting(remotePort), styles, processSettings
        };
    }

    @Override
    public boolean onScreenChanged(String targetPhase, String currentPhase) {
        // Leaving the file screen reads the chosen file, except when going to the startup-mode step.
        if (currentPhase.equals(serverOptionsPanel.getName()) && !targetPhase.equals("startupMode")) {
            configFile2 = serverOptionsPanel.getFile();
            outputConfigFile=configFile2;
            if (!readConfigFile()) {
                handleFailure();
                return false;
            }
            return true;
        }
        // Coming back from the process settings keeps the existing help text and preview; arriving
        // from any other screen rebuilds them from the current host and start script.
        if(targetPhase.equals(styles.getName()) && !currentPhase.equals(processSettings.getName())) {
            helpText = getName() + " on " + getRemoteHost();
            prepareStartScript();
            buildPreview();
        } else if(targetPhase.equals(processSettings.getName()) && currentPhase.equals(styles.getName())) {
            // Because of the short-circuit, requiresRestartCheck runs only after the config was
            // written, and a failure in either step keeps the wizard on the preview screen.
            if(!writeProfilerConfig() || !requiresRestartCheck()) {
                handleFailure();
                return false;
            } else {
                // The session's name replaces helpText, so later transitions show the session name
                // rather than "name on host".
                ProfilingSession newSession = createSession(helpText, getStartCommand("start"), getStartCommand("stop"));
                helpText = newSession.getName();
                processSettings.setSession(newSession);
            }
        }

        // Every transition also reaches the superclass, including the two handled above once they
        // succeed.
        return super.onScreenChanged(targetPhase, currentPhase);
    }

    protected void prepareStartScript() {
    }

    protected boolean requiresRestartCheck() {
        return true;
    }

    /**
     * Calls readConfigFile again before looking up the Java element, so configure() reads the file
     * twice; the new profiler element replaces any existing one at the same position.
     */
    private boolean writeProfilerConfig() {
        readConfigFile();

        Element child = getConfigElement();
        if(child==null) {
            FrontendApplication.showError(context, "The selected SunOne application server does not\ncontain a "+getJavaElementName()+" element.", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The element is built from scratch, so attributes or options in an old profiler element
        // are not carried over.
        Element profiler = new Element(getProfilerElementName());
        XmlPropertyBean.putAttribute(profiler, ENABLED_TAG, "true");
        if(needsServerName())
            XmlPropertyBean.putAttribute(profiler, NAME_TAG, "ZendeNo");
        // The native-library attribute is set only when the subclass uses it and the agent needs
        // setup; its value is the server home.
        if(usesNativeLibraryPath()) {
            if(needsAgentSetup())
                XmlPropertyBean.putAttribute(profiler, getNativeLibraryElementName(), getServerHome());
        }


        // This local shadows the field, but buildAgentArgs returns that field when the file-based
        // constructor set it.
        String jvmOptions = buildAgentArgs();
        List options = new ArrayList();
        if(usesSingleEntry()) {
            options.add(jvmOptions);
        }
        else
            TextUtil.splitInto(options, jvmOptions);

        // Each option becomes its own child element in list order; a single-entry subclass gets
        // exactly one child holding the whole string.
        for (Object option : options) {
            Element el = new Element(getOptionElementName());
            el.addContent((String) option);
            profiler.addContent(el);
        }

        // The index is found before the old profiler element is removed, so with children [a,
        // profiler, b] the new element goes back to index 1; JDOM's removeChild drops only the
        // first child with that name.
        List children = child.getChildren();
        int insertIndex = findInsertIndex(children);
        child.removeChild(getProfilerElementName());
        child.addContent(insertIndex, profiler);

        return writeConfigFile();
    }

    /**
     * Returns the index of the first existing profiler element, or 0 when there is none, so a new
     * element goes first.
     */
    protected int findInsertIndex(List existingOptions) {
        int index = 0;
        for (Object entry : existingOptions) {
            Element option = (Element) entry;
            String tag = option.getName();
            if (tag.equals(getProfilerElementName())) {
                return index;
            }
            index++;
        }
        return 0;
    }
}
