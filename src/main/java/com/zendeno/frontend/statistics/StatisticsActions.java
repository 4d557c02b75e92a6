/*
 * Static helpers shared by the statistics pages and panels: listener registration, a conditional
 * start of telemetry, a series reset on show, and small lookups on the session window.
 */
package com.zendeno.frontend.statistics;

import com.zendeno.core.charts.TelemetryBase;
import com.zendeno.core.comm.messages.SnapshotResponse;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.chart.GraphModelBase;
import com.zendeno.frontend.chart.LineGraph;

public class StatisticsActions
{
	public static void registerListener(GraphModelBase<SessionWindow, ?> view)
	{
		view.getFrontend().getSessionController().addListener(SnapshotResponse.class,
				view.getTelemetry());
	}

	public static void startIfNeeded(GraphModelBase<SessionWindow, ?> model)
	{
		FrontendSessionController controller = model.getFrontend().getSessionController();
		// Data is loaded and telemetry requested only for a live connection that is neither frozen
		// nor a snapshot.
		if (controller.isConnected() && !controller.isFrozen() && !controller.isSnapshot())
		{
			model.loadData();
			controller.requestTelemetry();
		}
	}

	public static void resetAndRefresh(GraphModelBase<SessionWindow, ?> model)
	{
		// The telemetry that the connection feeds, with its pools: a new connection sends it all again.
		TelemetryBase telemetry = model.getActiveTelemetry();
		// A snapshot keeps its existing series; in every case the chart then refreshes, and the
		// chart widget must be a LineGraph or the cast throws ClassCastException.
		if (!model.getFrontend().getSessionController().isSnapshot())
		{
			telemetry.rebuildSeries();
		}
		((LineGraph<?>) model.getChartWidget()).refreshData();
	}

	public static int getInterval(GraphModelBase<SessionWindow, ?> model)
	{
		return model.getFrontend().getInterval();
	}

	public static boolean hasData(LineGraph<SessionWindow> graph)
	{
		return graph.getFrontend().getSession() != null;
	}

	public static int getValueCount(LineGraph<SessionWindow> graph)
	{
		return graph.getTelemetry().getSeriesMap().size();
	}

	public static boolean isTelemetryShowing(String key, GraphModelBase<SessionWindow, ?> model)
	{
		// A null key throws NullPointerException; only the "telemetry" key can be enabled, and
		// only while the page is showing or active.
		return key.equals("telemetry") && (model.isShowing() || model.isActive());
	}

	public static void attachView(LineGraph<?> graph, GraphModelBase<SessionWindow, ?> view)
	{
		view.getFrontend().attachGraph(graph);
	}
}
