/*
 * Estimates profiling overhead as two scores, CPU and memory, from a Persistable's settings.
 * create builds an instance with an optional override map and runs compute. compute zeroes both
 * scores and lets accumulateSettings add per-key weights from two static tables. It then scales
 * each raw sum against that table's maximum onto a 0 to 80 scale. addWeight lets an override
 * replace a boolean flag before weighting, and addScaledWeight weights an update period by its
 * inverse. Callers read the scores and the low, medium or high level names afterwards, and an
 * instance is never recomputed.
 */
package com.zendeno.frontend.sessiondialogs;

import com.zendeno.core.comm.message.AllocTreeRecording;
import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.core.comm.message.RecordingType;
import com.zendeno.core.comm.message.TimeType;
import com.zendeno.frontend.settings2.Persistable;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility to estimate the CPU and memory overhead.
 */
public class OverheadEstimator {
    /**
     * The weight maps are built before the key constants in source order; this works because those
     * keys are compile-time constants and are inlined.
     */
    private static final Map<String, Integer> cpuWeights = buildCpuWeights();
    /**
     * Sum of absolute CPU weights minus both call-tree weights: 1250 - 50 - 300 = 900.
     */
    private static final int maxCpuScore = sumMaxScore(cpuWeights);
    private static final Map<String, Integer> memoryWeights = buildMemoryWeights();
    /**
     * For memory the same rule gives 1060 - 100 - 200 = 760.
     */
    private static final int maxMemoryScore = sumMaxScore(memoryWeights);

    public static final String RECORD_CPU_KEY = "recordCpuOnStartup";
    public static final String RECORD_ALLOC_KEY = "recordAllocOnStartup";
    private static final String START_FROZEN_KEY = "startFrozen";
    private static final String VM_CANNOT_EXIT_KEY = "vmCannotExit";
    private static final String CALL_TREE_SAMPLING_KEY = "callTreeSampling";
    private static final String CALL_TREE_DYNINSTR_KEY = "callTreeDyninstr";
    private static final String LINE_NUMBERS_KEY = "lineNumbers";
    private static final String TIME_TYPE_ELAPSED_KEY = "timeTypeElapsed";
    private static final String TIME_TYPE_ESTIMATED_KEY = "timeTypeEstimated";
    private static final String ALLOC_GC_NO_CLASS_RES_KEY = "allocationsMonitorGcNoClassRes";
    private static final String ALLOC_GC_CLASS_RES_KEY = "allocationsMonitorGcClassRes";
    private static final String DISABLE_MONITOR_CONTENTIONS_KEY = "disableMonitorContentions";
    private static final String TRANSMISSION_CALL_STACKS_MAX_KEY = "transmissionPeriodCallStacksMax";
    private static final String TRANSMISSION_MEMORY_MAX_KEY = "transmissionPeriodMemoryMax";
    private static final String ANNOTATION_JDBC_KEY = "annotationJdbc";
    private static final String ANNOTATION_JMS_KEY = "annotationJms";
    private static final String ANNOTATION_JNDI_KEY = "annotationJndi";
    private static final String URL_SPLITTING_KEY = "urlSplitting";
    private static final String COMPONENT_DETECTION_KEY = "componentDetection";

    private Map<String, Object> overrides;
    private int cpuScore;
    private int memoryScore;

    private static Map<String, Integer> buildCpuWeights() {
        Map<String, Integer> weights = new HashMap<String, Integer>();
        // A negative weight counts when its flag is off: with startFrozen false, CPU gains 10;
        // with it true, nothing is added.
        weights.put(START_FROZEN_KEY, -10);
        weights.put(RECORD_CPU_KEY, 100);
        weights.put(RECORD_ALLOC_KEY, 200);
        weights.put(VM_CANNOT_EXIT_KEY, 10);
        weights.put(CALL_TREE_SAMPLING_KEY, 50);
        weights.put(CALL_TREE_DYNINSTR_KEY, 300);
        weights.put(LINE_NUMBERS_KEY, 20);
        weights.put(TIME_TYPE_ELAPSED_KEY, 10);
        weights.put(TIME_TYPE_ESTIMATED_KEY, 20);
        weights.put(ALLOC_GC_NO_CLASS_RES_KEY, 100);
        weights.put(ALLOC_GC_CLASS_RES_KEY, 200);
        weights.put(DISABLE_MONITOR_CONTENTIONS_KEY, -30);
        weights.put(TRANSMISSION_CALL_STACKS_MAX_KEY, 100);
        weights.put(TRANSMISSION_MEMORY_MAX_KEY, 50);
        weights.put(ANNOTATION_JDBC_KEY, 10);
        weights.put(ANNOTATION_JMS_KEY, 10);
        weights.put(ANNOTATION_JNDI_KEY, 10);
        weights.put(URL_SPLITTING_KEY, 10);
        weights.put(COMPONENT_DETECTION_KEY, 10);
        return weights;
    }

    private static Map<String, Integer> buildMemoryWeights() {
        Map<String, Integer> weights = new HashMap<String, Integer>();
        weights.put(START_FROZEN_KEY, 0);
        weights.put(RECORD_CPU_KEY, 100);
        weights.put(RECORD_ALLOC_KEY, 200);
        weights.put(VM_CANNOT_EXIT_KEY, 20);
        weights.put(CALL_TREE_SAMPLING_KEY, 100);
        weights.put(CALL_TREE_DYNINSTR_KEY, 200);
        weights.put(LINE_NUMBERS_KEY, 20);
        weights.put(TIME_TYPE_ELAPSED_KEY, 10);
        weights.put(TIME_TYPE_ESTIMATED_KEY, 10);
        weights.put(ALLOC_GC_NO_CLASS_RES_KEY, 100);
        weights.put(ALLOC_GC_CLASS_RES_KEY, 200);
        weights.put(DISABLE_MONITOR_CONTENTIONS_KEY, -30);
        weights.put(TRANSMISSION_CALL_STACKS_MAX_KEY, 10);
        weights.put(TRANSMISSION_MEMORY_MAX_KEY, 10);
        weights.put(ANNOTATION_JDBC_KEY, 10);
        weights.put(ANNOTATION_JMS_KEY, 10);
        weights.put(ANNOTATION_JNDI_KEY, 10);
        weights.put(URL_SPLITTING_KEY, 10);
        weights.put(COMPONENT_DETECTION_KEY, 10);
        return weights;
    }

    /**
     * Absolute values are summed because addWeight adds the magnitude of a negative weight when
     * its flag is disabled. Both call-tree weights are taken out of the total; accumulateSettings
     * adds at most one of them, and only while CPU profiling is enabled.
     */
    private static int sumMaxScore(Map<String, Integer> weights) {
        int result = 0;
        for (Integer value : weights.values()) {
            result += Math.abs(value);
        }
        return result - weights.get(CALL_TREE_SAMPLING_KEY) - weights.get(CALL_TREE_DYNINSTR_KEY);
    }

    public static OverheadEstimator create(Persistable source, Map<String, Object> overrides) {
        OverheadEstimator result = new OverheadEstimator(overrides);
        result.compute(source);
        return result;
    }

    private OverheadEstimator(Map<String, Object> overrides) {
        this.overrides = overrides;
    }

    public int getCpuScore() {
        return cpuScore;
    }

    public int getMemoryScore() {
        return memoryScore;
    }

    public String getCpuLevel() {
        return toLevelName(cpuScore);
    }

    public String getMemoryLevel() {
        return toLevelName(memoryScore);
    }

    private String toLevelName(int score) {
        // With the 80 scale from compute, up to 33 is low, 34 to 66 is medium and 67 or more is
        // high; a raw sum equal to the maximum gives 80, high.
        if (score <= 33) {
            return "low";
        } else if (score <= 66) {
            return "medium";
        } else {
            return "high";
        }
    }

    private void compute(Persistable source) {
        cpuScore = 0;
        memoryScore = 0;

        accumulateSettings(source);

        // Float division keeps the ratio until the int cast truncates it: a raw CPU sum of 450
        // gives 80 * 450 / 900 = 40, medium.
        cpuScore = (int) (80f * cpuScore / maxCpuScore);
        memoryScore = (int) (80f * memoryScore / maxMemoryScore);
    }

    private void accumulateSettings(Persistable settings) {
        ProfilingConfig config = settings.getProfilingConfig();

        addWeight(settings.isStartFrozen(), START_FROZEN_KEY);
        addWeight(settings.isVmCannotExit(), VM_CANNOT_EXIT_KEY);

        // The call-tree, line-number, time-type and four annotation weights are added only while
        // CPU profiling is enabled.
        if (!settings.isDisableCpuProfiling()) {
            RecordingType instrumentationType = config.getInstrumentationType();
            if (instrumentationType == RecordingType.SAMPLING) {
                // addIfEnabled passes true, so only a false override in the map can keep this
                // weight out.
                addIfEnabled(CALL_TREE_SAMPLING_KEY);
            } else if (instrumentationType == RecordingType.DYNAMIC_INSTRUMENTATION) {
                addIfEnabled(CALL_TREE_DYNINSTR_KEY);
            }
            if (config.isSkipNativeFrames()) {
                addIfEnabled(LINE_NUMBERS_KEY);
            }
            TimeType timeTypeCallTrees = config.getTimeType();
            if (timeTypeCallTrees == TimeType.ELAPSED) {
                addIfEnabled(TIME_TYPE_ELAPSED_KEY);
            } else if (timeTypeCallTrees == TimeType.ESTIMATED_CPU) {
                addIfEnabled(TIME_TYPE_ESTIMATED_KEY);
            }
            addWeight(config.isAnnotationEnabled(-1), ANNOTATION_JDBC_KEY);
            addWeight(config.isAnnotationEnabled(-2), ANNOTATION_JMS_KEY);
            addWeight(config.isAnnotationEnabled(-3), ANNOTATION_JNDI_KEY);
            addWeight(config.isAnnotationEnabled(-4), URL_SPLITTING_KEY);
        }


        addWeight(settings.isDisableMonitorContentions(), DISABLE_MONITOR_CONTENTIONS_KEY);
        // Uses the same flags as StartupDialog: recordAllocOnStartup for allocations,
        // recordCpuOnStartup for CPU. StartupDialog overrides both keys.
        addWeight(config.isRecordAllocOnStartup(), RECORD_ALLOC_KEY);
        addWeight(config.isRecordCpuOnStartup(), RECORD_CPU_KEY);

        AllocTreeRecording allocTreeRecordingType = config.getAllocTreeRecordingType();
        // At most one of the two allocation-recording weights applies, since the same type is
        // compared against two different constants.
        addWeight(allocTreeRecordingType == AllocTreeRecording.LIVE_AND_GCED_WO_CLASS_RES, ALLOC_GC_NO_CLASS_RES_KEY);
        addWeight(allocTreeRecordingType == AllocTreeRecording.LIVE_AND_GCED, ALLOC_GC_CLASS_RES_KEY);

        addWeight(config.isComponentDetectionEnabled(), COMPONENT_DETECTION_KEY);

        // Update periods are weighted inversely with threshold 1, and no override is consulted for
        // them.
        addScaledWeight(settings.getAutoUpdatePeriodShort(), 1, TRANSMISSION_CALL_STACKS_MAX_KEY);
        addScaledWeight(settings.getAutoUpdatePeriodLong(), 1, TRANSMISSION_MEMORY_MAX_KEY);
    }

    private void addIfEnabled(String key) {
        addWeight(true, key);
    }

    private void addWeight(boolean enabled, String key) {
        // An override value must be a Boolean or the cast throws ClassCastException; a missing key
        // or a null map leaves the settings value in place.
        Boolean override = (Boolean) getOverride(key);
        if (override != null) {
            enabled = override;
        }

        // Every key passed here must exist in both weight tables, since unboxing a missing entry
        // throws NullPointerException.
        int cpuWeight = cpuWeights.get(key);
        // Positive weights count when enabled and negative ones count by magnitude when disabled;
        // a zero weight, like startFrozen's memory weight, never adds anything. Example:
        // disableMonitorContentions false adds 30 to both scores.
        if (enabled && cpuWeight > 0) {
            cpuScore += cpuWeight;
        } else if (!enabled && cpuWeight < 0) {
            cpuScore += -cpuWeight;
        }

        int memWeight = memoryWeights.get(key);
        if (enabled && memWeight > 0) {
            memoryScore += memWeight;
        } else if (!enabled && memWeight < 0) {
            memoryScore += -memWeight;
        }
    }

    private Object getOverride(String key) {
        if (overrides == null) {
            return null;
        }
        return overrides.get(key);
    }

    private void addScaledWeight(int value, int threshold, String key) {
        int cpuWeight = cpuWeights.get(key);
        int memWeight = memoryWeights.get(key);
        // scale is 1 for any value up to the threshold and 1/value above it: value 4 gives 0.25,
        // so CPU gets 100 * 0.25 = 25 for the call-stack period.
        float scale = 1 / Math.max(1f, 1f * value / threshold);
        // The compound assignment converts the float sum back to int and truncates: value 3 adds
        // 33, not 33.33, to the CPU score.
        cpuScore += scale * cpuWeight;
        memoryScore += scale * memWeight;
    }


}
