package com.zendeno.frontend.views.aggregation.actions;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.aggregation.AbstractAggregationView;
import com.ui.widgets.ToolbarAction;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Copies the name of the selected class or package to the clipboard.
 */
public class CopyAction extends ToolbarAction {
    private final AbstractAggregationView<?> view;

    public CopyAction(AbstractAggregationView<?> view) {
        this.view = view;
        putValue(Action.NAME, "Copy Name To Clipboard");
        putValue(Action.SMALL_ICON, FrontendApplication.loadIcon("copy_16.png"));
        // Starts disabled; its owner has to enable it.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        String name = view.getSelectedName();
        // Without a selected name, the clipboard is left unchanged.
        if (name != null) {
            StringSelection contents = new StringSelection(name);
            // The StringSelection also acts as clipboard owner, since losing ownership needs no
            // handling.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
        }
    }
}
