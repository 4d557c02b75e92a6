package com.zendeno.frontend.views.analysis.callgraph.actions;

import com.zendeno.frontend.callgraph.CallGraphView2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

/**
 * Switches the call graph between total times and average times per invocation; menu items share
 * the toggle state through the button model.
 */
public class ThreadFilterAction extends AbstractAction {
    private CallGraphView2 host;
    /**
     * Starts unselected, so totals are shown first. Menu items share this model, so they stay in
     * step.
     */
    private ButtonModel model = new JToggleButton.ToggleButtonModel();

    public ThreadFilterAction(CallGraphView2 host) {
        this.host = host;
        putValue(NAME, "Show Average Times");
        putValue(SHORT_DESCRIPTION, "Show the average time per invocation in the nodes");
    }

    public ButtonModel getModel() {
        return model;
    }

    public void actionPerformed(ActionEvent e) {
        // Reads the model, so the toggle has to change its state before the action runs.
        host.getGraphModel().setShowAverage(model.isSelected());
    }
}
