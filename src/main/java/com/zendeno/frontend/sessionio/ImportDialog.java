/*
 * Imports sessions from a caller-supplied application context into the shared one. setSource must
 * be called before the dialog is shown, because the inherited list is filled from getSource when
 * it becomes visible. On OK, each checked session gets a new id from the shared context before it
 * is appended; then the shared context is saved and the count is reported.
 */
package com.zendeno.frontend.sessionio;

import com.ui.widgets.BaseFrame;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.ApplicationContext;

import java.util.List;
import javax.swing.JOptionPane;

public class ImportDialog extends SessionIODialog
{
    private ApplicationContext source;

    public ImportDialog(BaseFrame owner) {
        super(owner);
    }

    public void setSource(ApplicationContext sharedData) {
        this.source = sharedData;
    }

    protected ApplicationContext getSource() {
        return source;
    }

    protected String getActionName() {
        return "import";
    }

    protected void doOk() {
        super.doOk();
        if (isVisible()) {
            return;
        }

        ApplicationContext sharedData = ApplicationContext.getInstance();
        List<ProfilingSession> selectedSessions = getSelectedSessions();
        for (ProfilingSession sessionInfo : selectedSessions) {
            sessionInfo.setId(sharedData.createSessionId());
            sharedData.getSessions().add(sessionInfo);
        }
        sharedData.save();

        int count = selectedSessions.size();
        FrontendApplication.showMessage(this, "Sucessfully imported " + count + " session" + (count == 1 ? "" : "s"), JOptionPane.INFORMATION_MESSAGE);
    }
}
