/*
 * Turns a JTable's columns into lists of strings for export. Columns are walked in column model
 * (view) order, starting at offset. A renderer implementing ExportableRenderer writes its own
 * entries, which may be more than one per column. Otherwise, a header is added as its text, and a
 * cell value is taken from the text of the rendered JLabel or from the concatenated text of the
 * JLabels directly inside a rendered JPanel.
 */
package com.zendeno.frontend.sortedtable;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableExportHelper
{
    public static void collectHeaders(JTable table, int offset, List<String> data) {
        TableColumnModel columnModel = table.getColumnModel();
        // The first offset view columns are skipped; for example, five columns with offset 1 yield
        // four headers, from columns 1 to 4.
        int columnCount = columnModel.getColumnCount() - offset;

        for (int col = 0; col < columnCount; col++) {
            TableColumn column = columnModel.getColumn(col + offset);
            String header = column.getHeaderValue().toString();
            // The column's cell renderer, not its header renderer, decides whether the header goes
            // through ExportableRenderer.
            TableCellRenderer renderer = column.getCellRenderer();
            if (renderer instanceof ExportableRenderer) {
                ExportableRenderer exportableRenderer = (ExportableRenderer) renderer;
                exportableRenderer.appendHeader(data, header);
            }
            else {
                data.add(header);
            }
        }
    }

    public static boolean collectRow(int row, AbstractTableModel model, JTable table,
                                     int offset, List<String> data) {
        TableColumnModel columnModel = table.getColumnModel();
        int columnCount = columnModel.getColumnCount() - offset;
        // Returns false once row reaches the model's row count, so callers can loop row by row
        // until false. row is used directly as a model row index, with no view conversion.
        if (row < model.getRowCount()) {
            for (int col = 0; col < columnCount; col++) {
                TableColumn column = columnModel.getColumn(col + offset);
                int modelIndex = column.getModelIndex();
                Object value = model.getValueAt(row, modelIndex);
                TableCellRenderer renderer = column.getCellRenderer();
                if (renderer == null) {
                    renderer = table.getDefaultRenderer(model.getColumnClass(modelIndex));
                }
                // The renderer is called even for exportable renderers; a column with no cell
                // renderer of its own uses the table's default renderer for its class.
                JComponent component = (JComponent) renderer.getTableCellRendererComponent(
                    table, value, false, false, row, modelIndex);
                if (renderer instanceof ExportableRenderer) {
                    ExportableRenderer eRenderer = (ExportableRenderer) renderer;
                    eRenderer.appendValue(data, value);
                }
                else {
                    // The fallback text is the label's text, or the concatenated text of the
                    // panel's direct JLabel children (nested containers are not searched), or an
                    // empty string for any other component. Each column therefore adds exactly one
                    // entry here.
                    String valueString = "";
                    if (component instanceof JLabel) {
                        valueString = ((JLabel) component).getText();
                    }
                    else if (component instanceof JPanel) {
                        JPanel panel = (JPanel) component;
                        StringBuffer buffer = new StringBuffer();
                        for (Component c: panel.getComponents()) {
                            if (c instanceof JLabel) {
                                buffer.append(((JLabel) c).getText());
                            }
                        }
                        valueString = buffer.toString();
                    }
                    data.add(valueString);
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
