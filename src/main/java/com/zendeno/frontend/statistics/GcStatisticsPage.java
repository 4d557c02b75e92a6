/*
 * Time-series page for garbage-collection telemetry, with a GcSelector above the chart. The
 * selector's choice replaces the charted telemetry, while getActiveTelemetry always returns the
 * whole GC telemetry, so a reset rebuilds the series of every pool.
 */
package com.zendeno.frontend.statistics;

import com.zendeno.core.charts.GcTelemetry;
import com.zendeno.core.charts.TelemetryBase;
import com.zendeno.core.charts.TelemetryType;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.views.BaseView;

import java.awt.BorderLayout;

public class GcStatisticsPage extends TimeSeriesPage
{
	private GcSelector gcSelector;

	private GcTelemetry gcStatistics;

	public GcStatisticsPage(TelemetryView outputView)
	{
		super(outputView, TelemetryType.GC_STATISTICS.createTelemetry(outputView.getModel()
				.getSessionController()), BaseView.defaultOptions);
		gcStatistics = (GcTelemetry) getTelemetry();
	}

	public GcTelemetry getGcStatistics()
	{
		return gcStatistics;
	}

	public TelemetryBase getActiveTelemetry()
	{
		return gcStatistics;
	}

	public void onHide()
	{
		super.onHide();
		// Resetting moves the choice back to the total entry and notifies this page, so the chart
		// returns to the sum of all GC types.
		gcSelector.refresh();
	}

	protected void prepareData()
	{
		gcSelector.populate();
		super.prepareData();
	}

	protected void createControls()
	{
		super.createControls();
		gcSelector = new GcSelector(this);
	}

	protected void addControls()
	{
		super.addControls();
		getContentPanel().add(gcSelector, BorderLayout.NORTH);
	}

	public void onGcTypeSelected()
	{
		replaceTelemetry(gcSelector.getSelectedValue());
		getChartWidget().refreshData();
	}

	public void onActivated()
	{
		gcSelector.refresh();
		gcSelector.populate();
	}
}
