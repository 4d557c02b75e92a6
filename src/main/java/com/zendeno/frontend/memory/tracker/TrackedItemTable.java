/*
 * Provides the class tracker's line graph, delegating its data checks to StatisticsActions.
 */
package com.zendeno.frontend.memory.tracker;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.chart.LineGraph;
import com.zendeno.frontend.statistics.StatisticsActions;

public class TrackedItemTable extends LineGraph<SessionWindow> {
    private ClassTrackerView parentView;

    public TrackedItemTable(ClassTrackerView parentView) {
        super(parentView);
        this.parentView = parentView;
        // Links this graph to the parent view through StatisticsActions as soon as it is built.
        StatisticsActions.attachView(this, parentView);
    }

    @Override
    protected boolean hasData() {
        return StatisticsActions.hasData(this);
    }

    @Override
    public int getValueCount()
    {
        return StatisticsActions.getValueCount(this);
    }
}
