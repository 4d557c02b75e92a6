package com.zendeno.frontend.calltree2;

import com.zendeno.core.comm.message.CpuHotspotsRequest;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.QueryOptions;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.CpuHotspotsMessage;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.settings.CallTreeViewSettings;
import com.zendeno.frontend.settings.HotSpotSettings;
import com.zendeno.frontend.settings.views.CallTreeConfig;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.views.hotspot.HotSpotType;

import java.util.Set;

/**
 * The CPU hot spots: the methods that take the most time themselves, each with the call paths
 * (backtraces) that lead to it, their times and invocation counts.
 */
public class HotSpotView extends CpuTreeViewBase {
    private static final String VIEW_ID = "zendeno.views.cpu.hotspots";

    /**
     * Every hot spot request uses this one type. The view has no way to change it.
     */
    private final QueryOptions hotSpotType = HotSpotType.FILTERED_CLASSES_SEPARATELY;

    public HotSpotView(CpuView cpuView) {
        super(cpuView, "Hot Spots");
    }

    @Override
    public String getViewId() {
        return VIEW_ID;
    }

    @Override
    protected String getExportName() {
        return "HotSpots";
    }

    @Override
    protected String getTreeName() {
        return "Hot Spots";
    }

    @Override
    protected Class<? extends BaseReply> getReplyType() {
        return CpuHotspotsMessage.class;
    }

    @Override
    protected CallTreeNode getTree(BaseReply reply) {
        return ((CpuHotspotsMessage) reply).getHotspotTree();
    }

    @Override
    protected int sendRequest(FrontendSessionController controller, GroupingMode grouping, Set<Long> threadIds,
                              ThreadStatus2 status) {
        // Passes the grouping, threads and status chosen in the CPU controls, together with the
        // fixed hot spot type.
        return controller.requestHotspotTreeUpdate(new CpuHotspotsRequest(true, grouping, threadIds, null, status, hotSpotType, true));
    }

    @Override
    protected CallTreeConfig getConfig() {
        // Hot spots have their own settings, so events for the call tree settings are ignored by
        // this view.
        return getModel().getSession().getHotSpotConfig();
    }

    @Override
    protected boolean isHotSpotMode() {
        return true;
    }

    @Override
    protected CallTreeViewSettings createSettingsView() {
        return new HotSpotSettings(getModel());
    }

    @Override
    protected String getSecondColumnTitle() {
        // Hot spots are ranked by the time spent in the method itself, which this column shows.
        return "Self time";
    }
}
