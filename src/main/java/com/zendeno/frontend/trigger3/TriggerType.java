/*
 * Lists the event kinds a trigger can react to. Each one has a label, help text, whether it fires
 * once, two instantiable classes, the actions it permits and the Java targets it requires.
 * TriggerContainer.readFrom maps a saved element name to a constant through forKey and calls
 * createTrigger to get the Trigger that reads the element. createDefault builds an instance of the
 * separate triggerClass instead. The allowed action sets are assembled from ActionSets at enum
 * initialization.
 */
package com.zendeno.frontend.trigger3;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.Icon;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.trigger.impl.CpuThresholdTrigger;
import com.zendeno.frontend.trigger.impl.HeapThresholdTrigger;
import com.zendeno.frontend.trigger.impl.JvmStartTrigger;
import com.zendeno.frontend.trigger.impl.JvmStopTrigger;
import com.zendeno.frontend.trigger.impl.MethodInvocationTrigger;
import com.zendeno.frontend.trigger.impl.OutOfMemoryTrigger;
import com.zendeno.frontend.trigger.impl.TimerTrigger;

public enum TriggerType {
    /**
     * METHOD_ACTIONS together with its complement OTHER_ACTIONS covers all 17 action types.
     */
    METHOD_INVOCATION("Method invocation",
            "This event occurs when a method is called. Several methods can be configured for the same action sequence. Besides the standard actions, there are several special actions for this trigger type.",
            false, com.zendeno.frontend.triggers.MethodInvocationTrigger.class, MethodInvocationTrigger.METHOD_INVOCATION,
            ActionSets.union(ActionSets.METHOD_ACTIONS, ActionSets.OTHER_ACTIONS)),
    /**
     * WAIT_ACTIONS plus OTHER_ACTIONS allows 14 of the 17 types: every type except
     * PRINT_METHOD_INVOCATION, INVOKE_INTERCEPTOR and OVERRIDE_THREAD_STATUS.
     */
    HEAP_THRESHOLD("Heap usage threshold",
            "This event occurs when the heap usage exceeds a certain threshold in percent of the maximum heap size for a minimum period of time.",
            false, com.zendeno.frontend.triggers.HeapThresholdTrigger.class, HeapThresholdTrigger.HEAP_THRESHOLD, ActionSets.union(ActionSets.WAIT_ACTIONS, ActionSets.OTHER_ACTIONS),
            EnumSet.of(JavaTarget.JAVA14)),
    CPU_THRESHOLD("CPU load threshold",
            "This event occurs when the CPU load exceeds a certain threshold in percent for a minimum period of time.",
            false, com.zendeno.frontend.triggers.CpuThresholdTrigger.class, CpuThresholdTrigger.CPU_THRESHOLD, ActionSets.union(ActionSets.WAIT_ACTIONS, ActionSets.OTHER_ACTIONS),
            EnumSet.of(JavaTarget.SUN_JVM, JavaTarget.JAVA6)),
    /**
     * OOM is the only one-shot type and the only type limited to a single action, HPROF_HEAPDUMP.
     */
    OOM("Out of memory exception",
            "This event occurs when an OutOfMemoryException is thrown. You can save a memory snapshot in this case.\n\nFor Java 1.5.0_07+ or Java 1.4.2_12+, you can add -XX:+HeapDumpOnOutOfMemoryError to the command line error to achieve the same effect.",
            true, com.zendeno.frontend.triggers.OutOfMemoryTrigger.class, OutOfMemoryTrigger.OOM, EnumSet.of(ActionType.HPROF_HEAPDUMP), EnumSet.of(JavaTarget.JAVA6)),
    /**
     * TIMER, JVM_START and JVM_STOP pass ActionSets.OTHER_ACTIONS itself, so their unmodifiable
     * views are backed by that shared static set.
     */
    TIMER("Timer",
            "With a timer trigger, you can periodically execute a certain set of actions, such as saving a snapshot.",
            false, com.zendeno.frontend.triggers.TimerTrigger.class, TimerTrigger.TIMER, ActionSets.OTHER_ACTIONS),
    JVM_START("JVM startup",
            "This event occurs shortly after the JVM is started.\n\nNote that there are some method calls before this event since the trigger system must be initialized by the profiling agent.",
            false, com.zendeno.frontend.triggers.JvmStartTrigger.class, JvmStartTrigger.JVM_START, ActionSets.OTHER_ACTIONS),
    JVM_STOP("JVM exit",
            "This event occurs just before the JVM exits.\n\nNote that there are some method calls after this event, since it uses the shutdown hook in java.lang.Runtime.",
            false, com.zendeno.frontend.triggers.JvmStopTrigger.class, JvmStopTrigger.JVM_STOP, ActionSets.OTHER_ACTIONS);

    private String label;
    private String description;
    private boolean oneShot;
    /**
     * createDefault instantiates this class; it is distinct from the Trigger class that kind
     * supplies to createTrigger and forTrigger.
     */
    private Class<? extends com.zendeno.frontend.trigger.TriggerType> triggerClass;
    private TriggerDescriptor kind;

    /**
     * Unmodifiable view over the EnumSet passed to the constructor.
     */
    private Set<ActionType> allowedActions;
    /**
     * Filled from the constructor's flags parameter; it is empty unless a constant passes a set.
     */
    private Set<JavaTarget> editions;

    private Icon smallIcon;
    private Icon largeIcon;

    /**
     * Compares key against kind.getName() in its original case; TriggerContainer.readFrom relies
     * on the null result to skip child elements with unknown names.
     */
    public static TriggerType forKey(String key) {
        for (TriggerType tt : values()) {
            if (tt.getKey().equals(key)) {
                return tt;
            }
        }
        return null;
    }

    /**
     * Uses exact class identity with ==, so a subclass of a registered Trigger class maps to null.
     */
    public static TriggerType forTrigger(Trigger trigger) {
        for (TriggerType tt : values()) {
            if (tt.kind.getTriggerClass() == trigger.getClass()) {
                return tt;
            }
        }
        return null;
    }

    /**
     * Delegates with an empty JavaTarget set; METHOD_INVOCATION, TIMER, JVM_START and JVM_STOP use
     * this form.
     */
    TriggerType(String label, String description, boolean oneShot, Class<? extends com.zendeno.frontend.trigger.TriggerType> triggerClass,
            TriggerDescriptor kind, EnumSet<ActionType> allowedActions) {
        this(label, description, oneShot, triggerClass, kind, allowedActions, EnumSet.noneOf(JavaTarget.class));
    }

    /**
     * kind must be assigned before loadIcon runs, because loadIcon reads kind.getName().
     */
    TriggerType(String label, String description, boolean oneShot, Class<? extends com.zendeno.frontend.trigger.TriggerType> triggerClass,
            TriggerDescriptor kind, EnumSet<ActionType> allowedActions, EnumSet<JavaTarget> flags) {
        this.label = label;
        this.description = description;
        this.oneShot = oneShot;
        this.triggerClass = triggerClass;
        this.kind = kind;
        this.allowedActions = Collections.unmodifiableSet(allowedActions);
        this.editions = Collections.unmodifiableSet(flags);
        // Trigger icons lowercase the kind name and use the 16 and 32 suffixes; a kind named Timer
        // would load trigger_timer_16.png and trigger_timer_32.png.
        smallIcon = loadIcon("_16");
        largeIcon = loadIcon("_32");
    }

    private Icon loadIcon(String suffix) {
        return FrontendApplication.loadImage("trigger_" + kind.getName().toLowerCase() + suffix + ".png");
    }

    /**
     * It is private, so outside this enum the key is reachable only by lookup through forKey.
     */
    private String getKey() {
        return kind.getName();
    }

    public Set<JavaTarget> getEditions() {
        return editions;
    }

    public Set<ActionType> getAllowedActions() {
        return allowedActions;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Instantiates the Trigger subclass from kind with its no-argument constructor; failures,
     * including the cast, come back as a RuntimeException.
     */
    public Trigger createTrigger() {
        try {
            return (Trigger) kind.getTriggerClass().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Icon getSmallIcon() {
        return smallIcon;
    }

    public Icon getLargeIcon() {
        return largeIcon;
    }

    /**
     * Builds a fresh triggerClass instance, not a Trigger; reflective failures are wrapped in a
     * RuntimeException.
     */
    public com.zendeno.frontend.trigger.TriggerType createDefault() {
        try {
            return triggerClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getDescriptionText() {
        return description;
    }

    public boolean isOneShot() {
        return oneShot;
    }
}
