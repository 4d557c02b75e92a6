package com.zendeno.frontend.views.memory.heapwalker.references.tree.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.heapgraph.actions.PathToRootActionConfigurer;
import com.zendeno.frontend.heapwalker.references.IncomingReferencesTab;

import java.awt.event.ActionEvent;

/**
 * Expands the incoming references of the selected object, or of the main object when nothing is
 * selected, along the paths to the garbage collector roots.
 */
public class ExpandAction extends ToolbarAction
{
    private IncomingReferencesTab view;

    public ExpandAction(IncomingReferencesTab view)
    {
        this.view = view;
        // Name, description and icon come from the shared configurer rather than being set here.
        PathToRootActionConfigurer.configure(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        // The tab does the expanding; the action keeps no state besides the tab.
        view.refreshTree();
    }
}
