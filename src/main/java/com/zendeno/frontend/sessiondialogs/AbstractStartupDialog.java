package com.zendeno.frontend.sessiondialogs;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.FrontendView;
import com.ui.widgets.BasePanel;
import com.ui.widgets.TabbedPage;
import com.ui.widgets.ThemedDialog;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

public abstract class AbstractStartupDialog extends BasePanel {
    /**
     * Measured once when the class loads, from default-styled widgets.
     */
    protected static final int RADIO_BUTTON_WIDTH = new JRadioButton("").getPreferredSize().width;
    protected static final int CHECK_BOX_WIDTH = new JCheckBox().getPreferredSize().width;

    private AbstractSessionDialog ownerSessionDialog;

    public AbstractStartupDialog(AbstractSessionDialog ownerSessionDialog) {
        super(ownerSessionDialog);
        this.ownerSessionDialog = ownerSessionDialog;
    }

    /**
     * This constructor leaves ownerSessionDialog null, so getOwnerSessionDialog returns null and the session-name methods
     * and isDataValid fail with NullPointerException.
     */
    public AbstractStartupDialog(TabbedPage parent) {
        super(parent);
    }

    /**
     * Get the owner of this page.
     * <p/>
     * See also {@link #getDisplayDialog()}.
     */
    public AbstractSessionDialog getOwnerSessionDialog() {
        return ownerSessionDialog;
    }

    /**
     * Names held by the open settings dialog come first; otherwise they are read from the session.
     */
    public List<String> getSessionNames() {
        ThemedDialog dialog = ownerSessionDialog.getDisplayPanel();
        if (dialog instanceof SessionSettingsDialog) {
            return ((SessionSettingsDialog) dialog).getNames();
        } else {
            return ownerSessionDialog.getSession().getClassPath();
        }
    }

    /**
     * Has no effect unless the display panel is a SessionSettingsDialog.
     */
    public void setSessionNames(List<String> sessionNames) {
        ThemedDialog dialog = ownerSessionDialog.getDisplayPanel();
        if (dialog instanceof SessionSettingsDialog) {
            ((SessionSettingsDialog) dialog).setNames(sessionNames);
        }
    }

    /**
     * Get the dialog that displays the owner page.
     *
     * @return  The display dialog of the owner.
     */
    public ThemedDialog getDisplayDialog() {
        return getOwnerSessionDialog().getDisplayPanel();
    }

    @Override
    public final boolean isDataValid() {
        FrontendView helper = ownerSessionDialog.getHelper();
        // When the helper is a SessionWindow that shows a snapshot of the edited session,
        // isDefaultReady is used instead of the subclass check.
        if ((helper instanceof SessionWindow) && ((SessionWindow) helper).getSessionController().isSnapshot()
            && ((SessionWindow) helper).getCurrentSession() == ownerSessionDialog.getSession()) {
            return isDefaultReady();
        }
        return checkReady();
    }

    protected abstract boolean checkReady();

    /**
     * Each time the owner shows its pages, the page loads its controls from the owner's session.
     */
    @Override
    protected void onCreated() {
        loadSettings();
    }

    /**
     * Loads the controls from the owner's session. The default implementation loads nothing.
     */
    protected void loadSettings() {
    }

    /**
     * Readiness check used when the session window shows a snapshot of the session. The default
     * implementation returns true.
     *
     * @return  True if the input has been completed, false otherwise.
     */
    protected boolean isDefaultReady() {
        return true;
    }
}
