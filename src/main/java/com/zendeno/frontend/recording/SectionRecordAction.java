package com.zendeno.frontend.recording;

import com.zendeno.frontend.views.BaseView;

/**
 * Start/stop toggle for a session section's recording, owned by the section. The status bar, the
 * session window's menu and tool bar and the section's views' "press to record" notices all share
 * this one action.
 */
public abstract class SectionRecordAction<S extends BaseView> extends AbstractTreeAction {
    private final S section;

    protected SectionRecordAction(S section) {
        super(section.getModel());
        this.section = section;
    }

    public S getSection() {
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
        // Only a real change reaches setRecordingState; setting the current state again does
        // nothing.
        if (checked != isRecording()) {
            setRecordingState(checked);
        }
    }

    /**
     * The state the agent reports (status replies): applied later on the event thread.
     */
    public void setActive(boolean active) {
        // Unlike setChecked, the change need not be in effect when this method returns.
        setRecordingLater(active);
    }
}
