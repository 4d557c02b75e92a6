package com.zendeno.frontend.views.cpu;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.methods.MethodRef;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Asks which of the methods that the agent found to have a high instrumentation overhead should be
 * left out of the instrumentation from now on. Each method has a check box; "don't ask again"
 * stops the prompting for the session.
 */
public class PendingSamplesDialog extends JDialog {
    /**
     * Parallel lists: selected.get(i) is the check box state of samples.get(i). Both must keep the
     * same size and order.
     */
    private final List<MethodRef> samples = new ArrayList<MethodRef>();
    private final List<Boolean> selected = new ArrayList<Boolean>();
    private final SampleTableModel tableModel = new SampleTableModel();
    private final JCheckBox dontAskAgainBox = new JCheckBox("Do not ask again for this session");
    /**
     * Counts as canceled unless OK was pressed, so closing the window any other way also cancels.
     */
    private boolean canceled = true;

    public PendingSamplesDialog(SessionWindow window) {
        // Modal, so setVisible(true) blocks until the dialog is closed and the results can then be
        // read.
        super(window.getFrame(), "Methods With High Overhead", true);
        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JLabel("<html>The following methods were found to have a high instrumentation overhead.<br>" +
                "Select the methods that should be excluded from the instrumentation:</html>"), BorderLayout.NORTH);
        JTable table = new JTable(tableModel);
        // Column 0 holds only the check box.
        table.getColumnModel().getColumn(0).setMaxWidth(30);
        content.add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(dontAskAgainBox, BorderLayout.WEST);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> close(false));
        cancel.addActionListener(e -> close(true));
        buttons.add(ok);
        buttons.add(cancel);
        bottom.add(buttons, BorderLayout.EAST);
        content.add(bottom, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(ok);
        setSize(550, 350);
        setLocationRelativeTo(window.getFrame());
    }

    /** The methods to ask about; all of them start selected. */
    public void setSamples(List<MethodRef> methods) {
        samples.clear();
        selected.clear();
        for (MethodRef method : methods) {
            samples.add(method);
            selected.add(Boolean.TRUE);
        }
        tableModel.fireTableDataChanged();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Each showing starts as canceled again, so an OK from an earlier showing does not
            // carry over.
            canceled = true;
        }
        super.setVisible(visible);
    }

    private void close(boolean cancel) {
        canceled = cancel;
        setVisible(false);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isDontAskAgain() {
        return dontAskAgainBox.isSelected();
    }

    /**
     * Returns a new list in the order the methods were given. It is empty if every box was
     * cleared.
     */
    public List<MethodRef> getSelectedSamples() {
        List<MethodRef> result = new ArrayList<MethodRef>();
        for (int i = 0; i < samples.size(); i++) {
            if (selected.get(i)) {
                result.add(samples.get(i));
            }
        }
        return result;
    }

    private class SampleTableModel extends AbstractTableModel {
        public int getRowCount() {
            return samples.size();
        }

        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "" : "Method";
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // A Boolean column class makes JTable draw and edit column 0 as a check box.
            return column == 0 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == 0;
        }

        public Object getValueAt(int row, int column) {
            return column == 0 ? selected.get(row) : samples.get(row).toString();
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // Only the check box column is editable, so other columns are never written.
            if (column == 0) {
                selected.set(row, (Boolean) value);
            }
        }
    }
}
