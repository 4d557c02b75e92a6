/*
 * Statistics page for memory telemetry, with a MemoryPoolSelector above a HeapStatisticsPanel.
 * Choosing a pool swaps the charted telemetry, while getActiveTelemetry always returns the whole
 * memory-pools telemetry. Hiding or activating the page resets the selector to Heap and notifies
 * this page, and populate then adds the pools the telemetry reports.
 */
package com.zendeno.frontend.statistics;

import com.zendeno.core.charts.MemoryPoolsTelemetry;
import com.zendeno.core.charts.TelemetryBase;
import com.zendeno.core.charts.TelemetryType;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.views.BaseView;

import java.awt.BorderLayout;

public class HeapStatisticsPage extends StatisticsPage {
    private MemoryPoolSelector poolSelector;

    private MemoryPoolsTelemetry heapStatistics;

    public HeapStatisticsPage(TelemetryView view) {
        super(view, TelemetryType.HEAP_STATISTICS.createTelemetry(view.getModel().getSessionController()),
          BaseView.defaultOptions);
        heapStatistics = (MemoryPoolsTelemetry)getTelemetry();
    }

    public MemoryPoolsTelemetry getHeapStatistics() {
        return heapStatistics;
    }

    public TelemetryBase getActiveTelemetry() {
        return heapStatistics;
    }

    public void onHide() {
        super.onHide();
        poolSelector.refresh();
    }

    protected void prepareData() {
        poolSelector.populate();
        super.prepareData();
    }

    protected void createControls() {
        super.createControls();
        // poolSelector stays null until this runs, and onHide, prepareData and onActivated
        // dereference it.
        poolSelector = new MemoryPoolSelector(this);
    }

    protected void addControls() {
        super.addControls();
        getContentPanel().add(poolSelector, BorderLayout.NORTH);
    }

    public void onPoolSelected() {
        replaceTelemetry(poolSelector.getSelectedValue());
        getChartWidget().refreshData();
    }

    public void onActivated() {
        // The reset runs first so that the Heap and Non-Heap defaults are in place before populate
        // inserts pools around them.
        poolSelector.refresh();
        poolSelector.populate();
    }

    protected StatisticsPanel createChartWidget() {
        return new HeapStatisticsPanel(this);
    }
}
