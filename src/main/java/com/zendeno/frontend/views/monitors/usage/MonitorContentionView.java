/*
 * Abstract base for a monitor contention view: a sortable table of MonitorEntry rows above two
 * stack trace lists for the selected row's waiting and owning threads, with a threshold filter
 * panel on top. Subclasses supply the view type, the reply class to listen for and the loading of
 * data. refresh() loads only in a live session, and refreshPreservingSelection pushes a copy of
 * the events list into the table model on the Swing thread while keeping the selection. The
 * showOwnerColumn flag is shared with the table model and hides the owning thread column, label
 * and list together.
 */
package com.zendeno.frontend.views.monitors.usage;

import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.heapdump.MonitorEntry;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.aggregation.AggregationContext;
import com.zendeno.frontend.views.common.actions.SelectionAction;
import com.zendeno.frontend.allocationviews.SelectedMethod;
import com.zendeno.frontend.sortedtable.AbstractTableView;
import com.zendeno.frontend.sortedtable.SortMenuSection;
import com.zendeno.frontend.trace.StackTraceList;
import com.zendeno.frontend.trace.StackTraces;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.views.MonitorView;
import com.zendeno.frontend.views.SessionFrame;
import com.zendeno.frontend.views.ViewRegistry;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class MonitorContentionView extends AbstractTableView<SessionWindow, ContentionTableModel> implements DataAvailableListener, ListSelectionListener, ViewRegistry, AggregationContext {
   private ThresholdFilterPanel thresholdPanel;
   /**
    * The table model only receives copies of this list, made in refreshPreservingSelection, and
    * reset() clears it.
    */
   protected ArrayList<MonitorEntry> events;
   private StackTraceList waitingList;
   private StackTraceList owningList;
   private JScrollPane waitingScroll;
   private JScrollPane owningScroll;
   private boolean showOwnerColumn;
   private JLabel owningLabel;
   private SelectionAction actions;

   private static TreeModelHolder<SessionWindow> createContentionModel(final MonitorView monitorView) {
      // The model is the SessionFrame returned by the provider's copy(), flagged for monitor
      // contentions, rather than the provider itself.
      final SessionFrame sessionFrame = (SessionFrame)monitorView.getProvider().copy();
      sessionFrame.setMonitorContentions(true);
      return (TreeModelHolder<SessionWindow>)sessionFrame;
   }

   protected MonitorContentionView(final MonitorView monitorView, final TreeModelHolder<SessionWindow> treeModelHolder) {
      super(monitorView, treeModelHolder);
      this.events = new ArrayList<MonitorEntry>();
      // The owner column starts shown. The flag is set before initialize() so that any model built
      // during it gets true.
      this.showOwnerColumn = true;
      this.initialize(this.getViewId());
      // getEventType() is called from this constructor, so a subclass's version runs before that
      // subclass's own fields are initialized and must not depend on them.
      monitorView.getModel().getSessionController().addListener(this.getEventType(), this);
   }

   public MonitorContentionView(final MonitorView monitorView) {
      this(monitorView, createContentionModel(monitorView));
   }

   public SectionPanel getSymbolTable() {
      return this.getModel().getMainPanel();
   }

   public SelectionAction getActions() {
      return this.actions;
   }

   @Override
   public void refresh() {
      super.refresh();
      this.updateActionsState();
      this.loadIfLive();
   }

   protected void updateActionsState() {
      final int selectedRow = this.getTable().getSelectedRow();
      // The argument says whether a row is selected, not whether the selection is empty.
      this.onEmptySelection(selectedRow > -1);
   }

   protected ArrayList<MonitorEntry> getEvents() {
      return this.events;
   }

   @Override
   public void valueChanged(final ListSelectionEvent listSelectionEvent) {
      // Fresh list models are made every time, so with no selected row both stack lists end up
      // empty.
      final DefaultListModel waitingModel = new DefaultListModel();
      final DefaultListModel owningModel = new DefaultListModel();
      final int selectedRow = this.getTable().getSelectedRow();
      if (selectedRow > -1) {
         final MonitorEntry eventAt = this.getDataModel().getEventAt(selectedRow);
         final SectionPanel symbolTable = this.getSymbolTable();
         // The waiting list is filled from the entry's enter stack ids and the owning list from
         // its wait stack ids.
         StackTraces.fillListFromIds(symbolTable, waitingModel, eventAt.getEnterStackIds());
         StackTraces.fillListFromIds(symbolTable, owningModel, eventAt.getWaitStackIds());
      }
      this.waitingList.setModel(waitingModel);
      this.owningList.setModel(owningModel);
      this.onEmptySelection(selectedRow > -1);
   }

   @Override
   protected void onEmptySelection(boolean enabled) {
      super.onEmptySelection(enabled);
      // Actions need both a selected row and a connected session.
      enabled = (enabled && this.getModel().getSessionController().isConnected());
      this.actions.setEnabled(enabled);
   }

   public ThresholdFilterPanel getThresholdPanel() {
      return this.thresholdPanel;
   }

   @Override
   public void reset() {
      super.reset();
      this.getEvents().clear();
      this.thresholdPanel.reset();
      this.onItemChanged();
   }

   @Override
   public void updateActions() {
      super.updateActions();
      // Guards against a call before beforeBuild has created the actions or before the table
      // exists.
      if (this.actions != null && this.getTable() != null) {
         this.updateActionsState();
      }
   }

   /**
    * Asks for the data of this view when the view is activated in a live session.
    */
   private void loadIfLive() {
      final FrontendSessionController sessionController = this.getModel().getSessionController();
      // Data loads only in a live session, meaning connected, not frozen and not a snapshot.
      // Thread descriptions are requested before the subclass's loadData runs.
      if (sessionController.isConnected() && !sessionController.isFrozen() && !sessionController.isSnapshot()) {
         sessionController.requestThreadDescriptions();
         this.loadData(sessionController);
      }
   }

   @Override
   public boolean isViewEnabled(final String viewId) {
      // The view is enabled for the shared "threads" id or its own type, and only while it is
      // showing.
      return (viewId.equals("threads") || viewId.equals(this.getViewType())) && this.isShowing();
   }

   public synchronized void refreshPreservingSelection() {
      final ContentionTableModel model = this.getDataModel();
      final JTable table = this.getTable();
      // The synchronized lock covers only the scheduling. The body runs later on the Swing event
      // thread, where table and list state are touched.
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            // The selection is captured before setRows as the row index and both list indices. The
            // row is later found again by event equality, since its index may change.
            final int selectedRow = table.getSelectedRow();
            final int selectedIndex = MonitorContentionView.this.waitingList.getSelectedIndex();
            final int selectedIndex2 = MonitorContentionView.this.owningList.getSelectedIndex();
            MonitorEntry eventAt = null;
            if (selectedRow > -1) {
               eventAt = model.getEventAt(selectedRow);
            }
            // A copy is passed, so the model's rows are never the same list object as events.
            model.setRows(new ArrayList<MonitorEntry>(MonitorContentionView.this.getEvents()));
            if (selectedRow > -1 && eventAt != null) {
               final int indexOfEvent = model.indexOfEvent(eventAt);
               if (indexOfEvent > -1) {
                  // Reselecting fires valueChanged when the selection changes, which rebuilds both
                  // stack lists. The saved list indices are restored afterwards, and only when
                  // they are still in range.
                  table.getSelectionModel().setSelectionInterval(indexOfEvent, indexOfEvent);
                  if (selectedIndex < MonitorContentionView.this.waitingList.getModel().getSize()) {
                     MonitorContentionView.this.waitingList.setSelectedIndex(selectedIndex);
                  }
                  if (selectedIndex2 < MonitorContentionView.this.owningList.getModel().getSize()) {
                     MonitorContentionView.this.owningList.setSelectedIndex(selectedIndex2);
                  }
               }
               else {
                  // The previously selected event is no longer among the rows, so the actions are
                  // disabled.
                  MonitorContentionView.this.onEmptySelection(false);
               }
            }
            MonitorContentionView.this.finishRefresh();
         }
      });
   }

   /** Shows the events again with the current filter, keeping the selection. */
   public synchronized void refreshTable() {
      this.refreshPreservingSelection();
   }

   private void finishRefresh() {
      this.updateActionsState();
   }

   protected abstract String getViewType();

   protected abstract Class<? extends BaseReply> getEventType();

   protected abstract void loadData(final FrontendSessionController controller);

   public int getRefreshRate() {
      return this.getModel().getRecordedCount();
   }

   @Override
   protected void beforeBuild() {
      super.beforeBuild();
      // configureMenu, configureToolBar, ContentionLayout and onEmptySelection all use actions, so
      // it must exist before any of them run.
      this.actions = new SelectionAction(this);
   }

   @Override
   protected boolean usesSplitPane() {
      return true;
   }

   @Override
   protected void buildComponents() {
      super.buildComponents();
      this.thresholdPanel = new ThresholdFilterPanel(this);
      this.waitingList = new StackTraceList(this.getModel());
      this.owningList = new StackTraceList(this.getModel());
      this.waitingScroll = new JScrollPane(this.waitingList);
      this.owningScroll = new JScrollPane(this.owningList);
      // The tiny preferred size keeps the scroll panes from driving the layout; their real size
      // comes from the grid weights and the split pane.
      final Dimension preferredSize = new Dimension(10, 10);
      this.waitingScroll.setPreferredSize(preferredSize);
      this.owningScroll.setPreferredSize(preferredSize);
   }

   @Override
   protected void layoutComponents() {
      super.layoutComponents();
      this.getTopPanel().add(this.thresholdPanel, "North");
      final JPanel bottomPanel = this.getBottomPanel();
      bottomPanel.setLayout(new GridBagLayout());
      final GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 0;
      // The labels get no horizontal weight, and the second row below takes all the extra space.
      constraints.weightx = 0.0;
      // The labels sit at the left of their cells.
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(3, 3, 3, 3);
      bottomPanel.add(new JLabel("Filtered stack trace for waiting thread:"), constraints);
      constraints.gridx = 1;
      bottomPanel.add(this.owningLabel = new JLabel("Filtered stack trace for owning thread:"), constraints);
      constraints.gridx = 0;
      constraints.gridy = 1;
      constraints.weighty = 1.0;
      constraints.weightx = 1.0;
      // Both stack lists fill their cells.
      constraints.fill = GridBagConstraints.BOTH;
      constraints.anchor = GridBagConstraints.CENTER;
      bottomPanel.add(this.waitingScroll, constraints);
      constraints.gridx = 1;
      bottomPanel.add(this.owningScroll, constraints);
      final JSplitPane splitPane = this.getSplitPane();
      // A resize weight of 1.0 gives all extra space to the table side. The divider starts at 300
      // and can be collapsed with one click.
      splitPane.setResizeWeight(1.0);
      splitPane.setDividerLocation(300);
      splitPane.setOneTouchExpandable(true);
   }

   @Override
   protected void configureMenu(final MenuBuilder menuBuilder) {
      super.configureMenu(menuBuilder);
      menuBuilder.createItemLast(this.actions, MenuBuilder.PRIORITY_MEDIUM);
      menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
   }

   @Override
   protected void configureToolBar(final ToolBarBuilder toolBarBuilder) {
      super.configureToolBar(toolBarBuilder);
      toolBarBuilder.createButtonLast(this.actions, ToolBarBuilder.MIDDLE);
   }

   /**
    * owningLabel is assigned only in layoutComponents, so this must not be called before the
    * layout has run.
    */
   public void setShowOwnerColumn(final boolean showOwnerColumn) {
      this.showOwnerColumn = showOwnerColumn;
      this.owningLabel.setVisible(showOwnerColumn);
      this.owningScroll.setVisible(showOwnerColumn);
      this.getDataModel().setShowOwnerColumn(showOwnerColumn);
   }

   @Override
   protected void afterBuild() {
      super.afterBuild();
      this.getTable().getSelectionModel().addListSelectionListener(this);
   }

   @Override
   protected SortMenuSection createPopupMenu() {
      return new ContentionLayout(this);
   }

   @Override
   protected boolean isSelectOnPopup() {
      return true;
   }

   @Override
   protected ContentionTableModel createModel() {
      // The model starts with the view's current owner column setting.
      return new ContentionTableModel(this, this.showOwnerColumn);
   }

   @Override
   protected String getSortLabel() {
      return "Monitor Contentions";
   }

   @Override
   protected void onItemChanged() {
   }

   protected boolean isSortable() {
      return true;
   }

   @Override
   public boolean supportsSort() {
      return false;
   }

   @Override
   public HeapObjectRef[] getSelectedItems() {
      return null;
   }

   @Override
   public SelectedMethod getSortModel() {
      return null;
   }

   @Override
   public boolean supportsDrillDown() {
      return false;
   }

   @Override
   public GroupingMode getAggregationLevel() {
      return null;
   }

   @Override
   public SelectedMethod getFilterModel() {
      return null;
   }

   @Override
   public boolean supportsExport() {
      return false;
   }

   /** The selected monitor event: the heap walker shows its monitor object. */
   @Override
   public MonitorEntry getRootObject() {
      return getSelectedEvent();
   }

   /**
    * Returns null when no row is selected. The table's selected index is passed straight to
    * getEventAt as a row index.
    */
   public MonitorEntry getSelectedEvent() {
      final int selectedRow = this.getTable().getSelectedRow();
      if (selectedRow >= 0) {
         return this.getDataModel().getEventAt(selectedRow);
      }
      return null;
   }

}
