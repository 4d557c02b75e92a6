package com.zendeno.frontend.views.memory.heapwalker.references.tree.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.heapwalker.references.IncomingReferencesTab;

import java.awt.event.ActionEvent;

/**
 * A path to the garbage collector roots shows only one reference per object. This action loads all
 * incoming references of the objects next to the selected ones.
 */
public class IncomingTreePanel extends ToolbarAction
{
    private IncomingReferencesTab view;

    public IncomingTreePanel(IncomingReferencesTab view)
    {
        this.view = view;
        putValue(NAME, "Show All Incoming References");
        putValue(SHORT_DESCRIPTION, "Show all incoming references of the objects on the path to the garbage collector root");
        // The spacer icon fills the icon slot, keeping the text in line with items that have
        // icons.
        putValue(SMALL_ICON, FrontendApplication.SPACER_16X16);
        // Starts disabled; nothing in this class enables it.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e)
    {
        view.selectParentNodes();
    }
}
