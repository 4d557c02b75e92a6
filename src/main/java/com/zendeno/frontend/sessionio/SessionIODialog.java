/*
 * Shared base for the session import and export dialogs: a checkbox list of the sessions from
 * getSource, plus the inherited dialog buttons. Subclasses supply the source context and an action
 * word that is used in the title and in warnings. Each time the dialog is shown, the list is
 * rebuilt from the source, so checks from an earlier showing are dropped. doOk refuses to continue
 * while nothing is checked.
 */
package com.zendeno.frontend.sessionio;

import com.ui.platform.TextUtil;
import com.toolkit.core.gui.BaseDialog;
import com.toolkit.core.gui.list.CheckBoxListModel;
import com.ui.widgets.BaseFrame;
import com.jidesoft.swing.CheckBoxList;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.ApplicationContext;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public abstract class SessionIODialog extends BaseDialog
{
    private static final String TITLE = "zendeno.sessions.importExport";
    private static final int WIDTH = 500;
    private static final int HEIGHT = 400;
    private JScrollPane listPane;
    private CheckBoxList list;
    private CheckBoxListModel<ProfilingSession> model;

    public SessionIODialog(BaseFrame owner) {
        super(owner);
        initDialog();
    }

    protected abstract ApplicationContext getSource();

    protected abstract String getActionName();

    protected String getHelpKey() {
        return "zendeno.sessions.importExport";
    }

    protected String getTitleText() {
        return "Select Sessions For " + TextUtil.capitalize(getActionName());
    }

    protected void createButtons() {
        super.createButtons();
        list = new CheckBoxList();
        listPane = new JScrollPane(list);
    }

    protected JComponent createContentPanel() {
        JPanel panel = new JPanel(new MigLayout("", "[grow]", "[][grow][]"));
        panel.add(new JLabel("Available sessions:"), "wrap");
        panel.add(listPane, "grow, wrap");
        return panel;
    }

    protected int getPreferredWidth() {
        return WIDTH;
    }

    protected int getPreferredHeight() {
        return HEIGHT;
    }

    /**
     * The list is filled before the super call, so it is already populated when the dialog
     * appears.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            fillList();
        }

        super.setVisible(visible);
    }

    /**
     * Builds a new model over the source's session list on every showing. model stays null until
     * the first showing, so doOk and getSelectedSessions depend on the dialog having been shown.
     */
    private void fillList() {
        List<ProfilingSession> sessions = getSource().getSessions();
        model = new CheckBoxListModel(sessions, list);
        list.setModel(model);
    }

    /**
     * With nothing checked, it focuses the list, warns using the action word and returns without
     * calling super, which leaves the dialog open. Subclasses test isVisible afterwards to detect
     * this case.
     */
    protected void doOk() {
        List<ProfilingSession> selectedSessions = model.getCheckedItems();
        if (selectedSessions.size() == 0) {
            list.requestFocus();
            FrontendApplication.showMessage(this, "Please select at least one session to " + getActionName() + ".", JOptionPane.WARNING_MESSAGE);
            return;
        }

        super.doOk();
    }

    protected List<ProfilingSession> getSelectedSessions() {
        return model.getCheckedItems();
    }
}
