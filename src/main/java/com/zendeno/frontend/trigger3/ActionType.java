/*
 * Catalogues every trigger action the editor offers and ties each one to a display label with help
 * text, an optional editor page class, a category and an ActionKind. The ActionKind's name is the
 * persistence key and its command class is the settings object. Trigger reads saved actions by
 * passing an element name to forKey and then calling createAction. The actions table uses
 * createInstance to build the editing page, and getMenuPath and the icon getters to present the
 * entry. Icons are loaded once per constant while the enum initializes, so every constant's
 * ActionKind must already be usable at that point.
 */
package com.zendeno.frontend.trigger3;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.commands.AddBookmarkCommand;
import com.zendeno.frontend.commands.InvokeInterceptorCommand;
import com.zendeno.frontend.commands.HprofHeapdumpCommand;
import com.zendeno.frontend.commands.OverrideThreadStatusCommand;
import com.zendeno.frontend.commands.PrintMessageCommand;
import com.zendeno.frontend.commands.PrintMethodInvocationCommand;
import com.zendeno.frontend.commands.SaveSnapshotCommand;
import com.zendeno.frontend.commands.SleepCommand;
import com.zendeno.frontend.commands.StartCallTracerCommand;
import com.zendeno.frontend.commands.StartMonitorRecordingCommand;
import com.zendeno.frontend.commands.StartRecordingCommand;
import com.zendeno.frontend.commands.StopCallTracerCommand;
import com.zendeno.frontend.commands.StopMonitorRecordingCommand;
import com.zendeno.frontend.commands.StopRecordingCommand;
import com.zendeno.frontend.commands.TriggerHeapdumpCommand;
import com.zendeno.frontend.commands.TriggerThreadDumpCommand;
import com.zendeno.frontend.commands.WaitForFinishCommand;
import com.zendeno.frontend.trigger.action.ActionOptionsPage;
import com.zendeno.frontend.trigger.action.ActionsTablePage;
import com.zendeno.frontend.trigger.action.CallTracerEditor;
import com.zendeno.frontend.trigger.action.ClassNameActionPage;
import com.zendeno.frontend.trigger.action.DescriptionEditor;
import com.zendeno.frontend.trigger.action.FlagsActionPage;
import com.zendeno.frontend.trigger.action.HeapdumpEditor;
import com.zendeno.frontend.trigger.action.MessageEditor;
import com.zendeno.frontend.trigger.action.ObjectRecordingEditor;
import com.zendeno.frontend.trigger.action.ResetDataEditor;
import com.zendeno.frontend.trigger.action.SleepActionPage;
import com.zendeno.frontend.trigger.action.SnapshotFileEditor;
import com.zendeno.frontend.trigger.action.StackTraceEditor;
import com.zendeno.frontend.trigger.action.ThreadStatusActionPage;
import com.zendeno.frontend.trigger.action.TriggerEditorBase;

import java.io.File;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.Icon;

public enum ActionType {
    /**
     * The five-argument constructor gives an action no JavaTarget requirements; only
     * HPROF_HEAPDUMP below passes a set of its own.
     */
    START_RECORDING("Start recording", ResetDataEditor.class, StartRecordingCommand.DESCRIPTOR, ActionCategory.RECORDING,
            "Starts recording of CPU, allocation, thread or VM telemetry data. When profiling offline, no profiling data is being recorded at the beginning. If you want to save such data to a snapshot, you have to add this action some time before the snapshot is saved."),
    STOP_RECORDING("Stop recording", FlagsActionPage.class, StopRecordingCommand.DESCRIPTOR, ActionCategory.RECORDING,
            "Stops recording of CPU, allocation, thread or VM telemetry data. This action is usually paired with a \"Start recording\" action. If both of these actions are added to the same trigger, make sure there is a \"Wait for the event to finish\" or a \"Sleep\" action in between."),
    START_CALL_TRACER("Start call tracer", CallTracerEditor.class, StartCallTracerCommand.DESCRIPTOR,
            ActionCategory.RECORDING,
            "Starts recording data for the \"Call tracer\" view. The recorded data will only be available after a \"Stop call tracer\" action is executed." +
                    "If the ZendeNo GUI is attached, all previously recorded call traces will be deleted without warning."),
    /**
     * A null editor class makes createInstance fall back to a plain TriggerEditorBase;
     * STOP_CALL_TRACER, STOP_MONITOR_RECORDING, TRIGGER_THREAD_DUMP and WAIT_FOR_FINISH all use
     * it.
     */
    STOP_CALL_TRACER("Stop call tracer", null, StopCallTracerCommand.DESCRIPTOR, ActionCategory.RECORDING,
            "Stops recording data for the \"Call tracer\" view. This action must be paired with a \"Start recording\" action. If both of these actions are added to the same trigger, make sure there is a \"Wait for the event to finish\" or a \"Sleep\" action in between."),
    START_MONITOR_RECORDING("Start monitor recording", ActionOptionsPage.class, StartMonitorRecordingCommand.DESCRIPTOR, ActionCategory.RECORDING,
            "Starts recording data for the \"Locking history graph\" and the \"Monitor history\" view. This action is usually paired with a \"Stop monitor recording\" action. If you want to save such data to a snapshot, you have to add this action some time before the snapshot is saved."),
    STOP_MONITOR_RECORDING("Stop monitor recording", null, StopMonitorRecordingCommand.DESCRIPTOR, ActionCategory.RECORDING,
            "Stops recording monitor data. This action is usually paired with a \"Start monitor recording\" action. If both of these actions are added to the same trigger, make sure there is a \"Wait for the event to finish\" or a \"Sleep\" action in between."),
    TRIGGER_HEAPDUMP("Trigger heap dump", HeapdumpEditor.class, TriggerHeapdumpCommand.DESCRIPTOR, ActionCategory.RECORDING,
            "Triggers a heap dump for the heap walker. If you profile offline and want to use the heap walker in a saved snapshot, you have to execute this action at some point, otherwise the heap walker will not be available. If the ZendeNo GUI is attached, the previously displayed heap dump will be deleted without warning."),
    TRIGGER_THREAD_DUMP("Trigger thread dump", null, TriggerThreadDumpCommand.DESCRIPTOR, ActionCategory.RECORDING,
            "Triggers a dump of all current stack traces and displays it in the \"Thread dumps\" view. All threads that can be displayed in the thread history view are included."),
    SAVE_SNAPSHOT("Save snapshot", SnapshotFileEditor.class, SaveSnapshotCommand.DESCRIPTOR, ActionCategory.SAVING,
            "Saves a snapshot of all recorded profiling data to disk. Since this action pauses the profiled application for its duration and consumes a lot of disk space, it should be executed infrequently."),
    /**
     * This is the only constant built with the six-argument constructor, so it is the only one
     * whose getFlags set is not empty; it holds JAVA6.
     */
    HPROF_HEAPDUMP("Create an HPROF heap dump", ObjectRecordingEditor.class, HprofHeapdumpCommand.DESCRIPTOR, EnumSet.of(JavaTarget.JAVA6),
            ActionCategory.SAVING,
            "Saves a snapshot of the heap to disk in the format or an HPROF heap dump. This action is much less expensive than a combination of \"Trigger heap dump\" and \"Save snapshot\" actions."),
    /**
     * WAIT_FOR_FINISH belongs to both ActionSets.METHOD_ACTIONS and ActionSets.WAIT_ACTIONS, which
     * lets the threshold trigger types offer it without the other method-only actions.
     */
    WAIT_FOR_FINISH("Wait for the event to finish", null, WaitForFinishCommand.DESCRIPTOR, ActionCategory.EXECUTION,
            "Wait for the trigger event to finish and execute subsequent actions at that point. For example, the actions of a method trigger are executed when the method is invoked. By adding this action you can execute subsequent actions after the method returns."),
    OVERRIDE_THREAD_STATUS("Override thread status for current method", ThreadStatusActionPage.class, OverrideThreadStatusCommand.DESCRIPTOR,
            ActionCategory.METHOD_RELATED,
            "Forces a particular thread status for a method. Sometimes, you have external knowledge about the thread status that does not match with the measurements of ZendeNo. For example, a particular method from a third-party library might be classified as Net I/O, but ZendeNo does not know that."),
    PRINT_METHOD_INVOCATION("Print method invocation", StackTraceEditor.class, PrintMethodInvocationCommand.DESCRIPTOR, ActionCategory.METHOD_RELATED,
            "Prints details about the method that triggered the event. All messages will be printed to the destination configured on the \"Output\" tab of the trigger settings."),
    /**
     * The help text joins its path parts with File.separator, so on a system whose separator is a
     * slash it reads api/samples/interceptor directory.
     */
    INVOKE_INTERCEPTOR("Invoke interceptor", ClassNameActionPage.class, InvokeInterceptorCommand.DESCRIPTOR, ActionCategory.METHOD_RELATED,
            "Invokes an interceptor developed with the ZendeNo API. An interceptor is a class derived from com.zendeno.api.agent.interceptor.Interceptor. The getInterceptionMethods() method of the interceptor will be ignored if the interceptor is invoked in this way. Please see the api"
                    + File.separator
                    + "samples"
                    + File.separator
                    + "interceptor directory for an example of an interceptor."),
    ADD_BOOKMARK("Add bookmark", DescriptionEditor.class, AddBookmarkCommand.DESCRIPTOR, ActionCategory.GENERAL,
            "Adds a named bookmark to the time-resolved views in ZendeNo."),
    SLEEP("Sleep", SleepActionPage.class, SleepCommand.DESCRIPTOR, ActionCategory.EXECUTION,
            "Sleeps some time before the subsequent actions will be executed. For example, to record one minute of CPU data when a certain CPU usage threshold is crossed, you would add a \"Start recording\" action, a \"Sleep action\" with a one minute sleep time and a \"Stop Recording\" action."),
    PRINT_MESSAGE("Print message", MessageEditor.class, PrintMessageCommand.DESCRIPTOR, ActionCategory.GENERAL,
            "Print an arbitrary message. All messages will be printed to the destination configured on the \"Output\" tab of the trigger settings.");

    private String label;
    /**
     * Editor page class for the action; it may be null, and createInstance handles that case.
     */
    private Class<? extends TriggerEditorBase> actionClass;
    /**
     * Supplies both the persistence key through getName and the settings class through
     * getCommandClass, which createAction instantiates and the forAction lookups compare against.
     */
    private ActionKind kind;
    private ActionCategory category;
    private String description;
    /**
     * Unmodifiable view of the JavaTarget set passed to the constructor; it is empty for every
     * constant except HPROF_HEAPDUMP.
     */
    private Set<JavaTarget> flags;
    private Icon smallIcon;
    private Icon largeIcon;

    /**
     * Linear search comparing key with each constant's kind.getName(); an unknown key returns
     * null, which Trigger.readActions uses to skip elements it cannot map.
     */
    public static ActionType forKey(String key) {
        for (ActionType tt : values()) {
            if (tt.getKey().equals(key)) {
                return tt;
            }
        }
        return null;
    }

    /**
     * Matches by exact class identity with ==, so an instance of a subclass of a command class
     * finds no constant and gets null; action must not be null, because getClass is called on it.
     */
    public static ActionType forAction(Action2 action) {
        for (ActionType tt : values()) {
            if (tt.kind.getCommandClass() == action.getClass()) {
                return tt;
            }
        }
        return null;
    }

    /**
     * Same exact-class match as forAction, but it takes the class directly, so it can be used
     * before any instance exists; returns null when no command class is identical.
     */
    public static ActionType forActionClass(Class actionClass) {
        for (ActionType tt : values()) {
            if (tt.kind.getCommandClass() == actionClass) {
                return tt;
            }
        }
        return null;
    }

    /**
     * Delegates with an empty JavaTarget set, so getFlags never returns null.
     */
    ActionType(String label, Class<? extends TriggerEditorBase> actionClass, ActionKind kind, ActionCategory category, String description) {
        this(label, actionClass, kind, EnumSet.noneOf(JavaTarget.class), category, description);
    }

    /**
     * kind is assigned before the loadIcon calls because loadIcon reads kind.getName(); moving
     * those calls above the assignment would throw NullPointerException while the enum
     * initializes.
     */
    ActionType(String label, Class<? extends TriggerEditorBase> actionClass, ActionKind kind, EnumSet<JavaTarget> flags, ActionCategory category,
            String description) {
        this.label = label;
        this.actionClass = actionClass;
        this.kind = kind;
        this.category = category;
        this.description = description;
        this.flags = Collections.unmodifiableSet(flags);
        // Action icons use the name exactly as given, with no case change, plus the 16 and 24
        // suffixes: a kind named n loads action_n_16.png and action_n_24.png.
        smallIcon = loadIcon("_16");
        largeIcon = loadIcon("_24");
    }

    private Icon loadIcon(String suffix) {
        return FrontendApplication.loadImage("action_" + kind.getName() + suffix + ".png");
    }

    public Set<JavaTarget> getFlags() {
        return flags;
    }

    /**
     * Trigger writes each action under action.getXmlName() but reads it back through forKey on
     * this key, so an action survives a save and load only when the two names match.
     */
    public String getKey() {
        return kind.getName();
    }

    public Icon getSmallIcon() {
        return smallIcon;
    }

    public Icon getLargeIcon() {
        return largeIcon;
    }

    public ActionCategory getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Needs an accessible no-argument constructor on the command class; any failure, including the
     * cast to Action2, is rethrown wrapped in an unchecked RuntimeException.
     */
    public Action2 createAction() {
        try {
            return (Action2) kind.getCommandClass().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each call builds a new editor bound to the given table. getConstructor sees only public
     * constructors, so an editor class without a public constructor taking exactly an
     * ActionsTablePage fails with a RuntimeException around NoSuchMethodException.
     */
    public TriggerEditorBase createInstance(ActionsTablePage table) {
        if (actionClass == null) {
            return new TriggerEditorBase(table);
        }
        try {
            return actionClass.getConstructor(ActionsTablePage.class).newInstance(table);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passes this constant to the category's getLabelPair and returns that array unchanged.
     */
    public String[] getMenuPath() {
        return category.getLabelPair(this);
    }
}
