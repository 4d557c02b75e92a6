package com.zendeno.frontend.trace;

import com.ui.widgets.Renderers.StyledRenderer;
import com.zendeno.core.heapdump.ThreadState;
import com.zendeno.frontend.sortedtable.ExportableRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Renders the thread state of a monitor event (waiting, blocked...) with a square in the color
 * of the state.
 */
public class TypeCellRenderer extends StyledRenderer implements ExportableRenderer {

    public TypeCellRenderer() {
        super(SwingConstants.LEFT, false, true);
    }

    public void appendHeader(List<String> row, String column) {
        row.add(column);
    }

    public void appendValue(List<String> row, Object value) {
        row.add(value == null ? "" : value.toString());
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value == null ? "" : value.toString(), isSelected, hasFocus, row, column);
        if (c instanceof JLabel) {
            ((JLabel) c).setIcon(value instanceof ThreadState ? new StateIcon(((ThreadState) value).getColor()) : null);
        }
        return c;
    }

    /**
     * A new icon is made per painted cell. It takes the color of the state.
     */
    private static class StateIcon implements Icon {
        private final Color color;

        StateIcon(Color color) {
            this.color = color;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            // The fill covers 8 pixels from offset 1. The outline reaches one pixel further, so
            // the square fits the 11 pixel icon with a margin.
            g.fillRect(x + 1, y + 1, 8, 8);
            g.setColor(Color.gray);
            g.drawRect(x + 1, y + 1, 8, 8);
        }

        public int getIconWidth() {
            return 11;
        }

        public int getIconHeight() {
            return 11;
        }
    }
}
