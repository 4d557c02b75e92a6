package com.zendeno.frontend.calltree2;

import com.zendeno.core.comm.message.CpuTreeRequest;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.CpuTreeResponse;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.settings.CallTreeSettings;
import com.zendeno.frontend.settings.CallTreeViewSettings;
import com.zendeno.frontend.settings.views.CallTreeConfig;
import com.zendeno.frontend.views.CpuView;

import java.util.Set;

/**
 * The CPU call tree: the calls of the selected threads from their entry points down, with the
 * time spent in each call and its invocation count.
 */
public class CallTreeView extends CpuTreeViewBase {
    private static final String VIEW_ID = "zendeno.views.cpu.calltree";

    public CallTreeView(CpuView cpuView) {
        super(cpuView, "Call Tree");
    }

    @Override
    public String getViewId() {
        return VIEW_ID;
    }

    @Override
    protected String getExportName() {
        // Name used for export output. The tree name below is the title shown in the view.
        return "CallTree";
    }

    @Override
    protected String getTreeName() {
        return "Call Tree";
    }

    /**
     * Asks for the call tree; the second flag needs nothing here: every tree update re-expands
     * the paths that were open (AbstractCallTreeView.applyTreeUpdate).
     */
    public void requestCallTree(boolean force, boolean keepPaths) {
        // Without force, nothing is sent while the previous call tree request is pending.
        requestData(force);
    }

    @Override
    protected Class<? extends BaseReply> getReplyType() {
        return CpuTreeResponse.class;
    }

    @Override
    protected CallTreeNode getTree(BaseReply reply) {
        return ((CpuTreeResponse) reply).getRoot();
    }

    @Override
    protected int sendRequest(FrontendSessionController controller, GroupingMode grouping, Set<Long> threadIds,
                              ThreadStatus2 status) {
        return controller.requestInvocationTreeUpdate(new CpuTreeRequest(true, grouping, threadIds, null, null, status, false));
    }

    @Override
    protected CallTreeConfig getConfig() {
        // Needs a session. createQueryDefinition calls this only while getSession() is non-null.
        return getModel().getSession().getCallTreeConfig();
    }

    @Override
    protected boolean isHotSpotMode() {
        // False makes the base class treat this as a call tree rather than as hot spots.
        return false;
    }

    @Override
    protected CallTreeViewSettings createSettingsView() {
        return new CallTreeSettings(getModel());
    }
}
