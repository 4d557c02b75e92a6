package com.zendeno.frontend;

import com.toolkit.base.util.RuntimeUtil;
import com.ui.widgets.BusyDialogs;
import com.ui.widgets.ProgressDialog2;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.core.timeline.Toggle;
import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.heapdump.SortOrder;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.core.heapdump.TelemetryType;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.collection.base.map.HashObjectMap;
import com.zendeno.core.comm.AgentConnection;
import com.zendeno.core.comm.AgentConnector;
import com.zendeno.core.comm.VmState;
import com.zendeno.core.comm.AgentState;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.events.ProgressEvent;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.events.AgentComEvent;
import com.zendeno.core.comm.events.AgentComListener;
import com.zendeno.core.comm.events.ProgressListener;
import com.zendeno.core.comm.events.ProgressState;
import com.zendeno.core.comm.message.AllocationHotspotsRequest;
import com.zendeno.core.comm.message.AllocationTreeRequest;
import com.zendeno.core.comm.message.BasePacket;
import com.zendeno.core.comm.message.BooleanRequestArg;
import com.zendeno.core.comm.message.CpuHotspotsRequest;
import com.zendeno.core.comm.message.CpuTreeRequest;
import com.zendeno.core.comm.message.FilterBatchPacket;
import com.zendeno.core.comm.message.FlagPacket;
import com.zendeno.core.comm.message.NamedFlagPacket;
import com.zendeno.core.comm.message.FlagsMessage;
import com.zendeno.core.comm.message.StringListPacket;
import com.zendeno.core.comm.message.FilteredRangeRequest;
import com.zendeno.core.comm.message.HeapUsageRequest;
import com.zendeno.core.comm.message.LongMessage;
import com.zendeno.core.comm.message.Message;
import com.zendeno.core.comm.message.ThreadFilterRequest;
import com.zendeno.core.comm.message.ConditionalRangeRequest;
import com.zendeno.core.comm.message.ConfigRequest;
import com.zendeno.core.comm.message.ObjectReferenceMessage;
import com.zendeno.core.comm.message.PathQuery;
import com.zendeno.core.comm.message.PayloadHotspotsRequest;
import com.zendeno.core.comm.message.ProbePacket;
import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.core.comm.message.SingleItemRequest;
import com.zendeno.core.comm.message.StringListMessage;
import com.zendeno.core.comm.message.RecursiveDepthRequest;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.ClassDataMessage;
import com.zendeno.core.comm.messages.CompressedSnapshotMessage;
import com.zendeno.core.comm.messages.ErrorReply;
import com.zendeno.core.comm.messages.HeapUsageResponse;
import com.zendeno.core.comm.messages.LongReply;
import com.zendeno.core.comm.messages.NamedMapResponse;
import com.zendeno.core.comm.reply.ProgressReply;
import com.zendeno.core.comm.messages.RequestReply;
import com.zendeno.core.comm.messages.SnapshotResponse;
import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.core.comm.messages.StringReply;
import com.zendeno.core.comm.response.tree.PackageNode;
import com.zendeno.core.comm.internal.LoadConnection;
import com.zendeno.frontend.actions.AttachDetachAction;
import com.zendeno.frontend.actions.FreezeAction;
import com.zendeno.frontend.terminal.TerminalWindow;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.ui.FilterSet;
import com.ui.platform.TextUtil;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.settings.views.MonitorHistoryConfig;
import com.zendeno.frontend.settings2.types.SessionType;
import com.zendeno.frontend.config.WarningType;
import com.zendeno.frontend.allocationviews.AllocationView;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.views.FrontendModel;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.views.ViewMessageListener;
import com.zendeno.frontend.views.ViewRegistry;
import com.zendeno.frontend.views.common.WarningPanel;
import com.zendeno.frontend.views.common.trace.TraceWarningPanel;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * FrontendSessionController starts and stops sessions in the frontend. This involves
 * the following tasks:
 * <ul>
 * <li>Check if a session can be started</li>
 * <li>Trigger the local or remote connection process or open a snapshot file</li>
 * <li>Set up periodic tasks that run during the session</li>
 * </ul>
 * Incoming replies are dispatched to the registered listeners.
 */
public class FrontendSessionController implements AgentComListener, DataAvailableListener, Toggle {
    private static final int SECOND_MILLIS = 1000;
    private static final int WEBSTART_CONNECT_TIMEOUT = SECOND_MILLIS;
    private static final int INSTANCES_PER_SPEED_UNIT = 100000;
    private static final Icon  WARNING_ICON = FrontendApplication.loadIcon("warning_triangle_16.png");
    private static final Icon  ERROR_ICON = FrontendApplication.loadIcon("error_16.png");
    private static final String EXTRACTING_SNAPSHOT_TEXT = "Extracting snapshot ...";
    private SessionWindow app;
    private AgentConnection connection;
    private final Executor executor = Executors.newCachedThreadPool();
    private Timer statusTimer;
    private Timer cpuTimer;
    private Timer threadTimer;
    private Timer telemetryTimer;
    private Set<ViewRegistry> triggers;
    private Map<Class<? extends BaseReply>, List<ListenerEntry>> listenersByType;
    private final Map<Integer, DataAvailableListener> pendingCallbacks;
    private Set<ProgressListener> globalListeners;
    private boolean frozen = false;
    private boolean connected = false;
    private boolean snapshotMode = false;
    private boolean hprofMode = false;
    private boolean heapUsageDirty = false;
    private boolean recordingCpu = false;
    private AgentComEvent.AgentComEventType lastError;
    private int elapsedSeconds;
    private SessionFactory connectHelper;
    private ProcessLauncher remoteConnector;
    private ProgressDialog2 progressDialog;
    private String[] viewFilter;
    private boolean suppressReconnect = false;
    private final StringLookup stringLookup;
    private final Object stringLookupLock = new Object();
    private boolean startupAborted;
    private int allocationEvery = 1;
    private UrlOpenThread hostWatcher;
    private Snapshot sessionOptions;
    private List<ViewMessageListener> frameListeners;
    private HprofOptionsPanel hprofOptionsDialog;
    private boolean saving;
    /**
     * True for an HPROF snapshot that was opened without removing unreferenced objects.
     */
    private boolean unreferencedKept;
    private boolean reconfiguring;

    /**
     * Create a new session controller for the given frontend.
     * @param frontend the frontend
     */
    public FrontendSessionController(SessionWindow frontend) {
        app = frontend;
        connectHelper = new SessionFactory(frontend);
        remoteConnector = new ProcessLauncher(frontend);
        triggers = Collections.synchronizedSet(new HashSet<ViewRegistry>());
        listenersByType = new HashMap<Class<? extends BaseReply>, List<ListenerEntry>>();
        pendingCallbacks = new HashMap<Integer, DataAvailableListener>();
        globalListeners = new HashSet<ProgressListener>();
        frameListeners = Collections.synchronizedList(new ArrayList<ViewMessageListener>());
        stringLookup = new StringLookup();
        addListener(ProgressReply.class, this);
        addListener(NamedMapResponse.class, this);
    }

    /**
     * Return the owning frontend.
     * @return the owning frontend
     */
    public SessionWindow getFrontend() {
        return app;
    }

    /**
     * Return true if the session is frozen.
     * @return true if the session is frozen.
     */
    public boolean isFrozen() {
        return frozen;
    }

    /**
     * Return true if the session is connected.
     * @return true if the session is connected.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Return true if the current session is operating from a snapshot file.
     * @return true if the current session is operating from a snapshot file
     */
    public boolean isSnapshot() {
        return snapshotMode;
    }

    /**
     * Whether CPU data is being recorded in this session.
     */
    public boolean isRecordingCpu() {
        return recordingCpu;
    }

    /**
     * Whether recording of allocation times can no longer be switched on for what this window
     * shows: a snapshot, or a session whose JVM is no longer connected, keeps the data it has; the
     * user can only profile again with the feature enabled.
     */
    public boolean isAllocationTimeUnavailable() {
        return snapshotMode || !connected;
    }

    /**
     * Whether heap snapshots of this session may leave out objects that are not referenced: not
     * for an HPROF snapshot that was opened with them kept.
     */
    public boolean isUnreferencedRemovalAllowed() {
        return !(hprofMode && unreferencedKept);
    }

    /**
     * Objects that are only weakly referenced may be left out under the same condition.
     */
    public boolean isWeakRemovalAllowed() {
        return isUnreferencedRemovalAllowed();
    }

    /**
     * HPROF heap dumps can be requested from a connected JVM of version 1.6 or later, not from a
     * loaded snapshot. The version of a remote JVM is not known here, so it is not checked.
     */
    public boolean isHprofSupported() {
        if (!connected || snapshotMode) {
            return false;
        }
        ProfilingSession session = app.getSession();
        JavaVmConfig jvm = session == null ? null : ApplicationContext.getInstance().getSettings().findJvmConfiguration(session.getJvmConfigurationId());
        // An update suffix such as "_45" is not part of the version number.
        return jvm == null || TextUtil.isVersionNotOlder(jvm.getVersion().split("[_-]")[0], "1.6");
    }

    /**
     * Return true if the current session is operating from a snapshot file
     * in HPROF format.
     * @return true if the current session is operating from a snapshot file
     *  in HPROF format.
     */
    public boolean isHprofSnapshot() {
        return snapshotMode && hprofMode;
    }

    /**
     * Return true if the session startup was canceled before it was actually started.
     * @return true if the session startup was canceled before it was actually started.
     */
    public boolean isStartupAborted() {
        return startupAborted;
    }

    /**
     * Return the current view filter. If no expression is set, null is returned.
     * @return the session's current view filter. If no expression is set, null
     *  is returned.
     */
    public String[] getViewFilter() {
        return viewFilter;
    }

    /**
     * Return the elapsed seconds since connecting.
     * @return the elapsed seconds since connecting.
     */
    public int getElapsedSeconds() {
        return elapsedSeconds;
    }

    /**
     * Return the number of thread timer ticks between updates of the all objects
     * and allocation views.
     * @return the number of thread timer ticks between these updates.
     */
    public int getAllocationEvery() {
        return allocationEvery;
    }

    /**
     * Configures the suppression of the connection lost notification after
     * the next disconnect.
     * @param flag whether to suppress the notification.
     */
    public void setSuppressReconnect(boolean flag) {
        suppressReconnect = flag;
    }

    /**
     * Add a trigger to the controller.
     * @param trigger the trigger to add
     */
    public void addTrigger(ViewRegistry trigger) {
        triggers.add(trigger);
    }

    /**
     * Remove a trigger from the controller.
     * @param trigger the trigger to remove
     */
    public void removeTrigger(ViewRegistry trigger) {
        triggers.remove(trigger);
    }

    /**
     * Add a frame listener to the controller.
     * @param listener the listener to add
     */
    public void addFrameListener(ViewMessageListener listener) {
        frameListeners.add(listener);
    }

    /**
     * Remove a frame listener from the controller.
     * @param listener the listener to remove
     */
    public void removeFrameListener(ViewMessageListener listener) {
        frameListeners.remove(listener);
    }
    
    /**
     * Add a listener for a certain reply type with default priority.
     * @param replyType the reply type
     * @param listener the listener to add
     */
    public void addListener(Class<? extends BaseReply> replyType, DataAvailableListener listener) {
        addListener(replyType, listener, 0);
    }
    
    /**
     * Add a listener for a certain reply type with the given priority.
     * @param replyType the reply type
     * @param listener the listener to add
     * @param priority the priority
     */
    public void addListener(Class<? extends BaseReply> replyType, DataAvailableListener listener, int priority) {
        List<ListenerEntry> listenerList = listenersByType.get(replyType);
        if (listenerList == null) {
            listenerList = new ArrayList<ListenerEntry>();
            listenersByType.put(replyType, listenerList);
        }
        listenerList.add(new ListenerEntry(listener, priority));
        if (listenerList.size() > 1) {
            // Collections.sort is stable, so listeners with equal priority keep their registration
            // order.
            Collections.sort(listenerList);
        }
    }
    
    /**
     * Remove a listener for a given reply type.
     * @param replyType the reply type
     * @param listener the listener to remove
     */
    public void removeListener(Class<? extends BaseReply> replyType, DataAvailableListener listener) {
        List<ListenerEntry> listenerList = listenersByType.get(replyType);
        if (listenerList != null) {
            // The priority given here is ignored because ListenerEntry equality compares listeners
            // only. Only the first matching entry is removed, so a listener added twice stays
            // registered once.
            listenerList.remove(new ListenerEntry(listener, 0));
        }
    }
    
    /**
     * Add a global progress event listener.
     * @param listener the listener to add
     */
    public void addGlobalListener(ProgressListener listener) {
        globalListeners.add(listener);
    }
    
    /**
     * Remove a global progress event listener.
     * @param listener the listener to remove
     */
    public void removeGlobalListener(ProgressListener listener) {
        globalListeners.remove(listener);
    }

    /**
     * Close the current connection.
     */
    public void closeConnection() {
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Start a session.
     * @param freeze whether the GUI is reset if the session cannot be started
     * @param snapshotFile a snapshot file or null for a live session
     * @return false if the connection could not be set up, true otherwise
     */
    public boolean startSession(boolean freeze, File snapshotFile) {
        if (snapshotFile != null) {
            // The shared runtime caches are cleared only when a file is opened, not for live
            // sessions.
            RuntimeUtil.resetCaches();
        }
        sessionOptions = new Snapshot(app.getMainPanel(), this);
        boolean localSession = app.getSession().getType() != SessionType.REMOTE;
        snapshotMode = snapshotFile != null;
        // A snapshot file without the ZendeNo extension is treated as HPROF. snapshotMode is
        // tested first so that a null file is never dereferenced.
        hprofMode = snapshotMode && ! snapshotFile.getName().toLowerCase().endsWith(SnapshotFormat.ZENDENO.getDotExtension());
        if (hprofMode) {
            app.getHeapWalkerAction().actionPerformed(new ActionEvent(this, 0, null));
            app.getSession().setDescription("HPROF snapshot \"" + snapshotFile.getName() + "\"");
        }
        // allocationEvery only grows while a session runs, so it is reset to 1 here.
        allocationEvery = 1;
        resetViews(localSession);
        startupAborted = false;
        // An aborted start still returns true. true here means the connection setup did not fail,
        // and callers check isStartupAborted to tell the cases apart.
        if (!canStart(freeze)) {
            startupAborted = true;
            return true;
        }
        boolean keepUnreferenced = false;
        unreferencedKept = false;
        boolean retainedSizes = false;
        if (hprofMode) {
            if (hprofOptionsDialog == null) {
                hprofOptionsDialog = new HprofOptionsPanel(app);
            }
            hprofOptionsDialog.setVisible(true);
            // Cancelling the HPROF options dialog also returns true without connecting, and
            // startupAborted stays false.
            if (!hprofOptionsDialog.isConfirmed()) {
                return true;
            }
            keepUnreferenced = !hprofOptionsDialog.isRemoveUnreferenced();
            unreferencedKept = keepUnreferenced;
            retainedSizes = hprofOptionsDialog.isCalculateRetained();
        } 
        connect(snapshotFile, keepUnreferenced, retainedSizes);
        app.refreshTitle();
        showFreezeWarning();
        if (!startConnectionDialog(localSession, freeze)) return false;
        // In non-GUI mode the connection was already started synchronously in
        // startConnectionDialog, and no dialog exists to wait on.
        if (FrontendApplication.getInstance().isNonGuiMode()) {
            return true;
        } else {
            return waitForConnection(localSession, freeze);
        }
    }
    
    /**
     * Return true if a session can be started.
     * @param freeze disconnect and reset if a session cannot be started
     * @return true if a session can be started, false otherwise
     */
    private boolean canStart(boolean freeze) {
        if (!snapshotMode && ! app.isSessionSelected()) {
            if (freeze) {
                disconnectAndReset();
            }
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Reset all views in preparation for a new session.
     * @param localSession if true the new session is a local session, otherwise it's remote.
     */
    private void resetViews(boolean localSession) {
        ProfilingSession session = app.getSession();
        viewFilter = null;
        suppressReconnect = false;
        app.setSession(null);
        app.setSnapshotFile(null);
        app.getStatusPanel().updateTime(-1);
        app.getMainPanel().setActive(true);
        app.getOpenSnapshotAction().setEnabled(true);
        app.getAttachDetachAction().setRunning(localSession || session.getType() == SessionType.REMOTE && session.isRemoteLaunch());
        WarningPanel.update(session.getGlobalFilters().getFilterList(), app);
        TraceWarningPanel.update(false, app);
    }

    /**
     * Connect to the VM or open the snapshot file.
     * @param snapshotFile the snapshot file or null when starting a live session
     * @param keepUnreferenced HPROF option flag, set when unreferenced objects are not removed
     * @param calculateRetained whether to calculate retained sizes for HPROF snapshots
     */
    private synchronized void connect(File snapshotFile, boolean keepUnreferenced, boolean calculateRetained) {
        closeConnection();
        if (snapshotMode) {
            // The option bits are combined by OR: 0x1f is always set, plus 32 when unreferenced
            // objects are kept and 64 for retained sizes. For example, with both options on the
            // value is 0x1f | 32 | 64 = 127.
            connection = AgentConnector.createFileConnection(this, snapshotFile, 0x1f | (keepUnreferenced ? 32 : 0) | (calculateRetained ? 64 : 0), sessionOptions, null);
            // In snapshot mode CPU data is treated as recorded. For live sessions this follows the
            // session's debug output setting.
            recordingCpu = true;
        } else {
            ProfilingSession session = getFrontend().getSession();
            session.prepare();
            connection = AgentConnector.createRemoteConnection(session.getHost(), session.getPort(), getTimeoutFor(session), session.getSettings(), this);
            if (session.getType() != SessionType.REMOTE) {
                // Only non-remote sessions are marked started at connect time, because the local
                // JVM is launched by this frontend.
                connection.markStarted();
            }
            recordingCpu = session.getSettings().isRecordCpuOnStartup();
        }
    }

    /**
     * Return the connection timeout for the given session. For Java Web Start
     * sessions a fixed timeout is used.
     * @param session the session
     * @return the connection timeout for the given session
     */
    private static int getTimeoutFor(ProfilingSession session) {
        if (session.getType() == SessionType.WEBSTART) {
            return WEBSTART_CONNECT_TIMEOUT;
        } else {
            return session.getTimeout();
        }
    }

    /**
     * Shows a warning if the "start frozen" setting is checked.
     */
    private void showFreezeWarning() {
        if (app.getSession().isStartFrozen()) {
            FrontendApplication.showWarningDialog(app.getFrame(),
                "All dynamic views are frozen on startup. To view data, toggle\n" +
                "the freeze button in the tool bar. You can change this behaviour \n" +
                "on the miscellaneous tab of the profiling settings dialog.",
                JOptionPane.WARNING_MESSAGE, WarningType.FROZEN_WARNING);
        }
    }

    /**
     * Create the connection dialog that continues the startup process.
     * @param localSession if true a local JVM was started, otherwise an already
     *  running JVM is attached
     * @param freeze whether the GUI is reset if the startup fails
     * @return false if an error occured and the application should not wait for
     *  a connection to be established.
     */
    private boolean startConnectionDialog(boolean localSession, boolean freeze) {
        ProfilingSession profilingSession = app.getSession();
        String message;
        String title;
        if (snapshotMode) {
            message = EXTRACTING_SNAPSHOT_TEXT;
            title = "Opening snapshot file ...";
        } else if (localSession) {
            if (connectHelper.launch(connection.getPort(), profilingSession) == null) {
                if (freeze) {
                    disconnectAndReset();
                }
                return false;
            }
            message = "Connecting to locally started program ...";
            title = "Connection status";
        } else {
            if (profilingSession.isRemoteLaunch() && remoteConnector.startProcess(profilingSession) == null) {
                if (freeze) {
                    disconnectAndReset();
                }
                return false;
            }
            message = "Connection to " + profilingSession.getHost() + ":" + profilingSession.getPort() + " ...";
            title = "Connection status";
        }
        Runnable action = new Runnable() {
            public void run() {
                if (snapshotMode) {
                    // The snapshot file is validated on the dialog's worker before the connection
                    // starts. For a corrupt file the dialog is closed and the connection is never
                    // started.
                    LoadConnection snapshotConnection = (LoadConnection) connection;
                    if (!snapshotConnection.isSnapshotValid()) {
                        progressDialog.forceClose();                        
                        FrontendApplication.showErrorDialog(app.getFrame(), "The snapshot file " + snapshotConnection.getSnapshotFile() + " is corrupted.", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                connection.start();
            }
        };
        if (FrontendApplication.getInstance().isNonGuiMode()) {
            action.run();
        } else {
            progressDialog = new ProgressDialog2(app.getFrame(), title, false, message, null, true, action, null);
        }
        return true;        
    }

    /**
     * Show the connection dialog.
     * @param localSession if true a local JVM was started, otherwise an already
     *  running JVM is attached
     * @param freeze whether the GUI is reset if the connection dialog is cancelled
     * @return true if the connection dialog was not cancelled
     */
    private boolean waitForConnection(boolean localSession, boolean freeze) {
        ProfilingSession profilingSession = app.getSession();
        progressDialog.setVisible(true);
        // A dialog that ended by cancel or by failure leaves the connection aborted.
        // suppressReconnect is set so this does not count as a lost connection. An attached VM is
        // not terminated on close.
        if (progressDialog.isCancelled() || progressDialog.isFinished()) {
            cancelTimers(false);
            connection.requestInterrupt();
            suppressReconnect = true;
            if (connection.isAttached()) {
                connection.setTerminateOnClose(false);
            }
        }
        // For live sessions the finished state means the connection failed, and lastError chooses
        // the message. Snapshot failures were already reported by the dialog's action.
        if (progressDialog.isFinished() && !snapshotMode) {
            String errorString;
            if (lastError == AgentComEvent.AgentComEventType.WRONG_LIBRARY_VERSION) {
                errorString = "A different version of ZendeNo has been detected on the remote side.\n" +
                   "Please synchronize both installations to the same version.";
                if (profilingSession.getType() != SessionType.REMOTE || isLocalHost(profilingSession.getHost())) {
                    errorString += "\n\nPlease check your " + RuntimeUtil.getLibraryEnvName() + " environment variable,\n" +
                        "it might contain a different version of the native library.";
                }
            } else if (lastError == AgentComEvent.AgentComEventType.INVALID_LIBRARY_VERSION_ANSWER) {
                if (connection.isPortInUse()) {
                    int port = connection.getPort();
                    // Port 8849 gets an extra hint about the native library version. Other ports
                    // only point at port configuration.
                    if (port == 8849) {
                        errorString = "Either an old version of the native library is used\n" +
                            "or another application is listening on port " + port + ".\n" +
                            "Please check your " + RuntimeUtil.getLibraryEnvName() + " environment variable and your port configuration.";                        
                    } else {
                        errorString = "Another application is listening on port " + port + ".\n" +
                            "Please check your port configuration.";
                    }
                } else {
                    errorString = "Could not read snapshot.";
                }
            } else if (lastError == AgentComEvent.AgentComEventType.NO_VALID_PORT) {
                errorString = "No local port could be initialized for communicating with the profiled JVM.\n" + 
                    "Please check the configuration of your local firewall.";
            } else {
                if (localSession) {
                    errorString = 
                        "The program could not be started locally.\n" + 
                        "Please check your class path settings and your main class.";
                } else {
                    errorString =
                        "Could not connect to " + profilingSession.getHost() + ":" + (profilingSession.getPort()) + ".\n" +
                        "Please make sure that the remote address is correct, \n" +
                        "the remote program is started properly and the\n" +
                        "network route allows socket connections.";
                }
            }
            FrontendApplication.showErrorDialog(app.getFrame(), errorString, JOptionPane.ERROR_MESSAGE);
        }
        // This local variable hides the connected field, which is set later by enableControls on
        // the event thread.
        boolean connected = ! progressDialog.isCancelled();
        if (!connected && freeze) {
            disconnectAndReset();
        }
        if (connected) {
            // Recording is switched on only when the agent is in the INITIALIZED state, so an
            // already running agent keeps its own recording state.
            if (connection.getAgentState() == AgentState.INITIALIZED) {
                if (profilingSession.getSettings().isRecordCpuOnStartup()) {
                    setRecordCpu(true);
                }
                if (profilingSession.getSettings().isRecordAllocOnStartup()) {
                    setRecordAlloc(true);
                }
            }
            SessionType sessionType = profilingSession.getType();
            if ((sessionType == SessionType.LOCAL || sessionType == SessionType.REMOTE) && profilingSession.shouldOpenBrowser()) {
                hostWatcher = new UrlOpenThread(app);
                hostWatcher.start();
            }
        }
        return !progressDialog.isCancelled();
    }

    /**
     * Determine whether the given host is probably the local machine.
     * @param host the host
     * @return true if it's probably the local host, false otherwise
     */
    private boolean isLocalHost(String host) {
        host = host.trim().toLowerCase();
        return host.equals("127.0.0.1") || host.equals("localhost");
    }
    
    /**
     * Disconnect from the VM.
     */
    public void disconnect() {
        // Only an attached connection that is ready to disconnect gets a progress dialog.
        // Otherwise the disconnect runs directly on the calling thread.
        if (connection.isAttached() && connection.isAlive()) {
            BusyDialogs.runWithProgress(new BusyDialogs.Task2<Object>() {
                public Object compute() {
                    disconnectNow();
                    return null;
                }
            }, "Disconnecting session ...", app.getFrame());
        } else {
            disconnectNow();
        }
    }

    /**
     * Disconnect from the VM.
     */
    private void disconnectNow() {
        boolean attached = connection.isAttached();
        suppressReconnect = true;
        cancelTimers(false);
        ProfilingSession session = app.getSession();
        // The VM is terminated on close for non-remote sessions, for remotely launched VMs that
        // are not kept alive, or when the application is set to keep running.
        boolean terminate = session != null && (session.getType() != SessionType.REMOTE || session.isRemoteLaunch() && !session.isKeepVmAlive() || FrontendApplication.getInstance().shouldKeepRunning());
        // The flag is read when the connection is closed, so it is set first.
        connection.setTerminateOnClose(terminate);
        closeConnection();
        // This reuses the error path to reset the GUI, before the disconnect returns, so that a
        // session started next in this window comes after it. suppressReconnect was set above, so
        // no lost-connection dialog appears.
        FrontendApplication.runOnEventThreadAndWait(new Runnable() {
            public void run() {
                handleConnectionStatus(connection, AgentComEvent.AgentComEventType.UNRECOVERABLE_ERROR);
            }
        });
        // A window that closes its snapshot itself (closing, or keeping the window for another
        // session) is not closed here.
        if (snapshotMode && !app.isClosing()) {
            Runnable action = new Runnable() {
                public void run() {
                    FrontendApplication.getInstance().closeWindow(app, true);
                }
            };
            // closeWindow must run on the event thread. invokeAndWait is used so the window is
            // closed before disconnectNow returns.
            if (EventQueue.isDispatchThread()) {
                action.run();
            } else {
                try {
					SwingUtilities.invokeAndWait(action);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
            }
        } else if (session != null && session.getType() == SessionType.REMOTE && session.isKeepVmAlive()) {
            if (attached) {
                remoteConnector.stop();
            }
        } else {
            final Process process = app.getSessionProcess();
            // The local process is destroyed after a 7 second grace period on a worker thread, so
            // the JVM can exit on its own first. An interrupted sleep still destroys the process.
            executor.execute(new Runnable() {
                public void run() {
                    try {
						Thread.sleep(7000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
                    if (process != null) {
                        process.destroy();
                    }
                }
            });
        }
    }

    /**
     * Return true if the connection is open.
     * @return true if the connection is open.
     */
    public boolean isConnectionOpen() {
        return connection.isConnected();
    }

    /**
     * Freeze the session and stop timers. All updates are suspended until
     * the session has been unfrozen.
     */
    public void freeze() {
        app.getMainPanel().notifySectionsPaused();
        // keepClock is true, so the elapsed-time clock keeps running while frozen.
        cancelTimers(true);
        setFrozen(true);
    }

    /**
     * Unfreeze the session, refresh the views and restart timers.
     */
    public void unfreeze() {
        app.getMainPanel().notifySectionsResumed();
        refreshViews();
        // Views are refreshed before the timers start, so data appears at once rather than after
        // the first one-second delay.
        startTimers();
        setFrozen(false);
    }

    /**
     * Refresh the views and run the given runnable on a worker thread after
     * the pending requests have been flushed.
     * @param runnable the runnable to run
     */
    public void runWhenConnected(final Runnable runnable) {
        refreshViews();
        executor.execute(new Runnable() {
            public void run() {
                // flushQueue empties the pending requests that refreshViews just queued before the
                // runnable runs, keeping it on the worker thread and off the event thread.
                connection.flush();
                runnable.run();
            }
        });
    }

    /**
     * Refresh all dynamic views.
     */
    public void refreshViews() {
        if (!connected) return;
        ProfilingSession session = app.getSession();
        requestThreadDescriptions();
        // CPU data is refreshed here only while recording in a live session.
        if (!snapshotMode && recordingCpu) {
            ((CpuView)app.getMainPanel().findSectionView(CpuView.class)).refreshCpu(false, true);
        }
        requestTotalHeapUsage();
        requestHeapUsage();
        requestMonitorUsageCurrent();
        requestMonitorUsageHistory();
        requestTelemetry();
        // a snapshot's thread dumps come with its other data: no session status asks for them
        if (snapshotMode) {
            requestThreadDump(false);
        }
    }

    /**
     * Mark the heap usage dirty for the next update of the timer tasks.
     */
    public void markHeapUsageDirty() {
        heapUsageDirty = true;
    }

    /**
     * Handle an event that comes from the connection.
     * @param event the event to handle
     */
    public void agentComEvent(AgentComEvent event) {
        AgentComEvent.AgentComEventType eventType = event.getType();
        switch (eventType) {
            case CONNECTION_ESTABLISHED:
                // A reconnect caused by applying settings does not run the full startup again. It
                // finishes when PARAMETERS_SET arrives.
                if (!reconfiguring) {
                    onConnectionEstablished();
                }
                break;
            case INVALID_LIBRARY_VERSION_ANSWER:
            case WRONG_LIBRARY_VERSION:
            case NO_VALID_PORT:
            case UNKNOWN_HOST:
            case TIMED_OUT:
            case CONNECTION_LOST:
                handleConnectionStatus(event.getSource(), eventType);
                break;
            case UNRECOVERABLE_ERROR:
                if (event.getData() instanceof ErrorReply) {
                    ErrorReply errorReply = (ErrorReply) event.getData();
                    showError(errorReply.getError());
                }
                handleConnectionStatus(event.getSource(), eventType);
                break;
            case DATA_AVAILABLE:
                handleDataAvailable(event);
                break;
            case PROGRESS_INFO:
                // Progress is ignored while a snapshot is being saved, so save progress does not
                // update the dialog or the listeners.
                if (!saving) {
                    handleProgress(event);
                }
                break;
            case PARAMETERS_SET:
                // PARAMETERS_SET completes a settings reconnect. The timers stopped in
                // applyProfilingSettings are restarted here.
                if (reconfiguring) {
                    reconfiguring = false;
                    // the agent of the new connection gets the View Filters again
                    if (viewFilter != null) {
                        connection.sendCommand(RequestType.SET_VIEW_FILTER, new StringListMessage(viewFilter));
                    }
                    app.getMainPanel().notifySectionsUpdated();
                    closeProgressDialog();
                    startTimers();
                    app.getMainPanel().refreshSections();
                }
                break;
        }
    }
    
    /**
     * Show an error that occured while communicating with the agent.
     * @param error the error to show
     */
    public void showError(Throwable error) {
        if (error instanceof OutOfMemoryError) {
            FrontendApplication.showOutOfMemory();
        } else {
            String errorString =
                    "An unrecoverable error occurred:\n" +
                    error +
                    "\n" + "Please see bin" + File.separator + "error.log for more details.";
            FrontendApplication.showErrorDialog(app.getFrame(), errorString, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Handle progress information that comes in asynchronously from the connection and
     * forward it to the progress dialog or to the progress listeners.
     * @param event the original connection event
     */
    private void handleProgress(AgentComEvent event) {
        ProgressState state = event.getProgressState();
        int progress = event.getProgress();
        // While a dialog is visible, all progress feeds the dialog and no listener gets it. A null
        // state means the agent sent no phase, so an indeterminate "Extracting snapshot" bar is
        // shown.
        if (progressDialog != null && progressDialog.isVisible()) {
            if (state != null) {
                if (state.getParent() == null) {
                    progressDialog.setProgressTitle(state.getMessage());
                } else {
                    progressDialog.setProgressTitle(state.getParent().getMessage());
                    progressDialog.setProgressDetail(state.getMessage());
                }
                progressDialog.setProgressValue(progress);
            } else {
                progressDialog.setProgressTitle(EXTRACTING_SNAPSHOT_TEXT);
                progressDialog.setProgressValue(0);
                progressDialog.setProgressIndeterminate(true);
            }
        } else {
            int eventId = event.getEventId();
            ProgressEvent progressEvent = new ProgressEvent(this, eventId, event.getProgressState(), event.getProgress());
            // Progress for a tracked request goes only to its own callback, and only if that
            // callback also implements ProgressListener. Otherwise it goes to every global
            // listener.
            DataAvailableListener listener = pendingCallbacks.get(eventId);
            if (listener != null && listener instanceof ProgressListener) {
                ((ProgressListener)listener).progressAvailable(progressEvent);
            } else {
                for (ProgressListener globalListener : globalListeners) {
                    globalListener.progressAvailable(progressEvent);
                }
            }
        }
    }

    /**
     * Update the GUI after the connection has been established and start
     * the timers for live sessions.
     */
    private synchronized void onConnectionEstablished() {
        FrontendApplication.invokeLater(new Runnable() {
            public void run() {
                enableControls();
                app.markConnected();
                if (!snapshotMode) {
                    closeProgressDialog();
                    startStatusTimer();
                    if (!app.getSession().isStartFrozen()) {
                        startTimers();
                    } else {
                        app.getFreezeAction().showUnfreeze();
                    }
                }
                app.getMainPanel().setActive(false);
            }
        });
    }

    /**
     * Closes the progress dialog.
     */
    public void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.setVisible(false);
            progressDialog.dispose();
        }
    }

    /**
     * Return true if a progress dialog is currently visible.
     * @return true if a progress dialog is currently visible.
     */
    public boolean isProgressVisible() {
        return progressDialog != null && progressDialog.isVisible();
    }

    /**
     * Determine the status of the connection and disable or enable buttons
     * accordingly.
     * @param source the connection whose status it is
     * @param status the latest connection status
     */
    private synchronized void handleConnectionStatus(final Object source, final AgentComEvent.AgentComEventType status) {
        // lastError is recorded on the calling thread before the GUI work is queued (run at once on
        // the event thread), so waitForConnection can read it once the dialog closes.
        lastError = status;
        FrontendApplication.runOnEventThread(new Runnable() {
            public void run() {
                // The status of a connection closed for a session started since in this window
                // neither closes the new session's connection dialog nor resets its views.
                if (source != connection) {
                    return;
                }
                TerminalWindow console = app.getRemoteSyncDialog();
                // A visible dialog means the connection failed during startup. Closing it lets
                // waitForConnection report the error. The session teardown runs only for a
                // connection that was already established.
                if (progressDialog != null && progressDialog.isVisible()) {
                    progressDialog.forceClose();
                } else if (connected) {
                    disconnectAndReset();
                    cancelTimers(false);
                    app.getMainPanel().resetCursor();
                    if (console != null) {
                        console.append("\nZendeNo> Disconnected.\n");
                    }
                    // The lost-connection notice appears only for CONNECTION_LOST and only if it
                    // was not suppressed by a deliberate disconnect or abort.
                    if (status == AgentComEvent.AgentComEventType.CONNECTION_LOST && !suppressReconnect) {
                        handleConnectionLost();
                    }
                    if (!reconfiguring && !snapshotMode) {
                        ((CpuView)app.getMainPanel().findSectionView(CpuView.class)).resetCpu();
                    }
                }
                if (console != null) {
                    console.flush();
                }
            }
        });
    }

    /**
     * Return true if the current connection is on and a session is open.
     * @return true if the current connection is on and a session is open.
     */
    public boolean hasSession() {
        return connection != null && connection.isSessionOpen();
    }

    /**
     * Return true if the current connection is on.
     * @return true if the current connection is on.
     */
    public boolean isOn() {
        return connection != null && connection.isOn();
    }

    /**
     * Return true if the current connection has telemetry capabilities.
     * @return true if the current connection has telemetry capabilities.
     */
    public boolean isTelemetryReady() {
        return connection != null && connection.getTelemetryData() != null;
    }

    /**
     * Return true if the telemetry for the given type is available.
     * @param type the type in question
     * @return true if the telemetry for the given type is available
     */
    public boolean hasEntry(TelemetryType type) {
        List<SnapshotResponse.TelemetryInfo> telemetryList = connection.getTelemetryData();
        if (telemetryList == null) return false;
        for (SnapshotResponse.TelemetryInfo telemetryInfo : telemetryList) {
            if (telemetryInfo.getType() == type) return true;
        }
        return false;
    }

    /**
     * Dump memory to an HPROF file.
     * @param hprofFile the name of the HPROF file
     * @param reportProgress true if progress information should be sent
     */
    public void dumpHeap(String hprofFile, boolean reportProgress) {
        connection.sendCommand(RequestType.HPROF_DUMP, new NamedFlagPacket(hprofFile, reportProgress));
    }

    /**
     * Request a list of all classes in the VM.
     */
    public void requestClasses() {
        connection.sendCommandAsync(RequestType.GET_CLASSES);
    }

    /**
     * Request a list of the thread objects in the VM.
     */
    public void requestThreadDescriptions() {
        connection.sendCommandAsync(RequestType.THREAD_DESCRIPTIONS);
    }

    /**
     * Request the current locking situations for monitor diagram.
     */
    public void requestMonitorUsageCurrent() {
        connection.sendCommandAsync(RequestType.MONITOR_USAGE_CURRENT);
    }

    /**
     * Request historical locking situations for monitor diagram.
     */
    public void requestMonitorUsageHistory() {
        connection.sendCommandAsync(RequestType.MONITOR_USAGE_HISTORY);
    }

    /**
     * Request updated heap usage information.
     */
    public void requestHeapUsage() {
        // A dirty mark forces a full heap usage request once and then clears itself. Otherwise an
        // optional request is sent.
        if (heapUsageDirty) {
            connection.sendCommand(RequestType.HEAP_USAGE, new HeapUsageRequest(true));
            heapUsageDirty = false;
        } else {
            connection.queueCommandWith(RequestType.HEAP_USAGE, new HeapUsageRequest(false));
        }
    }

    /**
     * Request total heap usage information.
     */
    public void requestTotalHeapUsage() {
        connection.sendCommandAsync(RequestType.TOTAL_HEAP_USAGE);
    }

    /**
     * Request an update of the allocation tree.
     * @param allocationRequest the update descriptor
     * @return the updates version
     */
    public int requestAllocationUpdate(AllocationTreeRequest allocationRequest) {
        return connection.sendCommand(RequestType.ALLOCATION_UPDATE, allocationRequest);
    }

    /**
     * Request an update of the allocation hotspots.
     * @param allocationRequest the update descriptor
     * @return the updates version
     */
    public int requestAllocationHotspotUpdate(AllocationHotspotsRequest allocationRequest) {
        return connection.sendCommand(RequestType.ALLOCATION_HOTSPOT_UPDATE, allocationRequest);
    }

    /**
     * Request to expand a tree node.
     * @param expandRequest the request
     * @return the updates version
     */
    public int expandInvocationNode(FilterBatchPacket expandRequest) {
        return connection.sendCommand(RequestType.EXPAND_INVOCATION_NODE, expandRequest);
    }

    /**
     * Request to expand a node in the hotspots display of the CPU view.
     * @param expandRequest the request
     * @return the updates version
     */
    public int expandHotspotNode(FilterBatchPacket expandRequest) {
        return connection.sendCommand(RequestType.EXPAND_HOTSPOT_NODE, expandRequest);
    }

    /**
     * Request to expand a node in the allocation tree.
     * @param expandRequest the expand request
     * @return the updates version
     */
    public int expandAllocationNode(FilterBatchPacket expandRequest) {
        return connection.sendCommand(RequestType.EXPAND_ALLOCATION_NODE, expandRequest);
    }

    /**
     * Request to expand a node in the allocation hotspots of the allocation view.
     * @param expandRequest the expand request
     * @return the updates version
     */
    public int expandAllocationHotspotNode(FilterBatchPacket expandRequest) {
        return connection.sendCommand(RequestType.EXPAND_ALLOCATION_HOTSPOT_NODE, expandRequest);
    }

    /**
     * Request to expand a node in the allocation tree of the heap walker.
     * @param expandRequest the expand request
     * @return the updated version
     */
    public int expandHeapAllocationNode(FilterBatchPacket expandRequest) {
        return connection.sendCommand(RequestType.HEAP_DUMP_DATA_EXPAND_ALLOCATION_NODE, expandRequest);
    }

    /**
     * Request an update of the invocation tree.
     * @param cpuTreeRequest the update descriptor
     * @return the updated version
     */
    public int requestInvocationTreeUpdate(CpuTreeRequest cpuTreeRequest) {
        return connection.sendCommand(RequestType.INVOCATION_TREE_UPDATE, cpuTreeRequest);
    }
    
    /**
     * Request a method graph from the model.
     * @param request the method graph request
     * @return the updates version
     */
    public int requestMethodGraph(ThreadFilterRequest request) {
        return connection.sendCommand(RequestType.METHOD_GRAPH, request);
    }

    /**
     * Request an update of the annotation hotspots.
     * @param payloadRequest the update descriptor
     * @return the updated version
     */
    public int requestAnnotationHotspotUpdate(PayloadHotspotsRequest payloadRequest) {
        return connection.sendCommand(RequestType.ANNOTATION_HOTSPOT_UPDATE, payloadRequest);
    }
    
    /**
     * Request an update of the hotspot tree.
     * @param cpuHotspotsRequest the update descriptor
     * @return the updated version
     */
    public int requestHotspotTreeUpdate(CpuHotspotsRequest cpuHotspotsRequest) {
        return connection.sendCommand(RequestType.HOTSPOT_TREE_UPDATE, cpuHotspotsRequest);
    }

    /**
     * Set the deep size of the heap dump display.
     * @param newSize the new deep size
     * @return the updated version
     */
    public int setHeapDeepSize(int newSize) {
        return connection.sendCommand(RequestType.HEAP_DUMP_DATA_DEEP_SIZE_SET, new Message(newSize));
    }

    /**
     * Request a heap dump from the model.
     * @param flagsMessage the heap dump request
     * @return the updated version
     */
    public int requestHeapDump(FlagsMessage flagsMessage) {
        return connection.sendCommand(RequestType.HEAP_DUMP, flagsMessage);
    }

    /**
     * Create a heap dump from the dump specified by the given message.
     * @param message the message
     * @return the updated version
     */
    public int createHeapDataset(Message message) {
        return connection.sendCommand(RequestType.HEAP_DUMP_CREATE_DATASET, message);
    }

    /**
     * Request class information for the given heap message.
     * @param message the message
     * @return the updated version
     */
    public int requestHeapClasses(StatusMessage message) {
        return connection.sendCommand(RequestType.HEAP_DUMP_DATA_CLASSES, new Message(message.getSetId()));
    }

    /**
     * Request heap allocations for the given heap message.
     * @param message the message
     * @param allocationId the first value sent with the request
     * @param classId the second value sent with the request
     * @param itemTypeFilter the heap filter
     * @param fieldFilter the heap filter entries
     * @return the updated version
     */
    public int requestHeapAllocations(StatusMessage message, int allocationId, int classId, CallTreeNode itemTypeFilter, List<CallTreeNode.NodeValues> fieldFilter) {
        return connection.sendCommand(RequestType.HEAP_DUMP_DATA_ALLOCATIONS, new ObjectReferenceMessage(message.getSetId(), allocationId, 0, classId, itemTypeFilter, fieldFilter));
    }

    /**
     * Request a biggest object list of the given length from the model.
     * @param count the number of objects
     * @return the updated version
     */
    public int requestBiggestObjects(int count) {
        return connection.sendCommand(RequestType.HEAP_DUMP_DATA_BIGGEST_OBJECTS, new Message(count));
    }

    /**
     * Request the dominated nodes for a heap dump item.
     * @param itemId the item ID
     * @return the updated version
     */
    public int requestDominatedSuccessors(long itemId) {
        return connection.sendCommand(RequestType.HEAP_DUMP_DATA_DOMINATED_SUCCESSORS, new LongMessage(itemId));
    }

    /**
     * Request allocation hotspots for a heap dump.
     * @param message the heap message
     * @param state the value sent with the request
     * @param allInstances the flag sent with the request
     * @return the updated version
     */
    public int requestAllocationHotspots(StatusMessage message, int state, boolean allInstances) {
        return connection.sendCommand(RequestType.HEAP_DUMP_DATA_ALLOCATION_HOTSPOTS, new FilteredRangeRequest(message.getSetId(), state, allInstances));
    }

    /**
     * Request chronological object order for a heap dump.
     * @param message the heap message
     * @return the updated version
     */
    public int requestHeapChrono(StatusMessage message) {
        return connection.sendCommand(RequestType.HEAP_DUMP_DATA_CHRONO, new Message(message.getSetId()));
    }

    /**
     * Request cumulated incoming references for a heap dump item.
     * @param message the heap dump message
     * @param packageFilter the flag sent with the request
     * @return the updated version
     */
    public int requestCumulIncomingReferences(StatusMessage message, boolean packageFilter) {
        return connection.sendCommand(RequestType.HEAP_DUMP_DATA_CUMUL_INCOMING_REFERENCES, new FlagPacket(message.getSetId(), packageFilter));
    }

    /**
     * Request cumulated outgoing references for a heap dump item.
     * @param message the heap dump message
     * @return the updated version
     */
    public int requestCumulOutgoingReferences(StatusMessage message) {
        return connection.sendCommand(RequestType.HEAP_DUMP_DATA_CUMUL_OUTGOING_REFERENCES, new Message(message.getSetId()));
    }

    /**
     * Create a heap dump dataset and send the result to a listener.
     * @param message the message to send
     * @param listener the listener to respond to the event
     */
    public void createHeapDatasetAsync(Message message, DataAvailableListener listener) {
        // The version is recorded while pendingCallbacks is locked. handleDataAvailable takes the
        // same lock to look it up, so it cannot miss a reply that arrives before the put.
        synchronized (pendingCallbacks) {
            int version = createHeapDataset(message);
            pendingCallbacks.put(version, listener);
        }
    }

    /**
     * Request cumulated incoming references and send the result to a listener.
     * @param message the heap dump message
     * @param listener the listener to respond to the event
     * @param packageFilter the flag sent with the request
     */
    public void requestCumulIncomingAsync(StatusMessage message, DataAvailableListener listener,
        boolean packageFilter) {
        synchronized (pendingCallbacks) {
            int version = requestCumulIncomingReferences(message, packageFilter);
            pendingCallbacks.put(version, listener);
        }
    }

    /**
     * Request cumulated outgoing references and send the result to a listener.
     * @param message the heap dump message
     * @param listener the listener to respond to the event
     */
    public void requestCumulOutgoingAsync(StatusMessage message, DataAvailableListener listener) {
        synchronized (pendingCallbacks) {
            int version = requestCumulOutgoingReferences(message);
            pendingCallbacks.put(version, listener);
        }
    }

    /**
     * Request references for a single heap item.
     * @param itemId the item id
     * @return the updated version
     */
    public int requestSingleItemReferences(long itemId) {
        return connection.sendCommand(RequestType.HEAP_DUMP_DATA_SINGLE_HEAPITEM_REFERENCES, new LongMessage(itemId));
    }
    
    /**
     * Request detailed item information for a single heap item.
     * @param itemId the item ID
     * @return the updated version
     */
    public int requestSingleItemData(long itemId) {
        return connection.sendCommand(RequestType.HEAP_DUMP_DATA_SINGLE_HEAPITEM_DATA, new SingleItemRequest(itemId, false));
    }

    /**
     * Request data for a single item and send the result to a listener.
     * @param itemId the item id
     * @param fullData the flag sent with the request
     * @param listener the listener
     */
    public void requestSingleItemDataAsync(long itemId, boolean fullData, DataAvailableListener listener) {
        synchronized (pendingCallbacks) {
            int version = connection.sendCommand(RequestType.HEAP_DUMP_DATA_SINGLE_HEAPITEM_DATA, new SingleItemRequest(itemId, fullData));
            pendingCallbacks.put(version, listener);
        }
    }
    
    /**
     * Look up the string value for a string.
     * @param stringId the string ID
     * @return the string value
     */
    public String lookupString(long stringId) {
        // Lookups are serialized on a dedicated lock, so only one string lookup uses the shared
        // StringLookup at a time. The calling thread blocks until one or two replies arrive or the
        // session disconnects.
        synchronized (stringLookupLock) {
            stringLookup.requestString(stringId);
            return stringLookup.getResult();
        }
    }

    /**
     * Request class data for the given class.
     * @param classInfo the associated class info object
     * @return the updated version
     */
    public int requestClassData(ClassInfo classInfo) {
        return connection.sendCommand(RequestType.HEAP_DUMP_DATA_CLASS_DATA, new LongMessage(classInfo.getClassId()));
    }

    /**
     * Request heap item data from a given dump.
     * @param message the heap dump message
     * @param first if true, the first item is requested, otherwise the next one
     * @param probe the probe
     * @return the updated version
     */
    public int requestHeapItemData(StatusMessage message, boolean first, SortOrder probe) {
        return connection.sendCommand(first ? RequestType.HEAP_DUMP_DATA_FIRST_HEAPITEM_DATA : RequestType.HEAP_DUMP_DATA_NEXT_HEAPITEM_DATA, new ProbePacket(message.getSetId(), probe));
    }

    /**
     * Request a path from the GC root to an object.
     * @param targetObjectId the targeted object ID
     * @param targetObjectClassId the class ID of the object
     * @param oqlSearch the first flag sent with the request
     * @param inspectWeakReferences the second flag sent with the request
     * @return the ID of the request
     */
    public int requestPathToRoot(Long targetObjectId, int targetObjectClassId, boolean oqlSearch, boolean inspectWeakReferences) {
        return connection.sendCommand(RequestType.HEAP_DUMP_PATH_TO_ROOT, new PathQuery(targetObjectId, targetObjectClassId, oqlSearch, inspectWeakReferences));
    }

    /**
     * Request telemetry data.
     */
    public void requestTelemetry() {
        connection.sendCommandAsync(RequestType.TELEMETRY_DATA);
    }

    /**
     * Request monitor usage statistics.
     * @param monitorStatsRequest a monitor statistics request
     * @return the updated version
     */
    public int requestMonitorUsageStats(ConfigRequest monitorStatsRequest) {
        return connection.sendCommand(RequestType.MONITOR_USAGE_STATS, monitorStatsRequest);
    }

    /**
     * Start the GC in the remote VM.
     */
    public void runGc() {
        connection.sendCommandAsync(RequestType.RUN_GC);
    }

    /**
     * Set a new view filter.
     * @param newViewFilter the new view filter
     */
    public void setViewFilter(String[] newViewFilter) {
        viewFilter = newViewFilter;
        connection.sendCommand(RequestType.SET_VIEW_FILTER, new StringListMessage(viewFilter));
        refreshViews();
    }

    /**
     * Enable or disable triggers.
     * @param enable true if triggers should be enabled, false if they should be disabled.
     */
    public void setTriggersEnabled(boolean enable) {
        connection.sendCommand(RequestType.ENABLE_TRIGGERS, new BooleanRequestArg(enable));
    }

    /**
     * Enable or disable the trigger groups with the given IDs.
     * @param enabled enable or disable the trigger groups
     * @param ids the IDs of the trigger groups to enable or disable
     */
    public void setTriggerGroupsEnabled(boolean enabled, List<String> ids) {
        connection.sendCommand(RequestType.ENABLE_TRIGGER_GROUPS, new StringListPacket(enabled, ids));
    }

    /**
     * Start or stop allocation recording.
     * @param enable true if allocation recording should be started
     */
    public void setRecordAlloc(boolean enable) {
        connection.sendCommand(RequestType.SET_RECORD_ALLOC, new BooleanRequestArg(enable));
    }

    /**
     * Start or stop CPU recording.
     * @param enable true if CPU recording should be started
     */
    public void setRecordCpu(boolean enable) {
        // The local flag is updated before sending, so refreshViews sees the new state at once.
        recordingCpu = enable;
        connection.sendCommand(RequestType.SET_RECORD_CPU, new BooleanRequestArg(enable));
        if (enable) {
            ((CpuView)app.getMainPanel().findSectionView(CpuView.class)).refreshCpu(false, false);
        }
    }

    /**
     * Set recording of traces. If recording is stopped, the traces are requested.
     * @param enable true if traces should be recorded
     * @param recordFiltered the call tracer's record-filtered setting, sent with the request
     * @param maxTraces the call tracer's maximum number of traces, sent with the request
     */
    public void setTraceRecord(boolean enable, boolean recordFiltered, int maxTraces) {
        connection.sendCommand(RequestType.SET_TRACE_RECORD, new RecursiveDepthRequest(enable, recordFiltered, maxTraces));
        // Stopping trace recording also asks for the recorded traces to be replayed.
        if (enable == false) {
            requestTraces();
        }
    }

    /**
     * Request a trace replay.
     */
    public void requestTraces() {
        connection.sendCommandAsync(RequestType.GET_TRACES);
    }

    /**
     * Set recording of method statistics.
     * @param enable true if method statistics should be recorded.
     */
    public void setRecordMethodStatistics(boolean enable) {
        connection.sendCommand(RequestType.SET_RECORD_METHOD_STATISTICS, new BooleanRequestArg(enable));
        // Stopping method statistics recording also asks for them to be replayed.
        if (enable == false) {
            requestMethodStatistics();
        }
    }

    /**
     * Set recording of monitor statistics.
     * @param enable true if monitor statistics should be recorded.
     */
    public void setRecordMonitors(boolean enable) {
        MonitorHistoryConfig monitorSettings = app.getSession().getMonitorHistory();
        connection.sendCommand(RequestType.SET_RECORD_MONITORS, new ConditionalRangeRequest(enable,
            monitorSettings.getBlockingThreshold(), monitorSettings.getWaitingThreshold()));
    }
    
    /**
     * Request a method statistics replay.
     */
    public void requestMethodStatistics() {
        connection.sendCommandAsync(RequestType.GET_METHOD_STATISTICS);
    }

    /**
     * Request a thread dump.
     * @param reportProgress the flag sent with the request
     */
    public void requestThreadDump(boolean reportProgress) {
        connection.sendCommand(RequestType.THREAD_DUMP, new BasePacket(reportProgress));
    }

    /**
     * Request the monitor ID of an object.
     * @param objectId the object ID for which the monitor ID is requested
     * @param listener the listener
     */
    public void requestMonitorId(int objectId, DataAvailableListener listener) {
        synchronized (pendingCallbacks) {
            int version = connection.sendCommand(RequestType.GET_MONITOR_ID, new LongMessage(objectId));
            pendingCallbacks.put(version, listener);
        }
    }

    /**
     * Check whether the given value matches with the current view filter
     * @param value the value to search for
     * @return true if the value matches the filter, false otherwise
     */
    public boolean matchesViewFilter(String value) {
        // The View Filters' rules, as the object views evaluate them: without filters everything
        // matches, otherwise a prefix includes and a "-" prefix excludes, the later rule winning.
        if (viewFilter == null || viewFilter.length == 0) {
            return true;
        }
        return value != null && FilterSet.matchesFilter(value, viewFilter);
    }

    /**
     * Handle the results of saving a snapshot or an HPROF snapshot.
     * @param event the original connection event
     */
    private void handleSaveResult(AgentComEvent event) {
        final BaseReply reply = event.getData();
        if (reply instanceof CompressedSnapshotMessage) {
            progressDialog.setVisible(false);
            saving = false;
            app.setSaveProgress(null);
            final CompressedSnapshotMessage compressedSnapshotMessage = (CompressedSnapshotMessage) reply;
            switch (compressedSnapshotMessage.getResult()) {
                case ERROR_OK:
                    FrontendApplication.showInfoDialog(app.getFrame(), "Snapshot was saved to file.", JOptionPane.INFORMATION_MESSAGE);
                    break;
                default:
                    FrontendApplication.showInfoDialog(app.getFrame(), "An error occured during saving.", JOptionPane.ERROR_MESSAGE);
                    break;
                case ERROR_TEMP_FILE:
                    FrontendApplication.showInfoDialog(app.getFrame(), "The selected file could not be created. The snapshot has been saved to\n" + compressedSnapshotMessage.getFile(), JOptionPane.ERROR_MESSAGE);
                    break;
            }
        } else if (reply instanceof StringReply) {
            app.setSaveProgress(null);
            StringReply stringReply = (StringReply) reply;
            if (!stringReply.hasValue()) {
                FrontendApplication.showInfoDialog(app.getFrame(), "An error occured while saving the HPROF snapshot to\n" + stringReply.getText(), JOptionPane.ERROR_MESSAGE);
            } else {
                FrontendApplication.showInfoDialog(app.getFrame(), "HPROF snapshot was saved to\n\n" + stringReply.getText() + (app.getSession().getType() == SessionType.REMOTE? "\n\non the computer where the profiled JVM is running." : ""), JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Handle the arrival of the given reply.
     * @param event the event descriptor
     */
    private void handleDataAvailable(AgentComEvent event) {
        // Save results come as ordinary data events. They are handled first and then still
        // dispatched to listeners.
        handleSaveResult(event);
        pushCaches();
        BaseReply reply = event.getData();
        DataAvailableEvent dataEvent = new DataAvailableEvent(this, reply);
        if (reply instanceof HeapUsageResponse) {
            updateSpeedFromInstances((HeapUsageResponse)reply);
        }
        DataAvailableListener listener = null;
        synchronized (pendingCallbacks) {
            // A matching version goes only to the single pending callback, and the type listeners
            // skip it. The entry is removed, so each version is delivered once.
            listener = pendingCallbacks.remove(reply.getRequestId());
        }
        if (listener != null) {
            listener.dataAvailable(dataEvent);
        } else {
            // The lookup is by the exact runtime class, so a listener registered for a superclass
            // of the reply is not called.
            List<ListenerEntry> listenerList = listenersByType.get(reply.getClass());
            if (listenerList != null) {
                for (ListenerEntry listenerEntry : listenerList) {
                    listenerEntry.getListener().dataAvailable(dataEvent);
                }
            }
        }
    }

    /**
     * Update allocation detail level based on the current number of allocated instances.
     * @param response the heap usage response
     */
    private void updateSpeedFromInstances(HeapUsageResponse response) {
        long instances = 0;
        for (ClassHeapStats usage : response.getEntries()) {
            instances += usage.getInstanceCount();
        }
        // allocationEvery only grows during a session and stays between 1 and 10. For example,
        // 350000 instances give 350000 / 100000 = 3, so the allocation views update every third
        // thread tick. With 1500000 instances the value is 10.
        allocationEvery = Math.max(allocationEvery, Math.min(10, Math.max(1, (int)(instances / INSTANCES_PER_SPEED_UNIT))));
    }

    /**
     * Publish current caches so they can be displayed by the section panel.
     */
    private void pushCaches() {
        // When no class data exists yet, empty caches are published so the section panel never
        // receives null.
        ClassDataMessage classData = connection.getStatistics();
        ClassLookup classCache;
        Map classesById;
        Map classesByAddress;
        PackageNode classTree;
        PackageNode arrayTree;
        if (classData != null) {
            classCache = classData.getClassCache();
            classesById = classData.getClassesById();
            classesByAddress = classData.getClassesByAddress();
            classTree = classData.getClassTree();
            arrayTree = classData.getArrayTree();
        } else {
            classCache = new HashObjectMap<>();
            classesById = new HashMap<>();
            classesByAddress = new HashMap<>();
            classTree = new PackageNode();
            arrayTree = new PackageNode();
        }
        Map entryMap;
        if (connection.getRecordData() != null) {
            entryMap = connection.getRecordData().getEntryMap();
        } else {
            entryMap = new HashMap<>();
        }
        app.getMainPanel().setData(classCache, classesById, classesByAddress, entryMap, classTree, arrayTree);
    }

    /**
     * Enable the GUI controls after a connection has been established.
     */
    private void enableControls() {
        connected = true;
        app.getAttachDetachAction().setDetachMode();
        app.getOpenSnapshotAction().setEnabled(true);
        app.getSaveSnapshotAction().setEnabled(true);
        app.getCloseSessionAction().setEnabled(true);
        app.getReloadDataAction().setEnabled(true);
        app.getSessionSettingsAction().setEnabled(true);
        app.getEditBookmarksAction().setEnabled(true);
        if (!snapshotMode) {
            app.getAttachDetachAction().setEnabled(true);
            app.getFreezeAction().setEnabled(true);
            app.getRunGcAction().setEnabled(true);
            app.getStatusPanel().setState(1);
            app.getAddBookmarkAction().setEnabled(true);
            app.getToggleTriggersAction().setEnabled(true);
            app.getEnableTriggerGroupsAction().setEnabled(true);
            app.getSettingsAction().setEnabled(true);
            // Frozen startup is applied once the controls are enabled, because freeze also sends
            // the state to the agent.
            if (app.getSession().isStartFrozen()) {
                freeze();
            }
        } else {
            app.getStatusPanel().setState(4);            
        }
    }
    
    /**
     * Disconnect and reset the GUI for another session.
     */
    public synchronized void disconnectAndReset() {
        SectionPanel sectionPanel = app.getMainPanel();
        if (frozen) {
            sectionPanel.notifySectionsResumed();
            setFrozen(false);
        }
        if (sectionPanel.isActive()) {
            sectionPanel.setActive(false);
        }
        connected = false;
        // Threads blocked in a string lookup are woken so they do not wait forever for a reply
        // that will never come. The connected flag was cleared first, so they skip the second
        // request.
        synchronized (stringLookup) {
            stringLookup.notifyAll();
        }
        sectionPanel.notifySectionsClosed();
        app.getOpenSnapshotAction().setEnabled(true);
        app.getStatusPanel().setState(2);
        TerminalWindow console = app.getRemoteSyncDialog();
        if (console != null) {
            console.clear();
        }
        AttachDetachAction attachDetachAction = app.getAttachDetachAction();
        attachDetachAction.setAttachMode();
        if (!snapshotMode) {
            attachDetachAction.setEnabled(true);
        }
        FreezeAction freezeAction = app.getFreezeAction();
        freezeAction.showFreeze();
        freezeAction.setEnabled(false);
        app.getRunGcAction().setEnabled(false);
        app.getAddBookmarkAction().setEnabled(false);
        app.getToggleTriggersAction().setEnabled(false);
        app.getEnableTriggerGroupsAction().setEnabled(false);
        app.getSettingsAction().setEnabled(false);
        app.getCloseSessionAction().setEnabled(false);
        app.getReloadDataAction().setEnabled(false);
        app.getMainPanel().repaint();
        if (hostWatcher != null) {
            hostWatcher.interrupt();
        }
    }

    /**
     * Start all timers.
     */
    private void startTimers() {
        startCpuTimer();
        startThreadTimer();
        startTelemetryTimer();
    }
    
    /**
     * Cancel all timers.
     * @param keepClock if true, the status timer keeps running
     */
    private void cancelTimers(boolean keepClock) {
        // When the session is frozen, the status clock keeps counting elapsed time while the data
        // timers stop.
        if (!keepClock) {
            if (statusTimer != null) statusTimer.cancel();
        }
        if (cpuTimer != null) cpuTimer.cancel();
        if (threadTimer != null) threadTimer.cancel();
        if (telemetryTimer != null) telemetryTimer.cancel();
    }

    /**
     * Start a status timer task. This shows the elapsed time in the status bar.
     */
    private void startStatusTimer() {
        // All timers are daemon threads, so they never keep the JVM alive. A cancelled Timer
        // cannot be rescheduled, which is why startTimers always creates new ones.
        statusTimer = new Timer(true);
        final long startTime = System.currentTimeMillis();
        statusTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // scheduledExecutionTime is used instead of the current time so that late runs do
                // not make the elapsed clock drift. For example, a run scheduled 5000 ms after
                // start shows 5 seconds.
                elapsedSeconds = (int)((scheduledExecutionTime() - startTime) / SECOND_MILLIS);
                FrontendApplication.invokeLater(new Runnable() {
                    public void run() {
                        app.getStatusPanel().updateTime(elapsedSeconds);
                    }
                });
            }
        }, 0, SECOND_MILLIS);
    }

    /**
     * Start a CPU timer task. This requests regular updates for the CPU view.
     */
    private void startCpuTimer() {
        cpuTimer = new Timer(true);
        // Intervals are configured in seconds and turned into milliseconds. Each periodic timer
        // waits one second before its first run.
        int period = app.getSession().getCpuInterval() * SECOND_MILLIS;
        cpuTimer.schedule(new TimerTask() {
            public void run() {
                if (isTriggered("cpu")) {
                    ((CpuView)app.getMainPanel().findSectionView(CpuView.class)).refreshCpu(false, false);
                }
            }
        }, SECOND_MILLIS, period);
    }

    /**
     * Start a thread timer task. This requests regular updates for the thread,
     * monitor, heap usage and allocation views.
     */
    private void startThreadTimer() {
        threadTimer = new Timer(true);
        int period = app.getSession().getThreadInterval() * SECOND_MILLIS;
        threadTimer.schedule(new TimerTask() {
            int ticks = 0;
            public void run() {
                ticks++;
                // allocationEvery is read on every tick, so a change from heap usage replies takes
                // effect without restarting the timer.
                boolean allocationTick = ticks % allocationEvery == 0;
                if (isTriggered("threads")) {
                    requestThreadDescriptions();
                }
                if (isTriggered("monitorCurrent")) {
                    requestMonitorUsageCurrent();
                }
                if (isTriggered("monitorHistory")) {
                    requestMonitorUsageHistory();
                }
                if (isTriggered("heapUsage")) {
                    requestHeapUsage();
                }
                if (isTriggered("allObjects") && allocationTick) {
                    requestTotalHeapUsage();
                }
                if (isTriggered("allocations") && allocationTick) {
                    ((FrontendModel)app.getMainPanel().findSectionView(FrontendModel.class)).refreshTrees();
                }
            }
        }, SECOND_MILLIS, period);
    }

    /**
     * Start a telemetry timer task. This requests regular updates for the telemetry view.
     */
    private void startTelemetryTimer() {
        telemetryTimer = new Timer(true);
        // Telemetry uses the thread interval, not an interval of its own.
        int period = app.getSession().getThreadInterval() * SECOND_MILLIS;
        telemetryTimer.schedule(new TimerTask() {
            public void run() {
                if (isTriggered("telemetry")) {
                    requestTelemetry();
                }
            }
        }, SECOND_MILLIS, period);
    }
    
    /**
     * Return true if the given trigger is matched by any of the registered triggers.
     * @param triggerId the trigger to search for
     * @return true if the given trigger is matched by any of the registered triggers, false otherwise
     */
    private boolean isTriggered(String triggerId) {
        for (ViewRegistry trigger : triggers) {
            if (trigger.isViewEnabled(triggerId)) {
                if (AgentConnection.commDebug) {
                    System.err.println(trigger.getClass().getName() + " triggers " + triggerId);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Set or unset the frozen flag and send it together with the freeze
     * filter names over the connection.
     * @param newFrozen true if the session is frozen
     */
    private void setFrozen(boolean newFrozen) {
        frozen = newFrozen;
        // Every freeze state change is sent along with the current CPU freeze filter names.
        Set frozenNames = ((CpuView)app.getMainPanel().findSectionView(CpuView.class)).getFreezeFilters().getNames();
        connection.sendCommand(RequestType.SET_FREEZE, new StringListPacket(newFrozen, new ArrayList<String>(frozenNames)));
    }
    
    /**
     * Handles the case when a live session loses its connection to the target VM. This can
     * mean the VM has terminated normally, crashed or lost the network connection.
     */
    private void handleConnectionLost() {
        // A DEAD state means the JVM exited normally. Any other state counts as a crash or a lost
        // network.
        if (connection.getVmState() == VmState.DEAD) {
            if (ApplicationContext.getInstance().getSettings().getMessageFlags(WarningType.VM_EXIT_WARNING).isEnabled()) {
                showVmExited(true);                
            } else {
                app.getStatusPanel().setMessageWithAction("The JVM has exited", new AbstractAction() {
                    {
                        putValue(SMALL_ICON, WARNING_ICON);
                    }
                    
                    public void actionPerformed(ActionEvent e) {
                        showVmExited(false);
                    }
                });
            }
        } else {
            if (ApplicationContext.getInstance().getSettings().getMessageFlags(WarningType.VM_CRASH_WARNING).isEnabled()) {
                showVmCrashed(true);                
            } else {
                String message = app.getSession().getType() != SessionType.REMOTE ? "The JVM has terminated unexpectedly"
                    : "Network connection has been lost";
                app.getStatusPanel().setMessageWithAction(message, new AbstractAction() {
                    {
                        putValue(SMALL_ICON, ERROR_ICON);
                    }
                    
                    public void actionPerformed(ActionEvent e) {
                        showVmCrashed(false);
                    }
                });                
            }
        }
    }

    /**
     * Show a warning that the VM has exited normally.
     * @param remember whether to show a checkbox that disables the warning permanently
     */
    private void showVmExited(boolean remember) {
        FrontendApplication.showConfirmDialog(app.getFrame(),
            "The JVM has exited. Some profiling information will not be available.\n" +
            "You can prevent the JVM from exiting by selecting \"Keep VM alive\"\n" +
            "on the \"Miscellaneous\" tab of the profiling settings.", JOptionPane.WARNING_MESSAGE, 
            remember ? WarningType.VM_EXIT_WARNING : null);
    }

    /**
     * Show a warning that the VM has crashed.
     * @param remember whether to show a checkbox that disables the warning permanently
     */
    private void showVmCrashed(boolean remember) {
        FrontendApplication.showConfirmDialog(app.getFrame(), getCrashMessage(), JOptionPane.ERROR_MESSAGE,
            remember ? WarningType.VM_CRASH_WARNING : null);
    }
    
    /**
     * Return the crash message depending on the session type.
     * @return the crash message depending on the session type
     */
    private String getCrashMessage() {
        if (app.getSession().getType() == SessionType.REMOTE) {
            return "The network connection has been lost. The JVM might have terminated unexpectedly.\n\n" +
                "If the JVM has crashed, please try the following strategies:\n\n" + getCrashStrategies();
        } else {
            return "The JVM has terminated unexpectedly." + "\n\n" +
                "Please try the following strategies:\n\n" + getCrashStrategies();            
        }
    }
    
    /**
     * Return the strategies to resolve crashes.
     * @return the strategies to resolve crashes.
     */
    private String getCrashStrategies() {
        return "* reduce the -Xmx value of the profiled application\n" +
            "* profile in interpreted mode\n" +
            "* change your profiling settings (e.g. from dynamic instrumentation"
            + " to sampling)";
    }
    
    /**
     * Save the current session under the given file name.
     * @param snapshotFile the file in which the current session will be saved
     */
    public void saveSnapshot(final File snapshotFile) {
        SectionPanel sectionPanel = app.getMainPanel();
        // A bookmark is added to the timeline before saving, so it is included in the saved
        // snapshot.
        sectionPanel.addEntry(new EdgeStyle(BookmarkType.SNAPSHOT_SAVED, sectionPanel.getTimestamp()), sectionPanel);
        Runnable action = new Runnable() {
            public void run() {
                // saveTo runs on the dialog's worker. On failure the dialog is hidden here. On
                // success it is hidden when the CompressedSnapshotMessage arrives in
                // handleSaveResult.
                if (!connection.saveTo(snapshotFile, sessionOptions)) {
                    FrontendApplication.showErrorDialog(app.getFrame(), "Error during saving.", JOptionPane.ERROR_MESSAGE);
                    progressDialog.setVisible(false);
                    saving = false;
                } else {
                    FrontendApplication.getInstance().rememberSnapshot(snapshotFile);
                }
            }
        };
        // saving is set before the dialog opens, so progress events for the save are dropped from
        // the start.
        saving = true;
        progressDialog = new ProgressDialog2(getFrontend().getFrame(), "Please wait", false, "Saving snapshot ...", null, false, action, null);
        progressDialog.setVisible(true);
    }
    
    /**
     * Handle the profiling settings reply of remote sessions and name updates
     * for the telemetry panel.
     * @param event the data available event
     */
    public void dataAvailable(DataAvailableEvent event) {
        BaseReply data = event.getData();
        if (data instanceof ProgressReply) {
            // Only remote sessions compare settings, because a JVM that is already running may
            // keep different settings. In that case the local settings are replaced by the remote
            // ones.
            if (app.getSession().getType() == SessionType.REMOTE) {
                ProfilingConfig remoteConfig = resolveRemoteSettings(((ProgressReply)data).getData());
                if (! remoteConfig.matchesConfig(app.getSession().getSettings(), connection.isOn())) {
                    FrontendApplication.showInfoDialog(app.getFrame(),
                        "Some profiling settings could not be set, since the application was\n" +
                        "already running with different profiling settings.", JOptionPane.WARNING_MESSAGE);
                    app.getSession().getSettings().copyFrom(remoteConfig);
                    app.getMainPanel().refreshSections();
                }
            }
        } else if (data instanceof NamedMapResponse) {
            final NamedMapResponse namedMapResponse = (NamedMapResponse) data;
            ((TelemetryView) app.getMainPanel().findSectionView(TelemetryView.class)).updateNames(namedMapResponse.getNames());
            if (namedMapResponse.isEnabled()) {
                FrontendApplication.invokeLater(new Runnable() {
                    public void run() {
                        notifyFrameListeners(namedMapResponse);
                    }
                });
            }
        }
    }
    
    /**
     * Resolve the settings of the given remote side settings object.
     * @param remoteSettings the settings of the remote side
     * @return the local equivalent settings object
     */
    private ProfilingConfig resolveRemoteSettings(ProfilingConfig remoteSettings) {
        ProfilingConfig local = app.getSession().getSettings();
        if (local.getExportPath().equals(remoteSettings.getExportPath()) && local.getProtocolVersion() == remoteSettings.getProtocolVersion()) return local; // the agent runs for this session
        ProfilingSession session = ApplicationContext.getSessionsFor(remoteSettings.getExportPath()).getSession(String.valueOf(remoteSettings.getProtocolVersion()));
        if (session == null) return local; // not a stored session: keep the local settings
        session.reloadSettings();
        return session.getSettings();
    }
    
    /**
     * Notify all frame listeners of the event.
     * @param namedMapResponse the event
     */
    private void notifyFrameListeners(NamedMapResponse namedMapResponse) {
        for (ViewMessageListener frameListener : frameListeners) {
            frameListener.onMessage(namedMapResponse);
        }
    }

    /**
     * Get the number of bytes received from the current connection.
     * @return  the number of bytes received from the current connection
     */
    public int getBytesReceived() {
        return (int) connection.getBytesRead();
    }
    
    /**
     * Get the uptime as given by the connection object.
     * @return the uptime as given by the connection object
     */
    public long getUptime() {
        return connection.getUptime();
    }
    
    /**
     * Return the current connection timestamp.
     * @return the current connection timestamp
     */
    public long getTimestamp() {
        // This is the only connection accessor here that allows a null connection; it returns 0
        // before any session.
        return connection == null ? 0 : connection.getStartTime(); // the agent's time base of the session start
    }
    
    /**
     * Flush the pending requests of the connection.
     */
    public void flushPendingRequests() {
        connection.flush();
    }
    
    /**
     * Abort the connection's pending work.
     */
    public void cancelPending() {
        connection.requestInterrupt();
    }

    /**
     * Return true if the connection is idle.
     * @return true if the connection is idle
     */
    public boolean isIdle() {
        return connection.isDone();
    }

    /**
     * Apply changed profiling settings by reconnecting to the profiled JVM
     * while a progress dialog is shown.
     * @param parent the parent window
     */
    public void applyProfilingSettings(Window parent) {
        progressDialog = ProgressDialog2.create(parent, "Please wait", false, "Applying new profiling settings ...", null, false, new Runnable() {
            public void run() {
                // Timers stop during reconfiguration but the status clock keeps running. The
                // timers start again when PARAMETERS_SET arrives.
                cancelTimers(true);
                runWhenConnected(new Runnable() {
                    public void run() {
                        int port = connection.getPort();
                        // The old connection is closed without terminating the VM, because the
                        // same JVM is reconnected on the same port.
                        connection.setTerminateOnClose(false);
                        closeConnection();
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException ignored) {
                        }
                        // reconfiguring is set before connect, so the next CONNECTION_ESTABLISHED
                        // event does not run the startup path again.
                        reconfiguring = true;
                        connect(null, false, false);
                        connection.setPort(port);
                        connection.start();
                        SectionPanel sectionPanel = app.getMainPanel();
                        sectionPanel.addEntry(new EdgeStyle(BookmarkType.PROFILING_SETTINGS_UPDATED, sectionPanel.getTimestamp()), app.getMainPanel());
                    }
                });
            }
        }, null);
        progressDialog.setVisible(true);
    }
    
    /**
     * Look up the monitor ID for the given object ID.
     * @param id the object ID
     * @return the monitor ID
     */
    public long lookupLong(int id) {
        // A new LongLookup is made per call so concurrent lookups never share a result field.
        return new LongLookup().lookupLong(id);
    }

    /**
     * StringLookup allows threads to synchronously look up String values.
     */
    private class StringLookup implements DataAvailableListener {
        String value;
        Long valueOffset;
        int offset;
        int count;
        byte coder;
        boolean failed;
        
        /**
         * Request a String value and wait until the response comes in.
         * @param stringId the String ID
         */
        public void requestString(long stringId) {
            failed = false;
            value = null;
            // Each lookup starts from a clean state so a result left over from an earlier call is
            // never returned. The fields are reset before the monitor is taken because
            // dataAvailable writes them under that same monitor.
            valueOffset = null;
            // The request is sent while this monitor is held, so the reply's notifyAll cannot run
            // before wait() starts. A notification that arrived before the wait would otherwise be
            // lost and the caller would block.
            synchronized (this) {
                // When no session is connected, nothing is sent and getResult returns null.
                // disconnectAndReset clears the flag and calls notifyAll on this object, which
                // wakes a waiting caller after a disconnect.
                if (connected) {
                    requestSingleItemDataAsync(stringId, true, this);
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                    // The first reply describes the String instance and records the object id of
                    // its value array in valueOffset. The second request fetches that array. It is
                    // skipped if the first reply failed, carried no value field, or the session
                    // dropped while waiting.
                    if (connected && valueOffset != null && ! failed) {
                        requestSingleItemDataAsync(valueOffset, true, this);
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }
        
        /**
         * Return the result of the string lookup or null if nothing was found.
         */
        public String getResult() {
            return value;
        }

        /**
         * Called when the item data arrives. For a String instance the value array,
         * offset and count are recorded, for the char array the string is built.
         * @param event the data available event
         */
        public void dataAvailable(DataAvailableEvent event) {
            try {
                RequestReply singleItemData = (RequestReply)event.getData();
                HeapItem reply = singleItemData.getFrame();
                if (!reply.getMarked()) {
                    failed = true;
                    return;
                }
                if (reply.getKind() == ObjectKind.BYTE_ARRAY) {
                    // The value of a String of Java 9 and later, the whole array: Latin-1 bytes,
                    // or UTF-16 ones (in the byte order of x86 and ARM) with coder 1. Only the
                    // first 200 characters are kept, as below.
                    byte[] bytes = new byte[Math.min(reply.getFieldValues().size(), 200 << coder)];
                    for (int i = 0; i < bytes.length; i++) {
                        bytes[i] = (Byte)reply.getFieldValues().get(i);
                    }
                    value = new String(bytes, coder == 0 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16LE);
                }
                else if (reply.getKind() != ObjectKind.INSTANCE_OF_CLASS) {
                    // Only the first 200 characters are kept. For example, a count of 5000 becomes
                    // 200, so a very long string is cut short instead of being built in full.
                    count = Math.min(200, count);
                    char[] array = new char[reply.getFieldValues().size()];
                    for (int i = 0; i < reply.getFieldValues().size(); i++) {
                        Object charCode = reply.getFieldValues().get(i);
                        // A String entry in the field values ends the copy. The remaining slots
                        // stay as '\0'.
                        if (charCode instanceof String) break;
                        array[i] = (Character)charCode;
                    }
                    // offset and count come from the String instance. If they fall outside the
                    // fetched array, the result is an empty string rather than an exception.
                    try {
                        value = new String(array, offset, count);
                    } catch (StringIndexOutOfBoundsException ignored) {
                        value = "";
                    }
                }
                else {
                    // Only the fields named value, offset, count and coder are read, by their position in
                    // the instance field list. A class without offset or count keeps the values
                    // left from earlier lookups, because these two fields are never reset.
                    ArrayList<FieldInfo> fields = reply.getClassDescriptor().getAllInstanceFields();
                    for (int i = 0; i < fields.size(); i++) {
                        FieldInfo field = fields.get(i);
                        if (field.getName().equals("value")) {
                            valueOffset = (Long)reply.getFieldValues().get(i);
                        }
                        else if (field.getName().equals("offset")) offset = (Integer)reply.getFieldValues().get(i);
                        else if (field.getName().equals("count")) count = (Integer)reply.getFieldValues().get(i);
                        else if (field.getName().equals("coder")) coder = (Byte)reply.getFieldValues().get(i);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                value = "[Error]";
            }
            finally {
                // notifyAll runs on every path, including the early return for unmarked items.
                // Without it, the thread blocked in requestString would never resume.
                synchronized (this) {
                    notifyAll();
                }
            }
        }
    }
    
    /**
     * The LongLookup can be used to make synchronous requests for monitor IDs.
     */
    private class LongLookup implements DataAvailableListener {
        long result;
        
        public long lookupLong(int id) {
            // Sending under this monitor before wait() means the reply cannot be missed. If the
            // session is not connected, the method returns the default 0.
            synchronized (this) {
                if (connected) {
                    requestMonitorId(id, this);
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }
            return result;
        }

        public void dataAvailable(DataAvailableEvent event) {
            try {
                // A failed cast or read leaves result at its previous value, which is 0 for a
                // fresh LongLookup. The waiter is still released.
                result = ((LongReply)event.getData()).getCount();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                synchronized (this) {
                    notifyAll();
                }
            }
        }
    }
    
    /**
     * ListenerEntry combines a data available listener and a priority.
     */
    private static class ListenerEntry implements Comparable<ListenerEntry> {
        private DataAvailableListener listener;
        private int priority;
        
        /**
         * Create a new listener entry.
         * @param listener the listener
         * @param priority the priority
         */
        private ListenerEntry(DataAvailableListener listener, int priority) {
            this.listener = listener;
            this.priority = priority;        
        }

        /**
         * Return the listener.
         * @return the listener
         */
        public DataAvailableListener getListener() {
            return listener;
        }

        /**
         * Return the priority.
         * @return the priority
         */
        public int getPriority() {
            return priority;
        }

        /**
         * Compare two listener entries (for use in collections).
         * @param other the other listener entry
         * @return the comparison result
         */
        public int compareTo(ListenerEntry other) {
            // Entries sort in ascending priority, so lower values are dispatched first.
            // Subtraction can overflow for priorities far apart, for example Integer.MAX_VALUE
            // minus a negative number.
            return priority - other.priority;
        }
        
        public boolean equals(Object other) {
            if (this == other) return true;
            if (other == null || getClass() != other.getClass()) return false;
            // Equality depends only on listener identity, not priority. This lets removeListener
            // match an entry with a dummy priority of 0.
            return listener == ((ListenerEntry)other).listener;
        }
        
        public int hashCode() {
            return listener.hashCode();
        }
    }
}
