package com.zendeno.frontend.calltree2;

import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.CallTreeNode.NodeValues;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.calltree.AbstractCallTreeView;
import com.zendeno.frontend.calltree.CallNode;
import com.zendeno.frontend.calltree.CallTreeModel;
import com.zendeno.frontend.calltree.ThreadFilterControls;
import com.zendeno.frontend.cpu.timeview.actions.ShowCallGraphAction;
import com.zendeno.frontend.settings.CallTreeViewSettings;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings.views.CallTreeConfig;
import com.zendeno.frontend.settings.views.ScaledConfig;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.views.ViewRegistry;
import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.window.ui.threadselector.ThreadSelection;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Common part of the CPU call tree and hot spot views: both show a tree of method calls with
 * times and invocation counts for the thread selection, thread state and aggregation level of
 * the CPU section's thread filter controls, and show the call graph of a selected method.
 * Subclasses send their request, pick their reply and give their settings dialog.
 */
public abstract class CpuTreeViewBase extends AbstractCallTreeView implements ViewRegistry {
    private final CpuView cpuView;
    private ThreadSelection threadFilter;
    /**
     * Set when a request is sent. Cleared when a reply of getReplyType() arrives or the view is
     * reset.
     */
    private boolean requestPending;
    private ShowCallGraphAction callGraphAction;
    private CallTreeViewSettings settingsView;

    protected CpuTreeViewBase(CpuView cpuView, String title) {
        super(cpuView);
        this.cpuView = cpuView;
        initialize(title);
        // getReplyType() runs inside this constructor, before the subclass fields are initialized,
        // so overrides must not depend on them.
        cpuView.getModel().getSessionController().addListener(getReplyType(), this);
    }

    public CpuView getCpuView() {
        return cpuView;
    }

    /** The reply class that carries this view's tree. */
    protected abstract Class<? extends BaseReply> getReplyType();

    /** The tree of a reply of getReplyType(). */
    protected abstract CallTreeNode getTree(BaseReply reply);

    /** Sends the request for this view's tree; returns the request id. */
    protected abstract int sendRequest(FrontendSessionController controller, GroupingMode grouping,
                                       Set<Long> threadIds, ThreadStatus2 status);

    /** The session controller's CPU timer refreshes the CPU trees while one of them is showing. */
    public boolean isViewEnabled(String viewId) {
        // The CPU view id only, and only while this view is on screen.
        return CPU.equals(viewId) && isShowing();
    }

    protected ThreadFilterControls getControls() {
        return cpuView.getToolbar();
    }

    /**
     * Takes over the thread selection; the data is requested again by CpuView.refreshViews.
     */
    public void applyThreadFilter(ThreadSelection threadFilter) {
        this.threadFilter = threadFilter;
        if (threadFilter != null) {
            setData(threadFilter);
        }
    }

    public ThreadSelection getThreadFilter() {
        // Until a selection is applied, the CPU section's own selection is used.
        return threadFilter != null ? threadFilter : cpuView.getThreadFilter();
    }

    /** Nothing is kept from the last reply: each tree is shown as it arrives. */
    public void clearCache() {
    }

    /** Asks for a new tree if the view is showing. */
    public void refreshView() {
        requestData(true);
    }

    /**
     * Requests this view's tree. Without force, nothing is sent while a request is pending.
     */
    public void requestData(boolean force) {
        FrontendSessionController controller = getModel().getSessionController();
        // Neither a live connection nor a snapshot to ask.
        if (!controller.isConnected() && !controller.isSnapshot()) {
            return;
        }
        if (requestPending && !force) {
            return;
        }
        ThreadSelection selection = getThreadFilter();
        // Null thread ids when there is no selection at all.
        Set<Long> threadIds = selection != null ? selection.getThreadIds() : null;
        ThreadFilterControls controls = getControls();
        GroupingMode grouping = getGroupingMode();
        // Without controls, running threads are requested.
        ThreadStatus2 status = controls != null ? controls.getThreadStatus() : ThreadStatus2.RUNNING;
        // Set before sending, so a reply handled quickly clears the flag afterwards instead of
        // being overwritten by it.
        requestPending = true;
        // The returned request id is not kept. Replies are matched by their type only.
        sendRequest(controller, grouping, threadIds, status);
    }

    @Override
    public synchronized void dataAvailable(DataAvailableEvent event) {
        BaseReply reply = event.getData();
        // Replies of other types go to the superclass.
        if (getReplyType().isInstance(reply)) {
            // This runs on the listener's thread. The tree is built and shown later on the event
            // thread.
            requestPending = false;
            final CallTreeNode tree = getTree(reply);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showTree(tree);
                }
            });
        }
        else {
            super.dataAvailable(event);
        }
    }

    /**
     * Shows a call tree (on the event thread). A tree that comes after the session was stopped
     * (the connection answers the requests sent before it closes) is dropped: the view has no
     * query definition then.
     */
    public void showTree(CallTreeNode tree) {
        if (createQueryDefinition() == null) {
            return;
        }
        // The first tree that arrives creates the tree panel for the current selection. Without
        // any selection, the tree is dropped.
        if (getTreeContainer().getCurrentView() == null) {
            ThreadSelection selection = getThreadFilter();
            if (selection == null) {
                return;
            }
            setData(selection);
        }
        if (getTreeContainer().getCurrentView() != null) {
            updateTree(tree);
        }
    }

    /** The tree that is shown takes the CPU section's thread filter controls. */
    @Override
    public void refresh() {
        super.refresh();
        ThreadFilterControls controls = getControls();
        // The controls come from the CpuView and are shared by its tree views. A Swing component
        // has one parent, so adding them here moves them from the view that had them before.
        if (controls != null && controls.getParent() != getTopPanel()) {
            getTopPanel().add(controls, BorderLayout.NORTH);
            getTopPanel().revalidate();
        }
    }

    @Override
    public void showView() {
        super.showView();
        // On first show, the CPU section's selection is taken over.
        if (threadFilter == null && cpuView.getThreadFilter() != null) {
            applyThreadFilter(cpuView.getThreadFilter());
        }
        // Without force, a request that is already pending is not sent again.
        requestData(false);
    }

    @Override
    public void resetView() {
        super.resetView();
        // Without this, a request left pending by the reset would block every later unforced
        // request.
        requestPending = false;
    }

    @Override
    protected void addFormatOption(List<Descriptor2> options) {
        super.addFormatOption(options);
        // The thread and aggregation settings are part of the export options of both CPU trees.
        options.add(threadGroupOption);
        options.add(threadOption);
        options.add(threadStatusOption);
        options.add(aggregationMethodsOption);
    }

    /**
     * Sets the thread status, thread and aggregation level of an export in the CPU section's
     * controls, then asks for the tree with them and waits until it has arrived.
     */
    @Override
    public boolean loadFormat(Properties props, ExportTarget.ExportFormat type) {
        if (!super.loadFormat(props, type)) {
            return false;
        }
        ThreadFilterControls filterPanel = getControls();

        // Each missing property is passed on as null, and the filter panel decides whether null is
        // acceptable. The first failing check returns false.
        String threadStatusName = props.getProperty("threadstatus", null);
        if (!filterPanel.isValidThreadStatus(threadStatusName)) {
            return false;
        }

        String groupName = props.getProperty("threadgroup", null);
        String threadName = props.getProperty("thread", null);
        if (!filterPanel.isValidThread(groupName, threadName)) {
            return false;
        }

        String aggregationModeName = props.getProperty("aggregation", null);
        if (!filterPanel.isValidAggregation(aggregationModeName)) {
            return false;
        }

        applyThreadFilter(filterPanel.getThreadSelection());
        requestData(true);
        getModel().getSessionController().flushPendingRequests();
        // The reply's tree is shown by an event already posted; the backtraces are expanded after it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                expandBacktraces(type, props);
            }
        });
        return true;
    }

    /** The view settings of the shown session; null once the session is stopped (its nodes then paint plainly). */
    @Override
    public ScaledConfig createQueryDefinition() {
        // getConfig() needs a session, so this returns null once there is none.
        return getModel().getSession() != null ? getConfig() : null;
    }

    /** The view settings of this tree (time unit, columns, percentage bars). */
    protected abstract CallTreeConfig getConfig();

    /** The dialog that edits getConfig(). */
    protected abstract CallTreeViewSettings createSettingsView();

    @Override
    public SettingsView getSettingsView() {
        return settingsView;
    }

    /**
     * A change of this view's settings shows the tree with the new time scale and labels; a
     * changed threshold asks for the tree again, which is then built with it.
     */
    @Override
    public synchronized void onEvent(ChartEvent event) {
        // Events for the settings of other views are ignored. The call tree and hot spot views
        // have separate configs.
        if (!event.getKey().equals(getConfig().getKey())) {
            return;
        }
        refreshAllViews();
        if (settingsView.isChanged()) {
            requestData(true);
        }
        else if (getTreeContainer().getCurrentView() != null) {
            refreshTreeStates();
        }
    }

    /** Calls below the threshold of the view settings are left out while it is switched on. */
    @Override
    protected boolean isFiltering() {
        return getConfig().isUsePercentageThreshold();
    }

    @Override
    protected float getThreshold() {
        return getConfig().getPercentageThreshold();
    }

    @Override
    protected void beforeBuild() {
        super.beforeBuild();
        // configureMenu, configureToolBar and attachTree all use this action, so it has to exist
        // before them.
        callGraphAction = new ShowCallGraphAction(this);
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();
        // getSettingsView() returns null until this has run.
        settingsView = createSettingsView();
    }

    @Override
    protected void configureMenu(MenuBuilder builder) {
        super.configureMenu(builder);
        builder.createItemLast(callGraphAction, MenuBuilder.PRIORITY_LOWEST);
    }

    @Override
    protected void configureToolBar(ToolBarBuilder builder) {
        super.configureToolBar(builder);
        builder.createButtonLast(callGraphAction, ToolBarBuilder.MIDDLE);
    }

    /** The call graph action works on the tree shown and is enabled while it shows calls. */
    @Override
    public void attachTree(JTree tree) {
        super.attachTree(tree);
        callGraphAction.setTree(tree);
        // isEmpty() is also true when there is no current tree, so the action stays disabled then.
        callGraphAction.setEnabled(!getTreeContainer().isEmpty());
    }

    @Override
    public CallNode createNode(NodeValues values, CallTreeModel model) {
        return new CallNode(values, model);
    }

    /**
     * The trees come complete with the reply, so no call stacks are fetched node by node.
     */
    @Override
    protected int getNodeValue(CallNode node, int depth, int ratio) {
        // The same 0 for every node, depth and ratio.
        return 0;
    }

    @Override
    protected ValueFormat getValueFormat() {
        return ValueFormat.TIME;
    }

    @Override
    protected boolean supportsFilters() {
        return true;
    }

    @Override
    public GroupingMode getGroupingMode() {
        ThreadFilterControls controls = getControls();
        // Method grouping when the CPU section has no controls.
        return controls != null ? controls.getViewMode() : GroupingMode.METHOD;
    }

    @Override
    protected String getFirstColumnTitle() {
        return "Method";
    }

    @Override
    protected String getSecondColumnTitle() {
        return "Time";
    }

    @Override
    protected int getFirstColumnWidth() {
        return 400;
    }

    @Override
    protected int getSecondColumnWidth() {
        return 100;
    }

    @Override
    protected String getHotSpotColumnTitle() {
        return "Invocations";
    }
}
