package com.zendeno.frontend.sessionpanels;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.sessiondialogs.SessionSettingsDialog;
import com.zendeno.frontend.FrontendView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Panel that lists the available session configurations and lets you open one.
 */
public class OpenSessionPanel extends SessionPanelBase {

    private static final String openDialogKey = "zendeno.sessions.openDialog";

    private SessionListPanel sessionList;

    /**
     * Creates a new panel.
     *
     * @param mainWindow  the main window
     * @param listener an action listener for the open action
     */
    public OpenSessionPanel(FrontendView mainWindow, ActionListener listener) {
        super(mainWindow, listener);

        // The list is created before refreshOpenEnabled runs; computeOpenEnabled still checks for
        // null, because the superclass constructor runs before this field is set.
        createSessionList();
        buildLayout();

        // Passing false fires nothing, because the initial state is false and there is no
        // selection yet.
        refreshOpenEnabled(false);
    }

    @Override
    public void reset() {
        super.reset();

        // Replacing the items also clears any unsaved reorder flag in the list.
        java.util.List<ProfilingSession> sessions = ApplicationContext.getDefault().getSessions();
        sessionList.setItems(sessions);
    }

    /**
     * If the order in the session list has changed and has not yet been saved to the model, the model is refreshed.
     */
    public void refreshList() {
        sessionList.flushPendingRefresh();
    }

    /**
     * @return the selected session config or <code>null</code> if none is selected
     */
    public ProfilingSession getSelection() {
        return sessionList.getSelectedSession();
    }

    /**
     * Selects the given session and focuses the session list.
     *
     * @param session the session to select
     */
    public void setSelectedSession(ProfilingSession session) {
        sessionList.setSelectedItem(session);
        sessionList.focusList();
    }

    /**
     * Opens a session settings dialog.
     *
     * @param session the session to edit
     * @return true if the dialog was not canceled and the changes have been applied
     */
    public boolean editSession(ProfilingSession session) {
        // The settings dialog is shared per owner window, so its state is reused across edits.
        SessionSettingsDialog settingsDialog = SessionSettingsDialog.getInstance(SwingUtilities.getWindowAncestor(this), getMainWindow());

        settingsDialog.setSession(session);
        // This method relies on the dialog being modal, since isCanceled is read right after
        // setVisible returns.
        settingsDialog.setVisible(true);
        boolean confirmed = settingsDialog.isConfirmed();
        if (confirmed) {
            settingsDialog.applyChanges();
            return true;
        }

        return false;
    }

    @Override
    protected boolean computeOpenEnabled() {
        return sessionList != null && sessionList.getSelectedSession() != null;
    }

    private void createSessionList() {
        sessionList = new SessionListPanel(this);
    }

    private void buildLayout() {
        setLayout(new MigLayout("wrap", "[grow]", "[][grow]"));

        add(new JLabel("Available session configurations:"));
        add(sessionList, "grow");

        FrontendApplication.setHelpTopic(this, openDialogKey);
    }

    /**
     * Opens the selected session.
     */
    void openSelected() {
        // The panel is the event source, which is how the open dialog recognises an open request.
        getListener().actionPerformed(new ActionEvent(this, 0, null));
    }
}
