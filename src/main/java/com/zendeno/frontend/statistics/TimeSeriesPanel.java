/*
 * Line graph for time-series pages that attaches itself to the session window when built. Its data
 * check and value count go through StatisticsActions, so it has data only while a session is open.
 */
package com.zendeno.frontend.statistics;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.chart.GraphModelBase;
import com.zendeno.frontend.chart.LineGraph;

public class TimeSeriesPanel extends LineGraph<SessionWindow>
{
	public TimeSeriesPanel(GraphModelBase<SessionWindow, ?> model)
	{
		super(model);
		StatisticsActions.attachView(this, model);
	}

	protected boolean hasData()
	{
		return StatisticsActions.hasData(this);
	}

	public int getValueCount()
	{
		return StatisticsActions.getValueCount(this);
	}
}
