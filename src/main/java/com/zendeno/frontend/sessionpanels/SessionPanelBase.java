package com.zendeno.frontend.sessionpanels;

import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import com.ui.platform.Platform;
import com.zendeno.frontend.FrontendView;

/**
 * Abstract base class for session panels that offer an open action.
 */
public abstract class SessionPanelBase extends JPanel {
    /**
     * Property name for the "can open" state.
     */
    public static final String openEnabledProperty = "openEnabled";

    private FrontendView mainWindow;
    private ActionListener listener;
    private boolean openEnabledState = false;

    /**
     * Constructs a new instance of a session panel.
     *
     * @param mainWindow  the main window
     * @param listener an {@link ActionListener} that performs the open action
     */
    protected SessionPanelBase(FrontendView mainWindow, ActionListener listener) {
        this.mainWindow = mainWindow;
        this.listener = listener;
    }

    /**
     * Updates the open enabled state and fires a property change if the state has changed.
     *
     * @param forceRefresh if <code>true</code>, always fire a property change, regardless of the new state
     */
    public void refreshOpenEnabled(boolean forceRefresh) {
        boolean openEnabled = computeOpenEnabled();
        // A forced refresh fires even when the state is unchanged, because old and new values are
        // always given as opposites.
        if (forceRefresh || openEnabled != openEnabledState) {
            // The old value is passed as the negation of the new one so that firePropertyChange
            // never drops the event as a no-op.
            firePropertyChange(openEnabledProperty, !openEnabled, openEnabled);
            openEnabledState = openEnabled;
        }
    }

    /**
     * @return the main window
     */
    protected FrontendView getMainWindow() {
        return mainWindow;
    }

    /**
     * @return the action listener
     */
    protected ActionListener getListener() {
        return listener;
    }

    /**
     * Determines whether the open action should be enabled, based on the current component state.
     *
     * @return <code>true</code> if the open action is enabled
     */
    protected boolean computeOpenEnabled() {
        // Returns false here, so a subclass that does not override this never enables its open
        // action.
        return false;
    }

    /**
     * Resets the open enabled state.
     */
    public void reset() {
        // Only the cached state is cleared, and no event is fired, so the next refresh compares
        // against false.
        openEnabledState = false;
    }

    /**
     * Creates a button without a tooltip and removes the icon on macOS.
     *
     * @param action the action
     * @return the new button
     */
    protected JButton createButton(Action action) {
        JButton button = new JButton(action);
        // On macOS the button shows only the action's text, without its icon.
        if (Platform.isMac()) {
            button.setIcon(null);
        }

        // The tooltip is cleared after construction because the action may supply one.
        button.setToolTipText(null);
        return button;
    }

}
