/*
 * Supplies the comparison hot spot table that ComparisonTreeModel builds with its two value
 * columns. The self column is titled as inherent time and formatted as a time, and the total
 * column counts invocations and is formatted as a count.
 */
package com.zendeno.frontend.comparison.tree;

import com.zendeno.frontend.hotspot.MethodHotSpotTableModel;
import com.zendeno.frontend.views.card.ValueFormat;

public class CallTreeColumns extends MethodHotSpotTableModel {
    public CallTreeColumns(ComparisonTreeModel comparisonTreeModel) {
        super(comparisonTreeModel);
    }

    @Override
    protected final String getSelfColumnTitle() {
        return "Inherent time";
    }

    @Override
    protected final String getTotalColumnTitle() {
        return "Invocations";
    }

    @Override
    protected ValueFormat getSelfScale() {
        return ValueFormat.TIME;
    }

    @Override
    protected ValueFormat getTotalScale() {
        return ValueFormat.COUNT;
    }
}
