package com.zendeno.frontend;

import com.dalvarel.LicenseType;
import com.dalvarel.LicenseVerifier;
import com.ui.AppDialogs;
import com.ui.platform.Platform;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.MessageDialogs;
import com.ui.widgets.UrlImageIcon;
import com.ui.widgets.YesNo;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.config.ProfilerSettings;
import com.zendeno.frontend.config.WarningConfig;
import com.zendeno.frontend.config.WarningType;
import com.zendeno.frontend.ide.integration.IdeSocketClient;
import com.zendeno.frontend.license.LicenseDialog;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.LicenseInfo;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.jvm.JvmRegistry;
import com.zendeno.frontend.setup.SetupWizard;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.ui.DockableView;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The GUI application: starts the front end behind the license check, keeps the list of open
 * windows and offers the common dialogs, icons, directories and run modes to the rest of the
 * front end.
 */
public class FrontendApplication {
    private static final String PRODUCT_TITLE = "ZendeNo";
    private static final String IMAGE_PATH = "/com/zendeno/frontend/images/";
    private static final String HELP_TOPIC_PROPERTY = "zendeno.helpTopic";
    private static final String SALES_EMAIL = "sales@vendor.example";
    private static final String SUPPORT_EMAIL = "support@vendor.example";
    private static final String REDIRECT_URL = "https://www.vendor.example/redirect/";

    public static final URL VENDOR_URL = createUrl("https://www.vendor.example/");
    public static final URL WEBSITE_URL = createUrl("https://www.vendor.example/products/zendeno/");
    public static final URL frontendUrl = WEBSITE_URL;
    public static final URL TRIAL_URL = createUrl("https://www.vendor.example/products/zendeno/evaluate/");
    public static final URL PURCHASE_URL = createUrl("https://www.vendor.example/store/");
    public static final URL SCREENCASTS_URL = createUrl("https://www.vendor.example/products/zendeno/screencasts/");

    /**
     * Taken from the default locale once, when the class is loaded.
     */
    public static final char DECIMAL_SEPARATOR = new DecimalFormatSymbols().getDecimalSeparator();
    public static final char GROUPING_SEPARATOR = new DecimalFormatSymbols().getGroupingSeparator();
    /** A comma separates CSV fields unless the locale writes decimals with a comma. */
    public static final char CSV_SEPARATOR = DECIMAL_SEPARATOR == ',' ? ';' : ',';

    /**
     * A new ARGB image has all pixels transparent, so these icons take up layout space without
     * showing anything.
     */
    public static final Icon SPACER_16X16 = createBlankIcon(16, 16);
    public static final Icon SPACER_1X16 = createBlankIcon(1, 16);
    public static final Icon EMPTY_ICON = SPACER_16X16;
    public static final Icon PLACEHOLDER_ICON = SPACER_16X16;
    public static final Icon DEFAULT_ICON = SPACER_16X16;
    public static final Icon defaultIcon = SPACER_16X16;
    public static final Icon defaultActionIcon = SPACER_16X16;
    public static final Icon ACTION_ICON = SPACER_16X16;
    public static final Icon ICON_16 = loadIcon("zendeno_16.png");
    public static final Icon APP_ICON = ICON_16;
    /**
     * loadIcon always returns an ImageIcon, so the cast holds. The 16, 32 and 48 pixel images let
     * the platform pick a window icon.
     */
    public static final List<? extends Image> ICON_IMAGES = Arrays.asList(
        ((ImageIcon)ICON_16).getImage(), getImageIcon("zendeno_32.png").getImage(), getImageIcon("zendeno_48.png").getImage());
    public static final Icon EXIT_ICON = loadIcon("exit_16.png");
    public static final Icon HELP_ICON = loadIcon("help_16.png");
    public static final Icon GC_ICON = loadIcon("gc_16.png");
    public static final Icon RENAME_ICON = loadIcon("rename_16.png");
    public static final Icon SORT_ICON = loadIcon("sort_16.png");
    public static final Icon ICON_SORT = SORT_ICON;
    public static final Icon COLLAPSE_ALL_ICON = loadIcon("collapse_all_16.png");
    public static final Icon RECORD_MODE = loadIcon("record_mode_16.png");
    public static final Icon menuIcon = loadIcon("menu_16.png");
    public static final Icon zoomIcon = loadIcon("zoom_16.png");
    public static final Icon removeIcon = loadIcon("remove_16.png");

    private static FrontendApplication instance;
    /**
     * Weak references, so registration does not keep a closed view alive; cleared entries are
     * removed in getRegisteredViews.
     */
    private static final List<java.lang.ref.WeakReference<DockableView>> registeredViews = new ArrayList<java.lang.ref.WeakReference<DockableView>>();

    /** Command line tools (exports, arguments) run without any window on screen. */
    private boolean exportMode;
    private boolean embedded;
    /**
     * Stays -1 until a valid port is given with the connect parameter.
     */
    private int connectPort = -1;
    private File snapshotToOpen;
    private boolean exiting;
    private boolean locked;
    private boolean started;
    private final List<FrontendView> windows = new ArrayList<FrontendView>();
    private final LinkedList<File> recentSnapshots = new LinkedList<File>();
    private ComparisonFrontend comparisonFrontend;

    public static void main(String[] args) {
        // Exception handling and dialogs are installed before any argument or setting is
        // processed.
        initialize();
        getInstance().parseArguments(args);
        // Set before start creates any window.
        initializeLookAndFeel();
        // start needs the settings, since the license check reads the key from them.
        loadSettings();
        getInstance().start();
    }

    public static synchronized FrontendApplication getInstance() {
        // Synchronized lazy creation, so all threads share one instance.
        if (instance == null) {
            instance = new FrontendApplication();
        }
        return instance;
    }

    /**
     * Common setup of every program of the front end: exception handling and the dialogs of the
     * shared UI library.
     */
    public static void initialize() {
        ExceptionHandlers.installExceptionHandler();
        AppDialogs.setInstance(new FrontendUiHelper());
        // HTML exports copy their icons from the program's images into a directory beside the page
        com.app.ui.html.HtmlWriter.setResourceProvider(new com.app.ui.html.ResourceProvider() {
            public String getResourceDirectory() {
                return "zendeno_images";
            }

            public URL findResource(String path) {
                // Paths starting with "/" are resource paths as given; all others are looked up
                // below the image directory.
                return FrontendApplication.class.getResource(path.startsWith("/") ? path : IMAGE_PATH + path);
            }
        });
        try {
            // the front end's native libraries (e.g. the snapshot loading of core) from bin/<platform>
            new NativeLibraryLoader().load();
        } catch (UnsatisfiedLinkError e) {
            // A missing library is reported and startup continues without it.
            System.err.println("Native libraries not loaded: " + e.getMessage());
        }
        // The Mac setup needs a display, so it is skipped when headless.
        if (Platform.isMacOS() && !GraphicsEnvironment.isHeadless()) {
            MacAppSetup.configureMacApplication();
        }
    }

    /**
     * Setup of the command line programs, which show no windows.
     */
    public static void init() {
        initialize();
        // In export mode, closing the last window does not end the program.
        getInstance().exportMode = true;
    }

    public static void initializeLookAndFeel() {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        try {
            // On failure Swing's default look and feel stays in place.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the settings file. The JVM registry is loaded with it, since sessions refer to its
     * vendors and versions.
     */
    public static void loadSettings() {
        ApplicationContext.getInstance().load();
        loadRegistry();
    }

    public static void loadRegistry() {
        // Called for its side effect of loading the registry.
        JvmRegistry.getDefault();
    }

    private void parseArguments(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.startsWith(com.zendeno.integrations.protocol.Connector.CONNECT_PARAMETER)) {
                // The value is either joined to the parameter by one separator character, which
                // the +1 skips, or given as the next argument, which is then consumed. With
                // neither, the value is empty and an error is printed.
                String value = arg.length() > com.zendeno.integrations.protocol.Connector.CONNECT_PARAMETER.length()
                    ? arg.substring(com.zendeno.integrations.protocol.Connector.CONNECT_PARAMETER.length() + 1)
                    : (i + 1 < args.length ? args[++i] : "");
                try {
                    connectPort = Integer.parseInt(value.trim());
                    // Only a port that parses makes the run embedded.
                    embedded = true;
                } catch (NumberFormatException e) {
                    System.err.println("Invalid port for " + com.zendeno.integrations.protocol.Connector.CONNECT_PARAMETER + ": " + value);
                }
            } else if (!arg.startsWith("-")) {
                // Any argument not starting with "-" is a snapshot; of several, the last one wins.
                // Other options are ignored.
                snapshotToOpen = new File(arg);
            }
        }
    }

    /**
     * Starts the GUI behind the license check. On the first start the setup wizard runs, which
     * asks for the license key itself. Without a valid key the key dialog is shown and the
     * application only starts once a valid key has been accepted.
     */
    public void start() {
        if (!ApplicationContext.isSetupHasRun()) {
            // The application starts once the wizard is closed, if a valid key was entered.
            final SetupWizard wizard = new SetupWizard() {
                @Override
                protected void onHidden() {
                    super.onHidden();
                    // A cancelled wizard or an invalid key ends the program.
                    if (isCancelled() || !checkLicense()) {
                        exitApplication(null, true);
                    } else {
                        startApplication();
                    }
                }
            };
            runOnEventThreadAndWait(new Runnable() {
                public void run() {
                    wizard.showDialog(null, new ArrayList<Image>(ICON_IMAGES));
                }
            });
            return;
        } else if (!checkLicense()) {
            // Waits until the key dialog is closed, so this must not run on the event thread.
            LicenseDialog dialog = new LicenseDialog();
            dialog.showAndWait(null, new ArrayList<Image>(ICON_IMAGES));
            if (dialog.isCancelled()) {
                exitApplication(null, true);
            }
            return;
        }
        startApplication();
    }

    /**
     * Opens the main window once the license has been accepted.
     */
    public void startApplication() {
        // Moves itself to the event thread and waits there, since it builds windows.
        if (!EventQueue.isDispatchThread()) {
            runOnEventThreadAndWait(new Runnable() {
                public void run() {
                    startApplication();
                }
            });
            return;
        }
        // The window is built only once, even if this is called more than once.
        if (started) {
            return;
        }
        started = true;
        final SessionWindow window = new SessionWindow();
        addWindow(window);
        window.setActive(true);
        window.checkEvaluation();
        if (embedded) {
            // connect blocks for the life of the IDE connection, so it runs off the event thread.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    new IdeSocketClient(connectPort, true).connect();
                    // The IDE has gone away, so the embedded GUI ends as well.
                    runLater(new Runnable() {
                        public void run() {
                            exitApplication(null, true);
                        }
                    });
                }
            }, "IDE connection");
            // A daemon thread, so this thread alone does not keep the JVM running.
            thread.setDaemon(true);
            thread.start();
        } else if (snapshotToOpen != null) {
            window.openSnapshot(snapshotToOpen);
        } else {
            // Queued so that the window set opens after the current event has finished.
            runLater(new Runnable() {
                public void run() {
                    window.showWindowSet();
                }
            });
        }
    }

    /**
     * Loads a snapshot for the command line export without showing a window.
     */
    public void start2(final File snapshotFile) {
        exportMode = true;
        // Waits until the snapshot is loaded, so the caller can export right afterwards.
        runOnEventThreadAndWait(new Runnable() {
            public void run() {
                SessionWindow window = new SessionWindow(true);
                addWindow(window);
                if (!window.openSnapshot(snapshotFile)) {
                    System.err.println("The snapshot " + snapshotFile + " could not be loaded.");
                    // A nonzero status tells the calling process that loading failed.
                    System.exit(1);
                }
            }
        });
    }

    /**
     * Validates the license key from the settings file.
     * @return <code>true</code> if the key is valid
     */
    public boolean checkLicense() {
        LicenseInfo info = ApplicationContext.getInstance().getLicenseInfo();
        int result = info.revalidate();
        return result == LicenseVerifier.OK || result >= 0;
    }

    public boolean isLicensed() {
        return checkLicense();
    }

    public void requestNewEvaluationKey() {
        openUrl(TRIAL_URL);
    }

    public void checkForUpdates(Window parent, boolean silent) {
        if (!silent) {
            // A silent check does nothing.
            showMessage(parent, "Please check " + WEBSITE_URL + " for updates.", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    // ------------------------------------------------------------------------------------------
    // windows

    public void addWindow(FrontendView window) {
        // Duplicates are ignored, so adding a window twice is harmless, as openSnapshotComparison
        // may do.
        if (!windows.contains(window)) {
            windows.add(window);
        }
    }

    public void removeWindow(FrontendView window) {
        windows.remove(window);
    }

    public List<FrontendView> getWindows() {
        // Returns a copy, so callers may close windows while iterating.
        return new ArrayList<FrontendView>(windows);
    }

    /**
     * Closes a window. Unless forced, the window may refuse. Closing the last window ends the
     * application.
     * @return <code>true</code> if the window was closed
     */
    public boolean closeWindow(FrontendView window, boolean force) {
        if (window == null) {
            return false;
        }
        if (!force && !window.canClose()) {
            return false;
        }
        // Same order as in exitApplication: busy, removed, deactivated, disposed.
        window.setBusy(true);
        removeWindow(window);
        window.setActive(false);
        window.dispose();
        // Closing the last window ends the program, except in export mode.
        if (windows.isEmpty() && !exportMode) {
            exitApplication(null, true);
        }
        return true;
    }

    public void exit(Component parent, boolean force) {
        exitApplication(parent, force);
    }

    /**
     * Closes all windows and ends the application. Unless forced, the user is asked first.
     */
    public void exitApplication(Component parent, boolean force) {
        // Unless forced, any answer but YES keeps the program running. When the question is
        // switched off, the answer is YES.
        if (!force && askChoiceWithSuppressKey(parent, "Do you really want to exit " + PRODUCT_TITLE + "?",
                YesNo.YES, YesNo.NO, JOptionPane.QUESTION_MESSAGE, WarningType.EXIT_APPLICATION_WARNING) != YesNo.YES) {
            return;
        }
        exiting = true;
        // Iterates over a copy, since windows are removed inside the loop.
        for (FrontendView window : getWindows()) {
            // A single window refusing stops the exit; exiting is reset so that isExiting is false
            // again.
            if (!force && !window.canClose()) {
                exiting = false;
                return;
            }
            window.setBusy(true);
            removeWindow(window);
            window.setActive(false);
            window.dispose();
        }
        // Settings are saved before System.exit, which does not return.
        ApplicationContext.getInstance().save();
        System.exit(0);
    }

    public boolean isExiting() {
        return exiting;
    }

    /**
     * The profiled JVM is ended together with its window while the application exits.
     */
    public boolean shouldKeepRunning() {
        return exiting;
    }

    public SessionWindow createWindow(boolean startCenter) {
        SessionWindow window = new SessionWindow(false);
        addWindow(window);
        window.setActive(true);
        if (startCenter) {
            window.showWindowSet();
        }
        return window;
    }

    public SessionWindow createRecording(boolean startCenter) {
        return createWindow(startCenter);
    }

    public void openNewWindow() {
        createWindow(true);
    }

    /**
     * The first session window, which is also the only one in export mode.
     */
    public SessionWindow getMainWindow() {
        // Finds the first session window in the order the windows were added.
        for (FrontendView window : windows) {
            if (window instanceof SessionWindow) {
                return (SessionWindow)window;
            }
        }
        return null;
    }

    public SessionWindow getInitialWindow() {
        return getMainWindow();
    }

    /**
     * The session window that was active last.
     */
    public SessionWindow getActiveSessionWindow() {
        SessionWindow result = null;
        for (FrontendView window : windows) {
            if (window instanceof SessionWindow) {
                SessionWindow sessionWindow = (SessionWindow)window;
                // The comparison is strictly greater, so on equal times the earlier window in the
                // list wins.
                if (result == null || sessionWindow.getLastActivatedTime() > result.getLastActivatedTime()) {
                    result = sessionWindow;
                }
            }
        }
        return result;
    }

    public SessionWindow getSessionWindow(ProfilingSession session) {
        for (FrontendView window : windows) {
            if (window instanceof SessionWindow && session != null) {
                ProfilingSession windowSession = ((SessionWindow)window).getSession();
                // Matched by session id, not identity, so a copy of the session still finds its
                // window.
                if (windowSession != null && windowSession.getId().equals(session.getId())) {
                    return (SessionWindow)window;
                }
            }
        }
        return null;
    }

    public boolean isSessionOpen(ProfilingSession session) {
        return getSessionWindow(session) != null;
    }

    /**
     * The number shown after the session name: one more than the windows that already show a
     * session of the same name.
     */
    public int getNextSessionIndex(ProfilingSession session) {
        int index = 1;
        for (FrontendView window : windows) {
            if (window instanceof SessionWindow) {
                SessionWindow sessionWindow = (SessionWindow)window;
                // The session itself is skipped. Windows showing "A" as 1 and 3 give 4; gaps are
                // not reused.
                if (sessionWindow.getSession() != null && sessionWindow.getSession() != session
                        && sessionWindow.getSession().getName().equals(session.getName())) {
                    index = Math.max(index, sessionWindow.getSessionNumber() + 1);
                }
            }
        }
        return index;
    }

    public void flushRecordings() {
        for (FrontendView window : windows) {
            if (window instanceof SessionWindow) {
                FrontendSessionController controller = ((SessionWindow)window).getSessionController();
                // Only connected sessions have requests to flush.
                if (controller != null && controller.isConnected()) {
                    controller.flushPendingRequests();
                }
            }
        }
    }

    public void refresh() {
        for (FrontendView window : windows) {
            window.notifyListeners();
        }
    }

    public void showSessions() {
        SessionWindow window = getActiveSessionWindow();
        if (window != null) {
            window.showStartupDialog();
        }
    }

    public ComparisonFrontend getComparisonFrontend() {
        if (comparisonFrontend == null) {
            // Created once on demand and registered as a window.
            comparisonFrontend = new ComparisonFrontend();
            addWindow(comparisonFrontend);
        }
        return comparisonFrontend;
    }

    /**
     * Shows a snapshot comparison window: the existing one when reuse is asked for, else a new one.
     */
    public void openSnapshotComparison(boolean reuse) {
        // Without reuse, a new window is created each time and is not kept in comparisonFrontend.
        ComparisonFrontend comparison = reuse ? getComparisonFrontend() : new ComparisonFrontend();
        addWindow(comparison);
        comparison.setActive(true);
    }

    public void rememberSnapshot(File snapshotFile) {
        // A file already in the list moves to the front instead of appearing twice; only the 10
        // newest are kept.
        recentSnapshots.remove(snapshotFile);
        recentSnapshots.addFirst(snapshotFile);
        while (recentSnapshots.size() > 10) {
            recentSnapshots.removeLast();
        }
    }

    public List<File> getRecentSnapshots() {
        return new ArrayList<File>(recentSnapshots);
    }

    public static Window getActiveWindow() {
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        // When no window of this application has focus, falls back to the frame of the last active
        // window, which may also be null.
        if (window == null) {
            window = getFrame();
        }
        return window;
    }

    /**
     * The window that was active last, as the application's main window.
     */
    public static FrontendView getWindow() {
        FrontendApplication app = getInstance();
        FrontendView window = app.getActiveSessionWindow();
        // Without a session window, the first window in the list is used.
        if (window == null && !app.windows.isEmpty()) {
            window = app.windows.get(0);
        }
        return window;
    }

    public static BaseFrame getFrame() {
        FrontendView window = getWindow();
        return window == null ? null : window.getFrame();
    }

    public static Component getMainFrame() {
        return getFrame();
    }

    /**
     * Source and bytecode navigation are offered by the application itself.
     */
    public static FrontendApplication getNavigator() {
        return getInstance();
    }

    /**
     * Shows the source of a class (and method, if given) in the class viewer or the external
     * source viewer: className is the qualified class name, methodName/signature may be null.
     */
    public void showSource(FrontendView window, String className, String methodName, String signature, ProfilingSession session) {
        openClass(window, className, methodName, signature, false, session);
    }

    /**
     * Shows the bytecode of a class (and method, if given) in the class viewer.
     */
    public void showBytecode(FrontendView window, String className, String methodName, String signature, ProfilingSession session) {
        openClass(window, className, methodName, signature, true, session);
    }

    private void openClass(FrontendView window, String className, String methodName, String signature, boolean bytecode, ProfilingSession session) {
        if (className == null) {
            return;
        }
        // openSource takes package and simple class name, then method, signature and bytecode
        int dot = className.lastIndexOf('.');
        // "java.util.Map" gives "java.util" and "Map"; a class in the default package gives "" and
        // the whole name; "a.B$C" gives "a" and "B$C".
        window.openSource(dot < 0 ? "" : className.substring(0, dot), className.substring(dot + 1), methodName, signature, bytecode, session);
    }

    /**
     * Shows the source of a class of the heap walker (and method, if given) as Show Source does elsewhere.
     */
    public void showEntryInCurrentWindow(SessionWindow window, ClassInfo entry, String methodName, ProfilingSession session) {
        showSource(window, entry.getClassName(), methodName, null, session);
    }

    /**
     * Shows the bytecode of a class of the heap walker (and method, if given) in the class viewer.
     */
    public void showEntryInNewWindow(SessionWindow window, ClassInfo entry, String methodName, ProfilingSession session) {
        showBytecode(window, entry.getClassName(), methodName, null, session);
    }

    /**
     * Registers a view of a window under its menu name, so that events of its window reach it.
     */
    public static void registerView(DockableView view, String name) {
        // The name (the view's menu name, often null) is not set on the view: its component name
        // is the tab title its constructor gave it.
        synchronized (registeredViews) {
            registeredViews.add(new java.lang.ref.WeakReference<DockableView>(view));
        }
    }

    /**
     * The registered views of the given window.
     */
    public static List<DockableView> getRegisteredViews(FrontendView window) {
        List<DockableView> result = new ArrayList<DockableView>();
        synchronized (registeredViews) {
            for (java.util.Iterator<java.lang.ref.WeakReference<DockableView>> it = registeredViews.iterator(); it.hasNext();) {
                DockableView view = it.next().get();
                if (view == null) {
                    // Removes views that have been garbage-collected.
                    it.remove();
                } else if (view.getModel() == window) {
                    result.add(view);
                }
            }
        }
        return result;
    }

    // ------------------------------------------------------------------------------------------
    // run modes

    public boolean isHeadless() {
        // Export mode counts as headless even when a display is present.
        return exportMode || GraphicsEnvironment.isHeadless();
    }

    public boolean isExportMode() {
        return exportMode;
    }

    public boolean isNonGuiMode() {
        return isHeadless();
    }

    public boolean isBatchMode() {
        return exportMode;
    }

    public boolean isOffline() {
        return exportMode;
    }

    public boolean usesBufferedPanels() {
        return exportMode;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    /**
     * An evaluation run, and a run whose key does not check (none, or a refused one), is restricted.
     */
    public boolean isRestrictedMode() {
        return !checkLicense() || ApplicationContext.getInstance().getLicenseInfo().getType() == LicenseType.EVAL;
    }

    public boolean isTrialMode() {
        return isRestrictedMode();
    }

    public boolean isReadOnly() {
        return exportMode;
    }

    /**
     * True when the GUI runs for an IDE (started with -connect): General Settings then shows the
     * IDE's profiling options instead of the Java VMs, IDE integrations and updates.
     */
    public boolean isStandalone() {
        return embedded;
    }

    public boolean isRemote() {
        SessionWindow window = getActiveSessionWindow();
        return window != null && window.getSession() != null
            && window.getSession().getType() == com.zendeno.frontend.settings2.types.SessionType.REMOTE;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isAdvanced() {
        return false;
    }

    public boolean isReducedGraphics() {
        return isSmallScreen();
    }

    public static boolean isSmallScreen() {
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        // Below 1280 pixels wide or 1000 high counts as small; headless is never small.
        return size.width < 1280 || size.height < 1000;
    }

    public static boolean isScreencastMode() {
        return false;
    }

    public static boolean isTimeHidden() {
        return isScreencastMode();
    }

    public static boolean isFileAccessAllowed() {
        return !getInstance().exportMode;
    }

    /** The application's run modes. */
    public static FrontendApplication getSettings() {
        return getInstance();
    }

    public static FrontendApplication getAppConfig() {
        return getInstance();
    }

    public static FrontendApplication getApplicationContext() {
        return getInstance();
    }

    public ProfilerSettings getStartupSettings() {
        return ApplicationContext.getInstance().getSettings();
    }

    public static SystemProperties getSystemProperties() {
        return new SystemProperties();
    }

    /**
     * The properties of the JVM that runs the front end.
     */
    public static class SystemProperties {
        public File getJavaHomeDirectory() {
            return new File(System.getProperty("java.home"));
        }

        public String getClassPath() {
            return System.getProperty("java.class.path");
        }
    }

    // ------------------------------------------------------------------------------------------
    // directories

    /**
     * The installation directory (see Platform.getHomeDir, which the native libraries are found by).
     */
    public File getHomeDir() {
        return Platform.getHomeDir();
    }

    public File getBinDir() {
        return new File(getHomeDir(), "bin");
    }

    public File getBinDir(JavaVmConfig jvm) {
        return getBinDir();
    }

    public File getLibDir() {
        return new File(getHomeDir(), "lib");
    }

    public File getScriptDir() {
        return getBinDir();
    }

    public File getIntegrationsDir() {
        return new File(getBinDir(), "integrations");
    }

    public File getAgentDir() {
        return getBinDir();
    }

    public File getAgentDir(JavaVmConfig jvm) {
        return getDefaultPlatformDir(jvm);
    }

    public File getAgentJar() {
        return new File(getBinDir(), "agent.jar");
    }

    public File getAgentJarFile() {
        return getAgentJar();
    }

    /**
     * The directory of the native agent library for this machine's platform.
     */
    public File getPlatformBinDir() {
        return new File(getBinDir(), com.ui.platform.Platform3.current().getName(isArch64()));
    }

    /** Whether this JVM is a 64 bit one (os.arch amd64, x86_64, ppc64, sparcv9...). */
    private static boolean isArch64() {
        String arch = System.getProperty("os.arch", "");
        return arch.endsWith("64") || arch.equals("sparcv9");
    }

    public File getNativeLibDir() {
        return getPlatformBinDir();
    }

    public File getSecondaryNativeLibDir() {
        // The opposite word width from getPlatformBinDir.
        return new File(getBinDir(), com.ui.platform.Platform3.current().getName(!isArch64()));
    }

    /**
     * The agent library directory for a JVM of this machine, or <code>null</code> if its platform
     * is not supported.
     */
    public File getDefaultPlatformDir(JavaVmConfig jvm) {
        com.ui.platform.Platform3 platform = com.ui.platform.Platform3.current();
        if (platform == null) {
            return null;
        }
        // A null jvm is treated like one whose isArchValid is false.
        return new File(getBinDir(), platform.getName(jvm != null && jvm.isArchValid()));
    }

    /**
     * The agent library to load instead of the installation's bin/<platform>/lib<library>, from the
     * system property zendeno.agentLibrary, a relative path resolved against the directory the program was
     * started from; null when it is not set.
     */
    public static String getAgentLibraryOverride() {
        String path = System.getProperty("zendeno.agentLibrary");
        // A blank value counts as unset, and the value is trimmed before it is resolved.
        return path == null || path.trim().length() == 0 ? null : new File(path.trim()).getAbsolutePath();
    }

    /**
     * An agent library that is a jar is loaded with -javaagent instead of -agentpath.
     */
    public static String adaptAgentOptions(String options, String agentPath) {
        // "-agentpath:lib/agent.jar=port=1" becomes "-javaagent:lib/agent.jar=port=1"; every
        // occurrence is replaced.
        return agentPath != null && agentPath.endsWith(".jar") ? options.replace("-agentpath:", "-javaagent:") : options;
    }

    /**
     * The directory of this machine's agent library, for the local integrations of a JDK or a JRE.
     */
    public File getJdkHome() {
        return getPlatformBinDir();
    }

    public File getJreHome() {
        return getPlatformBinDir();
    }

    // ------------------------------------------------------------------------------------------
    // browser and mail

    public void openUrl(URL url) {
        try {
            Platform.openUrl(url.toString(), getActiveWindow());
        } catch (Platform.LaunchException e) {
            showMessage(getActiveWindow(), e.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }

    public void openVendorRedirect(String target, String parameters) {
        // Target and parameters are joined with "?"; a malformed result makes createUrl throw
        // IllegalArgumentException.
        openUrl(createUrl(REDIRECT_URL + target + "?" + parameters));
    }

    /**
     * Opens the vendor's contact page for the recipient ("sales", "support") with the body's
     * parameters.
     */
    public void openMail(String recipient, String body) {
        // A null body gives an empty query.
        openVendorRedirect(recipient, body == null ? "" : body);
    }

    public static String getSalesEmail() {
        return SALES_EMAIL;
    }

    public static String getSupportEmail() {
        return SUPPORT_EMAIL;
    }

    // ------------------------------------------------------------------------------------------
    // icons

    /**
     * Loads an icon of the front end. Icons that are not available become a blank placeholder of
     * the size in their name, for example "close_24.png" gives a blank 24x24 icon.
     */
    public static ImageIcon loadIcon(String name) {
        URL url = FrontendApplication.class.getResource(IMAGE_PATH + name);
        if (url != null) {
            // an icon that knows its name, so that HTML exports write its image (HtmlWriter.saveWhiteImage)
            return new UrlImageIcon(url, name);
        }
        int size = 16;
        // Only the first number counts: "frame_24x32.png" gives 24x24. Without a number the size
        // stays 16.
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("_(\\d+)(x\\d+)?\\.\\w+$").matcher(name);
        if (matcher.find()) {
            size = Integer.parseInt(matcher.group(1));
        }
        return createBlankIcon(size, size);
    }

    public static ImageIcon getIcon(String name) {
        return loadIcon(name);
    }

    public static ImageIcon getImageIcon(String name) {
        return loadIcon(name);
    }

    public static ImageIcon loadImage(String name) {
        return loadIcon(name);
    }

    public static ImageIcon getIconFromSubdirectory(String name) {
        return loadIcon(name);
    }

    private static ImageIcon createBlankIcon(int width, int height) {
        return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    private static URL createUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            // Unchecked, so the static URL constants can be created in field initializers.
            throw new IllegalArgumentException(url, e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // formatting

    public static String formatNumber(long value) {
        // Groups digits as the default locale does, for example 1234567 as 1,234,567 in English.
        return NumberFormat.getIntegerInstance().format(value);
    }

    // ------------------------------------------------------------------------------------------
    // event thread

    public static void runLater(Runnable runnable) {
        // Always queued, even when called on the event thread.
        SwingUtilities.invokeLater(runnable);
    }

    public static void invokeLater(Runnable runnable) {
        runLater(runnable);
    }

    /**
     * Runs at once on the event thread, or else queues the runnable there.
     */
    public static void runOnEventThread(Runnable runnable) {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    public static void runOnEventThreadAndWait(Runnable runnable) {
        if (EventQueue.isDispatchThread()) {
            // Runs directly on the event thread, since invokeAndWait throws an Error when called
            // there.
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Exception e) {
                // Wraps InterruptedException and InvocationTargetException, which carries the
                // runnable's own exception.
                throw new RuntimeException(e);
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // messages

    public static void showMessage(Component parent, String message, int messageType) {
        // Without a display the message goes to standard error.
        if (getInstance().isHeadless()) {
            System.err.println(message);
            return;
        }
        MessageDialogs.showMessageDialog(parent, message, PRODUCT_TITLE, messageType, null);
    }

    public static void showError(Component parent, String message, int messageType) {
        showMessage(parent, message, messageType);
    }

    public static void showErrorDialog(Component parent, String message, int messageType) {
        showMessage(parent, message, messageType);
    }

    public static void showInfoDialog(Component parent, String message, int messageType) {
        showMessage(parent, message, messageType);
    }

    public static void showMessageLater(final Component parent, final String message, final int messageType) {
        runLater(new Runnable() {
            public void run() {
                showMessage(parent, message, messageType);
            }
        });
    }

    /**
     * Shows a message that the user can switch off with a "don't show again" check box. Without a
     * warning type the message is always shown.
     */
    public static void showSuppressibleMessage(Component parent, String message, int messageType, WarningType warningType) {
        WarningConfig config = getWarningConfig(warningType);
        if (config == null) {
            showMessage(parent, message, messageType);
            return;
        }
        // A message switched off is not shown at all, not even on standard error.
        if (!config.isEnabled()) {
            return;
        }
        if (getInstance().isHeadless()) {
            System.err.println(message);
            return;
        }
        MessageDialogs.showMessageDialogInternal(parent, message, PRODUCT_TITLE, messageType, null, true);
        // Only a checked "don't show again" box switches the message off.
        rememberSuppression(config);
    }

    public static void showWarning(Component parent, String message, int messageType, WarningType warningType) {
        showSuppressibleMessage(parent, message, messageType, warningType);
    }

    public static void showWarningDialog(Component parent, String message, int messageType, WarningType warningType) {
        showSuppressibleMessage(parent, message, messageType, warningType);
    }

    public static void showOptionalMessage(Component parent, String message, int messageType, WarningType warningType) {
        showSuppressibleMessage(parent, message, messageType, warningType);
    }

    public static void showConfirmDialog(Component parent, String message, int messageType, WarningType warningType) {
        showSuppressibleMessage(parent, message, messageType, warningType);
    }

    public static void showSuppressibleMessageAsync(final Component parent, final String message, final int messageType, final WarningType warningType) {
        runLater(new Runnable() {
            public void run() {
                showSuppressibleMessage(parent, message, messageType, warningType);
            }
        });
    }

    /**
     * Asks with the given options.
     * @return the index of the chosen option, -1 if the dialog was closed
     */
    public static int showOptionDialog(Component parent, String message, String[] options, int messageType) {
        // options[0] is preselected, so options must not be empty.
        return MessageDialogs.showOptionDialog(parent, message, PRODUCT_TITLE, JOptionPane.DEFAULT_OPTION, messageType, null, options, options[0]);
    }

    /**
     * Asks a yes/no question with YES = 0 and NO = 1.
     * @param initialOption the preselected answer
     * @param closedOption the answer when the dialog is closed
     */
    public static int showOptionDialog(Component parent, String message, int initialOption, int closedOption, int messageType) {
        int result = MessageDialogs.showOptionDialog(parent, message, PRODUCT_TITLE, JOptionPane.DEFAULT_OPTION, messageType, null,
            MessageDialogs.OPTIONS, MessageDialogs.OPTIONS[initialOption]);
        // -1 means the dialog was closed without an answer.
        return result == -1 ? closedOption : result;
    }

    public static int askOption(Component parent, String message, String[] options, int messageType) {
        return showOptionDialog(parent, message, options, messageType);
    }

    public static int askOption2(Component parent, String message, String[] options, int messageType) {
        return showOptionDialog(parent, message, options, messageType);
    }

    public static int showConfirmDialog(Component parent, String message, String[] options, int messageType) {
        return showOptionDialog(parent, message, options, messageType);
    }

    /**
     * Asks for one of the constants of an enum.
     * @param initialValue the preselected answer
     * @param defaultValue the answer when the dialog is closed
     */
    public static <T extends Enum<T>> T askChoice(Component parent, String message, T initialValue, T defaultValue, int messageType) {
        return MessageDialogs.showEnumDialog(parent, message, PRODUCT_TITLE, JOptionPane.DEFAULT_OPTION, messageType, null, initialValue, defaultValue, false);
    }

    public static <T extends Enum<T>> T showOptionDialog(Component parent, String message, T initialValue, T defaultValue, int messageType) {
        return askChoice(parent, message, initialValue, defaultValue, messageType);
    }

    public static <T extends Enum<T>> T confirm(Component parent, String message, T initialValue, T defaultValue, int messageType) {
        return askChoice(parent, message, initialValue, defaultValue, messageType);
    }

    public static <T extends Enum<T>> T showConfirm(Component parent, String message, T initialValue, T defaultValue, int messageType) {
        return askChoice(parent, message, initialValue, defaultValue, messageType);
    }

    public static <T extends Enum<T>> T showYesNoDialog(Component parent, String message, T initialValue, T defaultValue, int messageType) {
        return askChoice(parent, message, initialValue, defaultValue, messageType);
    }

    public static boolean askYesNo(Component parent, String message, int messageType) {
        return askChoice(parent, message, YesNo.YES, YesNo.NO, messageType).isYes();
    }

    /**
     * Asks a question that the user can switch off. Once switched off, the initial value is the
     * answer without asking.
     */
    public static <T extends Enum<T>> T askChoiceWithSuppressKey(Component parent, String message, T initialValue, T defaultValue, int messageType, WarningType warningType) {
        WarningConfig config = getWarningConfig(warningType);
        if (config == null) {
            return askChoice(parent, message, initialValue, defaultValue, messageType);
        }
        if (!config.isEnabled()) {
            // When switched off, the initial value is returned without asking.
            return initialValue;
        }
        T result = MessageDialogs.showEnumDialog(parent, message, PRODUCT_TITLE, JOptionPane.DEFAULT_OPTION, messageType, null, initialValue, defaultValue, true);
        // Suppression is remembered only for the initial value, because that is the answer later
        // given without asking.
        if (result == initialValue) {
            rememberSuppression(config);
        }
        return result;
    }

    private static WarningConfig getWarningConfig(WarningType warningType) {
        if (warningType == null) {
            return null;
        }
        // Without a warning type there is no config, so the message is always shown.
        return ApplicationContext.getInstance().getSettings().getMessageFlags(warningType);
    }

    private static void rememberSuppression(WarningConfig config) {
        if (MessageDialogs.isDontShowAgainChecked()) {
            config.setEnabled(false);
            // Saved at once, not only on exit.
            ApplicationContext.getInstance().save();
        }
    }

    public static void showOutOfMemory() {
        showMessageLater(getActiveWindow(), PRODUCT_TITLE + " has run out of memory. Please close some sessions or windows\n" +
            "and increase the maximum heap size of " + PRODUCT_TITLE + ".", JOptionPane.ERROR_MESSAGE);
    }

    public static void handleOutOfMemory() {
        showOutOfMemory();
    }

    public static void handleError(Throwable t) {
        t.printStackTrace();
        showMessageLater(getActiveWindow(), "An error has occurred:\n" + t, JOptionPane.ERROR_MESSAGE);
    }

    // ------------------------------------------------------------------------------------------
    // help

    /**
     * Makes F1 on the component show the given help topic.
     */
    public static void enableHelp(JComponent component, final String topic) {
        component.putClientProperty(HELP_TOPIC_PROPERTY, topic);
        // The binding applies whenever focus is inside the component; the property name also
        // serves as the action key.
        component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), HELP_TOPIC_PROPERTY);
        component.getActionMap().put(HELP_TOPIC_PROPERTY, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                showHelp(topic);
            }
        });
    }

    public static void enableHelpKey(JRootPane rootPane, String topic) {
        enableHelp(rootPane, topic);
    }

    public static void registerHelp(JRootPane rootPane, String topic) {
        enableHelp(rootPane, topic);
    }

    public static void registerHelpKey(JRootPane rootPane, String topic) {
        enableHelp(rootPane, topic);
    }

    public static void registerHelpTopic(JComponent component, String topic) {
        enableHelp(component, topic);
    }

    public static void setHelpKey(JComponent component, String topic) {
        enableHelp(component, topic);
    }

    public static void setHelpTopic(JComponent component, String topic) {
        enableHelp(component, topic);
    }

    public static void installHelp(Component component, String topic) {
        if (component instanceof JComponent) {
            enableHelp((JComponent)component, topic);
        } else if (component instanceof javax.swing.RootPaneContainer) {
            enableHelp(((javax.swing.RootPaneContainer)component).getRootPane(), topic);
        }
    }

    public static void bindSettings(JComponent component, String topic) {
        enableHelp(component, topic);
    }

    public static void enableHelpOnButton(JButton button, final String topic) {
        button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHelp(topic);
            }
        });
    }

    public static void showHelp(JRootPane rootPane, String topic) {
        showHelp(topic);
    }

    /**
     * The help pages are not part of this installation, so the topic can only be named.
     */
    public static void showHelp(String topic) {
        showMessage(getActiveWindow(), "The help topic \"" + topic + "\" is not available in this installation.",
            JOptionPane.INFORMATION_MESSAGE);
    }
}
