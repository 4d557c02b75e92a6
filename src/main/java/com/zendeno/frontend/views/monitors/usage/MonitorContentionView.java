package com.zendeno.frontend.views.monitors.usage;

import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.heapdump.MonitorEntry;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.ViewData;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.aggregation.AggregationContext;
import com.zendeno.frontend.views.aggregation.actions.ContentionActions;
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

public abstract class MonitorContentionView extends AbstractTableView<ViewData, ContentionTableModel> implements DataAvailableListener, ListSelectionListener, ViewRegistry, AggregationContext {
   private ThresholdFilterPanel thresholdPanel;
   protected ArrayList<MonitorEntry> events;
   private StackTraceList waitingList;
   private StackTraceList owningList;
   private JScrollPane waitingScroll;
   private JScrollPane owningScroll;
   private boolean showOwnerColumn;
   private JLabel owningLabel;
   private ContentionActions actions;

   /**
    * The contention flag is set on the object returned by copy(), not on the monitor view's
    * provider itself.
    */
   private static TreeModelHolder<ViewData> createContentionModel(final MonitorView monitorView) {
      final SessionFrame sessionFrame = (SessionFrame)monitorView.getProvider().copy();
      sessionFrame.setMonitorContentions(true);
      return (TreeModelHolder<ViewData>)sessionFrame;
   }

   /**
    * events and showOwnerColumn are assigned before initialize(), and createModel() reads
    * showOwnerColumn. The session listener is registered last, after the view is built.
    */
   protected MonitorContentionView(final MonitorView monitorView, final TreeModelHolder<ViewData> treeModelHolder) {
      super(monitorView, treeModelHolder);
      this.events = new ArrayList<MonitorEntry>();
      this.showOwnerColumn = true;
      this.initialize(this.getViewId());
      monitorView.getFrontend().getSessionController().addListener(this.getEventType(), this);
   }

   public MonitorContentionView(final MonitorView monitorView) {
      this(monitorView, createContentionModel(monitorView));
   }

   public SectionPanel getSymbolTable() {
      return this.getFrontend().getMainPanel();
   }

   public ContentionActions getActions() {
      return this.actions;
   }

   @Override
   public void refreshState() {
      super.refreshState();
      this.updateActionsState();
   }

   protected void updateActionsState() {
      final int selectedRow = this.getTable().getSelectedRow();
      this.onEmptySelection(selectedRow >= -1);
   }

   protected ArrayList<MonitorEntry> getEvents() {
      return this.events;
   }

   @Override
   public void valueChanged(final ListSelectionEvent listSelectionEvent) {
      final DefaultListModel waitingModel = new DefaultListModel();
      final DefaultListModel owningModel = new DefaultListModel();
      final int selectedRow = this.getTable().getSelectedRow();
      if (selectedRow > -1) {
         final MonitorEntry eventAt = this.getDataModel().getEventAt(selectedRow);
         final SectionPanel symbolTable = this.getSymbolTable();
         StackTraces.fillListFromIds(symbolTable, waitingModel, eventAt.getEnterStackIds());
         StackTraces.fillListFromIds(symbolTable, owningModel, eventAt.getWaitStackIds());
      }
      this.waitingList.setModel(waitingModel);
      this.owningList.setModel(owningModel);
      if (selectedRow > -1) {
         this.onEmptySelection(true);
      }
   }

   @Override
   protected void onEmptySelection(boolean enabled) {
      super.onEmptySelection(enabled);
      // Actions stay disabled while the session is not connected, whatever the selection is.
      enabled = (enabled && this.getFrontend().getSessionController().isConnected());
      this.actions.setEnabled(enabled);
   }

   public ThresholdFilterPanel getThresholdPanel() {
      return this.thresholdPanel;
   }

   @Override
   public void resetState() {
      super.resetState();
      this.events.clear();
      this.thresholdPanel.resetFilter();
      this.onItemChanged();
   }

   @Override
   public void onTableUpdated() {
      super.onTableUpdated();
      this.updateActionsState();
   }

   @Override
   public void onActivated() {
      super.onActivated();
      final FrontendSessionController sessionController = this.getFrontend().getSessionController();
      // Live data is loaded only from a connected session that is neither frozen nor a snapshot.
      // Thread descriptions are requested before the load.
      if (sessionController.isConnected() && !sessionController.isFrozen() && !sessionController.isSnapshot()) {
         sessionController.requestThreadDescriptions();
         this.loadData(sessionController);
      }
   }

   @Override
   public boolean isViewEnabled(final String s) {
      // The view reacts to "threads" events as well as to its own view type, and only while it is
      // on screen.
      return (s.equals("threads") || s.equals(this.getViewType())) && this.isShowing();
   }

   /**
    * The work is posted to the Swing event thread, so table and list state are read and changed
    * only there.
    */
   @Override
   public synchronized void refreshPreservingSelection() {
      final ContentionTableModel model = this.getDataModel();
      final JTable table = this.getTable();
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            final int selectedRow = table.getSelectedRow();
            final int selectedIndex = MonitorContentionView.this.waitingList.getSelectedIndex();
            final int selectedIndex2 = MonitorContentionView.this.owningList.getSelectedIndex();
            // The selected entry is taken before setRows because re-filtering and re-sorting can
            // move it to another row index. It is found again by equals() afterwards.
            MonitorEntry eventAt = null;
            if (selectedRow > -1) {
               eventAt = model.getEventAt(selectedRow);
            }
            model.setRows(MonitorContentionView.this.events);
            if (selectedRow > -1 && eventAt != null) {
               final int indexOfEvent = model.indexOfEvent(eventAt);
               if (indexOfEvent > -1) {
                  table.getSelectionModel().setSelectionInterval(indexOfEvent, indexOfEvent);
                  // A stack list selection is restored only if the old index is still below the
                  // new list size. A previous -1 passes this test and leaves the list without a
                  // selection.
                  if (selectedIndex < MonitorContentionView.this.waitingList.getModel().getSize()) {
                     MonitorContentionView.this.waitingList.setSelectedIndex(selectedIndex);
                  }
                  if (selectedIndex2 < MonitorContentionView.this.owningList.getModel().getSize()) {
                     MonitorContentionView.this.owningList.setSelectedIndex(selectedIndex2);
                  }
               }
               else {
                  // The selected entry was filtered out or removed, so the actions are disabled.
                  MonitorContentionView.this.onEmptySelection(false);
               }
            }
            // Runs on every path, whether or not a selection was restored.
            MonitorContentionView.this.finishRefresh();
         }
      });
   }

   @Override
   public synchronized void refresh() {
      this.refreshPreservingSelection();
   }

   protected abstract String getViewId();

   protected abstract String getViewType();

   protected abstract Class<? extends BaseReply> getEventType();

   protected abstract void loadData(final FrontendSessionController p0);

   @Override
   public int getRefreshRate() {
      return this.getFrontend().getRecordedValueCount();
   }

   @Override
   protected void initActions() {
      super.initActions();
      this.actions = new ContentionActions(this);
   }

   @Override
   protected void createComponents() {
      super.createComponents();
      this.thresholdPanel = new ThresholdFilterPanel(this);
      this.waitingList = new StackTraceList(this.getFrontend());
      this.owningList = new StackTraceList(this.getFrontend());
      this.waitingScroll = new JScrollPane(this.waitingList);
      this.owningScroll = new JScrollPane(this.owningList);
      // The tiny preferred size lets the grid weights and the split pane decide the space, instead
      // of the stack traces' content.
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
      constraints.weightx = 0.0;
      // 17 is GridBagConstraints.WEST, so the labels sit at the left of their cells.
      constraints.anchor = 17;
      constraints.insets = new Insets(3, 3, 3, 3);
      bottomPanel.add(new JLabel("Filtered stack trace for waiting thread:"), constraints);
      constraints.gridx = 1;
      bottomPanel.add(this.owningLabel = new JLabel("Filtered stack trace for owning thread:"), constraints);
      constraints.gridx = 0;
      constraints.gridy = 1;
      constraints.weighty = 1.0;
      constraints.weightx = 1.0;
      // 1 is GridBagConstraints.BOTH and 10 is CENTER, so both stack lists fill their cells.
      constraints.fill = 1;
      constraints.anchor = 10;
      bottomPanel.add(this.waitingScroll, constraints);
      constraints.gridx = 1;
      bottomPanel.add(this.owningScroll, constraints);
      final JSplitPane splitPane = this.getSplitPane();
      // A resize weight of 1.0 gives all extra height to the top (table) side of the split.
      splitPane.setResizeWeight(1.0);
      splitPane.setDividerLocation(300);
      splitPane.setOneTouchExpandable(true);
   }

   @Override
   protected void addToolbarActions(final MenuBuilder menuBuilder) {
      super.addToolbarActions(menuBuilder);
      menuBuilder.createItemLast(this.actions, MenuBuilder.PRIORITY_MEDIUM);
      menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
   }

   @Override
   protected void addMenuActions(final ToolBarBuilder toolBarBuilder) {
      super.addMenuActions(toolBarBuilder);
      toolBarBuilder.createButtonLast(this.actions, ToolBarBuilder.MIDDLE);
   }

   /**
    * The owning thread's label and stack list are hidden together with the table column, so all
    * three stay consistent.
    */
   public void setShowOwnerColumn(final boolean showOwnerColumn) {
      this.showOwnerColumn = showOwnerColumn;
      this.owningLabel.setVisible(showOwnerColumn);
      this.owningScroll.setVisible(showOwnerColumn);
      this.getDataModel().setShowOwnerColumn(showOwnerColumn);
   }

   @Override
   protected void addListeners() {
      super.addListeners();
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
      return new ContentionTableModel(this, this.showOwnerColumn);
   }

   @Override
   protected String getSortLabel() {
      return "Monitor Contentions";
   }

   @Override
   protected void onItemChanged() {
   }

   @Override
   protected boolean isSortable() {
      return true;
   }

   @Override
   public boolean isFilterEnabled() {
      return false;
   }

   @Override
   public HeapObjectRef[] getFilters() {
      return null;
   }

   @Override
   public SelectedMethod getSummaryMetric() {
      return null;
   }

   @Override
   public boolean isTimelineVisible() {
      return false;
   }

   @Override
   public GroupingMode getSelectionFilter() {
      return null;
   }

   @Override
   public SelectedMethod getSecondaryMetric() {
      return null;
   }

   @Override
   public boolean isSnapshotSupported() {
      return false;
   }

   /**
    * Returns null when no row is selected.
    */
   public MonitorEntry getSelectedEvent() {
      final int selectedRow = this.getTable().getSelectedRow();
      if (selectedRow >= 0) {
         return this.getDataModel().getEventAt(selectedRow);
      }
      return null;
   }

}
