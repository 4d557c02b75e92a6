/*
 * Hosts the heap walker's views as cards, with a bar of toggle buttons below them for switching
 * between the cards. Each view is stored in a map under a string key that is also its card name,
 * and currentViewName selects which entry counts as the current view. Until showView sets it, the
 * starting home key has no entry, so methods that read the current view treat a null view as none.
 * Data replies are routed to the matching view, showView records navigation history through the
 * walker's snapshot controller, and an optional vertical split places a snapshot history panel
 * under the cards.
 */
package com.zendeno.frontend.memory.views;

import com.ui.widgets.LafUtils;
import com.veltelin.wizard.widgets.PhaseCardLayout;
import com.zendeno.core.comm.message.FlagRequest;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.messages.ClassStatsReply;
import com.zendeno.core.comm.messages.CounterListReply;
import com.zendeno.core.comm.messages.RecordListReply;
import com.zendeno.core.comm.messages.RecordListWrapper;
import com.zendeno.core.comm.messages.SingleValueReply;
import com.zendeno.core.comm.messages.ListItemsMessage;
import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.core.comm.messages.AllocationHotspotsResponse;
import com.zendeno.core.comm.events.ProgressEvent;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.allocations.view.AllocationsView;
import com.zendeno.frontend.allocations.view.BiggestObjectsView;
import com.zendeno.frontend.allocations.view.HeapChronoView;
import com.zendeno.frontend.allocations.view.ClassesView;
import com.zendeno.frontend.allocations.view.HeapWalkerContext;
import com.zendeno.frontend.allocations.view.HprofNoticeView;
import com.zendeno.frontend.allocations.view.ReferencesPanel;
import com.zendeno.frontend.allocations.view.RetainedSizeUnavailableView;
import com.zendeno.frontend.allocations.view.SelectionRequiredView;
import com.zendeno.frontend.heapwalker.chrono.AllocationTimePanel;
import com.zendeno.frontend.allocationviews.SelectedMethod;
import com.zendeno.frontend.heapwalker.ViewStateBase;
import com.zendeno.frontend.heapwalker.view.action.AllocationsAction;
import com.zendeno.frontend.heapwalker.view.action.BiggestObjectsAction;
import com.zendeno.frontend.heapwalker.view.action.ClassesAction;
import com.zendeno.frontend.heapwalker.view.action.DataAction;
import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;
import com.zendeno.frontend.heapwalker.view.action.ReferencesAction;
import com.zendeno.frontend.heapwalker.view.action.TimeAction;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.views.heapwalker.HeapQueries.HeapQueryResult;
import com.zendeno.frontend.heapwalker.SnapshotHistoryPanel;
import com.zendeno.frontend.views.heapwalker.SnapshotController;
import com.zendeno.frontend.memory.heapwalker.ViewConfig;
import com.zendeno.frontend.references.ReferenceViewType;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.view.descriptions.InstanceDescription;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class HeapViewPanel extends ViewConfig {
    /**
     * Key for the starting position; it has no entry in views or cardPanel, so while it is current
     * getCurrentView returns null.
     */
    public static final String HOME_VIEW = "home";
    /**
     * A negative divider location is read as an offset from the bottom of the main panel;
     * showSplitPane converts it to pixels the first time the split is shown.
     */
    private static final int DIVIDER_UNSET = -130;

    private ClassesView classesView;
    private AllocationsView allocationsView;
    private BiggestObjectsView biggestObjectsView;
    private ReferencesPanel referencesView;
    private HeapWalkerContext dataView;
    private HeapChronoView chronoView;
    private SelectionRequiredView referencesSelectionNotice;
    private SelectionRequiredView dataSelectionNotice;
    private SelectionRequiredView chronoSelectionNotice;
    private AllocationTimePanel noChronoNotice;
    private HprofNoticeView allocationsHprofNotice;
    private HprofNoticeView chronoHprofNotice;
    private RetainedSizeUnavailableView biggestObjectsRetainedSizeNotice;
    private ClassesAction classesButton;
    private AllocationsAction allocationsButton;
    private BiggestObjectsAction referencesButton;
    private ReferencesAction dataButton;
    private DataAction chronoButton;
    private TimeAction snapshotButton;
    private HeapViewAction[] viewButtons;
    private JPanel cardPanel;
    private CardLayout cardLayout;
    /**
     * Last known divider position, kept while the split is hidden; it starts at DIVIDER_UNSET and
     * holds a positive pixel value once the split has been shown.
     */
    private int dividerLocation;
    private ViewSwitchBar viewSwitchBar;
    private SnapshotHistoryPanel detailsPanel;
    private JScrollPane detailsScroll;
    private JSplitPane splitPane;
    private String currentViewName = HOME_VIEW;
    /**
     * Maps each card name to its view. Keys match the names used for cardPanel and passed to
     * showView, including the notice cards whose names are a view name plus a suffix.
     */
    private Map<Object, BaseTreeView> views;
    private JPanel mainPanel;

    public HeapViewPanel(HeapWalkerView view) {
        super(view);
        dividerLocation = DIVIDER_UNSET;
        views = new HashMap<Object, BaseTreeView>();
        // The toggle actions must exist before createViews runs, because the ViewSwitchBar built
        // there reads them through the getters.
        createViewButtons();
        createViews();
        // layoutViews registers the views created above as cards, so it must run after
        // createViews.
        layoutViews();
    }

    public String getCurrentViewName() {
        BaseTreeView view = getCurrentView();
        return view != null ? view.getTitle() : null;
    }

    private BaseTreeView getCurrentView() {
        return views.get(currentViewName);
    }

    public void resetCurrentView() {
        getCurrentView().updateObjectSet();
    }

    @Override
    public JMenuItem[] getMenuItems() {
        // No menu items are offered while no view is current.
        BaseTreeView view = getCurrentView();
        if (view == null) {
            return null;
        }
        return view.getSelectionModel().getItems();
    }

    public void setButtonsEnabled(boolean enabled) {
        for (HeapViewAction action : viewButtons) {
            action.setEnabled(enabled);
        }
    }

    public AllocationsView getAllocationsView() {
        return allocationsView;
    }

    public BiggestObjectsView getBiggestObjectsView() {
        return biggestObjectsView;
    }

    public ReferencesPanel getReferencesView() {
        return referencesView;
    }

    public ViewSwitchBar getViewSwitchBar() {
        return viewSwitchBar;
    }

    public SnapshotHistoryPanel getDetailsPanel() {
        return detailsPanel;
    }

    public ClassesAction getClassesButton() {
        return classesButton;
    }

    public AllocationsAction getAllocationsButton() {
        return allocationsButton;
    }

    public BiggestObjectsAction getReferencesButton() {
        return referencesButton;
    }

    public HeapViewAction getSnapshotButton() {
        return snapshotButton;
    }

    public ReferencesAction getDataButton() {
        return dataButton;
    }

    public DataAction getChronoButton() {
        return chronoButton;
    }

    public void refreshWith(ClassStatsReply elements) {
        classesView.refreshWith(elements);
    }

    public void updateTree(ListItemsMessage message) {
        allocationsView.updateTree(message);
    }

    public void updateHotspots(AllocationHotspotsResponse reply) {
        allocationsView.updateHotspots(reply);
    }

    public void updateList(RecordListReply list) {
        referencesView.setCumulatedInData(list);
    }

    public void updateListWrapper(RecordListWrapper wrapper) {
        referencesView.setCumulatedOutData(wrapper);
    }

    public void updateValue(SingleValueReply reply) {
        dataView.setClassObject(reply);
    }

    public void updateInstanceData(InstanceDataMessage message) {
        // Instance data goes to the references view when that view is the one shown, and to the
        // data view in every other case.
        if (getCurrentView() == referencesView) {
            referencesView.setSelection(message);
        }
        else {
            dataView.setSelectedObject(message);
        }
    }

    public void updateCounters(CounterListReply reply) {
        chronoView.showData(reply);
    }

    public void showResult(HeapQueryResult result) {
        biggestObjectsView.showResult(result);
    }

    public void clearHistory() {
        // Re-enables every view before emptying the snapshot history panel.
        setViewsEnabled(true);
        detailsPanel.clearAll();
    }

    public void setViewsEnabled(boolean enabled) {
        classesView.onVisibilityChanged(enabled);
        allocationsView.onVisibilityChanged(enabled);
        biggestObjectsView.onVisibilityChanged(enabled);
        referencesView.onVisibilityChanged(enabled);
        dataView.onVisibilityChanged(enabled);
        chronoView.onVisibilityChanged(enabled);
    }

    public void suspendViews() {
        // Disables the controls of all six views and also passes false to the references view's
        // visibility handler; resumeViews only re-enables the controls.
        setViewsLoading(false);
        referencesView.onVisibilityChanged(false);
    }

    public void resumeViews() {
        setViewsLoading(true);
    }

    /**
     * Synchronized on this panel, so events forwarded from different threads do not interleave.
     * After each view has handled the event, the split is shown or hidden to match the walker's
     * toggle.
     */
    public synchronized void refreshOnEvent(ChartEvent event) {
        classesView.refreshOnEvent(event);
        allocationsView.refreshOnEvent(event);
        biggestObjectsView.refreshOnEvent(event);
        referencesView.refreshOnEvent(event);
        dataView.refreshOnEvent(event);
        chronoView.refreshOnEvent(event);
        updateSplitLayout();
    }

    public String getCurrentViewKey() {
        return currentViewName;
    }

    public ViewStateBase createViewState() {
        // The current view first creates a state object and then writes its own settings into it;
        // returns null while the home key is current.
        BaseTreeView view = getCurrentView();
        if (view == null) {
            return null;
        }
        ViewStateBase state = view.createViewState();
        view.saveViewState(state);
        return state;
    }

    public boolean selectInstances(HeapObjectRef[] instanceRefs) {
        return classesView.selectInstances(instanceRefs);
    }

    public void selectObjects(ClassHeapStats[] objectRefs) {
        classesView.selectObjects(objectRefs);
    }

    public void showHotspots(SelectedMethod method, GroupingMode grouping, boolean refresh) {
        allocationsView.showHotspots(method, grouping, refresh);
    }

    public void showFlatView(SelectedMethod method, GroupingMode grouping) {
        allocationsView.showFlatView(method, grouping);
    }

    public void showTreeView(SelectedMethod method, GroupingMode grouping) {
        allocationsView.showTreeView(method, grouping);
    }

    public void selectMonitorObject(long id, long displayId) {
        // Selects the instance with the given id in the walker's current object set by starting a
        // selection. The classes action is set as the pending view beforehand, and displayId only
        // appears in the description text for this step.
        HeapWalkerView walker = getHeapWalkerView();
        FlagRequest request = new FlagRequest(walker.getCurrentSet().getSetId(), Collections.singleton(id), false, false);
        walker.setPendingView(classesButton);
        walker.beginSelection(request, new InstanceDescription(
            new String[] { "External selection from monitor views, ID ", String.valueOf(displayId), "" }, walker));
    }

    public boolean hasObjectWithId(long id) {
        // Scans the current class list for an object id. On the first match it sets the data
        // action's pending set to the graph type and triggers that action directly with a
        // synthetic event. With no match, including an empty list, it returns false and changes
        // nothing.
        List<ClassHeapStats> stats = getHeapWalkerView().getCurrentSettings().getClassList().getElements();
        boolean found = false;
        for (ClassHeapStats items : stats) {
            if (items.getObjectId() == id) {
                found = true;
                break;
            }
        }
        if (!found) return false;
        dataButton.setPendingSet(ReferenceViewType.GRAPH);
        dataButton.actionPerformed(new ActionEvent(this, 0, null));
        return true;
    }

    public void showView(String viewName, boolean noHistory, boolean reset, ViewStateBase state) {
        // Switches the card panel to viewName and restores the given state into its view. Unless
        // noHistory is set, a history entry is pushed first, holding the outgoing view name (home
        // when the controller is empty), a state captured from the outgoing view, and the new
        // name. reset disables all views before the new one is shown.
        HeapWalkerView walker = getHeapWalkerView();
        boolean shown = isVisible();
        if (!noHistory) {
            SnapshotController controller = walker.getSnapshotController();
            walker.getSnapshotController().push(controller.isEmpty() ? HOME_VIEW : currentViewName, createViewState(), viewName);
            walker.getClassesAction().setEnabled(true);
        }
        if (reset) setViewsEnabled(false);
        walker.updateSnapshotActions();

        BaseTreeView view = views.get(viewName);

        // The name must be updated before onShow, restoreViewState and refreshCurrentView, because
        // refreshCurrentView finds the view through currentViewName.
        currentViewName = viewName;
        view.onShow();
        view.restoreViewState(state);

        refreshCurrentView();

        cardLayout.show(cardPanel, viewName);
        // The walker is asked to show its view card only when this panel was not visible at the
        // start of the call.
        if (!shown) {
            walker.showViewCard();
        }
        // Selects the bar button whose action owns this card: the action's own view name, that
        // name with one of the notice suffixes, or the action's default notice. For example, if an
        // action's view name is chrono, then chrono, chronoselectionNotice and chronohprofNotice
        // all select it; the first matching action in viewButtons wins.
        for (HeapViewAction action : viewButtons) {
            String actionViewName = action.getViewName();
            if (viewName.equals(actionViewName) ||
                viewName.equals(actionViewName + "selectionNotice") ||
                viewName.equals(actionViewName + "retainedSizeNotice") ||
                viewName.equals(actionViewName + "hprofNotice") ||
                viewName.equals(action.getDefaultNotice())) {
                viewSwitchBar.selectAction(action);
                break;
            }
        }
    }

    public void refreshCurrentView() {
        BaseTreeView view = getCurrentView();
        // The current view is refreshed only when the application context is not remote; with no
        // current view nothing happens.
        if (view != null && isSplitAllowed()) {
            view.refresh();
        }
    }

    protected boolean isSplitAllowed() {
        return !FrontendApplication.getApplicationContext().isRemote();
    }

    public void updateSplitState() {
        // Unlike updateSplitLayout, this also tells the snapshot info whether to show selection
        // steps and saves the settings; it does nothing while no view is current.
        if (getCurrentView() != null) {
            boolean visible = getHeapWalkerView().isToggleSelected();
            if (visible) {
                showSplitPane();
            } else {
                hideSplitPane();
            }
            getHeapWalkerView().getSnapshotInfo().setShowSelectionSteps(visible);
            ApplicationContext.getInstance().saveSettings();
        }
    }

    private void hideSplitPane() {
        // The split pane's visibility doubles as the record of whether split mode is on, so a
        // second hide is a no-op.
        if (!splitPane.isVisible()) {
            return;
        }
        // The divider position is read before the pane is taken apart and kept only if positive,
        // so a later showSplitPane puts the divider back there.
        int loc = splitPane.getDividerLocation();
        mainPanel.remove(splitPane);
        // Clears the split's top component so the card panel goes back directly into the centre of
        // the main panel.
        splitPane.setTopComponent(null);
        mainPanel.add(cardPanel, BorderLayout.CENTER);
        mainPanel.revalidate();
        mainPanel.repaint();
        splitPane.setVisible(false);
        if (loc > 0) {
            dividerLocation = loc;
        }
    }

    private void showSplitPane() {
        if (splitPane.isVisible()) {
            return;
        }
        // Marks split mode as on and moves the card panel out of the main panel into the split's
        // top half.
        splitPane.setVisible(true);
        mainPanel.remove(cardPanel);
        splitPane.setTopComponent(cardPanel);
        // a negative location is an offset from the bottom of the panel
        if (dividerLocation < 0) {
            // Converting here means later shows reuse a pixel position. With the default of -130
            // and a panel 600 pixels high, the divider goes to 470; a 200 pixel panel gives 70,
            // which is raised to the minimum of 100.
            dividerLocation = Math.max(100, mainPanel.getSize().height + dividerLocation);
        }
        splitPane.setDividerLocation(dividerLocation);
        mainPanel.add(splitPane, BorderLayout.CENTER);
        splitPane.revalidate();
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    @Override
    public void onHidden() {
        // On hiding, the split is synced with the toggle, the current view's state is restored
        // with null, and the walker's pending flag is cleared.
        super.onHidden();
        updateSplitLayout();
        BaseTreeView view = getCurrentView();
        if (view != null) {
            view.restoreViewState(null);
        }
        getHeapWalkerView().clearPendingFlag();
    }

    @Override
    protected void onShown() {
        getHeapWalkerView().updateSnapshotActions();
        getHeapWalkerView().clearPendingFlag();
    }

    private void createViewButtons() {
        classesButton = new ClassesAction(this);
        allocationsButton = new AllocationsAction(this);
        referencesButton = new BiggestObjectsAction(this);
        dataButton = new ReferencesAction(this);
        chronoButton = new DataAction(this);
        snapshotButton = new TimeAction(this);
        // setButtonsEnabled and showView walk this array; in showView the first matching action in
        // this order is the one selected.
        viewButtons = new HeapViewAction[] {
            classesButton,
            allocationsButton,
            referencesButton,
            dataButton,
            chronoButton,
            snapshotButton
        };
    }

    private void createViews() {
        // Each notice view takes the icon of the view it stands in for, so the main views are
        // built first. The details panel sits in a scroll pane with 5 pixels of empty space on
        // each side.
        cardPanel = new JPanel(cardLayout = new PhaseCardLayout());
        viewSwitchBar = new ViewSwitchBar(this);
        classesView = new ClassesView(this);
        allocationsView = new AllocationsView(this);
        biggestObjectsView = new BiggestObjectsView(this);
        referencesView = new ReferencesPanel(this);
        dataView = new HeapWalkerContext(this);
        chronoView = new HeapChronoView(this);
        referencesSelectionNotice = new SelectionRequiredView(this, referencesView.getIcon(), "references");
        dataSelectionNotice = new SelectionRequiredView(this, dataView.getIcon(), "data");
        chronoSelectionNotice = new SelectionRequiredView(this, chronoView.getIcon(), "chrono");
        noChronoNotice = new AllocationTimePanel(this);
        allocationsHprofNotice = new HprofNoticeView(this, allocationsView.getIcon());
        chronoHprofNotice = new HprofNoticeView(this, chronoView.getIcon());
        biggestObjectsRetainedSizeNotice = new RetainedSizeUnavailableView(this, biggestObjectsView.getIcon(), "biggestObjects");
        detailsPanel = new SnapshotHistoryPanel(getHeapWalkerView());
        detailsScroll = new JScrollPane(detailsPanel);
        detailsScroll.setBackground(Color.WHITE);
        detailsScroll.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(0, 5, 0, 5),
            detailsScroll.getBorder()
        ));
        detailsScroll.getViewport().setBackground(this.getBackground());

        // The split is created hidden, with the details scroll as its bottom half; the card panel
        // only becomes its top half in showSplitPane.
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setBorder(null);
        splitPane.setBottomComponent(detailsScroll);
        splitPane.setOneTouchExpandable(false);
        splitPane.setContinuousLayout(true);
        // A resize weight of 1 gives all extra height to the top half (the cards), so the history
        // panel keeps its height when the window grows.
        splitPane.setResizeWeight(1);
        splitPane.setVisible(false);
        SplitPaneUI ui = splitPane.getUI();
        // The divider is restyled to plain white only under a basic split pane UI, because that UI
        // is the one that exposes it.
        if (ui instanceof BasicSplitPaneUI) {
            BasicSplitPaneDivider divider = ((BasicSplitPaneUI) ui).getDivider();
            divider.setBorder(null);
            divider.setBackground(Color.WHITE);
            divider.setForeground(Color.WHITE);
        }
        if (LafUtils.isAlloy()) {
            splitPane.setOpaque(true);
            splitPane.setBackground(Color.WHITE);
        }
    }

    private void layoutViews() {
        setLayout(new BorderLayout());

        views.put("classes", classesView);
        views.put("allocations", allocationsView);
        views.put("biggestObjects", biggestObjectsView);
        views.put("references", referencesView);
        views.put("data", dataView);
        views.put("chrono", chronoView);
        views.put("referencesselectionNotice", referencesSelectionNotice);
        views.put("dataselectionNotice", dataSelectionNotice);
        views.put("chronoselectionNotice", chronoSelectionNotice);
        views.put("noChronoNotice", noChronoNotice);
        views.put("allocationshprofNotice", allocationsHprofNotice);
        views.put("chronohprofNotice", chronoHprofNotice);
        views.put("biggestObjectsretainedSizeNotice", biggestObjectsRetainedSizeNotice);
        // Each view is added to cardPanel under its map key, so views.get(name) and
        // cardLayout.show(cardPanel, name) always refer to the same view.
        for (Map.Entry<Object, BaseTreeView> entry : views.entrySet()) {
            cardPanel.add(entry.getValue(), entry.getKey());
        }
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBackground(getBackground());
        mainPanel.add(cardPanel, BorderLayout.CENTER);
        add(mainPanel, BorderLayout.CENTER);
        add(viewSwitchBar, BorderLayout.SOUTH);
    }

    /**
     * The parameter is passed straight to setControlsEnabled, so false disables the controls of
     * all six views.
     */
    private void setViewsLoading(boolean loading) {
        classesView.setControlsEnabled(loading);
        allocationsView.setControlsEnabled(loading);
        biggestObjectsView.setControlsEnabled(loading);
        referencesView.setControlsEnabled(loading);
        dataView.setControlsEnabled(loading);
        chronoView.setControlsEnabled(loading);
    }

    public void updateSplitLayout() {
        // Shows or hides the split to match the walker's toggle, without saving settings.
        if (getHeapWalkerView().isToggleSelected()) {
            showSplitPane();
        } else {
            hideSplitPane();
        }
    }

    public void refreshDetails() {
        BaseTreeView view = getCurrentView();
        if (view != null) {
            view.refreshContent();
        }
    }

    public void stopCurrentView() {
        BaseTreeView view = getCurrentView();
        if (view != null) {
            view.hideProgress();
        }
    }

    public void reloadCurrentView() {
        BaseTreeView view = getCurrentView();
        // Refreshes the current view whether or not the context is remote, unlike
        // refreshCurrentView, and then re-enables its controls.
        if (view != null) {
            view.refresh();
            view.setControlsEnabled(true);
        }
    }

    public boolean isCurrentViewVisible() {
        // True while the current view's progress panel is showing; the switch bar uses this to
        // ignore button presses during loading.
        BaseTreeView view = getCurrentView();
        if (view != null) {
            return view.getProgressPanel().isVisible();
        }
        return false;
    }

    public void clearProgress() {
        BaseTreeView view = getCurrentView();
        if (view != null) {
            view.hideProgress();
        }
    }

    /** The view action of the view shown now. */
    public HeapViewAction createView() {
        BaseTreeView view = getCurrentView();
        return view != null ? view.getViewAction() : null;
    }

    public void handleStatus(ProgressEvent event) {
        // Progress events go only to the current view and are dropped while no view is current.
        BaseTreeView view = getCurrentView();
        if (view != null) {
            view.handleUpdate(event);
        }
    }
}
