/*
 * Holds the shared base for the integration wizard's choices: forType turns a numeric type code
 * into a concrete subclass and stamps the code on it, and init(Wizard) must run before most other
 * members because it sets the wizard context, the platform, a fresh session id and the step
 * objects the other methods read. Subclasses rewrite start scripts with readFileLines,
 * substituteLines, prefixMatchingLines and addEnvironmentLines, feeding in JVM arguments from
 * buildAgentArgs, which joins the profiling options with an optional boot class path entry.
 * createSession then either exports the session to a file in console mode or adds it to the
 * application's session list. The describe methods write a summary into a styled document, and in
 * console mode describeConsoleSession also sets configFile and useHostAddress, which createSession
 * and getLocalHostName read later.
 */
package com.zendeno.frontend.integration.wizard;

import com.zendeno.frontend.wizard.StartupMode;
import com.zendeno.frontend.wizard.WizardScreen;
import com.zendeno.frontend.wizard.Wizard;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.install4j.runtime.installer.helper.ConsoleImpl;
import com.install4j.runtime.installer.platform.win32.FolderInfo;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.files.FileUtils;
import com.zendeno.frontend.I.A.remote.DocumentStyles;
import com.zendeno.frontend.I.A.remote.InstallLocation;
import com.zendeno.frontend.I.A.remote.JvmSelection;
import com.zendeno.frontend.I.A.remote.ProcessSettings;
import com.zendeno.frontend.I.A.remote.RemoteAddressPage;
import com.zendeno.frontend.I.A.remote.ProfilingPortStep;
import com.zendeno.frontend.I.A.remote.ScriptSettings;
import com.zendeno.frontend.I.A.script.WebSphereInstructionsPage;
import com.zendeno.frontend.I.A.script.OracleAppServerPage;
import com.zendeno.frontend.I.A.script.WebSphereServer;
import com.zendeno.frontend.I.A.script.WebSphereSingleServer;
import com.zendeno.frontend.I.A.script.SunOneServer7;
import com.zendeno.frontend.I.A.script.StandardServer;
import com.zendeno.frontend.I.A.script.OfflineConversion;
import com.zendeno.frontend.I.A.script.OfflineSessionWizard;
import com.zendeno.frontend.I.A.script.ServerXmlJavaConfig;
import com.zendeno.frontend.I.A.script.WebSphereServer2;
import com.zendeno.frontend.I.A.script.IPlanetServer;
import com.zendeno.frontend.I.A.script.JavaPluginServer;
import com.zendeno.frontend.I.A.script.GlassFishServer;
import com.zendeno.frontend.I.A.script.JsvcServer;
import com.zendeno.frontend.I.A.script.StartScriptWizard;
import com.zendeno.frontend.I.A.script.JrunConfigPage;
import com.zendeno.frontend.I.A.script.J2eeServerConfigPage;
import com.zendeno.frontend.I.A.script.SybaseServer;
import com.zendeno.frontend.I.A.script.ConfigFileWizard;
import com.zendeno.frontend.I.A.script.TanukiWizard;
import com.zendeno.frontend.I.A.script.OsgiConfigWizard;
import com.zendeno.frontend.I.A.script.ApplicationServer;
import com.zendeno.frontend.I.A.script.RemoteApplicationWizard;
import com.zendeno.frontend.I.A.script.RemoteSessionWizard;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.jvm.JvmInterface;
import com.zendeno.frontend.settings2.jvm.JvmMode;
import com.zendeno.frontend.settings2.jvm.JvmMode.AgentOptions;
import com.zendeno.frontend.settings2.jvm.JvmRegistry;
import com.zendeno.frontend.settings2.jvm.JvmVersion;
import com.zendeno.frontend.settings2.types.SessionType;
import com.ui.platform.Platform;
import com.ui.platform.Platform3;
import com.A.A.B.chooser.NameUtils;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

import org.apache.oro.text.perl.Perl5Util;
import org.apache.oro.text.regex.Perl5Compiler;

/**
 * Selections sort by display name; compareTo returns 0 for null or for an object that is not a
 * ReferenceSelection.
 */
public abstract class ReferenceSelection implements Comparable<Object> {

    /**
     * Type codes accepted by forType: the server codes run from 1 to 78 with 63 unassigned, and
     * forType throws for 63 or any other undefined value.
     */
    public static final int TOMCAT_4 = 1;
    public static final int TOMCAT_3 = 2;
    public static final int JBOSS_2 = 3;
    public static final int JBOSS_3 = 4;
    public static final int WEBLOGIC_51 = 5;
    public static final int WEBLOGIC_60 = 6;
    public static final int WEBLOGIC_61 = 7;
    public static final int WEBLOGIC_7 = 8;
    public static final int ORION_15 = 9;
    public static final int ORACLE_9I_DEV = 10;
    public static final int WEBSPHERE_4_SINGLE = 11;
    public static final int WEBSPHERE_5 = 12;
    public static final int SUN_ONE_AS_65 = 13;
    public static final int APACHE_JSERV = 14;
    public static final int ATG_5 = 15;
    public static final int JRUN_3 = 16;
    public static final int JRUN_4 = 17;
    public static final int SILVERSTREAM = 18;
    public static final int RESIN_2 = 19;
    public static final int JETTY_40 = 20;
    public static final int SUN_ONE_AS_7 = 21;
    public static final int ORION_16 = 22;
    public static final int ATG_6 = 23;
    public static final int EXTEND_4 = 24;
    public static final int JETTY_42 = 25;
    public static final int RESIN_30 = 26;
    public static final int EXTEND_5 = 27;
    public static final int JBOSS_4 = 28;
    public static final int TOMCAT_5 = 29;
    public static final int ORION_2 = 30;
    public static final int WEBLOGIC_81_SERVER = 31;
    public static final int SUN_AS_8 = 32;
    public static final int J2EE_RI = 33;
    public static final int JETTY_5 = 34;
    public static final int JONAS_4 = 35;
    public static final int PRAMATI_35 = 36;
    public static final int PRAMATI_4 = 37;
    public static final int WEBSPHERE_4_ADV = 38;
    public static final int WSAD = 39;
    public static final int ORACLE_10G_DEV = 40;
    public static final int ORACLE_9I = 41;
    public static final int ORACLE_10G = 42;
    public static final int SUN_ONE_WEB = 43;
    public static final int WEBOBJECTS = 44;
    public static final int WEBSPHERE_6 = 45;
    public static final int TOMCAT_5_EXE = 46;
    public static final int WEBLOGIC_90 = 47;
    public static final int SYBASE = 48;
    public static final int COLDFUSION_7 = 49;
    public static final int WEBLOGIC_81_PLATFORM = 50;
    public static final int WEBLOGIC_81_INTEGRATION = 51;
    public static final int WEBLOGIC_81_WORKSHOP = 52;
    public static final int WEBLOGIC_81_PORTAL = 53;
    public static final int WEBLOGIC_91 = 54;
    public static final int SUN_AS_9 = 55;
    public static final int GLASSFISH_V1 = 56;
    public static final int WEBSPHERE_61 = 57;
    public static final int GERONIMO_1 = 58;
    public static final int WEBLOGIC_92 = 59;
    public static final int TOMCAT_6 = 60;
    public static final int TOMCAT_6_EXE = 61;
    public static final int GLASSFISH_V2 = 62;
    public static final int WEBLOGIC_10 = 64;
    public static final int JBOSS_5 = 65;
    public static final int GERONIMO_2 = 66;
    public static final int RESIN_31 = 67;
    public static final int JSVC = 68;
    public static final int JETTY_6 = 69;
    public static final int TANUKI = 70;
    public static final int WEBSPHERE_70 = 71;
    public static final int WEBSPHERE_CE = 72;
    public static final int COLDFUSION_8 = 73;
    public static final int GLASSFISH_V3 = 74;
    public static final int JBOSS_51 = 75;
    public static final int WEBLOGIC_11  = 76;
    public static final int GLASSFISH_ES_2  = 77;
    public static final int COLDFUSION_9 = 78;

    /**
     * Codes from 100 to 107 cover generic targets and conversions of an existing local session,
     * and forType has a case for every one of them.
     */
    public static final int GENERIC_SERVER = 100;
    public static final int GENERIC_APP = 101;
    public static final int BROWSER_PLUGIN = 102;
    public static final int LOCAL_TO_REMOTE = 103;
    public static final int LOCAL_TO_OFFLINE = 104;
    public static final int LOCAL_TO_REDISTRIBUTED = 105;
    public static final int INSTALL4J_EXE4J = 106;
    public static final int NETBEANS_RCP = 107;

    /**
     * Loaded once when the class initializes and shared by every selection whose getIcon is not
     * overridden.
     */
    public static final Icon serverIcon = FrontendApplication.loadIcon("integration_server_16.png");
    /**
     * Strings that make replaceFileLinesSkipping leave a line untouched.
     */
    private static final String[] versionArgs = new String[] { "-version" };

    /**
     * Set only by forType after construction, so an instance made directly through a subclass
     * constructor reports 0.
     */
    private int type;
    private String name;

    /**
     * Null after init; createSession fills it, and buildProfilingOptions prefers its id over
     * sessionId once it is set.
     */
    private ProfilingSession session;
    /**
     * The id of the session that the wizard creates; the agent arguments name it before the
     * session exists.
     */
    private String sessionId;
    protected WizardScreen[] children;
    /**
     * installLocation, remoteSettings and scriptSettings are created in init only when the wizard
     * supplies a remote platform; otherwise they are null, and many methods treat null as the
     * local case.
     */
    protected InstallLocation installLocation;
    protected RemoteAddressPage remoteSettings;
    protected DocumentStyles styles;
    protected ProfilingPortStep remotePort;
    protected ScriptSettings scriptSettings;
    protected ProcessSettings processSettings;
    protected Wizard context;
    protected String vendor;
    protected String version;
    /**
     * Per-instance Perl helper used by substituteLines and escapeBackslashes.
     */
    protected Perl5Util perl = new Perl5Util();
    /**
     * Either the wizard's remote platform or, for a local target, Platform3.current(); init never
     * leaves it null on either path.
     */
    protected Platform3 platform;
    /**
     * Chosen in describeConsoleSession and used by createSession as the export target in console
     * mode.
     */
    private File configFile;
    /**
     * Chosen in describeConsoleSession: true when the user picks "IP address", which makes
     * getLocalHostName return the address text instead of the host name.
     */
    private boolean useHostAddress = false;

    /**
     * Each code maps to one subclass, built with a display name and, for some codes, an expected
     * JVM vendor and version that end up in the vendor and version fields.
     */
    public static ReferenceSelection forType(int integrationType) {
        ReferenceSelection result;
        switch (integrationType) {
            case TOMCAT_4: result = new StandardServer("Apache Tomcat 4.x"); break;
            case TOMCAT_3: result = new StandardServer("Apache Tomcat 3.x"); break;
            case JBOSS_2: result = new StandardServer("JBoss 2.x"); break;
            case JBOSS_3: result = new StandardServer("JBoss 3.x"); break;
            // The three-argument form stores "Sun" as vendor and "1.2.2" as version; one-argument
            // cases leave both null.
            case WEBLOGIC_51: result = new StandardServer("BEA Weblogic 5.1", "Sun", "1.2.2"); break;
            case WEBLOGIC_60: result = new StandardServer("BEA Weblogic 6.0", "Sun", "1.3.1"); break;
            case WEBLOGIC_61: result = new StandardServer("BEA Weblogic 6.1", "Sun", "1.3.1"); break;
            case WEBLOGIC_7: result = new StandardServer("BEA Weblogic 7.x", "Sun", "1.3.1"); break;
            case ORION_15: result = new StartScriptWizard("Orion 1.5.x"); break;
            case ORACLE_9I_DEV: result = new StartScriptWizard("Oracle 9i Application Server (Development)"); break;
            case WEBSPHERE_4_SINGLE: result = new WebSphereSingleServer("IBM Websphere 4.x Single Server", "IBM", "1.3.1"); break;
            case WEBSPHERE_61: result = new WebSphereServer("IBM Websphere 6.1 Application Server", "IBM", "1.5.0"); break;
            case WEBSPHERE_70: result = new WebSphereServer("IBM Websphere 7.0 Application Server", "IBM", "1.6.0"); break;
            case WEBSPHERE_6: result = new WebSphereServer("IBM Websphere 6.0 Application Server", "IBM", "1.4.2"); break;
            case WEBSPHERE_5: result = new WebSphereServer2("IBM Websphere 5 Application Server", "IBM", "1.3.1"); break;
            case SUN_ONE_AS_65: result = new IPlanetServer("Sun ONE Application Server 6.5", "6.5"); break;
            case APACHE_JSERV: result = new JrunConfigPage("Apache JServ 1.1.x"); break;
            case ATG_5: result = new StandardServer("ATG Dynamo 5.x", "Sun", "1.2.2"); break;
            case JRUN_3: result = new JrunConfigPage("Macromedia JRun 3.x"); break;
            case JRUN_4: result = new JrunConfigPage("Macromedia JRun 4.x"); break;
            case SILVERSTREAM: result = new StartScriptWizard("Silverstream 3.x", "Sun", "1.3.1"); break;
            case RESIN_2: result = new StartScriptWizard("Caucho Resin 2.x"); break;
            case JETTY_40: result = new StandardServer("Jetty 4.0 and 4.1"); break;
            case SUN_ONE_AS_7: result = new SunOneServer7("Sun ONE Application Server 7", "Sun", "1.4.2"); break;
            case ORACLE_10G_DEV: result = new StartScriptWizard("Oracle 10g Application Server (Development)"); break;
            case ORION_16: result = new StartScriptWizard("Orion 1.6.x"); break;
            case ATG_6: result = new StandardServer("ATG Dynamo 6.x", "Sun", "1.3.1"); break;
            case EXTEND_4: result = new StartScriptWizard("Novell exteNd 4.x", "Sun", "1.3.1"); break;
            case JETTY_42: result = new StartScriptWizard("Jetty 4.2"); break;
            case RESIN_30: result = new StartScriptWizard("Caucho Resin 3.0"); break;
            case EXTEND_5: result = new StartScriptWizard("Novell exteNd 5.x", "Sun", "1.4.2"); break;
            case JBOSS_4: result = new StandardServer("JBoss 4.x"); break;
            case TOMCAT_5: result = new StandardServer("Apache Tomcat 5.x"); break;
            case ORION_2: result = new StartScriptWizard("Orion 2.x"); break;
            case WEBLOGIC_81_SERVER: result = new StandardServer("BEA Weblogic 8.1, Type: Server", "Sun", "1.4.2"); break;
            case SUN_AS_8: result = new GlassFishServer("Sun Java System Application Server 8.x", "Sun", "1.4.2"); break;
            case J2EE_RI: result = new GlassFishServer("J2EE 1.4 Reference Implementation", "Sun", "1.4.2"); break;
            case JETTY_5: result = new StartScriptWizard("Jetty 5.x"); break;
            case JONAS_4: result = new StandardServer("ObjectWeb Jonas 4.x"); break;
            case PRAMATI_35: result = new StandardServer("Pramati 3.5"); break;
            case PRAMATI_4: result = new StandardServer("Pramati 4.x"); break;
            case WEBSPHERE_4_ADV: result = new WebSphereInstructionsPage("IBM Websphere 4.x Advanced Server", "IBM", "1.3.1"); break;
            case WSAD: result = new J2eeServerConfigPage("IBM Websphere started from WSAD", "IBM", "1.3.1"); break;
            case ORACLE_9I: result = new OracleAppServerPage("Oracle 9i Application Server"); break;
            case ORACLE_10G: result = new OracleAppServerPage("Oracle 10g Application Server"); break;
            case SUN_ONE_WEB: result = new ServerXmlJavaConfig("Sun ONE Web Server 6.x", "Sun", "1.4.2"); break;
            case WEBOBJECTS: result = new StandardServer("Apple WebObjects Developer 5.x"); break;
            case COLDFUSION_8: result = new JrunConfigPage("ColdFusion 8", "Sun", "1.6.0");break;

            case TOMCAT_5_EXE: result = new StartScriptWizard("Apache Tomcat 5.x (with tomcat5.exe)", "Sun", "1.5.0"); break;
            case WEBLOGIC_90: result = new StandardServer("BEA Weblogic 9.0, Type: Server", "Sun", "1.5.0"); break;
            case SYBASE: result = new SybaseServer("Sybase EAServer 5.x"); break;
            case COLDFUSION_7: result = new JrunConfigPage("ColdFusion MX 7", "Sun", "1.4.2"); break;
            case WEBLOGIC_81_PLATFORM: result = new StandardServer("BEA Weblogic 8.1, Type: Platform", "Sun", "1.4.2"); break;
            case WEBLOGIC_81_INTEGRATION: result = new StandardServer("BEA Weblogic 8.1, Type: Integration", "Sun", "1.4.2"); break;
            case WEBLOGIC_81_WORKSHOP: result = new StandardServer("BEA Weblogic 8.1, Type: Workshop", "Sun", "1.4.2"); break;
            case WEBLOGIC_81_PORTAL: result = new StandardServer("BEA Weblogic 8.1, Type: Portal", "Sun", "1.4.2"); break;
            case WEBLOGIC_91: result = new StandardServer("BEA Weblogic 9.1, Type: Server", "Sun", "1.5.0"); break;
            case SUN_AS_9: result = new ConfigFileWizard("Sun Java System Application Server 9.x", "Sun", "1.5.0"); break;
            case GERONIMO_1: result = new StandardServer("Apache Geronimo 1.x", "Sun", "1.5.0"); break;
            case TOMCAT_6: result = new StandardServer("Apache Tomcat 6.x"); break;
            case TOMCAT_6_EXE: result = new StartScriptWizard("Apache Tomcat 6.x (with tomcat6.exe)", "Sun", "1.5.0"); break;
            case WEBLOGIC_92: result = new StandardServer("BEA Weblogic 9.2, Type: Server", "Sun", "1.5.0"); break;
            case GLASSFISH_V1: result = new ConfigFileWizard("Glassfish V1", "Sun", "1.5.0"); break;
            case WEBLOGIC_10: result = new StandardServer("BEA Weblogic 10.x", "Sun", "1.6.0"); break;
            case GLASSFISH_V2: result = new ConfigFileWizard("Glassfish V2", "Sun", "1.5.0"); break;
            case JBOSS_5: result = new StandardServer("JBoss 5.0"); break;
            case JBOSS_51: result = new StandardServer("JBoss 5.1+"); break;
            case GERONIMO_2: result = new StandardServer("Apache Geronimo 2.x", "Sun", "1.5.0"); break;
            case RESIN_31: result = new StartScriptWizard("Caucho Resin 3.1"); break;
            case JSVC: result = new JsvcServer("jsvc service"); break;
            case JETTY_6: result = new StartScriptWizard("Jetty 6.x"); break;
            case TANUKI: result = new TanukiWizard("Tanuki service wrapper"); break;
            case WEBSPHERE_CE: result = new StandardServer("IBM WebSphere Community Edition 2.x"); break;
            case GLASSFISH_V3: result = new OsgiConfigWizard("Glassfish V3", "Sun", "1.6.0"); break;
            case WEBLOGIC_11: result = new StandardServer("Oracle WebLogic Server 11g", "Sun", "1.6.0"); break;
            case COLDFUSION_9:
                result = new JrunConfigPage("ColdFusion 9", "Sun", "1.6.0");
            break;
            case INSTALL4J_EXE4J:
                result = new StartScriptWizard("install4j/exe4j project", "Sun", "1.6.0");
            break;
            case NETBEANS_RCP:
                result = new StartScriptWizard("Netbeans RCP application", "Sun", "1.6.0");
            break;
            case GLASSFISH_ES_2:
                result = new ConfigFileWizard("Sun GlassFish Enterprise Server 2.x", "Sun", "1.5.0");
            break;

            case GENERIC_SERVER: result = new ApplicationServer("[Generic application server]"); break;
            case GENERIC_APP: result = new RemoteApplicationWizard("[Generic application]"); break;
            // The browser plugin gives a vendor but no version, so getVersion returns null for it.
            case BROWSER_PLUGIN: result = new JavaPluginServer("Java browser plugin", "Sun", null); break;
            case LOCAL_TO_REMOTE: result = new RemoteSessionWizard("Convert local session to remote session"); break;
            case LOCAL_TO_OFFLINE: result = new OfflineConversion("Convert local session to offline session"); break;
            case LOCAL_TO_REDISTRIBUTED: result = new OfflineSessionWizard("Convert local session to redistributed session"); break;

            // For example, forType(63) or forType(0) throws IllegalArgumentException before any
            // field is set.
            default: throw new IllegalArgumentException("unknown integration type: " + integrationType);
        }
        // Assigned here because none of the constructors take the code.
        result.type = integrationType;
        return result;
    }

    /**
     * Called by the wizard on every phase change, with the phase being entered first; false keeps
     * the wizard in the current phase.
     */
    public boolean changePhase(String targetPhase, String currentPhase) {
        return onPageChanged(targetPhase, currentPhase);
    }

    /**
     * Middle link of the phase-change chain: changePhase calls this, and this calls
     * onScreenChanged, so a subclass can override at either level.
     */
    public boolean onPageChanged(String targetPhase, String currentPhase) {
        return onScreenChanged(targetPhase, currentPhase);
    }

    /**
     * Base answer accepts every phase change.
     */
    public boolean onScreenChanged(String targetPhase, String currentPhase) {
        return true;
    }

    /**
     * What is integrated, as used in the wizard's texts, for example "application server".
     */
    public String getTitle() {
        return "application server";
    }

    /**
     * getCategoryName falls back to getKindName, which falls back to getTitle, so overriding
     * getTitle alone changes all three.
     */
    public String getKindName() {
        return getTitle();
    }

    public String getCategoryName() {
        return getKindName();
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Reads processSettings, which init creates; calling this before init throws
     * NullPointerException.
     */
    public boolean isConfigured() {
        return processSettings.isComplete();
    }

    protected ReferenceSelection(String name) {
        this(name, null, null);
    }

    /**
     * Vendor and version may be null; the one-argument constructor passes null for both.
     */
    protected ReferenceSelection(String name, String vendor, String version) {
        this.name = name;
        this.vendor = vendor;
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public Icon getIcon() {
        return serverIcon;
    }

    public WizardScreen[] getChildren() {
        return children;
    }

    /**
     * Reads the JVM step from the wizard, so it depends on init having set context.
     */
    public JvmSelection getSelection() {
        return context.getJvmStep();
    }

    public String getVendor() {
        return vendor;
    }

    public String getVersion() {
        return version;
    }

    public ProfilingSession getSession() {
        return session;
    }

    public Platform3 getPlatform() {
        return platform;
    }

    /**
     * Must be called before session creation or option building; calling it again yields a new
     * session id and drops any session made earlier.
     */
    public void init(Wizard wizard) {
        context = wizard;
        platform = context.getRemoteSession();
        session = null;
        sessionId = ApplicationContext.getInstance().generateId();
        // A non-null remote session from the wizard is what switches the selection into remote
        // mode, with the extra install, address and script steps.
        if (platform != null) {
            installLocation = new InstallLocation(context);
            remoteSettings = new RemoteAddressPage(context);
            scriptSettings = new ScriptSettings(context);
        }
        else {
            installLocation = null;
            remoteSettings = null;
            scriptSettings = null;
            // The local platform is picked only after the remote-only steps are cleared, so later
            // null checks on those steps still tell local from remote.
            platform = Platform3.current();
        }
        styles = new DocumentStyles(context);
        // getServerTypeName is called here during init, so a subclass override must not depend on
        // state set later.
        processSettings = new ProcessSettings(context, getServerTypeName());
        remotePort = new ProfilingPortStep(context);
    }

    protected Wizard getContext() {
        return context;
    }

    /**
     * Builds a remote-type session carrying the id fixed in init, so agent arguments written
     * earlier already name it; the result is kept in session and returned.
     */
    protected ProfilingSession createSession(String name, String startCommand, String stopCommand) {
        ProfilingSession result = new ProfilingSession();
        result.reset();
        result.setId(sessionId);
        result.setSessionType(SessionType.REMOTE);
        // The port text is parsed as an int, so a non-numeric entry throws NumberFormatException
        // here.
        result.setPort(Integer.parseInt(remotePort.getPort()));
        // The start command runs in a native console only for a Windows-shell platform whose
        // subclass reports it is remote-capable. The base class never reports this.
        if (platform.isWindowsShell() && isRemoteCapable()) {
            result.setNativeConsole(true);
        }
        // Console mode writes the session to configFile for a later import instead of adding it to
        // the in-process session list.
        if (context.isConsoleMode()) {
            result.setName(name);
            result.setHost(getLocalHostName());
            try {
                // Failures are only reported on the console; the session is still stored and
                // returned.
                ApplicationContext.getInstance().exportSessions(Collections.singletonList(result), configFile);
            } catch (Exception e) {
                Console console = ConsoleImpl.getInstance();
                console.println("Could not save to " + configFile);
                console.println("Reason: " + e.getMessage());
            }
        }
        else {
            if (remoteSettings != null) {
                result.setHost(remoteSettings.getAddress());
            }
            // Start and stop commands are written only for a local target in wait or rest mode; a
            // remote target or a no-wait startup gets neither.
            boolean local = remoteSettings == null;
            boolean waitMode = context.isRestMode() || context.getStartupMode() == StartupMode.WAIT;
            boolean writeCommands = local && waitMode;
            // For example, a local selection in WAIT mode with start command "run_zendeno.sh" and
            // a null stop command gets only the start command enabled.
            if (startCommand != null && writeCommands) {
                result.setStartCommandEnabled(true);
                result.setStartCommand(startCommand);
            }
            if (stopCommand != null && writeCommands) {
                result.setStopCommandEnabled(true);
                result.setStopCommand(stopCommand);
            }

            ApplicationContext applicationContext = ApplicationContext.getInstance();
            List sessions = applicationContext.getSessions();
            // NameUtils.makeUnique runs with the current session list before the new session is
            // added to it, and the application context is saved afterwards.
            NameUtils.makeUnique(name, result, sessions);
            sessions.add(result);
            applicationContext.save();
        }
        session = result;
        return result;
    }

    /**
     * Base selections are not remote-capable, so the native-console flag in createSession stays
     * off unless a subclass returns true.
     */
    protected boolean isRemoteCapable() {
        return false;
    }

    /**
     * Returns the IP text or the host name according to useHostAddress, and the literal "<error>"
     * when the local host cannot be resolved.
     */
    public String getLocalHostName() {
        try {
            InetAddress address = Inet4Address.getLocalHost();
            return useHostAddress ? address.getHostAddress() : address.getHostName();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return "<error>";
        }
    }

    protected LinkedList<String> readFileLines(File file) {
        return FileUtils.readLines(file, context);
    }

    /**
     * Delegates to FileUtils with the wizard context and this selection's platform; the boolean
     * result comes straight from FileUtils.writeLines.
     */
    protected boolean writeConfig(List<String> lines, File configFile) {
        return FileUtils.writeLines(lines, configFile, context, getPlatform());
    }

    /**
     * True for an empty list and for a list whose lines are all whitespace; stops at the first
     * line with visible text.
     */
    protected boolean isBlank(List<String> lines) {
        boolean blank = true;
        for (String element : lines) {
            if (element.trim().length() > 0) {
                blank = false;
                break;
            }
        }
        return blank;
    }

    /**
     * Both blocks are inserted at the same index, so when both apply the library-path lines end up
     * above the agent-argument lines; for example, at index 3 the library lines occupy 3 and 4 on
     * a Unix shell and the classpath variable lines follow.
     */
    protected void addEnvironmentLines(List<String> lines, int index, String classpathVariable) {
        if (classpathVariable != null) {
            // The named variable receives the agent arguments, joined to its old value with
            // getSeparator, which is a space by default.
            lines.addAll(index, buildEnvLines(classpathVariable, buildAgentArgs(), getSeparator()));
        }
        if (needsAgentSetup()) {
            // The platform's classpath variable receives getServerHome, joined with the platform
            // path separator.
            lines.addAll(index, buildEnvLines(platform.getClasspathVariable(), getServerHome(), platform.getPathSeparator()));
        }
    }

    /**
     * Asks the registered profiling interface for the current JVM selection; it throws if none is
     * found.
     */
    protected boolean needsAgentSetup() {
        return getJvmInterface().isNativeLibraryPathRequired();
    }

    protected String getSeparator() {
        return " ";
    }

    /**
     * The separator is appended first unless already present, so the old value stays apart:
     * variable OPTS with value "-x" and separator " " gives "set OPTS=-x %OPTS%" on a Windows
     * shell, or OPTS="-x $OPTS" followed by "export OPTS" elsewhere.
     */
    protected List<String> buildEnvLines(String varname, String value, String separator) {
        // value must be non-null, since endsWith is called on it directly.
        if (!value.endsWith(separator)) {
            value = value + separator;
        }
        String[] lines;
        if (platform.isWindowsShell()) {
            lines = new String[] { "set " + varname + "=" + value + "%" + varname + "%" };
        }
        else {
            lines = new String[] { varname + "=\"" + value + "$" + varname + "\"", "export " + varname };
        }
        return Arrays.asList(lines);
    }

    protected String getServerHome() {
        return resolveServerHome();
    }

    /**
     * Locally this gives the JDK or JRE home of the running application, chosen by the JVM
     * selection, or "unknown" when that home is null; with an install location it gives the full
     * path of the java binary below its bin directory.
     */
    private String resolveServerHome() {
        if (installLocation == null) {
            FrontendApplication application = FrontendApplication.getInstance();
            File javaBin;
            if (getSelection().isJdk()) {
                javaBin = application.getJdkHome();
            }
            else {
                javaBin = application.getJreHome();
            }
            if (javaBin == null) {
                return "unknown";
            }
            else {
                // On Windows the local path is converted to its short form only when no native
                // library path setup is needed.
                if (Platform.isWindows() && !needsAgentSetup()) {
                    return FolderInfo.getShortPathName(javaBin.getPath());
                }
                else {
                    return javaBin.getPath();
                }
            }
        }
        else {
            // For example, a root of "/opt/jdk" and separator "/" gives "/opt/jdk/bin/" plus the
            // platform's binary name, and a root of "/opt/jdk/" does not double the slash.
            String rootDir = installLocation.getPath();
            StringBuffer result = new StringBuffer(rootDir);
            if (!rootDir.endsWith(getPlatform().getFileSeparator())) {
                result.append(getPlatform().getFileSeparator());
            }
            result.append("bin");
            result.append(getPlatform().getFileSeparator());
            result.append(getPlatform().getJavaBinaryName(getSelection().isJdk()));
            return result.toString();
        }
    }

    /**
     * buildProfilingOptions ends each non-empty group with a space, so with a boot class path
     * entry the joined result has two spaces before "-Xbootclasspath".
     */
    protected String buildAgentArgs() {
        String result = buildProfilingOptions();
        String extractedOption = buildBootClasspathArg();
        if (extractedOption == null) {
            return result;
        }
        else {
            return result + " " + extractedOption;
        }
    }

    /**
     * Combines three option groups for the selected JVM, namely mode options, version-specific
     * options and the interface's own options, each passed through mode.buildCommand with the same
     * port, agent options and library path.
     */
    protected String buildProfilingOptions() {
        JvmRegistry registry = JvmRegistry.getDefault();
        JvmSelection selection = getSelection();
        JvmVersion jvmVersion = selection.getJvmVersion();
        JvmMode mode = selection.getJvmMode();
        JvmInterface interfaceObj = registry.findInterfaceFor(jvmVersion, mode);
        // Raised when the registry has no interface for this version and mode pair, before any
        // output is built.
        if (interfaceObj == null) {
            throw new RuntimeException("Profiling interface could not be found in registry.");
        }

        String modeOptions = mode.getJvmOptions().trim();
        String versionOptions = jvmVersion.getSpecificJvmOptions().trim();
        StringBuffer result = new StringBuffer();
        AgentOptions agentOptions = null;
        StartupMode startupMode = context.getStartupMode();
        // In WAIT mode agentOptions stays null, so buildCommand receives no session id or config
        // path.
        if (startupMode != StartupMode.WAIT) {
            String sessionId = null;
            // The session id from createSession wins once a session exists; before that the id
            // generated in init stands in for it.
            if (session != null) {
                sessionId = session.getSessionId();
            }
            else {
                sessionId = this.sessionId;
            }
            String configPath = null;
            // When the context reports profiling as available, both the id and the config path are
            // cleared, yet AgentOptions is still built with the startup option.
            if (context.isProfilingAvailable()) {
                sessionId = configPath = null;
            }
            else if (remoteSettings == null) {
                configPath = ApplicationContext.getInstance().getLocalConfigFile().getPath();
                if (Platform.isWindows() && !usesShortPaths()) {
                    configPath = FolderInfo.getShortPathName(configPath);
                }
            }
            else {
                // Remote targets point at config.xml in the remote directory; "/srv/zd" becomes
                // "/srv/zd/config.xml".
                configPath = scriptSettings.getRemoteDirectory();
                if (!configPath.endsWith(platform.getFileSeparator())) {
                    configPath = configPath + platform.getFileSeparator();
                }
                configPath += "config.xml";
            }
            agentOptions = new AgentOptions(sessionId, configPath, startupMode.getOption());
        }
        // OFFLINE startup always passes port 0; the other modes parse the port step, which throws
        // on non-numeric text.
        int port = startupMode == StartupMode.OFFLINE ? 0 : Integer.parseInt(remotePort.getPort());
        // The library path is built on resolveServerHome, which gives the Java home locally but
        // the full java binary path when an install location is set. Both results are then joined
        // with the platform's profiling library path, unless zendeno.agentLibrary names the library.
        String libraryPath = FrontendApplication.getAgentLibraryOverride();
        if (libraryPath == null) {
            libraryPath = resolveServerHome() + getPlatform().getFileSeparator() +
                    getPlatform().getProfilingLibraryPath(interfaceObj.getLibrary());
        }
        String interfaceOptions = FrontendApplication.adaptAgentOptions(interfaceObj.getOptions().trim(), libraryPath);
        // Groups are appended in mode, version, interface order, each followed by a space, and an
        // empty group adds nothing; if all three are empty the result is "".
        if (modeOptions.length() > 0) {
            result.append(mode.buildCommand(port, modeOptions, agentOptions, libraryPath));
            result.append(' ');
        }
        if (versionOptions.length() > 0) {
            result.append(mode.buildCommand(port, versionOptions, agentOptions, libraryPath));
            result.append(' ');
        }
        if (interfaceOptions.length() > 0) {
            result.append(mode.buildCommand(port, interfaceOptions, agentOptions, libraryPath));
            result.append(' ');
        }
        return result.toString();
    }

    /**
     * Returns null when the profiling interface needs no boot class path entry, which
     * buildAgentArgs treats as nothing to append.
     */
    protected String buildBootClasspathArg() {
        if (!getJvmInterface().isBootClassPathRequired()) {
            return null;
        }
        else {
            StringBuffer result = new StringBuffer();
            // On a Windows shell with short paths enabled, the whole option is wrapped in double
            // quotes, for example "-Xbootclasspath/a:<agent path>" including the quotes.
            if (platform.isWindowsShell() && usesShortPaths()) {
                result.append('"');
            }
            result.append("-Xbootclasspath/a:");
            result.append(getAgentJarPath());
            if (platform.isWindowsShell() && usesShortPaths()) {
                result.append('"');
            }
            return result.toString();
        }
    }

    /**
     * Same registry lookup as buildProfilingOptions, failing with the same RuntimeException when
     * no interface matches.
     */
    protected JvmInterface getJvmInterface() {
        JvmRegistry registry = JvmRegistry.getDefault();
        JvmSelection selection = getSelection();
        JvmInterface result = registry.findInterfaceFor(selection.getJvmVersion(), selection.getJvmMode());
        if (result == null) {
            throw new RuntimeException("Profiling interface could not be found in registry.");
        }
        return result;
    }

    /**
     * Only a local target on Windows gets the short-name conversion, and only when usesShortPaths
     * is false.
     */
    protected String getAgentJarPath() {
        String result = defaultAgentJarPath();
        if (installLocation == null && Platform.isWindows() && !usesShortPaths()) {
            result = FolderInfo.getShortPathName(result);
        }
        return result;
    }

    /**
     * Locally this is the application's agent directory; with an install location it is the root
     * plus bin and agent.jar, adding a separator only when the root lacks one.
     */
    private String defaultAgentJarPath() {
        if (installLocation == null) {
            return FrontendApplication.getInstance().getAgentDir().getPath();
        }
        else {
            String rootDir = installLocation.getPath();
            StringBuffer result = new StringBuffer(rootDir);
            if (!rootDir.endsWith(getPlatform().getFileSeparator())) {
                result.append(getPlatform().getFileSeparator());
            }
            result.append("bin");
            result.append(getPlatform().getFileSeparator());
            result.append("agent.jar");
            return result.toString();
        }
    }

    /**
     * Default true: Windows-shell boot class path options get quoted, and local Windows paths are
     * not converted to short names.
     */
    protected boolean usesShortPaths() {
        return true;
    }

    protected boolean replaceFileLines(List<String> lines, String searchString, String replaceString, boolean global) {
        return substituteLines(lines, searchString, replaceString, global, null);
    }

    /**
     * Same as replaceFileLines, but lines where "-version" appears past the first character are
     * left alone.
     */
    protected boolean replaceFileLinesSkipping(List<String> lines, String searchString, String replaceString, boolean global) {
        return substituteLines(lines, searchString, replaceString, global, versionArgs);
    }

    /**
     * Builds Perl expressions from raw text: search "A=" and replacement "A=-x " give the test
     * "/A=/" and the substitution "s/A=/A=-x /", so callers quote literal text with quoteForRegex
     * and escapeBackslashes first.
     */
    protected boolean substituteLines(List<String> lines, String searchString, String replaceString, boolean global, String[] excludeIfPresent) {
        String searchExpression = "/" + searchString + "/";
        String substituteExpression = "s" + searchExpression + replaceString + "/";
        boolean changes = false;
        ListIterator iterator = lines.listIterator();
        for (;;) {
            if (!iterator.hasNext()) {
                break;
            }
            String line = (String) iterator.next();
            boolean process = true;
            // A line is skipped when indexOf finds any of the excluded strings at a position above
            // zero.
            if (excludeIfPresent != null) {
                for (int i = 0; i < excludeIfPresent.length; i++) {
                    String toExclude = excludeIfPresent[i];
                    if (line.indexOf(toExclude) > 0) {
                        process = false;
                        break;
                    }
                }
            }
            // The match test runs before the substitution, and only lines whose text actually
            // changes count as changes.
            if (process == true && perl.match(searchExpression, line)) {
                String replacedLine = perl.substitute(substituteExpression, line);
                if (!line.equals(replacedLine)) {
                    iterator.set(replacedLine);
                    changes = true;
                    // Without global, the scan stops after the first line that changed, so later
                    // matching lines stay as they were.
                    if (!global) {
                        break;
                    }
                }
            }
        }
        return changes;
    }

    /**
     * Comments out every line whose trimmed text starts with prefix, using the platform's default
     * comment marker plus a space.
     */
    protected void prefixMatchingLines(List<String> lines, String prefix, boolean prefixed) {
        ListIterator iterator = lines.listIterator();
        while (iterator.hasNext()) {
            String line = (String) iterator.next();
            if (line.trim().startsWith(prefix)) {
                iterator.set(platform.getDefaultComment() + " " + line);
                // With prefixed on a non-Windows shell, an "echo" line is added after each
                // commented line; ListIterator.add places it before the cursor, so the loop does
                // not examine it.
                if (prefixed && !platform.isWindowsShell()) {
                    iterator.add("echo");
                }
            }
        }
    }

    /**
     * The message names the script file and the selection's display name in an error dialog.
     */
    protected void showInvalidScriptError(File scriptFile) {
        FrontendApplication.showError(context, "The file " + scriptFile.toString() + " does not seem to be\n"
                + "a valid " + getName() + " start script.", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Inserts at the current end, so successive calls build the text in call order; a
     * BadLocationException is swallowed and the text is lost.
     */
    protected void appendText(DefaultStyledDocument doc, String text, AttributeSet style) {
        try {
            doc.insertString(doc.getLength(), text, style);
        } catch (BadLocationException e) {
        }
    }

    /**
     * Writes the type and JVM lines first; in rest mode the summary ends there, otherwise the
     * startup mode and, for remote targets, the config sync instructions follow.
     */
    protected void describeIntegration(DefaultStyledDocument doc) {
        if (context.isRestMode()) {
            appendText(doc, "Conversion type: ", styles.LABEL_STYLE);
        }
        else {
            appendText(doc, "Integration type: ", styles.LABEL_STYLE);
        }
        appendText(doc, getName(), styles.VALUE_STYLE);
        JvmSelection selection = getSelection();
        if (selection != null) {
            String jvmType = selection.getJvmType().getDisplayName();
            String jvmVersion = selection.getJvmVersion().getName();
            String jvmMode = selection.getJvmMode().getName();
            appendText(doc, "\nSelected JVM: ", styles.LABEL_STYLE);
            appendText(doc, jvmType + " " + jvmVersion + " (" + jvmMode + ")", styles.VALUE_STYLE);
        }
        if (context.isRestMode()) {
            return;
        }
        appendText(doc, "\nStartup mode: ", styles.LABEL_STYLE);
        appendText(doc, context.getStartupMode().toString(), styles.VALUE_STYLE);
        // The sync note appears only when filterStartupSetting keeps the script settings and the
        // target is remote.
        ScriptSettings effectiveScriptSettings = filterStartupSetting(scriptSettings);
        if (effectiveScriptSettings != null && remoteSettings != null) {
            appendText(doc, "\n\nImportant: ", styles.VALUE_STYLE);
            // Automatic sync takes precedence over a sync command, and manual copying is described
            // when neither is set.
            if (effectiveScriptSettings.isAutoSync()) {
                describeLocalConfigCopy(doc);
            }
            else if (effectiveScriptSettings.isSyncEnabled()) {
                describeRemoteCommand(doc);
            }
            else {
                describeManualCopy(doc);
            }
        }
    }

    /**
     * Text for automatic sync: the local config file is copied to the configured file, assumed to
     * be mounted over the remote directory.
     */
    private void describeLocalConfigCopy(DefaultStyledDocument doc) {
        appendText(doc, "The local config file ", styles.LABEL_STYLE);
        appendText(doc, ApplicationContext.getInstance().getLocalConfigFile().getPath(), styles.VALUE_STYLE);
        appendText(doc, " will be copied to ", styles.LABEL_STYLE);
        appendText(doc, scriptSettings.getConfigFile().getPath(), styles.VALUE_STYLE);
        appendText(doc, " when the profiling settings are changed.", styles.LABEL_STYLE);
        appendText(doc, " That directory is assumed to me mounted in such a way that the config file located at ", styles.LABEL_STYLE);
        appendText(doc, scriptSettings.getRemoteDirectory(), styles.VALUE_STYLE);
        appendText(doc, " on the remote computer will be overwritten.\n", styles.LABEL_STYLE);
    }

    /**
     * Text for sync-by-command: the configured command must carry the local config file to the
     * remote directory.
     */
    private void describeRemoteCommand(DefaultStyledDocument doc) {
        appendText(doc, "The command ", styles.LABEL_STYLE);
        appendText(doc, scriptSettings.getSyncCommand(), styles.VALUE_STYLE);
        appendText(doc, " will be executed when the profiling settings are changed."
                + " That command must transfer the local config file ", styles.LABEL_STYLE);
        appendText(doc, ApplicationContext.getInstance().getLocalConfigFile().getPath(), styles.VALUE_STYLE);
        appendText(doc, " to ", styles.LABEL_STYLE);
        appendText(doc, scriptSettings.getRemoteDirectory(), styles.VALUE_STYLE);
        appendText(doc, " on the remote computer.\n", styles.LABEL_STYLE);
    }

    /**
     * Text for the case with no sync: the user must copy the config file by hand.
     */
    private void describeManualCopy(DefaultStyledDocument doc) {
        appendText(doc, "The local config file ", styles.LABEL_STYLE);
        appendText(doc, ApplicationContext.getInstance().getLocalConfigFile().getPath(), styles.VALUE_STYLE);
        appendText(doc, " must be copied manually to ", styles.LABEL_STYLE);
        appendText(doc, scriptSettings.getRemoteDirectory(), styles.VALUE_STYLE);
        appendText(doc, " on the remote computer when the profiling settings are changed.\n", styles.LABEL_STYLE);
    }

    /**
     * Same as describeSessionOrConsole with a start command allowed.
     */
    protected final void describeSession(DefaultStyledDocument doc, String sessionName) {
        describeSessionOrConsole(doc, sessionName, true);
    }

    /**
     * Console mode takes the interactive branch, which also records choices that createSession
     * later reads.
     */
    protected final void describeSessionOrConsole(DefaultStyledDocument doc, String sessionName, boolean canStartCommand) {
        if (context.isConsoleMode()) {
            describeConsoleSession(doc);
        }
        else {
            describeRemoteSession(doc, sessionName, canStartCommand);
        }
    }

    /**
     * Must run before createSession in console mode, because it sets configFile and
     * useHostAddress; on cancel, the file name stays "config.xml" and useHostAddress keeps its
     * earlier value, false after construction.
     */
    protected void describeConsoleSession(DefaultStyledDocument doc) {
        Console console = ConsoleImpl.getInstance();
        console.println();
        console.println("The integration wizard will create a config file that can be imported in a");
        console.println("ZendeNo GUI installation via Session->Import Session Settings. The imported");
        console.println("session can be used to connect to the profiled " + getServerTypeName() + ".");
        console.println();
        String configFile = "config.xml";
        try {
            configFile = console.askString("Please enter a name for the config file:", configFile);
        } catch (UserCanceledException e) {
            e.printStackTrace();
        }
        this.configFile = new File(configFile);
        console.println();
        console.println("This computer can be addressed from another computer by host name or");
        console.println("by IP address.");
        console.println();
        try {
            // Option 0 is host name and option 1 is IP address, with 0 preselected.
            int option = console.askOption("Please choose the preferred way:", new String[] { "Host name", "IP address" }, null, 0);
            useHostAddress = option == 1;
        } catch (UserCanceledException e) {
            e.printStackTrace();
        }
        appendText(doc, "\n\nA config file named " + configFile + " will be created that can be imported in a ZendeNo GUI"
                + " to quickly connect to the " + getServerTypeName() + ".", styles.LABEL_STYLE);
    }

    /**
     * Picks one of four sentences: offline sessions load settings and triggers, remote targets or
     * a disallowed start command connect to an already started server, and local targets either
     * start the server or connect to a manually started one.
     */
    protected void describeRemoteSession(DefaultStyledDocument doc, String sessionName, boolean canStartCommand) {
        appendText(doc, "\n\nA remote session named ", styles.LABEL_STYLE);
        appendText(doc, sessionName, styles.VALUE_STYLE);
        if (context.getStartupMode() == StartupMode.OFFLINE) {
            appendText(doc, " will be created that is used for loading the profiling settings and triggers."
                    + " Please add triggers to this session or use the profiling API to record data and save"
                    + " snapshots to disk that can later be analyzed in the ZendeNo GUI.", styles.LABEL_STYLE);
        }
        else if (!canStartCommand || remoteSettings != null) {
            appendText(doc, " will be created that connects to a running instance of the " + getServerTypeName()
                    + " that is started with the modified " + getStartCommandLabel() + ".", styles.LABEL_STYLE);
        }
        else {
            // For example, a local target with a start command allowed in NOWAIT mode outside rest
            // mode gets the "started manually" text; WAIT mode gets the "starts the server" text.
            if (context.isRestMode() || context.getStartupMode() != StartupMode.NOWAIT) {
                appendText(doc, " will be created that starts the " + getServerTypeName() + " with profiling enabled"
                            + " by invoking the generated start script.", styles.LABEL_STYLE);
            }
            else {
                appendText(doc, " will be created that connects to a running instance of the " + getServerTypeName()
                        + " that has been started manually with the generated start script.", styles.LABEL_STYLE);
            }
        }
    }

    /**
     * Label used in the remote-session text; subclasses can name their own kind of start command.
     */
    protected String getStartCommandLabel() {
        return "start command";
    }

    /**
     * Example: "start.sh" with extension "sh" becomes "start_zendeno.sh". The extension test
     * ignores case, but the original case is kept. A file with no matching extension simply gains
     * the suffix.
     */
    protected File withZendeNoSuffix(File file) {
        String[] extensions = platform.getScriptExtensions();
        String fileName = file.toString();
        String lcFileName = fileName.toLowerCase();
        String extension = "";
        String rootName = fileName;
        // Every extension is tested against the full name, so a later matching extension in the
        // platform's list replaces an earlier match.
        for (int i = 0; i < extensions.length; i++) {
            String extension2 = extensions[i];
            extension2 = "." + extension2;
            if (lcFileName.endsWith(extension2)) {
                rootName = fileName.substring(0, fileName.length() - extension2.length());
                extension = extension2;
            }
        }
        return new File(rootName + "_zendeno" + extension);
    }

    /**
     * Header placed before added script lines, padded with single-space lines; a null comment
     * falls back to the platform's default comment marker.
     */
    protected List<String> getAddedLinesHeader(String comment) {
        String prefix = getCommentPrefix(comment);
        return Arrays.asList(new String[] {
                " ",
                prefix + "The following lines have been added by the",
                prefix + "application server integration wizard of " + "ZendeNo",
                " ",
                });
    }

    /**
     * Closing block matching getAddedLinesHeader, with the same single-space padding lines.
     */
    protected List<String> getEndMarkerLines(String comment) {
        String prefix = getCommentPrefix(comment);
        return Arrays.asList(new String[] {
                " ",
                prefix + "end of modifications",
                " "
                });
    }

    /**
     * Appends one space to the given marker, or to the platform's default marker when comment is
     * null.
     */
    protected String getCommentPrefix(String comment) {
        if (comment == null) {
            comment = platform.getDefaultComment();
        }
        return comment + " ";
    }

    /**
     * Returns the index of the first line that starts with key, comparing without trimming, or -1
     * when no line matches or the list is empty.
     */
    protected int indexOfLineStartingWith(List lines, String key) {
        ListIterator iterator = lines.listIterator();
        int index = -1;
        while (iterator.hasNext()) {
            String line = (String) iterator.next();
            if (line.startsWith(key)) {
                index = iterator.previousIndex();
                break;
            }
        }
        return index;
    }

    /**
     * Doubles every backslash, so "C:\a" becomes "C:\\a" and keeps its backslash when used in a
     * Perl substitution.
     */
    protected String escapeBackslashes(String text) {
        return perl.substitute("s/\\\\/\\\\\\\\/g", text);
    }

    /**
     * Escapes regex metacharacters so literal text can be placed in substituteLines' search part.
     */
    protected String quoteForRegex(String text) {
        return Perl5Compiler.quotemeta(text);
    }

    /**
     * Runs chmod a+x on non-Windows systems without waiting for it to finish; a launch failure is
     * printed to standard error.
     */
    protected void makeExecutable(File file) {
        if (!Platform.isWindows()) {
            try {
                Runtime.getRuntime().exec(new String[] { "chmod", "a+x", file.toString() });
            } catch (IOException e) {
                e.printStackTrace(System.err);
            }
        }
    }

    /**
     * Used in processSettings during init and in the console and session texts.
     */
    public String getServerTypeName() {
        return "application server";
    }

    /**
     * Console mode reports this machine's name or address; otherwise "localhost" for a local
     * target or the entered address for a remote one.
     */
    protected String getRemoteHost() {
        if (context.isConsoleMode()) {
            return getLocalHostName();
        }
        else {
            return remoteSettings == null ? "localhost" : remoteSettings.getAddress();
        }
    }

    /**
     * Base selections report no online support.
     */
    public boolean isOnlineSupported() {
        return false;
    }

    /**
     * Orders by display name with String.compareTo.
     */
    public int compareTo(Object o) {
        if (o == null || !(o instanceof ReferenceSelection)) {
            return 0;
        }
        else {
            return name.compareTo(((ReferenceSelection) o).name);
        }
    }

    /**
     * Probes names until one does not exist, without creating the file: "run.sh" gives
     * "run.sh.backup", then "run.sh.backup.2", then "run.sh.backup.3", because the counter is
     * bumped before the suffix is formed.
     */
    protected File nextBackupFile(File file) {
        int c = 0;
        String baseName = file.getName();
        File parent = file.getParentFile();
        File result;
        do {
            String fileName = baseName + ".backup" + (c++ > 0 ? "." + c : "");
            result = new File(parent, fileName);
        } while (result.exists());
        return result;
    }

    /**
     * Header for wholly generated files, using the platform's default comment marker plus a space
     * and ending with a single-space line.
     */
    protected List<String> getGeneratedHeaderLines() {
        String prefix = platform.getDefaultComment() + " ";
        List<String> result = Arrays.asList(new String[] {
            prefix + "This file was generated by the application server",
            prefix + "integration wizard of " + "ZendeNo",
            " "
        });
        return result;
    }

    /**
     * Returns null in WAIT mode and in NOWAIT mode when the context reports profiling as
     * available; otherwise the argument is returned, even if it is null itself.
     */
    protected ScriptSettings filterStartupSetting(ScriptSettings scriptSettings) {
        StartupMode startupMode;
        if ((startupMode = context.getStartupMode()) == StartupMode.WAIT || (startupMode == StartupMode.NOWAIT && context.isProfilingAvailable())) {
            return null;
        }
        return scriptSettings;
    }

    /**
     * Hides the port step in OFFLINE mode, where buildProfilingOptions uses port 0 anyway.
     */
    protected ProfilingPortStep filterOfflineSetting(ProfilingPortStep remotePortSettings) {
        if (context.getStartupMode() == StartupMode.OFFLINE) {
            return null;
        }
        return remotePortSettings;
    }

}
