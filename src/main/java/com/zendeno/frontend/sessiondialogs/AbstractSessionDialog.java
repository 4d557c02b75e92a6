/*
 * Provides the shared base for tabbed session settings pages. It holds the FrontendView helper and
 * the ProfilingSession being edited, and adds an OK button whose action is built in createButtons
 * and placed in addExtraButtons. Subclasses add behavior by overriding onOk and onCancel, which
 * that action calls. The static applySessionIfRequested reopens an open session's window after a
 * dialog was closed.
 */
package com.zendeno.frontend.sessiondialogs;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.FrontendView;
import com.ui.platform.OkCancelAction;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.TabbedPage;
import com.ui.widgets.ThemedDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class AbstractSessionDialog extends TabbedPage {
    private static final int DEFAULT_WIDTH = 700;
    private static final int DEFAULT_HEIGHT = 700;

    private FrontendView helper;
    private ProfilingSession session;

    private JButton okButton2;
    private Action okAction;

    /**
     * Shows the session's window over owner only when the application reports the session as open
     * and wasClosed is true; otherwise nothing happens.
     */
    public static void applySessionIfRequested(ProfilingSession session, boolean wasClosed, Window owner) {
        FrontendApplication app = FrontendApplication.getInstance();
        if (app.isSessionOpen(session) && wasClosed) {
            app.getSessionWindow(session).display(owner, false);
        }
    }

    protected AbstractSessionDialog(BaseFrame owner, FrontendView helper) {
        super(owner);
        this.helper = helper;
    }

    protected AbstractSessionDialog(ThemedDialog owner, FrontendView helper) {
        super(owner);
        this.helper = helper;
    }

    /**
     * Builds the dialog; subclasses call this at the end of their constructor.
     */
    protected void initialize() {
        initDialog();
    }

    @Override
    protected String getHelpKey() {
        return getSettingsKey();
    }

    public boolean isSkippable() {
        return false;
    }

    public void setSession(ProfilingSession session) {
        // Resets the pending-refresh flag to false each time a session is assigned, before the
        // field is replaced.
        setRefreshPending(false);
        this.session = session;
    }

    /**
     * Get the profiling session for the dialog to operate with.
     *
     * @return  The {@link ProfilingSession} instance.
     */
    public ProfilingSession getSession() {
        return session;
    }

    public Action getOkAction() {
        return okAction;
    }

    public FrontendView getHelper() {
        return helper;
    }

    @Override
    protected void createButtons() {
        super.createButtons();
        // The OK action wraps the helper's settings action. Its confirm handler saves the
        // application settings first and only then calls onOk, while its cancel handler only calls
        // onCancel.
        okAction = new OkCancelAction(helper.getSettingsAction(), new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                ApplicationContext.getContext().saveSettings();
                onOk();
            }
        }, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }, null);
        // okButton2 is created here but added in addExtraButtons, so createButtons must have run
        // before addExtraButtons.
        okButton2 = new JButton(okAction);
        okButton2.setMnemonic('G');
        okButton2.setIcon(null);
    }

    @Override
    protected void layoutDialog() {
        super.layoutDialog();
        // Help is installed after the base layout, under the key from getHelpKey, which is the
        // settings key.
        FrontendApplication.installHelp(this, getHelpKey());
    }

    @Override
    protected void addExtraButtons(JPanel buttonPanel) {
        super.addExtraButtons(buttonPanel);
        buttonPanel.add(okButton2, "tag left, sgy buttons");
    }

    @Override
    protected int getBaseWidth() {
        return DEFAULT_WIDTH;
    }

    @Override
    protected int getBaseHeight() {
        return DEFAULT_HEIGHT;
    }

    protected void onOk() {
    }

    protected void onCancel() {
    }

    /**
     * Return this page if it is visible, otherwise its parent window.
     *
     * @return  The dialog that displays this page.
     */
    public ThemedDialog getDisplayPanel() {
        // Both branches are cast to ThemedDialog, so when the page is hidden its parent window has
        // to be a ThemedDialog.
        return (ThemedDialog) (isVisible() ? this : getParentWindow());
    }

}
