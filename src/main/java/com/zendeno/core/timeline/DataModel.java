package com.zendeno.core.timeline;

import com.zendeno.core.charts.Metric;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Base class for data models that hold series and notify weakly referenced
 * listeners about changes.
 */
public abstract class DataModel
{
	protected static final int MILLIS_PER_SECOND = 1000;

	private Toggle toggle;

	/**
	 * Weak references, so registered listeners can still be garbage collected.
	 */
	private final LinkedList<WeakReference<DataListener>> listeners = new LinkedList<WeakReference<DataListener>>();

	private LinkedHashMap<Integer, Series> series = new LinkedHashMap<Integer, Series>();

	private int maxValue;
	private int start;
	private int end;
	/**
	 * Set while notifying; add and remove calls made from inside a callback are ignored, which
	 * keeps the iteration valid.
	 */
	private boolean notifying;

	public DataModel(Toggle toggle)
	{
		this.toggle = toggle;
		init();
	}

	/**
	 * Adds given DataListener l to listeners list through a weak reference.
	 * Does nothing while listeners are being notified.
	 * 
	 * @param l
	 *          DataListener to be added in list of listeners
	 */
	public void addListener(DataListener l)
	{
		synchronized (listeners)
		{
			if (notifying)
				return;
			// Removes any earlier registration of l first, so each listener is held only once.
			removeListener(l);
			listeners.addLast(new WeakReference<DataListener>(l));
		}
	}

	/**
	 * Removes the given listener and all cleared references. Does nothing while
	 * listeners are being notified.
	 * 
	 * @param l
	 *          to be removed from linked list of listeners
	 */
	public void removeListener(DataListener l)
	{
		synchronized (listeners)
		{
			if (notifying)
				return;
			for (Iterator<WeakReference<DataListener>> i = listeners.iterator();
					 i.hasNext();)
			{
				WeakReference<DataListener> ref = i.next();
				if (ref.get() == l || ref.get() == null)
					i.remove();
			}
		}
	}

	/**
	 * Empty implementation
	 */
	public void onChanged()
	{}

	/**
	 * return max value
	 */
	public int getMaxValue()
	{
		return maxValue;
	}

	/**
	 * sets maxValue to the larger of maxValue and value
	 * 
	 * @param value
	 */
	public void updateMaxValue(int value)
	{
		maxValue = Math.max(maxValue, value);
	}

	/**
	 * return start time
	 */
	public int getStart()
	{
		return start;
	}

	/**
	 * sets start to the smaller of start and compareTime
	 * 
	 * @param compareTime
	 */
	public void updateStart(int compareTime)
	{
		start = Math.min(start, compareTime);
	}

	/**
	 * return end time
	 */
	public int getEnd()
	{
		return end;
	}

	/**
	 * if compareTime is not equal to 0 then set end to max of end and
	 * compareTime
	 * 
	 * @param compareTime
	 */
	public void updateEnd(int compareTime)
	{
		// A time of 0 never moves the end.
		if (compareTime != 0)
			end = Math.max(end, compareTime);
	}

	/**
	 * Return difference between start time and end time.(as Duration)
	 */
	public int getDuration()
	{
		// While start or end still hold their init values, no data has arrived and the duration is
		// 0.
		if (start == Integer.MAX_VALUE || end == Integer.MIN_VALUE)
			return 0;
		else
			return end - start;
	}

	/**
	 * @return
	 * 
	 *         iterator over the series of this model
	 */
	public Iterator<Series> seriesIterator()
	{
		return series.values().iterator();
	}

	/**
	 * @param value
	 * @param strimitToPixels
	 * @return
	 * 
	 *         Scale value and return multiplied value as (value*strimitToPixels)
	 */
	public int scale(int value, int strimitToPixels)
	{
		return value * strimitToPixels;
	}

	/**
	 * @return
	 * 
	 *         returns 1
	 */
	public int getUnit()
	{
		return 1;
	}

	/**
	 * @param value
	 * @return
	 * 
	 *         returns an empty string
	 */
	public String formatValue(int value)
	{
		return "";
	}

	/**
	 * Reset Series and Call Init
	 */
	public void reset()
	{
		for (Iterator<Series> i = seriesIterator(); i.hasNext();)
		{
			Series s = i.next();

			s.reset();
		}
		init();
	}

	/**
	 * @param out
	 * @throws IOException
	 * 
	 *             Write timeline values in the following order:
	 *             <ul>
	 *             <li>maxValue
	 *             <li>start
	 *             <li>end
	 *             <li>series count
	 *             <li>[key, Series content]*n
	 *             </ul>
	 */
	public void write(DataOutput out) throws IOException
	{
		out.writeInt(maxValue);
		// Times are scaled by 10000 as in SampleBuffer; read() divides by the same factor.
		out.writeLong(start * 10000L);
		out.writeLong(end * 10000L);
		out.writeInt(series.size());
		for (Map.Entry<Integer, Series> s : series.entrySet())
		{
			out.writeInt(s.getKey());
			s.getValue().write(out);
		}
	}

	/**
	 * @param in
	 * @param version
	 * @return always false
	 * @throws IOException
	 */
	public boolean read(DataInput in, int version) throws IOException
	{
		if (in == null)
			return false;
		maxValue = in.readInt();
		start = (int) (in.readLong() / 10000L);
		end = (int) (in.readLong() / 10000L);
		int seriesCount = in.readInt();
		for (int i = 0; i < seriesCount; i++)
		{
			Integer key = in.readInt();
			// Only keys already registered with addSeries are expected; an unknown key gives null
			// here.
			Series s = series.get(key);
			// Uses isVisible, which compares against the threshold and filter, with the version
			// number as the value. The series' bytes are read in any case, so the keys and series
			// after it are read from their own offsets; a series that is not visible is emptied again.
			s.read(in, version);
			if (!s.isVisible(version))
				s.reset();
		}
		notifyListeners();
		return false;
	}

	/**
	 * Return return state of toggle
	 * 
	 * @return toggle is on or not as boolean value
	 */
	protected boolean isToggleOn()
	{
		return toggle.isOn();
	}

	/**
	 * Returns toggle
	 * 
	 * @return
	 */
	protected Toggle getToggle()
	{
		return toggle;
	}

	/**
	 * Clear series
	 */
	protected void clearSeries()
	{
		series.clear();
	}

	/**
	 * Adds given argument Series value to series HashMap.
	 * 
	 * @param s
	 */
	protected void addSeries(Series s)
	{
		// Keyed by metric index, so adding a second series with the same index replaces the first.
		series.put(s.getMetric().getIndex(), s);
	}

	/**
	 * Remove defined Metric from series HashMap
	 * 
	 * @param m
	 */
	protected void removeSeries(Metric m)
	{
		series.remove(m.getIndex());
	}

	public Series getSeries(Metric m)
	{
		return series.get(m.getIndex());
	}

	public LinkedHashMap<Integer, Series> getSeriesMap()
	{
		return series;
	}

	/**
	 * Notify Listeners for notifying
	 */
	public void notifyListeners()
	{
		synchronized (listeners)
		{
			notifying = true;
			try
			{
				DataEvent event = new DataEvent(this);
				for (WeakReference<DataListener> ref : listeners)
				{
					DataListener l = ref.get();
					if (l != null)
						l.onDataChanged(event);
				}
			}
			finally
			{
				notifying = false;
			}
		}
	}

	private void init()
	{
		maxValue = 0;
		start = Integer.MAX_VALUE;
		end = Integer.MIN_VALUE;
	}

	/**
	 * @param src
	 * 
	 *          Copy data from source DataModel
	 */
	public synchronized void copyFrom(DataModel src)
	{
		this.maxValue = src.maxValue;
		this.start = src.start;
		this.end = src.end;
		series.clear();
		for (Map.Entry<Integer, Series> e : src.series.entrySet())
		{
			Series v = e.getValue();
			// Builds new Series bound to this model, each with its own copy of the source's samples.
			Series n = new Series(this, v.getMetric());
			n.copyStateFrom(v);
			series.put(e.getKey(), n);
		}
		notifyListeners();
	}

	/**
	 * @return true if the colors of the series are darkened
	 */
	public boolean isColored()
	{
		return true;
	}
}
