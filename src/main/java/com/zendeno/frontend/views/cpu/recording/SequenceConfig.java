package com.zendeno.frontend.views.cpu.recording;

import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.recording.SectionRecordAction;
import com.zendeno.frontend.views.CpuView;
import com.ui.widgets.BaseFrame;

import javax.swing.Icon;

/**
 * Start/stop toggle for CPU recording, owned by the CPU section (CpuView).
 */
public class SequenceConfig extends SectionRecordAction<CpuView> {
    /**
     * Loaded once for all instances. The start icons are the small and large icons; the stop icons
     * are shown while recording runs.
     */
    private static final Icon startSmallIcon = FrontendApplication.loadIcon("cpu_start_16.png");
    private static final Icon startLargeIcon = FrontendApplication.loadIcon("cpu_start_24.png");
    private static final Icon stopSmallIcon = FrontendApplication.loadIcon("cpu_stop_16.png");
    private static final Icon stopLargeIcon = FrontendApplication.loadIcon("cpu_stop_24.png");

    public SequenceConfig(CpuView section) {
        super(section);
    }

    protected void applyRecording(boolean start, BaseFrame owner) {
        // The start flag goes straight to the session controller: true starts, false stops CPU
        // recording.
        getSection().getModel().getSessionController().setRecordCpu(start);
    }

    protected BookmarkType createCommand(boolean start) {
        // Bookmark type matching the direction of the toggle.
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
