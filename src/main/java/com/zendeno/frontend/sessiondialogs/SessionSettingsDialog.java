/*
 * Edits one ProfilingSession across four tabs (application, filters, profiling, triggers), with
 * one dialog kept per owner window by getInstance. A caller first passes the session to
 * setSession, which snapshots the fields the tabs may write before OK and hands the session to
 * every active tab; tabs created later get it in SettingsAction.initContent. Cancel writes the
 * snapshot back to the session. applyChanges, called after confirmation, saves the application
 * context and reconfigures the session window when that window shows this session and a tab
 * reports pending changes. The extra action button runs onOk or onCancel on all active tabs.
 */
package com.zendeno.frontend.sessiondialogs;

import com.zendeno.frontend.filters2.FilterSettingsPage;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.profiling.TemplateSettingsView;
import com.zendeno.frontend.session.settings.ApplicationSettingsPanel;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.Persistable;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.trigger.TriggerSettingsPage;
import com.zendeno.frontend.FrontendView;
import com.ui.platform.OkCancelAction;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.LazyTabPanel;
import com.ui.widgets.ThemedDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This dialog lets you edit all session settings.
 */
public class SessionSettingsDialog extends LazyTabPanel<AbstractSessionDialog> {
    private static final String sessionsKey = "zendeno.sessions";

    public static final String applicationTab = "application";
    public static final String filtersTab = "filters";
    public static final String profilingTab = "profiling";
    public static final String triggersTab = "triggers";

    public static final Icon openIcon = FrontendApplication.loadIcon("open_16.png");
    public static final Icon saveIcon = FrontendApplication.loadIcon("save_16.png");

    public static final Icon applicationIcon = FrontendApplication.loadIcon("settings_application_16.png");
    public static final Icon filtersIcon = FrontendApplication.loadIcon("settings_filters_16.png");
    public static final Icon profilingIcon = FrontendApplication.loadIcon("settings_profiling_16.png");
    public static final Icon triggersIcon = FrontendApplication.loadIcon("settings_triggers_16.png");

    private static final Icon applicationLargeIcon = FrontendApplication.loadIcon("settings_application_32.png");
    private static final Icon filtersLargeIcon = FrontendApplication.loadIcon("settings_filters_32.png");
    private static final Icon profilingLargeIcon = FrontendApplication.loadIcon("settings_profiling_32.png");
    private static final Icon triggersLargeIcon = FrontendApplication.loadIcon("settings_triggers_32.png");

    private static final int dialogWidth = 750;
    private static final int dialogHeight = 750;
    /**
     * Maps each owner window to its dialog; the weak keys and weak values let both be garbage
     * collected, after which getInstance builds a new dialog for that owner.
     */
    private static WeakHashMap<Window, WeakReference<SessionSettingsDialog>> instances = new WeakHashMap<Window, WeakReference<SessionSettingsDialog>>();

    /**
     * Returns the cached dialog for the owner or creates and caches one. The owner must be a
     * BaseFrame or a ThemedDialog, since every other owner is cast to ThemedDialog. The
     * sessionPanel argument is ignored when a cached dialog is reused, so a dialog keeps the view
     * it was first built with.
     */
    public static SessionSettingsDialog getInstance(Window owner, FrontendView sessionPanel) {
        WeakReference<SessionSettingsDialog> ref = instances.get(owner);
        SessionSettingsDialog instance = ref != null ? ref.get() : null;
        if (null == instance) {
            if (owner instanceof BaseFrame) {
                instance = new SessionSettingsDialog((BaseFrame) owner, sessionPanel);
            } else {
                instance = new SessionSettingsDialog((ThemedDialog) owner, sessionPanel);
            }
            instances.put(owner, new WeakReference<SessionSettingsDialog>(instance));
        }
        return instance;
    }

    FrontendView sessionPanel;
    private ProfilingSession session;

    // Captured when the session is set and written back to the session on cancel: the name, which
    // the application tab may have written, what the profiling tab writes at once (a selected
    // template's or the customized profiling settings, the template id, the console settings) and
    // the class path that the trigger wizard adds to at once.
    private String sessionName;
    private Persistable profilingSettings;
    private String templateId;
    private boolean nativeConsole;
    private int consoleBufferSize;
    private int consoleWidth;
    private int consoleHeight;
    private List<String> classPath;

    private JButton actionButton;
    private Action controlAction;

    private SessionSettingsDialog(BaseFrame owner, FrontendView sessionPanel) {
        super(owner);
        this.sessionPanel = sessionPanel;
        initDialog();
    }

    private SessionSettingsDialog(ThemedDialog owner, FrontendView sessionPanel) {
        super(owner);
        this.sessionPanel = sessionPanel;
        initDialog();
    }

    @Override
    protected String getDialogTitle() {
        return "Session Settings";
    }

    /**
     * Each tab pairs a key constant, a large icon and an HTML tooltip centered on two lines with a
     * factory for its page; every page is constructed with this dialog and the view.
     */
    @Override
    protected void createTabs() {
        addTab(new SettingsAction(applicationTab, applicationLargeIcon, "<html><center>Application<br>Settings") {
            @Override
            protected AbstractSessionDialog createContent() {
                return new ApplicationSettingsPanel(SessionSettingsDialog.this, sessionPanel);
            }
        });

        addTab(new SettingsAction(filtersTab, filtersLargeIcon, "<html><center>Filter<br>Settings") {
            @Override
            protected AbstractSessionDialog createContent() {
                return new FilterSettingsPage(SessionSettingsDialog.this, sessionPanel);
            }
        });

        addTab(new SettingsAction(profilingTab, profilingLargeIcon, "<html><center>Profiling<br>Settings") {
            @Override
            protected AbstractSessionDialog createContent() {
                return new TemplateSettingsView(SessionSettingsDialog.this, sessionPanel);
            }
        });

        addTab(new SettingsAction(triggersTab, triggersLargeIcon, "<html><center>Triggers<br>Settings") {
            @Override
            protected AbstractSessionDialog createContent() {
                return new TriggerSettingsPage(SessionSettingsDialog.this, sessionPanel);
            }
        });
    }

    /**
     * Must be called before the dialog is shown, because cancel restores from these fields and tab
     * contents are initialized with this session.
     */
    public void setSession(ProfilingSession session) {
        this.session = session;
        sessionName = session.getName();
        profilingSettings = new Persistable();
        session.copySettingsTo(profilingSettings);
        templateId = session.getTemplateId();
        nativeConsole = session.isNativeConsole();
        consoleBufferSize = session.getConsoleBufferSize();
        consoleWidth = session.getConsoleWidth();
        consoleHeight = session.getConsoleHeight();
        // A separate copy, so changes made through the list the session returned do not alter the
        // snapshot restored on cancel.
        classPath = new ArrayList<String>(session.getClassPath());

        // Contents already active switch to the new session here; contents created later receive
        // it in SettingsAction.initContent.
        for (AbstractSessionDialog dialog : getActiveContents()) {
            dialog.setSession(session);
        }
    }

    @Override
    protected String getHelpKey() {
        return sessionsKey;
    }

    @Override
    protected void createButtons() {
        super.createButtons();

        // Wraps the view's settings action together with one action that commits every active tab
        // and one that reverts them.
        controlAction = new OkCancelAction(sessionPanel.getSettingsAction(),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        applyAll();
                    }
                },
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        revertAll();
                    }
                }, null
        );

        actionButton = new JButton(controlAction);
        // Mnemonic key G; setIcon(null) leaves a text-only button whatever icon the action
        // carries.
        actionButton.setMnemonic('G');
        actionButton.setIcon(null);
    }

    @Override
    protected void cancel() {
        // Leaving without OK puts back what the tabs may have written before OK.
        session.setName(sessionName);
        profilingSettings.copySettingsTo(session);
        session.setTemplateId(templateId);
        session.setNativeConsole(nativeConsole);
        session.setConsoleBufferSize(consoleBufferSize);
        session.setConsoleWidth(consoleWidth);
        session.setConsoleHeight(consoleHeight);
        session.setClassPath(classPath);
        // The session is restored before the inherited cancel handling runs, so it is back in its
        // captured state by then.
        super.cancel();
    }

    @Override
    protected void afterValidate() {
        AbstractSessionDialog.applySessionIfRequested(session, hasModifications(), this);
    }

    @Override
    protected void addExtraButtons(JPanel buttonPanel) {
        super.addExtraButtons(buttonPanel);
        // The left tag places the button apart on the left of the button row, and the size group
        // keeps its height equal to the other buttons.
        buttonPanel.add(actionButton, "tag left, sgy buttons");
    }

    @Override
    protected int getBaseWidth() {
        return dialogWidth;
    }

    @Override
    protected int getBaseHeight() {
        return dialogHeight;
    }

    /**
     * Only contents returned by getActiveContents are asked to commit; the same holds for
     * revertAll.
     */
    private void applyAll() {
        for (AbstractSessionDialog content : getActiveContents()) {
            content.onOk();
        }
    }

    private void revertAll() {
        for (AbstractSessionDialog content : getActiveContents()) {
            content.onCancel();
        }
    }

    /**
     * Called by OpenSessionPanel.editSession after the dialog was confirmed; the application
     * context is saved first in every case, even when nothing is reconfigured.
     */
    public void applyChanges() {
        ApplicationContext.getDefault().save();
        // Only a SessionWindow can be reconfigured, and only if a created tab reports a
        // modification.
        if (!hasChanges() || !(sessionPanel instanceof SessionWindow)) {
            return;
        }

        SessionWindow frontend = (SessionWindow) sessionPanel;
        if (frontend.getCurrentSession() == session) {
            // The edited session is the current one, so the frontend is reconfigured
            frontend.reconfigure();
        }
    }

    /**
     * True as soon as one active content has a refresh pending, so tabs that were never created
     * count as unchanged.
     */
    private boolean hasChanges() {
        for (AbstractSessionDialog tabPanel : getActiveContents()) {
            if (tabPanel.isRefreshPending()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the class path held by the application tab's settings panel when that tab is active,
     * so the value being edited there is seen; otherwise the session's stored class path.
     */
    public List<String> getNames() {
        for (AbstractSessionDialog tabPanel : getActiveContents()) {
            if (tabPanel instanceof ApplicationSettingsPanel) {
                return ((ApplicationSettingsPanel) tabPanel).getSettingsPanel().getClassPath();
            }
        }

        return session.getClassPath();
    }

    /**
     * Writes only to an active application tab; if that tab has not been created, the call has no
     * effect.
     */
    public void setNames(List<String> sessionNames) {
        for (AbstractSessionDialog tabPanel : getActiveContents()) {
            if (tabPanel instanceof ApplicationSettingsPanel) {
                ((ApplicationSettingsPanel) tabPanel).getSettingsPanel().setClassPath(sessionNames);
                return;
            }
        }
    }

    /**
     * Tab descriptor whose content receives the dialog's current session before the inherited
     * initialization runs.
     */
    abstract class SettingsAction extends LazyTabPanel<AbstractSessionDialog>.LazyTab<AbstractSessionDialog> {
        protected SettingsAction(String key, Icon icon, String tooltip) {
            super(key, icon, tooltip);
        }

        @Override
        protected void initContent(AbstractSessionDialog content) {
            // The session field is read when the content is initialized, so a tab first opened
            // after a later setSession gets the session current at that time.
            content.setSession(SessionSettingsDialog.this.session);
            super.initContent(content);
        }
    }

}
