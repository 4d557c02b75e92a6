/*
 * Base for the allocation views: it holds the selected classes, the liveness mode, the aggregation
 * panel, the global filters bar and the call-tree and record actions, and leaves requestData and
 * getDescription to subclasses. Filter changes, matching chart events, refreshes, showing the view
 * and the "resetGC" property change all end in requestData. loadFormat applies the export options
 * in turn: aggregation, liveness, then a class, a package or all classes. Building runs in order:
 * beforeBuild makes the actions, buildComponents makes the panel and filter bar, layoutComponents
 * places them, and the menu and toolbar setup keep the GC item and button, whose visibility
 * follows the liveness mode.
 */
package com.zendeno.frontend.allocationviews;

import com.app.ui.swing.Refreshable;
import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.heapdump.MonitorEntry;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ObjectScope;
import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.core.comm.messages.AllocationTreeResponse;
import com.zendeno.core.comm.messages.AllocationHotspotsResponse;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.response.tree.BaseTreeNode;
import com.zendeno.core.comm.response.tree.LocationNode;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.aggregation.AggregationContext;
import com.zendeno.frontend.aggregation.AllObjectsView;
import com.zendeno.frontend.aggregation.MemoryViewHost;
import com.zendeno.frontend.views.common.actions.SelectionAction;
import com.zendeno.frontend.views.memory.actions.RecordAction;
import com.zendeno.frontend.settings.views.ScaledConfig;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.trace.GlobalFiltersButton;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.FilterListener;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.views.FrontendModel;
import com.zendeno.frontend.views.BaseView;
import com.zendeno.frontend.tree.view.TreeMenuBuilder;

import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AllocationView extends AbstractTreeView
  implements DataAvailableListener, AggregationContext, Refreshable, FilterListener
{
  private static final String PACKAGE_OPTION = "package";
  private static final String CLASS_OPTION = "class";
  /**
   * Supplied by the caller; it carries out class, package or all-class selection and holds the
   * waiting flag cleared when a reply arrives.
   */
  private AllocationsViewBase allocationModel;
  private SelectionAction        callTreeMenu;
  private RecordAction       snapshotSelector;
  private JMenuItem          gcMenuItem;
  private AbstractButton     gcButton;
  private AllocationOptionsPanel settingsPanel;
  private GlobalFiltersButton      statusBar;
  
  /**
   * Null means no classes are chosen, in which case refreshIfLive selects all instead of
   * requesting data.
   */
  private ClassFilter          selectedSnapshot;
  /**
   * Starts as LIVE; the GC menu item and button are visible only for other modes.
   */
  private ObjectScope          livenessMode = ObjectScope.LIVE;
  
  public AllocationView(FrontendModel frontend, AllocationsViewBase treeSettings)
  {
    super(frontend, BaseView.defaultOptions);
    this.allocationModel = treeSettings;
  }
  
  @Override
  protected void addFormatOption(List<Descriptor2> options)
  {
    super.addFormatOption(options);
    options.add(new Descriptor2("class", "[fully qualified class name]", "Specifies the class for which the allocation data should be calculated. If empty, allocations of all classes will be shown. Cannot be used together with the package option."));
    
    options.add(new Descriptor2("package", "[fully qualified package name]", "Specifies the package for which the allocation data should be calculated. If empty, allocations of all packages will be shown. Cannot be used together with the class option."));
    
    options.add(aggregationMethodsOption);
  }
  
  @Override
  public boolean loadFormat(Properties properties, ExportTarget.ExportFormat format)
  {
    if (!super.loadFormat(properties, format)) {
      return false;
    }
    // The aggregation named in the properties must be selectable, or the load fails.
    String aggregation = properties.getProperty("aggregation", null);
    if (!settingsPanel.selectItem(aggregation)) {
      return false;
    }
    String className = properties.getProperty("class", "");
    String packageName = properties.getProperty("package", "");
    
    String livenessModeName = properties.getProperty("liveness", null);
    // A name that fromCode cannot resolve aborts the load.
    livenessMode = ObjectScope.fromCode(livenessModeName);
    if (livenessMode == null)
    {
      System.err.println("Cound not find liveness mode with name \"" + livenessModeName + "\"");
      return false;
    }
    
    // Class and package are exclusive; with both empty all classes are selected.
    if ((className.length() > 0) && (packageName.length() > 0))
    {
      System.err.println("The options \"class\" and \"package\" cannot be used together.");
      return false;
    }
    // The parent tabs must be a FrontendModel, or this cast fails.
    AllocationOptions settings = ((FrontendModel)getParentTabs()).getDetailView();
    
    AllocationsViewBase allocationModel = getAllocationModel();
    if (className.length() > 0)
    {
      // The class name must resolve to a LocationNode; each of its ClassInfo entries becomes one
      // HeapObjectRef of the node's type and class id.
      BaseTreeNode node = settings.getClassSelector().findNode(className);
      if (!(node instanceof LocationNode))
      {
        System.err.println("Could not find class with name \"" + className + "\"");
        return false;
      }
      ClassInfo[] classes = ((LocationNode)node).getLocations();
      HeapObjectRef[] reference = new HeapObjectRef[classes.length];
      for (int i = 0; i < classes.length; i++)
      {
        ClassInfo classInfo = classes[i];
        reference[i] = new HeapObjectRef(node.getType(), Long.valueOf(classInfo.getClassId()));
      }
      if (!allocationModel.selectClasses(reference, livenessMode)) {
        return false;
      }
    }
    else if (packageName.length() > 0)
    {
      if (!allocationModel.selectPackage(packageName, livenessMode)) {
        return false;
      }
    }
    else
    {
      // The all-classes path clears the panel's selection and sets its liveness before selectAll.
      settings.resetSelection();
      settings.setLivenessMode(livenessMode);
      if (!allocationModel.selectAll()) return false;
    }
    getModel().getSessionController().flushPendingRequests();
    return true;
  }
  
  public void onFilterChanged()
  {
    // Refreshes only when connected and the allocation model reports enabled and default.
    if ((!getModel().getSessionController().isConnected()) || 
      (!getAllocationModel().isEnabledAndDefault())) return;
    refreshContent();
  }
  
  @Override
  public synchronized void onEvent(ChartEvent event)
  {
    ScaledConfig definition = createQueryDefinition();
    // Only events whose message equals the current configuration's key are handled; with no
    // configuration every event is ignored.
    if ((definition == null) || (!event.getMessage().equals(definition.getKey()))) {
      return;
    }
    // The view is reset even when not connected; new data is requested only with a connection.
    resetView();
    if (getModel().getSessionController().isConnected()) {
      requestData(false, false, false);
    }
  }
  
  @Override
  public void refreshContent()
  {
    requestData(false, false, false);
  }
  
  @Override
  public int getAutoUpdateSeconds()
  {
    // 0 when auto update of allocation views is off in the session.
    return getModel().getSession().isAutoUpdateAllocationViews() ? AllObjectsView.computeRowLimit(getModel()) : 0;
  }
  
  @Override
  public synchronized void dataAvailable(DataAvailableEvent event)
  {
    // Any allocation tree or hot spot reply refreshes the trees and clears the waiting flag,
    // whichever view sent the request, before the superclass sees the event.
    if (((event.getData() instanceof AllocationTreeResponse)) || 
      ((event.getData() instanceof AllocationHotspotsResponse)))
    {
      ((FrontendModel)getParentTabs()).refreshTrees();
      allocationModel.setWaiting(false);
    }
    super.dataAvailable(event);
  }
  
  @Override
  public void onNodeSelected(DefaultMutableTreeNode selectedNode)
  {
    super.onNodeSelected(selectedNode);
    boolean selected = selectedNode != null;
    
    FrontendSessionController sessionController = getModel().getSessionController();
    // The call tree action needs both a selected node and a connection.
    callTreeMenu.setEnabled((selected) && (sessionController.isConnected()));
  }
  
  @Override
  public void onRefresh()
  {
    // The model is refreshed before the view asks for new data.
    allocationModel.refresh();
    refreshIfLive();
  }
  
  @Override
  public void showView()
  {
    super.showView();
    refreshIfLive();
  }
  
  void refreshIfLive()
  {
    if ((!allocationModel.isEnabledAndDefault()) || (!getModel().getSessionController().isConnected())) return;
    // Fetching starts before either branch below runs.
    onFetchStart();
    // With no classes chosen, the allocations of all classes are shown.
    if (selectedSnapshot == null)
    {
      allocationModel.selectAll();
      return;
    }
    // Merging follows the session's auto update setting.
    requestData(false, getModel().getSession().isAutoUpdateAllocationViews(), false);
  }
  
  public void addFilter(String item1, String item2)
  {
    settingsPanel.setLabels(item1, item2);
  }
  
  public void setLivenessMode(ObjectScope modeIndex)
  {
    // Control visibility is updated on every call, but onLivenessChanged runs only when the mode
    // really changes.
    boolean modeChanged = modeIndex != livenessMode;
    livenessMode = modeIndex;
    boolean explicitGC = modeIndex != ObjectScope.LIVE;
    gcMenuItem.setVisible(explicitGC);
    gcButton.setVisible(explicitGC);
    ((AllocationPopupMenu)getSortHelper()).setLiveMenuItemVisible(explicitGC);
    if (modeChanged) onLivenessChanged();
  }
  
  @Override
  public synchronized void updateTree(CallTreeNode node)
  {
    super.updateTree(node);
  }
  
  public AllocationsViewBase getAllocationModel()
  {
    return allocationModel;
  }
  
  public SelectionAction getCallTreeMenu()
  {
    return callTreeMenu;
  }
  
  public RecordAction getSnapshotSelector()
  {
    return snapshotSelector;
  }
  
  public ClassFilter getSelectedSnapshot()
  {
    return selectedSnapshot;
  }
  
  public void setSelectedSnapshot(ClassFilter filter)
  {
    selectedSnapshot = filter;
  }
  
  @Override
  public GroupingMode getGroupingMode()
  {
    return settingsPanel.getSelectedAggregation();
  }

  public GroupingMode getAggregationLevel()
  {
    return getGroupingMode();
  }
  
  public MonitorEntry getRootObject()
  {
    return null;
  }
  
  public boolean supportsSort()
  {
    return true;
  }
  
  /**
   * Returns explicit classes when the filter has them; for a pattern it collects classes from the
   * target tree; null when nothing is selected or the pattern yields no classes.
   */
  public HeapObjectRef[] getSelectedItems()
  {
    if (selectedSnapshot == null) return null;
    if (selectedSnapshot.hasClasses()) return selectedSnapshot.getClasses();
    if (selectedSnapshot.hasPattern())
    {
      ArrayList classes = new ArrayList();
      addSelectedClasses(classes, (DefaultMutableTreeNode) selectedSnapshot.getTarget());
      if (classes.size() == 0) return null;
      return 
        (HeapObjectRef[])classes.toArray(new HeapObjectRef[classes.size()]);
    }
    return null;
  }
  
  /**
   * Walks the subtree depth first: each LocationNode adds one reference per class, and every other
   * node is descended into. Every child must be a BaseTreeNode.
   */
  private void addSelectedClasses(ArrayList<HeapObjectRef> list, DefaultMutableTreeNode parentNode)
  {
    int count = parentNode.getChildCount();
    for (int i = 0; i < count; i++)
    {
      BaseTreeNode node = (BaseTreeNode)parentNode.getChildAt(i);
      if ((node instanceof LocationNode))
      {
        LocationNode locationNode = (LocationNode)node;
        ClassInfo[] classes = locationNode.getLocations();
        for (ClassInfo entry : classes) {
          list.add(new HeapObjectRef(node.getType(), 
            Long.valueOf(entry.getClassId())));
        }
      } else {
        addSelectedClasses(list, node);
      }
    }
  }
  
  public abstract void requestData(boolean withHistory, boolean merge, boolean startingUp);
  
  public abstract boolean supportsDetails();
  
  public boolean supportsPackages() {
    return true;
  }
  
  public SelectedMethod getFilterModel()
  {
    return null;
  }
  
  public SelectedMethod getSortModel()
  {
    return null;
  }
  
  public boolean supportsDrillDown()
  {
    return false;
  }
  
  public boolean supportsExport()
  {
    return false;
  }
  
  protected ObjectScope getLiveness()
  {
    return livenessMode;
  }
  
  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    // "resetGC" comes from the record action, which has this view as listener, and triggers a
    // request with history and merging.
    if (evt.getPropertyName().equals("resetGC")) {
      requestData(true, true, false);
    } else {
      super.propertyChange(evt);
    }
  }
  
  /**
   * Hook for a liveness change; empty here and overridden by subclasses.
   */
  protected void onLivenessChanged()
  {
  }
  
  @Override
  public void disable()
  {
    super.disable();
    settingsPanel.setComboEnabled(false);
    // Disabling also turns off the controls, including the call tree action.
    setControlsEnabled(false);
  }
  
  @Override
  public void enable()
  {
    super.enable();
    settingsPanel.setComboEnabled(true);
  }
  
  @Override
  public void resetView()
  {
    super.resetView();
    // A reset forgets the class selection before the columns are configured again.
    selectedSnapshot = null;
    configureColumns();
  }
  
  public void setControlsEnabled(boolean enabled)
  {
    boolean snapshot = getModel().getSessionController().isSnapshot();
    snapshotSelector.setEnabled((!snapshot) && (enabled));
    // Disabling forces the call tree menu off. Enabling leaves it to onNodeSelected, which also
    // needs a selection and a connection.
    if (!enabled) callTreeMenu.setEnabled(false);
    settingsPanel.setEnabled(enabled);
  }
  
  @Override
  protected void beforeBuild()
  {
    // The actions exist before super.beforeBuild runs.
    callTreeMenu = new SelectionAction(this);
    snapshotSelector = new RecordAction();
    // Property changes of the record action reach propertyChange above.
    snapshotSelector.addPropertyChangeListener(this);
    super.beforeBuild();
  }
  
  protected GlobalFiltersButton getViewFilters()
  {
    return statusBar;
  }
  
  @Override
  protected void buildComponents()
  {
    super.buildComponents();
    // This view is passed twice, once for each role the panel uses.
    settingsPanel = new AllocationOptionsPanel(this, this);
    statusBar = new GlobalFiltersButton(getModel(), getContentPanel(), true);
    // Changes of the global filters reach onFilterChanged.
    statusBar.addFilterListener(this);
  }
  
  public int getDefaultSortColumn()
  {
    return 1;
  }
  
  public int getDefaultSortOrder()
  {
    return 3;
  }
  
  public void addControls(JComponent parent, GridBagConstraints gbc)
  {
  }
  
  @Override
  protected void layoutComponents()
  {
    super.layoutComponents();
    
    JPanel contentPanel = getContentPanel();
    contentPanel.add(settingsPanel, "North");
    contentPanel.add(statusBar, "South");
  }
  
  @Override
  protected void configureMenu(MenuBuilder menu)
  {
    super.configureMenu(menu);
    menu.createItemLast(callTreeMenu, MenuBuilder.PRIORITY_LOWEST);
    // Kept so setLivenessMode can show or hide it later.
    gcMenuItem = menu.createItemLast(snapshotSelector, MenuBuilder.PRIORITY_LOW);
    boolean explicitGC = livenessMode != ObjectScope.LIVE;
    gcMenuItem.setVisible(explicitGC);
    // The separator sits just after the low-priority items.
    menu.addSeparatorLast(MenuBuilder.PRIORITY_LOW.intValue() + 1);
    // Only views that are also MemoryViewHost get the toolbar and filter items.
    if ((this instanceof MemoryViewHost))
    {
      MemoryViewHost host = (MemoryViewHost)this;
      menu.createItemLast(host.getToolBar(), MenuBuilder.PRIORITY_MEDIUM);
      menu.createItemLast(host.getViewFilterAction(), MenuBuilder.PRIORITY_MEDIUM);
      menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    }
  }
  
  @Override
  protected void configureToolBar(ToolBarBuilder toolbar)
  {
    super.configureToolBar(toolbar);
    toolbar.createButtonLast(callTreeMenu, ToolBarBuilder.MIDDLE);
    // Kept, like the menu item, for setLivenessMode.
    gcButton = toolbar.createButtonLast(snapshotSelector, ToolBarBuilder.MIDDLE);
    gcButton.setVisible(livenessMode != ObjectScope.LIVE);
    if ((this instanceof MemoryViewHost)) {
      toolbar.createButtonLast(((MemoryViewHost)this).getToolBar(), ToolBarBuilder.MIDDLE);
    }
  }
  
  @Override
  protected TreeMenuBuilder createSortHelper()
  {
    return new AllocationPopupMenu(this);
  }
  
  @Override
  protected void addInfoRows(List<ToolItem> items)
  {
    super.addInfoRows(items);
    items.add(new ToolItem("Garbage collector mode", 
      livenessMode.getLabel()));
    items.add(new ToolItem("Allocations of", settingsPanel.getObjectText()));
    items.add(new ToolItem("Aggregation level", 
      settingsPanel.getSelectedAggregation().getLabel(), null));
  }
  
  protected abstract String getDescription();
}
