/*
 * Shows allocation hot spots as a call tree filled from replies to requests sent through the
 * session controller. requestData builds an AllocationHotspotsRequest from the grouping, liveness,
 * call tree, selected classes and drill-down flag and keeps the returned id. dataAvailable applies
 * only the reply carrying that id: it stores the total size, clears the wait cursor and passes the
 * detail to updateTree. setActive(false) records the current top-level entries in previousEntries
 * as a baseline and shows the difference column, which formatDifference, getDifferenceValue and
 * HotSpotComparator compare against. A change of liveness or selected classes, or a reset, calls
 * setActive(true), which drops the baseline and hides the column.
 */
package com.zendeno.frontend.allocationviews;

import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.message.AllocationHotspotsRequest;
import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.core.comm.message.FilterBatchPacket;
import com.zendeno.core.comm.messages.AllocationHotspotsResponse;
import com.zendeno.core.heapdump.CallTreeNode.NodeValues;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.views.memory.actions.ViewToolBar;
import com.zendeno.frontend.views.memory.actions.ViewFilterAction;
import com.zendeno.frontend.aggregation.MemoryViewHost;
import com.zendeno.frontend.calltree.AbstractCallTreeView;
import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.calltree.CallTreeBuilder;
import com.zendeno.frontend.calltree.CallTreeModel;
import com.zendeno.frontend.choices.OrderMode;
import com.zendeno.frontend.settings.AllocationHotSpotsSettings;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings.hotspots.SortOrder;
import com.zendeno.frontend.settings.views.AllocationHotspotsConfig;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.table.NumericCellRenderer;
import com.zendeno.frontend.tree.actions.DelegatingAction;
import com.zendeno.frontend.tree.view.TreeViewTable;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.ui.ValueFormatter;
import com.zendeno.frontend.views.FrontendModel;
import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.views.filter.FilteredClassesComboBox;
import com.zendeno.frontend.views.filter.FilteredClassesHandling;
import com.app.ui.swing.treetable.CompositeTreeCellRenderer;
import com.app.ui.swing.treetable.TreeTable2;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class AllocationHotSpotsView extends AllocationView
  implements DataAvailableListener, MemoryViewHost
{
  private static final String VIEW_ID = "zendeno.views.memory.allocationHotspots";
  /**
   * Id of the latest hot spot request; dataAvailable ignores any reply with another id, and
   * disable sets it back to -1.
   */
  private int requestId = -1;
  
  private FilteredClassesComboBox filterField;
  private ViewToolBar        treeMenu;
  private ViewFilterAction   treeToggle;
  private boolean            differenceEnabled = false;
  /**
   * Only created when a session exists, so getSettingsView returns null for a view built without
   * one.
   */
  private AllocationHotSpotsSettings detailModel;
  /**
   * Set from each matching reply, then lowered by onCreateNode by the filtered time before it
   * becomes the root total.
   */
  private long               totalSize;

  private TableColumn        differenceColumn;
  /**
   * Tracks whether differenceColumn is in the table's column model, so it is added or removed only
   * once per change of state.
   */
  private boolean            differenceColumnShown;

  /**
   * Baseline per node id, holding only the root's direct children as they were when
   * setActive(false) ran.
   */
  private Map<Long, NodeValues> previousEntries = new HashMap<Long, NodeValues>();
  
  public AllocationHotSpotsView(FrontendModel frontend, AllocationsViewBase allocationSettings)
  {
    super(frontend, allocationSettings);
    initialize("Allocation Hot Spots");
    // Registers for AllocationHotspotsResponse events, which reach dataAvailable below.
    frontend.getModel().getSessionController().addListener(AllocationHotspotsResponse.class, this);
  }
  
  @Override
  public String getViewId()
  {
    return VIEW_ID;
  }
  
  @Override
  public String getExportName()
  {
    return "AllocationHotSpots";
  }
  
  @Override
  protected void addFormatOption(List<Descriptor2> options)
  {
    super.addFormatOption(options);
    
    options.add(FilteredClassesComboBox.setting);
    options.add(expandBacktracesOption);
  }
  
  @Override
  public boolean loadFormat(Properties properties, ExportTarget.ExportFormat format)
  {
    if (!super.loadFormat(properties, format)) {
      return false;
    }
    // The "filteredclasses" property picks the combo entry by name; a name it cannot select aborts
    // the load.
    String className = properties.getProperty("filteredclasses", null);
    if (!filterField.selectByName(className)) {
      return false;
    }
    // Sends the requests queued by the selections made during loading now.
    getModel().getSessionController().flushPendingRequests();
    // The reply's tree is shown by an event already posted; the backtraces are expanded after it.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        expandBacktraces(format, properties);
      }
    });
    return true;
  }
  
  public ViewToolBar getToolBar()
  {
    return treeMenu;
  }
  
  public ViewFilterAction getViewFilterAction()
  {
    return treeToggle;
  }
  
  public boolean isDifferenceEnabled()
  {
    return differenceEnabled;
  }
  
  /**
   * The argument means "no differences": true clears the baseline and hides the difference column,
   * false snapshots the top-level nodes and shows it.
   */
  public synchronized void setActive(boolean noDifferences)
  {
    previousEntries.clear();
    if (!noDifferences)
    {
      // remember the current top-level values as the baseline for the difference column
      DefaultMutableTreeNode root = (DefaultMutableTreeNode)((CallTreeModel)getTreeContainer().getTree().getModel()).getRoot();
      int count = root.getChildCount();
      for (int i = 0; i < count; i++)
      {
        SelectedMethod child = (SelectedMethod)root.getChildAt(i);
        previousEntries.put(child.getEntry().getId(), child.getEntry());
      }
    }
    // Set after the baseline is taken and before updateDifferenceColumn, which reads it to decide
    // whether to add or remove the column.
    differenceEnabled = (!noDifferences);
    updateDifferenceColumn();
    // The filter action and the difference sort action are usable only while differences are
    // shown.
    treeToggle.setEnabled(!noDifferences);
    setDifferenceColumnEnabled(!noDifferences);
  }
  
  @Override
  public boolean supportsDrillDown()
  {
    // The same result is sent as the drill-down flag of each request built by requestData.
    return (filterField.getHandling() == FilteredClassesHandling.ADD_FILTERED_CLASSES_TO_CALLING_CLASS);
  }
  
  @Override
  public SelectedMethod getSortModel()
  {
    // Returns the top-level ancestor of the selection (path component 1, the root being 0); null
    // when nothing is selected or that node's id is 0.
    TreePath selectionPath = getTreeContainer().getTree().getSelectionPath();
    if (selectionPath == null) return null;
    SelectedMethod selected = (SelectedMethod)selectionPath.getPathComponent(1);
    if (selected.getEntry().getId().longValue() == 0L) return null;
    return selected;
  }
  
  @Override
  public void setSelectedSnapshot(ClassFilter selectedSnapshot)
  {
    // Null-safe comparison: any change of the class selection, including to or from null, drops
    // the baseline, while setting the same selection again keeps it.
    if (selectedSnapshot != null ? 
      !selectedSnapshot.equals(getSelectedSnapshot()) : 
      getSelectedSnapshot() != null)
    {
      setActive(true);
    }
    super.setSelectedSnapshot(selectedSnapshot);
  }
  
  /**
   * Formats count minus baseline count with the configured display type; with no baseline the
   * previous value is 0 and the whole count is the difference. Example: count 120, baseline 100
   * gives difference 20 against previous 100.
   */
  public String formatDifference(NodeValues node)
  {
    int count = node.getCount();
    NodeValues previousEntry = getPreviousEntry(node.getId());
    StringBuffer l = new StringBuffer();
    long previous;
    long difference;
    if (previousEntry == null)
    {
      previous = 0L;
      difference = count;
    }
    else
    {
      previous = previousEntry.getCount();
      difference = count - previous;
    }
    ValueFormatter.appendDelta(l,
                               difference, 
                               previous, 
                               createQueryDefinition().getDifferenceDisplayType(), 
                               ValueFormat.COUNT, 
                               null);
    return l.toString();
  }
  
  /**
   * Same arithmetic as formatDifference, returned as a number for sorting. Example: count 5,
   * baseline 8 gives -3; no baseline gives 5.
   */
  public int getDifferenceValue(NodeValues node)
  {
    int entries = node.getCount();
    NodeValues previousEntry = getPreviousEntry(node.getId());
    if (previousEntry == null) return entries;
    return entries - previousEntry.getCount();
  }
  
  /**
   * Uses the baseline's value, not its count. Returns 0 when the node has no baseline.
   */
  public long getPreviousTotal(NodeValues node)
  {
    NodeValues previousEntry = getPreviousEntry(node.getId());
    if (previousEntry == null) return 0L;
    return previousEntry.getValue();
  }
  
  public NodeValues getPreviousEntry(Long id)
  {
    return previousEntries.get(id);
  }
  
  @Override
  public AllocationHotspotsConfig createQueryDefinition()
  {
    ProfilingSession session = getModel().getSession();
    // Returns null when no session is open.
    if (session != null) return session.getHotspotsConfig();
    return null;
  }
  
  @Override
  public void disable()
  {
    super.disable();
    filterField.setEnabled(false);
    requestId = -1;
  }
  
  @Override
  public void enable()
  {
    super.enable();
    filterField.setEnabled(true);
  }
  
  @Override
  public void setControlsEnabled(boolean enabled)
  {
    super.setControlsEnabled(enabled);
    boolean snapshot = getModel().getSessionController().isSnapshot();
    // The toolbar can only be enabled for a live session, never for a snapshot.
    treeMenu.setEnabled((!snapshot) && (enabled));
  }
  
  @Override
  public void stopView()
  {
    super.stopView();
    filterField.setEnabled(false);
  }
  
  @Override
  public void resetView()
  {
    super.resetView();
    setActive(true);
  }
  
  @Override
  public synchronized void dataAvailable(DataAvailableEvent event)
  {
    super.dataAvailable(event);
    // The superclass handles every event first; only the reply to this view's latest request
    // updates the tree.
    if (event.getRequestId() == requestId)
    {
      // Undoes the wait cursor set when the filter combo changed.
      hideWaitCursor();
      AllocationHotspotsResponse response = (AllocationHotspotsResponse)event.getData();
      // Stored before updateTree for onCreateNode, which turns it into the root total.
      totalSize = response.getTotalSize();
      updateTree(response.getDetail());
    }
  }
  
  @Override
  public synchronized void requestData(boolean withHistory, boolean merge, boolean startingUp)
  {
    SessionWindow window = getModel();
    // With no connection nothing is sent and requestId keeps its previous value.
    if (!window.getSessionController().isConnected()) return;
    AllocationHotspotsRequest request = new AllocationHotspotsRequest(merge, 
                                                                     getGroupingMode(), 
                                                                     getLiveness(), 
                                                                     getCallTree(), 
                                                                     withHistory, 
                                                                     getSelectedSnapshot(), 
                                                                     supportsDrillDown());
    
    // Replies to earlier requests stop matching from here on.
    requestId = window.getSessionController().requestAllocationHotspotUpdate(request);
  }
  
  protected boolean isHotSpotMode()
  {
    return true;
  }
  
  @Override
  public boolean supportsDetails()
  {
    return true;
  }
  
  public boolean showsTotals()
  {
    return false;
  }
  
  @Override
  public int getDefaultSortColumn()
  {
    return 2;
  }
  
  @Override
  public int getDefaultSortOrder()
  {
    return 1;
  }
  
  @Override
  public void addControls(JComponent parent, GridBagConstraints gbc)
  {
    gbc.insets.left = 10;
    parent.add(new JLabel("Filtered classes:"), gbc);
    
    // The constraints object is shared, so the inset, fill and width changed here carry into later
    // controls.
    gbc.insets.left = 2;
    
    gbc.gridx += 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = 2;
    parent.add(filterField, gbc);
    
    // Only the width is restored; the smaller inset and the horizontal fill remain.
    gbc.gridwidth = 1;
  }
  
  @Override
  protected void onLivenessChanged()
  {
    // A new liveness mode makes the old counts meaningless as a baseline.
    setActive(true);
  }
  
  @Override
  protected void beforeBuild()
  {
    super.beforeBuild();
    // Created before the superclass build steps; getToolBar and getViewFilterAction hand them to
    // AllocationView's menu and toolbar setup through MemoryViewHost.
    treeMenu = new ViewToolBar(this);
    treeToggle = new ViewFilterAction(this);
  }
  
  @Override
  protected void buildComponents()
  {
    // The combo exists before super.buildComponents runs.
    filterField = new FilteredClassesComboBox();
    super.buildComponents();
    if (getModel().getSession() != null) {
      detailModel = new AllocationHotSpotsSettings(getModel());
    }
  }
  
  @Override
  protected void afterBuild()
  {
    super.afterBuild();
    
    filterField.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Shows the predefined wait cursor on the tabs until dataAvailable receives the matching
        // reply.
        AllocationHotSpotsView.this.getParentTabs().setCursor(Cursor.getPredefinedCursor(3));
        AllocationHotSpotsView.this.requestData(false, false, false);
      }
    });
  }
  
  @Override
  protected int getNodeValue(CallNode node, int count, int target)
  {
    // Sends the path to the node with target and count, and returns the controller's result as the
    // node value.
    FilterBatchPacket request = new FilterBatchPacket(getPathToNode(node, getSelectedPathForSearch()), target, count);
    return getModel().getSessionController().expandAllocationHotspotNode(request);
  }
  
  @Override
  protected List<TableColumn> getColumns()
  {
    List columns = super.getColumns();
    // The difference column is appended after the inherited columns.
    columns.add(differenceColumn);
    return columns;
  }
  
  @Override
  protected String getDescription()
  {
    return "allocation hot spots";
  }
  
  @Override
  protected void onCreateNode(CallTreeModel model, CallTreeBuilder callBuilder)
  {
    if (callBuilder != null)
    {
      // totalSize is reduced in place. Example: total 1000 with 200 filtered gives a root total of
      // 800; a later call without a new reply lowers it again.
      totalSize -= callBuilder.getFilteredTime();
    }
    
    model.setRootTotal(totalSize);
    // The largest value among the root's direct children becomes the model's maximum; with no
    // children it stays 0.
    long maxValue = 0L;
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
    for (int i = 0; i < root.getChildCount(); i++)
    {
      CallNode child = (CallNode)root.getChildAt(i);
      maxValue = Math.max(maxValue, child.getEntry().getValue());
    }
    model.setMaxValue(maxValue);
  }
  
  public boolean hasTotals()
  {
    return true;
  }
  
  @Override
  public DefaultTableColumnModel createColumnModel(TreeViewTable view)
  {
    // Model index 3 is how the comparator and setDifferenceColumnEnabled recognise this column; it
    // is built before super.createColumnModel runs.
    differenceColumn = new TableColumn(3);
    differenceColumn.setHeaderValue("Difference");
    differenceColumn.setPreferredWidth(125); 
    differenceColumn.setMinWidth(50);
    differenceColumn.setCellRenderer(new NumericCellRenderer());
    
    return super.createColumnModel(view);
  }
  
  @Override
  public SettingsView getSettingsView()
  {
    return detailModel;
  }
  
  @Override
  public CompositeTreeCellRenderer createTableRenderer(TreeTable2 table, TreeCellRenderer mainRenderer)
  {
    return new AllocationColumnModel(this, table, mainRenderer);
  }
  
  @Override
  protected AbstractCallTreeView.NodeComparator createNodeComparator()
  {
    return new HotSpotComparator();
  }
  
  @Override
  protected String getTreeName()
  {
    return "Allocation Hot Spots";
  }
  
  @Override
  protected void addInfoRows(List<ToolItem> items)
  {
    super.addInfoRows(items);
    items.add(new ToolItem("Filtered classes", filterField.getSelectedName()));
  }
  
  private void updateDifferenceColumn()
  {
    // The column is added or removed only on a change of state, but the renderer is rebuilt on
    // every call.
    TreeViewTable tree = (TreeViewTable)getTreeContainer().getTree();
    TableColumnModel model = tree.getTable().getColumnModel();
    if (differenceEnabled)
    {
      if (!differenceColumnShown)
      {
        model.addColumn(differenceColumn);
        differenceColumnShown = true;
      }
      
    }
    else if (differenceColumnShown)
    {
      model.removeColumn(differenceColumn);
      differenceColumnShown = false;
    }
    
    tree.getRenderer().rebuild();
  }
  
  private void setDifferenceColumnEnabled(boolean enabled)
  {
    // Views without a sort menu have no sort actions.
    if (getSortOptions() == null) return;
    // Only the first action whose position matches the difference column's model index is changed.
    for (DelegatingAction action : getSortOptions())
    {
      if (action.getPosition() == differenceColumn.getModelIndex())
      {
        action.setEnabled(enabled);
        break;
      }
    }
  }
  
  /**
   * Sorts by the difference column itself and leaves every other column to the inherited
   * comparison.
   */
  private class HotSpotComparator extends AbstractCallTreeView.NodeComparator
  {
    private HotSpotComparator()
    {
      super();
    }
    
    @Override
    public int compare(CallNode node1, CallNode node2)
    {
      if (getSortColumn() == differenceColumn.getModelIndex())
      {
        NodeValues v1 = node1.getEntry();
        NodeValues v2 = node2.getEntry();
        
        int d1 = getDifferenceValue(v1);
        int d2 = getDifferenceValue(v2);
        
        AllocationHotspotsConfig definition = createQueryDefinition();
        // Absolute order compares magnitudes. Example: differences -30 and 20 sort as 30 against
        // 20.
        boolean absolute = definition.getDiffColumnOrder() == OrderMode.ABSOLUTE;
        int result;
        // VALUES compares raw differences; any other display type compares each difference as a
        // fraction of its current count. Example: count 50 with difference 10 gives 0.2.
        if (definition.getDifferenceDisplayType() == SortOrder.VALUES)
        {
          if (absolute)
          {
            result = compareInts(Math.abs(d1), Math.abs(d2));
          }
          else
          {
            result = compareInts(d1, d2);
          }
        }
        else
        {
          long count1 = v1 == null ? 0L : v1.getCount();
          long count2 = v2 == null ? 0L : v2.getCount();
          float ratio1 = ratio(count1, d1);
          float ratio2 = ratio(count2, d2);
          if (absolute)
          {
            result = compareFloats(Math.abs(ratio1), Math.abs(ratio2));
          }
          else
          {
            result = compareFloats(ratio1, ratio2);
          }
        }
        // Descending order flips the sign of the result.
        int c = isSortDescending() ? -1 : 1;
        return result * c;
      }
      return super.compare(node1, node2);
    }
    
    // a difference on a zero total counts as infinitely large
    private float ratio(long total, long diff)
    {
      // 0 over 0 is 0; any other difference over a zero total gives positive infinity, even when
      // the difference is negative.
      if ((total == 0L) && (diff == 0L)) return 0.0F;
      if (total == 0L) return (1.0F / 0.0F);
      return 1.0F * diff / total;
    }
  }
}
