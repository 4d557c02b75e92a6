/*
 * Combo box that picks which garbage-collector series a GcStatisticsPage charts: a fixed total
 * entry first, then one entry per collector pool, with each change of choice passed back to the
 * page.
 */
package com.zendeno.frontend.statistics;

import com.zendeno.core.charts.GcTelemetry;
import com.zendeno.core.charts.TelemetryBase;

import java.awt.event.ActionListener;
import java.util.Map;

public class GcSelector extends PoolSelector implements ActionListener
{
	private GcStatisticsPage page;

	public GcSelector(GcStatisticsPage page)
	{
		this.page = page;
	}

	protected PoolModel createModel()
	{
		return new GcModel();
	}

	protected void onSelectionChanged()
	{
		page.onGcTypeSelected();
	}

	protected String getLabel()
	{
		return "GC type:";
	}

	private class GcModel extends PoolModel
	{
		protected void addDefaultEntries()
		{
			GcTelemetry gcStatistics = page.getGcStatistics();
			getEntries().add(new PoolEntry(gcStatistics, "Sum of all GC types", true));
			fireIntervalAdded(this, 0, 0);
		}

		/**
		 * Appends each pool at the end; addEntry skips a telemetry object that is already listed,
		 * so repeated populate calls add only the new pools.
		 */
		public void loadEntries()
		{
			Map<String, ? extends TelemetryBase> pools = page.getGcStatistics().getPools();
			for (Map.Entry<String, ? extends TelemetryBase> entry : pools.entrySet())
			{
				addEntry(entry.getValue(), entry.getKey(), getEntries().size());
			}
		}
	}
}
