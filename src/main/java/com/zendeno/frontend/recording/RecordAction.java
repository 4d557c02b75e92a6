/*
 * A toolbar action that toggles recording and switches its name, toolbar text, icons and tooltip
 * between an idle set and a stop set from subclasses. A click flips the state, fires property
 * changes, and logs a bookmark entry in the main panel when the subclass supplies a command. It
 * then lets the subclass apply the state to the enclosing frame and refreshes the panel's
 * sections. setRecordingLater syncs the state on the event thread without logging or applying
 * anything. The action starts idle and disabled.
 */
package com.zendeno.frontend.recording;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.ToolbarAction;
import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SectionPanel;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public abstract class RecordAction extends ToolbarAction {
    /**
     * RECORD_PROPERTY fires only after a click or a setRecordingLater change. RECORDING_PROPERTY
     * fires on every call to setRecordingState.
     */
    public static final String RECORD_PROPERTY = "record";
    public static final String RECORDING_PROPERTY = "recording";

    private SessionWindow frontend;

    private boolean recording;
    /**
     * Set whenever recording starts and cleared only by clearRecorded, so it stays true after
     * recording stops.
     */
    private boolean hasRecorded;

    public RecordAction(SessionWindow frontend) {
        this.frontend = frontend;
        // The label and icon getters run from this constructor, so subclass overrides must not
        // depend on the subclass's own fields.
        applyIdleState();
        setEnabled(false);
    }

    protected abstract Icon getSmallIcon();
    protected abstract Icon getLargeIcon();

    protected abstract Icon getStopSmallIcon();
    protected abstract Icon getStopLargeIcon();



   protected abstract void applyRecording(boolean b, BaseFrame baseFrame);
    protected abstract BookmarkType createCommand(boolean b);

    protected abstract String getActionName();

    protected abstract String[] getToolbarText();

    protected abstract String getShortDescription();

    protected abstract String getStopActionName();

    protected abstract String[] getStopToolbarText();

    protected abstract String getStopShortDescription();

    public void clearRecorded() {
        hasRecorded = false;
    }

    protected SessionWindow getFrontend() {
        return frontend;
    }

    public synchronized void actionPerformed(ActionEvent e) {
        setRecordingState(!recording);
        // After the flip, !recording is the old value, so the event reports old then new in the
        // right order.
        firePropertyChange(RECORD_PROPERTY, toBoolean(!recording), toBoolean(recording));
        
        SectionPanel mainPanel = frontend.getMainPanel();
        // A null command means the switch is not logged in the main panel.
        BookmarkType command = createCommand(recording);
        if (command != null) {
            mainPanel.addEntry(new EdgeStyle(command, mainPanel.getTimestamp()), mainPanel);
        }
        // The event source must be a JComponent. The frame is null if the source is not inside a
        // BaseFrame.
        BaseFrame frame = (BaseFrame) SwingUtilities.getAncestorOfClass(BaseFrame.class, (JComponent) e
                .getSource());
        applyRecording(recording, frame);
        mainPanel.refreshSections();
    }

    public synchronized void setRecordingLater(final boolean recording) {
        FrontendApplication.runOnEventThread(new Runnable() {
            public void run() {
                // The check runs later on the event thread against the state at that time, so a
                // request matching the current state fires nothing.
                if (RecordAction.this.recording == recording) {
                    return;
                }
                boolean wasRecording = RecordAction.this.recording;
                setRecordingState(recording);
                firePropertyChange(RECORD_PROPERTY, toBoolean(wasRecording), toBoolean(recording));
                getFrontend().revalidateToolBar();
            }
        });
    }

    public void setRecordingState(boolean recording) {
        boolean wasRecording = this.recording;
        this.recording = recording;
        firePropertyChange(RECORDING_PROPERTY, toBoolean(wasRecording), toBoolean(recording));
        if (recording) {
            hasRecorded = true;
            applyRecordingState();
        } else {
            applyIdleState();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean wasRecorded() {
        return hasRecorded;
    }

    private void applyIdleState() {
        // "toolbarText" and "largeIcon" are custom action keys set next to the standard Swing
        // keys.
        putValue(NAME, getActionName());
        putValue("toolbarText", getToolbarText());
        putValue(SMALL_ICON, getSmallIcon());
        putValue("largeIcon", getLargeIcon());
        putValue(SHORT_DESCRIPTION, getShortDescription());
    }

    private void applyRecordingState() {
        putValue(NAME, getStopActionName());
        putValue("toolbarText", getStopToolbarText());
        putValue(SMALL_ICON, getStopSmallIcon());
        putValue("largeIcon", getStopLargeIcon());
        putValue(SHORT_DESCRIPTION, getStopShortDescription());
    }

}
