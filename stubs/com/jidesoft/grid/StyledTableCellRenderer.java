/*
 * Stands in for JIDE Grids' StyledTableCellRenderer (commercial, served by no registry): a table cell
 * renderer on jide-oss's StyledLabel, so cells can carry styled text.
 */
package com.jidesoft.grid;

import com.jidesoft.swing.StyledLabel;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class StyledTableCellRenderer extends StyledLabel implements TableCellRenderer {
    private static final Border noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    public StyledTableCellRenderer() {
        setOpaque(true);
        setBorder(noFocusBorder);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (table != null) {
            setFont(table.getFont());
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
        }
        Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
        setBorder(hasFocus && focusBorder != null ? focusBorder : noFocusBorder);
        customizeStyledLabel(table, value, isSelected, hasFocus, row, column);
        return this;
    }

    /** Sets the text of the label from the value; subclasses set styles here. */
    protected void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        clearStyleRanges();
        setText(value == null ? "" : value.toString());
    }
}
