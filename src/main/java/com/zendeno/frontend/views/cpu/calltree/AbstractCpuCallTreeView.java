/*
 * Base for call tree views of recorded CPU data. It takes grouping mode, thread selection and
 * options from the owning CpuView's action handler. A thread selection panel sits above the tree
 * and a global filters button below it. A card switches between the tree and a record notice
 * depending on recording and connection state. The call graph action is created in createActions,
 * built into the menu and toolbar, and re-bound and enabled on every tree change. initialize
 * builds the filter panel before the base initialization and the other panels after it, and
 * layoutComponents needs all of them set.
 */
package com.zendeno.frontend.views.cpu.calltree;

import com.common.ui.swing.TreeFilter;
import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.config.views.TimeConfig;
import com.zendeno.frontend.config.views.ViewConfig;
import com.zendeno.frontend.settings.views.CpuSettingsView;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.views.card.RecordNoticePanel;
import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.window.ui.threadselector.StatusColorModel;
import com.zendeno.frontend.window.ui.threadselector.ThreadCellRenderer;
import com.zendeno.frontend.tree.actions.TreeAction;
import com.zendeno.frontend.views.CallTreeContext;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.trace.GlobalFiltersButton;
import com.zendeno.frontend.calltree.AbstractCallTreeView;
import com.zendeno.frontend.calltree.CallTreeController;
import com.zendeno.frontend.calltree.CallTreeHandler;
import com.zendeno.frontend.calltree.CallTreeModel;
import com.zendeno.frontend.views.common.calltree.ThreadSelectionPanel;
import com.zendeno.frontend.views.trees.calltree.hidden.HiddenNodesModel;
import com.zendeno.frontend.cpu.timeview.actions.ShowCallGraphAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JTree;

/**
 * Base class for call tree views that show recorded CPU data.
 */
public abstract class AbstractCpuCallTreeView extends AbstractCallTreeView {

  //---Attributes------------------------------------------------------------------------------

  private CpuSettingsView settingsView;

  /**
   * Created in initialize and placed at the south of the content panel.
   */
  private GlobalFiltersButton summaryPanel;

  /**
   * The card shown under RECORD_NOTICE while nothing is being recorded.
   */
  private RecordNoticePanel recordButton;

  /**
   * Stays disabled until a tree change reports content and trees are enabled in the settings.
   */
  private ShowCallGraphAction callGraphAction;

  /**
   * The thread selection panel at the north. It also serves as the source of thread status via
   * getTreeModel().
   */
  private ThreadSelectionPanel.Selection filterPanel;

  /**
   * Card name shared by layoutComponents and updateRecordState.
   */
  private final static String RECORD_NOTICE = "recordNotice";

  //---Constructors----------------------------------------------------------------------------

  public AbstractCpuCallTreeView(CallTreeContext controller) {
    super(controller);
  }

  //---Public methods--------------------------------------------------------------------------

  @Override
  public abstract TimeConfig createQueryDefinition();

  /**
   * The owner must be a CpuView, or this cast fails.
   */
  public CpuView getView() {
    return (CpuView) getOwner();
  }

  @Override
  protected ValueFormat getValueFormat() {
    return ValueFormat.TIME;
  }

  public TreeAction getCallGraphAction() {
    return callGraphAction;
  }

  /**
   * The action is re-pointed at the new tree each time. It is enabled only if length is true and
   * the frontend settings report the tree as enabled.
   */
  @Override
  public void onTreeChanged(boolean length, JTree tree) {
    super.onTreeChanged(length, tree);

    callGraphAction.setTree(tree);
    callGraphAction.setEnabled(length && getFrontend().getSettings().isTreeEnabled());
  }

  /**
   * Disables the call graph action after the base clears the tree.
   */
  @Override
  public void clearTree() {
    super.clearTree();

    callGraphAction.setEnabled(false);
  }

  /**
   * Shows the tree card if the session is connected or recording is enabled in the settings, and
   * the record notice otherwise.
   */
  @Override
  public void updateRecordState() {
    super.updateRecordState();

    SessionWindow fc = getFrontend();
    if (fc.getSession().getStatus().isConnected()
            || fc.getSettings().isEnabledInSettings()) {
      showCard("enabled");
    }
    else {
      showCard(RECORD_NOTICE);
    }
  }

  //---Event handling--------------------------------------------------------------------------

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    String name = evt.getPropertyName();

    // Only a "record" event whose new value is true is handled here, and its new value must be a
    // Boolean. A false value and every other event go to the superclass.
    if (name.equals("record") && ((Boolean) evt.getNewValue()).booleanValue()) {
      showCard("enabled");
      onRecordStarted();
    }
    else {
      super.propertyChange(evt);
    }
  }

  //---Record handling-------------------------------------------------------------------------

  @Override
  protected boolean isRecordEnabled() {
    return true;
  }

  @Override
  protected void resetViewMode() {
    // Called from onChartEvent when a detailed settings view exists.
    getView().setViewMode(false, false);
  }

  //---Hook methods----------------------------------------------------------------------------

  protected void onRecordStarted() {
    // can be overriden by subclasses
  }

  //---Overridden methods----------------------------------------------------------------------

  @Override
  protected HiddenNodesModel createFilterModel() {
    // Built from the current grouping mode and the thread status held by the filter panel.
    return new HiddenNodesModel(getGroupingMode(), getTreeModel().getThreadStatus());
  }

  @Override
  public SettingsView getSettingsView() {
    return settingsView;
  }

  @Override
  public synchronized void onChartEvent(ChartEvent evt) {
    // The event matters only if its key equals the class name of a freshly created query
    // definition. A null definition or a missing controller ends the method with no reset.
    ViewConfig alt = createQueryDefinition();
    if (alt == null) {
      return;
    }
    if (evt.getKey().equals(alt.getClassName())) {
      CallTreeController ctc = getTreeView().getController();
      if (ctc == null) {
        return;
      }

      resetTree();
      // The tree is reset in any case, but view modes or tree states are restored only when call
      // data exists. settingsView is only set when hasSettings() was true during initialize;
      // without it, tree states are restored.
      if (ctc.getCallData() != null) {
        if (settingsView != null && settingsView.isDetailed()) {
          resetViewMode();
        }
        else {
          refreshTreeStates();
        }
      }
    }
  }

  @Override
  public GroupingMode getGroupingMode() {
    return getView().getActionHandler().getGroupingMode();
  }

  @Override
  protected String getHotSpotColumnTitle() {
    // The title is "Invocations" when the options count invocations, and "Events" otherwise.
    if (isCountingInvocations()) {
      return "Invocations";
    }
    else {
      return "Events";
    }
  }

  protected boolean isCountingInvocations() {
    return getView().getActionHandler().getOptions().isCountInvocations();
  }

  /**
   * Called only from initialize when hasSettings() is true. Its result becomes settingsView, which
   * stays null otherwise.
   */
  protected abstract CpuSettingsView createTraceModel();

  @Override
  public int getDisplayDepth() {
    return getFrontend().getMaxDepth();
  }

  //---AbstractCallTreeView implementation----------------------------------------------------

  @Override
  protected void createActions() {
    // The base actions are created first, then the call graph action, which needs this view to
    // reach its CpuView.
    super.createActions();

    callGraphAction = new ShowCallGraphAction(this);
  }

  @Override
  protected void initialize() {
    // Built before super.initialize(), so anything the base initialization reaches through
    // getTreeModel() or createFilterModel() finds it set. The tree filter and row filter come from
    // the overridable hooks below.
    filterPanel = getView().getActionHandler().createFilterPanel(
            createTreeFilter(),
            createRowFilter());

    super.initialize();

    // The notice is tied to the view's quick search state.
    recordButton = new RecordNoticePanel<>(
            this,
            getView().getQuickSearchState(),
            "Press",
            "to record CPU data");

    if (hasSettings()) {
      settingsView = createTraceModel();
    }
    // Created after the base initialization and given its content panel.
    summaryPanel = new GlobalFiltersButton(getFrontend(), getContentPanel(), true);

  }

  @Override
  protected GlobalFiltersButton getFiltersButton() {
    return summaryPanel;
  }

  @Override
  protected void addOptions(List<Descriptor2> options) {
    // The view, sort and time options are appended after the base options.
    super.addOptions(options);
    options.add(VIEW_OPTION);
    options.add(SORT_OPTION);
    options.add(TIME_OPTION);
  }

  /**
   * The base check must pass first. The tree then gets a new CallTreeModel before the property
   * checks, so that replacement happens even when a later check returns false.
   */
  @Override
  public boolean isValidConfig(Properties props, ExportTarget.ExportFormat type) {
    if (!super.isValidConfig(props, type)) {
      return false;
    }

    getTreeView().getController().getTree().setModel(new CallTreeModel(this));

    // Missing properties are passed as null, and the filter panel decides whether null is valid.
    String threadStatusName = props.getProperty("threadstatus", null);
    if (!filterPanel.isValidThreadStatus(threadStatusName)) {
      return false;
    }

    String groupName = props.getProperty("threadgroup", null);
    String threadName = props.getProperty("thread", null);
    // The thread group and the thread name are checked together, as one pair.
    if (!filterPanel.isValidThread(groupName, threadName)) {
      return false;
    }

    String aggregationModeName = props.getProperty("aggregation", null);
    if (!filterPanel.isValidAggregation(aggregationModeName)) {
      return false;
    }

    return true;
  }

  /**
   * Returns the thread selection panel.
   */
  protected ThreadSelectionPanel.Selection getTreeModel() {
    return filterPanel;
  }

  /**
   * Returns null by default. Subclasses can supply a tree filter that initialize passes into
   * createFilterPanel.
   */
  protected TreeFilter createTreeFilter() {
    return null;
  }

  /**
   * Returns null by default and is used the same way as createTreeFilter.
   */
  public ThreadSelectionPanel.Provider createRowFilter() {
    return null;
  }

  /**
   * Needs initialize to have run, since it places recordButton, filterPanel and summaryPanel.
   */
  @Override
  protected void layoutComponents() {
    super.layoutComponents();

    addCard(recordButton, RECORD_NOTICE);

    JPanel contentPanel = getContentPanel();
    contentPanel.add(filterPanel, BorderLayout.NORTH);
    contentPanel.add(summaryPanel, BorderLayout.SOUTH);
  }

  @Override
  protected String getModeName() {
    return "time";
  }

  @Override
  protected void addMenuItems(MenuBuilder builder) {
    super.addMenuItems(builder);
    // The call graph item gets the lowest priority. The separator's priority is one more than
    // PRIORITY_LOW's int value.
    builder.createItemLast(callGraphAction, MenuBuilder.PRIORITY_LOWEST);
    builder.addSeparatorLast(MenuBuilder.PRIORITY_LOW.intValue() + 1);
  }

  @Override
  protected void addToolBarItems(ToolBarBuilder toolBarBuilder) {
    super.addToolBarItems(toolBarBuilder);
    // Placed in the toolbar's middle section.
    toolBarBuilder.createButtonLast(callGraphAction, ToolBarBuilder.MIDDLE);
  }

  @Override
  protected void initListeners() {
    super.initListeners();

    // Registers this view on the quick search state, so propertyChange receives its "record"
    // events.
    getView().getQuickSearchState().addPropertyChangeListener(this);
  }

  @Override
  protected void addViewModeInfo(List<ToolItem> items) {
    super.addViewModeInfo(items);

    // Builds three entries: the selected thread with its label and icon, the thread status with a
    // color model set to that status, and the aggregation level from the grouping mode.
    Object threadSelection = getView().getActionHandler().getSelectedThread();
    ThreadStatus2 threadStatus = getTreeModel().getThreadStatus();
    GroupingMode aggregationMode = getView().getActionHandler().getGroupingMode();
    StatusColorModel threadStatusModel = new StatusColorModel(null, Color.black);
    threadStatusModel.setThreadStatus(threadStatus);

    items.add(new ToolItem(
            "Thread selection",
            ThreadCellRenderer.getLabel(threadSelection),
            ThreadCellRenderer.getIcon(threadSelection)));

    items.add(new ToolItem("Thread status", threadStatus.getDisplayName(), threadStatusModel));
    items.add(new ToolItem("Aggregation level", aggregationMode.getDisplayName()));
  }

  //---Settings--------------------------------------------------------------------------------

  public CpuSettingsView getCpuSettings() {
    // Returns the same object as getSettingsView(), and is null when hasSettings() was false
    // during initialize.
    return settingsView;
  }

  @Override
  protected String getInherentTimeTitle() {
    return "Inherent time";
  }

  @Override
  public CallTreeHandler createRenderer(JTree tree) {
    // Each call builds a new HotSpotTreeBuilder for the given tree.
    return new HotSpotTreeBuilder(this, tree);
  }

}
