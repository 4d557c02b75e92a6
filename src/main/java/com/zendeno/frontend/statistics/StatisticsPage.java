/*
 * Base page for statistics charts that also switches the line and area graph-type actions. It
 * registers its telemetry for snapshot responses when built, starts telemetry on attach when the
 * connection allows, rebuilds the series on show and stops telemetry on hide. View settings come
 * from the current session under the page's config key, or from a shared empty config when no
 * session is open.
 */
package com.zendeno.frontend.statistics;

import com.zendeno.core.charts.TelemetryBase;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.chart.BookmarkManager;
import com.zendeno.frontend.chart.GraphTypePanel;
import com.zendeno.frontend.settings.GraphTypeSettings;
import com.zendeno.frontend.settings.ViewSettingsDialog;
import com.zendeno.frontend.settings.views.GraphTypeConfig;
import com.zendeno.frontend.settings.views.TimeViewConfig;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.trace.BookmarkSupport;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.views.ViewRegistry;

public class StatisticsPage extends GraphTypePanel<SessionWindow, StatisticsPanel> implements ViewRegistry
{
	/**
	 * One static instance, returned by every page while no session is open.
	 */
	private static final GraphTypeConfig emptyState = new GraphTypeConfig(null);

	public StatisticsPage(TelemetryView outputView, TelemetryBase telemetry,
			TreeModelHolder<SessionWindow> holder)
	{
		super(outputView, telemetry, holder);
		StatisticsActions.registerListener(this);
	}

	public void onHide()
	{
		super.onHide();
		stopTelemetry();
		// The line and area actions are switched off here and switched back on in onShow.
		getLineAction().setEnabled(false);
		getAreaAction().setEnabled(false);
	}

	public void onShow()
	{
		super.onShow();
		getLineAction().setEnabled(true);
		getAreaAction().setEnabled(true);
		// The graph is refreshed first; resetAndRefresh then rebuilds the active telemetry's
		// series, unless viewing a snapshot, and refreshes the chart data.
		refreshGraph();
		StatisticsActions.resetAndRefresh(this);
	}

	public TimeViewConfig getViewConfig()
	{
		SessionWindow frontend = getFrontend();
		ProfilingSession session = frontend.getSession();
		if (session == null)
		{
			return emptyState;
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

	public boolean isViewEnabled(String viewId)
	{
		return StatisticsActions.isTelemetryShowing(viewId, this);
	}

	public int getInterval()
	{
		return StatisticsActions.getInterval(this);
	}

	protected StatisticsPanel createChartWidget()
	{
		return new StatisticsPanel(this);
	}

	protected ViewSettingsDialog createSettingsDialog()
	{
		return new GraphTypeSettings(getFrontend(), getTelemetryInfo());
	}
}
