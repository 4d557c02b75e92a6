/*
 * Toolbar action that reads the ClassInfo from the settings provider and shows its entry in the
 * current session window. It starts disabled, so its owner has to enable it once a selection
 * exists.
 */
package com.zendeno.frontend.heapgraph.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.references.SnapshotSettingsProvider;

import java.awt.event.ActionEvent;

public class PathToGcRootsAction extends ToolbarAction {

    private BaseTreeView graph;
    private SnapshotSettingsProvider selection;

    public PathToGcRootsAction(BaseTreeView graph, SnapshotSettingsProvider selection) {
        this.graph = graph;
        this.selection = selection;

        putValue(NAME, "Show Source");
        putValue(SMALL_ICON, FrontendApplication.loadIcon("source_16.png"));

        setEnabled(false);
    }

    public void actionPerformed(ActionEvent event) {
        ClassInfo classInfo = selection.getSettings();
        // When no ClassInfo is selected, the action does nothing.
        if (classInfo != null) {
            // The window comes from the tree view's heap walker model and also supplies the
            // session passed with it; the null argument is fixed.
            SessionWindow window = graph.getView().getHeapWalkerView().getModel();
            FrontendApplication.getInstance().showEntryInCurrentWindow(window, classInfo, null, window.getSession());
        }
    }

}
