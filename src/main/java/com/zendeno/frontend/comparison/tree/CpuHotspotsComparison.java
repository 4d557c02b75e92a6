/*
 * Loads CPU hot spots from each profile result for comparison, either as a hot spot tree or as
 * annotation payload hot spots converted into a one-level tree. Each result is wrapped, together
 * with its total time, in a RootComparison. readSettings must run before loadResult, because it
 * sets hotspotType, which picks the request kind. matches compares the share of each node's value
 * against its own side's total. It returns true when both shares fall below 0.05% or when either
 * total is zero, and false whenever the left values come from buildResult.
 */
package com.zendeno.frontend.comparison.tree;

import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.message.CpuHotspotsRequest;
import com.zendeno.core.comm.message.PayloadHotspotsRequest;
import com.zendeno.core.comm.message.QueryOptions;
import com.zendeno.core.comm.messages.CpuHotspotsMessage;
import com.zendeno.core.comm.messages.SectionsResponse;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.PayloadInfo;
import com.zendeno.core.heapdump.ValueEntry;
import com.zendeno.frontend.comparison.threads.CallTimesMode;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.run.SettingsMap;
import com.zendeno.frontend.comparisons.values.ThreadSelection;
import com.zendeno.frontend.hotspot.HotSpotLoader;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.tree.view.CountedTreeNode;
import com.zendeno.frontend.ui.AbstractGraphExporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CpuHotspotsComparison extends HotSpotLoader {

    private static final String TYPE_ID = "zendeno.comparisons.cpu.hotspots";
    /**
     * Share threshold of 0.05% of a side's total. For example, 40 out of 100000 is 0.0004, which
     * is below the threshold, while 60 out of 100000 is 0.0006, which is not.
     */
    private static final float THRESHOLD = 0.0005f;
    private ThreadSelection options = new ThreadSelection();
    /**
     * Set by readSettings and null until then; loadResult dereferences it.
     */
    private QueryOptions hotspotType;

    public CpuHotspotsComparison(ComparisonContext context, ComparisonFrontend frontend) {
        super(context, frontend);
    }

    @Override
    public String getSettingsKey() {
        return TYPE_ID;
    }

    @Override
    protected AbstractGraphExporter<ComparisonFrontend> createView() {
        return new ComparisonTreeModel(this, getHotSpots());
    }

    @Override
    public int getFlags() {
        return super.getFlags() | 1 | 2;
    }

    @Override
    public void readSettings() {
        super.readSettings();
        Map map = getSettings().getMap();
        options.initialize(map);
        // Read under "hotspotType" and cast to QueryOptions; its tree mode flag chooses the
        // request that loadResult sends.
        hotspotType = (QueryOptions)getSetting("hotspotType", map);
    }

    @Override
    public void loadResult(int index, ProfileData result) throws ProfileException {
        super.loadResult(index, result);
        RootComparison context;
        ProfilingSession session = getSession(result);
        // Tree mode requests the hot spot tree together with its total time. Otherwise, annotation
        // hot spots are requested and converted by buildResult.
        if (hotspotType.isTreeMode()) {
            CpuHotspotsRequest request = new CpuHotspotsRequest(true, getAggregation(), options.selectThreads(index, result), null, options.getThreadStatus(), hotspotType, true);
            CpuHotspotsMessage message = (CpuHotspotsMessage)result.sendCommand(RequestType.HOTSPOT_TREE_UPDATE, request);
            context = new RootComparison(message.getHotspotTree(), message.getTotalTime(), result.getStatistics(), result.getRecordData(), session);
        } else {
            PayloadHotspotsRequest request = new PayloadHotspotsRequest(true, getAggregation(), options.selectThreads(index, result), options.getThreadStatus(), hotspotType, null);
            Result requestResult = buildResult((SectionsResponse)result.sendCommand(RequestType.ANNOTATION_HOTSPOT_UPDATE, request));
            context = new RootComparison(requestResult.getTree(), requestResult.getTotal(), result.getStatistics(), result.getRecordData(), session);
        }
        setContext(index, context);
    }

    private Result buildResult(SectionsResponse response) {
        // Sections are indexed by their index so that each value finds its descriptor in one
        // lookup; a repeated index keeps the last section.
        Map<Integer, PayloadInfo> indexToPayloadMap = new HashMap<Integer, PayloadInfo>();
        for (PayloadInfo payload : response.getSections()) {
            indexToPayloadMap.put(payload.getIndex(), payload);
        }
        CallTreeNode root = new CallTreeNode();
        long total = 0;
        for (ValueEntry value : (List<ValueEntry>)(List)response.getValues()) {
            PayloadInfo information = indexToPayloadMap.get(value.getDescriptorId());
            if (information == null) {
                // values without a known section are skipped
                continue;
            }
            // The total sums only the values that are kept. For example, values of 70 and 30 with
            // known sections and one value of 50 without a section give 100.
            total += value.getTotal();
            CallTreeNode child = new CallTreeNode();
            // Each kept value becomes a direct child of the empty root, so the tree is one level
            // deep. The CountedTreeNode values are what matches checks to recognize these nodes.
            child.setValues(new CountedTreeNode(child, value, information));
            root.addChild(child);
        }
        return new Result(root, total);
    }

    @Override
    protected boolean matches(CallTreeNode.NodeValues leftValues, CallTreeNode.NodeValues rightValues) {
        // Only the left values' type is checked; payload nodes from buildResult never match.
        if (leftValues instanceof CountedTreeNode) {
            return false;
        }
        long leftTotal = ((RootComparison)getFirstContext()).getRootTime();
        long rightTotal = ((RootComparison)getSecondContext()).getRootTime();
        // With a zero total on either side the shares cannot be computed, so the pair is treated
        // as matching.
        if (leftTotal == 0 || rightTotal == 0) {
            return true;
        }
        // For example, a left value of 30 with a total of 100000 gives 0.0003, and a right value
        // of 20 with a total of 50000 gives 0.0004. Both are below THRESHOLD, so the pair matches.
        float leftPercent = 1f * leftValues.getValue() / leftTotal;
        float rightPercent = 1f * rightValues.getValue() / rightTotal;
        return leftPercent < THRESHOLD && rightPercent < THRESHOLD;
    }

    @Override
    protected boolean isAverageTimes() {
        // True only when the "useAverageTimes" entry holds CallTimesMode.AVERAGE_TIMES, compared
        // by identity; the entry must be present.
        return getSettings().getMap().get("useAverageTimes").getValue()
            == CallTimesMode.AVERAGE_TIMES;
    }

    /**
     * Pairs the one-level payload tree from buildResult with the summed total of its kept values.
     */
    private static class Result {
        private CallTreeNode tree;
        private long total;

        public Result(CallTreeNode tree, long total) {
            this.tree = tree;
            this.total = total;
        }

        public CallTreeNode getTree() {
            return tree;
        }

        public long getTotal() {
            return total;
        }
    }
}
