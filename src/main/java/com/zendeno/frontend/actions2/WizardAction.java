/*
 * Base for actions that run a Wizard of the type code a subclass supplies. The wizard is embedded
 * in the start center when that is visible, or shown in a frame otherwise. Afterwards the action
 * selects, and possibly opens, the profiling session it produced.
 */
package com.zendeno.frontend.actions2;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.sessionpanels.StartCenter;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.wizard.Wizard;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class WizardAction extends AbstractAction {
    private FrontendView frontend;
    /**
     * Holds the session of the most recent run, possibly null, for getSession.
     */
    private ProfilingSession session;

    public WizardAction(FrontendView frontend) {
        this.frontend = frontend;
    }

    public void actionPerformed(ActionEvent e) {
        Wizard wizard = new Wizard(wizardType());
        StartCenter startCenter = frontend.getStartCenter();
        if (startCenter.isVisible()) {
            wizard.showInPanel(startCenter);
        }
        else {
            wizard.showInFrame(frontend.getWindow());
        }
        session = wizard.getProfilingSession();
        if (session != null) {
            startCenter.selectSession(session);
        }
        // Start center visibility is read again after the wizard returns. A ready session is
        // opened there, or else added to the frontend when it is a SessionWindow.
        if (wizard.isProfilingReady()) {
            if (startCenter.isVisible()) {
                startCenter.openSession(session);
            }
            else {
                if (frontend instanceof SessionWindow) {
                    ((SessionWindow)frontend).addSession(session);
                }
            }
        }
    }

    public ProfilingSession getSession() {
        return session;
    }

    protected abstract int wizardType();
}
