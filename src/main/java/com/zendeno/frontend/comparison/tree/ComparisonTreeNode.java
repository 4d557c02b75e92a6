/*
 * One annotation row in the call tree comparison, holding a time delta, a count delta and a
 * description, as built by CallTreeComparison.createRow. The time column is formatted with the
 * difference display type and time scale from the session's call tree settings, read through the
 * context on each call. The count column uses the same display type with no scale and ends with an
 * invocation suffix. The totals report the differences, and the properties expose the base values.
 */
package com.zendeno.frontend.comparison.tree;

import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.common.ui.tree.BaseTreeNode;
import com.zendeno.frontend.settings.hotspots.CpuCalltreeSettings;
import com.zendeno.frontend.comparisons.values.DeltaFormatter;
import com.zendeno.frontend.comparisons.values.ValueDelta;

import java.util.LinkedHashMap;

public class ComparisonTreeNode extends BaseTreeNode {

    private CallTreeContext context;
    private ValueDelta timeValues;
    private ValueDelta countValues;
    private String description;

    public ComparisonTreeNode(CallTreeContext context, ValueDelta timeValues, ValueDelta countValues,
        String description) {
        this.context = context;
        this.timeValues = timeValues;
        this.countValues = countValues;
        this.description = description;
    }

    @Override
    protected void appendTimeColumn(StringBuffer buffer) {
        // Settings are fetched again on every append, so a change to the session's scale shows on
        // the next render.
        DeltaFormatter.appendDelta(buffer, timeValues, getStatistics().getDifferenceDisplayType(), ValueFormat.TIME,
            context.getComparisonSource().getScale(), true, false);
        buffer.append(" ");
    }

    @Override
    protected void appendCountColumn(StringBuffer buffer) {
        DeltaFormatter.appendDelta(buffer, countValues, getStatistics().getDifferenceDisplayType(), ValueFormat.COUNT,
            null, false, false);
        buffer.append(" inv. ");
    }

    @Override
    public long getTimeTotal() {
        return timeValues.getDifference();
    }

    @Override
    public int getCountTotal() {
        // The count difference is cast to int, so a difference outside the int range wraps.
        return (int)countValues.getDifference();
    }

    @Override
    public String getDescriptionText() {
        return description;
    }

    @Override
    public void fillProperties(LinkedHashMap<String, String> targetMap) {
        targetMap.put("timeBase", String.valueOf(timeValues.getBase()));
        targetMap.put("countBase", String.valueOf(countValues.getBase()));
    }

    private CpuCalltreeSettings getStatistics() {
        return context.getComparisonSource();
    }
}
