/*
 * Tree comparison context that also keeps one result's total time, either as reported with the hot
 * spot tree or as summed by buildResult. CpuHotspotsComparison.matches reads this total to turn
 * node values into shares.
 */
package com.zendeno.frontend.comparison.tree;

import com.zendeno.core.comm.messages.ClassDataMessage;
import com.zendeno.core.comm.messages.ItemMapMessage;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.frontend.comparisons.values.TreeComparisonContext;
import com.zendeno.frontend.settings2.ProfilingSession;

public class RootComparison extends TreeComparisonContext {

    private long rootTime;

    public RootComparison(CallTreeNode root, long rootTime, ClassDataMessage classData, ItemMapMessage itemMap, ProfilingSession session) {
        super(root, classData, itemMap, session);
        this.rootTime = rootTime;
    }

    public long getRootTime() {
        return rootTime;
    }
}
