package com.zendeno.frontend.memory.tracker;

import com.ui.widgets.YesNo;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.choices.ObjectScope;
import com.zendeno.frontend.views.FrontendModel;
import com.zendeno.frontend.views.memory.recording.RecordStatus;
import javax.swing.JOptionPane;

/**
 * Decides whether the class tracker can start recording. Recorded objects are only counted while
 * allocations are recorded, so for that object scope allocation recording is started first, after
 * the user agrees. A change of the object scope since the last start drops the tracked data.
 */
public class TrackerController {
    private final SessionWindow frontend;
    private ObjectScope lastScope;
    private boolean pending;
    private boolean resetRequired;

    public TrackerController(SessionWindow frontend) {
        this.frontend = frontend;
    }

    /**
     * @param ask whether the user is asked to start allocation recording when it is needed
     */
    public void start(boolean ask) {
        ObjectScope scope = frontend.getSession().getTrackerSettings().getObjectScope();
        // The first start never requires a reset. Later starts do when the scope differs from the
        // one used before.
        resetRequired = lastScope != null && lastScope != scope;
        lastScope = scope;
        // pending is cleared on every start, so only the outcome of this start counts. Other
        // scopes never leave it set.
        pending = false;

        if (scope == ObjectScope.RECORDED_OBJECTS) {
            RecordStatus allocationRecording = ((FrontendModel) frontend.getMainPanel().findSectionView(FrontendModel.class)).getSummaryView();
            // If allocation recording is already running, nothing is asked and pending stays
            // false.
            if (!allocationRecording.isChecked()) {
                if (ask && FrontendApplication.confirm(frontend.getWindow(),
                        "The class tracker counts recorded objects only while allocations are recorded.\n\nStart allocation recording now?",
                        YesNo.YES, YesNo.NO, JOptionPane.QUESTION_MESSAGE).isYes()) {
                    // Recording is started in the session before the view's check box is set to
                    // match.
                    frontend.getSessionController().setRecordAlloc(true);
                    allocationRecording.setChecked(true);
                } else {
                    // When the user declines, or is not asked at all, the tracker waits.
                    pending = true;
                }
            }
        }
    }

    /** True if the tracker has to wait, because allocation recording was not started. */
    public boolean isPending() {
        return pending;
    }

    /** True if the object scope changed since the previous start, so the old data no longer fits. */
    public boolean isResetRequired() {
        return resetRequired;
    }
}
