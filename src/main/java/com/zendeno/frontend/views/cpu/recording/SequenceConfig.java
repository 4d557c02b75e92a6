package com.zendeno.frontend.views.cpu.recording;

import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.recording.AbstractTreeAction;
import com.zendeno.frontend.views.CpuView;
import com.ui.widgets.BaseFrame;

import javax.swing.Icon;

/**
 * Start/stop toggle for CPU recording, owned by the CPU section (CpuView). The
 * status bar, the session window's menu and tool bar and the CPU views' "press to record"
 * notices all share this one action.
 */
public class SequenceConfig extends AbstractTreeAction {
    private static final Icon startSmallIcon = FrontendApplication.loadIcon("cpu_start_16.png");
    private static final Icon startLargeIcon = FrontendApplication.loadIcon("cpu_start_24.png");
    private static final Icon stopSmallIcon = FrontendApplication.loadIcon("cpu_stop_16.png");
    private static final Icon stopLargeIcon = FrontendApplication.loadIcon("cpu_stop_24.png");

    private final CpuView section;

    public SequenceConfig(CpuView section) {
        super(section.getModel());
        this.section = section;
    }

    public CpuView getSection() {
        return section;
    }

    /**
     * A new session starts without recorded data and not recording.
     */
    public void reset() {
        setRecordingState(false);
        clearRecorded();
    }

    /** The toggle state; the same as isRecording(). */
    public boolean isChecked() {
        return isRecording();
    }

    /** Sets the toggle state without asking the agent to change anything. */
    public void setChecked(boolean checked) {
        if (checked != isRecording()) {
            setRecordingState(checked);
        }
    }

    /**
     * The state the agent reports (status replies): applied later on the event thread.
     */
    public void setActive(boolean active) {
        setRecordingLater(active);
    }

    protected void applyRecording(boolean start, BaseFrame owner) {
        section.getModel().getSessionController().setRecordCpu(start);
    }

    protected BookmarkType createCommand(boolean start) {
        return start ? BookmarkType.RECORD_CPU_START : BookmarkType.RECORD_CPU_STOP;
    }

    protected Icon getSmallIcon() {
        return startSmallIcon;
    }

    protected Icon getLargeIcon() {
        return startLargeIcon;
    }

    protected Icon getStopSmallIcon() {
        return stopSmallIcon;
    }

    protected Icon getStopLargeIcon() {
        return stopLargeIcon;
    }

    protected String getTargetName() {
        return "CPU data";
    }

    protected String getTargetKey() {
        return "CPU";
    }
}
