package com.zendeno.frontend.views.memory.recording;

import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.recording.AbstractTreeAction;
import com.zendeno.frontend.views.FrontendModel;
import com.ui.widgets.BaseFrame;

import javax.swing.Icon;

/**
 * Start/stop toggle for allocation recording, owned by the memory section (FrontendModel). The
 * status bar, the session window's menu and tool bar and the memory views' "press to record"
 * notices all share this one action.
 */
public class RecordStatus extends AbstractTreeAction {
    private static final Icon startSmallIcon = FrontendApplication.loadIcon("alloc_start_16.png");
    private static final Icon startLargeIcon = FrontendApplication.loadIcon("alloc_start_24.png");
    private static final Icon stopSmallIcon = FrontendApplication.loadIcon("alloc_stop_16.png");
    private static final Icon stopLargeIcon = FrontendApplication.loadIcon("alloc_stop_24.png");

    private final FrontendModel section;

    public RecordStatus(FrontendModel section) {
        super(section.getModel());
        this.section = section;
    }

    public FrontendModel getSection() {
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
        section.getModel().getSessionController().setRecordAlloc(start);
    }

    protected BookmarkType createCommand(boolean start) {
        return start ? BookmarkType.RECORD_MEMORY_START : BookmarkType.RECORD_MEMORY_STOP;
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
        return "allocation data";
    }

    protected String getTargetKey() {
        return "Allocations";
    }
}
