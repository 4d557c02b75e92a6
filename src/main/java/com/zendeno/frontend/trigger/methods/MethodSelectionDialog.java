/*
 * Base for modal single-choice method pickers. It fixes the title, prompt, size and help topic
 * passed to ListSelectionDialog and turns the filter off. Each subclass decides how list cells
 * look through createCellRenderer, and that renderer is installed once the list exists.
 */
package com.zendeno.frontend.trigger.methods;

import com.ui.widgets.ListSelectionDialog;
import com.ui.widgets.ThemedDialog;

import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public abstract class MethodSelectionDialog<E> extends ListSelectionDialog<E> {
    private static final String helpTopic = "zendeno.sessions.triggers.events";
    private static final int dialogWidth = 600;
    private static final int dialogHeight = 400;

    public MethodSelectionDialog(ThemedDialog owner) {
        super(owner, null, "Select a method", "Select a method:", dialogWidth, dialogHeight);
    }

    @Override
    protected String getHelpKey() {
        return helpTopic;
    }

    @Override
    protected int getSelectionMode() {
        return ListSelectionModel.SINGLE_SELECTION;
    }

    @Override
    protected void createButtons() {
        super.createButtons();
        // Must run after super.createButtons(), which creates the list that getList() returns.
        getList().setCellRenderer(createCellRenderer());
    }

    /**
     * Called from createButtons; the renderer returned here draws every cell of the list.
     */
    protected abstract ListCellRenderer createCellRenderer();

    @Override
    protected boolean isFilterEnabled() {
        return false;
    }
}
