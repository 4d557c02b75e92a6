/*
 * Runs the trigger wizard dialog, whose first phase is a type selection page. Once a kind is
 * known, the wizard fetches a cached TriggerType for it, attaches itself and turns the type's
 * pages into further phases. setTrigger starts editing an existing trigger, or a new one when
 * given null. For a new one, reaching the defineRest phase calls applySelectedKind, which creates
 * the trigger and rebuilds the phases. Property changes on the trigger set the modified flag, and
 * cancel asks before discarding when it is set; confirm detaches the listener and initialises the
 * trigger.
 */
package com.zendeno.frontend.trigger;

import com.veltelin.wizard.phase.PhaseListener;
import com.veltelin.wizard.phase.WizardWindow;
import com.veltelin.wizard.phase.WizardPanel;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.trigger.methods.TriggerMethodHost;
import com.zendeno.frontend.trigger2.TriggerTypePage;
import com.zendeno.frontend.trigger2.WizardPage;
import com.zendeno.frontend.FrontendView;
import com.ui.platform.Platform;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.ThemedDialog;
import com.ui.widgets.YesNo;

import java.awt.Dimension;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JOptionPane;

/**
 * Wizard that edits one trigger at a time. It is built either from a TriggerHost or from a
 * SessionWindow, and exactly one of owner and session is set; classpath, trigger list and session
 * lookups branch on which one it is.
 */
public class TriggerWizard extends WizardPanel implements PhaseListener, PropertyChangeListener, TriggerMethodHost {
    /**
     * Phase name of the type selection page. buildPhases adds it first and setTrigger returns to
     * it.
     */
    public static final String PLATFORM_PAGE = "platform";

    private static final String HELP_TOPIC_ID = "zendeno.sessions.triggers.wizard";
    private static final int PREFERRED_WIDTH = 700;
    private static final int PREFERRED_HEIGHT = 500;

    protected TriggerTypePage platformPage;
    /**
     * Set only by cancel and cleared by setTrigger, so isDiscarded tells a cancelled edit from a
     * confirmed one.
     */
    protected boolean discarded = false;
    /**
     * Set by any property change on the trigger and cleared by setTrigger or setDirty(false).
     * cancel asks before discarding only while it is true.
     */
    protected boolean modified = false;

    private Trigger trigger;
    private TriggerType triggerType;
    /**
     * Non-null type pages of the current kind, or null while no kind is chosen. buildPhases
     * derives the rest state from this being null.
     */
    private WizardPage[] pages;
    /**
     * Stays false until initialize finishes, so a buildPhases call made before then skips
     * addPages; createPages adds the type page itself at that stage.
     */
    private boolean initialized = false;
    protected String currentPage = "";
    private SessionWindow session;
    private TriggerHost owner;
    private com.zendeno.frontend.trigger3.TriggerType triggerDescriptor;
    /**
     * One TriggerType per trigger kind, filled lazily by lookupTriggerType and kept for the life
     * of the wizard, so editing several triggers of one kind reuses the same wrapper.
     */
    private Map<com.zendeno.frontend.trigger3.TriggerType, TriggerType> triggerTypes;
    private BaseFrame actionHandler;

    public TriggerWizard(TriggerHost owner) {
        super(null, "");
        this.owner = owner;
        initialize();
    }

    public TriggerWizard(SessionWindow session) {
        super(null, "");
        this.session = session;
        initialize();
    }

    public void setActionHandler(BaseFrame actionHandler) {
        this.actionHandler = actionHandler;
    }

    private void initialize() {
        triggerTypes = new HashMap<com.zendeno.frontend.trigger3.TriggerType, TriggerType>();
        createPages();
        initialized = true;
    }

    public ThemedDialog getOwnerDialog() {
        return (ThemedDialog)getWindow();
    }

    public String getDuplicateMessage() {
        return "The selected method is already intercepted by this trigger";
    }

    public List<String> getClasspath() {
        if (session != null)
            return session.getSession().getClassPath();
        else
            return owner.getOwner().getClasspath();
    }

    /**
     * Only the owner side stores a classpath; when the wizard has a session this does nothing.
     */
    public void setClasspath(List<String> classpath) {
        if (session == null)
            owner.getOwner().setClasspath(classpath);
    }

    public SessionWindow getSession() {
        // With no session, this falls back to the active window of the owner's context. It returns
        // null when that window is not a SessionWindow.
        if (session == null) {
        	FrontendView activeWindow = owner.getOwner().getOwnerSessionDialog().getHelper();
			if (activeWindow instanceof SessionWindow) {
				return (SessionWindow)activeWindow;
			} else {
				return null;
			}
        }
        else
            return session;
    }

    public List<Trigger> getTriggers() {
        if (session != null)
            return session.getSession().getLogOutputSettings().getTriggers();
        else
            return owner.getItems();
    }

    public com.zendeno.frontend.trigger3.TriggerType getTriggerDescriptor() {
        return triggerDescriptor;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        modified = true;
    }

    public boolean isDiscarded() {
        return discarded;
    }

    public boolean isModified() {
        return modified;
    }

    public void setDirty(boolean dirty) {
        modified = dirty;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public TriggerType getTriggerType() {
        return triggerType;
    }

    /**
     * Order matters here. attach has to run before getPages because attach builds the page array.
     * The phases are rebuilt before the listener is added and the pages are loaded.
     * refreshPages(false) leaves the type page as it is, so the user's selection stays.
     */
    public void applySelectedKind() {
        com.zendeno.frontend.trigger3.TriggerType triggerType = platformPage.getSelectedType();
        triggerDescriptor = triggerType;
        this.triggerType = lookupTriggerType(triggerType);
        // Each call makes a new trigger object of the selected kind, so choosing a kind again
        // replaces the trigger made earlier.
        trigger = triggerType.createTrigger();
        this.triggerType.attach(this);
        // Null entries in the type's array are dropped, so every later loop over pages can call
        // methods on each entry.
        pages = removeNulls(this.triggerType.getPages());
        rebuildPhases();
        trigger.addPropertyChangeListener(this);
        refreshPages(false);
    }

    /**
     * Example: the first call for a kind creates the wrapper with createDefault and stores it. A
     * second call with the same kind returns that same object.
     */
    private TriggerType lookupTriggerType(com.zendeno.frontend.trigger3.TriggerType triggerKind) {
        TriggerType typeWrapper = triggerTypes.get(triggerKind);
        if (typeWrapper == null) {
            typeWrapper = triggerKind.createDefault();
            triggerTypes.put(triggerKind, typeWrapper);
        }
        return typeWrapper;
    }

    /**
     * Resets the flags and returns to the type phase. For null it clears all type state for a new
     * trigger. Otherwise it derives the kind from the trigger and attaches the matching type. Both
     * paths then rebuild the phases and reload every page, the type page included, from the
     * trigger.
     */
    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
        discarded = false;
        modified = false;
        clearPendingPanel();
        // The wizard moves to the type phase before the phases are rebuilt, so it is not left on a
        // page that belongs to the previous trigger's type.
        selectPhase(PLATFORM_PAGE);
        if (trigger == null) {
            pages = null;
            triggerType = null;
            triggerDescriptor = null;
            setRest(true);
            setTitle("Create Trigger");
        }
        else {
            // The kind is read back from the trigger object, so the cached TriggerType for that
            // kind supplies the pages.
            triggerDescriptor = com.zendeno.frontend.trigger3.TriggerType.forTrigger(trigger);
            this.triggerType = lookupTriggerType(triggerDescriptor);
            this.triggerType.attach(this);
            pages = removeNulls(this.triggerType.getPages());
            setTitle("Modify Trigger");
            trigger.addPropertyChangeListener(this);
        }
        rebuildPhases();
        refreshPages(true);
    }

    /**
     * Loads the pages from the trigger. Pages are only refreshed once a type has been chosen.
     * pages is non-null exactly when hasRest() is false.
     */
    public void refreshPages(boolean refreshPlatformPage) {
        if (refreshPlatformPage) {
            platformPage.loadData();
            platformPage.refreshState();
        }
        if (!hasRest()) {
            for (WizardPage page : pages) {
                page.loadData();
                page.refreshState();
            }
        }
    }

    /**
     * For defineRest, this creates the trigger and moves on at once, returning before currentPage
     * is set, so currentPage is never set to defineRest. If the type vetoes a switch, no page is
     * activated and currentPage keeps its previous name.
     */
    public void onPhaseChanged(String phaseName) {
        if (phaseName.equals(PLATFORM_PAGE))
            platformPage.activate();
        else {
            if (phaseName.equals("defineRest")) {
                applySelectedKind();
                advancePhase();
                return;
            }

            if (pages != null) {
                if (!triggerType.isPageChangeAllowed(phaseName, currentPage)) {
                    return;
                }
                // Pages are matched by name. The page whose name equals the phase is activated,
                // which refreshes its controls from the trigger and shows it.
                for (WizardPage page : pages) {
                    if (page.getName().equals(phaseName)) {
                        page.activate();
                    }
                }
            }
        }
        currentPage = phaseName;
    }

    /**
     * If the trigger is modified and the user answers No, this returns and the wizard stays open.
     * Otherwise the listener is taken off the trigger, discarded is set and the panel's own cancel
     * runs.
     */
    @Override
    public synchronized void cancel() {
        if (isModified() && 
        		(FrontendApplication.showYesNoDialog(this, "Discard all changes to this trigger?", YesNo.YES, YesNo.NO, JOptionPane.QUESTION_MESSAGE) == YesNo.NO)) {
            return;
		}
		if (isModified() && Platform.isMac()) {
			// short pause before closing on this platform
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
		}
		if (trigger != null)
		    trigger.removePropertyChangeListener(this);
		discarded = true;
        super.cancel();
    }

    /**
     * Called when a page's finish button is pressed. The type page must be valid, and the pressed
     * page must commit its values into the trigger. Then every type page is checked, and the type
     * shows its finish page only if all of them pass; any failing step returns without navigating.
     */
    public void onPageValidated(WizardPage page) {
        if (!platformPage.isInputValid())
            return;

        if (!page.commit())
            return;

        if (pages != null) {
            for (WizardPage p : pages) {
                if (!p.isInputValid())
                    return;
            }
        }

        triggerType.showDefaultPage();
    }

    /**
     * Called from the finish page's OK. The listener is removed first, so property changes fired
     * during init no longer reach propertyChange.
     */
    public void confirm() {
        if (trigger != null) {
            trigger.removePropertyChangeListener(this);
            trigger.init();
        }
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        setMinimumSize(new Dimension(600, 400));
    }

    /**
     * With no kind chosen, only the type phase is added. With a kind, the title names it, and each
     * page becomes a simple phase or a sub phase under its own name and is registered as that
     * phase's panel.
     */
    @Override
    protected void buildPhases() {
        setRest(pages == null);

        addSimplePhase(PLATFORM_PAGE, "Trigger type");

        if (!hasRest()) {
            setTitle("Trigger Wizard - " + triggerType.getTriggerKind().toString());
            for (WizardPage page : pages) {
                if (page.isSubPhase())
                    addSubPhase(null, page.getName(), page.getPhaseTitle());
                else
                    addSimplePhase(page.getName(), page.getPhaseTitle());

                registerPanel(page, page.getName());
            }
        }

        if (initialized) {
            addPages();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        WizardWindow frame = getWizardWindow();
        // The owner becomes the frame given to setActionHandler, or null if none was given.
        // onHidden clears it again and brings the former owner window to the front.
        frame.setOwnerFrame(actionHandler);
        frame.setBounds(frame.getSavedBounds());
        FrontendApplication.registerHelp(getRootPane(), HELP_TOPIC_ID);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        WizardWindow frame = getWizardWindow();
        Window ownerWindow = frame.getOwnerWindow();
        frame.setOwnerFrame(null);
        if (ownerWindow != null)
            ownerWindow.toFront();
    }

    /**
     * Runs from initialize. The type page is made once per wizard and kept across triggers, while
     * the kind-specific pages come from each TriggerType.
     */
    protected void createPages() {
        platformPage = new TriggerTypePage(this);
        addPages();
    }

    @Override
    protected int getPreferredWidth() {
        return PREFERRED_WIDTH;
    }

    @Override
    protected int getPreferredHeight() {
        return PREFERRED_HEIGHT;
    }

    @Override
    protected boolean isTreeActive() {
        return true;
    }

    private void addPages() {
        addPanel(platformPage);
        if (!hasRest()) {
            for (WizardPage page : pages) {
                addPanel(page);
            }
        }
    }

    /**
     * Keeps the order of the entries. Null input gives null and an all-null array gives an empty
     * one. Example: [a, null, b] becomes [a, b].
     */
    private WizardPage[] removeNulls(WizardPage[] a) {
        if (a == null)
            return null;
        ArrayList<WizardPage> l = new ArrayList<WizardPage>(a.length);
        for (WizardPage p : a) {
            if (p != null)
                l.add(p);
        }
        return l.toArray(new WizardPage[l.size()]);
    }

    /**
     * For an existing trigger, the wizard opens on a type page and skips the type phase. It opens
     * on the first page when driven by an owner and on the second when driven by a session. A new
     * trigger starts at the panel's default first phase.
     */
    @Override
    protected String getFirstPhase() {
        if (trigger != null)
            return pages[session == null ? 0 : 1].getName();

        return super.getFirstPhase();
    }
}
