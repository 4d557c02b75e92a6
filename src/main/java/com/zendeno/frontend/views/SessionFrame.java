/*
 * Decides whether a session-window section can show data and, when it cannot, which message, icon
 * and one-click action to offer. Five flags each opt a section into one check: call recording,
 * dynamic instrumentation, CPU, allocation or monitor contentions. isAvailable requires a
 * displayed session, no HPROF snapshot unless forceAvailable is set, and every opted-in check to
 * pass. The message, icon and action getters test the same checks, each in its own fixed order,
 * and answer for the first that fails. Fix actions are built once per window and class, kept in a
 * static weak map, and on confirmation change the session settings and apply them.
 */
package com.zendeno.frontend.views;

import com.ui.widgets.ToolbarAction;
import com.toolkit.core.ui.DialogOptions;
import com.zendeno.core.comm.message.RecordingType;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.sessiondialogs.SessionSettingsDialog;
import com.zendeno.frontend.ui.TreeModelHolder;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Icon;

public class SessionFrame extends TreeModelHolder<SessionWindow> {
    private static final Icon detachedIcon = FrontendApplication.loadIcon("detached_16.png");

    /**
     * Static, so all frames share it; weak keys let a window's entry go once that SessionWindow is
     * no longer strongly reachable, and each inner map holds one action per action class.
     */
    private static WeakHashMap<SessionWindow, Map<Class, ToolbarAction>> actionCache = new WeakHashMap<>();

    private boolean callRecording;
    private boolean dynamicInstrumentation;
    private boolean cpuRecording;
    private boolean allocationRecording;
    private boolean heapRecording;
    private boolean monitorContentions;
    /**
     * When set, the HPROF-snapshot check always passes; the other checks still apply.
     */
    private boolean forceAvailable;

    public boolean getCallRecording() {
        return callRecording;
    }

    public boolean getDynamicInstrumentation() {
        return dynamicInstrumentation;
    }

    public boolean getCpuRecording() {
        return cpuRecording;
    }

    public boolean getAllocationRecording() {
        return allocationRecording;
    }

    public boolean getHeapRecording() {
        return heapRecording;
    }

    public boolean getMonitorContentions() {
        return monitorContentions;
    }

    public void setCallRecording(boolean callRecording) {
        this.callRecording = callRecording;
    }

    public void setDynamicInstrumentation(boolean dynamicInstrumentation) {
        this.dynamicInstrumentation = dynamicInstrumentation;
    }

    public void setCpuRecording(boolean cpuRecording) {
        this.cpuRecording = cpuRecording;
    }

    public void setAllocationRecording(boolean allocationRecording) {
        this.allocationRecording = allocationRecording;
    }

    public void setHeapRecording(boolean heapRecording) {
        this.heapRecording = heapRecording;
    }

    public void setMonitorContentions(boolean monitorContentions) {
        this.monitorContentions = monitorContentions;
    }

    public boolean isForceAvailable() {
        return forceAvailable;
    }

    public void setForceAvailable(boolean forceAvailable) {
        this.forceAvailable = forceAvailable;
    }

    @Override
    public boolean isAvailable(SessionWindow model) {
        // Example: with only cpuRecording set, a live session whose CPU recording is off and whose
        // CPU view is not recording fails isCpuNotRecorded, so the section is unavailable.
        return model.getDisplayedSession() != null &&
                !isHprofSnapshot(model) &&
                !isCallRecordingOff(model) &&
                !isWrongRecordingType(model) &&
                !isCpuNotRecorded(model) &&
                !isAllocationNotRecorded(model) &&
                !isMonitorContentionsOff(model);
    }

    @Override
    public String getUnavailableMessage(SessionWindow model) {
        // These checks run in a different order than in isAvailable: monitor contentions come
        // before call recording, so with both off the contention message wins. The final fallback
        // answers for a missing displayed session, which none of the checks reports.
        if (isHprofSnapshot(model)) {
            return "This section is not available when viewing HPROF snapshots";
        }

        if (isMonitorContentionsOff(model)) {
            return "Please enable the monitor contentions views to view data";
        }

        if (isCallRecordingOff(model)) {
            return "Please enable method call recording to view data";
        }

        if (isWrongRecordingType(model)) {
            return "Please switch the method call recording type to dynamic instrumentation to view data";
        }

        if (isCpuNotRecorded(model)) {
            return "Please record CPU data to view data";
        }

        if (isAllocationNotRecorded(model)) {
            return "Please record allocations to view data";
        }

        return "Please open a profiling session to view data";
    }

    @Override
    public Icon getUnavailableIcon(SessionWindow model) {
        if (isHprofSnapshot(model)) {
            return UNAVAILABLE_ICON;
        }

        // All three settings-related causes share the profiling-settings icon.
        if (isCallRecordingOff(model) || isWrongRecordingType(model) || isMonitorContentionsOff(model)) {
            return SessionSettingsDialog.profilingIcon;
        }

        if (isAllocationNotRecorded(model)) {
            // An allocation cause shows no icon; a CPU cause or a missing session falls through to
            // the detached icon.
            return null;
        }

        return detachedIcon;
    }

    @Override
    public ToolbarAction getUnavailableAction(SessionWindow model) {
        if (isHprofSnapshot(model)) {
            // An HPROF snapshot offers no action, and neither does a missing session at the end.
            return null;
        }

        if (isMonitorContentionsOff(model)) {
            return getOrCreateAction(model, EnableContentionAction.class);
        }

        if (isCallRecordingOff(model)) {
            return getOrCreateAction(model, EnableCallRecordingAction.class);
        }

        if (isWrongRecordingType(model)) {
            return getOrCreateAction(model, SwitchToDynamicInstrumentationAction.class);
        }

        if (isCpuNotRecorded(model)) {
            // CPU and allocation causes take their action from services of the main panel rather
            // than from the cache.
            return ((CpuView) model.getMainPanel().getService(CpuView.class)).getActions();
        }

        if (isAllocationNotRecorded(model)) {
            return ((FrontendModel) model.getMainPanel().getService(FrontendModel.class)).getSummaryView();
        }

        return null;
    }

    private ToolbarAction getOrCreateAction(SessionWindow model, Class<? extends ToolbarAction> actionClass) {
        // Fills the cache lazily, one map per window and then one instance per class, so repeated
        // calls return the same action object.
        Map actionMap = (Map) actionCache.get(model);

        if (actionMap == null) {
            actionMap = new HashMap();
            actionCache.put(model, actionMap);
        }

        ToolbarAction action = (ToolbarAction) actionMap.get(actionClass);

        if (action == null) {
            try {
                // Reflection needs a public constructor taking exactly a SessionWindow; any
                // failure is rethrown unchecked and nothing is cached.
                action = (ToolbarAction) actionClass.getConstructor(SessionWindow.class).newInstance(model);
                actionMap.put(actionClass, action);
            } catch(Exception e) {
                throw new RuntimeException(e);
            }
        }

        return action;
    }

    @Override
    public TreeModelHolder<SessionWindow> copy() {
        try {
            // On CloneNotSupportedException the copy is null rather than an exception.
            return (SessionFrame) clone();
        } catch(CloneNotSupportedException e) {
            return null;
        }
    }

    private boolean isCallRecordingOff(SessionWindow model) {
        // Each check below reports a failure only when its flag opts in and a displayed session
        // exists, apart from allocations in a snapshot; otherwise it returns false.
        if (!callRecording) {
            return false;
        }

        ProfilingSession session = model.getDisplayedSession();
        if (session != null)
            return session.isCallRecordingDisabled();

        return false;
    }

    private boolean isWrongRecordingType(SessionWindow model) {
        if (!dynamicInstrumentation) {
            return false;
        }

        ProfilingSession session = model.getDisplayedSession();
        if (session != null)
            return session.getSettings().getInstrumentationType() != RecordingType.DYNAMIC_INSTRUMENTATION;

        return false;
    }

    private boolean isCpuNotRecorded(SessionWindow model) {
        if (!cpuRecording) {
            return false;
        }

        ProfilingSession session = model.getDisplayedSession();
        if (session != null) {
            CpuView cpuView = (CpuView) model.getMainPanel().getService(CpuView.class);
            // Not recorded means switched off in the session settings and not being recorded by
            // the CPU view right now; either one being on passes.
            return !session.isCpuRecordingEnabled() && !cpuView.getActions().isRecording();
        }

        return false;
    }

    private boolean isAllocationNotRecorded(SessionWindow model) {
        if (!allocationRecording) {
            return false;
        }

        FrontendModel frontendModel = (FrontendModel) model.getMainPanel().getService(FrontendModel.class);
        // In a snapshot the check passes only if the frontend model holds at least one allocation.
        // A live session instead needs recording enabled in its settings or running in the summary
        // view.
        if (model.getSessionController().isSnapshot()) {
            return frontendModel.getAllocations().size() == 0;
        } else {
            ProfilingSession session = model.getDisplayedSession();
            if (session != null) {
                return !session.isAllocRecordingEnabled() && !frontendModel.getSummaryView().isRecording();
            }
        }

        return false;
    }

    private boolean isMonitorContentionsOff(SessionWindow model) {
        if (!monitorContentions) {
            return false;
        }

        ProfilingSession session = model.getDisplayedSession();
        if (session != null) {
            return session.isMonitorContentionsDisabled();
        }

        return false;
    }

    private boolean isHprofSnapshot(SessionWindow model) {
        if (forceAvailable) {
            return false;
        }

        // The session controller answers this, so the check applies even when no session is
        // displayed.
        return model.getSessionController().isHprofSnapshot();
    }

    private static class EnableContentionAction extends ConfirmRecordingAction {
        public EnableContentionAction(SessionWindow model) {
            super(model);
        }

        @Override
        protected void applyChange(ProfilingSession session) {
            session.getSettings().setDisableMonitorContentions(false);
        }

        @Override
        protected String describeAction() {
            return "enable the monitor contention views";
        }
    }

    private static class SwitchToDynamicInstrumentationAction extends ConfirmRecordingAction {
        public SwitchToDynamicInstrumentationAction(SessionWindow model) {
            super(model);
        }

        @Override
        protected void applyChange(ProfilingSession session) {
            session.getSettings().setInstrumentationType(RecordingType.DYNAMIC_INSTRUMENTATION);
        }

        @Override
        protected String describeAction() {
            return "switch the method call recording type to dynamic instrumentation";
        }
    }

    private static class EnableCallRecordingAction extends ConfirmRecordingAction {
        public EnableCallRecordingAction(SessionWindow model) {
            super(model);
        }

        @Override
        protected void applyChange(ProfilingSession session) {
            session.getSettings().setDisableCPUProfiling(false);
        }

        @Override
        protected String describeAction() {
            return "enable method call recording";
        }
    }

    private static abstract class ConfirmRecordingAction extends ToolbarAction {
        /**
         * The reference is weak, so a cached action does not by itself keep its window reachable,
         * which matches the weak keys of actionCache.
         */
        private WeakReference<SessionWindow> sessionRef;

        public ConfirmRecordingAction(SessionWindow model) {
            sessionRef = new WeakReference<SessionWindow>(model);
        }

        protected abstract void applyChange(ProfilingSession session);

        protected abstract String describeAction();

        public void actionPerformed(ActionEvent e) {
            SessionWindow model = sessionRef.get();

            // describeAction is spliced into the question, for example "Would you like to enable
            // method call recording for this session?".
            int answer = FrontendApplication.askOption2(model.getOwnerComponent(), "Would you like to " + describeAction() + " for this session?", DialogOptions.YES_NO, 3);

            // Answer 0 is taken as confirmation; any other answer leaves the settings untouched.
            if (answer == 0) {
                ProfilingSession session = model.getSession();

                // The change goes to getSession(), not to the displayed session that the checks
                // read. The template id is overwritten before applySettingsIfNeeded is called with
                // the owner component and true.
                applyChange(session);
                session.setTemplateId("");
                model.applySettingsIfNeeded(model.getOwnerComponent(), true);
            }
        }
    }
}
