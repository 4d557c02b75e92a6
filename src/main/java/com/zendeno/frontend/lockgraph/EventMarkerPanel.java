/*
 * Shows a two-row status strip for the locking history view. The first row, "Current event", is
 * for the ALL scope, and the second, "Event of interest", is for the INTEREST scope. Each row has
 * the navigation buttons the history graph supplies for that scope, followed by a styled text
 * label, and the second row ends with a recording thresholds summary. Each EventLabel registers
 * itself in the labels map when it is built, and updateEvent finds a label by scope and rewrites
 * its text. refresh only forwards to the summary panel.
 */
package com.zendeno.frontend.lockgraph;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.frontend.ui.DurationFormat;
import com.zendeno.frontend.monitors.RecordingThresholdsPanel;
import com.zendeno.frontend.nodeactions.MoveToEventAction;

import java.util.EnumMap;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class EventMarkerPanel extends JPanel {
    private LockingHistoryGraphView context;
    /**
     * Only ALL and INTEREST are registered, by the constructor; updateEvent with any other scope
     * gets null from this map.
     */
    private EnumMap<LockingHistoryGraph.EventScope, EventLabel> labels = new EnumMap<LockingHistoryGraph.EventScope, EventLabel>(LockingHistoryGraph.EventScope.class);
    private RecordingThresholdsPanel summary;


    private class EventLabel {
        private LockingHistoryGraph.EventScope type;
        private StyledLabel label;
        private boolean showRange;

        private EventLabel(LockingHistoryGraph.EventScope type, boolean showRange) {
            this.type = type;
            this.showRange = showRange;
            // Registering here means a second EventLabel for the same scope would replace the
            // first in the map.
            labels.put(type, this);

            label = new StyledLabel();
            // The initial text comes from the marker case with index 0 and length 0, so it reads a
            // bold "1" then " / 0". The zero timestamps suppress the time suffix.
            updateText(0, 0, true, 0, 0, 0, 0);
        }

        public void updateText(int index, int length, boolean currentMarker, int before, int after,
                               long timestamp1, long timestamp2) {
            // The text uses StyledLabelBuilder markup, where "{text:b}" is bold and
            // "{text:f:(r,g,b)}" sets the foreground colour.
            StringBuilder sb = new StringBuilder();
            // At a marker the label shows a 1-based position out of length, e.g. index 4 and
            // length 10 give a bold "5" then " / 10". With no events it shows the scope's empty
            // message in grey; otherwise it shows the counts before and after.
            if (currentMarker) {
                sb.append("{");
                sb.append(index + 1);
                sb.append(":b} / ");
                sb.append(length);
            } else if (length == 0) {
                sb.append("{");
                sb.append(type.getEmptyMessage());
                sb.append(":f:(128,128,128)}");
            } else {
                sb.append(before);
                sb.append(" before / ");
                sb.append(after);
                sb.append(" after");
            }
            // Only labels built with showRange show a time suffix, and only when both timestamps
            // are positive; equal timestamps print a single "at" time instead of a range.
            if (showRange && timestamp1 > 0 && timestamp2 > 0) {
                if (timestamp1 == timestamp2) {
                    sb.append("  [at ");
                    sb.append(formatTime(timestamp1));
                    sb.append("]");
                } else {
                    sb.append("  [selected range ");
                    sb.append(formatTime(timestamp1));
                    sb.append(" to ");
                    sb.append(formatTime(timestamp2));
                    sb.append("]");
                }
            }
            StyledLabelBuilder.setStyledText(label, sb.toString());
        }

        private String formatTime(long timestamp1) {
            // Times are shown relative to the session controller's timestamp, at microsecond
            // precision.
            return DurationFormat.formatDuration(timestamp1 - context.getModel().getSessionController().getTimestamp(), true, DurationFormat.TimePrecision.MICROSECONDS);
        }

        public void addToPanel() {
            LockingHistoryGraph historyGraph = context.getHistory();
            // add here resolves to the outer panel, and the buttons go in before the label, so
            // each row reads buttons and then text.
            for (MoveToEventAction button : historyGraph.getButtons(type).values())
                add(button.createButton(false));

            add(label);
        }
    }


    public EventMarkerPanel(LockingHistoryGraphView context) {
        this.context = context;

        summary = new RecordingThresholdsPanel(context.getModel());

        // Seven columns, the last one growing, and two rows. The "newline" on the second caption
        // starts the INTEREST row, and the summary is appended to that row, aligned right.
        setLayout(new MigLayout("insets 3", "[][][][][][][grow]", "[][]"));
        add(new JLabel("Current event:"));
        new EventLabel(LockingHistoryGraph.EventScope.ALL, true).addToPanel();
        add(new JLabel("Event of interest:"), "newline");
        new EventLabel(LockingHistoryGraph.EventScope.INTEREST, false).addToPanel();
        add(summary, "align right");
    }

    public void updateEvent(LockingHistoryGraph.EventScope type, int index, int length, boolean currentMarker, int before, int after,
                            long callStart, long callEnd) {
        // Forwards all values unchanged; callStart and callEnd become the label's range
        // timestamps.
        labels.get(type).updateText(index, length, currentMarker, before, after, callStart, callEnd);
    }

    public void refresh() {
        summary.refresh();
    }
}
