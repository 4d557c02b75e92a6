/*
 * Holds what is needed to start or attach to one profiled JVM: connection target, start and stop
 * commands, JVM and console options, config sync choices, and class, source and library path
 * lists. All of it is saved as attributes and child elements of one element, on top of the
 * template state that super.writeXml and super.readXml handle first. Before a start, prepare
 * snapshots the saved form, and launch then writes filter patterns, license text, an export path
 * and a protocol version into the profiling config taken from the template. Most of the remaining
 * methods are further names for the same getters and setters.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.core.charts.TelemetryType;
import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.frontend.filters.Filter;
import com.zendeno.frontend.filters.FilterGroup;
import com.zendeno.frontend.filters.FilterMode;
import com.zendeno.frontend.filters.Filters;
import com.zendeno.frontend.methods.MethodList;
import com.zendeno.frontend.settings.views.AllocationHotspotsConfig;
import com.zendeno.frontend.settings.views.CallTracerSettings;
import com.zendeno.frontend.settings.views.CallTreeConfig;
import com.zendeno.frontend.settings.views.ChartViewSettings;
import com.zendeno.frontend.settings.views.ClassMonitorSettings;
import com.zendeno.frontend.settings.views.ClassTrackerSettings;
import com.zendeno.frontend.settings.views.CumulativeSettings;
import com.zendeno.frontend.settings.views.HeapWalkerViewConfig;
import com.zendeno.frontend.settings.views.MethodDistributionConfig;
import com.zendeno.frontend.settings.views.MethodGraphConfig;
import com.zendeno.frontend.settings.views.MonitorHistoryConfig;
import com.zendeno.frontend.settings.views.MonitorHistoryTelemetryConfig;
import com.zendeno.frontend.settings.views.ThreadsHistoryConfig;
import com.zendeno.frontend.settings.views.ThreadsMonitorSettings;
import com.zendeno.frontend.trigger3.LogOutputSettings;
import com.zendeno.frontend.config.ClassPathSettings;
import com.zendeno.frontend.settings2.types.SessionType;
import com.zendeno.frontend.settings2.types.SyncMethod;
import com.zendeno.frontend.ui.DockableView;
import com.app.ui.classpath.ClassPathRoot;
import com.app.ui.classpath.DirectoryEntry;
import com.app.ui.classpath.JarEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class ProfilingSession extends ProfileTemplate {
    /**
     * Default for the timeout field, so a fresh session read from XML without a timeout attribute
     * keeps it.
     */
    public static final int DEFAULT_LAUNCH_TIMEOUT = 20;

    /**
     * These attribute names are the persisted format; if one changes, elements written under the
     * old name no longer match, and readXml keeps the field's current value.
     */
    private static final String TYPE_ATTR = "type";
    private static final String HOST_ATTR = "host";
    private static final String PORT_ATTR = "port";

    private static final String TIMEOUT_ATTR = "timeout";
    private static final String IS_EXECUTE_START_COMMAND_ATTR = "isExecuteStartCommand";
    private static final String START_COMMAND_ATTR = "startCommand";
    private static final String IS_EXECUTE_STOP_COMMAND_ATTR = "isExecuteStopCommand";
    private static final String STOP_COMMAND_ATTR = "stopCommand";

    private static final String JVM_CONFIGURATION_ID_ATTR = "jvmConfigurationId";
    private static final String WORKING_DIRECTORY_ATTR = "workingDirectory";
    private static final String IS_STARTUP_WORKING_DIRECTORY_ATTR = "isStartupWorkingDirectory";

    private static final String OPEN_BROWSER_ATTR = "openBrowser";
    private static final String BROWSER_URL_ATTR = "browserUrl";

    private static final String VM_ARGUMENTS_ATTR = "vmArguments";
    private static final String MAIN_CLASS_ATTR = "mainClass";
    private static final String ARGUMENTS_ATTR = "arguments";

    private static final String APPLET_URL_ATTR = "appletURL";
    private static final String JNLP_URL_ATTR = "jnlpURL";
    private static final String JWS_DIR_ATTR = "jwsDir";

    private static final String CONSOLE_BUFFER_SIZE_ATTR = "consoleBufferSize";
    private static final String NATIVE_CONSOLE_ATTR = "nativeConsole";
    private static final String CONSOLE_SIZE_WIDTH_ATTR = "consoleSizeWidth";
    private static final String CONSOLE_SIZE_HEIGHT_ATTR = "consoleSizeHeight";

    private static final String CONFIG_SYNC_MODE_ATTR = "configSyncMode";
    private static final String CONFIG_SYNC_COPY_TARGET_ATTR = "configSyncCopyTarget";
    private static final String CONFIG_SYNC_COMMAND_ATTR = "configSyncCommand";

    private static final String HIDDEN_ATTR = "hidden";

    /**
     * Root tag of the snapshot element that prepare builds.
     */
    private static final String SESSION_ELEMENT = "session";
    private static final String PROMPT_FOR_NEW_METHODS_ATTR = "promptForNewMethods";

    /**
     * Wrapper and entry tags for the three path lists handled by writePathList and readPathList.
     */
    private static final String CLASS_PATH_TAG = "classPath";
    private static final String CLASS_PATH_ENTRY_TAG = "classPathEntry";
    private static final String SOURCE_PATH_TAG = "sourcePath";
    private static final String SOURCE_PATH_ENTRY_TAG = "sourcePathEntry";
    private static final String LIBRARY_PATH_TAG = "libraryPath";
    private static final String LIBRARY_PATH_ENTRY_TAG = "libraryPathEntry";

    /**
     * Each path that is an existing directory at call time becomes a DirectoryEntry; everything
     * else, including a path that does not exist yet, becomes a JarEntry. For build/classes,
     * present on disk, and lib/a.jar, the root gets a directory entry and then a jar entry, in
     * list order. getPath returns the path as java.io.File normalized it, so for example a
     * trailing separator is dropped.
     */
    public static ClassPathRoot toPathTree(List<String> entries) {
        ClassPathRoot root = new ClassPathRoot();
        for (String path : entries) {
            File file = new File(path);
            if (file.isDirectory()) {
                DirectoryEntry dirEntry = new DirectoryEntry();
                dirEntry.setPath(file.getPath());
                root.addEntry(dirEntry);
            } else {
                JarEntry jarEntry = new JarEntry();
                jarEntry.setPath(file.getPath());
                root.addEntry(jarEntry);
            }
        }

        return root;
    }

    /**
     * Gives the same result as toPathTree.
     */
    public static ClassPathRoot convertClassPath(List<String> entries) {
        return toPathTree(entries);
    }

    /**
     * LOCAL is only the default for new sessions; readXml sets UNKNOWN when the type attribute is
     * missing.
     */
    private SessionType type = SessionType.LOCAL;
    /**
     * Host and port are kept as they are when a loaded element has no host or port attribute.
     */
    private String host = "127.0.0.1";
    private int port = 8849;

    private int timeout = DEFAULT_LAUNCH_TIMEOUT;

    /**
     * The commands are stored independently of their flags, so turning a flag off keeps the
     * command text.
     */
    private boolean isExecuteStartCommand = false;
    private String startCommand = "";
    private boolean isExecuteStopCommand = false;
    private String stopCommand = "";

    private String appletURL = "";
    private String jnlpURL = "";
    private String jwsDir = "";

    /**
     * Replaced by a generated id in the constructor, so the empty string is visible only before
     * the constructor body runs.
     */
    private String jvmConfigurationId = "";
    private String workingDirectory = "";
    /**
     * True by default; setUseDefaultWorkingDirectory writes this same flag.
     */
    private boolean isStartupWorkingDirectory = true;

    private boolean openBrowser = false;
    private String browserUrl = "";

    private String vmArguments = "";
    private String mainClass = "";
    private String arguments = "";

    /**
     * Console defaults are a buffer size of 1000 and a size of 80 by 25, each kept by readXml when
     * its attribute is absent.
     */
    private int consoleBufferSize = 1000;
    private boolean nativeConsole = false;
    private int consoleSizeWidth = 80;
    private int consoleSizeHeight = 25;

    /**
     * MANUAL by default; the copy target is persisted with the path helpers, unlike the command.
     */
    private SyncMethod configSyncMode = SyncMethod.MANUAL;
    private String configSyncCopyTarget = "";
    private String configSyncCommand = "";

    /**
     * The three path lists are held as given: the setters store the caller's list itself, and
     * readXml clears and refills whichever list is current, so a list passed to a setter changes
     * on the next load.
     */
    private List<String> sourcePath = new ArrayList<String>();
    private List<String> classPath = new ArrayList<String>();
    private List<String> libraryPath = new ArrayList<String>();

    private boolean hidden = false;

    private String profilingStatus = "";

    /**
     * Null until prepare runs; each prepare replaces it with a new element.
     */
    private Element startedXml;

    /**
     * Persisted with the session, and true by default.
     */
    private boolean promptForNewMethods = true;

    /**
     * The views added to the session while it is shown in a window; not saved with the session.
     */
    private final List<DockableView> views = new ArrayList<DockableView>();

    /**
     * Each new session gets its own JVM configuration id and the name New session; readXml
     * replaces the id when the loaded element has that attribute.
     */
    public ProfilingSession() {
        setName("New session");
        jvmConfigurationId = ApplicationContext.getInstance().generateId();
    }

    public void addView(DockableView view) {
        // This is a plain list, so the same view can be added twice, and removeView then takes out
        // only one occurrence, matched with equals.
        views.add(view);
    }

    public void removeView(DockableView view) {
        views.remove(view);
    }

    public SessionType getType() {
        return type;
    }

    public void setType(SessionType type) {
        this.type = type;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isExecuteStartCommand() {
        return isExecuteStartCommand;
    }

    public void setExecuteStartCommand(boolean executeStartCommand) {
        isExecuteStartCommand = executeStartCommand;
    }

    public boolean isExecuteStopCommand() {
        return isExecuteStopCommand;
    }

    public void setExecuteStopCommand(boolean executeStopCommand) {
        isExecuteStopCommand = executeStopCommand;
    }

    public String getStopCommand() {
        return stopCommand;
    }

    public void setStopCommand(String stopCommand) {
        this.stopCommand = stopCommand;
    }

    public String getStartCommand() {
        return startCommand;
    }

    public void setStartCommand(String startCommand) {
        this.startCommand = startCommand;
    }

    public String getAppletUrl() {
        return appletURL;
    }

    public void setAppletUrl(String appletURL) {
        this.appletURL = appletURL;
    }

    public String getJnlpUrl() {
        return jnlpURL;
    }

    public void setJnlpUrl(String jnlpURL) {
        this.jnlpURL = jnlpURL;
    }

    public String getJwsDir() {
        return jwsDir;
    }

    public void setJwsDir(String jwsDir) {
        this.jwsDir = jwsDir;
    }

    public String getJvmConfigurationId() {
        return jvmConfigurationId;
    }

    public void setJvmConfigurationId(String s) {
        this.jvmConfigurationId = s;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public boolean isStartupWorkingDirectory() {
        return isStartupWorkingDirectory;
    }

    public void setStartupWorkingDirectory(boolean b) {
        isStartupWorkingDirectory = b;
    }

    public boolean isOpenBrowser() {
        return openBrowser;
    }

    public void setOpenBrowser(boolean openBrowser) {
        this.openBrowser = openBrowser;
    }

    public String getBrowserUrl() {
        return browserUrl;
    }

    public void setBrowserUrl(String browserUrl) {
        this.browserUrl = browserUrl;
    }

    public String getVmArguments() {
        return vmArguments;
    }

    public void setVmArguments(String vmArguments) {
        this.vmArguments = vmArguments;
    }

    public String getMainClass() {
        return mainClass;
    }

    public void setMainClass(String mainClass) {
        this.mainClass = mainClass;
    }

    public String getArguments() {
        return arguments;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public int getConsoleBufferSize() {
        return consoleBufferSize;
    }

    public void setConsoleBufferSize(int i) {
        this.consoleBufferSize = i;
    }

    public boolean isNativeConsole() {
        return nativeConsole;
    }

    public void setNativeConsole(boolean b) {
        this.nativeConsole = b;
    }

    public int getConsoleSizeWidth() {
        return consoleSizeWidth;
    }

    public void setConsoleSizeWidth(int consoleSizeWidth) {
        this.consoleSizeWidth = consoleSizeWidth;
    }

    public int getConsoleSizeHeight() {
        return consoleSizeHeight;
    }

    public void setConsoleSizeHeight(int consoleSizeHeight) {
        this.consoleSizeHeight = consoleSizeHeight;
    }

    public SyncMethod getConfigSyncMode() {
        return configSyncMode;
    }

    public void setConfigSyncMode(SyncMethod configSyncMode) {
        this.configSyncMode = configSyncMode;
    }

    public String getConfigSyncCopyTarget() {
        return configSyncCopyTarget;
    }

    public void setConfigSyncCopyTarget(String configSyncCopyTarget) {
        this.configSyncCopyTarget = configSyncCopyTarget;
    }

    public String getConfigSyncCommand() {
        return configSyncCommand;
    }

    public void setConfigSyncCommand(String configSyncCommand) {
        this.configSyncCommand = configSyncCommand;
    }

    public List<String> getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(List<String> sourcePath) {
        this.sourcePath = sourcePath;
    }

    public List<String> getClassPath() {
        return classPath;
    }

    public void setClassPath(List<String> classPath) {
        this.classPath = classPath;
    }

    public List<String> getLibraryPath() {
        return libraryPath;
    }

    public void setLibraryPath(List<String> libraryPath) {
        this.libraryPath = libraryPath;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean b) {
        hidden = b;
    }

    /**
     * Fills the profiling config for a start in order: filter patterns through applyClassPaths,
     * then a description from the license, the export path for this session, and, when the label
     * is a whole number, a protocol version.
     */
    public void launch() {
        applyClassPaths();

        ProfilingConfig config = createProfilingConfig();

        LicenseInfo info = ApplicationContext.current().getLicenseInfo();
        String key = info.getKey();
        // A key starting with FLOAT: is replaced by the license manager's message text as the
        // description, and any other key is used as it is.
        if (key.startsWith("FLOAT:")) {
            key = info.getMessage();
        }
        config.setDescription(key);
        config.setExportPath(ApplicationContext.current().createExportPath(this));

        // A label such as 42 sets protocol version 42. An empty label is skipped, and one that is
        // not a whole int, such as abc or a number beyond the int range, leaves the version as the
        // config already had it.
        String label = getLabel();
        if (!label.equals("")) {
            try {
                int protocolVersion = Integer.parseInt(label);
                config.setProtocolVersion(protocolVersion);
            } catch (NumberFormatException ex) {
                // ignored
            }
        }
    }

    /**
     Refresh the filter arguments in the {@link com.zendeno.core.comm.message.ProfilingConfig} returned by
     {@link #createProfilingConfig()} so that changes to the filters are reflected.
     */
    public void applyClassPaths() {
        ProfilingConfig config = createProfilingConfig();

        // The session's filters are flattened into patterns in list order, with groups expanded
        // where they stand.
        List<Filter> filters = getFilters().getFilters();

        List<String> patterns = new ArrayList<String>();
        collectLaunchArguments(filters, patterns);

        // The array replaces the filtered packages as a whole, so an empty filter list gives an
        // empty array.
        config.setFilteredPackages(patterns.toArray(new String[patterns.size()]));
    }

    /**
     * Depth-first: a group adds nothing itself, only its members, recursively. A filter in
     * EXCLUSIVE mode gets a leading minus, and any other mode gets none. For a group holding an
     * included com.example and an exclusive com.example.internal, the result is com.example, then
     * -com.example.internal.
     */
    private void collectLaunchArguments(List<Filter> filters, List<String> patterns) {
        for (Filter filter : filters) {
            if (filter instanceof FilterGroup) {
                FilterGroup group = (FilterGroup) filter;
                collectLaunchArguments(group.getMembers(), patterns);
            } else {
                String pattern = filter.getPattern();
                if (filter.getMode() == FilterMode.EXCLUSIVE) {
                    pattern = "-" + pattern;
                }

                patterns.add(pattern);
            }
        }
    }

    @Override
    public void writeXml(Element parent) {
        // The template's state goes first onto the same element, so these attribute names share
        // one element with it and must stay distinct from the names it uses.
        super.writeXml(parent);
        putEnumAttribute(parent, TYPE_ATTR, type);
        putBooleanAttribute(parent, HIDDEN_ATTR, hidden);
        putBooleanAttribute(parent, PROMPT_FOR_NEW_METHODS_ATTR, promptForNewMethods);

        putAttribute(parent, HOST_ATTR, host);
        putIntAttribute(parent, PORT_ATTR, port);

        putIntAttribute(parent, TIMEOUT_ATTR, timeout);
        putBooleanAttribute(parent, IS_EXECUTE_START_COMMAND_ATTR, isExecuteStartCommand);
        putAttribute(parent, START_COMMAND_ATTR, startCommand);
        putBooleanAttribute(parent, IS_EXECUTE_STOP_COMMAND_ATTR, isExecuteStopCommand);
        putAttribute(parent, STOP_COMMAND_ATTR, stopCommand);

        putAttribute(parent, JVM_CONFIGURATION_ID_ATTR, jvmConfigurationId);
        putAttribute(parent, WORKING_DIRECTORY_ATTR, workingDirectory);
        putBooleanAttribute(parent, IS_STARTUP_WORKING_DIRECTORY_ATTR, isStartupWorkingDirectory);
        putBooleanAttribute(parent, OPEN_BROWSER_ATTR, openBrowser);
        putAttribute(parent, BROWSER_URL_ATTR, browserUrl);

        putAttribute(parent, VM_ARGUMENTS_ATTR, vmArguments);
        putAttribute(parent, MAIN_CLASS_ATTR, mainClass);
        putAttribute(parent, ARGUMENTS_ATTR, arguments);
        putIntAttribute(parent, CONSOLE_BUFFER_SIZE_ATTR, consoleBufferSize);
        putBooleanAttribute(parent, NATIVE_CONSOLE_ATTR, nativeConsole);
        putIntAttribute(parent, CONSOLE_SIZE_WIDTH_ATTR, consoleSizeWidth);
        putIntAttribute(parent, CONSOLE_SIZE_HEIGHT_ATTR, consoleSizeHeight);
        putEnumAttribute(parent, CONFIG_SYNC_MODE_ATTR, configSyncMode);
        // The copy target uses the path variant of the helpers; readXml reads it with
        // getPathAttribute, and the two must stay matched.
        putPathAttribute(parent, CONFIG_SYNC_COPY_TARGET_ATTR, configSyncCopyTarget);
        putAttribute(parent, CONFIG_SYNC_COMMAND_ATTR, configSyncCommand);

        putAttribute(parent, APPLET_URL_ATTR, appletURL);
        putAttribute(parent, JNLP_URL_ATTR, jnlpURL);
        putAttribute(parent, JWS_DIR_ATTR, jwsDir);

        // The path lists go last, as child elements, each a wrapper that holds one entry per path.
        writePathList(classPath, CLASS_PATH_TAG, CLASS_PATH_ENTRY_TAG, parent);
        writePathList(sourcePath, SOURCE_PATH_TAG, SOURCE_PATH_ENTRY_TAG, parent);
        writePathList(libraryPath, LIBRARY_PATH_TAG, LIBRARY_PATH_ENTRY_TAG, parent);
    }

    @Override
    public void readXml(Element parent) {
        // Template state is read before this class's fields.
        super.readXml(parent);

        // Unlike the other fields, a missing type attribute does not keep the current value but
        // gives UNKNOWN.
        type = getEnumAttribute(parent, TYPE_ATTR, SessionType.UNKNOWN);
        // Every other scalar field keeps its current value when its attribute is absent, so
        // loading into a used session mixes old values with saved ones for any attribute the
        // element lacks.
        hidden = getBooleanAttribute(parent, HIDDEN_ATTR, hidden);
        promptForNewMethods = getBooleanAttribute(parent, PROMPT_FOR_NEW_METHODS_ATTR, promptForNewMethods);

        host = getStringAttribute(parent, HOST_ATTR, host);
        port = getIntAttribute(parent, PORT_ATTR, port);

        timeout = getIntAttribute(parent, TIMEOUT_ATTR, timeout);
        isExecuteStartCommand = getBooleanAttribute(parent, IS_EXECUTE_START_COMMAND_ATTR, isExecuteStartCommand);
        startCommand = getStringAttribute(parent, START_COMMAND_ATTR, startCommand);
        isExecuteStopCommand = getBooleanAttribute(parent, IS_EXECUTE_STOP_COMMAND_ATTR, isExecuteStopCommand);
        stopCommand = getStringAttribute(parent, STOP_COMMAND_ATTR, stopCommand);

        jvmConfigurationId = getStringAttribute(parent, JVM_CONFIGURATION_ID_ATTR, jvmConfigurationId);
        workingDirectory = getStringAttribute(parent, WORKING_DIRECTORY_ATTR, workingDirectory);
        isStartupWorkingDirectory = getBooleanAttribute(parent, IS_STARTUP_WORKING_DIRECTORY_ATTR,
                isStartupWorkingDirectory);
        openBrowser = getBooleanAttribute(parent, OPEN_BROWSER_ATTR, openBrowser);
        browserUrl = getStringAttribute(parent, BROWSER_URL_ATTR, browserUrl);

        vmArguments = getStringAttribute(parent, VM_ARGUMENTS_ATTR, vmArguments);
        mainClass = getStringAttribute(parent, MAIN_CLASS_ATTR, mainClass);
        arguments = getStringAttribute(parent, ARGUMENTS_ATTR, arguments);
        consoleBufferSize = getIntAttribute(parent, CONSOLE_BUFFER_SIZE_ATTR, consoleBufferSize);
        nativeConsole = getBooleanAttribute(parent, NATIVE_CONSOLE_ATTR, nativeConsole);
        consoleSizeWidth = getIntAttribute(parent, CONSOLE_SIZE_WIDTH_ATTR, consoleSizeWidth);
        consoleSizeHeight = getIntAttribute(parent, CONSOLE_SIZE_HEIGHT_ATTR, consoleSizeHeight);
        configSyncMode = getEnumAttribute(parent, CONFIG_SYNC_MODE_ATTR, configSyncMode);
        configSyncCopyTarget = getPathAttribute(parent, CONFIG_SYNC_COPY_TARGET_ATTR, configSyncCopyTarget);
        configSyncCommand = getStringAttribute(parent, CONFIG_SYNC_COMMAND_ATTR, configSyncCommand);

        appletURL = getStringAttribute(parent, APPLET_URL_ATTR, appletURL);
        jnlpURL = getStringAttribute(parent, JNLP_URL_ATTR, jnlpURL);
        jwsDir = getStringAttribute(parent, JWS_DIR_ATTR, jwsDir);

        // Cleared before reading because readPathList only appends; a wrapper that is absent
        // leaves its list empty.
        classPath.clear();
        sourcePath.clear();
        libraryPath.clear();

        readPathList(classPath, CLASS_PATH_TAG, CLASS_PATH_ENTRY_TAG, parent);
        readPathList(sourcePath, SOURCE_PATH_TAG, SOURCE_PATH_ENTRY_TAG, parent);
        readPathList(libraryPath, LIBRARY_PATH_TAG, LIBRARY_PATH_ENTRY_TAG, parent);

        // Runs after the saved lists are in place, so the application-wide entries are appended
        // after them.
        loadDefaultPaths();
    }

    /**
     * Appends the application-wide class, source and library paths to this session's lists only
     * when addUniqueEntry, given this session's label, returns true; a false result leaves the
     * lists as loaded. Nothing removes entries that appear both in the saved lists and in the
     * application-wide ones.
     */
    private void loadDefaultPaths() {
        ClassPathSettings settings2 = ApplicationContext.current().getSettings().getClassPathSettings();

        boolean changed = settings2.addUniqueEntry(getLabel());
        if (changed) {
            classPath.addAll(settings2.getClassPath());
            sourcePath.addAll(settings2.getSourcePath());
            libraryPath.addAll(settings2.getLibraryPath());
        }
    }

    /**
     * Sets up a new session with the default filters, template and triggers and a new id.
     */
    public void initDefaults() {
        init();
    }

    /**
     * setDefaults, initialize and reset all do the same as initDefaults.
     */
    public void setDefaults() {
        init();
    }

    public void initialize() {
        init();
    }

    public void reset() {
        init();
    }

    /**
     * Returns the template's profiling config, the same source that createProfilingConfig uses.
     */
    public ProfilingConfig getConnectionSettings() {
        return getSettings();
    }

    /**
     * Keeps the settings the session is started with, see getXml, and refreshes the profiling
     * config for the connection.
     */
    public void prepare() {
        // A new element is built on every call, so an element returned by an earlier getXml keeps
        // the earlier settings.
        startedXml = new Element(SESSION_ELEMENT);
        writeXml(startedXml);
        launch();
    }

    /**
     * Does the same as prepare.
     */
    public void prepareConnection() {
        prepare();
    }

    /**
     * The settings as they were when the session was last started, or null before a start.
     */
    public Element getXml() {
        return startedXml;
    }

    /**
     * Saves through the application context; this object writes nothing itself here.
     */
    public void save() {
        ApplicationContext.getInstance().save();
    }

    /**
     * The root element is savedSessionConf, set in ConfigBase; loadFromString accepts any root
     * name and ignores null or empty text.
     */
    public String saveToString() {
        return toXmlString();
    }

    public void loadFromString(String xml) {
        fromXmlString(xml);
    }

    /**
     * Reads the element directly with no parsing, so it should have the layout that writeXml
     * produces.
     */
    public void loadFromElement(Element element) {
        readXml(element);
    }

    /**
     * Sets only the status text, not a description in the profiling config.
     */
    public void setDescription(String status) {
        setProfilingStatus(status);
    }

    /**
     * Returns the same value as getDebugParameters.
     */
    public String getExtraOptions() {
        return getLibraryDebugParameters();
    }

    /**
     * Returns mainClass; setMainClassOrJar writes the same field.
     */
    public String getJarPath() {
        return getMainClass();
    }

    public boolean shouldOpenBrowser() {
        return isOpenBrowser();
    }

    public ThreadsHistoryConfig getThreadHistoryViewConfig() {
        return getThreadsHistoryView();
    }

    public Filters getFilterSettings() {
        return getFilters();
    }

    public Filters getGlobalFilters() {
        return getFilters();
    }

    /**
     * The methods that are left out of instrumentation because of their overhead.
     */
    public MethodList getMethodFilter() {
        return getIgnoredMethods();
    }

    public MonitorHistoryConfig getMonitorHistory() {
        return getMonitorHistoryView();
    }

    public ClassMonitorSettings getCurrentSettings() {
        return getClassMonitorView();
    }

    /**
     * The chart settings stored under the telemetry's config key, see TelemetryType.getConfigKey.
     */
    public ChartViewSettings getViewConfig(String configKey) {
        // A linear search over all telemetry types, where the first type whose key equals
        // configKey wins. An unknown or null key returns null, so callers must check for it.
        for (TelemetryType type : TelemetryType.values()) {
            if (type.getConfigKey().equals(configKey)) {
                return getGraphView(type);
            }
        }
        return null;
    }

    /**
     * A remote session whose profiled JVM the GUI starts with the start command.
     */
    public boolean isRemoteLaunch() {
        return isExecuteStartCommand();
    }

    /**
     * The recording and prompting switches of this session.
     */
    public ProfilingSession getProfilingSettings() {
        // Returns the session itself, so the recording switches below are reached through the same
        // object.
        return this;
    }

    public ProfilingSession getFeatures() {
        return this;
    }

    /**
     * The recording switches read the template's profiling config, not fields of this class.
     */
    public boolean isCpuRecordingEnabled() {
        return getSettings().isRecordCpuOnStartup();
    }

    public boolean isAllocRecordingEnabled() {
        return getSettings().isRecordAllocOnStartup();
    }

    public boolean isAllocationTimeEnabled() {
        return getSettings().isChronoHeap();
    }

    /**
     * Writes through to the profiling config.
     */
    public void setAllocationTimeEnabled(boolean enabled) {
        getSettings().setChronoHeap(enabled);
    }

    /**
     * Whether the CPU views ask to exclude newly found methods with a high overhead.
     */
    public boolean isPromptForNewMethods() {
        return promptForNewMethods;
    }

    public void setPromptForNewMethods(boolean promptForNewMethods) {
        this.promptForNewMethods = promptForNewMethods;
    }

    public void setLibraryPaths(List<String> libraryPaths) {
        setLibraryPath(libraryPaths);
    }

    /**
     * Refreshes the profiling config from the session's filters and license, as before a launch.
     */
    public void reloadSettings() {
        // Runs launch without taking the startup snapshot that prepare makes.
        launch();
    }

    public CallTreeConfig getCallTreeConfig() {
        return getInvocationView();
    }

    public CallTreeConfig getHotSpotConfig() {
        return getHotspotsView();
    }

    public HeapWalkerViewConfig getHeapWalkerViewConfig() {
        return getHeapWalkerView();
    }

    public AllocationHotspotsConfig getAllocationHotspots() {
        return getAllocationHotspotsView();
    }

    public SessionType getSessionType() {
        return getType();
    }

    public void setSessionType(SessionType type) {
        setType(type);
    }

    /**
     * getSessionId, getId and getLabel all return getLabel.
     */
    public String getSessionId() {
        return getLabel();
    }

    public String getId() {
        return getLabel();
    }

    public String getSessionName() {
        return getName();
    }

    public String getDisplayName() {
        return getName();
    }

    public String getTitle() {
        return getName();
    }

    public void setTitle(String title) {
        setName(title);
    }

    /**
     * These return the live lists, not copies, so edits go straight into what writeXml saves.
     */
    public List<String> getClassPaths() {
        return getClassPath();
    }

    public List<String> getSourcePaths() {
        return getSourcePath();
    }

    public List<String> getLibraryPaths() {
        return getLibraryPath();
    }

    public boolean isStartCommandEnabled() {
        return isExecuteStartCommand();
    }

    public void setStartCommandEnabled(boolean enabled) {
        setExecuteStartCommand(enabled);
    }

    public boolean isStopCommandEnabled() {
        return isExecuteStopCommand();
    }

    public void setStopCommandEnabled(boolean enabled) {
        setExecuteStopCommand(enabled);
    }

    /**
     * Returns the start command whether or not it is enabled.
     */
    public String getCommand() {
        return getStartCommand();
    }

    public void setVmParameters(String vmParameters) {
        setVmArguments(vmParameters);
    }

    /**
     * Stores into mainClass; there is no separate field for a jar.
     */
    public void setMainClassOrJar(String mainClassOrJar) {
        setMainClass(mainClassOrJar);
    }

    public String getJvmId() {
        return getJvmConfigurationId();
    }

    public String getJvmConfigId() {
        return getJvmConfigurationId();
    }

    public void setJvmId(String jvmId) {
        setJvmConfigurationId(jvmId);
    }

    public void setUseDefaultWorkingDirectory(boolean useDefault) {
        setStartupWorkingDirectory(useDefault);
    }

    /**
     * getUrl and setUrl read and write the applet URL only, not the JNLP URL.
     */
    public String getUrl() {
        return getAppletUrl();
    }

    public void setUrl(String url) {
        setAppletUrl(url);
    }

    public int getConsoleWidth() {
        return getConsoleSizeWidth();
    }

    public void setConsoleWidth(int width) {
        setConsoleSizeWidth(width);
    }

    public int getConsoleHeight() {
        return getConsoleSizeHeight();
    }

    public void setConsoleHeight(int height) {
        setConsoleSizeHeight(height);
    }

    public boolean isKeepVmAlive() {
        return isVmCannotExit();
    }

    public void setKeepVmAlive(boolean keepVmAlive) {
        setVmCannotExit(keepVmAlive);
    }

    public boolean isCallRecordingDisabled() {
        return isDisableCpuProfiling();
    }

    public void setCallRecordingDisabled(boolean disabled) {
        setDisableCpuProfiling(disabled);
    }

    public boolean isMonitorRecordingDisabled() {
        return isDisableMonitorContentions();
    }

    public boolean isMonitorContentionsDisabled() {
        return isDisableMonitorContentions();
    }

    public void setMonitorRecordingDisabled(boolean disabled) {
        setDisableMonitorContentions(disabled);
    }

    /**
     * The update interval of the CPU views in seconds.
     */
    public int getCpuUpdateInterval() {
        return getAutoUpdatePeriodShort();
    }

    /**
     * getCpuInterval reads the same short period as getCpuUpdateInterval.
     */
    public int getCpuInterval() {
        return getAutoUpdatePeriodShort();
    }

    public void setCpuUpdateInterval(int seconds) {
        setAutoUpdatePeriodShort(seconds);
    }

    /**
     * The update interval of the table and thread views in seconds.
     */
    public int getTableUpdateInterval() {
        return getAutoUpdatePeriodLong();
    }

    /**
     * getThreadInterval reads the same long period as getTableUpdateInterval.
     */
    public int getThreadInterval() {
        return getAutoUpdatePeriodLong();
    }

    public void setTableUpdateInterval(int seconds) {
        setAutoUpdatePeriodLong(seconds);
    }

    public String getDebugParameters() {
        return getLibraryDebugParameters();
    }

    public void setDebugParameters(String debugParameters) {
        setLibraryDebugParameters(debugParameters);
    }

    /**
     * Returns getSettings from the template, the config that applyClassPaths and launch fill in.
     */
    public ProfilingConfig createProfilingConfig() {
        return getSettings();
    }

    public Filters getFilterStore() {
        return getFilters();
    }

    public LogOutputSettings getLogOutputSettings() {
        return getTriggers();
    }

    /**
     * The name of the bound profiling template, or an empty string if none is bound.
     */
    public String getTemplateName() {
        ProfilingTemplate template = getTemplate();
        return template == null ? "" : template.getName();
    }

    /**
     * A status text for the session list; it is not persisted.
     */
    public void setProfilingStatus(String profilingStatus) {
        this.profilingStatus = profilingStatus;
    }

    public CumulativeSettings getCallTreeSettings() {
        return getAllocationsMonitorView();
    }

    public CumulativeSettings getAllocationCallTreeSettings() {
        return getHeapWalkerAllocationsView();
    }

    public CumulativeSettings getCumulativeSettings() {
        return getHeapWalkerAllocationsView();
    }

    public HeapWalkerViewConfig getHeapWalkerConfig() {
        return getHeapWalkerView();
    }

    /**
     * getTimeViewConfig and getDefaultSettings both return the heap walker's chrono view settings.
     */
    public ChartViewSettings getTimeViewConfig() {
        return getHeapWalkerChronoView();
    }

    public ChartViewSettings getDefaultSettings() {
        return getHeapWalkerChronoView();
    }

    /**
     * Unlike getViewConfig, this takes the telemetry type directly and does no search.
     */
    public ChartViewSettings getTelemetrySettings(TelemetryType telemetryType) {
        return getGraphView(telemetryType);
    }

    public AllocationHotspotsConfig getHotspotsConfig() {
        return getAllocationHotspotsView();
    }

    public CallTracerSettings getCallTracerSettings() {
        return getCallTracerView();
    }

    /**
     * getUsageTableSettings, getHistoryConfig and getMonitorHistoryGraphSettings all return the
     * monitor history view settings.
     */
    public MonitorHistoryConfig getUsageTableSettings() {
        return getMonitorHistoryView();
    }

    public MonitorHistoryConfig getHistoryConfig() {
        return getMonitorHistoryView();
    }

    public MonitorHistoryConfig getMonitorHistoryGraphSettings() {
        return getMonitorHistoryView();
    }

    public ClassTrackerSettings getTrackerSettings() {
        return getClassTrackerView();
    }

    public ClassTrackerSettings getClassTrackerSettings() {
        return getClassTrackerView();
    }

    public MethodDistributionConfig getMethodDistributionSettings() {
        return getMethodDistributionView();
    }

    public MethodGraphConfig getMethodStatisticsSettings() {
        return getMethodGraphView();
    }

    public MethodGraphConfig getMethodGraphConfig() {
        return getMethodGraphView();
    }

    public MonitorHistoryTelemetryConfig getMonitorGraphHistorySettings() {
        return getMonitorHistoryTelemetryView();
    }

    public ThreadsHistoryConfig getThreadsHistoryConfig() {
        return getThreadsHistoryView();
    }

    public ThreadsMonitorSettings getThreadsMonitorSettings() {
        return getThreadsMonitorView();
    }

    public ClassMonitorSettings getClassMonitorSettings() {
        return getClassMonitorView();
    }

    /**
     * Built afresh from the current class path on each call, with the directory check done at call
     * time, so a path created on disk since the last call can change from a jar entry to a
     * directory entry.
     */
    public ClassPathRoot buildClassPathTree() {
        return toPathTree(classPath);
    }
}
