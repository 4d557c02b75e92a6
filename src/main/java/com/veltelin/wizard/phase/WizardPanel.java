/*
 * Base panel for a multi-phase wizard: subclasses register phases and their panels in buildPhases,
 * and this class drives navigation between them with the help of a PhaseTree sidebar. Every phase
 * change is announced by name to a PhaseListener, which shows the matching panel through
 * showPanel. The wizard can be hosted in a frame, a window or on the console; setVisible(true)
 * restarts at the first phase, and in console mode it blocks until the wizard completes or is
 * cancelled. Each phase panel can veto leaving, and the pending panel's finish step runs before
 * the tree allows a move.
 */
package com.veltelin.wizard.phase;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.FillLayeredPane;
import com.ui.widgets.LafUtils;
import com.veltelin.wizard.widgets.PhaseCardLayout;
import com.ui.widgets.ThemedDialog;
import com.install4j.api.context.UserCanceledException;
import com.install4j.runtime.installer.helper.ConsoleImpl;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Window;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public abstract class WizardPanel extends JPanel {
    public static final String DIALOG_COMPLETED_EVENT = "dialogCompleted";
    public static final String DEFINE_REST_EVENT = "defineRest";

    /**
     * NO_INSET serves as the sidebar's preferred height, which BorderLayout ignores for the WEST
     * region.
     */
    private static final int WIDTH = 600, HEIGHT = 400, SIDEBAR_WIDTH = 200, GAP = 10, NO_INSET = 0;
    private PhaseListener listener;
    private String title;
    private WizardWindow wizardWindow;
    private WizardFrame wizardFrame;
    private CardLayout cardLayout;
    private JPanel cardPanel;
    /**
     * Top-level phase names in registration order; the first entry is where each run starts.
     */
    private List<String> phaseNames = new LinkedList<String>();
    private String currentPhase;
    private boolean completed = false;
    private boolean hasRestPhase = false;
    private JComponent sidebar;
    private HashSet<PhasePanel> panels = new HashSet<PhasePanel>();
    private PhaseTree phaseTree;
    /**
     * Filled only by registerPanel; these are the panels asked canLeave before moving forward,
     * whereas addPanel only adds cards.
     */
    private Map<String, PhasePanel> panelsByName = new HashMap<String, PhasePanel>();
    /**
     * The panel most recently shown and not yet finished; finishPendingPanel runs its finish step
     * once and then clears it.
     */
    private PhasePanel pendingPanel;
    private PhasePanel currentPanel;
    /**
     * Reset by completeDialog and set by markCompleted, so the completion listener can keep the
     * dialog open.
     */
    private boolean completeFlag;
    private boolean flagged;
    private boolean consoleMode = false;

    /**
     * With a null listener the subclass itself must implement PhaseListener, or the cast fails.
     * init and buildPhases run here, before any subclass field initializers, and the sidebar is
     * built only after buildPhases, because it reads the rest setting that buildPhases may set.
     */
    public WizardPanel(PhaseListener l, String title) {
        if (l != null)
            this.listener = l;
        else
            this.listener = (PhaseListener) this;
        this.title = title;
        phaseTree = new PhaseTree(this);
        cardPanel = new JPanel(cardLayout = new PhaseCardLayout());
        init();
        buildPhases();
        layoutComponents();
    }

    /**
     * Clearing wizardWindow routes setVisible to the new frame; showing restarts at the first
     * phase.
     */
    public void showDialog(BaseFrame owner, List<Image> icons) {
        wizardWindow = null;
        wizardFrame = new WizardFrame(this, owner);
        if (icons != null)
            LafUtils.setIconImages(icons, wizardFrame);
        setVisible(true);
    }

    public void showDialogWithoutIcons(BaseFrame owner) {
        showDialog(owner, null);
    }

    /**
     * With no window or frame attached, setVisible takes the console branch and blocks until the
     * wizard completes.
     */
    public void enableConsoleMode() {
        consoleMode = true;
        setVisible(true);
    }

    public boolean isConsoleMode() {
        return consoleMode;
    }

    public PhasePanel getCurrentPanel() {
        return currentPanel;
    }

    public void showInFrame(BaseFrame owner) {
        wizardFrame = null;
        wizardWindow = new WizardWindow(this, owner);
        setVisible(true);
    }

    public void showInPanel(ThemedDialog dlg) {
        wizardFrame = null;
        wizardWindow = new WizardWindow(this, dlg);
        setVisible(true);
    }

    public PhaseListener getListener() {
        return listener;
    }

    /**
     * Nearest enclosing Window, or null while the panel is not inside one.
     */
    public Window getWindow() {
        return (Window) SwingUtilities.getAncestorOfClass(Window.class, this);
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setTitle(String title) {
        this.title = title;
        if (wizardWindow != null)
            wizardWindow.setTitle(title);
        if (wizardFrame != null)
            wizardFrame.setTitle(title);
    }

    public void setPhaseFlag(String phase, boolean val) {
        phaseTree.setPhaseFlag(phase, val);
    }

    public boolean isPhaseFlagged(String phase) {
        return phaseTree.isPhaseFlagged(phase);
    }

    public boolean finishPendingPanel() {
        if (pendingPanel == null) return true;
        boolean result = pendingPanel.finish();
        pendingPanel = null;
        return result;
    }

    /**
     * A null phase just clears the current phase. In console mode the listener runs later on the
     * event dispatch thread, which lets a console step return before the next phase is handled;
     * otherwise it runs immediately, after the tree selection has been updated.
     */
    public void selectPhase(final String phase) {
        currentPhase = phase;
        if (phase != null) {
            phaseTree.selectPhase(phase);
            if (consoleMode)
                SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    listener.onPhaseChanged(phase);
                }
            });
            else
                listener.onPhaseChanged(phase);
        }
    }

    public void refreshPhase() {
        if (currentPhase != null)
            selectPhase(currentPhase);
    }

    /**
     * Without a current phase this starts at the first registered phase and throws if none exist.
     * Example: moving from sub-phase b2 of B to C leaves B, so B's registered panel must agree
     * first. When no next phase exists and a rest phase is enabled, DEFINE_REST_EVENT is sent and
     * the current phase stays unchanged.
     */
    public boolean advancePhase() {
        String next;
        if (currentPhase == null)
            next = getFirstPhase();
        else {
            next = phaseTree.findNextPhase(currentPhase);
            String topLevel = phaseTree.getTopLevelPhase(currentPhase);
            String nextTopLevel = next == null ? null : phaseTree.getTopLevelPhase(next);
            // leaving a sub phase's top-level phase requires that phase's panel to agree
            if (topLevel != null && !topLevel.equals(currentPhase) && !topLevel.equals(nextTopLevel)) {
                PhasePanel parent = panelsByName.get(topLevel);
                if (parent != null && !parent.canLeave()) return false;
            }
        }

        if (next != null) {
            selectPhase(next);
            return true;
        }
        else if (hasRestPhase) {
            listener.onPhaseChanged(DEFINE_REST_EVENT);
            return true;
        }
        return false;
    }

    protected String getFirstPhase() {
        return phaseNames.get(0);
    }

    /**
     * The tree returns null for a null current phase, so this does nothing before the first phase
     * is selected.
     */
    public boolean retreatPhase() {
        String prev = phaseTree.findPrevPhase(currentPhase);
        if (prev != null) {
            selectPhase(prev);
            return true;
        }
        return false;
    }

    public void completeDialog() {
        completeFlag = false;
        listener.onPhaseChanged(DIALOG_COMPLETED_EVENT);
        if (!completeFlag) {
            completed = true;
            setVisible(false);
        }
    }

    public List<PhaseNode> getChildPhases(String phaseName) {
        return phaseTree.getChildPhases(phaseName);
    }

    /**
     * The panel's name is its card key, as set up in addPanel. In console mode the panel runs its
     * console interaction here: a false result or a user cancel ends the wizard, and success
     * advances later on the event dispatch thread.
     */
    public void showPanel(PhasePanel panel) {
        cardLayout.show(cardPanel, panel.getName());
        pendingPanel = panel;
        currentPanel = panel;
        if (consoleMode) {
            try {
                if (!panel.showConsole(ConsoleImpl.getInstance()))
                    cancel();
                else
                    SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        advancePhase();
                    }
                });
            }
            catch (UserCanceledException e) {
                cancel();
            }
        }
    }

    public void clearPendingPanel() {
        pendingPanel = null;
    }

    /**
     * Showing resets the current phase and completion and selects the first phase before any host
     * is checked. The host used is the one set most recently by showDialog, showInFrame or
     * showInPanel, with console mode used only when none is set.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            if (!consoleMode)
                onShow();
            currentPhase = null;
            completed = false;
            advancePhase();
        }
        if (wizardWindow != null) {
            wizardWindow.setVisible(visible);
            if (!visible) onHidden();
        }
        else if (wizardFrame != null) {
            wizardFrame.setVisible(visible);
            if (!visible) {
                // Wakes threads waiting on this panel's monitor once the frame is hidden.
                synchronized (this)
                {
                    notifyAll();
                }
                onHidden();
            }
        }
        else if (consoleMode) {
            // in console mode showing blocks until the wizard has completed
            if (visible) {
                // Only cancel or completeDialog set completed, which ends this loop; they are
                // reached through the listener callbacks queued on the event dispatch thread, so
                // this wait can only end when called from another thread. An interrupt is ignored
                // and the wait resumes.
                synchronized (this)
                {
                    while (!completed) {
                        try {
                            wait();
                        }
                        catch (InterruptedException e) {
                        }
                    }
                }
            }
            else
                synchronized (this)
            {
                // Hiding wakes the console wait above; completed must already be true or the
                // waiting thread sleeps again.
                notifyAll();
            }
        }
        else
            throw new IllegalStateException();
    }

    protected void onHidden() {
    }

    protected WizardWindow getWizardWindow() {
        return wizardWindow;
    }

    protected WizardFrame getWizardFrame() {
        return wizardFrame;
    }

    /**
     * completed is set before hiding so a blocked console setVisible(true) can return.
     */
    public void cancel() {
        completed = true;
        setVisible(false);
    }

    public boolean hasRest() {
        return hasRestPhase;
    }

    /**
     * Collects every phase from the current phase's top-level parent up to, but not including, the
     * target, and refuses if any registered panel there declines to leave. Example: from b1 toward
     * C, the range B, b1, b2 is checked. A target that is never met extends the range to the end
     * of the tree.
     */
    public boolean canSelectPhase(String phase) {
        if (currentPhase == null) return true;
        String parent = phaseTree.getTopLevelPhase(currentPhase);
        List<String> between = phaseTree.phasesBetween(parent, phase);
        for (Iterator<String> iter = between.listIterator(); iter.hasNext();) {
            String phaseName = iter.next();
            PhasePanel panel = panelsByName.get(phaseName);
            if (panel != null && !panel.canLeave())
                return false;
        }
        return true;
    }

    protected void init() {
        
    }

    abstract protected void buildPhases();

    protected JComponent getSidebarFooter() {
        return null;
    }

    protected boolean hasSidebar() {
        return true;
    }

    protected void onShow() {
    }

    protected void markCompleted() {
        completeFlag = true;
    }

    protected String mapPhaseName(String name) {
        return name;
    }

    protected void addPanelPhase(String phase, String desc, PhasePanel panel) {
        addDescribedPanelPhase(phase, desc, null, panel);
    }

    protected void addDescribedPanelPhase(String phase, String desc, String note, PhasePanel panel) {
        registerPhase(phase, desc, note);
        addPanel(panel);
    }

    protected void addSimplePhase(String phase, String desc) {
        registerPhase(phase, desc, (String) null);
    }

    protected void registerPhase(String phase, String desc, String note) {
        phaseTree.addPhase(phase, desc, note);
        phaseNames.add(phase);
    }

    /**
     * A null parent attaches the sub-phase to the most recently registered top-level phase, so
     * sub-phases can follow their parent in buildPhases without naming it.
     */
    protected void addSubPhase(String parent, String sub, String desc) {
        if (parent == null) {
            if (phaseNames.size() > 0)
                parent = phaseNames.get(phaseNames.size() - 1);
            else
                throw new RuntimeException("no parent phase found for phase " + sub);
        }
        phaseTree.addSubPhase(parent, sub, desc);
    }

    protected void registerPanel(PhasePanel panel, String phaseName) {
        panelsByName.put(phaseName, panel);
    }

    protected void addPanel(PhasePanel panel) {
        cardPanel.add(panel, panel.getName());
        panels.add(panel);
    }

    protected boolean isTreeActive() {
        return false;
    }

    protected PhaseTree getPhaseTree() {
        return phaseTree;
    }

    protected boolean canSkipPhase(String phase) {
        return true;
    }

    protected void setRest(boolean val) {
        hasRestPhase = val;
    }

    protected int getPreferredWidth() {
        return WIDTH;
    }

    protected int getPreferredHeight() {
        return HEIGHT;
    }

    protected int getSidebarWidth() {
        return SIDEBAR_WIDTH;
    }

    /**
     * Clears cards, tree and name maps before calling buildPhases again, then replaces the sidebar
     * so the rest marker is added to the fresh tree. The current phase is selected in the tree
     * directly, so the listener is not told; it throws if that phase no longer exists.
     */
    protected void rebuildPhases() {
        for (PhasePanel panel : panels)
            cardPanel.remove(panel);
        panels.clear();
        phaseTree.clearPhases();
        phaseNames.clear();
        panelsByName.clear();
        buildPhases();
        if (hasSidebar()) {
            remove(sidebar);
            add(createSidebar(), BorderLayout.WEST);
        }
        if (currentPhase != null)
            phaseTree.selectPhase(currentPhase);
        revalidate();
    }

    protected void layoutComponents() {
        setLayout(new BorderLayout(GAP, 0));
        if (hasSidebar())
            add(createSidebar(), BorderLayout.WEST);
        add(cardPanel, BorderLayout.CENTER);
    }

    /**
     * The white background panel sits on the default layer and the tree panel on the palette layer
     * above it, with the optional footer at the bottom of the background.
     */
    private JComponent createSidebar() {
        JLayeredPane root = new FillLayeredPane();
        root.setPreferredSize(new Dimension(getSidebarWidth(), NO_INSET));

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.white);
        panel.setOpaque(true);
        JComponent footer = getSidebarFooter();
        if (footer != null)
            panel.add(footer, BorderLayout.SOUTH);
        JPanel tree = new JPanel(new BorderLayout());
        tree.setOpaque(false);
        tree.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        tree.add(phaseTree, BorderLayout.CENTER);
        phaseTree.refresh();
        // The rest marker has a null name, so it shows unnumbered as "... " and navigation skips
        // it; the tree is then left inactive regardless of isTreeActive.
        if (hasRestPhase) {
            phaseTree.addPhase(null, "... ", null);
            phaseTree.refresh();
            phaseTree.setActive(false);
        }
        else
            phaseTree.setActive(isTreeActive());

        root.add(panel, JLayeredPane.DEFAULT_LAYER);
        root.add(tree, JLayeredPane.PALETTE_LAYER);

        sidebar = root;
        return root;
    }
}
