/*
 * Action that shows or hides object ids in the reference view according to a separate toggle
 * button model, then asks the frontend view to refresh.
 */
package com.zendeno.frontend.heapgraph.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.references.AbstractReferenceView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

public class ToggleAction extends AbstractAction {
    private AbstractReferenceView graph;
    private ButtonModel toggleModel;

    public ToggleAction(AbstractReferenceView graph) {
        this.graph = graph;
        // A standalone ToggleButtonModel lets a button or menu item share the selected state, and
        // getToggleModel exposes it for that purpose.
        toggleModel = new JToggleButton.ToggleButtonModel();
        putValue(NAME, "Show Object IDs");
        putValue(SMALL_ICON, FrontendApplication.SPACER_16X16);
    }

    public ButtonModel getToggleModel() {
        return toggleModel;
    }

    public void actionPerformed(ActionEvent event) {
        // The state is read from the model, not from the event, so the attached button must
        // already have flipped it when this runs.
        boolean enable = toggleModel.isSelected();
        graph.setReferencesVisible(enable);
        graph.getFrontend().getView().refreshOnEvent(new ChartEvent(this, ""));
    }
}
