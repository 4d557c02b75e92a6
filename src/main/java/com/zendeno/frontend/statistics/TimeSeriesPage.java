/*
 * Graph page that charts telemetry in a TimeSeriesPanel. It follows the StatisticsPage lifecycle
 * but has no graph-type actions: the snapshot listener is registered when built, telemetry starts
 * on attach when the connection is live, the series are rebuilt on show and telemetry stops on
 * hide. View settings come from the session's config for this page's key, or from a shared empty
 * config when no session exists.
 */
package com.zendeno.frontend.statistics;

import com.zendeno.core.charts.TelemetryBase;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.chart.BookmarkManager;
import com.zendeno.frontend.chart.GraphModelBase;
import com.zendeno.frontend.settings.TelemetrySettings;
import com.zendeno.frontend.settings.ViewSettingsDialog;
import com.zendeno.frontend.settings.views.ChartViewSettings;
import com.zendeno.frontend.settings.views.TimeViewConfig;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.trace.BookmarkSupport;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.views.ViewRegistry;

public class TimeSeriesPage extends GraphModelBase<SessionWindow, TimeSeriesPanel> implements
		ViewRegistry
{
	/**
	 * One static instance, shared by all pages while no session is open.
	 */
	private static final ChartViewSettings emptyStatus = new ChartViewSettings(null);

	public TimeSeriesPage(TelemetryView outputView, TelemetryBase telemetry,
			TreeModelHolder<SessionWindow> holder)
	{
		super(outputView, telemetry, holder);
		StatisticsActions.registerListener(this);
	}

	protected TimeSeriesPanel createChartWidget()
	{
		return new TimeSeriesPanel(this);
	}

	protected ViewSettingsDialog createSettingsDialog()
	{
		// Opens TelemetrySettings here, whereas StatisticsPage opens GraphTypeSettings.
		return new TelemetrySettings(getFrontend(), getTelemetryInfo());
	}

	public void onHide()
	{
		super.onHide();
		stopTelemetry();
	}

	public void onShow()
	{
		super.onShow();
		StatisticsActions.resetAndRefresh(this);
	}

	public TimeViewConfig getViewConfig()
	{
		SessionWindow frontend = getFrontend();
		ProfilingSession session = frontend.getSession();
		if (session == null)
		{
			return emptyStatus;
		}
		return session.getViewConfig(getConfigKey());
	}

	protected BookmarkManager createBookmarkManager()
	{
		return new BookmarkSupport(this);
	}

	public void onAttached()
	{
		super.onAttached();
		StatisticsActions.startIfNeeded(this);
	}

	public int getInterval()
	{
		return StatisticsActions.getInterval(this);
	}

	public boolean isViewEnabled(String viewId)
	{
		// Only the "telemetry" view id can be enabled, and only while this page is showing or
		// active.
		return StatisticsActions.isTelemetryShowing(viewId, this);
	}
}
