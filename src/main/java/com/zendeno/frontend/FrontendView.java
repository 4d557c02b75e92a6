/*
 * Provides the common base of the profiler's top-level windows. initWindow builds the actions,
 * menu bar, tool bar and main panel in a fixed order, and subclasses add their own menus, tool
 * items and content through empty hook methods. View-specific menu items and tool bar buttons are
 * swapped in and out as views change. The start center loop turns the user's choice into a session
 * or comparison window and moves state between windows. Class sources open in the built-in viewer
 * or an external command, with archive entries extracted to temporary files cached in static
 * state.
 */
package com.zendeno.frontend;

import com.zendeno.frontend.window.SessionStore;
import com.ui.core.CloseListener;
import com.ui.core.CloseRequest;
import com.dalvarel.LicenseType;
import com.io.files.FileUtil2;
import com.ui.platform.IdentitySet;
import com.ui.widgets.BusyDialogs;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.MenuToggle;
import com.ui.widgets.ShortcutMenu;
import com.ui.widgets.ToolbarAction;
import com.ui.widgets.WindowChoice;
import com.zendeno.frontend.window.ui.FrontendListener;
import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.ui.ViewContext;
import com.zendeno.frontend.views.actions.DockAction;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.sessionpanels.QuickStartDialog;
import com.zendeno.frontend.sessionpanels.StartCenter;
import com.zendeno.frontend.license.EvaluationDialog;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.jvm.JvmRegistry;
import com.zendeno.frontend.settings2.jvm.JvmVendor;
import com.zendeno.frontend.settings2.jvm.JvmVersion;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.config.ProfilerSettings;
import com.zendeno.frontend.settings2.types.SessionType;
import com.zendeno.frontend.classviewer.ClassViewer;
import com.zendeno.frontend.classviewer.SourceLocation;
import com.zendeno.frontend.actions2.AboutAction;
import com.zendeno.frontend.actions2.ConvertLocalToOfflineAction;
import com.zendeno.frontend.actions2.ConvertLocalToRedistributedAction;
import com.zendeno.frontend.actions2.ConvertLocalToRemoteAction;
import com.zendeno.frontend.actions2.GeneralSettingsAction;
import com.zendeno.frontend.actions2.CheckForUpdateAction;
import com.zendeno.frontend.actions2.EmailSalesAction;
import com.zendeno.frontend.actions2.EnterLicenseKeyAction;
import com.zendeno.frontend.actions2.HelpContentsAction;
import com.zendeno.frontend.actions2.MailAction;
import com.zendeno.frontend.actions2.NewAppletIntegrationAction;
import com.zendeno.frontend.actions2.NewInstall4jIntegrationAction;
import com.zendeno.frontend.actions2.NewRemoteIntegrationAction;
import com.zendeno.frontend.actions2.NewServerIntegrationAction;
import com.zendeno.frontend.actions2.NewSessionAction;
import com.zendeno.frontend.actions2.NewWindowAction;
import com.zendeno.frontend.window.ModelPanelBase;
import com.zendeno.frontend.window.WindowBase;
import com.zendeno.frontend.window.actions.OpenRecentAction;
import com.zendeno.frontend.actions2.PurchaseOnlineAction;
import com.zendeno.frontend.actions2.ScreencastsAction;
import com.zendeno.frontend.actions2.ShowQuickstartAction;
import com.zendeno.frontend.actions2.StartCenterAction;
import com.zendeno.frontend.actions2.SupportMailAction;
import com.zendeno.frontend.actions2.ViewSettingsAction;
import com.zendeno.frontend.actions2.WebsiteAction;
import com.zendeno.frontend.actions2.ViewExportAction;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.apache.oro.text.regex.Perl5Compiler;

/**
 * A window is built by initWindow. The abstract members give each subclass its title, menu name,
 * panel, status and busy display, and the choice made on close. As a CloseListener it clears the
 * panel's selection in onClose.
 */
public abstract class FrontendView extends WindowBase implements CloseListener{
	/**
	 * These shared empty arrays are the starting values of menuItems and toolBarButtons, so the
	 * first setMenus or setButtons call removes nothing.
	 */
	public static final JMenuItem[] EMPTY_MENU_ITEMS = new JMenuItem[0];
	public static final JButton[] EMPTY_BUTTONS = new JButton[0];
	public static final Icon CLOSE_ICON = FrontendApplication.loadIcon("close_window_16.png");
	
	private static final int DEFAULT_WIDTH = 1200;
	private static final int DEFAULT_HEIGHT = 900;
	/**
	 * There is one cascade for all windows, and getCascade returns it, so every window of any
	 * subclass gets the same object.
	 */
	private static BaseFrame.Cascade sharedCache = new BaseFrame.Cascade();
	// Archive entries already extracted to temporary files, keyed by "archive!entry"
	private static Map<String,String> extractedPaths = new HashMap<String, String>();

	/**
	 * Each registered action is keyed by its runtime class, so registering a second action of the
	 * same class replaces the first.
	 */
	private Map<Class,Action> actionsByClass = new HashMap<Class, Action>();
	private JToolBar toolBar;
	private JMenu viewMenu;
	/**
	 * These are the view items and buttons currently installed. They are kept so the next setMenus
	 * or setButtons call removes exactly these before adding the new set.
	 */
	private JMenuItem menuItems[] = EMPTY_MENU_ITEMS;
	private AbstractButton toolBarButtons[] = EMPTY_BUTTONS;
	/**
	 * These hold items or buttons handed in before createMenuBar or createToolBar has run. Those
	 * methods apply them once the menu or tool bar exists.
	 */
	private JMenuItem[] pendingMenuItems;
	private AbstractButton[] pendingButtons;
	private StartCenterAction startCenterAction;
	private OpenRecentAction openRecentAction;
	private NewSessionAction newSessionAction;
	private NewServerIntegrationAction newServerIntegrationAction;
	private NewRemoteIntegrationAction newRemoteIntegrationAction;
	private NewAppletIntegrationAction newAppletIntegrationAction;
	private NewInstall4jIntegrationAction newInstall4jIntegrationAction;
	private ConvertLocalToRemoteAction convertLocalToRemoteAction;
	private ConvertLocalToOfflineAction convertLocalToOfflineAction;
	private ConvertLocalToRedistributedAction convertLocalToRedistributedAction;
	private ViewSettingsAction toolbarViewAction;
	private ViewExportAction updatesAction;
	private GeneralSettingsAction settingsAction;
	private ShowQuickstartAction showQuickstartAction;
	private NewWindowAction newWindowAction;
	/**
	 * Close and exit are both WindowAction instances. Their shared actionPerformed tells them
	 * apart by comparing identity against these two fields.
	 */
	private WindowAction closeAction;
	private WindowAction exitAction;
	private EnterLicenseKeyAction supportAction;
	private HelpContentsAction helpContentsAction;
	private ScreencastsAction screencastsAction;
	private WebsiteAction webAction;
	private PurchaseOnlineAction docsAction;
	private MailAction contactSupportAction;
	private MailAction contactSalesAction;
	private AboutAction aboutAction;
	private CheckForUpdateAction checkForUpdateAction;

	private StartCenter startCenter;
	private QuickStartDialog quickStartDialog;
	private ClassViewer sourceViewer;
	private ViewContext hintPanel;
	
	/**
	 * The set is synchronized so listeners can be added or removed from other threads.
	 * notifyListeners skips null entries.
	 */
	private Set<FrontendListener> listeners = Collections.synchronizedSet(new IdentitySet<FrontendListener>());

	
    @Override
	public BaseFrame.Cascade getCascade() {
		return sharedCache;
	}


	/**
	 * Old buttons are removed first, each together with the separator whose index was recorded on
	 * it. New buttons are appended at the end, and a button carrying the spacer property gets a
	 * separator before it. For example, with 5 components present, a spacer button records
	 * spacerIndex 5, the separator goes to index 5 and the button to 6. The tool bar is then
	 * revalidated and repainted so the change shows at once.
	 */
	public static void setToolBarButtons(JToolBar toolBar, AbstractButton[] oldButtons, AbstractButton[] newButtons) {
        // remove in reverse order so that the recorded separator indices stay valid
        for (int i = oldButtons.length - 1; i >= 0; i--) {
            AbstractButton button = oldButtons[i];
            Integer spacerIndex = (Integer)button.getClientProperty("spacerIndex");
            if (spacerIndex != null) {
                toolBar.remove(spacerIndex.intValue());
                toolBar.putClientProperty("spacerIndex", null);
            }
            toolBar.remove(button);
        }

        for (AbstractButton button : newButtons) {
            if (button.getClientProperty("spacer") != null) {
                button.putClientProperty("spacerIndex", toolBar.getComponentCount());
                toolBar.addSeparator();
            }
            toolBar.add(button);
            button.setRolloverEnabled(true);
        }

        toolBar.revalidate();
        toolBar.repaint();
    }

       
	/**
	 * View items are kept at the top of the menu, inserted from index 0. An item with the spacer
	 * property first gets a separator at the current index, and that position is stored as its
	 * spacerIndex. For items A and B where only B has the property, A goes to 0, the separator to
	 * 1 (B's spacerIndex is 1), and B to 2. Removing in reverse takes B's separator and B before
	 * A, so each recorded index still points at its separator. Tooltips are cleared on every new
	 * item.
	 */
	public static void setMenuItems(JMenu menu, JMenuItem[] oldItems, JMenuItem[] newItems) {
		// Locking on the menu keeps two calls on the same menu from interleaving their removals
		// and insertions.
		synchronized (menu) {
            for (int i = oldItems.length - 1; i >= 0; i--) {
                JMenuItem item = oldItems[i];
                Integer spacerIndex = (Integer)item.getClientProperty("spacerIndex");
                if (spacerIndex != null) {
                    menu.remove(spacerIndex.intValue());
                }
                menu.remove(item);
            }
            
            int idx = 0;
            for (JMenuItem item : newItems) {
                if (item.getClientProperty("spacer") != null) {
                    menu.insertSeparator(idx);
                    item.putClientProperty("spacerIndex", idx++);
                }
                menu.insert(item, idx++);
                item.setToolTipText(null);
            }
        }
    }

	
	/**
	 * On small screens the window is 1000 by 780; otherwise it uses DEFAULT_WIDTH by
	 * DEFAULT_HEIGHT, 1200 by 900.
	 */
	@Override
	protected int getPreferredWidth() {
		return FrontendApplication.isSmallScreen() ? 1000 : DEFAULT_WIDTH;
	}


	@Override
	protected int getPreferredHeight() {
		return FrontendApplication.isSmallScreen() ? 780 : DEFAULT_HEIGHT;
	}
	
	public boolean allowsDocking() {
		return true;
	}

	/**
	 * A second part of the title, for example the section shown; null if there is none.
	 */
	public String getSubtitle() {
		return null;
	}

	/**
	 * The frame that holds the window, as the owner of its dialogs.
	 */
	public BaseFrame getWindow() {
		return getFrame();
	}
	
	public abstract void setBusy(boolean isBusy);

	public abstract void refresh();

	protected abstract String getTitleText();
	
	protected abstract String getMenuName();

	public abstract ModelPanelBase getPanel();

	/**
	 * Session state, status bar and panel are all the same object here; getSessionState and
	 * getStatusBar both return getPanel.
	 */
	public ModelPanelBase getSessionState() {
		return getPanel();
	}

	/**
	 * The action that gets current data for the window's views.
	 */
	public ToolbarAction getRefreshAction() {
		// This is the ViewExportAction built in createActions, the same object getUpdatesAction
		// returns. It is null until createActions has run.
		return updatesAction;
	}

	public ModelPanelBase getStatusBar() {
		return getPanel();
	}

	/**
	 * Hands the event to every view of this window.
	 */
	public void fireEvent(ChartEvent event) {
		// The views come from the application's registry for this window, so a view not registered
		// there gets no event.
		for (DockableView view : FrontendApplication.getRegisteredViews(this)) {
			view.onEvent(event);
		}
	}

	public void registerDockAction(DockAction action, DockableView view) {
		addPanel(action, view);
	}

	@Override
	public String getViewTitle() {
		String subtitle = getSubtitle();
		// For title text "Session" and subtitle "Heap" the result is "Session - Heap"; with no
		// subtitle it is the title text alone.
		return subtitle == null ? getTitleText() : getTitleText() + " - " + subtitle;
	}
	
	public abstract void addItem(DockableView panel);

	public abstract void removeItem(DockableView panel);
	
	/**
	 * This is null when createWindowSet did not create a start center, that is in embedded mode or
	 * with buffered panels.
	 */
	public StartCenter getWindowSet() {
		return startCenter;
	}

	public StartCenter getStartCenter() {
		return getWindowSet();
	}

	/**
	 * Called before another window is opened from this one. Plain windows have nothing to prepare.
	 */
	public void prepareForNewWindow() {
	}

	/**
	 * After the start center a window is kept if it shows something or is the application's only
	 * window; an empty additional window is closed.
	 */
	@Override
	public boolean isHidden() {
		// isCloseable returns true in this class, so unless a subclass overrides it this is true.
		// runWindowLoop closes the window through the application only when this is false.
		return isCloseable() || FrontendApplication.getInstance().getWindows().size() <= 1;
	}

	public abstract void setTitle(String title);
	
	public abstract void setStatus(String text);

	public ClassViewer getSourceViewer() {
		return sourceViewer;
	}

	public abstract WindowChoice getCloseResult();

	public JToolBar getToolBar() {
		return toolBar;
	}


	public JMenu getViewMenu() {
		return viewMenu;
	}
	

	public NewSessionAction getNewSessionAction() {
		return newSessionAction;
	}



	public NewServerIntegrationAction getNewServerIntegrationAction() {
		return newServerIntegrationAction;
	}



	public NewRemoteIntegrationAction getNewRemoteIntegrationAction() {
		return newRemoteIntegrationAction;
	}

	
	public NewAppletIntegrationAction getNewAppletIntegrationAction() {
		return newAppletIntegrationAction;
	}

	
	public NewInstall4jIntegrationAction getNewInstall4jIntegrationAction() {
		return newInstall4jIntegrationAction;
	}

	
	public ConvertLocalToRemoteAction getConvertLocalToRemoteAction() {
		return convertLocalToRemoteAction;
	}

	
	public ConvertLocalToOfflineAction getConvertLocalToOfflineAction() {
		return convertLocalToOfflineAction;
	}
	
	
	public ConvertLocalToRedistributedAction getConvertLocalToRedistributedAction() {
		return convertLocalToRedistributedAction;
	}
	

	public WebsiteAction getWebAction() {
		return webAction;
	}

	
	public PurchaseOnlineAction getDocsAction() {
		return docsAction;
	}

	
	public GeneralSettingsAction getSettingsAction() {
		return settingsAction;
	}


	public StartCenterAction getStartCenterAction() {
		return startCenterAction;
	}


	public ToolbarAction getHelpContentsAction() {
		return helpContentsAction;
	}
	
	
	public ScreencastsAction getScreencastsAction() {
		return screencastsAction;
	}


	public MailAction getContactSupportAction() {
		return contactSupportAction;
	}

	
	public MailAction getContactSalesAction() {
		return contactSalesAction;
	}


	public CheckForUpdateAction getCheckForUpdateAction() {
		return checkForUpdateAction;
	}


	public ViewSettingsAction getToolbarViewAction() {
		return toolbarViewAction;
	}


	public ViewExportAction getUpdatesAction() {
		return updatesAction;
	}


	public ViewContext getHintPanel() {
		return hintPanel;
	}


	public void addListener(FrontendListener listener) {
		listeners.add(listener);
	}
	
	
	public void removeListener(FrontendListener listener) {
		listeners.remove(listener);
	}

	
	public void notifyListeners() {
		// Each listener's onChanged runs on the calling thread, in the set's iteration order; null
		// entries are skipped.
		for (FrontendListener listener : listeners) {
			if (listener != null) {
				listener.onChanged();
			}
		}
	}
	
		
	public void setButtons(AbstractButton[] buttons) {
		if (toolBar == null) { pendingButtons = buttons; return; } // views built before the tool bar: added by createToolBar
		pendingButtons = null;
		// The old buttons are replaced with the new ones, and the new array is then remembered as
		// the set to remove next time.
		setToolBarButtons(toolBar, toolBarButtons, buttons);
		toolBarButtons = buttons;
	}

	
	public void setMenus(JMenuItem[] items) {
		if (viewMenu == null) { pendingMenuItems = items; return; } // views built before the menus: added by createMenuBar
		pendingMenuItems = null;
		// Works like setButtons: the installed items are swapped, and the new array becomes the
		// set the next call removes.
		setMenuItems(viewMenu, menuItems, items);
		menuItems = items;
	}


	public void revalidateToolBar() {
		// This does nothing until createToolBar has created the tool bar.
		if (toolBar == null) {
			return;
		}
		toolBar.revalidate();
		toolBar.repaint();
	}


	public void showSessions() {
		setActive(true);
		FrontendApplication.getInstance().showSessions();
	}


	/**
	 * Activates this window and runs the start center loop from it. The loop dereferences the
	 * start center, so this only works where createWindowSet created one.
	 */
	public void showWindowSet() {
		setActive(true);
		runWindowLoop();
	}


	public void showSettingsWindow() {
		setActive(true);
		showSettings();
	}


	public void repaintAll() {
		// The content pane and menu bar are painted synchronously instead of queuing a repaint, so
		// the result is on screen when the call returns. The menu bar must already be set, so this
		// belongs after initWindow.
		JComponent component = (JComponent)getContentPane();
		component.paintImmediately(0, 0, component.getWidth(), component.getHeight());
		component = getJMenuBar();
		component.paintImmediately(0, 0, component.getWidth(), component.getHeight());
	}


	public boolean checkEvaluation() {
		// The evaluation dialog is shown only for an evaluation license, and the method returns
		// true in every case.
		if (ApplicationContext.getInstance().getLicense().getType() == LicenseType.EVAL) {
			new EvaluationDialog(this).setVisible(true);
		}
		return true;
	}


	public void showHint(String text) {
		// The hint window is created on first use and reused afterwards. The new text is set
		// first; a window already showing is then brought to front, otherwise it is made visible.
		if (hintPanel == null) {
			hintPanel = new ViewContext(this);
		}
		hintPanel.setText(text);
		if (hintPanel.isShowing()) {
			hintPanel.bringToFront();
		} else {
			hintPanel.setVisible(true);
		}
	}


	/**
	 * Builds a source path and class path from the session and its JVM configuration. It then
	 * opens the class in the built-in viewer, or in the configured external command. For remote
	 * sessions neither the JDK source archive nor the configured runtime jar is added.
	 */
	public void openSource(String packageName, String className, String jarPath, String originalJarFile, boolean jre, ProfilingSession session) {
		ProfilerSettings settings = ApplicationContext.getInstance().getSettings();
		JavaVmConfig config = settings.findJvmConfiguration(session.getJvmConfigId());
		ArrayList<String> sourcePath = new ArrayList<String>();
		// for local JDK sessions, the JDK's own source archive comes first in the source path
		if (config != null && session.getSessionType() != SessionType.REMOTE && !config.isJre()) {
			// Vendor and version are looked up in the JVM registry; if either is unknown, no JDK
			// source is added. For source file src.zip and prefix lib, the entry becomes
			// JAVA_HOME/src.zip!lib; with an empty prefix it is just JAVA_HOME/src.zip.
			JvmVendor vendor = JvmRegistry.getDefault().findVendor(config.getVendor());
			if (vendor != null) {
				JvmVersion version = vendor.findVersionByPrefix(config.getVersion());
				if (version != null) {
					String srcZip = version.getSrcFileName();
					String prefix = version.getSrcFileDirPrefix();
					if (prefix.length() > 0) {
						srcZip = srcZip + "!" + prefix;
					}
					sourcePath.add(new File(config.getJavaHome(), srcZip).toString());
				}
			}
		}
		sourcePath.addAll(session.getSourcePaths());
		ArrayList<String> fullClassPath = new ArrayList<String>();
		if (config != null && session.getSessionType() != SessionType.REMOTE) {
			fullClassPath.add(config.getRuntimeJarPath());
		}
		fullClassPath.addAll(session.getClassPaths());
		// The session's own jar path joins the class path only if it ends in .jar in any letter
		// case, for example App.JAR.
		String fullJarFile = session.getJarPath();
		if (fullJarFile.toLowerCase().endsWith(".jar")) {
			fullClassPath.add(fullJarFile);
		}
		// A blank command, or a class from the JRE, goes to the built-in viewer, which is then
		// activated. Every other case runs the external command.
		String viewerCommand = settings.getExternalSourceViewerCommand();
		viewerCommand = viewerCommand.trim();
		if (viewerCommand.trim().length() == 0 || jre) {
			showSourceViewer(packageName, className, jarPath, originalJarFile, sourcePath, fullClassPath, jre, true);
		} else {
			openExternalViewer(viewerCommand, packageName, className, jarPath, originalJarFile, sourcePath, fullClassPath);
		}
	}


	public void showSettings() {
		// The dialog is created once and reused on later calls.
		if (quickStartDialog == null) {
			quickStartDialog = new QuickStartDialog(this);
		}
		quickStartDialog.setVisible(true);
	}


	/**
	 * Shows the start center until a choice is handled. Results 1 and 2 lead to a session window,
	 * 3 to a comparison window, and any other result ends the loop at once. When openWindow
	 * returns null, the result is set to 0 and continue jumps to the while test. There
	 * handleResult(0) is false, so the start center shows again while the current window is still
	 * this one. The loop also ends once the choice moved to another window.
	 */
	public void runWindowLoop() {
		StartCenter windowSet = getWindowSet();
		windowSet.setBounds(windowSet.getCenteredBounds());
		int result = 0;
		FrontendView currentWindow = this;
		do {
			if (currentWindow != this) {
				currentWindow.setActive(false);
			}
			windowSet.setVisible(true);
			// The result is read right after setVisible returns.
			result = windowSet.getResult();
			Class windowClass = windowClassFor(result);
			if (windowClass == null) {
				break;
			}
			FrontendView nextWindow = openWindow(windowClass, currentWindow);
			if (nextWindow == null) {
				result = 0;
				continue;
			}
			else {
				currentWindow = nextWindow;
			}
		}
		while (!handleResult(result, currentWindow, windowSet) && currentWindow == this);
		// After the loop, the window is closed through the application unless isHidden says it
		// should stay.
		if (!isHidden()) {
			FrontendApplication.getInstance().closeWindow(this, true);
		}
	}


	@Override
	public void onClose(CloseRequest request) {
		// A close request clears the panel's selection.
		getPanel().setSelected(null);
	}


	// maps the start center result to the window class that handles it
	private Class windowClassFor(int result) {
		// Results 1 and 2 share SessionWindow; handleResult tells them apart afterwards.
		switch (result) {
			case 1:
			case 2: {
				return SessionWindow.class;
			}
			case 3: {
				return ComparisonFrontend.class;
			}
		}
		return null;
	}


	private boolean handleResult(int result, FrontendView window, StartCenter windowSet) {
		// A true return ends runWindowLoop. Result 1 opens the session selected in the start
		// center and 2 the snapshot dialog, and their boolean results decide. Result 0 keeps the
		// loop going; 3 and any other value end it. The cast holds because openWindow returns an
		// instance of the class windowClassFor chose, SessionWindow for 1 and 2.
		switch (result) {
			case 1: {
				return ((SessionWindow)window).openSession(windowSet.getSelectedSession());
			}
			case 2: {
				return ((SessionWindow)window).openSnapshotDialog();
			}
			case 0: {
				return false;
			}
			case 3: {
				return true;
			}
			default: {
				return true;
			}
		}
	}


	/**
	 * Decides where the chosen kind of window appears, following the close result the current
	 * window reports. CANCEL gives null. THIS_WINDOW refreshes the current window and reuses it if
	 * it is already of the wanted class, or else reuses this window if that fits. Otherwise a new
	 * instance is made reflectively and added to the application. A reused current window is
	 * returned without any state transfer.
	 */
	private FrontendView openWindow(Class windowClass, FrontendView currentWindow) {
		WindowChoice choice = currentWindow.getCloseResult();
		if (choice == WindowChoice.CANCEL) {
			return null;
		}
		if (choice == WindowChoice.THIS_WINDOW) {
			currentWindow.refresh();
		}
		FrontendView window;
		if (choice == WindowChoice.THIS_WINDOW && windowClass.isInstance(currentWindow)) {
			return currentWindow;
		}
		else {
			if (choice == WindowChoice.THIS_WINDOW && windowClass.isInstance(this)) {
				window = this;
			}
			else {
				try {
					// Reflection needs an accessible no-argument constructor, and any failure is
					// rethrown unchecked.
					window = (FrontendView)windowClass.newInstance();
					window.getFrame().setIgnoreResize(true);
					FrontendApplication.getInstance().addWindow(window);
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		// A new window is only activated. In the other cases the current window's state moves into
		// the target, and the current window is deactivated or closed.
		if (choice == WindowChoice.NEW_WINDOW) {
			window.setActive(true);
		}
		else {
			transferWindow(window, currentWindow);
		}
		return window;
	}


	private void transferWindow(FrontendView window, FrontendView currentWindow) {
		// State is copied before the switch so the target shows what the old window showed. This
		// window is only deactivated, while any other window is closed through the application.
		window.applyState(currentWindow.getState());
		window.setActive(true);
		if (currentWindow == this) {
			currentWindow.setActive(false);
		}
		else {
			FrontendApplication.getInstance().closeWindow(currentWindow, true);
		}
	}


	/**
	 * Order matters here. The icon size mode is set before any action or button is built, and
	 * actions must exist before the menus and tool bar use them. The View menu must exist before
	 * an embedded tool bar wraps it in a MenuToggle. The tool bar must exist before createContent
	 * places it and before registerCloseHandler installs its popup.
	 */
	protected void initWindow(boolean startCenter) {
		ToolbarAction.setSizeMode(null, ApplicationContext.getInstance().getSettings().getIconMode());
		createActions();
		createWindowSet();
		createMenuBar();
		createToolBar();
		createContent(startCenter);
		registerCloseHandler();
	}


	protected void createActions() {
		// Each action is stored in its field and registered by class. The support and sales mail
		// actions have different classes, so both stay in the map.
		registerAction(newSessionAction = new NewSessionAction(this));
		registerAction(newServerIntegrationAction = new NewServerIntegrationAction(this));
		registerAction(newRemoteIntegrationAction = new NewRemoteIntegrationAction(this));
		registerAction(newAppletIntegrationAction = new NewAppletIntegrationAction(this));
		registerAction(newInstall4jIntegrationAction = new NewInstall4jIntegrationAction(this));
		registerAction(convertLocalToRemoteAction = new ConvertLocalToRemoteAction(this));
		registerAction(convertLocalToOfflineAction = new ConvertLocalToOfflineAction(this));
		registerAction(convertLocalToRedistributedAction = new ConvertLocalToRedistributedAction(this));
		registerAction(openRecentAction = new OpenRecentAction());
		registerAction(toolbarViewAction = new ViewSettingsAction(this));
		registerAction(updatesAction = new ViewExportAction());
		registerAction(settingsAction = new GeneralSettingsAction(getFrame()));
		registerAction(showQuickstartAction = new ShowQuickstartAction(this));
		registerAction(startCenterAction = new StartCenterAction(this));
		registerAction(newWindowAction = new NewWindowAction(this));
		registerAction(supportAction = new EnterLicenseKeyAction(getFrame()));
		registerAction(webAction = new WebsiteAction(FrontendApplication.frontendUrl));
		registerAction(docsAction = new PurchaseOnlineAction());
		registerAction(contactSupportAction = new SupportMailAction("Contact Support"));
		registerAction(contactSalesAction = new EmailSalesAction("Contact Sales"));
		registerAction(checkForUpdateAction = new CheckForUpdateAction(getFrame()));
		registerAction(helpContentsAction = new HelpContentsAction(this));
		registerAction(screencastsAction = new ScreencastsAction());
		registerAction(aboutAction = new AboutAction(getFrame()));
		
		// Close and exit are not registered; WindowAction handles them itself.
		closeAction = new WindowAction("Close Window", CLOSE_ICON);
		closeAction.putValue(Action.SHORT_DESCRIPTION, "Close the current window");
		
		exitAction = new WindowAction("Exit ZendeNo", FrontendApplication.EXIT_ICON);
		exitAction.putValue(Action.SHORT_DESCRIPTION, "Close all profiling sessions and exit ZendeNo");
	}


	protected void createWindowSet() {
		FrontendApplication app = FrontendApplication.getInstance();
		// No start center is made in embedded mode or with buffered panels, so getWindowSet then
		// returns null.
		if (!app.isEmbedded() && !app.usesBufferedPanels()) {
			startCenter = new StartCenter(this);
		}
	}


	private void createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		// In embedded mode the View menu is still built but not put on the menu bar; createToolBar
		// reaches it through a MenuToggle instead.
		boolean embedded = FrontendApplication.getInstance().isEmbedded();
		JMenu menu = new ShortcutMenu(getMenuName());
		addFileMenuItems(menu);
		JMenuItem item = menu.add(closeAction);
		// Close uses the platform menu shortcut with W. Exit uses the shortcut plus Alt with X.
		bindAction(item, closeAction, KeyStroke.getKeyStroke(KeyEvent.VK_W, ShortcutMenu.menuShortcutMask));
		item = menu.add(exitAction);
		bindAction(item, exitAction, KeyStroke.getKeyStroke(KeyEvent.VK_X, ShortcutMenu.menuShortcutMask | InputEvent.ALT_MASK));
		menuBar.add(menu);
		viewMenu = new ShortcutMenu("View");
		viewMenu.setMnemonic('V');
		// The separator goes in first, so view items inserted from index 0 by setMenuItems sit
		// above it and above the tool bar view item.
		viewMenu.addSeparator();
		item = viewMenu.add(toolbarViewAction);
		bindAction(item, toolbarViewAction, KeyStroke.getKeyStroke(KeyEvent.VK_T, ShortcutMenu.menuShortcutMask));
		if (!embedded) {
			menuBar.add(viewMenu);
		}
		addExtraMenus(menuBar);
		menuBar.add(getWindowMenu());
		JMenu helpMenu = new ShortcutMenu("Help");
		helpMenu.setMnemonic('H');
		item = helpMenu.add(helpContentsAction);
		bindAction(item, helpContentsAction, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		item = helpMenu.add(showQuickstartAction);
		bindAction(item, showQuickstartAction, KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.SHIFT_MASK));
		helpMenu.add(screencastsAction);
		helpMenu.addSeparator();
		helpMenu.add(checkForUpdateAction);
		helpMenu.addSeparator();
		helpMenu.add(docsAction);
		helpMenu.add(contactSalesAction);
		helpMenu.add(contactSupportAction);
		helpMenu.add(webAction);
		helpMenu.addSeparator();
		helpMenu.add(supportAction);
		helpMenu.add(aboutAction);
		menuBar.add(helpMenu);
		setJMenuBar(menuBar);
		// Items handed to setMenus before the View menu existed are applied now.
		if (pendingMenuItems != null) setMenus(pendingMenuItems);
	}

	
	protected void addExtraMenus(JMenuBar bar) {
	}


	protected void addFileMenuItems(JMenu menu) {
		JMenuItem item = menu.add(startCenterAction);
		bindAction(item, startCenterAction, KeyStroke.getKeyStroke(KeyEvent.VK_O, ShortcutMenu.menuShortcutMask));
		item = menu.add(newWindowAction);
		bindAction(item, newWindowAction, KeyStroke.getKeyStroke(KeyEvent.VK_O, ShortcutMenu.menuShortcutMask | InputEvent.ALT_MASK));
		menu.add(openRecentAction);
		menu.addSeparator();
	}


	/**
	 * The keystroke goes both onto the menu item and into the action's ACCELERATOR_KEY value, so
	 * other components built from the action can read it too.
	 */
	protected void bindAction(JMenuItem item, Action action, KeyStroke accelerator) {
		item.setAccelerator(accelerator);
		action.putValue(Action.ACCELERATOR_KEY, accelerator);
	}


	protected void createToolBar() {
		boolean embedded = FrontendApplication.getInstance().isEmbedded();
		// The tool bar is not floatable, so it stays at the north edge of the main panel.
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		if (embedded) {
			MenuToggle button = new MenuToggle(viewMenu);
			toolBar.add(button);
		}
		// Subclass items come before the fixed view settings and help buttons. View buttons from
		// setButtons are appended after the last separator, including any pending ones applied
		// below.
		addExtraToolItems(toolBar, embedded);
		toolBar.add(toolbarViewAction.createButton(true));
		toolBar.addSeparator();
		toolBar.add(helpContentsAction.createButton(true));
		toolBar.addSeparator();
		if (pendingButtons != null) setButtons(pendingButtons);
	}	


	protected void addExtraToolItems(JToolBar toolBar, boolean embedded) {
	}


	protected void createContent(boolean startCenter) {
		// The title, the initial state and initialize run before the main panel is built. The tool
		// bar goes to the north edge, and subclasses add the rest through addExtraContent.
		setFrameTitle(getTitleText());
		applyState(getInitialState(startCenter));
		initialize();
		
		JPanel mainPanel;
		// With buffered panels, the main panel is a BufferedPanel, whose getGraphics draws into an
		// offscreen image.
		if (FrontendApplication.getInstance().usesBufferedPanels()) {
			mainPanel = new BufferedPanel();
		}
		else {
			mainPanel = new JPanel();
		}
		
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(toolBar, BorderLayout.NORTH);
		addExtraContent(mainPanel);
		setMainPanel(mainPanel);
	}

	
	protected void addExtraContent(JPanel mainPanel) {
	}

	
	public void writeState(PrintWriter writer) {
	}


	protected void registerCloseHandler() {
		// Swing is told to do nothing on close, so the listener below decides. It hands the window
		// to the application's closeWindow with false, just as the close action does.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				FrontendApplication.getInstance().closeWindow(FrontendView.this, false);
			}
		});
		// The SessionStore popup is installed on the tool bar except in embedded mode with the
		// quick start turned off.
		if (!FrontendApplication.getInstance().isEmbedded() ||
				FrontendApplication.getInstance().getStartupSettings().isShowQuickstart()) {
			new SessionStore().installPopup(toolBar);
		}
	}
	
	
	protected void registerAction(Action action) {
		// Keyed by runtime class, so only one action per class is kept.
		actionsByClass.put(action.getClass(), action);
	}
	
	
	public void addPanel(DockAction action, DockableView panel) {
		// Only the dock action is used here; it becomes the window menu's placeholder action.
		getWindowMenu().setPlaceholderAction(action);
	}
	
	
	// substitutes $FILE and $LINE in the configured command and runs it
	private void openExternalViewer(String commandTemplate, String packageName, String name, String jarPath, String originalJarFile, ArrayList<String> sourcePath, ArrayList<String> classPath) 
	{
		// Names are cut at the first $, so Outer$Inner is looked up as Outer, since a nested class
		// lives in its outer class's source file.
		String simpleName = name;
		int idx = name.indexOf('$');
		if (idx > -1) {
			simpleName = name.substring(0, idx);
		}
		SourceLocation location = SourceLocation.locate(packageName, simpleName, sourcePath, classPath, null);
		// If no location is found, the error names the full class: com.a.B, or just B in the
		// default package.
		if (location == null) {
			String fullClassName = packageName.length() == 0 ? name : packageName + "." + name;
			FrontendApplication.showMessage(getFrame(), "The class " + fullClassName + "\ncould not be found in the source path.", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String canonicalPath;
		// Archive sources are extracted to a temporary file first. For package com.a, class B and
		// entry prefix src the entry name is src/com/a/B.java; with no prefix it is com/a/B.java.
		if (location.isArchive()) {
			String zipPath = location.getPath();
			String basePath = location.getEntryPrefix();
			if (basePath.length() > 0) {
				basePath = basePath + "/";
			}
			canonicalPath = extractZipEntry(zipPath, basePath + packageName.replace('.', '/') + "/" + simpleName + ".java");
			if (canonicalPath == null) {
				return;
			}
		}
		else {
			canonicalPath = location.getSourceFile().getPath();
		}
		// The path is escaped before use because replaceAll treats characters such as $ and \ in
		// the replacement specially. It is also wrapped in quotes in the command text shown in
		// error messages.
		String command = commandTemplate.replaceAll("\\$FILE", "\"" + Perl5Compiler.quotemeta(canonicalPath) + "\"");
		// Each whitespace-separated part of the template is one argument, so the substituted
		// path stays a single argument even if it contains spaces.
		String[] commandArgs = commandTemplate.split("\\s+");
		for (int i = 0; i < commandArgs.length; i++) {
			commandArgs[i] = commandArgs[i].replace("$FILE", canonicalPath);
		}
		// $LINE is filled only when it is found at an index above 1 of the substituted command.
		// The built-in viewer then shows the class without being activated, and its source panel
		// supplies the line number. That number replaces $LINE in both the display text and the
		// arguments.
		if (command.indexOf("$LINE") > 1) {
			showSourceViewer(packageName, name, jarPath, originalJarFile, sourcePath, classPath, false, false);
			String line = String.valueOf(sourceViewer.getSourcePanel().getLine());
			command = command.replaceAll("\\$LINE", line);
			for (int i = 0; i < commandArgs.length; i++) {
				commandArgs[i] = commandArgs[i].replace("$LINE", line);
			}
		}
		try {
			// exec with an argument array starts the program directly, without a shell, so the
			// path needs no quoting here.
			Runtime.getRuntime().exec(commandArgs);
		}
		catch (IOException e) {
			// Only a failure to start the process is reported. The message shows the command text
			// with the quoted path.
			FrontendApplication.showMessage(
				getFrame(),
				"The external source viewer command:\n\n" + command + "\n\n" + 
				"failed with the following error message:\n\n" + e.getMessage(), 
				JOptionPane.ERROR_MESSAGE);
		}
	}


	private String extractZipEntry(String zipPath, String zipEntryName) {
    	// The key joins archive and entry with !, as in lib.zip!src/com/a/B.java, so the same
    	// entry name in different archives is cached separately.
    	String key = zipPath + "!" + zipEntryName;
    	String canonicalPath = extractedPaths.get(key);
    	if (canonicalPath == null) {
	    	// try-with-resources closes the archive on every path, including the early returns
	    	// below.
	    	try (ZipFile zf = new ZipFile(zipPath)) {
	    		ZipEntry entry = zf.getEntry(zipEntryName);
	    		if (entry != null) {
					// The target is named from the entry path with / replaced by _, for example
					// src_com_a_B.java in the system temp folder. It is deleted when the JVM
					// exits.
					File targetFile = new File(System.getProperty("java.io.tmpdir"), zipEntryName.replace('/', '_'));
					FileUtil2.copy(zf.getInputStream(entry), targetFile); 
					targetFile.deleteOnExit();
	    			canonicalPath = targetFile.getPath();
	    			extractedPaths.put(key, canonicalPath);
	    		}
	    		else {
	    			// A missing entry is reported and not cached, so a later call looks for it
	    			// again.
	    			FrontendApplication.showMessage(getFrame(), "Could not find ZIP entry\n\n" + zipEntryName + "\n\nin archive\n\n" + zipPath, JOptionPane.ERROR_MESSAGE);
	    			return null;
	    		}
	    	}
	    	catch (IOException e) {
	    		FrontendApplication.showMessage(getFrame(), "Error when extracting\n\n" + zipEntryName + "\n\nfrom archive\n\n" + zipPath + "\n\nErrorMessage: " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
	    		return null;
	    	}
    	}
		return canonicalPath;
	}
	
	
	private void showSourceViewer(String packageName, String name, String jarPath, String originalJarFile, ArrayList<String> sourcePath, ArrayList<String> classPath, boolean jre, boolean activate) {
		// The viewer is built once, through BusyDialogs.runWithProgress with a loading message and
		// this frame as owner, and then reused for every later class.
		if (sourceViewer == null) {
			sourceViewer = 	BusyDialogs.runWithProgress(new BusyDialogs.Task2<ClassViewer>() {
				@Override
				public ClassViewer compute() {
					return new ClassViewer(FrontendView.this);
				}
			}, "Loading source and bytecode viewer ...", getFrame());
		}
		displaySource(sourceViewer, activate, packageName, name, jarPath, originalJarFile, sourcePath, classPath, jre);
	}


    private void displaySource(ClassViewer sourceViewer, boolean activate, String packageName, String name, String jarPath, String originalJarFile, ArrayList<String> sourcePath, ArrayList<String> classPath, boolean jre) 
    {
		// When activate is false, as for the $LINE lookup, the viewer is neither activated nor
		// loaded; it only shows the class.
		if (activate) {
			sourceViewer.setActive(true);
			sourceViewer.load();
		}
		sourceViewer.showClass(packageName, name, jarPath, originalJarFile, sourcePath, classPath, jre);
	}


	// panel that hands out graphics of an offscreen image
	private static class BufferedPanel extends JPanel {
    	private BufferedImage buffer;
    	
    	/**
    	 * The panel is backed by a 100 by 100 ARGB image. Calling addNotify in the constructor
    	 * makes it displayable before it is added to any window.
    	 */
    	public BufferedPanel() {
			buffer = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
			addNotify();
		}
    	
    	@Override
    	public Graphics getGraphics() {
    		// Callers of getGraphics draw into the image, not the screen. The panel's font is set
    		// so text drawn or measured through it uses that font.
    		Graphics graphics = buffer.getGraphics();
    		graphics.setFont(getFont());
    		return graphics;
    	}
    }
	
	
	/**
	 * One class serves both close and exit. actionPerformed compares itself with the enclosing
	 * window's closeAction and exitAction fields, and an instance that is neither does nothing.
	 * Close passes false to closeWindow as the window listener does; exit passes this window's
	 * frame to the application's exit.
	 */
	protected class WindowAction extends AbstractAction {
		public WindowAction(String text) {
			super(text);
		}
		
		public WindowAction(String text, Icon icon) {
			super(text, icon);
		}
		
		@Override
		public void actionPerformed(ActionEvent event) {
			FrontendApplication app = FrontendApplication.getInstance();
			if (this == closeAction) {
				app.closeWindow(FrontendView.this, false);
			}
			else if (this == exitAction) {
				app.exit(getFrame(), false);
			}
		}
	}


	/**
	 * This is true here, which makes isHidden true for every window that doesn't override it.
	 */
	public boolean isCloseable() {
		return true;
	}

}
