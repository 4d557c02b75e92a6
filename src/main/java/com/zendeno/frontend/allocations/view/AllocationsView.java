/*
 * Shows allocation call data in one of two views, a call tree and a hotspot list, chosen through a
 * type combo with a grouping-level combo and a scope combo beside it. switchView reads the type
 * combo, sets currentView, installs it in the content panel and resets it or gives it a model. The
 * show methods set the combos programmatically, with updatingControls raised so the combo
 * listeners stay silent, and then request data. Server replies come back through updateTree and
 * updateHotspots. Combo indexes, the model, the selection and the tree-map history are stored in a
 * ScopeState.
 */
package com.zendeno.frontend.allocations.view;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.Message;
import com.zendeno.core.comm.messages.ListItemsMessage;
import com.zendeno.core.comm.messages.AllocationHotspotsResponse;
import com.zendeno.frontend.ui.view.treemap.ViewMode;
import com.zendeno.frontend.ui.AggregationLevelComboBox;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.HeapWalkerSettings;
import com.zendeno.frontend.views.SessionFrame;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.calltree.CallTreeController;
import com.zendeno.frontend.calltree.CallTreeHandler;
import com.zendeno.frontend.calltree.CallTreeModel;
import com.zendeno.frontend.allocationviews.SelectedMethod;
import com.zendeno.frontend.heapwalker.CallFilter;
import com.zendeno.frontend.heapwalker.ViewStateBase;
import com.zendeno.frontend.view.actions.ControllerAction;
import com.zendeno.frontend.views.heapwalker.sections.allocations.AllocationViewType;
import com.zendeno.frontend.views.heapwalker.sections.allocations.AllocationHotSpotsView;
import com.zendeno.frontend.views.heapwalker.sections.allocations.AllocationTreeView;
import com.zendeno.frontend.views.heapwalker.sections.allocations.AllocationViewBase;
import com.zendeno.frontend.view.state.ScopeState;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;
import com.zendeno.frontend.settings2.ChartEvent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AllocationsView extends BaseTreeView {
    public static final String VIEW_KEY = "allocations";
    /**
     * Loaded once when the class initializes and shared by every instance.
     */
    private static final Icon ICON = FrontendApplication.loadIcon("heap_allocations_48.png");

    /**
     * Holds the AllocationViewType values in declaration order, so an index passed to
     * setSelectedIndex selects values()[index].
     */
    private JComboBox typeCombo;
    private AggregationLevelComboBox samplingPanel;
    /**
     * Index 0 shows filtered classes separately and index 1 adds them to the calling method; the
     * combo is visible only while the hotspots view is current.
     */
    private JComboBox scopeCombo;
    private JPanel contentPanel;
    private AllocationTreeView treeViewer;
    private AllocationHotSpotsView hotspotsView;
    /**
     * Always treeViewer or hotspotsView, starting as treeViewer.
     */
    private AllocationViewBase currentView;
    private RefreshAction refreshAction;
    /**
     * Null until methods are set; RefreshAction does nothing while it is null.
     */
    private SelectedMethod[] selectedMethods;
    // Suppresses the combo box listeners while the controls are set programmatically
    private boolean updatingControls;

    public static TreeModelHolder<SessionWindow> createAllocationsTab(HeapWalkerView walker) {
        // The cast requires the provider's copy to be a SessionFrame; allocation recording is
        // switched on for the copy that is returned.
        final SessionFrame session = (SessionFrame) walker.getProvider().copy();
        session.setAllocationRecording(true);
        return session;
    }

    public AllocationsView(HeapViewPanel heapViewPanel) {
        super(heapViewPanel, true);
    }

    @Override
    public String getTitle() {
        // Relies on initComponents having set currentView.
        return currentView.getViewId();
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        super.setControlsEnabled(enabled);
        typeCombo.setEnabled(enabled);
        samplingPanel.setEnabled(enabled);
        scopeCombo.setEnabled(enabled);
    }

    public SelectedMethod[] getSelectedMethods() {
        return selectedMethods;
    }

    public void setSelectedMethods(SelectedMethod[] methods) {
        this.selectedMethods = methods;
        boolean enabled = false;
        // Actions stay enabled only when at least one method is given; otherwise the view action is
        // cleared.
        if (methods != null && methods.length > 0) {
            // One method at the top level, or a selected node with at most one child, picks the
            // chrono button; anything else picks the classes button.
            if (methods.length == 1 && methods[0].getLevel() == 1
                    || methods[0].getChildCount() <= 1) {
                // && binds tighter than ||, so only methods[0] is checked for the child count:
                // with three methods whose first has one child, the chrono button is still chosen.
                setPendingSelection(getView().getChronoButton());
            } else {
                setPendingSelection(getView().getClassesButton());
            }
            enabled = true;
        } else {
            setPendingSelection(null);
        }
        // True only for a non-null, non-empty array.
        updateUseEnabled(enabled);
    }

    public boolean isFilteredClassesMerged() {
        // Index 1 is the second entry, which adds filtered classes to the calling method.
        return scopeCombo.getSelectedIndex() == 1;
    }

    public GroupingMode getFilterValue() {
        return samplingPanel.getSelectedLevel();
    }

    public void refresh() {
        currentView.requestData(false);
    }

    /**
     * The int passed to showView is the typeCombo index, so 0, 1 and 3 must match the order of
     * AllocationViewType.values().
     */
    public void showTreeView(SelectedMethod method, GroupingMode filter) {
        // switchView, reached through showView, sets the cumulated flag again from the type at the
        // chosen index.
        treeViewer.setCumulated(true);
        showView(method, 0, filter, treeViewer);
    }

    public void showFlatView(SelectedMethod method, GroupingMode filter) {
        treeViewer.setCumulated(false);
        showView(method, 1, filter, treeViewer);
    }

    public void showHotspots(SelectedMethod method, GroupingMode filter, boolean isFilteredClassesMerged) {
        updatingControls = true;
        // The guard stops the scope listener from requesting data for both views; showView then
        // requests data only for the hotspots view.
        scopeCombo.setSelectedIndex(isFilteredClassesMerged ? 1 : 0);
        updatingControls = false;
        showView(method, 3, filter, hotspotsView);
    }

    public synchronized void resetView() {
        currentView.setNoSelection(true);
    }

    public synchronized void updateTree(ListItemsMessage reply) {
        // A null reply clears the tree; otherwise the tree gets the root together with the reply's
        // entries.
        if (reply != null) {
            treeViewer.updateTreeWithPath(reply.getRoot(), reply.getEntries());
        } else {
            treeViewer.updateTree(null);
        }
    }

    public synchronized void updateHotspots(AllocationHotspotsResponse aReply) {
        if (aReply != null) {
            CallTreeNode topTree = aReply.getRoot();
            // Only the top-level nodes are kept for the hotspots
            for (Iterator iter = topTree.childIterator(); iter.hasNext();) {
                CallTreeNode child = (CallTreeNode) iter.next();
                // Cuts each direct child off from its own children. For example, root→A→B becomes
                // root→A, so the hotspot tree is two levels deep.
                child.clearChildren();
            }
            // The threshold filter gets the reply's total size as its reference.
            hotspotsView.filterByThreshold(topTree, aReply.getTotalSize());
        } else {
            hotspotsView.updateTree(null);
        }
    }

    @Override
    public ViewStateBase createViewState() {
        // ScopeState is the type that saveViewState and restoreViewState cast to.
        return new ScopeState();
    }

    @Override
    public void saveViewState(ViewStateBase state) {
        super.saveViewState(state);
        ScopeState scopeState = (ScopeState) state;
        CallTreeController controller = currentView.getTreeContainer().getCurrentView();
        scopeState.setRoot(controller.getModel());
        scopeState.setPaths(controller.getTree().getSelectionPaths());
        // ScopeState fields are reused: start holds the type index, end the grouping index and
        // depth the scope index; restoreViewState reads them back with the same mapping.
        scopeState.setStart(typeCombo.getSelectedIndex());
        scopeState.setEnd(samplingPanel.getSelectedIndex());
        scopeState.setDepth(scopeCombo.getSelectedIndex());
        scopeState.setModel(currentView.isTreeMapView() ? ViewMode.TREE_MAP : ViewMode.TREE);
        // The current state and history of the selected tree model are kept only for the tree-map
        // mode.
        if (currentView.isTreeMapView()) {
            CallTreeHandler selectedTreeModel = currentView.getSelectedTreeModel();
            scopeState.setCurrent(selectedTreeModel.getCurrentState());
            scopeState.setHistory(selectedTreeModel.getHistory());
        }
    }

    @Override
    public void restoreViewState(ViewStateBase state) {
        super.restoreViewState(state);
        if (state != null) {
            ScopeState scopeState = (ScopeState) state;
            // Keeps the combo listeners from switching views or requesting data while the three
            // indexes are restored.
            updatingControls = true;
            typeCombo.setSelectedIndex(scopeState.getStart());
            samplingPanel.setSelectedIndex(scopeState.getEnd());
            scopeCombo.setSelectedIndex(scopeState.getDepth());
            updatingControls = false;
            // Installs the saved model in the current view's controller and marks the view as
            // having no selection.
            switchView(scopeState.getRoot());
            scopeState.restoreSelection(currentView.getTreeContainer().getCurrentView().getTree(), new Runnable() {
                @Override
                public void run() {
                    currentView.valueChanged(null);
                }

            });
            if (scopeState.getModel() == ViewMode.TREE_MAP) {
                scopeState.applyState(currentView.getSelectedTreeModel());
            }
        }
        // Runs for a null state as well, after any restore: with a null model it resets the
        // current view and lays out the content panel again from the type combo's selection.
        switchView(null);
        treeViewer.setNoSelection(true);
        hotspotsView.setNoSelection(true);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Any visibility change clears both trees, drops the selected methods and disables the use
        // action.
        treeViewer.updateTree(null);
        hotspotsView.updateTree(null);
        selectedMethods = null;
        updateUseEnabled(false);
    }

    @Override
    public void showGeneralHelp() {
        getView().getHeapWalker().getWalkerPanel().showTab(HeapWalkerSettings.SettingsSection.ALLOCATIONS);
    }

    @Override
    public void refreshOnEvent(ChartEvent event) {
        super.refreshOnEvent(event);
        // The event reaches both views, not only the current one.
        treeViewer.onEvent(event);
        hotspotsView.onEvent(event);
    }

    @Override
    public Icon getIcon() {
        return ICON;
    }

    @Override
    protected HeapViewAction getViewAction() {
        return getView().getAllocationsButton();
    }

    @Override
    protected Action createUseAction() {
        // Returns the RefreshAction created in initAction.
        return refreshAction;
    }

    @Override
    protected JPanel createContentPanel() {
        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBackground(getBackground());
        // Relies on initComponents having created treeViewer; it is the first view shown, matching
        // the starting currentView.
        contentPanel.add(treeViewer, BorderLayout.CENTER);
        return contentPanel;
    }

    @Override
    protected void initAction() {
        super.initAction();
        refreshAction = new RefreshAction(this);
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        HeapWalkerView walker = getView().getHeapWalker();
        treeViewer = new AllocationTreeView(this, walker, true);
        hotspotsView = new AllocationHotSpotsView(this, walker);

        typeCombo = new JComboBox(AllocationViewType.values());
        typeCombo.setRenderer(new DefaultListCellRenderer());
        samplingPanel = new AggregationLevelComboBox(true);
        scopeCombo = new JComboBox(new String[] { "Show filtered classes separately ",
                "Add filtered classes to calling method " });
        scopeCombo.setRenderer(new DefaultListCellRenderer());
        // Matches the view that createContentPanel places in the panel.
        currentView = treeViewer;
    }

    protected void hideScopeOptions() {
        // Hides the container holding the scope combo rather than the combo itself, as switchView
        // also does.
        scopeCombo.getParent().setVisible(false);
    }

    @Override
    protected void restoreUseButton() {
        super.restoreUseButton();

        typeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!updatingControls) {
                    // A user change of type rebuilds the view with no model, which resets it.
                    switchView(null);
                }
            }
        });

        // Shared by the grouping and scope combos: the current view requests data again and the
        // other view is cleared, so it does not keep results computed with the old grouping or
        // scope.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!updatingControls) {
                    if (currentView == treeViewer) {
                        treeViewer.requestData(true);
                        // Only the tree view has its listeners attached again after a new request.
                        treeViewer.reattachListeners();
                    } else {
                        treeViewer.updateTree(null);
                    }
                    if (currentView == hotspotsView) {
                        hotspotsView.requestData(true);
                    } else {
                        hotspotsView.updateTree(null);
                    }
                    resetView();
                }
            }
        };

        samplingPanel.addActionListener(listener);
        scopeCombo.addActionListener(listener);
    }

    public AllocationViewType getSelectedViewType() {
        return (AllocationViewType) typeCombo.getSelectedItem();
    }

    public void setSelectedViewType(AllocationViewType allocationViewType) {
        typeCombo.setSelectedItem(allocationViewType);
    }

    private synchronized void switchView(CallTreeModel model) {
        AllocationViewType item = getSelectedViewType();
        switch (item) {
        // TREE and CUMULATED_TREE share one branch and differ only in the cumulated flag; TREE_MAP
        // always uses cumulated data sorted for the tree map.
        case TREE:
        case CUMULATED_TREE:
            treeViewer.setCumulated(item == AllocationViewType.CUMULATED_TREE);
            treeViewer.setSortOrder(ViewMode.TREE);
            currentView = treeViewer;
            break;
        case TREE_MAP:
            treeViewer.setCumulated(true);
            treeViewer.setSortOrder(ViewMode.TREE_MAP);
            currentView = treeViewer;
            break;
        case HOTSPOTS:
            currentView = hotspotsView;
            break;
        }

        // The scope options only apply to the hotspots view.
        scopeCombo.getParent().setVisible(currentView instanceof AllocationHotSpotsView);
        // A null model resets the view; a given model is installed in the controller and the view
        // is marked as having no selection before its data is requested.
        if (model == null) {
            resetView();
        } else {
            currentView.getTreeContainer().getCurrentView().setModel(model);
            currentView.setNoSelection(true);
        }
        // Both views are removed before the current one is added, so CENTER holds exactly one of
        // them; removing a component that is not a child does nothing.
        contentPanel.remove(hotspotsView);
        contentPanel.remove(treeViewer);
        contentPanel.add(currentView, BorderLayout.CENTER);
        // revalidate and repaint are needed after changing the panel's children, or the old view
        // stays on screen.
        contentPanel.revalidate();
        contentPanel.repaint();
        refreshContent();
    }

    @Override
    protected MenuBuilder getSelectionData() {
        // The selection menu comes from whichever view is current.
        return currentView.getMenuBuilder();
    }

    /**
     * The allocation views offer no refresh action of their own for the window's refresh button.
     */
    @Override
    public Action getSelectAction() {
        return null;
    }

    @Override
    protected void addButtons(Box box) {
        // Toolbar order: type combo, " of ", grouping combo, scope combo, a 5-pixel strut, then
        // the inherited buttons.
        box.add(new ToolbarItem(typeCombo));
        box.add(new JLabel(" of "));
        box.add(new ToolbarItem(samplingPanel));
        box.add(new ToolbarItem(scopeCombo, true));
        box.add(Box.createHorizontalStrut(5));
        super.addButtons(box);
    }

    private void showView(SelectedMethod method, int index, final GroupingMode filterValue, AllocationViewBase view) {
        // Raised so that setting the two combos does not fire switchView or the data requests;
        // showView calls switchView itself with a new model.
        updatingControls = true;
        typeCombo.setSelectedIndex(index);
        samplingPanel.setSelectedItem(filterValue);
        updatingControls = false;
        switchView(new CallTreeModel(view));

        // Replaces any earlier selection with a single-element array and marks the allocations
        // button as the pending selection before data is requested.
        selectedMethods = new SelectedMethod[] { method };
        setPendingSelection(getViewAction());
        currentView.requestData(true);
    }

    /**
     * Reads the outer view's selectedMethods and currentView, so a refresh always targets
     * whichever view is current at that moment.
     */
    private class RefreshAction extends ControllerAction {

        public RefreshAction(AllocationsView controller) {
            super(controller);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Only null stops the action; an empty array passes this check.
            if (selectedMethods == null) {
                return;
            }
            // The inherited action runs before the filter and request message are built from the
            // current view.
            super.actionPerformed(e);
            CallFilter callFilter = currentView.createCallFilter();
            Message message = currentView.createRequestMessage();
            useResult(message, callFilter);
        }
    }
}
