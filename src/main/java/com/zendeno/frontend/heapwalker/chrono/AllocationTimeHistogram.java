package com.zendeno.frontend.heapwalker.chrono;

import java.awt.Dimension;
import com.zendeno.core.comm.messages.CounterListReply;
import com.zendeno.core.heapdump.IntPair;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.allocations.view.HeapChronoView;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.chart.HistogramView;
import com.zendeno.frontend.chart.IntRange;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;

/**
 * Histogram of allocation counts over time, built from (time, count) pairs that setData sorts in
 * ascending order.
 */
public class AllocationTimeHistogram extends HistogramView<SessionWindow>
{
	private HeapChronoView.ChronoTimeTable host;
	private CounterListReply data;
	private Comparator<IntPair> comparator;
	private JButton rangeButton;

	public AllocationTimeHistogram(HeapChronoView.ChronoTimeTable host)
	{
		super(host);
		this.host = host;
		host.getFrontend().addSessionListener(this);
		comparator = new IntPair.AscendingComparator();
		init();
	}

	/**
	 * Time units per pixel at the current zoom; 1 before the scale is known.
	 */
	private double getZoomFactor()
	{
		double scale = getScale();
		return scale > 0 ? scale : 1;
	}

	/**
	 * The time span of the data: from the start of the recording to the heap dump.
	 */
	protected int getTotalDuration()
	{
		return Math.max(0, getEndOffset());
	}

	protected int computeMaxHeight(List<HistogramView.Bin> bins)
	{
		if (data == null)
		{
			return 20;
		}
		else {
			// Bin height is at least 20, and bin width is that height times the zoom. For example,
			// count 5000 and zoom 2 give height max(20, 250) = 250 and width 500.
			int bucketMax = Math.max(20, (int)(data.getCount() / 10 / getZoomFactor()));
			int buckets = Math.max(1, (int) (bucketMax * getZoomFactor()));

			int offset = getFrontend().getMainPanel().getDurationUnits();
			HistogramView.Bin lastBin = null;
			// The reply must hold at least one item, because the first one is skipped below
			// without a check.
			Iterator<IntPair> iter = data.getItems().iterator();
			// skip the first item
			iter.next();
			while (iter.hasNext()) {
				IntPair item = iter.next();
				// Stored times are scaled by 10 and shifted by the duration units; toScaledTime
				// reverses this. For example, 1250 with offset 100 gives t = 25.
				int t = item.getFirst() / 10 - offset;
				int count = item.getSecond();
				// Because items are sorted, a new bin opens only when t reaches the current bin's
				// end. A t equal to the end opens the next bin. The start rounds down to a
				// multiple of the width, so t = 25 with width 10 opens bin 20–30.
				if (lastBin == null || lastBin.getEnd() <= t) {
					int start = t / buckets * buckets;
					lastBin = new HistogramView.Bin(start, start + buckets);
					bins.add(lastBin);
				}
				lastBin.count += count;
			}
			return bucketMax;
		}
	}

	/**
	 * Adds the button that selects the time between bookmarks to the tool bar of the view. The zoom
	 * buttons are part of the chart itself.
	 */
	public void addControls(Box box)
	{
		if (rangeButton == null)
		{
			rangeButton = createToolButton(host.getSelectionHelper(), new Dimension(22, 22));
		}
		box.add(Box.createHorizontalStrut(5));
		box.add(rangeButton);
	}

	/**
	 * Selects the time from one position to another, as a drag over the chart does.
	 */
	public void selectRange(int from, int to)
	{
		addInterval(from, to);
	}

	/**
	 * keep preserves the existing bins, and null data clears the histogram. The item list is
	 * sorted in place.
	 */
	public void setData(CounterListReply data, boolean keep)
	{
		this.data = data;
		if (! keep) {
			clearIntervals();
		}
		if (data != null) {
			Collections.sort(data.getItems(), comparator);
		}
		// Without data computeMaxHeight adds no bins, so the chart is empty.
		refreshChart();
	}

	public IntPair createRange(IntRange range)
	{
		return new IntPair(toScaledTime(range.getMin()), toScaledTime(range.getMax()));
	}

	/**
	 * Inverse of the mapping in computeMaxHeight: (value + start offset) * 10. For example, 25
	 * with offset 100 gives 1250.
	 */
	private int toScaledTime(int range)
	{
		int start = range + getStartOffset();
		return start * 10;
	}

	protected int getEndOffset()
	{
		// host stays null until super(host) has returned, so calls made before that get 0.
		if (host == null)
			return 0;

		SectionPanel section = getFrontend().getMainPanel();
		HeapWalkerView view = host.getOwner().getView().getHeapWalker();
		return view.getHeapDumpId() - section.getDurationUnits();
	}

	public int getStartOffset()
	{
		return getFrontend().getMainPanel().getDurationUnits();
	}

}
