/*
 * Comparison view model for the call tree comparison. It defaults to time-formatted values and
 * builds its row settings from the owning CallTreeComparison. It also reads display settings, such
 * as the difference display type and the time scale, from the current session's call tree
 * settings, which ComparisonTreeNode uses when formatting its columns.
 */
package com.zendeno.frontend.comparison.tree;

import com.zendeno.frontend.views.comparisons.common.trees.ComparisonModelBase;
import com.zendeno.frontend.settings.comparison.CallTreeComparisonSettings;
import com.zendeno.frontend.settings.comparison.CpuCallTreeComparisonSettings;
import com.zendeno.frontend.settings.hotspots.CpuCalltreeSettings;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.views.card.ValueFormat;

public class CallTreeContext extends ComparisonModelBase {

    public CallTreeContext(
        ComparisonSettings<ComparisonFrontend> comparisonSettings, CallTreeComparison comparison) {
        super(comparisonSettings, comparison);
    }

    @Override
    public ValueFormat getDefaultKind() {
        return ValueFormat.TIME;
    }

    @Override
    protected CallTreeComparisonSettings createRowProvider() {
        return new CpuCallTreeComparisonSettings(getComparison());
    }

    @Override
    public CpuCalltreeSettings getComparisonSource() {
        return ApplicationContext.getInstance().getSession().getCalltreeSettings();
    }
}
