/*
 * Presents a tabbed start dialog with four tabs: open a session, create one, convert one, or open
 * and compare snapshots. It listens to every tab for "openEnabled" changes so the Start button
 * follows the tab on display. On closing it stores one of the RESULT_* codes for the caller to
 * read through getResult, and getSelectedSession gives the open-session tab's selection. The
 * constructor's order matters: createButtons builds the tabbed pane that createContent returns
 * during layoutDialog, and addListeners iterates the tab list it fills.
 */
package com.zendeno.frontend.sessionpanels;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.FrontendView;
import com.ui.platform.Platform;
import com.ui.widgets.ButtonDialog;
import com.ui.widgets.LafUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StartCenter extends ButtonDialog {

    /**
     * These are the codes held in result. result stays RESULT_NONE until the dialog first closes
     * through confirm, cancel or openSession, and showing the dialog again does not reset it.
     */
    public static final int RESULT_NONE = 0;
    public static final int RESULT_OPEN_SESSION = 1;
    public static final int RESULT_OPEN_SNAPSHOT = 2;
    public static final int RESULT_COMPARE_SNAPSHOTS = 3;
    public static final int RESULT_CANCELLED = 4;

    private static final String DIALOG_KEY = "zendeno.quickstart.startcenter";

    private static final Icon headerIcon = FrontendApplication.getIcon("startcenter.png");

    private static final int DEFAULT_HEIGHT = 400;
    private static final int DEFAULT_WIDTH = 500;

    private JTabbedPane tabbedPane;
    private OpenSessionPanel openSessionTab;
    private NewSessionTab newSessionTab;
    private ConversionWizardPanel convertSessionTab;
    private SnapshotsTab snapshotsTab;
    private Collection<SessionPanelBase> tabs;
    private int result;
    private FrontendView mainWindow;

    // ------------------------------------------------------------------------
    // Public interface
    // ------------------------------------------------------------------------

    public StartCenter(FrontendView mainWindow) {
        super(mainWindow.getFrame());
        this.mainWindow = mainWindow;
        createButtons();
        layoutDialog();
        addListeners();
        installEscapeKeyBinding();
    }

    @Override
    protected String getHelpKey() {
        return DIALOG_KEY;
    }

    @Override
    protected String getDialogTitle() {
        return "ZendeNo Start Center";
    }

    @Override
    protected JComponent createContent() {
        return tabbedPane;
    }

    /**
     * Action events from the open session panel confirm the dialog.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // Every tab receives this dialog as its ActionListener. Only events from the open-session
        // tab confirm; all others go to ButtonDialog's handling.
        if (event.getSource() == openSessionTab) {
            confirm();
        } else {
            super.actionPerformed(event);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only the tab on display may switch the Start button. A hidden tab's openEnabled change,
        // like any other event, goes to the superclass instead. The new value is unboxed, so it
        // must be a non-null Boolean.
        Object source = event.getSource();
        if (event.getPropertyName().equals("openEnabled") &&
                tabbedPane.getSelectedComponent() == source) {
            getOkButton().setEnabled((Boolean) event.getNewValue());
        } else {
            super.propertyChange(event);
        }
    }

    /** One of the RESULT_* constants */
    public int getResult() {
        return result;
    }

    public ProfilingSession getSelectedSession() {
        return openSessionTab.getSelection();
    }

    @Override
    public void setVisible(boolean showIt) {
        if (showIt) {
            // Each time the dialog is shown, every tab is reset, and then the selected tab
            // re-announces its openEnabled state so Start matches it.
            for (SessionPanelBase tab : tabs) {
                tab.reset();
            }
            refreshSelectedTab();
        }
        super.setVisible(showIt);
    }

    public void selectSession(ProfilingSession session) {
        // The open-session tab is reset before the session is selected in it. Bringing the tab to
        // the front fires the change listener when another tab was showing.
        openSessionTab.reset();
        openSessionTab.setSelectedSession(session);
        tabbedPane.setSelectedComponent(openSessionTab);
    }

    public void openSession(ProfilingSession session) {
        // Records RESULT_OPEN_SESSION and hides the dialog directly, without going through
        // confirm, so the session list is not refreshed here.
        result = RESULT_OPEN_SESSION;
        setVisible(false);
    }

    public boolean canOpenSession(ProfilingSession session) {
        return openSessionTab.editSession(session);
    }

    // ------------------------------------------------------------------------
    // Non-public implementation
    // ------------------------------------------------------------------------

    @Override
    protected void createButtons() {
        super.createButtons();
        getOkButton().setText("Start");
        getCancelButton().setText("Close");

        tabbedPane = new JTabbedPane();
        // The list keeps the same order as the tabs. Each assignment inside add makes the field
        // and the list entry the same panel, and each panel gets this dialog as its listener.
        tabs = new LinkedList<SessionPanelBase>();
        tabs.add(openSessionTab = new OpenSessionPanel(mainWindow, this));
        tabs.add(newSessionTab = new NewSessionTab(mainWindow, this));
        tabs.add(convertSessionTab = new ConversionWizardPanel(mainWindow, this));
        tabs.add(snapshotsTab = new SnapshotsTab(mainWindow, this));
        tabbedPane.addTab("Open Session", openSessionTab);
        tabbedPane.addTab("New Session", newSessionTab);
        tabbedPane.addTab("Convert Session", convertSessionTab);
        tabbedPane.addTab("Open Snapshots", snapshotsTab);

        LafUtils.makeTabsTransparent(tabbedPane);
    }

    @Override
    protected void layoutDialog() {
        super.layoutDialog();
        getContentPane().add(createHeader(), BorderLayout.NORTH);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // This dialog receives property changes from all four tabs; propertyChange filters them by
        // the selected tab.
        for (SessionPanelBase tab : tabs) {
            tab.addPropertyChangeListener(this);
        }
        // When the selection changes on the model, the newly shown tab pushes its openEnabled
        // state to the Start button.
        tabbedPane.getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                refreshSelectedTab();
            }
        });
    }

    @Override
    protected void onFirstActivate() {
        super.onFirstActivate();
        getContentPane().requestFocus();
        FrontendApplication.getInstance().refresh();
    }

    @Override
    protected int getBaseHeight() {
        // Macs get a larger base size: 550 by 450 instead of 500 by 400.
        if (Platform.isMac()) {
            return 450;
        }
        return DEFAULT_HEIGHT;
    }

    @Override
    protected int getBaseWidth() {
        if (Platform.isMac()) {
            return 550;
        }
        return DEFAULT_WIDTH;
    }

    private JPanel createHeader() {
        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setBackground(Color.WHITE);
        headerPanel.add(new JLabel(headerIcon), BorderLayout.EAST);
        return headerPanel;
    }

    @Override
    protected void confirm() {
        // The snapshots tab supplies its own code, 2 or 3. Every other tab, including New Session
        // and Convert Session, gives RESULT_OPEN_SESSION.
        if (tabbedPane.getSelectedComponent() == snapshotsTab) {
            result = snapshotsTab.getResultCode();
        } else {
            result = RESULT_OPEN_SESSION;
        }
        // The open-session list is refreshed on both closing paths before the superclass handles
        // the close.
        openSessionTab.refreshList();
        super.confirm();
    }

    @Override
    protected void cancel() {
        result = RESULT_CANCELLED;
        openSessionTab.refreshList();
        super.cancel();
    }

    /**
     * The cast holds because only SessionPanelBase panels are added as tabs.
     */
    private void refreshSelectedTab() {
        ((SessionPanelBase) tabbedPane.getSelectedComponent()).refreshOpenEnabled(true);
    }

}
