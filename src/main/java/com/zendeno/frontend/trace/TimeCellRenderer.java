package com.zendeno.frontend.trace;

import com.ui.widgets.Renderers.StyledRenderer;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.sortedtable.ExportableRenderer;
import com.zendeno.frontend.ui.DurationFormat;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Renders a point in time (microseconds) of a table cell, relative to the start of the session
 * if asked to; exports write the raw value or the formatted text.
 */
public class TimeCellRenderer extends StyledRenderer implements ExportableRenderer {
    private final SessionWindow frontend;
    private final boolean relative;
    private final boolean exportRaw;
    private final DurationFormat.TimePrecision precision;

    /**
     * relative subtracts the session start before formatting. exportRaw makes exports write the
     * unformatted value.
     */
    public TimeCellRenderer(SessionWindow frontend, boolean relative, boolean exportRaw, DurationFormat.TimePrecision precision) {
        super(SwingConstants.RIGHT, false, true);
        this.frontend = frontend;
        this.relative = relative;
        this.exportRaw = exportRaw;
        this.precision = precision;
    }

    /** The text shown for a time value. */
    public String format(Object value) {
        // Non-numbers are shown as their string form, and null as an empty cell.
        if (!(value instanceof Number)) {
            return value == null ? "" : value.toString();
        }
        long time = ((Number) value).longValue();
        // Without a session controller the absolute time is shown, even when relative is set.
        // Example: 5000000 with a session timestamp of 2000000 shows 3000000.
        if (relative && frontend != null && frontend.getSessionController() != null) {
            time -= frontend.getSessionController().getTimestamp();
        }
        return DurationFormat.formatDuration(time, true, precision);
    }

    public void appendHeader(List<String> row, String column) {
        row.add(column);
    }

    public void appendValue(List<String> row, Object value) {
        // A raw export keeps the absolute value, so it differs from the shown text when relative
        // is set.
        row.add(exportRaw && value != null ? value.toString() : format(value));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The base renderer gets the formatted text, never the number.
        return super.getTableCellRendererComponent(table, format(value), isSelected, hasFocus, row, column);
    }
}
