package com.zendeno.frontend;

import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.frontend.actions.AddBookmarkAction;
import com.zendeno.frontend.actions.AttachDetachAction;
import com.zendeno.frontend.actions.CpuViewAction;
import com.zendeno.frontend.actions.EditBookmarksAction;
import com.zendeno.frontend.actions.EnableTriggerGroupsAction;
import com.zendeno.frontend.actions.ExportSessionSettingsAction;
import com.zendeno.frontend.actions.FreezeAction;
import com.zendeno.frontend.actions.HeapWalkerAction;
import com.zendeno.frontend.actions.IdeIntegrationAction;
import com.zendeno.frontend.actions.ImportSessionSettingsAction;
import com.zendeno.frontend.actions.MemoryViewAction;
import com.zendeno.frontend.actions.MonitorViewAction;
import com.zendeno.frontend.actions.OpenSessionAction;
import com.zendeno.frontend.actions.OpenSnapshotAction;
import com.zendeno.frontend.actions.ReloadDataAction;
import com.zendeno.frontend.actions.RunGcAction;
import com.zendeno.frontend.actions.SaveHprofAction;
import com.zendeno.frontend.actions.SaveSnapshotAction;
import com.zendeno.frontend.actions.SelectEntryAction;
import com.zendeno.frontend.actions.SessionSettingsAction;
import com.zendeno.frontend.actions.TelemetryViewAction;
import com.zendeno.frontend.actions.ThreadViewAction;
import com.zendeno.frontend.actions.ToggleTriggersAction;
import com.zendeno.frontend.actions.WindowFrameAction;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.filters.Filter;
import com.zendeno.frontend.filters.FilterMode;
import com.zendeno.frontend.config.WarningType;
import com.zendeno.frontend.methods.MethodRef;
import com.zendeno.frontend.settings2.types.SessionType;
import com.zendeno.frontend.settings2.types.SyncMethod;
import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.sessiondialogs.StartupDialog;
import com.zendeno.frontend.ide.integration.IdeSocketClient;
import com.zendeno.frontend.sessionpanels.OpenSessionDialog;
import com.zendeno.frontend.terminal.TerminalWindow;
import com.zendeno.frontend.classviewer.ClassViewer;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.chart.LineGraph;
import com.zendeno.frontend.views.cpu.recording.SequenceConfig;
import com.zendeno.frontend.views.FrontendModel;
import com.zendeno.frontend.views.memory.recording.RecordStatus;
import com.zendeno.frontend.window.ModelPanelBase;
import com.zendeno.frontend.actions2.CloseSessionAction;
import com.zendeno.frontend.actions2.GeneralSettingsAction;
import com.zendeno.frontend.actions2.NewSessionAction;
import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.ui.ItemChangeListener;
import com.zendeno.frontend.window.dock.RecordedEvent;
import com.zendeno.frontend.views.actions.DockAction;
import com.zendeno.integrations.protocol.AbstractProfilingRequest;
import com.zendeno.integrations.protocol.LoadSnapshotRequest;
import com.zendeno.integrations.protocol.ProfilingRequest;

import com.io.files.FileUtil2;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.FileChooser;
import com.ui.widgets.MessageDialogs;
import com.ui.widgets.ProgressDialog2;
import com.ui.widgets.ShortcutMenu;
import com.ui.widgets.ThemedDialog;
import com.ui.widgets.WindowChoice;
import com.ui.widgets.YesNo;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.apache.oro.text.regex.Perl5Compiler;

/**
 * Contains the session-related actions of the application.
 *
 */
public class SessionWindow extends FrontendView {
    /**
     * Assigned in createWindowSet. getSettings, getController and getCommunication return this
     * same instance.
     */
    private FrontendSessionController sessionController;

    /**
     * The session that is currently active. There is always at most one session per session window.
     */
    private ProfilingSession session;

    /**
     * The settings of the session that are displayed in the UI.
     */
    private ProfilingSession displayedSession;

    /**
     * The key that will be associated with the session if the application is embedded.
     */
    private String defaultExternalKey;

    /**
     * The title of the active session.
     */
    private String sessionTitle;

    /**
     * The number of the session in the context of all session windows.
     */
    private int sessionNumber;

    /**
     * Each action field is assigned inside its registerAction call in createActions, so the field
     * and the registered action are the same object.
     */
    private OpenSessionAction openSessionAction;
    private ExportSessionSettingsAction exportSettingsAction;
    private ImportSessionSettingsAction importSettingsAction;
    private SaveSnapshotAction saveSnapshotAction;
    private OpenSnapshotAction openSnapshotAction;
    private IdeIntegrationAction ideIntegrationAction;
    private SessionSettingsAction sessionSettingsAction;
    private CloseSessionAction closeSessionAction;

    /**
     * Profiling actions that addExtraMenus binds to function keys. clearSession disables
     * attachDetachAction, editBookmarksAction and windowFrameAction.
     */
    private AttachDetachAction attachDetachAction;
    private ReloadDataAction reloadDataAction;
    private FreezeAction freezeAction;
    private SaveHprofAction saveHprofAction;
    private RunGcAction runGcAction;
    private AddBookmarkAction addBookmarkAction;
    private EditBookmarksAction editBookmarksAction;
    private WindowFrameAction windowFrameAction;

    /**
     * updateSnapshotActions disables both trigger actions while a snapshot is shown.
     */
    private ToggleTriggersAction toggleTriggersAction;
    private EnableTriggerGroupsAction enableTriggerGroupsAction;

    /**
     * Navigation actions for the Go To menu. Each one's page class also selects the section whose
     * views addGoToItems lists.
     */
    private CpuViewAction cpuViewAction;
    private ThreadViewAction threadViewAction;
    private MonitorViewAction monitorViewAction;
    private MemoryViewAction memoryViewAction;
    private HeapWalkerAction heapWalkerAction;
    private TelemetryViewAction telemetryViewAction;

    /**
     * Created in createWindowSet. The navigator, services, view manager and snapshot context
     * getters all return this one panel.
     */
    private SectionPanel mainPanel;
    /**
     * Also returned by getPanel and getStatusBar. addPanel hands it each newly added view as its
     * updater.
     */
    private ProfilingStatusBar statusPanel;
    /**
     * Created on the first showStartupDialog call and reused afterwards.
     */
    private OpenSessionDialog startupDialog;
    /**
     * setBusy destroys this process instead of disconnecting when the application is exiting.
     */
    private Process sessionProcess;

    /**
     * Terminal window of the session.
     */
    private TerminalWindow remoteSyncDialog;

    /**
     * Created on the first showConnectionDialog call and reused afterwards.
     */
    private StartupDialog connectionDialog;
    /**
     * pendingCallback and pendingRequest are set only after a requested session or snapshot has
     * opened successfully. openSnapshot and openSessionInWindow clear pendingRequest.
     */
    private IdeSocketClient pendingCallback;
    private AbstractProfilingRequest pendingRequest;
    /**
     * True only while setBusy runs. isClosing reports it, and saveSessionKey returns early while
     * it is set.
     */
    private boolean updatingTitle;

    /**
     * List of listeners for recorded events.
     */
    private Set<ItemChangeListener> sessionListeners = new HashSet<ItemChangeListener>();
    /**
     * Created on the first showTriggerDialog call.
     */
    private EditBookmarksView triggerDialog;

    /**
     * Created on the first showGroupIdDialog call that finds at least one trigger group.
     */
    private TriggerGroupDialog groupIdDialog;
    /**
     * Updated by the window listener in registerCloseHandler: set to the current time on
     * activation, and to 0 or to the current time minus 300 ms on deactivation.
     */
    private long lastActivatedTime;

    /**
     * Set through setSnapshotFile; this class only returns it.
     */
    private File snapshotFile;

    public SessionWindow(boolean compact) {
        initWindow(compact);
    }

    public SessionWindow() {
        this(false);
    }

    /**
     * Starts with session and displayedSession as the same object. externalKey is what
     * saveSessionKey stores when the application is embedded and there is no pending request.
     */
    public SessionWindow(boolean compact, ProfilingSession session, String externalKey) {
        initWindow(compact);
        this.session = session;
        this.displayedSession = session;
        defaultExternalKey = externalKey;
    }

    /**
     * Null until startRequestedSession or loadSnapshotRequest has opened its target successfully.
     */
    public IdeSocketClient getRequestCallback() {
        return pendingCallback;
    }

    @Override
    public Icon getDefaultIcon() {
        return FrontendApplication.ICON_16;
    }

    @Override
    public List<? extends Image> getCustomIcons() {
        return FrontendApplication.ICON_IMAGES;
    }

    public ProfilingStatusBar getStatusPanel() {
        return statusPanel;
    }

    @Override
    public void addPanel(DockAction action, DockableView view) {
        // statusPanel has to exist at this point, because every added view becomes its updater.
        super.addPanel(action, view);
        statusPanel.setUpdater(view);
    }

    public long getLastActivatedTime() {
        return lastActivatedTime;
    }

    /**
     * Returns the number of recorded values of the selected session.
     */
    public int getRecordedValueCount() {
        // Without a session the count is 0. Telemetry values are recorded once per second.
        if (session == null) {
            return 0;
        }
        return sessionController.getElapsedSeconds();
    }

    /**
     * Returns the number of recorded objects of the selected session.
     */
    public int getRecordedObjectCount() {
        // Both a missing session and a class map that is not yet loaded give 0; otherwise the
        // count is the number of entries in the main panel's class map.
        if (session == null || mainPanel.getClassesById() == null) {
            return 0;
        }
        return mainPanel.getClassesById().size();
    }

    /**
     * Adds a view to the session.
     *
     * @param item The item to add.
     */
    @Override
    public void addItem(DockableView item) {
        // Without a session the view is not recorded anywhere.
        if (session != null) {
            session.addView(item);
        }
    }

    /**
     * Removes a view from the session.
     *
     * @param item The item to remove.
     */
    @Override
    public void removeItem(DockableView item) {
        // Without a session there is nothing to remove the view from.
        if (session != null) {
            session.removeView(item);
        }
    }

    /**
     * The controller for the frontend session connection.
     */
    public FrontendSessionController getSessionController() {
        return sessionController;
    }

    public SectionPanel getMainPanel() {
        return mainPanel;
    }

    public ProfilingSession getSession() {
        return session;
    }

    /**
     * Returns the settings of the session to be displayed in the UI.
     *
     * @return The displayed settings.
     */
    public ProfilingSession getDisplayedSession() {
        return displayedSession;
    }

    /**
     * Returns the name of the active session.
     *
     * @return The session name.
     */
    public String getSessionTitle() {
        return sessionTitle;
    }

    /**
     * Returns a number that will be appended to duplicate session names.
     *
     * @return The number of the session.
     */
    public int getSessionNumber() {
        return sessionNumber;
    }

    public AbstractProfilingRequest getPendingRequest() {
        return pendingRequest;
    }

    public FreezeAction getFreezeAction() {
        return freezeAction;
    }

    public AttachDetachAction getAttachDetachAction() {
        return attachDetachAction;
    }

    public SessionSettingsAction getSessionSettingsAction() {
        return sessionSettingsAction;
    }

    public CloseSessionAction getCloseSessionAction() {
        return closeSessionAction;
    }

    public EditBookmarksAction getEditBookmarksAction() {
        return editBookmarksAction;
    }

    public WindowFrameAction getWindowFrameAction() {
        return windowFrameAction;
    }

    public ToggleTriggersAction getToggleTriggersAction() {
        return toggleTriggersAction;
    }

    public EnableTriggerGroupsAction getEnableTriggerGroupsAction() {
        return enableTriggerGroupsAction;
    }

    public ReloadDataAction getReloadDataAction() {
        return reloadDataAction;
    }

    public SaveSnapshotAction getSaveSnapshotAction() {
        return saveSnapshotAction;
    }

    public SaveHprofAction getSaveHprofAction() {
        return saveHprofAction;
    }

    public RunGcAction getRunGcAction() {
        return runGcAction;
    }

    public AddBookmarkAction getAddBookmarkAction() {
        return addBookmarkAction;
    }

    public MemoryViewAction getMemoryViewAction() {
        return memoryViewAction;
    }

    public HeapWalkerAction getHeapWalkerAction() {
        return heapWalkerAction;
    }

    public CpuViewAction getCpuViewAction() {
        return cpuViewAction;
    }

    public ThreadViewAction getThreadViewAction() {
        return threadViewAction;
    }

    public MonitorViewAction getMonitorViewAction() {
        return monitorViewAction;
    }

    public TelemetryViewAction getTelemetryViewAction() {
        return telemetryViewAction;
    }

    // ------------------------------------------------------------------------------------------
    // The parts of the window under the names that its views, dialogs and controllers use

    public OpenSnapshotAction getOpenSnapshotAction() {
        return openSnapshotAction;
    }

    /**
     * The classes and methods of the profiled JVM.
     */
    public SectionPanel getProfilingData() {
        return mainPanel;
    }

    /**
     * Every section-panel getter below returns the same mainPanel, so callers all see a single
     * instance.
     */
    public SectionPanel getSectionPanel() {
        return mainPanel;
    }

    public SectionPanel getNavigator() {
        return mainPanel;
    }

    public SectionPanel getServices() {
        return mainPanel;
    }

    public SectionPanel getViewManager() {
        return mainPanel;
    }

    public SectionPanel getSnapshotContext() {
        return mainPanel;
    }

    /**
     * The heap dump settings of the session, held by its controller.
     */
    public FrontendSessionController getSettings() {
        return sessionController;
    }

    public FrontendSessionController getController() {
        return sessionController;
    }

    public FrontendSessionController getCommunication() {
        return sessionController;
    }

    public ProfilingStatusBar getStatusBar() {
        return statusPanel;
    }

    /**
     * These session getters return the active session, not displayedSession, which can be a
     * separate object rebuilt from XML.
     */
    public ProfilingSession getCurrentSession() {
        return session;
    }

    public ProfilingSession getActiveSession() {
        return session;
    }

    public ProfilingSession getProfilingSession() {
        return session;
    }

    public ProfilingSession getFrontendSession() {
        return session;
    }

    /**
     * The view settings of the session as they are shown and edited in the UI: the views read them
     * from the active session, which is also the one that is saved.
     */
    public ProfilingSession getViewSettings() {
        return session;
    }

    public ProfilingSession getConfigs() {
        return session;
    }

    /**
     * The frame as the owner of the dialogs and messages of this window.
     */
    public BaseFrame getDialogParent() {
        return getFrame();
    }

    public BaseFrame getOwner() {
        return getFrame();
    }

    public BaseFrame getOwnerComponent() {
        return getFrame();
    }

    public BaseFrame getParentComponent() {
        return getFrame();
    }

    public BaseFrame getParentWindow() {
        return getFrame();
    }

    /**
     * The session window that the user worked with last.
     */
    public SessionWindow getActiveFrame() {
        // Falls back to this window when the application reports no active session window.
        SessionWindow window = FrontendApplication.getInstance().getActiveSessionWindow();
        return window == null ? this : window;
    }

    /**
     * Returns the object count; getDisplayCount below returns the value count.
     */
    public int getRecordedCount() {
        return getRecordedObjectCount();
    }

    public int getDisplayCount() {
        return getRecordedValueCount();
    }

    /**
     * The update period of the session's views in seconds.
     */
    public int getInterval() {
        // 0 when no session is open.
        return session == null ? 0 : session.getAutoUpdatePeriodShort();
    }

    public void deleteBookmark(EdgeStyle bookmark, Object source) {
        // A source that is a JComponent is passed through. Any other source, including null, is
        // replaced by the main panel.
        mainPanel.removeEntry(bookmark, source instanceof JComponent ? (JComponent) source : mainPanel);
    }

    /**
     * Lets the graph hear of the session's bookmark changes; its page has registered the graph's
     * telemetry for the snapshot responses already (StatisticsActions.registerListener).
     */
    public void attachGraph(LineGraph graph) {
        addSessionListener(graph);
    }

    @Override
    public ReloadDataAction getRefreshAction() {
        return reloadDataAction;
    }

    /**
     * A window can take another session while it shows none or its session is not connected.
     */
    public boolean isReusable() {
        // A window holding a connected live session or snapshot is not reusable. An empty window,
        // or one whose connection has ended, is reusable.
        return session == null || !sessionController.isConnected();
    }

    public boolean isSessionSelected() {
        return session != null;
    }

    /**
     * Sets the settings shown for the session; the controller clears them before a new start.
     */
    public void setSession(ProfilingSession displayedSession) {
        // Only the displayed settings change; the active session field stays as it is.
        this.displayedSession = displayedSession;
    }

    /**
     * The snapshot file the window shows, null for a live session.
     */
    public void setSnapshotFile(File snapshotFile) {
        this.snapshotFile = snapshotFile;
    }

    public File getSnapshotFile() {
        return snapshotFile;
    }

    /**
     * Shows a message about a running save in the status bar; null ends it.
     */
    public void setSaveProgress(String message) {
        // A null message ends the save notice.
        statusPanel.setMessage(message);
    }

    /**
     * Sets the title again after the session has been connected.
     */
    public void refreshTitle() {
        // Does nothing while sessionTitle is null, as after openSnapshot, so a snapshot window
        // keeps its file-name title.
        if (sessionTitle != null) {
            updateTitle(sessionTitle, sessionNumber);
        }
    }

    /**
     * Updates the window once the connection to the session has been established.
     */
    public void markConnected() {
        // The displayed session is refreshed before updateSnapshotActions reads the session's
        // trigger settings, and the sections are notified last.
        updateDisplayedSession();
        updateSnapshotActions();
        mainPanel.notifySectionsUpdated();
    }

    /**
     * Starts the session shown in the window again, as attach or start of its program.
     */
    public void attachSession() {
        // The same call that applyProfilingSettings makes; the null file means a live session
        // rather than a snapshot.
        sessionController.startSession(true, null);
    }

    /**
     * Called once the session's process has been started; its terminal window can be shown now.
     */
    public void processStarted() {
        // The terminal action becomes usable only if setRemoteSyncDialog has already supplied a
        // terminal window.
        windowFrameAction.setEnabled(remoteSyncDialog != null);
    }

    /**
     * Opens a session that was just created while the start center is not shown.
     */
    public void addSession(ProfilingSession newSession) {
        openSession(newSession);
    }

    public void closeSession() {
        closeCurrentSession();
    }

    public void enableTriggerGroups() {
        showGroupIdDialog();
    }

    public void refreshToolbar() {
        revalidateToolBar();
    }

    /**
     * Offers to apply changed profiling settings of the session.
     */
    public void reconfigure() {
        applySettingsIfNeeded(getFrame(), true);
    }

    public void updateProfilingStatus() {
        reconfigure();
    }

    public void display(Window owner, boolean startCenter) {
        // The window is always activated. The start center appears only when startCenter is true.
        setActive(true);
        if (startCenter) {
            showWindowSet();
        }
    }

    @Override
    public void writeState(PrintWriter writer) {
        // Writes HTML table rows for an export. A session must be open, because its name is
        // written first.
        writer.print("<tr>");
        writer.print("<td><b>Session:</b></td> ");
        writer.print("<td>");
        writer.print(session.getName());
        writer.print("</td></tr>\n");
        writer.print("<tr>");
        writer.print("<td><b>Time of export:</b></td> ");
        writer.print("<td>");
        // The export time uses the FULL date and time styles of the default locale.
        writer.print(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date()));
        writer.print("</td></tr>\n");
        // The JVM time row is left out while the status bar still shows "00:00".
        if (!statusPanel.getTimeText().equals("00:00")) {
            writer.print("<tr><td><b>JVM time:</b></td> ");
            writer.print("<td>");
            writer.print(statusPanel.getTimeText());
            writer.print("</td></tr>\n");
        }
    }

    @Override
    public boolean isCloseable() {
        // Only a window with a session or snapshot offers to close it.
        return session != null;
    }

    /**
     * Synchronizes the config file with the remote machine by copying it or by running the synchronization command.
     */
    public void synchronizeConfigFile() {
        // The config file and sync mode are read before the checks, so a session must be open even
        // for local sessions, which then return without doing anything.
        File configFile = ApplicationContext.getInstance().getConfigFile();
        final SyncMethod syncMethod = session.getConfigSyncMode();
        Window parentWindow = FrontendApplication.getActiveWindow();
        if (session.getType() != SessionType.REMOTE || syncMethod == SyncMethod.MANUAL) {
            return;
        }

        // One-element arrays let the anonymous Runnable pass back the dialog, the success flag and
        // any exception, which this method reads after setVisible returns.
        final ProgressDialog2[] dialogHolder = new ProgressDialog2[1];
        final boolean[] success = new boolean[1];
        final Exception[] failure = new Exception[1];
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // A mode other than COPY or COMMAND leaves success false, so the caller
                    // reports a failure with no error text.
                    if (syncMethod == SyncMethod.COPY) {
                        copyConfigFile();
                    } else if (syncMethod == SyncMethod.COMMAND) {
                        runSyncCommand();
                    }
                    // The dialog is hidden on the event thread on both the success path and the
                    // exception path.
                    closeDialog();
                } catch (Exception e) {
                    failure[0] = e;
                    closeDialog();
                }
            }

            private void copyConfigFile() throws IOException {
                // Copies the local config file into the session's copy-target directory under the
                // fixed name config.xml, replacing the file name of the source.
                FileUtil2.copyFile(configFile, new File(session.getConfigSyncCopyTarget(), "config.xml"));
                success[0] = true;
            }

            private void runSyncCommand() throws IOException, InterruptedException {
                // Each $CONFIG in the command becomes the quoted config path. quotemeta puts a
                // backslash before every non-alphanumeric character, and replaceAll treats those
                // backslashes as escapes in its replacement, so they are removed again. For
                // example, /tmp/config.xml becomes \/tmp\/config\.xml and then reaches the command
                // as "/tmp/config.xml".
                String command = session.getConfigSyncCommand()
                        .replaceAll("\\$CONFIG", "\"" + Perl5Compiler.quotemeta(configFile.getPath()) + "\"");
                Process process = Runtime.getRuntime().exec(command);
                // stdout is discarded on its own thread, so a full pipe cannot block the process
                ProcessLauncher.drain(process.getInputStream());
                // Standard error is gathered line by line so that it can become the failure text.
                // A read error just ends the gathering.
                StringBuffer sb = new StringBuffer();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                        sb.append('\n');
                    }
                } catch (IOException e) {
                    // ignore
                }
                // Exit code 0 counts as success. Any other code throws with the gathered stderr
                // text, which run() catches and records as the failure.
                if (process.waitFor() == 0) {
                    success[0] = true;
                } else {
                    throw new RuntimeException(sb.toString());
                }
            }

            private void closeDialog() {
                FrontendApplication.runOnEventThread(new Runnable() {
                    public void run() {
                        dialogHolder[0].setVisible(false);
                    }
                });
            }
        };

        String message;
        // COPY gets the copy message; every other mode gets the command message.
        if (syncMethod == SyncMethod.COPY) {
            message = "Copying config file ...";
        } else {
            message = "Executing synchronization command ...";
        }
        dialogHolder[0] = ProgressDialog2.create(parentWindow, "ZendeNo", false, message, null, false, runnable, null);
        dialogHolder[0].setVisible(true);

        // On failure, the exception's message is appended only when an exception was caught.
        if (success[0]) {
            showSyncSuccessMessage();
        } else {
            FrontendApplication.showMessage(parentWindow, "Synchronization of config file failed. "
                    + (failure[0] != null ? "The error message was:\n" + failure[0].getMessage() : ""),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void showSyncSuccessMessage() {
        // The user can suppress this message under the CONFIG_SYNC_MESSAGE warning type.
        FrontendApplication.showSuppressibleMessage(FrontendApplication.getActiveWindow(),
                "The config file was synchronized successfully.\n\n"
                + "The new profiling settings will be used when you restart the remote application.",
                JOptionPane.INFORMATION_MESSAGE, WarningType.CONFIG_SYNC_MESSAGE);
    }

    @Override
    public void setBusy(boolean busy) {
        // saveSessionKey runs before updatingTitle is raised, because it returns at once while
        // that flag is set. Setting the flag next makes isClosing report true during the prompts
        // and the disconnect.
        saveSessionKey();
        updatingTitle = true;
        // Offered only for a ProfilingRequest on a local displayed session; a LoadSnapshotRequest
        // never gets here. Option index 0 is the accepting answer.
        if (pendingRequest instanceof ProfilingRequest && displayedSession.getType() == SessionType.LOCAL) {
            String question = "Save this session for standalone execution in ZendeNo?";
            if (FrontendApplication.askOption2(getFrame(), question, MessageDialogs.OPTIONS, 3) == 0) {
                String answer = (String) MessageDialogs.showInputDialog(getFrame(),
                        "Please enter a name for the session:                                           ",
                        "Save session", -1, SaveSnapshotAction.saveLargeIcon, null, session.getName());
                // A cancelled name dialog returns null and saves nothing. Otherwise the session is
                // renamed, added to the saved sessions and written out.
                if (answer != null) {
                    session.setName(answer);
                    ApplicationContext context = ApplicationContext.getInstance();
                    context.getSavedSessions().add(session);
                    context.save();
                }
            }
        }
        // Only a connected controller is touched. While the application exits with a known
        // process, that process is destroyed instead of disconnected.
        if (sessionController.isConnected()) {
            if (FrontendApplication.getInstance().isExiting() && sessionProcess != null) {
                sessionProcess.destroy();
            } else {
                sessionController.disconnect();
            }
        }
        // busy=true also unregisters the window and stops the sections. refresh and
        // closeCurrentSession pass false, so the window stays registered for the next session.
        if (busy) {
            ApplicationContext.getInstance().getWindowManager().removeWindow(this);
            mainPanel.notifySectionsStopped();
        }
        updatingTitle = false;
    }

    /**
     * Returns true if the window is currently closing.
     *
     */
    public boolean isClosing() {
        return updatingTitle;
    }

    @Override
    public String getSubtitle() {
        return mainPanel.getSectionTitle();
    }

    @Override
    public void setTitle(String title) {
        // setTitle and setStatus write into the session, so both need an open session.
        session.setTitle(title);
    }

    @Override
    public void setStatus(String status) {
        session.setDescription(status);
    }

    public FrontendView getTargetWindow() {
        // Maps the close question to a window: NEW_WINDOW creates a recording window, THIS_WINDOW
        // reuses this one, and any other answer gives null, which the open methods treat as an
        // abort.
        WindowChoice result = getCloseResult();
        if (result == WindowChoice.NEW_WINDOW) {
            return FrontendApplication.getInstance().createRecording(false);
        }
        if (result == WindowChoice.THIS_WINDOW) {
            return this;
        }
        return null;
    }

    @Override
    public WindowChoice getCloseResult() {
        // No question is asked when there is no session or it is not connected, and this window is
        // used directly.
        if (session == null || !sessionController.isConnected()) {
            return WindowChoice.THIS_WINDOW;
        }

        String message;
        // The text names what will end. For example, a connected remote live session gives "...
        // will be detached", and a local one gives "... will be stopped".
        if (sessionController.isSnapshot()) {
            message = "the current snapshot will be closed";
        } else {
            message = "the currently active profiling session will be "
                    + (session.getType() == SessionType.LOCAL ? "stopped" : "detached");
        }

        return FrontendApplication.askChoice(getFrame(),
                "This window is currently in use. Do you want to open a new window or use this window?\n\n"
                        + "If you select \"This Window\", " + message + ".",
                WindowChoice.NEW_WINDOW, WindowChoice.CANCEL, JOptionPane.QUESTION_MESSAGE);
    }

    public void refreshMainPanel() {
        mainPanel.printSections();
    }

    @Override
    protected String getTitleText() {
        // The fixed product title. updateTitle and openSnapshot build the same text literally
        // instead of calling this method.
        return "ZendeNo 6.0.2";
    }

    @Override
    protected String getMenuName() {
        return "Session";
    }

    @Override
    public ModelPanelBase getPanel() {
        return statusPanel;
    }

    public boolean openSnapshotDialog() {
        // The chooser starts in the last snapshot directory from the settings. Only an approved
        // choice stores the new directory and opens the file; cancelling returns false.
        JFileChooser chooser = new FileChooser();
        ApplicationContext appContext = ApplicationContext.getInstance();
        String lastDir = appContext.getSettings().getDirectoryPresets().getSnapshots();
        File path = new File(lastDir);
        chooser.setCurrentDirectory(path);
        SnapshotFormat.configureChooser(chooser);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle("Open snapshot");
        int answer = chooser.showOpenDialog(getFrame());
        if (answer == JFileChooser.APPROVE_OPTION) {
            File snapshot = chooser.getSelectedFile();
            // store new opendirectory
            ApplicationContext context = ApplicationContext.getInstance();
            // The parent directory of the chosen file becomes the next starting directory and is
            // saved right away.
            context.getSettings().getDirectoryPresets().setSnapshots(snapshot.getParent());
            context.save();
            return openSnapshot(snapshot);
        }
        return false;
    }

    public boolean openSession(ProfilingSession session) {
        return openSessionInWindow(session);
    }

    public void setSessionProcess(Process sessionProcess) {
        this.sessionProcess = sessionProcess;
    }

    public Process getSessionProcess() {
        return sessionProcess;
    }

    public void setRemoteSyncDialog(TerminalWindow remoteSyncDialog) {
        this.remoteSyncDialog = remoteSyncDialog;
    }

    public TerminalWindow getRemoteSyncDialog() {
        return remoteSyncDialog;
    }

    public void addSessionListener(ItemChangeListener listener) {
        // Kept in a HashSet, so a listener added twice receives each event once, and the delivery
        // order is not defined.
        sessionListeners.add(listener);
    }

    public void removeSessionListener(ItemChangeListener listener) {
        sessionListeners.remove(listener);
    }

    /**
     * Fires an event on the Event Dispatch Thread to all listeners.
     *
     * @param styleId    the style ID passed to all listeners
     * @param sourceItem the component where the event originated
     */
    public void fireRecordedEvent(final EdgeStyle styleId, final JComponent sourceItem) {
        // The event is built and delivered on the event thread, whatever thread calls this method.
        FrontendApplication.runOnEventThread(new Runnable() {
            public void run() {
                RecordedEvent event = new RecordedEvent(sourceItem, styleId);

                for (Iterator<ItemChangeListener> iterator = sessionListeners.iterator(); iterator.hasNext();) {
                    ItemChangeListener listener = iterator.next();
                    listener.onItemChanged(event);
                }
            }
        });
    }

    @Override
    protected void createActions() {
        // The menu and toolbar builders below dereference these fields, so they can only run once
        // this method has filled them.
        super.createActions();

        registerAction(openSessionAction = new OpenSessionAction(this));
        registerAction(exportSettingsAction = new ExportSessionSettingsAction(this));
        registerAction(importSettingsAction = new ImportSessionSettingsAction(this));
        registerAction(saveSnapshotAction = new SaveSnapshotAction(this));
        registerAction(openSnapshotAction = new OpenSnapshotAction(this));
        registerAction(ideIntegrationAction = new IdeIntegrationAction(this));
        registerAction(sessionSettingsAction = new SessionSettingsAction(this));
        registerAction(closeSessionAction = new CloseSessionAction(this));

        registerAction(attachDetachAction = new AttachDetachAction(this));
        registerAction(reloadDataAction = new ReloadDataAction(this));
        registerAction(freezeAction = new FreezeAction(this));
        registerAction(saveHprofAction = new SaveHprofAction(this));
        registerAction(runGcAction = new RunGcAction(this));
        registerAction(addBookmarkAction = new AddBookmarkAction(this));
        registerAction(editBookmarksAction = new EditBookmarksAction(this));
        registerAction(windowFrameAction = new WindowFrameAction(this));

        registerAction(toggleTriggersAction = new ToggleTriggersAction(this));
        registerAction(enableTriggerGroupsAction = new EnableTriggerGroupsAction(this));

        registerAction(cpuViewAction = new CpuViewAction(this));
        registerAction(threadViewAction = new ThreadViewAction(this));
        registerAction(monitorViewAction = new MonitorViewAction(this));
        registerAction(memoryViewAction = new MemoryViewAction(this));
        registerAction(heapWalkerAction = new HeapWalkerAction(this));
        registerAction(telemetryViewAction = new TelemetryViewAction(this));
    }

    @Override
    protected void addFileMenuItems(JMenu menu) {
        super.addFileMenuItems(menu);
        menu.setMnemonic('S');
        JMenuItem item;

        // mask+N creates a new session, using the menu mask that ShortcutMenu supplies.
        NewSessionAction sessionsAction = getNewSessionAction();
        item = menu.add(sessionsAction);
        bindAction(item, sessionsAction, KeyStroke.getKeyStroke(KeyEvent.VK_N, ShortcutMenu.menuShortcutMask));

        JMenu subMenu = new ShortcutMenu("Integration Wizards");
        subMenu.setIcon(FrontendApplication.SPACER_16X16);
        subMenu.add(getNewServerIntegrationAction());
        subMenu.add(getNewRemoteIntegrationAction());
        subMenu.add(getNewAppletIntegrationAction());
        subMenu.add(getNewInstall4jIntegrationAction());
        menu.add(subMenu);

        subMenu = new ShortcutMenu("Conversion Wizards");
        subMenu.setIcon(FrontendApplication.SPACER_16X16);
        subMenu.add(getConvertLocalToRemoteAction());
        subMenu.add(getConvertLocalToOfflineAction());
        subMenu.add(getConvertLocalToRedistributedAction());
        menu.add(subMenu);

        menu.addSeparator();

        menu.add(openSessionAction);
        menu.add(exportSettingsAction);
        menu.add(importSettingsAction);

        menu.addSeparator();

        item = menu.add(saveSnapshotAction);
        // mask+S saves a snapshot. The Profiling menu uses Shift+mask+S for the HPROF save.
        bindAction(item, saveSnapshotAction, KeyStroke.getKeyStroke(KeyEvent.VK_S, ShortcutMenu.menuShortcutMask));
        menu.add(openSnapshotAction);

        menu.addSeparator();

        item = menu.add(sessionSettingsAction);
        // mask+F11 opens the session settings and mask+F12 the general settings. Plain F11 and F12
        // are attach/detach and freeze in the Profiling menu.
        bindAction(item, sessionSettingsAction, KeyStroke.getKeyStroke(KeyEvent.VK_F11, ShortcutMenu.menuShortcutMask));
        GeneralSettingsAction settingsAction = getSettingsAction();
        item = menu.add(settingsAction);
        bindAction(item, settingsAction, KeyStroke.getKeyStroke(KeyEvent.VK_F12, ShortcutMenu.menuShortcutMask));

        menu.addSeparator();
        menu.add(ideIntegrationAction);
        menu.addSeparator();
        menu.add(closeSessionAction);
    }

    @Override
    protected void addExtraMenus(JMenuBar menuBar) {
        JMenu menu = new ShortcutMenu("Profiling");
        menu.setMnemonic('P');
        JMenuItem item;
        item = menu.add(attachDetachAction);
        bindAction(item, attachDetachAction, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
        item = menu.add(freezeAction);
        bindAction(item, freezeAction, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));
        item = menu.add(reloadDataAction);
        bindAction(item, reloadDataAction, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));

        menu.addSeparator();

        // The summary and sampler actions come from section views found by class and cast, so
        // mainPanel must already be built and must hold these section types.
        RecordStatus summaryAction = ((FrontendModel) mainPanel.findSectionView(FrontendModel.class)).getSummaryView();
        item = menu.add(summaryAction);
        bindAction(item, summaryAction, KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
        SequenceConfig samplerAction = ((CpuView) mainPanel.findSectionView(CpuView.class)).getActions();
        item = menu.add(samplerAction);
        bindAction(item, samplerAction, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
        menu.addSeparator();

        item = menu.add(toggleTriggersAction);
        bindAction(item, toggleTriggersAction, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
        item = menu.add(enableTriggerGroupsAction);
        // F6 toggles the triggers and Shift+F6 opens the trigger group selection.
        bindAction(item, enableTriggerGroupsAction, KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.SHIFT_MASK));
        menu.addSeparator();
        item = menu.add(saveHprofAction);
        bindAction(item, saveHprofAction, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.SHIFT_MASK | ShortcutMenu.menuShortcutMask));
        item = menu.add(runGcAction);
        bindAction(item, runGcAction, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
        item = menu.add(addBookmarkAction);
        bindAction(item, addBookmarkAction, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));

        menu.addSeparator();
        item = menu.add(editBookmarksAction);
        bindAction(item, editBookmarksAction, KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_MASK));
        menu.add(windowFrameAction);

        // mask+1 to mask+6 go to memory, heap walker, CPU, threads, monitors and telemetry, in
        // that order. The heap walker entry gets no per-view items.
        JMenu goToMenu = new ShortcutMenu("Go To");
        goToMenu.setMnemonic('G');
        item = goToMenu.add(memoryViewAction);
        bindAction(item, memoryViewAction, KeyStroke.getKeyStroke(KeyEvent.VK_1, ShortcutMenu.menuShortcutMask));
        addGoToItems(goToMenu, memoryViewAction.getPageClass());

        goToMenu.addSeparator();
        item = goToMenu.add(heapWalkerAction);
        bindAction(item, heapWalkerAction, KeyStroke.getKeyStroke(KeyEvent.VK_2, ShortcutMenu.menuShortcutMask));
        goToMenu.addSeparator();
        item = goToMenu.add(cpuViewAction);
        bindAction(item, cpuViewAction, KeyStroke.getKeyStroke(KeyEvent.VK_3, ShortcutMenu.menuShortcutMask));
        addGoToItems(goToMenu, cpuViewAction.getPageClass());

        goToMenu.addSeparator();
        item = goToMenu.add(threadViewAction);
        bindAction(item, threadViewAction, KeyStroke.getKeyStroke(KeyEvent.VK_4, ShortcutMenu.menuShortcutMask));
        addGoToItems(goToMenu, threadViewAction.getPageClass());

        goToMenu.addSeparator();
        item = goToMenu.add(monitorViewAction);
        bindAction(item, monitorViewAction, KeyStroke.getKeyStroke(KeyEvent.VK_5, ShortcutMenu.menuShortcutMask));
        addGoToItems(goToMenu, monitorViewAction.getPageClass());

        goToMenu.addSeparator();
        item = goToMenu.add(telemetryViewAction);
        bindAction(item, telemetryViewAction, KeyStroke.getKeyStroke(KeyEvent.VK_6, ShortcutMenu.menuShortcutMask));
        addGoToItems(goToMenu, telemetryViewAction.getPageClass());

        // The Profiling menu is added before the Go To menu, so it comes first in the menu bar.
        menuBar.add(menu);

        menuBar.add(goToMenu);
    }

    /**
     * Adds a menu item for every view in the target section.
     */
    private void addGoToItems(JMenu menu, Class sectionClass) {
        // Null entries in the section's view list are skipped, and each remaining view gets a
        // SelectEntryAction.
        for (DockableView dockableView : mainPanel.findSectionView(sectionClass).getViews()) {
            // skip empty entries
            if(dockableView == null)
            {
                continue;
            }

            menu.add(new SelectEntryAction(this, dockableView));
        }
    }

    @Override
    protected void createWindowSet() {
        // The status bar, the controller and the section panel are created in that order, each
        // given this window, and the panel builds its UI last.
        super.createWindowSet();
        statusPanel = new ProfilingStatusBar(this);
        sessionController = new FrontendSessionController(this);
        mainPanel = new SectionPanel(this);
        mainPanel.buildUi();
    }

    @Override
    protected void addExtraToolItems(JToolBar toolBar, boolean headless) {
        // Headless toolbars leave out the start center and attach/detach buttons; all the other
        // buttons are always added.
        if (!headless) {
            toolBar.add(getStartCenterAction().createButton(true));
            toolBar.add(attachDetachAction.createButton(true));
        }
        toolBar.add(freezeAction.createButton(true));
        toolBar.add(reloadDataAction.createButton(true));
        toolBar.add(saveSnapshotAction.createButton(true));
        toolBar.add(getUpdatesAction().createButton(true));
        toolBar.add(runGcAction.createButton(true));
        toolBar.add(addBookmarkAction.createButton(true));
        toolBar.addSeparator();
        RecordStatus summaryAction = ((FrontendModel) mainPanel.findSectionView(FrontendModel.class)).getSummaryView();
        toolBar.add(summaryAction.createButton(true));
        SequenceConfig samplerAction = ((CpuView) mainPanel.findSectionView(CpuView.class)).getActions();
        toolBar.add(samplerAction.createButton(true));

        toolBar.addSeparator();
        toolBar.add(sessionSettingsAction.createButton(true));
    }

    @Override
    protected void addExtraContent(JPanel panel) {
        panel.add(mainPanel, BorderLayout.CENTER);
        panel.add(statusPanel, BorderLayout.SOUTH);
    }

    @Override
    protected void createContent(boolean compact) {
        // The sections are refreshed only after the superclass has created the content, and then
        // the trigger toggle is bound to the status bar.
        super.createContent(compact);
        mainPanel.refreshSections();
        statusPanel.bindTriggers(toggleTriggersAction);
    }

    @Override
    protected void registerCloseHandler() {
        // Registering with the window manager here is undone by setBusy(true).
        super.registerCloseHandler();
        ApplicationContext.getInstance().getWindowManager().addWindow(this);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                lastActivatedTime = System.currentTimeMillis();
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
                // Moving to a modal ThemedDialog whose parent is this frame sets the time to 0.
                // Any other deactivation sets it 300 ms in the past; for example, leaving at 10000
                // ms stores 9700.
                Window newlyActiveWindow = e.getOppositeWindow();
                if (newlyActiveWindow != null && newlyActiveWindow.getParent() == getFrame()
                        && newlyActiveWindow instanceof ThemedDialog && ((ThemedDialog) newlyActiveWindow).isModal()) {
                    lastActivatedTime = 0;
                } else {
                    lastActivatedTime = System.currentTimeMillis() - 300;
                }
            }
        });
    }

    public boolean showConnectionDialog() {
        // Returns true unless the user cancelled the dialog.
        if (connectionDialog == null) {
            connectionDialog = new StartupDialog(this);
        }
        connectionDialog.setVisible(true);
        return !connectionDialog.isCancelled();
    }

    public void applyProfilingSettings() {
        sessionController.startSession(true, null);
    }

    public void showStartupDialog() {
        // The dialog is shown again whenever the chosen session fails to open, and the loop ends
        // on cancel or on a successful open.
        if (startupDialog == null) {
            startupDialog = new OpenSessionDialog(this);
        }
        boolean repeat;
        do {
            startupDialog.setVisible(true);
            repeat = false;
            if (!startupDialog.isCancelled()) {
                repeat = !openSessionInWindow(startupDialog.getSelectedSession());
            }
        }
        while (repeat);
    }

    public void startRequestedSession(ProfilingSession session, AbstractProfilingRequest request, IdeSocketClient pendingCallback) {
        // The external key is registered before the open. openSessionInWindow clears
        // pendingRequest, so the request and callback are stored only after it returns. A failed
        // open, or a startup the controller reports as aborted, sends a cancel to the callback
        // instead.
        FrontendApplication.getInstance().flushRecordings();
        if (request.getExternalKey() != null) {
            ApplicationContext.getInstance().registerExternalKey(session, request.getExternalKey());
        }
        boolean openSuccess = openSessionInWindow(session);
        if (!openSuccess || sessionController.isStartupAborted()) {
            pendingCallback.sendCancelRequest(session, request);
        } else {
            this.pendingRequest = request;
            this.pendingCallback = pendingCallback;
        }
    }

    public void loadSnapshotRequest(LoadSnapshotRequest request, IdeSocketClient pendingCallback) {
        // On failure the cancel is sent with the current session field, which is null when no
        // session is open.
        boolean openSuccess = openSnapshot(request.getSnapshotFile());
        if (!openSuccess) {
            pendingCallback.sendCancelRequest(session, request);
        } else {
            this.pendingCallback = pendingCallback;
            this.pendingRequest = request;
        }
    }

    public void openSessionQuietly(ProfilingSession session) {
        openSessionInWindow(session);
    }

    public boolean openSnapshot(File file) {
        // The pending request is cleared even when the method returns early.
        pendingRequest = null;
        if (file == null) {
            return false;
        }
        SessionWindow targetWindow = (SessionWindow) getTargetWindow();
        if (targetWindow == null) {
            return false;
        }
        // When another window was picked, that window does the whole open and its result is
        // returned.
        if (targetWindow != this) {
            return targetWindow.openSnapshot(file);
        }
        // Any connected session or snapshot is disconnected before the window takes the file.
        refresh();
        // Embedded, the frame title is just the file name. Otherwise " - ZendeNo 6.0.2" is
        // appended.
        setFrameTitle(file.getName() + (FrontendApplication.getInstance().isEmbedded() ? "" : " - ZendeNo 6.0.2"));
        // A snapshot gets a new empty session. startSession's first argument tells whether a
        // session was shown before, and the null sessionTitle keeps refreshTitle from overwriting
        // the file-name title.
        ProfilingSession oldSession = this.session;
        session = new ProfilingSession();
        displayedSession = session;
        sessionTitle = null;
        boolean success = sessionController.startSession(oldSession != null, file);
        updateSessionState();
        // A failed load leaves the window empty, with session settings disabled.
        if (!success) {
            clearSession();
            sessionSettingsAction.setEnabled(false);
        }

        return success;
    }

    @Override
    public void refresh() {
        // The window closes its session itself (setBusy), so a snapshot's window stays for what
        // replaces it.
        if (sessionController.isConnected()) {
            setBusy(false);
        }
    }

    private boolean openSessionInWindow(ProfilingSession newSession) {
        // A null session returns false without asking anything.
        if (newSession == null) {
            return false;
        }
        SessionWindow targetWindow = (SessionWindow) getTargetWindow();
        if (targetWindow == null) {
            return false;
        }
        if (targetWindow != this) {
            return targetWindow.openSessionInWindow(newSession);
        }
        refresh();
        this.session = newSession;
        this.displayedSession = newSession;
        this.sessionTitle = session.getName();
        // The application supplies the number, and updateTitle adds it as a suffix to the name.
        this.sessionNumber = FrontendApplication.getInstance().getNextSessionIndex(session);
        updateTitle(sessionTitle, sessionNumber);
        // When checkEvaluation fails, false is returned with the session fields and title already
        // set and no clearSession call.
        if (!checkEvaluation()) {
            return false;
        }
        boolean success;
        // Repeats the start while it fails and getWindowSet().canOpenSession(newSession) still
        // returns true.
        do {
            // a start clears the displayed session (resetViews), so each try sets the fields again
            this.session = newSession;
            this.displayedSession = newSession;
            success = sessionController.startSession(true, null);
        }
        while (!success && getWindowSet().canOpenSession(newSession));
        // The request is cleared even after a successful start. startRequestedSession sets it
        // again afterwards.
        pendingRequest = null;
        updateSessionState();
        if (!success) {
            clearSession();
        }
        return success;
    }

    private void updateSessionState() {
        // Any open source viewer is closed, and first deactivated if it is currently shown.
        ClassViewer sourceViewer = getSourceViewer();
        if (sourceViewer != null) {
            if (sourceViewer.isShown()) {
                sourceViewer.setActive(false);
            }
            sourceViewer.close();
            sourceViewer = null;
        }
    }

    /**
     * Updates the displayed session from the active session.
     *
     */
    public void updateDisplayedSession() {
        // Snapshots and sessions without XML show the session object itself. Otherwise a separate
        // ProfilingSession is filled from the session's XML.
        if (session.getXml() == null || sessionController.isSnapshot()) {
            displayedSession = session;
        } else {
            displayedSession = new ProfilingSession();
            displayedSession.readXml(session.getXml());
        }
        // The close action and the views' settings are enabled again once a session is displayed.
        mainPanel.refreshSections();
        closeSessionAction.setEnabled(true);
        getToolbarViewAction().setSuspended(false);
    }

    private void updateTitle(String sessionName, int sessionNumber) {
        // Number 1 gets no suffix, and a null name gives the bare product title. For example,
        // ("Demo", 3) becomes "Demo [3] - ZendeNo 6.0.2". clearSession passes (null, 0) and
        // falls into the second branch.
        if (sessionNumber == 1) {
            setFrameTitle(sessionName + " - " + "ZendeNo 6.0.2");
        } else if (sessionName == null) {
            setFrameTitle("ZendeNo 6.0.2");
        } else {
            setFrameTitle(sessionName + " [" + sessionNumber + "] - " + "ZendeNo 6.0.2");
        }
    }

    /**
     * Synchronized, and skipped while setBusy runs. The key of a pending request takes precedence
     * over the default embedded key, and nothing is saved when neither exists, such as a
     * standalone window opened from the start center.
     */
    public synchronized void saveSessionKey() {
        if (updatingTitle) {
            return;
        }
        String rootKey = null;
        if (pendingRequest != null) {
            rootKey = pendingRequest.getExternalKey();
        } else if (FrontendApplication.getInstance().isEmbedded()) {
            rootKey = defaultExternalKey;
        }
        if (rootKey != null) {
            ApplicationContext context = ApplicationContext.getInstance();
            context.setExternalKey(session, rootKey);
            context.save();
        }
    }

    @Override
    public boolean canClose() {
        // With no session the window closes without asking. Snapshots and sessions have separate
        // suppress keys for the confirmation.
        if (session == null) {
            return true;
        }
        String title = sessionController.isSnapshot() ? "snapshot" : "session";
        return FrontendApplication.askChoiceWithSuppressKey(getFrame(), "Really close current " + title + "?",
                YesNo.YES, YesNo.NO, JOptionPane.QUESTION_MESSAGE,
                sessionController.isSnapshot() ? WarningType.CLOSE_SNAPSHOT_WARNING : WarningType.CLOSE_SESSION_WARNING).isYes();
    }

    public void showTriggerDialog()
    {
        // Created on first use and shown again on later calls.
        if(triggerDialog == null)
        {
            triggerDialog = new EditBookmarksView(this);
        }
        triggerDialog.setViewVisible(true);
    }

    /**
     * Display the dialog for manually enabling / disabling trigger groups.
     */
    public void showGroupIdDialog() {
        // check if session has some groups. if not, tell user and bomb out.
        List<String> groups = new ArrayList<String>();
        // Collects the distinct non-empty group IDs in first-seen order. For example, triggers
        // with groups "a", "", "b", "a" give [a, b]. getGroupId must not return null.
        for (Trigger trigger : session.getTriggers().getTriggers()) {
            String group = trigger.getGroupId();
            if (group.length()>0 && !groups.contains(group)) {
                groups.add(group);
            }
        }
        // With no groups the user is told how to define them, and no dialog is shown.
        if (groups.size()==0) {
            FrontendApplication.showMessage(getFrame(),
                "No trigger with a configured group ID has been found for this session.\n\n" +
                "To use this feature, please open the trigger settings and define\n" +
                "group IDs in the \"Group ID\" step of the trigger configuration wizard.",
                JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // create dialog if it's the first-run
        if(groupIdDialog == null)
        {
            groupIdDialog = new TriggerGroupDialog(this);
        }

        // The dialog is refilled on every call, so it reflects the triggers as they are now.
        groupIdDialog.setItems(groups);

        groupIdDialog.setVisible(true);
        // Only a confirmed dialog changes anything; its enable choice and selected groups go to
        // the controller.
        if (groupIdDialog.isConfirmed()) {
            sessionController.setTriggerGroupsEnabled(groupIdDialog.isEnableSelected(), groupIdDialog.getSelectedValues());
        }
    }

    public void closeCurrentSession() {
        // A declined confirmation leaves everything as it is. Otherwise the session is
        // disconnected first and then cleared.
        if (!canClose()) {
            return;
        }
        setBusy(false);
        clearSession();
    }

    public void clearSession() {
        // Nulls both session fields before refreshing the sections, then disables the session
        // actions, suspends the toolbar view, closes the source viewer and restores the bare
        // title.
        session = null;
        displayedSession = null;
        mainPanel.refreshSections();
        closeSessionAction.setEnabled(false);
        getUpdatesAction().setEnabled(false);
        sessionSettingsAction.setEnabled(false);
        getToolbarViewAction().setSuspended(true);
        attachDetachAction.setEnabled(false);
        editBookmarksAction.setEnabled(false);
        windowFrameAction.setEnabled(false);
        updateSessionState();
        updateTitle(null, 0);
    }

    /**
     * Refresh data views to their pre-recording state.
     */
    public void refreshDataViews() {
        // Resets the trigger action's recording state and pauses the sections.
        toggleTriggersAction.setRecordingState(false);
        mainPanel.notifySectionsPaused();
    }

    /**
     * Updates the trigger actions for the current session type and refreshes the sections.
     */
    public void updateSnapshotActions() {
        // Snapshots cannot use triggers, so both trigger actions are disabled for them. The
        // recording state comes from the session's enable-on-startup setting, so a session must be
        // open.
        boolean visible = sessionController.isSnapshot();
        // set enabled state before refreshing the sections.
        enableTriggerGroupsAction.setEnabled(!visible);
        toggleTriggersAction.setEnabled(!visible);

        toggleTriggersAction.setRecordingState(session.getSettings().isEnableTriggersOnStartup());
        mainPanel.refreshIfUpdated();
    }

    @Override
    public void setActive(boolean active) {
        // Deactivating the window also deactivates the terminal window and closes the source
        // viewer.
        super.setActive(active);
        if (!active) {
            if (remoteSyncDialog != null) {
                remoteSyncDialog.setActive(false);
            }
            updateSessionState();
        }
    }

    public void addExceptionalMethod(MethodInfo2 methodInfo, Window parent) {
        // The duplicate check relies on MethodRef equality through indexOf.
        MethodRef ref = new MethodRef(methodInfo);
        List<MethodRef> methods = session.getExceptionalMethods().getMethods();
        if (methods.indexOf(ref) > -1) {
            String message = "The selected method is already contained in the list of exceptional methods.";
            FrontendApplication.showMessage(parent, message, JOptionPane.WARNING_MESSAGE);
            return;
        }
        // A method in an excluded class triggers an offer to add an inclusive filter whose pattern
        // is the class name. Any answer except the first button returns without adding the method.
        if (session.getFilters().isExcludedClass(ref.getClassName())) {
            String message = "The selected method is in a class that is not profiled. Adding it as an exceptional method \n" +
                    "will have no effect unless you include the class for profiling.\n\n" +
                    "Do you wish to add the class as an inclusive filter?";
            int answer = FrontendApplication.askOption2(parent, message, new String[]{"Add Inclusive Filter", "Cancel"}, JOptionPane.WARNING_MESSAGE);
            if (answer != 0) {
                return;
            }
            Filter filter = new Filter();
            filter.setMode(FilterMode.INCLUSIVE);
            filter.setPattern(ref.getClassName());
            session.getFilters().getFilters().add(filter);
        }
        // The method is added after any filter change, and the user is then offered to apply the
        // new settings.
        methods.add(ref);
        applySettingsIfNeeded(parent, true);
    }

    public boolean applySettingsIfNeeded(Window parent, boolean showWarnings) {
        // A disconnected controller returns false with nothing saved or synchronized.
        if (!sessionController.isConnected()) {
            return false;
        }
        // Saves the settings and synchronizes the remote config file before asking whether to
        // apply.
        if (showWarnings) {
            ApplicationContext context = ApplicationContext.getInstance();
            context.save();
            synchronizeConfigFile();
        }
        if (sessionController.hasSession()) {
            // YES is also the default answer. Applying rebuilds the displayed session from the
            // session's XML, and this is the only path that returns true.
            YesNo answer = FrontendApplication.askChoiceWithSuppressKey(parent,
                    "Do you want to apply the new profiling settings now?\n" +
                            "Previously recorded profiling data and heap dumps will be lost.\n\n" +
                            "Depending on the amount of instrumented classes, this can take some time.",
                    YesNo.YES, YesNo.YES, JOptionPane.QUESTION_MESSAGE,
                    WarningType.APPLY_PROFILING_SETTINGS_QUESTION);
            if (answer == YesNo.YES) {
                sessionController.applyProfilingSettings(parent);
                displayedSession = new ProfilingSession();
                displayedSession.readXml(session.getXml());
                return true;
            }
        } else {
            // The notice uses the SESSION_OPEN_WARNING suppress key only when showWarnings is
            // false; otherwise it passes null.
            FrontendApplication.showSuppressibleMessage(parent,
                    "This session is currently active. The new profiling settings\n" +
                            "will be effective the next time this session is started.",
                    JOptionPane.WARNING_MESSAGE, showWarnings ? null : WarningType.SESSION_OPEN_WARNING);
        }
        return false;
    }
}
