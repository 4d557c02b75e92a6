package com.zendeno.frontend.common;

import com.zendeno.frontend.chart.GraphComponent;

/**
 * A view that is told when one of its charts starts and stops showing live data.
 */
public interface ViewComponent {
    /**
     * Paired with onChartStop for the same chart component.
     */
    void onChartStart(GraphComponent chartComponent);

    void onChartStop(GraphComponent chartComponent);
}
