/*
 * Shows reference views of the selected heap object, one per ReferenceViewType, stacked in a
 * CardLayout and chosen with a mode combo. The views are ChronoViewHosts held in an EnumMap.
 * currentView is the one whose card is shown, and refresh, snapshot loading, the popup menu, the
 * use action and state saving go to it, while settings events, visibility and the loading flag go
 * to every view. onModeChanged switches currentView together with its card, toolbar and popup
 * menu. updatingCombo marks combo changes made by this code, so those skip the final refresh.
 * initComponents fills the map before calling the base initComponents, and createContentPanel,
 * addButtons and createUseAction all read it.
 */
package com.zendeno.frontend.allocations.view;

import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.core.comm.messages.RecordListReply;
import com.zendeno.core.comm.messages.RecordListWrapper;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings.HeapWalkerSettings;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.ViewStateBase;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;
import com.zendeno.frontend.references.ChronoViewHost;
import com.zendeno.frontend.references.ReferenceViewType;
import com.zendeno.frontend.heapwalker.references2.CumulatedOutgoingView;
import com.zendeno.frontend.heapwalker.references2.CumulatedReferencesView;
import com.zendeno.frontend.heapwalker.references4.ReferenceGraphView;
import com.zendeno.frontend.heapwalker.references.IncomingReferencesTab;
import com.zendeno.frontend.heapwalker.references.OutgoingReferencesView;
import com.zendeno.frontend.view.state.CompositeState;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.DockableView;
import com.ui.widgets.NoTooltipPopupMenu;
import com.ui.widgets.YesNo;
import com.app.ui.menu.MenuBuilder;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ReferencesPanel extends AbstractPagedView implements ActionListener {
    public static final String REFERENCES_NAME = "references";
    private static final Icon ICON = FrontendApplication.loadIcon("heap_references_48.png");

    /**
     * The view whose card is shown; it starts as the GRAPH view and is replaced only in
     * onModeChanged.
     */
    private ChronoViewHost currentView;
    /**
     * An EnumMap, so every loop over the views runs in ReferenceViewType declaration order.
     */
    private EnumMap<ReferenceViewType, ChronoViewHost> viewsByMode;
    /**
     * Kept as direct fields so setCumulatedInData and setCumulatedOutData can reach these views
     * without a map lookup or cast.
     */
    private CumulatedReferencesView cumulatedInView;
    private CumulatedOutgoingView cumulatedOutView;
    private JComboBox modeCombo;
    /**
     * True while this class sets the combo itself; onModeChanged then skips its refresh.
     */
    private boolean updatingCombo;
    private CardLayout cardLayout;
    private JPanel cardPanel;
    /**
     * Handed to the pager in addButtons; setComponentsVisible shows these components only when the
     * current view is ready.
     */
    private List<Component> tabComponents;
    private NoTooltipPopupMenu popupMenu;
    /**
     * Mode to select on the next onShow. It is applied once and then cleared.
     */
    private ReferenceViewType pendingMode;

    public ReferencesPanel(HeapViewPanel heapViewPanel) {
        super(heapViewPanel);

        // The chrono button starts as the pending selection.
        setPendingSelection(getView().getChronoButton());
    }

    public void actionPerformed(ActionEvent e) {
        // Only the mode combo registers this listener, in restoreUseButton.
        if (e.getSource() == modeCombo) {
            onModeChanged();
        }
    }

    public ChronoViewHost getCurrentView() {
        return currentView;
    }

    public void refreshAll() {
        for (ChronoViewHost v: viewsByMode.values()) {
            // Calls onActivate on every view, not only the one shown.
            v.onActivate();
        }
    }

    @Override
    public void onVisibilityChanged(boolean active) {
        super.onVisibilityChanged(active);
        
        // On activation the combo returns to the first mode under updatingCombo, so onModeChanged
        // switches cards without the extra refresh. Every view's refreshable flag then follows the
        // new visibility.
        if (active) {
            updatingCombo = true;
            modeCombo.setSelectedIndex(0);
            updatingCombo = false;
        }
        
        for (ChronoViewHost v: viewsByMode.values()) {
            v.setRefreshable(active);
        }
    }

    @Override
    public void refreshOnEvent(ChartEvent e) {
        // Settings events reach every view so hidden views stay consistent.
        for (ChronoViewHost v: viewsByMode.values()) {
            v.applySettings(e);
        }
    }
    
    @Override
    public ViewStateBase createViewState() {
        return new CompositeState();
    }
    
    @Override
    public void saveViewState(ViewStateBase viewState) {
        super.saveViewState(viewState);
        CompositeState state = (CompositeState)viewState;
        // Stores the combo index, then lets the current view write its own data into the same
        // composite state.
        state.setIndex(modeCombo.getSelectedIndex());
        currentView.setModel(state);
        
    }
    
    @Override
    public void onShow() {
        super.onShow();
        
        // The pending mode is applied once, without the refresh onModeChanged would otherwise do,
        // and then cleared.
        if (pendingMode != null) {
            updatingCombo = true;
            modeCombo.setSelectedItem(pendingMode);
            updatingCombo = false;
            
            pendingMode = null;
        }
    }
    
    @Override
    public void restoreViewState(ViewStateBase viewState) {
        if (viewState != null) {
            CompositeState state = (CompositeState)viewState;

            // The saved count is used as the page index and falls back to 0 when out of range,
            // e.g. 4 with a pager count of 3 restores page 0.
            int previousPosition = state.getCount();
            if (previousPosition >= getPager().getCount()) {
                previousPosition = 0;
            }
            getPager().setPageIndex(previousPosition);
            
            updatingCombo = true;
            // Selecting the saved index fires onModeChanged through the listener added in
            // restoreUseButton, so currentView becomes the restored mode before its table model is
            // restored below.
            modeCombo.setSelectedIndex(state.getIndex());
            updatingCombo = false;
        }

        // A single refresh runs whether or not a state was given.
        refresh();
        
        if (viewState != null) {
            CompositeState state = (CompositeState)viewState;
            currentView.setTableModel(state);
        }
        
        super.restoreViewState(viewState);
    }
    
    @Override
    protected void initComponents() {
        tabComponents = new ArrayList<Component>();

        // The combo lists every ReferenceViewType value, and DefaultListCellRenderer shows each
        // with its toString text.
        modeCombo = new JComboBox(ReferenceViewType.values());
        modeCombo.setRenderer(new DefaultListCellRenderer());
        
        HeapWalkerView heapWalkerView = getView().getHeapWalker();
        viewsByMode = new EnumMap<ReferenceViewType, ChronoViewHost>(ReferenceViewType.class);
        viewsByMode.put(ReferenceViewType.GRAPH, new ReferenceGraphView(this, heapWalkerView));
        viewsByMode.put(ReferenceViewType.TREE_IN, new IncomingReferencesTab(this, heapWalkerView));
        viewsByMode.put(ReferenceViewType.TREE_OUT, new OutgoingReferencesView(this, heapWalkerView));
        viewsByMode.put(ReferenceViewType.CUMULATED_IN, cumulatedInView = new CumulatedReferencesView(this, heapWalkerView));
        viewsByMode.put(ReferenceViewType.CUMULATED_OUT, cumulatedOutView = new CumulatedOutgoingView(this, heapWalkerView));
        
        // GRAPH is made current before the base initComponents runs, so anything built there from
        // currentView starts from the graph view.
        currentView = viewsByMode.get(ReferenceViewType.GRAPH);
        super.initComponents();
        // The use button starts disabled.
        getUseButton().setEnabled(false);
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        
        // Shows the current view's card by its label, then syncs visibility and the toolbar.
        cardLayout.show(cardPanel, currentView.getLabel());
        
        refreshCurrentView();
    }
    
    private void refreshCurrentView() {
        // Tab components follow readiness. While the view is busy the use menu button replaces the
        // plain use button, and otherwise the reverse.
        setComponentsVisible(currentView.isReady());
        setToolsVisible(currentView.isBusy());
        currentView.setToolbarVisible(true);
        ((DockableView)currentView).update();
    }
    
    private void setComponentsVisible(boolean value) {
        for (Component c: tabComponents) {
            c.setVisible(value);
        }
    }
    
    private void setToolsVisible(boolean value) {
        getUseButton().setVisible(!value);
        getUseMenuButton().setVisible(value);
    }
    
    @Override
    protected void restoreUseButton() {
        super.restoreUseButton();
        
        // The combo listener is added only here, so combo changes made earlier do not reach
        // onModeChanged.
        modeCombo.addActionListener(this);
    }
    
    @Override
    protected JPopupMenu createPopupMenu() {
        popupMenu = new NoTooltipPopupMenu();
        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            // The current view rebuilds its toolbar each time the popup is about to open.
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                currentView.buildToolbar();
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        rebuildPopupMenu();
        return popupMenu;
    }
    
    private void rebuildPopupMenu() {
        // The shared popup is emptied and refilled by the current view, so it always reflects the
        // active mode.
        popupMenu.removeAll();
        currentView.setPopupMenu(popupMenu);
    }
    
    @Override
    protected JPanel createContentPanel() {
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        cardPanel.setBackground(Color.WHITE);
        
        // Views with a null label get no card and cannot be shown by the card layout; each
        // labelled view is cast to JComponent to serve as its own card.
        for (ChronoViewHost v: viewsByMode.values()) {
            String label = v.getLabel();
            if (label != null) {
                cardPanel.add((JComponent) v, label);
            }
        }
        
        return cardPanel;
    }

    @Override
    protected Action createUseAction() {
        // Takes the toolbar action of whichever view is current when the base class asks for it.
        return currentView.getToolbarAction();
    }
    
    @Override
    protected MenuBuilder getSelectionData() {
        return ((DockableView)currentView).getMenuBuilder();
    }
    
    @Override
    public Action getSelectAction() {
        // Casts the current view to AbstractGraphExporter and returns its export button.
        return ((AbstractGraphExporter)currentView).getExportButton();
    }

    @Override
    public String getTitle() {
        // The title follows the combo's selected view rather than currentView.
        return ((DockableView)getSelectedView()).getViewId();
    }

    public ReferenceViewType getSelectedMode() {
        return (ReferenceViewType) modeCombo.getSelectedItem();
    }

    private ChronoViewHost getSelectedView() {
        return viewsByMode.get(getSelectedMode());
    }
    
    @Override
    public void setControlsEnabled(boolean value) {
        super.setControlsEnabled(value);
        
        modeCombo.setEnabled(value);
        
        for (ChronoViewHost v: viewsByMode.values()) {
            // Every view receives the same value through setLoading.
            v.setLoading(value);
        }
    }

    public void setCumulatedInData(RecordListReply reply) {
        cumulatedInView.showReferences(reply);
    }
    
    public void setCumulatedOutData(RecordListWrapper reply) {
        cumulatedOutView.showReferences(reply);
    }

    public void setSelection(InstanceDataMessage data) {
        // The controls are enabled while an object is shown; null data is still passed on to loadSnapshot.
        setControlsEnabled(data != null);
        
        // Only the current view loads the object, while the pager gets the frame, or null when
        // there is no data.
        currentView.loadSnapshot(data);
        getPager().onLoaded(data != null ? data.getFrame() : null);
    }

    @Override
    public void showGeneralHelp() {
        // Opens the heap walker settings on the references section.
        getView().getHeapWalker().getWalkerPanel().showTab(HeapWalkerSettings.SettingsSection.REFERENCES);
    }

    @Override
    public synchronized void refresh() {
        currentView.refresh();
    }

    @Override
    public Icon getIcon() {
        return ICON;
    }

    @Override
    protected HeapViewAction getViewAction() {
        return getView().getDataButton();
    }

    @Override
    protected void addButtons(Box toolBar) {
        // Toolbar order: mode combo, each view's left tools, the base class buttons, then each
        // view's right tools. The pager then receives the tab component list.
        toolBar.add(new ToolbarItem(modeCombo, false));
        for (ChronoViewHost v: viewsByMode.values()) {
            v.addLeftToolbar(toolBar);
        }
        super.addButtons(toolBar);
        for (ChronoViewHost v: viewsByMode.values()) {
            v.addRightToolbar(toolBar);
        }
        
        getPager().setTabComponents(tabComponents);
    }

    private void onModeChanged() {
        // Hides every other view's toolbar, shows the new card and its popup entries, and
        // refreshes only when the user changed the combo.
        currentView = getSelectedView();
        String label = currentView.getLabel();
        cardLayout.show(cardPanel, label);
        
        for (ChronoViewHost v: viewsByMode.values()) {
            if (v != currentView) {
                v.setToolbarVisible(false);
            }
        }
        
        refreshCurrentView();
            
        // refreshContent shows the card again and calls refreshCurrentView a second time.
        refreshContent();
        
        rebuildPopupMenu();
        
        if (!updatingCombo) {
            refresh();
        }
    }
    
    @Override
    public void hideProgress() {
        // The current view gets onShow before the base class hides the progress.
        currentView.onShow();
        super.hideProgress();
    }
    
    @Override
    public void onClosed()
    {
        super.onClosed();
        // Only the current view is told it was closed, after the base close.
        currentView.onClose();
    }

    public void setPendingMode(ReferenceViewType type) {
        // Stored until the next onShow, which selects the mode once and clears it.
        this.pendingMode = type;
    }

    public boolean confirmOpenReferences(HeapItem item, int limit) {
        // Asks only for object arrays with more field values than the limit; equal counts and
        // other kinds return true at once. With a limit of 1000, an array of 1500 references shows
        // the dialog, and only a YES answer returns true.
        if (item.getKind() == ObjectKind.OBJECT_ARRAY && item.getFieldValues().size() > limit) {
            String message = "You are about to open " + item.getFieldValues().size() + " references.\n"
                    + "This can take a long time. Do you want to continue?";
            YesNo result = FrontendApplication.askChoice(this, message, YesNo.YES, YesNo.NO, JOptionPane.QUESTION_MESSAGE);
            return result == YesNo.YES;
        }
        else {
            return true;
        }
    }

}
