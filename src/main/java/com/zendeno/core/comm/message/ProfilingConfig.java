/*
 * Mutable holder of profiling settings that, as a Request, also crosses the wire. Only part of it
 * is serialized: writeTo sends protocolVersion, the length-prefixed UTF-8 exportPath and then
 * description, while readFrom restores only protocolVersion and exportPath. The other settings are
 * plain fields with accessors. matchesConfig compares one subset of them between two instances and
 * copyFrom transfers a different subset, so neither one covers every field. Annotation switches
 * live in one map keyed by negative ids, which is filled by setAllFilters, setAnnotationEnabled or
 * setAnnotationFlags and queried through isAnnotationEnabled.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProfilingConfig implements Request {
    /**
     * These are the initial values of monitorBlockedThreshold, monitorWaitingThreshold and
     * callStackSamplingMilliSecs, and they are public so other code can reset to them or compare
     * against them.
     */
    public final static int DEFAULT_BLOCKED_THRESHOLD = 1000;
    public final static int DEFAULT_WAITING_THRESHOLD = 100000;
    public final static int DEFAULT_SAMPLING_MILLIS = 5;

    /**
     * matchesConfig dereferences this array, but copyFrom never copies it, so each instance keeps
     * its own packages after a copy.
     */
    private String[] filteredPackages;
    /**
     * writeTo writes it last with writeUTF, but readFrom does not restore it and copyFrom does not
     * copy it.
     */
    private String description;

    /**
     * matchesConfig compares it but copyFrom does not copy it, so a.copyFrom(b) still leaves a
     * failing to match b when their time types differ.
     */
    private TimeType timeType = TimeType.ELAPSED;

    /**
     * matchesConfig compares both thresholds only when disableMonitorContentions is false on this
     * instance, and copyFrom copies neither of them.
     */
    private int monitorBlockedThreshold = DEFAULT_BLOCKED_THRESHOLD;
    private int monitorWaitingThreshold = DEFAULT_WAITING_THRESHOLD;

    private boolean disableCPUProfiling = false;
    private boolean disableMonitorContentions = false;

    /**
     * copyFrom does not copy recordCpuOnStartup, recordAllocOnStartup or enableTriggersOnStartup,
     * so each instance keeps its own startup switches.
     */
    private boolean recordCpuOnStartup = false;
    private boolean recordAllocOnStartup = false;

    private boolean enableTriggersOnStartup = true;

    private RecordingType instrumentationType = RecordingType.SAMPLING;
    private boolean samplingNoFilters = false;

    private boolean skipNativeFrames = false;
    private boolean vmCannotExit = false;

    private boolean componentDetectionEnabled = true;
    /**
     * Starts as an empty string rather than null, so the equals call in matchesConfig works on a
     * fresh instance. A null set through the setter or brought in by copyFrom removes that.
     */
    private String urlRetainedParameters = "";
    private boolean chronoHeap = false;
    private boolean filteredAnnotations = false;
    private boolean allUrls = false;
    private int annotationCap = 20;
    private AllocTreeRecording allocTreeRecordingType = AllocTreeRecording.LIVE_ONLY;
    private boolean showSystemThreads = false;
    private boolean utilConcurrentHandling = true;
    private int callStackSamplingMilliSecs = DEFAULT_SAMPLING_MILLIS;
    /**
     * Insertion-ordered map from negative annotation id to its switch, so setAllFilters leaves the
     * keys ordered -1 through -5 when iterated or printed. setAnnotationFlags can replace it with
     * a HashMap, which has no such order.
     */
    private Map<Integer, Boolean> annotationFlags = new LinkedHashMap<Integer, Boolean>();
    private int annotationDepth = 5;
    private int exceptionalCap = 4;
    private boolean autoTuneMaxAverage = true;
    private int exceptionalTimeType = 10;
    private int autoTuneMinPerMille = 100;
    private String exportPath;
    /**
     * exportPath and protocolVersion are the only fields that readFrom fills, and copyFrom leaves
     * both untouched.
     */
    private int protocolVersion;

    public ProfilingConfig() {
    }

    public void readFrom(DataInputStream2 in) throws IOException {
        // The layout is the version int, a signed int byte count, then that many bytes decoded as
        // UTF-8. It matches the first three writes of writeTo.
        protocolVersion = in.readInt();
        int length = in.readInt();
        // A negative count is rejected before any buffer is sized. A count of zero is allowed and
        // yields an empty path.
        if (length < 0) {
            throw new IOException("Invalid export path length: " + length);
        }
        exportPath = new String(readBytes(in, length), "UTF-8");
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, so memory grows with the bytes
     * actually read rather than with the length the stream announced. For length 20000 it reads
     * 8192, 8192 and then 3616 bytes into a freshly sized array. For length 0 the loop never runs
     * and an empty array is returned.
     */
    private static byte[] readBytes(DataInputStream2 in, int length) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[Math.min(length, 8192)];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            // Only the last, shorter chunk gets a new array of exactly n bytes, so the array
            // handed to readFully never asks for more than the bytes left in this field.
            if (n != chunk.length) {
                chunk = new byte[n];
            }
            in.readFully(chunk);
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    /**
     * Sends the UTF-8 byte count of exportPath, not its character count, so a one-character path
     * "é" is sent with length 2. exportPath must be non-null because getBytes is called on it. The
     * method is synchronized on this instance.
     */
    public synchronized void writeTo(DataWriter out) throws IOException {
        out.writeInt(protocolVersion);
        byte[] bytes = exportPath.getBytes("UTF-8");
        out.writeInt(bytes.length);
        out.write(bytes);

        out.writeUTF(description);
    }

    public void setExportPath(String exportPath) {
        this.exportPath = exportPath;
    }

    public String getExportPath() {
        return exportPath;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    /**
     * Replaces all flags with a fixed set of five. Ids -1 to -4 take value, and id -5 is FALSE in
     * every case because toFlag(false, value) never returns TRUE. For example, setAllFilters(true)
     * gives {-1=true, -2=true, -3=true, -4=true, -5=false}, and any other ids set earlier are
     * dropped.
     */
    public void setAllFilters(boolean value) {
        annotationFlags.clear();
        annotationFlags.put(-1, toFlag(true, value));
        annotationFlags.put(-2, toFlag(true, value));
        annotationFlags.put(-3, toFlag(true, value));
        annotationFlags.put(-4, toFlag(true, value));
        annotationFlags.put(-5, toFlag(false, value));
    }

    /**
     * Acts as a logical and: TRUE only when both arguments are true, and FALSE for the other three
     * combinations.
     */
    private Boolean toFlag(boolean value, boolean enabled) {
        if (!enabled) {
            return Boolean.FALSE;
        } else if (value) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    public int getAnnotationDepth() {
        return annotationDepth;
    }

    public void setAnnotationDepth(int annotationDepth) {
        this.annotationDepth = annotationDepth;
    }

    public int getExceptionalCap() {
        return exceptionalCap;
    }

    public void setExceptionalCap(int exceptionalCap) {
        this.exceptionalCap = exceptionalCap;
    }

    public int getExceptionalTimeType() {
        return exceptionalTimeType;
    }

    public void setExceptionalTimeType(int exceptionalTimeType) {
        this.exceptionalTimeType = exceptionalTimeType;
    }

    public int getAutoTuneMinPerMille() {
        return autoTuneMinPerMille;
    }

    public void setAutoTuneMinPerMille(int autoTuneMinPerMille) {
        this.autoTuneMinPerMille = autoTuneMinPerMille;
    }

    public boolean isAutoTuneMaxAverage() {
        return autoTuneMaxAverage;
    }

    public void setAutoTuneMaxAverage(boolean autoTuneMaxAverage) {
        this.autoTuneMaxAverage = autoTuneMaxAverage;
    }

    public boolean isUtilConcurrentHandling() {
        return utilConcurrentHandling;
    }

    public void setUtilConcurrentHandling(boolean utilConcurrentHandling) {
        this.utilConcurrentHandling = utilConcurrentHandling;
    }

    public boolean isShowSystemThreads() {
        return showSystemThreads;
    }

    public void setShowSystemThreads(boolean value) {
        showSystemThreads = value;
    }

    public int getAnnotationCap() {
        return annotationCap;
    }

    public void setAnnotationCap(int annotationCap) {
        this.annotationCap = annotationCap;
    }

    public boolean isFilteredAnnotations() {
        return filteredAnnotations;
    }

    public void setFilteredAnnotations(boolean filteredAnnotations) {
        this.filteredAnnotations = filteredAnnotations;
    }

    public boolean isAllUrls() {
        return allUrls;
    }

    public void setAllUrls(boolean value) {
        allUrls = value;
    }

    public boolean isChronoHeap() {
        return chronoHeap;
    }

    public void setChronoHeap(boolean chronoHeap) {
        this.chronoHeap = chronoHeap;
    }

    public void setDescription(String s) {
        description = s;
    }

    public void setDisableCPUProfiling(boolean disableCPUProfiling) {
        this.disableCPUProfiling = disableCPUProfiling;
    }

    public boolean isDisableCPUProfiling() {
        return disableCPUProfiling;
    }

    public boolean isRecordAllocOnStartup() {
        return recordAllocOnStartup;
    }

    public void setRecordAllocOnStartup(boolean value) {
        recordAllocOnStartup = value;
    }

    public boolean isEnableTriggersOnStartup() {
        return enableTriggersOnStartup;
    }

    public void setEnableTriggersOnStartup(boolean enableTriggersOnStartup) {
        this.enableTriggersOnStartup = enableTriggersOnStartup;
    }

    public boolean isDisableMonitorContentions() {
        return disableMonitorContentions;
    }

    public boolean isSkipNativeFrames() {
        return skipNativeFrames;
    }

    public void setSkipNativeFrames(boolean value) {
        skipNativeFrames = value;
    }

    public void setDisableMonitorContentions(boolean disableMonitorContentions) {
        this.disableMonitorContentions = disableMonitorContentions;
    }

    public String[] getFilteredPackages() {
        return filteredPackages;
    }

    public void setFilteredPackages(String[] filteredPackages) {
        this.filteredPackages = filteredPackages;
    }

    public TimeType getTimeType() {
        return timeType;
    }

    public void setTimeType(TimeType timeType) {
        this.timeType = timeType;
    }

    public int getMonitorBlockedThreshold() {
        return monitorBlockedThreshold;
    }

    public void setMonitorBlockedThreshold(int monitorBlockedThreshold) {
        this.monitorBlockedThreshold = monitorBlockedThreshold;
    }

    public int getMonitorWaitingThreshold() {
        return monitorWaitingThreshold;
    }

    public void setMonitorWaitingThreshold(int monitorWaitingThreshold) {
        this.monitorWaitingThreshold = monitorWaitingThreshold;
    }

    public void setRecordCpuOnStartup(boolean value) {
        recordCpuOnStartup = value;
    }

    public boolean isRecordCpuOnStartup() {
        return recordCpuOnStartup;
    }

    public boolean isVmCannotExit() {
        return vmCannotExit;
    }

    public void setVmCannotExit(boolean vmCannotExit) {
        this.vmCannotExit = vmCannotExit;
    }

    public RecordingType getInstrumentationType() {
        return instrumentationType;
    }

    public void setInstrumentationType(RecordingType instrumentationType) {
        this.instrumentationType = instrumentationType;
    }

    public boolean isSamplingNoFilters() {
        return samplingNoFilters;
    }

    public void setSamplingNoFilters(boolean samplingNoFilters) {
        this.samplingNoFilters = samplingNoFilters;
    }

    public int getCallStackSamplingMilliSecs() {
        return callStackSamplingMilliSecs;
    }

    public void setCallStackSamplingMilliSecs(int callStackSamplingMilliSecs) {
        this.callStackSamplingMilliSecs = callStackSamplingMilliSecs;
    }

    public boolean isComponentDetectionEnabled() {
        return componentDetectionEnabled;
    }

    public void setComponentDetectionEnabled(boolean value) {
        componentDetectionEnabled = value;
    }

    public String getUrlRetainedParameters() {
        return urlRetainedParameters;
    }

    public void setUrlRetainedParameters(String urlRetainedParameters) {
        this.urlRetainedParameters = urlRetainedParameters;
    }

    /**
     * A non-negative id is reported as enabled without looking at the map. A negative id is
     * enabled only if it maps to TRUE, so an absent id reads as false. Since setAnnotationEnabled
     * stores id 3 under -3, isAnnotationEnabled(3) returns true whatever was stored, and the
     * stored switch is read with isAnnotationEnabled(-3).
     */
    public boolean isAnnotationEnabled(int i) {
        if (i >= 0) return true;
        Boolean b = annotationFlags.get(i);
        return b != null && b;
    }

    public void setAnnotationEnabled(int i, boolean value) {
        // keys are always stored as negative ids
        annotationFlags.put(i > 0 ? -i : i, (value ? Boolean.TRUE : Boolean.FALSE));
    }

    /**
     * Returns the live map, not a copy, so any change made through it alters this configuration
     * and what matchesConfig sees.
     */
    public Map<Integer, Boolean> getAnnotationFlags() {
        return annotationFlags;
    }

    /**
     * Keeps the caller's map instance itself. Later setAllFilters or copyFrom calls clear and
     * refill that same map.
     */
    public void setAnnotationFlags(HashMap<Integer, Boolean> map) {
        annotationFlags = map;
    }

    public AllocTreeRecording getAllocTreeRecordingType() {
        return allocTreeRecordingType;
    }

    public void setAllocTreeRecordingType(AllocTreeRecording allocTreeRecordingType) {
        this.allocTreeRecordingType = allocTreeRecordingType;
    }

    /**
     * Compares only the listed fields. Description, exportPath, protocolVersion,
     * recordCpuOnStartup, recordAllocOnStartup and enableTriggersOnStartup are never compared.
     * The logDifferences argument is not used.
     * Package order does not matter because the packages are compared as sets, but both arrays
     * must be non-null. urlRetainedParameters must be non-null on this side.
     */
    public boolean matchesConfig(Object obj, boolean logDifferences) {
        // null also fails here, because instanceof is false for null.
        if (!(obj instanceof ProfilingConfig)) return false;
        ProfilingConfig ext = (ProfilingConfig) obj;
        boolean b;
        // The sets ignore order and duplicates, so {"a", "b"} matches {"b", "a", "a"}.
        b = new HashSet<String>(Arrays.asList(filteredPackages)).equals(new HashSet<String>(Arrays.asList(ext.filteredPackages)));
        b = b && isSameField("filteredPackages");
        // Each step is guarded by b &&, so once a comparison fails the remaining ones are skipped
        // and no later field is dereferenced.
        b = b && componentDetectionEnabled == ext.componentDetectionEnabled;
        b = b && isSameField("componentDetectionEnabled");
        b = b && urlRetainedParameters.equals(ext.urlRetainedParameters);
        b = b && isSameField("urlRetainedParameters");
        b = b && timeType == ext.timeType;
        b = b && isSameField("timeType");
        b = b && disableCPUProfiling == ext.disableCPUProfiling;
        b = b && isSameField("disableCPUProfiling");
        b = b && allocTreeRecordingType == ext.allocTreeRecordingType;
        b = b && isSameField("allocTreeRecordingType");
        b = b && showSystemThreads == ext.showSystemThreads;
        b = b && isSameField("showSystemThreads");
        b = b && utilConcurrentHandling == ext.utilConcurrentHandling;
        b = b && isSameField("showSystemThreads");
        b = b && disableMonitorContentions == ext.disableMonitorContentions;
        b = b && isSameField("disableMonitorContentions");
        // When contention monitoring is disabled on both sides, differing thresholds still match.
        if (!disableMonitorContentions) {
            b = b && monitorBlockedThreshold == ext.monitorBlockedThreshold;
            b = b && isSameField("monitorBlockedThreshold");
            b = b && monitorWaitingThreshold == ext.monitorWaitingThreshold;
            b = b && isSameField("monitorWaitingThreshold");
        }
        b = b && instrumentationType == ext.instrumentationType;
        b = b && isSameField("instrumentationType");
        b = b && samplingNoFilters == ext.samplingNoFilters;
        b = b && isSameField("samplingNoFilters");
        b = b && skipNativeFrames == ext.skipNativeFrames;
        b = b && isSameField("lineNumbers");
        b = b && vmCannotExit == ext.vmCannotExit;
        b = b && isSameField("vmCannotExit");
        b = b && callStackSamplingMilliSecs == ext.callStackSamplingMilliSecs;
        b = b && isSameField("callStackSamplingMilliSecs");
        b = b && chronoHeap == ext.chronoHeap;
        b = b && isSameField("chronoHeap");
        b = b && filteredAnnotations == ext.filteredAnnotations;
        b = b && isSameField("filteredAnnotations");
        b = b && allUrls == ext.allUrls;
        b = b && isSameField("allUrls");
        b = b && annotationCap == ext.annotationCap;
        b = b && isSameField("annotationCap");
        // Map equality ignores entry order and map class, so a LinkedHashMap and a HashMap with
        // the same entries are equal. An absent id and an id mapped to FALSE make the maps
        // unequal, even though isAnnotationEnabled reports both as false.
        b = b && annotationFlags.equals(ext.annotationFlags);
        b = b && isSameField("enabledAnnotations");
        b = b && annotationDepth == ext.annotationDepth;
        b = b && isSameField("exceptionalCap");
        b = b && exceptionalCap == ext.exceptionalCap;
        b = b && isSameField("exceptionalTimeType");
        b = b && exceptionalTimeType == ext.exceptionalTimeType;
        b = b && isSameField("autoTuneMinPerMille");
        b = b && autoTuneMinPerMille == ext.autoTuneMinPerMille;
        b = b && isSameField("autoTuneMaxAverage");
        b = b && autoTuneMaxAverage == ext.autoTuneMaxAverage;
        b = b && isSameField(null);
        return b;
    }

    // always passes; the name only labels the preceding comparison
    private boolean isSameField(String field) {
        return true;
    }

    /**
     * Prints one line per setting to standard error in the form "name: int: <this> ext: <other>",
     * printing the thresholds only when this side has contention monitoring on, and returns true.
     * Arrays.asList is applied to both package arrays, so both must be non-null.
     */
    private boolean logDifferences(ProfilingConfig ext) {
        System.err.println("allUrls: int: " + allUrls + " ext: " + ext.allUrls);
        System.err.println("filteredAnnotations: int: " + filteredAnnotations + " ext: " + ext.filteredAnnotations);
        System.err.println("annotationCap: int: " + annotationCap + " ext: " + ext.annotationCap);
        System.err.println("chronoHeap: int: " + chronoHeap + " ext: " + ext.chronoHeap);
        System.err.println("filteredPackages: int: " + Arrays.asList(filteredPackages) + " ext: " + Arrays.asList(ext.filteredPackages));
        System.err.println("timeType: int: " + timeType + " ext: " + ext.timeType);
        System.err.println("componentDetectionEnabled: int: " + componentDetectionEnabled + " ext: " + ext.componentDetectionEnabled);
        System.err.println("urlRetainedParameters: int: " + urlRetainedParameters + " ext: " + ext.urlRetainedParameters);
        System.err.println("disableCPUProfiling: int: " + disableCPUProfiling + " ext: " + ext.disableCPUProfiling);
        System.err.println("allocTreeRecordingType: int: " + allocTreeRecordingType + " ext: " + ext.allocTreeRecordingType);
        System.err.println("disableMonitorContentions: int: " + disableMonitorContentions + " ext: " + ext.disableMonitorContentions);
        if (!disableMonitorContentions) {
            System.err.println("monitorBlockedThreshold: int: " + monitorBlockedThreshold + " ext: " + ext.monitorBlockedThreshold);
            System.err.println("monitorWaitingThreshold: int: " + monitorWaitingThreshold + " ext: " + ext.monitorWaitingThreshold);
        }
        System.err.println("instrumentationType: int: " + instrumentationType + " ext: " + ext.instrumentationType);
        System.err.println("samplingNoFilters: int: " + samplingNoFilters + " ext: " + ext.samplingNoFilters);
        System.err.println("vmCannotExit: int: " + vmCannotExit + " ext: " + ext.vmCannotExit);
        System.err.println("callStackSamplingMilliSecs: int: " + callStackSamplingMilliSecs + " ext: " + ext.callStackSamplingMilliSecs);
        System.err.println("enabledAnnotations: int: " + annotationFlags + " ext: " + ext.annotationFlags);
        System.err.println("showSystemThreads: int: " + showSystemThreads + " ext: " + ext.showSystemThreads);
        System.err.println("utilConcurrentHandling: int: " + utilConcurrentHandling + " ext: " + ext.utilConcurrentHandling);
        return true;
    }

    /**
     * Copies field by field from ext. The fields it does not copy are filteredPackages,
     * description, timeType, both monitor thresholds, the three startup switches, exportPath and
     * protocolVersion, so matchesConfig can still fail afterwards on packages, time type or
     * thresholds.
     */
    public void copyFrom(ProfilingConfig ext) {
        instrumentationType = ext.instrumentationType;
        samplingNoFilters = ext.samplingNoFilters;
        callStackSamplingMilliSecs = ext.callStackSamplingMilliSecs;
        allUrls = ext.allUrls;
        annotationCap = ext.annotationCap;
        filteredAnnotations = ext.filteredAnnotations;
        urlRetainedParameters = ext.urlRetainedParameters;
        // Copies the entries into this instance's own map instead of sharing ext's map, so later
        // edits to ext's flags do not show up here. Clearing first removes ids that ext lacks.
        annotationFlags.clear();
        annotationFlags.putAll(ext.annotationFlags);
        chronoHeap = ext.chronoHeap;
        vmCannotExit = ext.vmCannotExit;
        skipNativeFrames = ext.skipNativeFrames;
        disableCPUProfiling = ext.disableCPUProfiling;
        allocTreeRecordingType = ext.allocTreeRecordingType;
        disableMonitorContentions = ext.disableMonitorContentions;
        componentDetectionEnabled = ext.componentDetectionEnabled;
        showSystemThreads = ext.showSystemThreads;
        utilConcurrentHandling = ext.utilConcurrentHandling;
        annotationDepth = ext.annotationDepth;
        exceptionalCap = ext.exceptionalCap;
        autoTuneMaxAverage = ext.autoTuneMaxAverage;
        autoTuneMinPerMille = ext.autoTuneMinPerMille;
        exceptionalTimeType = ext.exceptionalTimeType;
    }
}
