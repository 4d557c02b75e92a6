/*
 * Action labelled Reset Graph that only calls onRefresh on the reference graph view.
 */
package com.zendeno.frontend.heapgraph.references;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.heapwalker.references4.ReferenceGraphView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ResetGraphAction extends AbstractAction {

    private ReferenceGraphView graph;

    public ResetGraphAction(ReferenceGraphView graph) {
        this.graph = graph;

        putValue(NAME, "Reset Graph");
        putValue(SMALL_ICON, FrontendApplication.SPACER_16X16);
    }

    public void actionPerformed(ActionEvent event) {
        // The action keeps no state of its own; what a reset does is decided entirely by
        // onRefresh.
        graph.onRefresh();
    }
}
