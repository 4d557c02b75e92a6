/*
 * Builds the header panel of an allocation view: two bold labels naming the recorded objects and
 * the liveness mode, and an aggregation-level combo box. The constructor creates the widgets, lays
 * them out on a GridBagLayout and then registers the panel as the combo's listener. Changing the
 * aggregation level, unless the application is locked, shows a wait cursor, resets the owning view
 * and asks it for fresh data. The owner fills the labels through setLabels and enables or disables
 * the combo from outside.
 */
package com.zendeno.frontend.allocationviews;

import com.app.ui.swing.Refreshable;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.ui.AggregationLevelComboBox;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AllocationOptionsPanel extends JPanel
    implements ActionListener
{
    private AllocationView owner;
    private Refreshable layoutHelper;


    private JLabel objectLabel;
    private JLabel livenessLabel;
    private AggregationLevelComboBox aggregationCombo;


    /**
     * The order matters: layoutComponents adds the labels and the combo, so they must exist first,
     * and the listener is registered only after the panel is fully built.
     */
    public AllocationOptionsPanel(AllocationView owner, Refreshable helper) {
        this.owner = owner;
        this.layoutHelper = helper;
        createLabels();
        layoutComponents();
        addListeners();
    }


    public boolean selectItem(String string) {
        return aggregationCombo.selectLevel(string);
    }

    public void setComboEnabled(boolean enabled) {
        aggregationCombo.setEnabled(enabled);
    }

    public void setLabels(String objectText, String livenessText) {
        objectLabel.setText(objectText);
        livenessLabel.setText(livenessText);

        // The liveness label's preferred height is set to the combo's current height, so the text
        // rows line up with the combo row.
        Dimension size = livenessLabel.getPreferredSize();
        size.height = aggregationCombo.getHeight();
        livenessLabel.setPreferredSize(size);
    }

    public void actionPerformed(ActionEvent e) {
        // Selections made while the application is locked do not reload the view.
        if ((e.getSource() == aggregationCombo) && !FrontendApplication.getInstance().isLocked()) {
            onAggregationChanged();
        }
    }

    public String getObjectText() {
        return objectLabel.getText();
    }

    public GroupingMode getSelectedAggregation() {
        return (GroupingMode) aggregationCombo.getSelectedItem();
    }
    

    private void createLabels() {
        // A single space keeps each label at the height of one text line before real text is set.
        objectLabel = new JLabel(" ");
        livenessLabel = new JLabel(" ");

        Font boldFont = objectLabel.getFont().deriveFont(Font.BOLD);

        objectLabel.setFont(boldFont);
        livenessLabel.setFont(boldFont);

        aggregationCombo = new AggregationLevelComboBox(true);
    }

    private void layoutComponents() {
        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(3, 2, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;

        add(new JLabel("Recorded allocations of:"), gbc);

        gbc.gridy++;
        gbc.insets.bottom = 0;
        add(new JLabel("Liveness mode:"), gbc);

        gbc.insets.bottom = 2;
        gbc.gridy--;
        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // The value labels span as many grid columns as owner.getDefaultSortColumn() returns.
        gbc.gridwidth = owner.getDefaultSortColumn();
        add(objectLabel, gbc);

        gbc.gridy++;
        gbc.insets.bottom = 0;
        add(livenessLabel, gbc);

        gbc.insets.bottom = 2;

        // Moves gridx to the last column the labels cover; for example, a width of 3 starting at
        // column 1 gives gridx 3, which is kept in span.
        gbc.gridx += gbc.gridwidth - 1;
        int span = gbc.gridx;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 0;
        gbc.gridy++;

        add(new JLabel("Aggregation level:"), gbc);

        gbc.gridx++;
        gbc.gridwidth = span;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.gridwidth = owner.getDefaultSortOrder();
        add(aggregationCombo, gbc);

        gbc.gridwidth = 1;
        gbc.gridx++;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;

        // The layout helper adds its own components to the grid, starting in the column right
        // after the combo.
        layoutHelper.addToGrid(this, gbc);

        // The panel starts disabled; the owner enables it once there is something to show.
        setEnabled(false);
    }

    private void addListeners() {
        aggregationCombo.addActionListener(this);
    }


    private void onAggregationChanged() {
        // The wait cursor is set on the owner's parent tabs before the view is cleared and new
        // data is requested with all three flags false.
        owner.getParentTabs().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        owner.resetView();
        owner.requestData(false, false, false);
    }

}
