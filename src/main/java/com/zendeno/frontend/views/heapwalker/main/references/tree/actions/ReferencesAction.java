package com.zendeno.frontend.views.heapwalker.main.references.tree.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.heapwalker.references.ReferencesView;

import java.awt.event.ActionEvent;

/**
 * Throws away the reference trees that were built so far and builds the tree of the selected
 * object again.
 */
public class ReferencesAction extends ToolbarAction
{
    private ReferencesView view;

    public ReferencesAction(ReferencesView view)
    {
        this.view = view;
        putValue(NAME, "Reset Tree");
        putValue(SHORT_DESCRIPTION, "Discard all expanded references and show the tree of the selected object again");
        putValue(SMALL_ICON, FrontendApplication.loadIcon("refresh_16.png"));
        // Starts disabled; nothing in this class enables it.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e)
    {
        // The view is marked refreshable before refresh is called, so the refresh that follows
        // sees the flag already set.
        view.setRefreshable(true);
        view.refresh();
    }
}
