/*
 * Holds a session's profiling settings: one configuration object per view, filters, exceptional
 * and ignored method lists, triggers, session settings, thread filter names and a template id.
 * init fills defaults from the ApplicationContext singleton: filters from the default filter set
 * or the default excludes file, settings from the default or first profiling template, and
 * triggers from the default trigger set. writeXml and readXml store all parts in one element tree
 * with a fixed child layout, and readXml then turns legacy include and exclude settings into
 * filters. copySettingsTo pushes everything into another instance, mostly through XML round trips,
 * and registered listeners receive session opened and closed events.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.core.charts.TelemetryType;
import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.config.ProfilerSettings;
import com.zendeno.frontend.files.FileUtils;
import com.zendeno.frontend.filters.Filter;
import com.zendeno.frontend.filters.FilterGroup;
import com.zendeno.frontend.filters.FilterMode;
import com.zendeno.frontend.filters.FilterSet;
import com.zendeno.frontend.filters.FilterSettingsParser;
import com.zendeno.frontend.filters.Filters;
import com.zendeno.frontend.methods.MethodList;
import com.zendeno.frontend.settings.views.AllocationHotspotsConfig;
import com.zendeno.frontend.settings.views.CallTracerSettings;
import com.zendeno.frontend.settings.views.ChartViewSettings;
import com.zendeno.frontend.settings.views.ClassMonitorSettings;
import com.zendeno.frontend.settings.views.ClassTrackerSettings;
import com.zendeno.frontend.settings.views.CumulativeSettings;
import com.zendeno.frontend.settings.views.DefaultViewSettings;
import com.zendeno.frontend.settings.views.GraphTypeConfig;
import com.zendeno.frontend.settings.views.HeapWalkerBiggestObjectsConfig;
import com.zendeno.frontend.settings.views.HeapWalkerReferencesConfig;
import com.zendeno.frontend.settings.views.HeapWalkerViewConfig;
import com.zendeno.frontend.settings.views.HistogramConfig;
import com.zendeno.frontend.settings.views.MethodDistributionConfig;
import com.zendeno.frontend.settings.views.MethodGraphConfig;
import com.zendeno.frontend.settings.views.MonitorHistoryConfig;
import com.zendeno.frontend.settings.views.MonitorHistoryTelemetryConfig;
import com.zendeno.frontend.settings.views.ThreadsHistoryConfig;
import com.zendeno.frontend.settings.views.ThreadsMonitorSettings;
import com.zendeno.frontend.settings.views.CallTreeConfig;
import com.zendeno.frontend.trigger3.LogOutputSettings;
import com.zendeno.frontend.trigger3.TriggerGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * Class capturing most settings of a session.
 *
 */
public class ProfileTemplate extends Persistable {

    public static final int DEFAULT_PORT = 8090;

    public static final int DEFAULT_HISTORY_LIMIT = 20;

    /**
     * The file default excludes are read from.
     */
    private static final String DEFAULT_EXCLUDES_FILE = "default_excludes.txt";

    /**
     * Keys serve as attribute names for the read and write helpers; the view keys are also passed
     * to the matching view config constructors.
     */
    private static final String TEMPLATE_ID_KEY = "templateId";
    private static final String AUTO_UPDATE_ALLOCATION_VIEWS_KEY = "autoUpdateAllocationViews";
    private static final String VIEW_SETTINGS_KEY = "viewSettings";
    private static final String OBJECT_STATISTICS_KEY = "objectStatistics";
    private static final String CLASS_STATISTICS_KEY = "classStatistics";
    private static final String RECORDED_THROUGHPUT_KEY = "recordedThroughput";
    private static final String HEAP_STATISTICS_KEY = "heapStatistics";
    private static final String THREADS_STATISTICS_KEY = "threadsStatistics";
    private static final String GC_ACTIVITY_KEY = "gcActivity";
    private static final String CPU_LOAD_KEY = "cpuLoad";
    private static final String HEAP_WALKER_ALLOCATIONS_VIEW_KEY = "heapWalkerAllocationsView";
    private static final String HEAP_WALKER_CLASSES_VIEW_KEY = "heapWalkerClassesView";
    private static final String HEAP_WALKER_CHRONO_VIEW_KEY = "heapWalkerChronoView";
    private static final String ALLOCATIONS_MONITOR_KEY = "allocationsMonitor";
    private static final String INVOCATION_VIEW_KEY = "invocationView";
    private static final String HOTSPOTS_VIEW_KEY = "hotspotsView";
    private static final String THREAD_FILTERS_KEY = "threadFilters";
    private static final String EXCEPTIONAL_METHODS_KEY = "exceptionalMethods";
    private static final String IGNORED_METHODS_KEY = "ignoredMethods";

    /**
     * A list of patterns which will be used to create an exclude group for the filters.
     */
    private static List<String> defaultExcludes;

    /**
     * An empty id means no template is bound; getTemplate returns null in that case without a
     * lookup.
     */
    private String templateId = "";

    private boolean autoUpdateAllocationViews = false;
    
    /**
     * Listeners are kept in registration order, and the fire methods call them in that order.
     */
    private LinkedList<ChangeListener2> listeners = new LinkedList<ChangeListener2>();

    /*
     * All "views" (in a broad sense)...
     */
    private CallTreeConfig invocationView = new CallTreeConfig(INVOCATION_VIEW_KEY);
    private CallTreeConfig hotspotsView = new CallTreeConfig(HOTSPOTS_VIEW_KEY);
    private CallTracerSettings callTracerView = new CallTracerSettings();
    private DefaultViewSettings memoryView = new DefaultViewSettings();
    private MethodDistributionConfig methodDistributionView = new MethodDistributionConfig();
    private ThreadsHistoryConfig threadsHistoryView = new ThreadsHistoryConfig();
    private ThreadsMonitorSettings threadsMonitorView = new ThreadsMonitorSettings();
    private MonitorHistoryConfig monitorHistoryView = new MonitorHistoryConfig();
    private MonitorHistoryTelemetryConfig monitorHistoryTelemetryView = new MonitorHistoryTelemetryConfig();
    private MethodGraphConfig methodGraphView = new MethodGraphConfig();

    /**
     * Memory related view configs; like every view config here, each is written, read and copied
     * individually in writeXml, readXml and copyViewSettings.
     */
    private ClassMonitorSettings classMonitorView = new ClassMonitorSettings();
    private CumulativeSettings allocationsMonitorView = new CumulativeSettings(ALLOCATIONS_MONITOR_KEY);
    private AllocationHotspotsConfig allocationHotspotsView = new AllocationHotspotsConfig();
    private HeapWalkerViewConfig heapWalkerView = new HeapWalkerViewConfig();
    private HistogramConfig heapWalkerClassesView = new HistogramConfig(HEAP_WALKER_CLASSES_VIEW_KEY);
    private CumulativeSettings heapWalkerAllocationsView = new CumulativeSettings(HEAP_WALKER_ALLOCATIONS_VIEW_KEY);
    private HeapWalkerBiggestObjectsConfig heapWalkerBiggestObjectsView = new HeapWalkerBiggestObjectsConfig();
    private HeapWalkerReferencesConfig heapWalkerReferencesView = new HeapWalkerReferencesConfig();
    private ChartViewSettings heapWalkerChronoView = new ChartViewSettings(HEAP_WALKER_CHRONO_VIEW_KEY);
    private ClassTrackerSettings classTrackerView = new ClassTrackerSettings();

    /**
     * These seven telemetry configs are handed out by getGraphView; GraphTypeConfig must be
     * assignable to ChartViewSettings for that return type to compile.
     */
    private GraphTypeConfig objectStatistics = new GraphTypeConfig(OBJECT_STATISTICS_KEY);
    private GraphTypeConfig classStatistics = new GraphTypeConfig(CLASS_STATISTICS_KEY);
    private ChartViewSettings recordedThroughput = new ChartViewSettings(RECORDED_THROUGHPUT_KEY);
    private GraphTypeConfig heapStatistics = new GraphTypeConfig(HEAP_STATISTICS_KEY);
    private GraphTypeConfig threadsStatistics = new GraphTypeConfig(THREADS_STATISTICS_KEY);
    private GraphTypeConfig gcActivity = new GraphTypeConfig(GC_ACTIVITY_KEY);
    private GraphTypeConfig cpuLoad = new GraphTypeConfig(CPU_LOAD_KEY);

    private Filters filters = new Filters();
    private MethodList exceptionalMethods = new MethodList();
    private MethodList ignoredMethods = new MethodList();
    private LogOutputSettings triggers = new LogOutputSettings();
    /**
     * Session settings and thread filters are stored directly on the template element, not inside
     * the view settings element.
     */
    private ConfigSection sessionSettings = new ConfigSection();
    private NameList threadFilters = new NameList(THREAD_FILTERS_KEY);
    /**
     * Kept as a field so readLegacyFilters can check whether legacy settings were found and
     * disable the reader after converting them.
     */
    private FilterSettingsParser legacyFilterReader = new FilterSettingsParser();

    /**
     * @return a group containing default excludes.
     */
    public static FilterGroup getDefaultExcludes() {
        // Builds a new group on each call, so callers may change it freely; the result is never
        // null and has no members when the excludes file could not be read.
        loadDefaultExcludes();
        return createExcludeGroup(defaultExcludes);
    }

    private static void loadDefaultExcludes() {
        // Reads the file at most once while the result is non-null; if readLines yields null, the
        // next call tries again.
        if (defaultExcludes == null) {
            File f = new File(ApplicationContext.getInstance().getConfigDir(), DEFAULT_EXCLUDES_FILE);
            defaultExcludes = FileUtils.readLines(f, FrontendApplication.getMainFrame());
        }
    }

    private static FilterGroup createExcludeGroup(List<String> defaultExcludes) {
        List<Filter> filters = new ArrayList<Filter>();
        // A null list produces a group with no members rather than failing.
        if (defaultExcludes != null) {
            for (String pattern : defaultExcludes) {
                Filter f = new Filter();
                // Patterns are trimmed, so surrounding whitespace in the file's lines is dropped.
                f.setPattern(pattern.trim());
                f.setMode(FilterMode.EXCLUSIVE);
                filters.add(f);
            }
        }

        FilterGroup defaultExcludeGroup = new FilterGroup();
        // The group itself is exclusive and carries a fixed label as its pattern.
        defaultExcludeGroup.setMode(FilterMode.EXCLUSIVE);
        defaultExcludeGroup.setPattern("Default excludes");
        defaultExcludeGroup.setMembers(filters);
        return defaultExcludeGroup;
    }

    @Override
    public void init() {
        // Each bind step reads the ApplicationContext singleton, so init requires it to be set up.
        // Filters, template settings and triggers are bound in that order after the base class
        // init.
        super.init();
        bindFilters();
        bindTemplate();
        bindTriggers();
    }

    private void bindFilters() {
        ProfilerSettings profilerSettings = ApplicationContext.getInstance().getProfilerSettings();
        FilterSet filterSet = profilerSettings.getFilterTemplate(profilerSettings.getDefaultFilterTemplateId());
        // A null filter set means no set exists for the default id, so the default excludes are
        // used instead.
        if (filterSet != null) {
            filterSet.copyFiltersInto(filters);
        } else {
            resetDefaultExcludes();
        }
    }

    /**
     * Clears the filters and adds a group of default excludes to the filter settings.
     * <p/>
     * This method can be used to rebind default excludes.
     */
    public void resetDefaultExcludes() {
        // Filters are cleared before loading, so when the excludes file is unavailable the filter
        // list ends up empty rather than keeping old entries.
        filters.getFilters().clear();
        loadDefaultExcludes();
        // Null only when reading the excludes file yielded nothing usable.
        if (defaultExcludes == null) {
            return;
        }
        addExcludeGroup(defaultExcludes);
    }

    private void bindTemplate() {
        ApplicationContext context = ApplicationContext.getInstance();
        ProfilingTemplate template = context.findTemplate(context.getProfilerSettings().getDefaultProfilingSettingsTemplateId());
        // Falls back to the first registered template when the default id matches none; with no
        // templates at all, templateId and the settings stay as they were.
        if (template == null) {
            List<ProfilingTemplate> templates = context.getTemplates();
            if (templates.size() > 0) {
                template = templates.get(0);
            }
        }

        if (template != null) {
            // The id is assigned before the settings copy, so the template's copySettingsTo sees
            // the bound id.
            templateId = template.getLabel();
            template.copySettingsTo(this);
        }
    }

    private void bindTriggers() {
        ProfilerSettings profilerSettings = ApplicationContext.getInstance().getProfilerSettings();
        TriggerGroup triggerGroup = profilerSettings.getTriggerSet(profilerSettings.getDefaultTriggerSetId());
        // Without a trigger set for the default id, the trigger list is emptied instead of being
        // left unchanged.
        if (triggerGroup != null) {
            triggerGroup.applyTo(triggers);
        } else {
            triggers.getTriggers().clear();
        }
    }

    private void addExcludeGroup(List<String> defaultExcludes) {
        // An empty list adds nothing, unlike getDefaultExcludes, which still returns a group
        // without members.
        if (defaultExcludes.size() == 0) {
            return;
        }

        FilterGroup defaultExcludeGroup = createExcludeGroup(defaultExcludes);
        filters.getFilters().add(defaultExcludeGroup);
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public boolean isAutoUpdateAllocationViews() {
        return autoUpdateAllocationViews;
    }

    public void setAutoUpdateAllocationViews(boolean autoUpdateAllocationViews) {
        this.autoUpdateAllocationViews = autoUpdateAllocationViews;
    }

    /**
     * @return the template object with the id set in this object.
     */
    public ProfilingTemplate getTemplate() {
        // An empty id short-circuits the lookup; any other id is passed to findTemplate, and its
        // result is returned as is.
        if (templateId.length() == 0) {
            return null;
        }
        return ApplicationContext.getInstance().findTemplate(templateId);
    }

    public Filters getFilters() {
        return filters;
    }

    public MethodList getExceptionalMethods() {
        return exceptionalMethods;
    }

    public MethodList getIgnoredMethods() {
        return ignoredMethods;
    }

    public LogOutputSettings getTriggers() {
        return triggers;
    }

    public void addListener(ChangeListener2 listener) {
        listeners.addLast(listener);
    }

    public void removeListener(ChangeListener2 listener) {
        listeners.remove(listener);
    }

    public void fireTemplateOpened(String sessionId) {
        // One event object is shared by all listeners of this call.
        ChartEvent evt = new ChartEvent(this, sessionId);
        for (ChangeListener2 listener : listeners) {
            listener.onSessionAdded(evt);
        }
    }

    public void fireTemplateClosed(String sessionId) {
        ChartEvent evt = new ChartEvent(this, sessionId);
        for (ChangeListener2 listener : listeners) {
            listener.onSessionRemoved(evt);
        }
    }

    public CallTreeConfig getInvocationView() {
        return invocationView;
    }

    public CallTreeConfig getHotspotsView() {
        return hotspotsView;
    }

    public CallTracerSettings getCallTracerView() {
        return callTracerView;
    }

    public DefaultViewSettings getMemoryView() {
        return memoryView;
    }

    public MethodDistributionConfig getMethodDistributionView() {
        return methodDistributionView;
    }

    public ThreadsHistoryConfig getThreadsHistoryView() {
        return threadsHistoryView;
    }

    public ThreadsMonitorSettings getThreadsMonitorView() {
        return threadsMonitorView;
    }

    public MonitorHistoryConfig getMonitorHistoryView() {
        return monitorHistoryView;
    }

    public MonitorHistoryTelemetryConfig getMonitorHistoryTelemetryView() {
        return monitorHistoryTelemetryView;
    }

    public MethodGraphConfig getMethodGraphView() {
        return methodGraphView;
    }

    public ClassMonitorSettings getClassMonitorView() {
        return classMonitorView;
    }

    public CumulativeSettings getAllocationsMonitorView() {
        return allocationsMonitorView;
    }

    public AllocationHotspotsConfig getAllocationHotspotsView() {
        return allocationHotspotsView;
    }

    public HeapWalkerViewConfig getHeapWalkerView() {
        return heapWalkerView;
    }

    public HistogramConfig getHeapWalkerClassesView() {
        return heapWalkerClassesView;
    }

    public CumulativeSettings getHeapWalkerAllocationsView() {
        return heapWalkerAllocationsView;
    }

    public HeapWalkerBiggestObjectsConfig getHeapWalkerBiggestObjectsView() {
        return heapWalkerBiggestObjectsView;
    }

    public HeapWalkerReferencesConfig getHeapWalkerReferencesView() {
        return heapWalkerReferencesView;
    }

    public ChartViewSettings getGraphView(TelemetryType telemetryType) {
        // Maps a telemetry type to its config, for example CPU_LOAD returns cpuLoad. Any other
        // constant throws an AssertionError instead of returning null.
        switch (telemetryType) {
            case OBJECT_STATISTICS:
                return objectStatistics;
            case CLASS_STATISTICS:
                return classStatistics;
            case RECORDED_THROUGHPUT:
                return recordedThroughput;
            case HEAP_STATISTICS:
                return heapStatistics;
            case THREAD_STATISTICS:
                return threadsStatistics;
            case GC_STATISTICS:
                return gcActivity;
            case CPU_LOAD:
                return cpuLoad;
            default:
                throw new AssertionError("Invalid graph view type: " + telemetryType);
        }
    }

    public ChartViewSettings getHeapWalkerChronoView() {
        return heapWalkerChronoView;
    }

    public ClassTrackerSettings getClassTrackerView() {
        return classTrackerView;
    }

    public ConfigSection getSessionSettings() {
        return sessionSettings;
    }

    public NameList getThreadFilters() {
        return threadFilters;
    }

    @Override
    public void writeXml(Element e) {
        // The base class data is written first, then the template id and flag, then the filters,
        // triggers, view settings, session settings and thread filters.
        super.writeXml(e);

        writeString(e, TEMPLATE_ID_KEY, templateId);
        writeBoolean(e, AUTO_UPDATE_ALLOCATION_VIEWS_KEY, autoUpdateAllocationViews);

        // Filters, exceptional methods and ignored methods each go into their own child element;
        // readFilters expects exactly these element names.
        writeFilters(e);
        writeTriggers(e);

        // All view and telemetry configs write into one shared viewSettings child, each under its
        // own key, and readXml reads them back from that same child.
        Element elViews = new Element(VIEW_SETTINGS_KEY);
        invocationView.writeXml(elViews);
        hotspotsView.writeXml(elViews);
        callTracerView.writeXml(elViews);
        memoryView.writeXml(elViews);
        methodDistributionView.writeXml(elViews);
        threadsHistoryView.writeXml(elViews);
        monitorHistoryView.writeXml(elViews);
        monitorHistoryTelemetryView.writeXml(elViews);
        threadsMonitorView.writeXml(elViews);
        methodGraphView.writeXml(elViews);

        classMonitorView.writeXml(elViews);
        allocationsMonitorView.writeXml(elViews);
        allocationHotspotsView.writeXml(elViews);
        heapWalkerView.writeXml(elViews);
        heapWalkerClassesView.writeXml(elViews);
        heapWalkerAllocationsView.writeXml(elViews);
        heapWalkerBiggestObjectsView.writeXml(elViews);
        heapWalkerReferencesView.writeXml(elViews);
        heapWalkerChronoView.writeXml(elViews);
        classTrackerView.writeXml(elViews);

        objectStatistics.writeXml(elViews);
        classStatistics.writeXml(elViews);
        recordedThroughput.writeXml(elViews);
        heapStatistics.writeXml(elViews);
        threadsStatistics.writeXml(elViews);
        gcActivity.writeXml(elViews);
        cpuLoad.writeXml(elViews);

        e.addContent(elViews);
        
        sessionSettings.writeXml(e);
        threadFilters.writeXml(e);
    }

    private void writeFilters(Element e) {
        // This literal tag must match the one readFilters looks up.
        Element elFilters = new Element("filters");
        
        filters.writeXml(elFilters);
        e.addContent(elFilters);

        Element elExceptionalMethods = new Element(EXCEPTIONAL_METHODS_KEY);
        exceptionalMethods.writeXml(elExceptionalMethods);
        e.addContent(elExceptionalMethods);

        Element elIgnoredMethods = new Element(IGNORED_METHODS_KEY);
        ignoredMethods.writeXml(elIgnoredMethods);
        e.addContent(elIgnoredMethods);
    }

    private void writeTriggers(Element e) {
        Element elTriggers = new Element("triggers");
        triggers.writeXml(elTriggers);
        e.addContent(elTriggers);
    }

    @Override
    public void readXml(Element e) {
        // The current field values are passed as fallbacks, so attributes missing from e keep what
        // the object already holds.
        super.readXml(e);

        templateId = readString(e, TEMPLATE_ID_KEY, templateId);
        autoUpdateAllocationViews = readBoolean(e, AUTO_UPDATE_ALLOCATION_VIEWS_KEY, autoUpdateAllocationViews);

        // Filters are read before the legacy conversion at the end, so legacy patterns are added
        // on top of the filters just read.
        readFilters(e);
        readTriggers(e);

        Element elViews = e.getChild(VIEW_SETTINGS_KEY);
        // A missing viewSettings element leaves every view config unchanged.
        if (elViews != null) {
            invocationView.readXml(elViews);
            hotspotsView.readXml(elViews);
            callTracerView.readXml(elViews);
            memoryView.readXml(elViews);
            methodDistributionView.readXml(elViews);
            threadsHistoryView.readXml(elViews);
            monitorHistoryView.readXml(elViews);
            monitorHistoryTelemetryView.readXml(elViews);
            threadsMonitorView.readXml(elViews);
            methodGraphView.readXml(elViews);

            classMonitorView.readXml(elViews);
            allocationsMonitorView.readXml(elViews);
            allocationHotspotsView.readXml(elViews);
            heapWalkerView.readXml(elViews);
            heapWalkerClassesView.readXml(elViews);
            heapWalkerAllocationsView.readXml(elViews);
            heapWalkerBiggestObjectsView.readXml(elViews);
            heapWalkerReferencesView.readXml(elViews);
            heapWalkerChronoView.readXml(elViews);
            classTrackerView.readXml(elViews);
            
            objectStatistics.readXml(elViews);
            classStatistics.readXml(elViews);
            recordedThroughput.readXml(elViews);
            heapStatistics.readXml(elViews);
            threadsStatistics.readXml(elViews);
            gcActivity.readXml(elViews);
            cpuLoad.readXml(elViews);
        }
        
        sessionSettings.readXml(e);
        // NameList.readXml clears the list first, so a missing threadFilters element leaves it
        // empty.
        threadFilters.readXml(e);
        
        // read legacy include and exclude settings
        readLegacyFilters(e);
    }

    /**
     * Active legacy settings are converted into filters. Inclusive patterns become top-level
     * INCLUSIVE filters, added untrimmed. Exclusive patterns become one trimmed exclude group, or
     * nothing when the list is empty.
     */
    private void readLegacyFilters(Element e) {
        legacyFilterReader.read(e);
        if (legacyFilterReader.isActive()) {
            if (legacyFilterReader.isInclusive()) {
                for (String pattern : legacyFilterReader.getPatterns())  {
                    Filter filter = new Filter();
                    filter.setPattern(pattern);
                    filter.setMode(FilterMode.INCLUSIVE);
                    filters.getFilters().add(filter);
                }
            } else {
                addExcludeGroup(legacyFilterReader.getPatterns());                
            }

            // Runs only after a conversion.
            legacyFilterReader.disable();
        }
    }

    private void readFilters(Element e) {
        Element elFilters = e.getChild("filters");
        // Each of the three children is optional; a missing one keeps the current filters or
        // method list.
        if (elFilters != null) {
            filters.readXml(elFilters);
        }

        Element elExceptionalMethods = e.getChild(EXCEPTIONAL_METHODS_KEY);
        if (elExceptionalMethods != null) {
            exceptionalMethods.readXml(elExceptionalMethods);
        }

        Element elIgnoredMethods = e.getChild(IGNORED_METHODS_KEY);
        if (elIgnoredMethods != null) {
            ignoredMethods.readXml(elIgnoredMethods);
        }
    }

    private void readTriggers(Element e) {
        Element elTriggers = e.getChild("triggers");
        // A missing triggers element keeps the current triggers rather than clearing them.
        if (elTriggers == null) {
            return;
        }
        triggers.readXml(elTriggers);
    }

    @Override
    public void copySettingsTo(Persistable other) {
        super.copySettingsTo(other);

        // Targets that are not ProfileTemplate instances receive only what the base class copies.
        if (other instanceof ProfileTemplate) {
            ProfileTemplate otherTemplate = (ProfileTemplate) other;

            // From the profiling config only these three flags are pushed into the other template;
            // its other values are left to super.copySettingsTo.
            ProfilingConfig config = otherTemplate.getProfilingConfig();
            ProfilingConfig myConfig = getProfilingConfig();
            config.setRecordCpuOnStartup(myConfig.isRecordCpuOnStartup());
            config.setRecordAllocOnStartup(myConfig.isRecordAllocOnStartup());
            config.setEnableTriggersOnStartup(myConfig.isEnableTriggersOnStartup());

            // The private fields of the other instance are assigned directly, which is allowed
            // because both objects are of the same class.
            otherTemplate.templateId = templateId;
            otherTemplate.autoUpdateAllocationViews = autoUpdateAllocationViews;

            // This also copies the exceptional and ignored method lists, which copySettingsTo does
            // not copy on its own.
            copyViewSettings(otherTemplate);

            // Filters and triggers go through the XML round trip; session settings and thread
            // filters use their own copyTo, which replaces the target's content.
            copySetting(filters, otherTemplate.getFilters());
            copySetting(triggers, otherTemplate.getTriggers());
            sessionSettings.copyTo(otherTemplate.sessionSettings);
            threadFilters.copyTo(otherTemplate.threadFilters);
        }
    }

    /**
     * Copies only the view and telemetry configs plus the two method lists. The template id, flag,
     * filters, triggers, session settings and thread filters are left untouched.
     */
    public void copyViewSettings(ProfileTemplate otherTemplate) {
        copySetting(invocationView, otherTemplate.invocationView);
        copySetting(hotspotsView, otherTemplate.hotspotsView);
        copySetting(callTracerView, otherTemplate.callTracerView);
        copySetting(memoryView, otherTemplate.memoryView);
        copySetting(methodDistributionView, otherTemplate.methodDistributionView);
        copySetting(threadsHistoryView, otherTemplate.threadsHistoryView);
        copySetting(monitorHistoryView, otherTemplate.monitorHistoryView);
        copySetting(monitorHistoryTelemetryView, otherTemplate.monitorHistoryTelemetryView);
        copySetting(threadsMonitorView, otherTemplate.threadsMonitorView);
        copySetting(methodGraphView, otherTemplate.methodGraphView);

        copySetting(classMonitorView, otherTemplate.classMonitorView);
        copySetting(allocationsMonitorView, otherTemplate.allocationsMonitorView);
        copySetting(allocationHotspotsView, otherTemplate.allocationHotspotsView);
        copySetting(heapWalkerView, otherTemplate.heapWalkerView);
        copySetting(heapWalkerClassesView, otherTemplate.heapWalkerClassesView);
        copySetting(heapWalkerAllocationsView, otherTemplate.heapWalkerAllocationsView);
        copySetting(heapWalkerBiggestObjectsView, otherTemplate.heapWalkerBiggestObjectsView);
        copySetting(heapWalkerReferencesView, otherTemplate.heapWalkerReferencesView);
        copySetting(heapWalkerChronoView, otherTemplate.heapWalkerChronoView);
        copySetting(classTrackerView, otherTemplate.classTrackerView);

        copySetting(objectStatistics, otherTemplate.objectStatistics);
        copySetting(classStatistics, otherTemplate.classStatistics);
        copySetting(recordedThroughput, otherTemplate.recordedThroughput);
        copySetting(heapStatistics, otherTemplate.heapStatistics);
        copySetting(threadsStatistics, otherTemplate.threadsStatistics);
        copySetting(gcActivity, otherTemplate.gcActivity);
        copySetting(cpuLoad, otherTemplate.cpuLoad);

        // The method lists travel with the view settings here, so copySettingsTo gets them through
        // this call.
        copySetting(exceptionalMethods, otherTemplate.exceptionalMethods);
        copySetting(ignoredMethods, otherTemplate.ignoredMethods);
    }
    
    private void copySetting(ConfigBase sourceSetting, ConfigBase destSetting) {
        // The transfer goes through the XML form, so any ConfigBase pair works. The copy
        // direction is source to destination.
        destSetting.fromXmlString(sourceSetting.toXmlString());
    }

}
