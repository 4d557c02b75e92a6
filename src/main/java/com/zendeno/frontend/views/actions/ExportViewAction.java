/*
 * Toolbar action with a fixed name, icon and tooltip whose only work is to pass the click to the
 * AbstractGraphExporter given at construction.
 */
package com.zendeno.frontend.views.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Toolbar action that exports the graph view.
 */
public class ExportViewAction extends ToolbarAction
{
    private static final Icon exportIcon = FrontendApplication.loadIcon("export_16.png");

    private AbstractGraphExporter view;

    public ExportViewAction(AbstractGraphExporter view)
    {
        this.view = view;
        putValue(Action.NAME, "Export View");
        putValue(Action.SMALL_ICON, exportIcon);
        putValue(Action.SHORT_DESCRIPTION, "Export view or its data to an external format like HTML or XML");
    }

    public void actionPerformed(ActionEvent e)
    {
        // All export behaviour, including any choice of format, lives in the exporter; the event
        // itself is ignored.
        view.export();
    }
}
