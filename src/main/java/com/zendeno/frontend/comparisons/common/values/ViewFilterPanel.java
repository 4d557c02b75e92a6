package com.zendeno.frontend.comparisons.common.values;

import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.sortedtable.SortableTableModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The view filters below a comparison table: a comma separated list of packages, only names in
 * these packages are shown.
 */
public class ViewFilterPanel extends JPanel
{
    private ComparisonFrontend frontend;
    private JTable table;
    private JTextField filterField;

    public ViewFilterPanel(ComparisonFrontend frontend, JTable table)
    {
        super(new BorderLayout(5, 0));
        this.frontend = frontend;
        this.table = table;
        // Filters are shown joined with ", ", which applyFilterText splits again on commas.
        filterField = new JTextField(String.join(", ", frontend.getViewFilters()));
        // A JTextField fires its action when Enter is pressed, so filters apply only then, not on
        // every keystroke.
        filterField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                applyFilterText(filterField.getText());
            }
        });
        add(new JLabel("View filters:"), BorderLayout.WEST);
        add(filterField, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    /**
     * Shows the window's filters in the field and the rows they leave in the table.
     */
    public void showFilters()
    {
        // The table model must be a SortableTableModel, or the cast throws.
        filterField.setText(String.join(", ", frontend.getViewFilters()));
        ((SortableTableModel)table.getModel()).refresh();
    }

    public void applyFilterText(String text)
    {
        // Writes the text back, so a caller other than the field also sees it shown.
        filterField.setText(text);
        List<String> filters = new ArrayList<String>();
        // Pieces are trimmed, and empty ones are dropped. For example, "a.b, ,c" gives [a.b, c].
        // Blank text clears all filters.
        for (String filter : text.split(","))
        {
            if (filter.trim().length() > 0)
            {
                filters.add(filter.trim());
            }
        }
        frontend.setViewFilters(filters);
        ((SortableTableModel)table.getModel()).refresh();
    }
}
