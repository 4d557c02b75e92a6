package com.zendeno.frontend.actions2;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * The window's export button: it runs the export action of the view that is shown (the view's own
 * export dialog for HTML, CSV or XML) and is enabled while that action is.
 */
public class ViewExportAction extends ToolbarAction implements PropertyChangeListener {
    private static final Icon EXPORT_ICON = FrontendApplication.loadIcon("export_16.png");
    private static final Icon EXPORT_ICON_LARGE = FrontendApplication.loadIcon("export_24.png");

    /**
     * The export action of the shown view, or null; this action listens to it while it is set.
     */
    private Action delegate;

    public ViewExportAction() {
        putValue(NAME, "Export View");
        putValue(SMALL_ICON, EXPORT_ICON);
        putValue("largeIcon", EXPORT_ICON_LARGE);
        putValue(SHORT_DESCRIPTION, "Export the current view or its data to HTML, CSV or XML");
        setEnabled(false);
    }

    /**
     * Makes the action run the given export action of a view; null leaves it disabled.
     */
    public void addAction(Action action) {
        if (delegate != null) {
            // Stops listening to the previous view's action, so its enabled changes no longer
            // affect this button.
            delegate.removePropertyChangeListener(this);
        }
        delegate = action;
        if (delegate != null) {
            delegate.addPropertyChangeListener(this);
        }
        // The new action's current state is taken over at once, since no event reports it.
        setEnabled(delegate != null && delegate.isEnabled());
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Only enabled changes are mirrored; name and icons stay this action's own.
        if ("enabled".equals(event.getPropertyName())) {
            setEnabled(delegate != null && delegate.isEnabled());
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Without a delegate the click does nothing.
        if (delegate != null) {
            delegate.actionPerformed(e);
        }
    }
}
