/*
 * Toolbar action that reads the ClassInfo from the settings provider and opens its entry in a new
 * window tied to the current session. It is created disabled, so its owner has to enable it when a
 * selection is available.
 */
package com.zendeno.frontend.heapgraph.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.references.SnapshotSettingsProvider;

import java.awt.event.ActionEvent;

public class RootPathAction extends ToolbarAction {

    private BaseTreeView graph;
    private SnapshotSettingsProvider selection;

    public RootPathAction(BaseTreeView graph, SnapshotSettingsProvider selection) {
        this.graph = graph;
        this.selection = selection;

        putValue(NAME, "Show Bytecode");
        putValue(SMALL_ICON, FrontendApplication.loadIcon("bytecode_16.png"));

        setEnabled(false);
    }

    public void actionPerformed(ActionEvent event) {
        ClassInfo classInfo = selection.getSettings();
        // When no ClassInfo is selected, no window is opened.
        if (classInfo != null) {
            SessionWindow window = graph.getView().getHeapWalkerView().getModel();
            // Unlike PathToGcRootsAction, this opens a new window instead of reusing the current
            // one.
            FrontendApplication.getInstance().showEntryInNewWindow(window, classInfo, null, window.getSession());
        }
    }

}
