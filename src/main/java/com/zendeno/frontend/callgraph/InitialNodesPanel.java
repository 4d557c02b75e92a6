/*
 * Supplies the last wizard page, where the user picks the nodes first shown in the call graph. The
 * wizard calls loadNodes with the methods of the reply and the chosen aggregation level; the list
 * fills and finish stays disabled until the selection listener sees at least one selected node.
 * Pressing finish with nothing selected shows a warning instead of completing, and a double click
 * in the list completes the wizard. As the list's settings provider, the page returns the thread
 * status chosen on the options page.
 */
package com.zendeno.frontend.callgraph;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.heapdump.CallSummary;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.sessiondialogs.Screen;
import com.zendeno.frontend.views.BaseView;

import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class InitialNodesPanel extends Screen implements CallGraphNodesPanel.SettingsProvider {
    private static final String CLASS_NAME = InitialNodesPanel.class.getName();
    private static final String DESCRIPTION = "Initially, a number of selected nodes as well as their incoming and outgoing calls will be displayed in the graph. You can later expand the graphs and add other nodes.\n";

    /**
     * Created in createComponents and shared by the loading, selection and listener code.
     */
    private CallGraphNodesPanel nodeList;

    public InitialNodesPanel(CallGraphWizard wizard) {
        super(wizard, CLASS_NAME);
        buildUi();
    }

    public void actionPerformed(ActionEvent e) {
        // Finish with nothing selected shows a warning and does not complete.
        if (e.getSource() == finishButton && getSelectedNodes().length == 0) {
            FrontendApplication.showMessage(getParentWindow(), "Please select one or more nodes.", JOptionPane.WARNING_MESSAGE);
        }
        else {
            super.actionPerformed(e);
        }
    }

    public ThreadStatus2 getThreadStatus() {
        // Read from the options page so that both pages use the same thread status.
        return ((CallGraphWizard)getWizard()).getOptionsPanel().getThreadStatus();
    }

    public void setBusy(boolean b) {
        // Clears the list and hides back while busy, showing back again once busy is false.
        nodeList.clear();
        backButton.setVisible(!b);
    }

    public ThreadStatus2 getSettings() {
        return getThreadStatus();
    }

    public CallSummary[] getSelectedNodes() {
        return nodeList.getSelectedNodes();
    }

    public void loadNodes(Map<Long, CallSummary> nodes, GroupingMode currentAggregation) {
        // The grouping mode is set before the nodes arrive, so their labels use the chosen
        // aggregation level.
        nodeList.setGroupingMode(currentAggregation);
        nodeList.prepare();
        nodeList.reload();
        // Only the map's values are listed, in the map's iteration order; the id keys are dropped.
        nodeList.setNodes(new ArrayList<CallSummary>(nodes.values()));
        // Finish is disabled until a selection is made, even though createComponents enabled it.
        finishButton.setEnabled(false);
    }

    protected void layoutContent(GridBagConstraints gbc) {
        addDescription(DESCRIPTION, gbc);

        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        add(nodeList, gbc);
        gbc.gridy++;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
    }

    protected String getTitle() {
        return "Select the initially displayed nodes";
    }

    protected boolean hasOptions() {
        return false;
    }

    protected void createComponents() {
        super.createComponents();
        nextButton.setVisible(false);
        finishButton.setEnabled(true);
        // Nodes come from the host view's data source, which must be a BaseView.
        nodeList = new CallGraphNodesPanel(((CallGraphWizard)getWizard()).getView().getDataSource(), this);
    }

    protected void addListeners() {
        super.addListeners();
        nodeList.addSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Re-evaluated on every selection change: finish is enabled only while at least
                // one node is selected.
                finishButton.setEnabled(nodeList.getSelectedNodes().length > 0);
            }
        });
        nodeList.addPropertyChangeListener("doubleClick", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // A double click in the list completes the dialog without pressing finish.
                getWizard().completeDialog();
            }
        });
    }

    private Window getParentWindow() {
        // Nearest window containing this page, used as the parent of the warning; null when the
        // page is not inside a window.
        return SwingUtilities.getWindowAncestor(this);
    }
}
