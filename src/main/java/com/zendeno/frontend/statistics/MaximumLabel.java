/*
 * Legend label that shows the panel's formatted capacity and rewrites it whenever the series' data
 * model reports a change.
 */
package com.zendeno.frontend.statistics;

import com.zendeno.core.timeline.DataEvent;
import com.zendeno.core.timeline.DataListener;
import com.zendeno.core.timeline.Series;
import com.zendeno.frontend.FrontendApplication;

import javax.swing.JLabel;

public class MaximumLabel extends JLabel implements DataListener
{
	private HeapStatisticsPanel chart;

	public MaximumLabel(Series series, HeapStatisticsPanel chart)
	{
		this.chart = chart;
		updateText();
		series.getModel().addListener(this);
	}

	public void onDataChanged(DataEvent event)
	{
		// The text is set in a deferred task through FrontendApplication.invokeLater, which reads
		// the capacity when it runs, not when the event arrives.
		FrontendApplication.invokeLater(new Runnable()
		{
			public void run()
			{
				updateText();
			}
		});
	}

	private void updateText()
	{
		int maximum = chart.getMaximum();
		setText(chart.formatSample(maximum));
	}
}
