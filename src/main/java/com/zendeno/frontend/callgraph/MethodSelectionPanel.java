/*
 * Supplies a form that lets the user add nodes from a call graph reply to an existing graph.
 * showResult fills the node list from the reply's methods at the given aggregation level, or only
 * clears the selection when the same reply is shown again. OK is enabled only while nodes are
 * selected, and a double click submits the form. The settings provider passed to the constructor
 * goes to the node list, whose data source is the CpuView service of the application's section
 * panel.
 */
package com.zendeno.frontend.callgraph;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.messages.ThreadDumpReply;
import com.zendeno.core.heapdump.CallSummary;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.table.TitledFormPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MethodSelectionPanel extends TitledFormPanel {
    private static final String METHOD_SELECTION_KEY = "zendeno.views.cpu.graph.methodSelection";

    private static final int WIDTH = 600;
    private static final int HEIGHT = 400;

    private CallGraphNodesPanel nodeList;
    /**
     * Last reply shown, compared by identity in showResult.
     */
    private ThreadDumpReply result;
    private CallGraphNodesPanel.SettingsProvider listener;

    public MethodSelectionPanel(SessionWindow parent, String description, CallGraphNodesPanel.SettingsProvider listener) {
        super(parent);
        // Stored before init because createComponents passes it to the node list.
        this.listener = listener;
        init(parent, description);
    }

    public void showResult(ThreadDumpReply result, GroupingMode aggregationLevel) {
        // The same reply instance again keeps the list and only clears its selection.
        if (this.result == result) {
            nodeList.clearSelection();
            return;
        }

        // For a new reply the grouping mode is set before the nodes are loaded, so their labels
        // use it.
        nodeList.setGroupingMode(aggregationLevel);
        this.result = result;
        nodeList.prepare();
        nodeList.reload();
        nodeList.setNodes((new ArrayList<CallSummary>(result.getMethodsById().values())));
        // OK starts disabled for each new reply and is turned on by the selection listener.
        getOkButton().setEnabled(false);
    }

    public CallSummary[] getSelectedNodes() {
        return nodeList.getSelectedNodes();
    }

    protected String getOptionsKey() {
        return METHOD_SELECTION_KEY;
    }

    protected String getTitle() {
        return null;
    }

    protected int getDefaultWidth() {
        return WIDTH;
    }

    protected int getDefaultHeight() {
        return HEIGHT;
    }

    protected boolean hasTitledBorder() {
        return false;
    }

    protected void createComponents() {
        super.createComponents();
        // The CpuView service of the section panel supplies the node data.
        nodeList = new CallGraphNodesPanel(getApp().getSectionPanel().getService(CpuView.class), listener);
    }

    protected void bindListeners() {
        super.bindListeners();
        nodeList.addSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Re-evaluated on every selection change: OK is enabled only while at least one
                // node is selected.
                getOkButton().setEnabled(nodeList.getSelectedNodes().length > 0);
            }
        });
        nodeList.addPropertyChangeListener("doubleClick", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // A double click submits the form directly.
                submit();
            }
        });
    }

    protected JComponent createContent() {
        JPanel panel = new JPanel(new GridBagLayout()) ;

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.anchor = GridBagConstraints.WEST;
        // Leaves 3 pixels between the label and the list.
        gbc.insets.bottom = 3;
        panel.add(new JLabel("Add one or more nodes to the current call graph:"), gbc);
        gbc.gridy++;
        gbc.insets.bottom = 0;
        // The list takes all extra width and height of the panel.
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        panel.add(nodeList, gbc);

        return panel;
    }
}
