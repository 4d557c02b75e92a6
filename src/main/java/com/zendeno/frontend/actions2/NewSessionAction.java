/*
 * Toolbar action that creates a profiling session through the session settings dialog. On
 * confirmation it adds the session to the application's session list, saves the context, and opens
 * the session in the start center or the current session window.
 */
package com.zendeno.frontend.actions2;

import com.ui.widgets.ToolbarAction;
import com.A.A.B.chooser.NameUtils;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.sessiondialogs.SessionSettingsDialog;
import com.zendeno.frontend.sessionpanels.StartCenter;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.FrontendApplication;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Icon;

public class NewSessionAction extends ToolbarAction {
    private static final Icon NEW_SESSION_ICON = FrontendApplication.loadIcon("new_session_16.png");

    private FrontendView frontend;

    public NewSessionAction(FrontendView frontend) {
        this.frontend = frontend;
        putValue(NAME, "New Session");
        putValue(SMALL_ICON, NEW_SESSION_ICON);
        putValue(SHORT_DESCRIPTION, "Configure a new profiling session");
    }

    public void actionPerformed(ActionEvent e) {
        // Prefers the window the event came from and falls back to the frontend's window.
        Window owner = getWindowFromEvent(e);
        if (owner == null) {
            owner = frontend.getWindow();
        }
        SessionSettingsDialog dialog = SessionSettingsDialog.getInstance(owner, frontend);
        ApplicationContext context = ApplicationContext.getInstance();
        // The list is used twice: ensureUniqueName gets it to name the new session, and after
        // confirmation the session is added to it before context.save().
        List sessions = context.getSessions();
        ProfilingSession newSession = new ProfilingSession();
        NameUtils.ensureUniqueName(newSession, sessions);
        // Defaults are set after naming and before the dialog is shown.
        newSession.setDefaults();
        dialog.setSession(newSession);
        dialog.setVisible(true);

        // The session is stored and opened only when the dialog was confirmed; otherwise it is
        // dropped.
        if (dialog.isConfirmed()) {
            sessions.add(newSession);
            context.save();

            StartCenter startCenter = frontend.getStartCenter();
            // With the start center showing, the session is selected and opened there. Otherwise
            // it is added only if the frontend is a SessionWindow; any other frontend just keeps
            // the saved session.
            if (startCenter.isVisible()) {
                startCenter.selectSession(newSession);
                startCenter.openSession(newSession);
            }
            else {
                if (frontend instanceof SessionWindow) {
                    ((SessionWindow)frontend).addSession(newSession);
                }
            }
        }
    }
}
