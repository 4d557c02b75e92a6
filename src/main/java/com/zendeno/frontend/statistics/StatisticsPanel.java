/*
 * DifferentialGraph for statistics pages that attaches itself to the session window when built and
 * shows an empty legend while no session is open. Its data check and value count come from
 * StatisticsActions.
 */
package com.zendeno.frontend.statistics;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.chart.DifferentialGraph;

import javax.swing.Box;

public class StatisticsPanel extends DifferentialGraph<SessionWindow>
{
	public StatisticsPanel(StatisticsPage page)
	{
		super(page);
		StatisticsActions.attachView(this, page);
	}

	protected Box createLegend()
	{
		if (getFrontend().getSession() == null)
		{
			return Box.createHorizontalBox();
		}
		return super.createLegend();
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
