/*
 * Holds one saved profiling session configuration: an id, a name, a few frontend-only values, a
 * ProfilingConfig with the profiling options, and a map of allocation flags. readFrom puts every
 * value as an attribute of a JDOM element and adds the annotation flags as a child element.
 * writeTo reads the values back, using the current value for any missing attribute; writeXml and
 * readXml only delegate to these two. Both methods keep the element they last handled in
 * savedConf, which getSavedConf also fills lazily from the current state. copySettingsTo copies
 * most profiling options onto another instance, but not the id, the name, the startup recording
 * flags or the allocation flags.
 */
package com.zendeno.frontend.settings2;

import com.A.A.B.chooser.Labeled;
import com.A.A.B.chooser.NamedItem;
import com.zendeno.core.comm.message.AllocTreeRecording;
import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.core.comm.message.RecordingType;
import com.zendeno.core.comm.message.TimeType;
import com.zendeno.frontend.config.ProfilerSettings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.Element;

public class Persistable extends ConfigBase implements NamedItem, Labeled {
    /**
     * Attribute names read directly by readAllocationFlags; readFrom never writes them, so they
     * are present in an element only if some other code put them there.
     */
    public static final String DISABLE_ALLOCATIONS_MONITOR = "disableAllocationsMonitor";
    public static final String ENABLE_ALLOC_CLASS_RESOLUTION = "enableAllocClassResolution";

    private static final String SESSION_CONF_ELEMENT = "savedSessionConf"; // NOI18N
    private static final String NAME_KEY = "name"; // NOI18N
    private static final String START_FROZEN_KEY = "startFrozen"; // NOI18N
    private static final String RECORD_CPU_ON_STARTUP_KEY = "recordCPUOnStartup"; // NOI18N
    private static final String RECORD_ALLOC_ON_STARTUP_KEY = "recordAllocOnStartup"; // NOI18N
    private static final String ENABLE_TRIGGERS_ON_STARTUP_KEY = "enableTriggersOnStartup"; // NOI18N
    private static final String VM_CANNOT_EXIT_KEY = "vmCannotExit"; // NOI18N
    private static final String INSTRUMENTATION_TYPE_KEY = "instrumentationType"; // NOI18N
    private static final String SAMPLING_NO_FILTERS_KEY = "samplingNoFilters"; // NOI18N
    private static final String LINE_NUMBERS_KEY = "lineNumbers"; // NOI18N
    private static final String SAMPLING_FREQUENCY_KEY = "samplingFrequency"; // NOI18N
    private static final String TIME_TYPE_KEY = "timeType"; // NOI18N
    private static final String DISABLE_CPU_PROFILING_KEY = "disableCPUProfiling"; // NOI18N
    private static final String ALLOC_TREE_RECORDING_TYPE_KEY = "allocTreeRecordingType"; // NOI18N
    private static final String DISABLE_MONITOR_CONTENTIONS_KEY = "disableMonitorContentions"; // NOI18N
    private static final String AUTO_UPDATE_PERIOD_LONG_KEY = "autoUpdatePeriodLong"; // NOI18N
    private static final String AUTO_UPDATE_PERIOD_SHORT_KEY = "autoUpdatePeriodShort"; // NOI18N
    private static final String ID_KEY = "id"; // NOI18N
    private static final String COMPONENT_DETECTION_KEY = "componentDetection"; // NOI18N
    private static final String URL_RETAINED_PARAMETERS_KEY = "urlRetainedParameters"; // NOI18N
    private static final String CHRONO_HEAP_KEY = "chronoHeap"; // NOI18N
    private static final String FILTERED_ANNOTATIONS_KEY = "filteredAnnotations"; // NOI18N
    private static final String ALL_URLS_KEY = "allUrls"; // NOI18N
    private static final String ANNOTATION_CAP_KEY = "annotationCap"; // NOI18N
    private static final String SHOW_SYSTEM_THREADS_KEY = "showSystemThreads"; // NOI18N
    private static final String LIBRARY_DEBUG_PARAMETERS_KEY = "libraryDebugParameters"; // NOI18N
    private static final String UTIL_CONCURRENT_HANDLING_KEY = "utilConcurrentHandling"; // NOI18N
    private static final String EXCEPTIONAL_CAP_KEY = "exceptionalCap"; // NOI18N
    private static final String EXCEPTIONAL_TIME_TYPE_KEY = "exceptionalTimeType"; // NOI18N
    private static final String AUTO_TUNE_INSTRUMENTATION_KEY = "autoTuneInstrumentation"; // NOI18N
    private static final String AUTO_TUNE_MIN_PER_MILLE_KEY = "autoTuneMinPerMille"; // NOI18N
    private static final String AUTO_TUNE_MAX_AVERAGE_KEY = "autoTuneMaxAverage"; // NOI18N
    private static final String ANNOTATIONS_ELEMENT = "annotations"; // NOI18N
    private static final String ANNOTATION_ELEMENT = "annotation"; // NOI18N
    private static final String TYPE_KEY = "type"; // NOI18N
    private static final String ENABLED_KEY = "enabled"; // NOI18N

    /**
     * Sorts integer keys from largest to smallest, so writeAnnotations emits annotation entries in
     * descending key order.
     */
    private static final Comparator<Integer> REVERSE_ORDER = new Comparator<Integer>() {
        public int compare(Integer o1, Integer o2) {
            return o2.compareTo(o1);
        }
    };

    /**
     * An empty id means none has been assigned; writeTo replaces an empty id with a freshly
     * generated one.
     */
    private String id = "";
    private String name = "";
    private boolean startFrozen = false;
    private int autoUpdatePeriodLong = 5;
    private int autoUpdatePeriodShort = 2;
    private ProfilingConfig settings;
    /**
     * The element most recently written or read; getSavedConf builds a new one from the current
     * state only while this is null.
     */
    private Element savedConf;
    /**
     * Filled only by readAllocationFlags and returned as the same instance by getAllocationFlags,
     * so callers see later reloads and their own changes in one shared map.
     */
    private Map<String, Boolean> allocationFlags;

    protected ProfilerSettings profilerSettings; // not persisted

    private String libraryDebugParameters = "";

    public Persistable() {
        settings = new ProfilingConfig();
        profilerSettings = ApplicationContext.getInstance().getSettings();
        allocationFlags = new HashMap<String, Boolean>();
    }

    public void generateNewId() {
        id = ApplicationContext.getInstance().generateId();
    }

    /**
     * Drops the cached element and snapshots the current state into a new one; without this,
     * getSavedConf would keep returning the older snapshot.
     */
    public void resetSavedConf() {
        savedConf = null;
        savedConf = new Element(SESSION_CONF_ELEMENT);
        readFrom(savedConf);
    }

    /**
     * Changes made through the setters do not show here until resetSavedConf, readFrom or writeTo
     * replaces the cached element.
     */
    public Element getSavedConf() {
        if (savedConf == null) {
            savedConf = new Element(SESSION_CONF_ELEMENT);
            readFrom(savedConf);
        }
        return savedConf;
    }

    public Map<String, Boolean> getAllocationFlags() {
        return allocationFlags;
    }

    public ProfilingConfig getSettings() {
        return settings;
    }

    public ProfilingConfig getProfilingConfig() {
        return getSettings();
    }

    /**
     * The label is the id, while toString returns the name.
     */
    public String getLabel() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartFrozen(boolean startFrozen) {
        this.startFrozen = startFrozen;
    }

    public boolean isStartFrozen() {
        return startFrozen;
    }

    public void setVmCannotExit(boolean vmCannotExit) {
        settings.setVmCannotExit(vmCannotExit);
    }

    public boolean isVmCannotExit() {
        return settings.isVmCannotExit();
    }

    public void setShowSystemThreads(boolean showSystemThreads) {
        settings.setShowSystemThreads(showSystemThreads);
    }

    public boolean isShowSystemThreads() {
        return settings.isShowSystemThreads();
    }

    public void setUtilConcurrentHandling(boolean utilConcurrentHandling) {
        settings.setUtilConcurrentHandling(utilConcurrentHandling);
    }

    public boolean isUtilConcurrentHandling() {
        return settings.isUtilConcurrentHandling();
    }

    public boolean isDisableCpuProfiling() {
        return settings.isDisableCPUProfiling();
    }

    public void setDisableCpuProfiling(boolean disableCpuProfiling) {
        settings.setDisableCPUProfiling(disableCpuProfiling);
    }

    public boolean isDisableMonitorContentions() {
        return settings.isDisableMonitorContentions();
    }

    public void setDisableMonitorContentions(boolean disableMonitorContentions) {
        settings.setDisableMonitorContentions(disableMonitorContentions);
    }

    public int getAutoUpdatePeriodLong() {
        return autoUpdatePeriodLong;
    }

    public void setAutoUpdatePeriodLong(int autoUpdatePeriodLong) {
        this.autoUpdatePeriodLong = autoUpdatePeriodLong;
    }

    public int getAutoUpdatePeriodShort() {
        return autoUpdatePeriodShort;
    }

    public void setAutoUpdatePeriodShort(int autoUpdatePeriodShort) {
        this.autoUpdatePeriodShort = autoUpdatePeriodShort;
    }

    public String getLibraryDebugParameters() {
        return libraryDebugParameters;
    }

    public void setLibraryDebugParameters(String libraryDebugParameters) {
        this.libraryDebugParameters = libraryDebugParameters;
    }

    /**
     * Gives a new configuration its own id.
     */
    public void init() {
        generateNewId();
    }

    /**
     * The state is stored through readFrom and loaded back through writeTo.
     */
    @Override
    public void writeXml(Element e) {
        readFrom(e);
    }

    @Override
    public void readXml(Element e) {
        writeTo(e);
    }

    @Override
    public void readFrom(Element e) {
        // The passed element becomes the cached saved configuration, so getSavedConf afterwards
        // returns the element most recently written to.
        savedConf = e;

        putAttribute(e, ID_KEY, id);
        putAttribute(e, NAME_KEY, name);
        putBooleanAttribute(e, START_FROZEN_KEY, startFrozen);
        putBooleanAttribute(e, RECORD_CPU_ON_STARTUP_KEY, settings.isRecordCpuOnStartup());
        putBooleanAttribute(e, VM_CANNOT_EXIT_KEY, settings.isVmCannotExit());
        // Enum values are stored by their numeric id; writeTo turns them back with the matching
        // fromId.
        putIntAttribute(e, INSTRUMENTATION_TYPE_KEY, settings.getInstrumentationType().getId());
        putBooleanAttribute(e, SAMPLING_NO_FILTERS_KEY, settings.isSamplingNoFilters());
        putBooleanAttribute(e, LINE_NUMBERS_KEY, settings.isSkipNativeFrames());
        putIntAttribute(e, SAMPLING_FREQUENCY_KEY, settings.getCallStackSamplingMilliSecs());
        putIntAttribute(e, TIME_TYPE_KEY, settings.getTimeType().getId());
        putBooleanAttribute(e, DISABLE_CPU_PROFILING_KEY, settings.isDisableCPUProfiling());
        putBooleanAttribute(e, RECORD_ALLOC_ON_STARTUP_KEY, settings.isRecordAllocOnStartup());
        putBooleanAttribute(e, ENABLE_TRIGGERS_ON_STARTUP_KEY, settings.isEnableTriggersOnStartup());
        putIntAttribute(e, ALLOC_TREE_RECORDING_TYPE_KEY, settings.getAllocTreeRecordingType().getId());
        putBooleanAttribute(e, DISABLE_MONITOR_CONTENTIONS_KEY, settings.isDisableMonitorContentions());
        putBooleanAttribute(e, COMPONENT_DETECTION_KEY, settings.isComponentDetectionEnabled());
        putAttribute(e, URL_RETAINED_PARAMETERS_KEY, String.valueOf(settings.getUrlRetainedParameters()));
        putBooleanAttribute(e, CHRONO_HEAP_KEY, settings.isChronoHeap());
        putIntAttribute(e, AUTO_UPDATE_PERIOD_LONG_KEY, autoUpdatePeriodLong);
        putIntAttribute(e, AUTO_UPDATE_PERIOD_SHORT_KEY, autoUpdatePeriodShort);
        putBooleanAttribute(e, FILTERED_ANNOTATIONS_KEY, settings.isFilteredAnnotations());
        putBooleanAttribute(e, ALL_URLS_KEY, settings.isAllUrls());
        putIntAttribute(e, ANNOTATION_CAP_KEY, settings.getAnnotationCap());
        putBooleanAttribute(e, SHOW_SYSTEM_THREADS_KEY, settings.isShowSystemThreads());
        putBooleanAttribute(e, UTIL_CONCURRENT_HANDLING_KEY, settings.isUtilConcurrentHandling());
        putAttribute(e, LIBRARY_DEBUG_PARAMETERS_KEY, libraryDebugParameters);
        // These five attributes are paired with settings by position, not by name: exceptionalCap
        // holds the annotation depth, exceptionalTimeType the exceptional cap,
        // autoTuneInstrumentation the auto-tune max average flag, autoTuneMaxAverage the min per
        // mille, and autoTuneMinPerMille the exceptional time type. writeTo reads them back with
        // exactly this pairing, so both methods must change together.
        putIntAttribute(e, EXCEPTIONAL_CAP_KEY, settings.getAnnotationDepth());
        putIntAttribute(e, EXCEPTIONAL_TIME_TYPE_KEY, settings.getExceptionalCap());
        putBooleanAttribute(e, AUTO_TUNE_INSTRUMENTATION_KEY, settings.isAutoTuneMaxAverage());
        putIntAttribute(e, AUTO_TUNE_MAX_AVERAGE_KEY, settings.getAutoTuneMinPerMille());
        putIntAttribute(e, AUTO_TUNE_MIN_PER_MILLE_KEY, settings.getExceptionalTimeType());

        // The annotation flags go into an annotations child element appended after the attributes.
        writeAnnotations(e);
    }

    @Override
    public void writeTo(Element e) {
        savedConf = e;

        // Every read passes the current value as the default, so a missing attribute keeps what
        // this object already holds instead of resetting it.
        id = getStringAttribute(e, ID_KEY, id);
        // An element with no id or an empty id gets a newly generated one, so a loaded
        // configuration is not left without an id.
        if (id.length() == 0) {
            id = ApplicationContext.getInstance().generateId();
        }
        name = getStringAttribute(e, NAME_KEY, name);
        startFrozen = getBooleanAttribute(e, START_FROZEN_KEY, startFrozen);
        settings.setRecordCpuOnStartup(getBooleanAttribute(e, RECORD_CPU_ON_STARTUP_KEY, settings.isRecordCpuOnStartup()));
        settings.setVmCannotExit(getBooleanAttribute(e, VM_CANNOT_EXIT_KEY, settings.isVmCannotExit()));
        settings.setInstrumentationType(RecordingType.fromId(getIntAttribute(e, INSTRUMENTATION_TYPE_KEY, settings.getInstrumentationType().getId())));
        settings.setSamplingNoFilters(getBooleanAttribute(e, SAMPLING_NO_FILTERS_KEY, settings.isSamplingNoFilters()));
        settings.setSkipNativeFrames(getBooleanAttribute(e, LINE_NUMBERS_KEY, settings.isSkipNativeFrames()));
        settings.setCallStackSamplingMilliSecs(getIntAttribute(e, SAMPLING_FREQUENCY_KEY, settings.getCallStackSamplingMilliSecs()));
        settings.setTimeType(TimeType.fromId(getIntAttribute(e, TIME_TYPE_KEY, settings.getTimeType().getId())));
        settings.setDisableCPUProfiling(getBooleanAttribute(e, DISABLE_CPU_PROFILING_KEY, settings.isDisableCPUProfiling()));
        settings.setRecordAllocOnStartup(getBooleanAttribute(e, RECORD_ALLOC_ON_STARTUP_KEY, settings.isRecordAllocOnStartup()));
        settings.setEnableTriggersOnStartup(getBooleanAttribute(e, ENABLE_TRIGGERS_ON_STARTUP_KEY, settings.isEnableTriggersOnStartup()));
        settings.setAllocTreeRecordingType(AllocTreeRecording.fromId(getIntAttribute(e, ALLOC_TREE_RECORDING_TYPE_KEY, settings.getAllocTreeRecordingType().getId())));
        settings.setDisableMonitorContentions(getBooleanAttribute(e, DISABLE_MONITOR_CONTENTIONS_KEY, settings.isDisableMonitorContentions()));
        settings.setComponentDetectionEnabled(getBooleanAttribute(e, COMPONENT_DETECTION_KEY, settings.isComponentDetectionEnabled()));
        settings.setUrlRetainedParameters(getStringAttribute(e, URL_RETAINED_PARAMETERS_KEY, settings.getUrlRetainedParameters()));
        settings.setChronoHeap(getBooleanAttribute(e, CHRONO_HEAP_KEY, settings.isChronoHeap()));
        settings.setFilteredAnnotations(getBooleanAttribute(e, FILTERED_ANNOTATIONS_KEY, settings.isFilteredAnnotations()));
        settings.setAllUrls(getBooleanAttribute(e, ALL_URLS_KEY, settings.isAllUrls()));
        settings.setAnnotationCap(getIntAttribute(e, ANNOTATION_CAP_KEY, settings.getAnnotationCap()));
        settings.setShowSystemThreads(getBooleanAttribute(e, SHOW_SYSTEM_THREADS_KEY, settings.isShowSystemThreads()));
        settings.setUtilConcurrentHandling(getBooleanAttribute(e, UTIL_CONCURRENT_HANDLING_KEY, settings.isUtilConcurrentHandling()));

        // Read back with the same key-to-setting pairing that readFrom uses, e.g. the
        // exceptionalCap attribute restores the annotation depth.
        settings.setAnnotationDepth(getIntAttribute(e, EXCEPTIONAL_CAP_KEY, settings.getAnnotationDepth()));
        settings.setExceptionalCap(getIntAttribute(e, EXCEPTIONAL_TIME_TYPE_KEY, settings.getExceptionalCap()));
        settings.setAutoTuneMaxAverage(getBooleanAttribute(e, AUTO_TUNE_INSTRUMENTATION_KEY, settings.isAutoTuneMaxAverage()));
        settings.setAutoTuneMinPerMille(getIntAttribute(e, AUTO_TUNE_MAX_AVERAGE_KEY, settings.getAutoTuneMinPerMille()));
        settings.setExceptionalTimeType(getIntAttribute(e, AUTO_TUNE_MIN_PER_MILLE_KEY, settings.getExceptionalTimeType()));
        libraryDebugParameters = getStringAttribute(e, LIBRARY_DEBUG_PARAMETERS_KEY, libraryDebugParameters);

        autoUpdatePeriodLong = getIntAttribute(e, AUTO_UPDATE_PERIOD_LONG_KEY, autoUpdatePeriodLong);
        autoUpdatePeriodShort = getIntAttribute(e, AUTO_UPDATE_PERIOD_SHORT_KEY, autoUpdatePeriodShort);

        // Annotations are restored after the plain attributes. readAnnotations calls
        // setAllFilters(true) first, so an element without an annotations child still resets the
        // filters.
        readAnnotations(e);

        // The allocation flags are rebuilt from this element alone each time a configuration is
        // loaded.
        readAllocationFlags(e);
    }

    private void readAllocationFlags(Element e) {
        // Cleared first so that flags from a previously loaded element do not carry over.
        allocationFlags.clear();

        final String disableAllocMonitor = e.getAttributeValue(DISABLE_ALLOCATIONS_MONITOR);
        // disableAllocationsMonitor is recorded only when its value is exactly true; any other
        // value, including TRUE, leaves no entry.
        if (disableAllocMonitor != null && disableAllocMonitor.equals("true")) {
            allocationFlags.put(DISABLE_ALLOCATIONS_MONITOR, Boolean.TRUE);
        }

        final String allocClassResolution = e.getAttributeValue(ENABLE_ALLOC_CLASS_RESOLUTION);
        // enableAllocClassResolution is kept whenever present: true maps to TRUE, any other text
        // such as yes maps to FALSE, and an absent attribute leaves no entry.
        if (allocClassResolution != null) {
            allocationFlags.put(ENABLE_ALLOC_CLASS_RESOLUTION, allocClassResolution.equals("true") ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    @Override
    public String toString() {
        return name;
    }

    private void writeAnnotations(Element e) {
        Element annotationElement = new Element(ANNOTATIONS_ELEMENT);

        // With the reverse comparator, flags with keys {1, 3, 2} are iterated as 3, 2, 1.
        Map<Integer, Boolean> sortedMap = new TreeMap<Integer, Boolean>(REVERSE_ORDER);
        sortedMap.putAll(settings.getAnnotationFlags());
        List<Element> list = new ArrayList<Element>(sortedMap.size());
        Set<Map.Entry<Integer, Boolean>> entrySet = sortedMap.entrySet();
        for (Map.Entry<Integer, Boolean> entry : entrySet) {
            Element elem = new Element(ANNOTATION_ELEMENT);
            // The key is stored with its sign flipped, e.g. key 3 is written as type -3, and
            // readAnnotations negates it back to 3.
            putAttribute(elem, TYPE_KEY, String.valueOf(-entry.getKey().intValue()));
            putAttribute(elem, ENABLED_KEY, entry.getValue().toString());
            list.add(elem);
        }
        annotationElement.setContent(list);

        e.addContent(annotationElement);
    }

    private void readAnnotations(Element e) {
        // All filters are reset before the stored flags are applied, so any type not listed in the
        // element keeps the reset state.
        settings.setAllFilters(true);

        Element annotationElement = e.getChild(ANNOTATIONS_ELEMENT);
        if (annotationElement == null) return;

        @SuppressWarnings("unchecked")
        List<Element> list = annotationElement.getChildren(ANNOTATION_ELEMENT);
        for (Element elem : list) {
            // Negation undoes the sign flip from writeAnnotations; a missing or zero type yields 0
            // and is skipped, so a flag stored under key 0 is not restored.
            int type = -getIntAttribute(elem, TYPE_KEY, 0);
            if (type == 0) continue;
            // An entry without an enabled attribute counts as disabled.
            boolean enabled = getBooleanAttribute(elem, ENABLED_KEY, false);
            settings.setAnnotationEnabled(type, enabled);
        }
    }

    /**
     * Copies the profiling settings of this configuration to the passed one.
     * @param to copy to
     */
    public void copySettingsTo(Persistable to) {
        // Only values on the target are overwritten; its id, name, allocation flags and the three
        // startup recording flags stay as they were.
        to.setStartFrozen(isStartFrozen());
        to.setAutoUpdatePeriodLong(getAutoUpdatePeriodLong());
        to.setAutoUpdatePeriodShort(getAutoUpdatePeriodShort());
        to.setLibraryDebugParameters(getLibraryDebugParameters());

        ProfilingConfig toSettings = to.getSettings();
        ProfilingConfig fromSettings = getSettings();
        toSettings.setAllocTreeRecordingType(fromSettings.getAllocTreeRecordingType());
        toSettings.setShowSystemThreads(fromSettings.isShowSystemThreads());
        toSettings.setUtilConcurrentHandling(fromSettings.isUtilConcurrentHandling());
        toSettings.setDisableCPUProfiling(fromSettings.isDisableCPUProfiling());
        toSettings.setDisableMonitorContentions(fromSettings.isDisableMonitorContentions());
        toSettings.setTimeType(fromSettings.getTimeType());
        toSettings.setInstrumentationType(fromSettings.getInstrumentationType());
        toSettings.setCallStackSamplingMilliSecs(fromSettings.getCallStackSamplingMilliSecs());
        toSettings.setSamplingNoFilters(fromSettings.isSamplingNoFilters());
        toSettings.setVmCannotExit(fromSettings.isVmCannotExit());
        toSettings.setSkipNativeFrames(fromSettings.isSkipNativeFrames());
        toSettings.setComponentDetectionEnabled(fromSettings.isComponentDetectionEnabled());
        toSettings.setUrlRetainedParameters(fromSettings.getUrlRetainedParameters());
        toSettings.setChronoHeap(fromSettings.isChronoHeap());
        toSettings.setFilteredAnnotations(fromSettings.isFilteredAnnotations());
        toSettings.setAllUrls(fromSettings.isAllUrls());
        toSettings.setAnnotationCap(fromSettings.getAnnotationCap());
        // The annotation flags are passed as a new HashMap, so the target is not handed the
        // source's map instance.
        toSettings.setAnnotationFlags(new HashMap<Integer, Boolean>(fromSettings.getAnnotationFlags()));
        toSettings.setAnnotationDepth(fromSettings.getAnnotationDepth());
        toSettings.setExceptionalCap(fromSettings.getExceptionalCap());
        toSettings.setAutoTuneMaxAverage(fromSettings.isAutoTuneMaxAverage());
        toSettings.setAutoTuneMinPerMille(fromSettings.getAutoTuneMinPerMille());
        toSettings.setExceptionalTimeType(fromSettings.getExceptionalTimeType());
    }
}
