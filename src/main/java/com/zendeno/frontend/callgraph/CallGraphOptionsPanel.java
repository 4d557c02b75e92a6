/*
 * Supplies the first wizard page, where the user picks the threads, thread status and aggregation
 * level for the call graph. createComponents builds the three combo boxes and hides back and
 * finish, so they must exist before layoutContent and the getters run. layoutContent puts the
 * labels in column 0 and the combos beside them in column 1. refresh reloads the thread list from
 * the host view's CpuView before the base refresh. The wizard reads the getters when it moves to
 * the next phase and uses setButtonsEnabled to block the page while a request is pending.
 */
package com.zendeno.frontend.callgraph;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.frontend.sessiondialogs.Screen;
import com.zendeno.frontend.ui.AggregationLevelComboBox;
import com.zendeno.frontend.window.ui.threadselector.ThreadSelection;
import com.zendeno.frontend.window.ui.threadselector.ThreadSelectorComboBox;
import com.zendeno.frontend.window.ui.threadselector.ThreadSelectorModel;
import com.zendeno.frontend.window.ui.threadselector.ThreadStatusComboBox;
import com.zendeno.frontend.views.CpuView;

import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JLabel;

public class CallGraphOptionsPanel extends Screen {
    private static final String CLASS_NAME = CallGraphOptionsPanel.class.getName();
    private static final String DESCRIPTION = "The call graph can be calculated for all threads, a thread group or a single thread as well as for any aggregation level. The thread status selection determines the meaning of times that are displayed in the call graph.\n\n";

    private ThreadSelectorComboBox threadSelector;
    private ThreadStatusComboBox statusSelector;
    private AggregationLevelComboBox levelSelector;

    public CallGraphOptionsPanel(CallGraphWizard wizard) {
        super(wizard, CLASS_NAME);
        buildUi();
    }

    public ThreadSelection getThreadSelection() {
        return threadSelector.getSelection();
    }

    public Object getSelectedThread() {
        return threadSelector.getSelection().getValue();
    }

    public ThreadStatus2 getThreadStatus() {
        return statusSelector.getSelectedStatus();
    }

    public GroupingMode getAggregationLevel() {
        return levelSelector.getSelectedLevel();
    }

    /**
     * The first thread entry is picked only when the list has entries, since setSelectedIndex(0)
     * on an empty combo box throws IllegalArgumentException; status and level go back to RUNNING
     * and METHOD.
     */
    public void resetSelections() {
        if (threadSelector.getItemCount() > 0) {
            threadSelector.setSelectedIndex(0);
        }

        statusSelector.setSelectedItem(ThreadStatus2.RUNNING);
        levelSelector.setSelectedItem(GroupingMode.METHOD);
    }

    public void refresh() {
        // The thread list is updated first so the base refresh works with the current threads.
        updateThreadList();
        super.refresh();
    }

    /**
     * Only next and cancel are toggled; back and finish are hidden on this page.
     */
    public void setButtonsEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
    }

    protected boolean hasOptions() {
        return true;
    }

    protected void layoutContent(GridBagConstraints gbc) {
        addDescription(DESCRIPTION, gbc);
        gbc.anchor = GridBagConstraints.WEST;

        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;

        // The three labels take successive rows in column 0, starting from the row left by
        // addDescription.
        gbc.insets.top = 2;
        add(new JLabel("Thread selection:"), gbc);
        gbc.gridy++;
        // Only the status row gets 15 extra pixels below it; the inset is taken back at once so
        // the other rows keep their spacing.
        gbc.insets.bottom += 15;
        add(new JLabel("Thread status:"), gbc);
        gbc.insets.bottom -= 15;
        gbc.gridy++;
        add(new JLabel("Aggregation level:"), gbc);

        // Goes back two rows so each combo box lands beside its label in column 1.
        gbc.gridy -= 2;
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(threadSelector, gbc);
        gbc.gridy++;

        // The status combo keeps its preferred width, while the thread and level combos stretch
        // horizontally.
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        // Same 15 pixel gap as the status label, so both cells of that row line up.
        gbc.insets.bottom += 15;
        add(statusSelector, gbc);
        gbc.insets.bottom -= 15;
        gbc.gridy++;

        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(levelSelector, gbc);
        gbc.gridy++;

        // Restores a two-column span at column 0 for whatever is laid out after these rows.
        gbc.gridwidth = 2;
        gbc.gridx = 0;
    }

    protected int getLayoutColumns() {
        return 2;
    }

    protected String getTitle() {
        return "Select options for the call graph";
    }

    protected void createComponents() {
        super.createComponents();
        backButton.setVisible(false);
        finishButton.setVisible(false);
        threadSelector = new ThreadSelectorComboBox();
        statusSelector = new ThreadStatusComboBox();
        levelSelector = new AggregationLevelComboBox(true);
    }

    private void updateThreadList() {
        CpuView cpuView = ((CallGraphWizard)getWizard()).getView().getCpuView();
        // Without a CpuView or a selected-thread list the combo keeps its previous entries; the
        // cast requires the combo's model to be a ThreadSelectorModel.
        if (cpuView != null && cpuView.getSelectedThreads() != null) {
            ((ThreadSelectorModel)threadSelector.getModel()).update(cpuView.getSelectedThreads());
        }
    }
}
