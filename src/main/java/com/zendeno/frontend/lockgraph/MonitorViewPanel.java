package com.zendeno.frontend.lockgraph;

import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.ObjectListMessage;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.heapdump.MonitorEntry;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionContext;
import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.views.MonitorView;
import com.zendeno.frontend.views.SessionFrame;
import com.zendeno.frontend.views.VisibilityProvider;
import com.zendeno.frontend.aggregation.AggregationContext;
import com.zendeno.frontend.views.common.actions.SelectionAction;
import com.zendeno.frontend.allocationviews.SelectedMethod;

public abstract class MonitorViewPanel<T extends MonitorGraphView> extends DockableView<SessionContext>
  implements DataAvailableListener, VisibilityProvider, AggregationContext {
  private T content;
  private SelectionAction toolbar = new SelectionAction(this);

  protected abstract T createContent();

  protected abstract String getViewTitle();

  protected abstract String getTypeName();

  protected abstract Class<? extends BaseReply> getEventType();

  protected abstract void configure(FrontendSessionController controller);

  /**
   * Side effect: the session frame is switched to embedded mode before it is passed to the
   * superclass.
   */
  private static TreeModelHolder<SessionContext> createView(MonitorView monitorView) {
    final SessionFrame treeHandler = (SessionFrame) monitorView.getContainer().getTreeModelHolder();
    treeHandler.setEmbedded(true);
    return treeHandler;
  }

  public MonitorViewPanel(MonitorView sessionView) {
    super(sessionView, createView(sessionView));
    initialize(getViewTitle());

    // Registers for the event type of the subclass. That method runs from the constructor, before
    // the subclass fields are set.
    sessionView.getSession().getController().addListener(getEventType(), this);
  }

  public T getContent() {
    return content;
  }

  @Override
  public void refresh() {
    super.refresh();
    registerExporter(content.getExporter());

    final FrontendSessionController controller = ((SessionContext) getSession()).getController();
    // A new request goes out only for a live session that is neither frozen nor a snapshot.
    if (controller.isConnected() && !controller.isFrozen() && !controller.isSnapshot()) {
      controller.requestThreadDescriptions();
      configure(controller);
    }
  }

  public void dataAvailable(DataAvailableEvent event) {
    content.refreshData((ObjectListMessage) event.getData());
  }

  @Override
  public int getDisplayCount() {
    return ((SessionContext) getSession()).getDisplayCount();
  }

  @Override
  protected void configureEditor(MenuBuilder menuBuilder) {
    super.configureEditor(menuBuilder);
    menuBuilder.createItemLast(toolbar, MenuBuilder.PRIORITY_HIGH);
    menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);
    menuBuilder.createItemLast(content.getExporter(), MenuBuilder.PRIORITY_HIGH);
  }

  @Override
  protected void configureMenu(ToolBarBuilder toolBarBuilder) {
    super.configureMenu(toolBarBuilder);
    toolBarBuilder.createButtonLast(toolbar, ToolBarBuilder.MIDDLE);
  }

  @Override
  protected void layoutComponents() {
    super.layoutComponents();
    getTopPanel().add(content, "Center");
  }

  /**
   * The view counts as visible for the generic "threads" name or for its own type name, and only
   * while it is showing.
   */
  public boolean isVisibleFor(String displayName) {
    return (displayName.equals("threads") || displayName.equals(getTypeName())) && isShowing();
  }

  @Override
  public void onReset() {
    super.onReset();
    content.reset();
  }

  @Override
  public void onDisable() {
    super.onDisable();
    toolbar.setEnabled(false);
  }

  public SelectionAction getToolbar() {
    return toolbar;
  }

  public boolean supportsFilters() {
    return false;
  }

  public HeapObjectRef[] getFilters() {
    return null;
  }

  @Override
  protected void buildComponents() {
    // The content has to exist before the superclass builds the components, because the layout and
    // menus use it.
    content = createContent();
    super.buildComponents();
  }

  public SelectedMethod getLegend() {
    return null;
  }

  public boolean isSortable() {
    return false;
  }

  public GroupingMode getMessageFilter() {
    return null;
  }

  public SelectedMethod getHeader() {
    return null;
  }

  public boolean isAutoRefresh() {
    return false;
  }

  public MonitorEntry getSelectedViewData() {
    return content.getSelectedData();
  }
}
