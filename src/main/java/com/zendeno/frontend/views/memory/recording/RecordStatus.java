package com.zendeno.frontend.views.memory.recording;

import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.recording.SectionRecordAction;
import com.zendeno.frontend.views.FrontendModel;
import com.ui.widgets.BaseFrame;

import javax.swing.Icon;

/**
 * Start/stop toggle for allocation recording, owned by the memory section (FrontendModel).
 */
public class RecordStatus extends SectionRecordAction<FrontendModel> {
    private static final Icon startSmallIcon = FrontendApplication.loadIcon("alloc_start_16.png");
    private static final Icon startLargeIcon = FrontendApplication.loadIcon("alloc_start_24.png");
    private static final Icon stopSmallIcon = FrontendApplication.loadIcon("alloc_stop_16.png");
    private static final Icon stopLargeIcon = FrontendApplication.loadIcon("alloc_stop_24.png");

    public RecordStatus(FrontendModel section) {
        super(section);
    }

    protected void applyRecording(boolean start, BaseFrame owner) {
        // start true turns allocation recording on in the session controller and false turns it
        // off; the owner frame is not used.
        getSection().getModel().getSessionController().setRecordAlloc(start);
    }

    protected BookmarkType createCommand(boolean start) {
        // The bookmark type follows the direction: start gives RECORD_MEMORY_START, stop gives
        // RECORD_MEMORY_STOP.
        return start ? BookmarkType.RECORD_MEMORY_START : BookmarkType.RECORD_MEMORY_STOP;
    }

    protected Icon getSmallIcon() {
        // The plain icon getters return the start icons; the stop icons have getters of their own.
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
