/*
 * Setup wizard that decides which pages appear, shows a page for each phase change and stores the
 * results when the user finishes. buildPhases picks the phases from whether setup has already run,
 * the set of available pages and the platform, while createPages builds all nine pages whether or
 * not their phase is added. onPhaseChanged keeps the id of the last page in lastPage, so the page
 * being left can be deactivated and the JVM check page can receive the results of the JVM search.
 * Cancelling asks for confirmation and shares its lock with the background JVM search.
 */
package com.zendeno.frontend.setup;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.dialogs.setup.pages.BrowserPage;
import com.zendeno.frontend.dialogs.setup.pages.IdeIntegrationPage;
import com.zendeno.frontend.dialogs.setup.pages.ImportSettingsPage;
import com.zendeno.frontend.dialogs.setup.pages.JvmCheckPage;
import com.zendeno.frontend.dialogs.setup.pages.JvmSearchPage;
import com.zendeno.frontend.dialogs.setup.pages.LicensePage;
import com.zendeno.frontend.dialogs.setup.pages.SearchModePage;
import com.zendeno.frontend.dialogs.setup.pages.SetupCompletePage;
import com.zendeno.frontend.dialogs.setup.pages.UpgradePage;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.config.ProfilerSettings;
import com.ui.platform.Platform;
import com.veltelin.wizard.phase.PhaseListener;
import com.veltelin.wizard.phase.WizardPanel;

import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class SetupWizard extends WizardPanel implements PhaseListener {
    public static final String PAGE_WELCOME = "welcome";
    public static final String PAGE_IMPORT = "import";
    public static final String PAGE_LICENSE = "license";
    public static final String PAGE_JVM_SEARCH_TYPE = "jvmSearchType";
    public static final String PAGE_JVM_SEARCH = "jvmSearch";
    public static final String PAGE_JVM_CHECK = "jvmCheck";
    public static final String PAGE_IDE_INTEGRATION = "ideIntegration";
    public static final String PAGE_BROWSER = "browser";
    public static final String PAGE_FINISHED = "finished";

    private static final int DEFAULT_WIDTH = 650;
    private static final int DEFAULT_HEIGHT = 450;

    private static final String TITLE = "ZendeNo Setup";
    private static final String HELP_KEY = "zendeno.setup";

    private static final Icon WIZARD_ICON = FrontendApplication.loadIcon("wizard.png");

    protected UpgradePage welcomePage;
    protected ImportSettingsPage importPage;
    protected LicensePage licensePage;
    protected SearchModePage jvmSearchTypePage;
    protected JvmSearchPage jvmSearchPage;
    protected JvmCheckPage jvmCheckPage;
    protected IdeIntegrationPage ideIntegrationPage;
    protected BrowserPage browserPage;
    protected SetupCompletePage finishedPage;

    protected boolean cancelled = false;

    /**
     * The initial empty id has no page, so the first phase change deactivates nothing.
     */
    protected String lastPage = "";
    /**
     * Null means no restriction, and every page passed to addPage is added.
     */
    protected Set availablePages;

    public SetupWizard() {
        super(null, TITLE);
        // Subclasses can return false from shouldBuildPages to skip building the pages.
        if (shouldBuildPages()) {
            initPages();
        }
    }

    protected boolean shouldBuildPages() {
        return true;
    }

    /**
     * Sessions that have no JVM configuration id receive the default id chosen on the check page;
     * the setup flag is set before saving, so it is part of the saved settings.
     */
    public void finishSetup() {
        browserPage.detectBrowser();

        jvmCheckPage.applySelection();
        ApplicationContext applicationContext = ApplicationContext.getInstance();
        ProfilerSettings profilerSettings = ApplicationContext.getInstance().getSettings();
        String jvmConfigurationId = profilerSettings.getDefaultJvmConfigurationId();
        for (ProfilingSession profilingSession : applicationContext.getSessions()) {
            if (profilingSession.getJvmConfigurationId().equals("")) {
                profilingSession.setJvmConfigurationId(jvmConfigurationId);
            }
        }

        profilerSettings.setSetupHasRun(true);
        applicationContext.saveSettings();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void notifyPagesShown() {
        licensePage.onActivate();
        jvmCheckPage.onActivate();
        browserPage.onActivate();
    }

    public void onPhaseChanged(String newPhase) {
        // The page the wizard leaves is told so (the license page resets its key panel, the search
        // page its buttons and count).
        if (!newPhase.equals(lastPage) && !newPhase.equals(DIALOG_COMPLETED_EVENT)) {
            SetupPage leftPage = getPage(lastPage);
            if (leftPage != null) {
                leftPage.onDeactivate();
            }
        }
        if (newPhase.equals(PAGE_WELCOME)) {
            welcomePage.show();
        } else if (newPhase.equals(PAGE_LICENSE)) {
            licensePage.show();
        } else if (newPhase.equals(PAGE_IMPORT)) {
            importPage.show();
        } else if (newPhase.equals(PAGE_JVM_SEARCH_TYPE)) {
            jvmSearchTypePage.show();
        } else if (newPhase.equals(PAGE_JVM_SEARCH)) {
            JvmSearchMode selectedMode = jvmSearchTypePage.getSelectedMode();
            // The searcher is built even for NONE, because its constructor registers it as the
            // search page's listener. lastPage is then set to the search phase before advancing,
            // so when the check phase follows, the check page receives this searcher's empty list.
            JvmSearcher jvmSearcher = new JvmSearcher(jvmSearchPage, selectedMode);
            if (selectedMode == JvmSearchMode.NONE) {
                lastPage = newPhase;
                advancePhase();
                return;
            } else {
                jvmSearchPage.show();
                jvmSearcher.start();
            }
        } else if (newPhase.equals(PAGE_JVM_CHECK)) {
            if (lastPage.equals(PAGE_JVM_SEARCH)) {
                jvmCheckPage.setFoundJvms(jvmSearchPage.getListener().getFoundJvms());
            }
            jvmCheckPage.show();
        } else if (newPhase.equals(PAGE_IDE_INTEGRATION)) {
            ideIntegrationPage.show();
        } else if (newPhase.equals(PAGE_BROWSER)) {
            browserPage.show();
        } else if (newPhase.equals(PAGE_FINISHED)) {
            finishedPage.show();
        } else if (newPhase.equals(DIALOG_COMPLETED_EVENT)) {
            // Finish on the last page stores the choices of all pages.
            finishSetup();
            return;
        }

        // Reached for every phase except the skipped search and completion, which return early.
        lastPage = newPhase;
    }

    /**
     * The page of a phase, null for an unknown phase or a page that was not built.
     */
    protected SetupPage getPage(String phase) {
        if (PAGE_WELCOME.equals(phase)) return welcomePage;
        if (PAGE_IMPORT.equals(phase)) return importPage;
        if (PAGE_LICENSE.equals(phase)) return licensePage;
        if (PAGE_JVM_SEARCH_TYPE.equals(phase)) return jvmSearchTypePage;
        if (PAGE_JVM_SEARCH.equals(phase)) return jvmSearchPage;
        if (PAGE_JVM_CHECK.equals(phase)) return jvmCheckPage;
        if (PAGE_IDE_INTEGRATION.equals(phase)) return ideIntegrationPage;
        if (PAGE_BROWSER.equals(phase)) return browserPage;
        if (PAGE_FINISHED.equals(phase)) return finishedPage;
        return null;
    }

    @Override
    public synchronized void cancel() {
        // Option 0 is "Cancel setup"; any other answer leaves the wizard running.
        if (FrontendApplication.askOption2(this, "Setup is incomplete. If you cancel now, ZendeNo will\n" +
                "exit and setup will run again at the next startup.", new String[]{"Cancel setup", "Continue setup"}, 3) == 0) {
            // Holding the lock from this synchronized method keeps the searcher from advancing the
            // wizard while the flag changes.
            jvmSearchPage.finishSearch();
            cancelled = true;
            super.cancel();
        }
    }

    @Override
    protected int getPreferredWidth() {
        // 780 pixels wide on Unix, 650 elsewhere.
        return Platform.isUnix() ? 780 : DEFAULT_WIDTH;
    }

    @Override
    protected int getPreferredHeight() {
        // 450 pixels high on small displays, 540 otherwise.
        return Platform.isSmallDisplay() ? DEFAULT_HEIGHT : 540;
    }

    protected void initPages() {
        createPages();
    }

    @Override
    protected void buildPhases() {
        availablePages = ApplicationContext.getInstance().getAvailablePages();

        addPage(PAGE_WELCOME, "Welcome", true);

        // Import and the three JVM pages appear only on the first run of setup.
        if (!ApplicationContext.isSetupHasRun()) {
            addPage(PAGE_IMPORT, "Import settings", false);
        }

        addPage(PAGE_LICENSE, "Enter license information", false);

        if (!ApplicationContext.isSetupHasRun()) {
            addPage(PAGE_JVM_SEARCH_TYPE, "JVM search mode", false);
            addPage(PAGE_JVM_SEARCH, "Search for JVMs", false);
            addPage(PAGE_JVM_CHECK, "Check found JVMs", false);
        }

        addPage(PAGE_IDE_INTEGRATION, "IDE Integration", false);
        if (Platform.isWindows() || Platform.isMacOs() || Platform.isLinux()) {
            addPage(PAGE_BROWSER, "Browser configuration", false);
        }

        addPage(PAGE_FINISHED, "Finished", true);
    }

    /**
     * Passing true adds the phase even when the available pages do not list it, as for the welcome
     * and finished pages.
     */
    protected void addPage(String pageId, String pageTitle, boolean requiresLicense) {
        if (requiresLicense || availablePages == null || availablePages.contains(pageId)) {
            super.addSimplePhase(pageId, pageTitle);
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        FrontendApplication.enableHelpKey(getRootPane(), HELP_KEY);
    }

    @Override
    protected boolean canSkipPhase(String phaseId) {
        // The search phase may never be skipped, so onPhaseChanged always runs for it and the JVM
        // check page can receive its results.
        if (phaseId.equals(PAGE_JVM_SEARCH)) {
            return false;
        }
        return super.canSkipPhase(phaseId);
    }

    @Override
    protected JComponent getSidebarFooter() {
        return new JLabel(WIZARD_ICON);
    }

    protected void createPages() {
        welcomePage = new UpgradePage(this, availablePages != null);
        importPage = new ImportSettingsPage(this);
        licensePage = new LicensePage(this);
        jvmSearchTypePage = new SearchModePage(this);
        jvmSearchPage = new JvmSearchPage(this);
        // Every page is built and added as a panel here, even one whose phase buildPhases leaves
        // out.
        jvmCheckPage = new JvmCheckPage(this, null);
        ideIntegrationPage = new IdeIntegrationPage(this);
        browserPage = new BrowserPage(this);
        finishedPage = new SetupCompletePage(this);

        addPanel(welcomePage);
        addPanel(importPage);
        addPanel(licensePage);
        addPanel(jvmSearchTypePage);
        addPanel(jvmSearchPage);
        addPanel(jvmCheckPage);
        addPanel(ideIntegrationPage);
        addPanel(browserPage);
        addPanel(finishedPage);
    }
}
