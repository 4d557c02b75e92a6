package com.zendeno.frontend.trigger.methods;

import com.ui.swing.widgets.ApplicationWindow;
import com.ui.widgets.ListSelectionDialog;

import javax.swing.ListCellRenderer;

/**
 * Single-selection list of methods with no filter field; subclasses provide the cell renderer.
 */
public abstract class MethodSelectionDialog<E> extends ListSelectionDialog<E> {
    private static final String helpTopic = "zendeno.sessions.triggers.events";
    private static final int dialogWidth = 600;
    private static final int dialogHeight = 400;

    public MethodSelectionDialog(ApplicationWindow owner) {
        super(owner, null, "Select a method", "Select a method:", dialogWidth, dialogHeight);
    }

    @Override
    protected String getHelpTopic() {
        return helpTopic;
    }

    @Override
    protected boolean isMultiSelectionEnabled() {
        return false;
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        // Must run after super.setupComponents(), which creates the list that getList() returns.
        getList().setCellRenderer(createCellRenderer());
    }

    protected abstract ListCellRenderer createCellRenderer();

    @Override
    protected boolean isFilterEnabled() {
        return false;
    }
}
