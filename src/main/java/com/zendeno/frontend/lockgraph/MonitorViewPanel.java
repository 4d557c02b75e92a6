/*
 * Hosts a MonitorGraphView subclass in a session panel and forwards to it each monitor message the
 * session controller delivers. Subclasses supply the graph, the title, the type name, the reply
 * class to listen for, and a configure step. refresh runs configure only for a live, connected
 * session. buildComponents creates the selection action and the graph before the superclass builds
 * the rest, and layoutComponents puts the graph in the top panel's center. Menu, toolbar, reset,
 * export and root-object lookup all go to that same graph.
 */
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
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.views.MonitorView;
import com.zendeno.frontend.views.SessionFrame;
import com.zendeno.frontend.views.ViewRegistry;
import com.zendeno.frontend.aggregation.AggregationContext;
import com.zendeno.frontend.views.common.actions.SelectionAction;
import com.zendeno.frontend.allocationviews.SelectedMethod;

public abstract class MonitorViewPanel<T extends MonitorGraphView> extends AbstractGraphExporter<SessionWindow>
  implements DataAvailableListener, ViewRegistry, AggregationContext {
  private T content;
  private SelectionAction toolbar;

  protected abstract T createContent();

  protected abstract String getViewTitle();

  protected abstract String getTypeName();

  protected abstract Class<? extends BaseReply> getEventType();

  protected abstract void configure(FrontendSessionController controller);

  /**
   * The locking graphs need monitor contention data: without it the view shows how to switch it
   * on.
   */
  private static TreeModelHolder<SessionWindow> createView(MonitorView monitorView) {
    // Static because it runs inside the super(...) call, before the instance exists.
    final SessionFrame treeHandler = new SessionFrame();
    treeHandler.setMonitorContentions(true);
    return treeHandler;
  }

  public MonitorViewPanel(MonitorView sessionView) {
    super(sessionView, createView(sessionView));
    initialize(getViewTitle());

    // The listener is added only after initialize, so no event arrives before setup has run.
    sessionView.getModel().getSessionController().addListener(getEventType(), this);
  }

  public T getContent() {
    return content;
  }

  @Override
  public void refresh() {
    super.refresh();

    final FrontendSessionController controller = getModel().getSessionController();
    // A disconnected, frozen or snapshot session sends no requests; for example, a connected but
    // frozen session still runs super.refresh but skips configure.
    if (controller.isConnected() && !controller.isFrozen() && !controller.isSnapshot()) {
      controller.requestThreadDescriptions();
      configure(controller);
    }
  }

  public void dataAvailable(DataAvailableEvent event) {
    // Each delivered message is cast to ObjectListMessage and passed straight to the graph.
    content.refreshData((ObjectListMessage) event.getData());
  }

  public int getDisplayCount() {
    return getModel().getDisplayCount();
  }

  /**
   * The HTML export: the graph as an image, followed by what the graph view adds (the monitor
   * events with their stack traces).
   */
  @Override
  protected boolean writeBody(java.io.PrintWriter writer, java.io.File targetDir) {
    return content.writeGraph(writer, targetDir);
  }

  @Override
  protected void configureMenu(MenuBuilder menuBuilder) {
    super.configureMenu(menuBuilder);
    menuBuilder.createItemLast(toolbar, MenuBuilder.PRIORITY_HIGH);
    menuBuilder.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);
    menuBuilder.createItemLast(content.getExporter(), MenuBuilder.PRIORITY_HIGH);
  }

  @Override
  protected void configureToolBar(ToolBarBuilder toolBarBuilder) {
    super.configureToolBar(toolBarBuilder);
    toolBarBuilder.createButtonLast(toolbar, ToolBarBuilder.MIDDLE);
  }

  @Override
  protected void layoutComponents() {
    super.layoutComponents();
    getTopPanel().add(content, "Center");
  }

  public boolean isViewEnabled(String viewId) {
    // Only the threads view and this panel's own type name are enabled, and only while the panel
    // is showing.
    return (viewId.equals("threads") || viewId.equals(getTypeName())) && isShowing();
  }

  @Override
  public void reset() {
    super.reset();
    // The graph's caches are dropped after the superclass reset.
    content.reset();
  }

  @Override
  public void stopView() {
    super.stopView();
    // Disabled when the view stops; the graph's updateButtons enables it again only for a selected
    // monitor node in a connected session.
    toolbar.setEnabled(false);
  }

  public SelectionAction getToolbar() {
    return toolbar;
  }

  /**
   * This panel offers no sorting, drill-down, aggregation level, filter, selected items or export
   * through these methods.
   */
  public boolean supportsSort() {
    return false;
  }

  public HeapObjectRef[] getSelectedItems() {
    return null;
  }

  @Override
  protected void buildComponents() {
    // Both the selection action and the graph exist before super.buildComponents runs.
    toolbar = new SelectionAction(this);
    content = createContent();
    super.buildComponents();
  }

  public SelectedMethod getSortModel() {
    return null;
  }

  public boolean supportsDrillDown() {
    return false;
  }

  public GroupingMode getAggregationLevel() {
    return null;
  }

  public SelectedMethod getFilterModel() {
    return null;
  }

  public boolean supportsExport() {
    return false;
  }

  public MonitorEntry getRootObject() {
    // The event behind the selected monitor node, or null when the selection is not one.
    return content.getSelectedData();
  }
}
