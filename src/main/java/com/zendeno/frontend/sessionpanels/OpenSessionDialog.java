/*
 * Wraps an OpenSessionPanel in a button dialog whose OK button, relabeled Open, follows the
 * panel's openEnabled property and is clicked when the panel fires its open event. Showing the
 * dialog reloads the session list and disables Open; hiding it flushes any unsaved reordering of
 * the list. Callers read the choice through getSessionToOpen or getSelectedSession.
 */
package com.zendeno.frontend.sessionpanels;

import com.ui.widgets.ButtonDialog;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.SessionWindow;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;

/**
 * The dialog that lets you open a session.
 */
public class OpenSessionDialog extends ButtonDialog {

    private static final String openDialogKey = "zendeno.sessions.openDialog";

    private static final int dialogWidth = 500;
    private static final int dialogHeight = 350;
    private SessionWindow frontend;
    private OpenSessionPanel openPanel;

    public OpenSessionDialog(SessionWindow frontend) {
        super(frontend.getFrame());
        this.frontend = frontend;
        initDialog();
    }

    @Override
    protected String getHelpKey() {
        return openDialogKey;
    }

    @Override
    protected String getDialogTitle() {
        return "Open Session";
    }

    @Override
    protected JComponent createContent() {
        // Returns the panel built in createButtons, so it is null if asked for before
        // createButtons has run.
        return openPanel;
    }

    /**
     * @return the selected session config or <code>null</code> if none is selected
     */
    public ProfilingSession getSelectedSession() {
        return getSessionToOpen();
    }

    public ProfilingSession getSessionToOpen() {
        return openPanel.getSelection();
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // The panel fires an action with itself as source when a session is started or
        // double-clicked; that is turned into a click on Open.
        if (actionEvent.getSource() == openPanel) {
            getOkButton().doClick();
        } else {
            super.actionPerformed(actionEvent);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if (propertyChangeEvent.getSource() == openPanel && propertyChangeEvent.getPropertyName().equals(OpenSessionPanel.openEnabledProperty)) {
            getOkButton().setEnabled((Boolean) propertyChangeEvent.getNewValue());
        } else {
            super.propertyChange(propertyChangeEvent);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            openPanel.reset();
            // Open stays disabled until the panel reports that exactly one session is selected.
            getOkButton().setEnabled(false);
        } else {
            openPanel.refreshList();
        }

        super.setVisible(visible);
    }

    @Override
    protected int getBaseWidth() {
        return dialogWidth;
    }

    @Override
    protected int getBaseHeight() {
        return dialogHeight;
    }

    @Override
    protected void createButtons() {
        super.createButtons();

        // The dialog is the panel's action listener, which routes the panel's open events to
        // actionPerformed.
        openPanel = new OpenSessionPanel(frontend, this);
        getOkButton().setText("Open");
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        openPanel.addPropertyChangeListener(this);
    }

}
