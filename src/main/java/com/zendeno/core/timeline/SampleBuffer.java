package com.zendeno.core.timeline;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stores parallel value and time arrays. Capacity grows by 1.5 up to 8000; after that, old samples
 * are merged in pairs to make room.
 */
public abstract class SampleBuffer
{
	public static final int MILLIS_PER_SECOND = 1000;

	public static class Storage
	{

		private final int[] values;
		private final int[] times;
		private int size;

		/**
		 * Storage constructor assigns arguments to fields
		 * 
		 * @param values
		 *            values to be assigned
		 * @param times
		 *            times to be assigned
		 * @param size
		 *            size to be assigned
		 */
		private Storage(int[] values, int[] times, int size)
		{
			this.values = values;
			this.times = times;
			this.size = size;
		}

		/**
		 * Return values element
		 * 
		 * @return values
		 */
		public int[] getValues()
		{
			return values;
		}

		/**
		 * Return times element
		 * 
		 * @return times
		 */
		public int[] getTimes()
		{
			return times;
		}

		/**
		 * Return size
		 * 
		 * @return size
		 */
		public int getSize()
		{
			return size;
		}
	}

	private static final int MAX_CAPACITY = 8000;
	private static final int INITIAL_CAPACITY = 100;
	private static final float GROWTH_FACTOR = 1.5f;

	/**
	 * Searches indexes 0 through toIndex inclusive. If the key is missing, it returns
	 * -(insertionPoint + 1), as java.util.Arrays does.
	 */
	public static int binarySearch(int[] a, int key, int toIndex)
	{
		final int fromIndex = 0;
		int low = fromIndex;
		int high = toIndex;

		while (low <= high)
		{
			int mid = (low + high) >> 1;
			int midVal = a[mid];

			if (midVal < key)
				low = mid + 1;
			else if (midVal > key)
				high = mid - 1;
			else
				return mid; // key found
		}
		return -(low + 1); // key not found.
	}

	private Storage buffer;

	/**
	 * Constructor allocate storage
	 */
	public SampleBuffer()
	{
		allocate();
	}

	/**
	 * Return buffer
	 * 
	 * @return Storage
	 */
	public Storage getBuffer()
	{
		return buffer;
	}

	public void reset()
	{
		allocate();
	}

	/**
	 * @param value
	 * @param time
	 * 
	 *            Invoke addSample method by multiplying given time by
	 *            MILLIS_PER_SECOND
	 */
	public void addSeconds(int value, int time)
	{
		addSample(value, time * MILLIS_PER_SECOND);
	}

	/**
	 * @param value
	 * @param time
	 * 
	 *            Invoke addSamples method and pass these parameters as Array
	 */
	public void addSample(int value, int time)
	{
		addSamples(new int[] { value }, new int[] { time });
	}

	/**
	 * @param values
	 * @param times
	 * 
	 *            synchronized method which call addSamplesFrom with 0 as third
	 *            argument
	 */
	public synchronized void addSamples(int[] values, int[] times)
	{
		addSamplesFrom(values, times, 0);
	}

	/**
	 * @param values
	 * @param times
	 * @param firstNewIndex
	 * 
	 *            Synchronized method which add elements to buffer
	 */
	public synchronized void addSamplesFrom(int[] values, int[] times, int firstNewIndex)
	{
		// If capacity allows, it grows first; otherwise it compacts. The forced grow guarantees
		// room even after compacting.
		int count = times.length - firstNewIndex;
		ensureCapacity(count, false);
		compact(count);
		ensureCapacity(count, true);

		System.arraycopy(values, firstNewIndex, buffer.values, buffer.size, count);
		System.arraycopy(times, firstNewIndex, buffer.times, buffer.size, count);
		buffer.size += count;
	}

	/**
	 * @param out
	 * @throws IOException
	 * 
	 *             Write timeline values in the following order:
	 *             <ul>
	 *             <li>Size
	 *             <li>[Time, Value]*n
	 *             </ul>
	 */
	public void write(DataOutput out) throws IOException
	{
		Storage buf = this.buffer;
		int size = buf.getSize();
		out.writeInt(size);
		int[] times = buf.getTimes();
		int[] values = buf.getValues();
		for (int i = 0; i < size; i++)
		{
			// times are stored multiplied by 10000
			out.writeLong(times[i] * 10000L);
			out.writeInt(values[i]);
		}
	}

	/**
	 * @param in
	 * @param version
	 * @return always false
	 * @throws IOException
	 * 
	 *             Samples may be dropped by {@link #keepSample(int,int,int)}.
	 */
	public boolean read(DataInput in, int version) throws IOException
	{
		int size = in.readInt();
		if (size < 0)
			throw new IOException("Invalid sample count: " + size);
		// The array starts small and grows only as samples are kept, so a huge size in the stream
		// does not allocate memory up front.
		int[] times = new int[Math.min(size, INITIAL_CAPACITY)];
		int[] values = new int[times.length];
		int actualSize = 0;
		int prevValue = 0;
		for (int i = 0; i < size; i++)
		{
			int time = (int) (in.readLong() / 10000L);
			int value = in.readInt();
			// The first sample, and any sample after a zero value, is always kept without asking
			// keepSample.
			if (prevValue == 0 || keepSample(value, prevValue, time))
			{
				if (actualSize == times.length)
				{
					// Grows by 1.5 but never past the declared size; e.g. 100 becomes 150.
					int length = (int) Math.min(size, Math.max(INITIAL_CAPACITY, times.length * GROWTH_FACTOR));
					times = Arrays.copyOf(times, length);
					values = Arrays.copyOf(values, length);
				}
				times[actualSize] = time;
				values[actualSize] = value;
				actualSize++;
				prevValue = value;
			}
		}
		this.buffer = new Storage(values, times, actualSize);
		return false;
	}

	/**
	 * @param value
	 * @param prevValue
	 * @param prevTime
	 * @return true if a given sample needs to be kept
	 * 
	 *         Default implementation keeps all samples.
	 */
	protected boolean keepSample(int value, int prevValue, int prevTime)
	{
		return true;
	}

	/**
	 * Methods returns interpolation of values[i] and values[i+1]
	 * 
	 * @param i
	 * @param values
	 * @param times
	 * @return interpolation of values[i] and values[i+1]
	 */
	protected abstract int interpolate(int i, int[] values, int[] times);

	private void allocate()
	{
		buffer = new Storage(new int[INITIAL_CAPACITY], new int[INITIAL_CAPACITY], 0);
	}

	/**
	 * @param count
	 * @param isLimitCapacity
	 * 
	 *            if the remaining capacity is not sufficient for a given number of
	 *            elements then allocate a new buffer and copy all values into it
	 */
	private void ensureCapacity(int count, boolean isLimitCapacity)
	{
		// if the remaining capacity is not sufficient for the new elements and
		// growing is either forced or stays within the maximum capacity
		if (buffer.times.length - buffer.size < count && (isLimitCapacity || buffer.times.length + count <= MAX_CAPACITY))
		{
			int[] oldValues = buffer.values;
			int[] oldTimes = buffer.times;
			// allocate a new buffer
			int length = (int) Math.min(MAX_CAPACITY, oldValues.length * GROWTH_FACTOR);
			if (isLimitCapacity)
				length = Math.max(length, buffer.size + count);
			int[] newValues = new int[length];
			System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
			int[] newTimes = new int[length];
			System.arraycopy(oldTimes, 0, newTimes, 0, oldTimes.length);
			this.buffer = new Storage(newValues, newTimes, buffer.size);
		}
	}

	/**
	 * @param count
	 * 
	 *            Compact stored elements if capacity is not sufficient
	 */
	private void compact(int count)
	{
		// Halves the stored count: pairs (0,1), (2,3)... keep the first time and the interpolated
		// value; an odd last sample is kept as it is.
		if (buffer.times.length - buffer.size >= count)
			return; // no compacting necessary
		int[] oldValues = buffer.values;
		int[] oldTimes = this.buffer.times;
		int[] newValues = new int[this.buffer.values.length];
		int[] newTimes = new int[this.buffer.values.length];
		int actualSize = 0;
		for (int i = 0; i < buffer.size - 1; i += 2)
		{
			newTimes[actualSize] = oldTimes[i];
			newValues[actualSize] = interpolate(i, oldValues, oldTimes);
			actualSize++;
		}
		if (buffer.size % 2 == 1)
		{
			// need to add last element manually
			newTimes[actualSize] = oldTimes[buffer.size - 1];
			newValues[actualSize] = oldValues[buffer.size - 1];
			actualSize++;
		}
		this.buffer = new Storage(newValues, newTimes, actualSize);
	}

	/**
	 * @param src
	 * 
	 *            Replaces current buffer
	 */
	public void copyFrom(SampleBuffer src)
	{
		Storage s = src.buffer;
		this.buffer = new Storage(Arrays.copyOf(s.values, s.values.length), Arrays.copyOf(s.times, s.times.length), s.size);
	}
}
