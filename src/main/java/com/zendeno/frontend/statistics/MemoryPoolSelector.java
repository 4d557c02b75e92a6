/*
 * Combo box that picks which memory pool a HeapStatisticsPage charts. The Heap and Non-Heap totals
 * come first, heap pools are inserted between them, and non-heap pools are appended after
 * Non-Heap.
 */
package com.zendeno.frontend.statistics;

import com.zendeno.core.charts.MemoryPoolsTelemetry;
import com.zendeno.core.charts.TelemetryBase;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

public class MemoryPoolSelector extends PoolSelector implements ActionListener
{
	private HeapStatisticsPage page;

	public MemoryPoolSelector(HeapStatisticsPage page)
	{
		this.page = page;
	}

	protected PoolModel createModel()
	{
		return new MemoryPoolModel();
	}

	protected void onSelectionChanged()
	{
		page.onPoolSelected();
	}

	protected String getLabel()
	{
		return "Memory pool:";
	}

	private class MemoryPoolModel extends PoolModel
	{
		/**
		 * Insertion index for heap pools, which go just before Non-Heap; isLast also uses it to
		 * close the heap group's connector.
		 */
		private int entryCount = 0;

		@Override
		public void reset()
		{
			entryCount = 0;
			super.reset();
		}

		protected void addDefaultEntries()
		{
			MemoryPoolsTelemetry heapStatistics = page.getHeapStatistics();
			List<PoolEntry> entries = getEntries();
			entries.add(new PoolEntry(heapStatistics, "Heap", true));
			entries.add(new PoolEntry(heapStatistics.getNonHeap(), "Non-Heap", true));
			// Worked order: Heap at 0, Non-Heap at 1. Pool A goes in at 1 and entryCount becomes
			// 2, then B goes in at 2 and entryCount becomes 3, which moves Non-Heap to 3.
			entryCount = 1;
			fireIntervalAdded(this, 0, 1);
		}

		protected boolean isLast(int index)
		{
			// With Heap, A, B, Non-Heap, C, entryCount is 3, so B (index 2) and C (the list's
			// last) both draw as the ends of their groups.
			return super.isLast(index) || (index == entryCount - 1);
		}

		public void loadEntries()
		{
			MemoryPoolsTelemetry heapStatistics = page.getHeapStatistics();
			Map<String, ? extends TelemetryBase> heapPools = heapStatistics.getHeapPools();
			for (Map.Entry<String, ? extends TelemetryBase> entry : heapPools.entrySet())
			{
				if (addEntry(entry.getValue(), entry.getKey(), entryCount))
				{
					entryCount++;
				}
			}
			Map<String, ? extends TelemetryBase> nonHeapPools = heapStatistics.getNonHeapPools();
			for (Map.Entry<String, ? extends TelemetryBase> entry : nonHeapPools.entrySet())
			{
				addEntry(entry.getValue(), entry.getKey(), getEntries().size());
			}
		}
	}
}
