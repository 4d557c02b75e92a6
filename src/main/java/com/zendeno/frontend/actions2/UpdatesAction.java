package com.zendeno.frontend.actions2;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * The window's update button: it runs the update action of the view that is shown and is enabled
 * while that action is.
 */
public class UpdatesAction extends ToolbarAction implements PropertyChangeListener {
    private static final Icon UPDATE_ICON = FrontendApplication.loadIcon("update_16.png");
    private static final Icon UPDATE_ICON_LARGE = FrontendApplication.loadIcon("update_24.png");

    private Action delegate;

    public UpdatesAction() {
        putValue(NAME, "Refresh");
        putValue(SMALL_ICON, UPDATE_ICON);
        putValue("largeIcon", UPDATE_ICON_LARGE);
        putValue(SHORT_DESCRIPTION, "Refresh the current view");
        setEnabled(false);
    }

    /**
     * Makes the action update the given view action; null leaves it disabled.
     */
    public void addAction(Action action) {
        if (delegate != null) {
            delegate.removePropertyChangeListener(this);
        }
        delegate = action;
        if (delegate != null) {
            delegate.addPropertyChangeListener(this);
        }
        setEnabled(delegate != null && delegate.isEnabled());
    }

    public void propertyChange(PropertyChangeEvent event) {
        if ("enabled".equals(event.getPropertyName())) {
            setEnabled(delegate != null && delegate.isEnabled());
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (delegate != null) {
            delegate.actionPerformed(e);
        }
    }
}
