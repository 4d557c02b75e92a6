package com.zendeno.core.timeline;

import com.zendeno.core.charts.Metric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Model that remembers one metric as selected and lists the other series apart from it.
 */
public abstract class SelectableModel extends DataModel
{
	private Metric selected;

	public SelectableModel(Toggle toggle)
	{
		super(toggle);
	}

	/**
	 * @return false
	 */
	public boolean isSelectionEnabled()
	{
		return false;
	}

	/**
	 * @return
	 * 
	 *         Returns selected series from{@link #getSeries(Metric)}
	 */
	public Series getSelectedSeries()
	{
		return getSeries(selected);
	}

	/**
	 * @param reversed
	 * @return iterator over the other series
	 * 
	 *         Returns an iterator over all series except the selected one, in
	 *         reverse order if reversed is true
	 */
	public Iterator<Series> getOtherSeries(boolean reversed)
	{
		Series selectedSeries = getSelectedSeries();
		List<Series> otherSeries = new ArrayList<Series>(getSeriesMap().values());
		if (reversed)
			Collections.reverse(otherSeries);
		// Removes only the first match by identity; with nothing selected, no series matches and
		// all are returned.
		for (Iterator<Series> i = otherSeries.iterator(); i.hasNext();)
		{
			if (i.next() == selectedSeries)
			{
				i.remove();
				break;
			}
		}
		return otherSeries.iterator();
	}

	/**
	 * @param s
	 *          Remembers the Metric of the given Series as selected and calls
	 *          addSeries(Series s)
	 */
	protected void selectSeries(Series s)
	{
		selected = s.getMetric();
		addSeries(s);
	}
}
