package com.zendeno.core.timeline;

import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.core.heapdump.ThreadStatus2;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Thread state timeline: its values are state ids, and its times come from the ThreadSnapshot
 * durations.
 */
public class ThreadSeries extends NamedBuffer
{
	private ThreadSnapshot thread;
	private boolean dead;

	/**
	 * @param data
	 * @throws IOException
	 * 
	 *          Writes the thread id and then the samples to data
	 */
	@Override
	public void write(DataOutput data) throws IOException
	{
		data.writeLong(thread.getThreadId());
		super.write(data);
	}

	/**
	 * Drops unchanged states and all states from the first dead one on
	 */
	@Override
	protected boolean keepSample(int value, int prevValue, int prevTime)
	{
		// After the first dead state, every later sample is dropped for this series' lifetime.
		if (dead)
			return false;
		if (value == ThreadStatus2.DEAD.getId())
		{
			dead = true;
			// Records the dead sample's time, scaled to the stored unit, as the thread end time.
			thread.setEndTime(prevTime * 10000L);
			return false;
		}
		else
		{
			return value != prevValue;
		}
	}

	public ThreadSeries(Long threadId)
	{
		this(new ThreadSnapshot(threadId, "unknown"));
	}

	/**
	 * Passes name of given ThreadSnapshot to super
	 * 
	 * 
	 * @see NamedBuffer#NamedBuffer(String name)
	 */
	public ThreadSeries(ThreadSnapshot t)
	{
		super(t.getThreadName());
		setThread(t);
	}

	/**
	 * @param t
	 *          the thread to set
	 * 
	 *          Sets ThreadSnapshot to thread field
	 */
	public synchronized void setThread(ThreadSnapshot t)
	{
		thread = t;
		setName(t.getThreadName());
		int[] t_states = thread.getStates();
		int[] t_durations = thread.getDurations();
		int index = 0;
		int size = getBuffer().getSize();
		// Skips the first incoming state if it repeats the last stored one, so the same state is
		// not stored twice in a row.
		if (size > 0 && t_states.length > 0)
		{
			if (getBuffer().getValues()[size - 1] == t_states[0])
				index = 1;
		}
		addSamplesFrom(t_states, t_durations, index);
	}

	/**
	 * @return the thread
	 */
	public ThreadSnapshot getThread()
	{
		return thread;
	}

	/**
	 * @param timestamp
	 * @param timeBuffer
	 * @param size
	 * @return
	 * 
	 *         returns searched index
	 * 
	 */
	public int findIndex(int timestamp, int[] timeBuffer, int size)
	{
		int index = binarySearch(timeBuffer, timestamp, size);
		// A missing key maps to the index before the insertion point, so the result is the last
		// sample at or before the timestamp, clamped to 0..size.
		if (index < 0)
			index = -index - 2;
		return Math.min(Math.max(0, index), size);
	}

	/**
	 * Return values[i] depending upon provided timeSamples
	 */
	@Override
	protected int interpolate(int i, int[] values, int[] times)
	{
		// At the array end, or when the next-but-one time is 0 (unused slot), it keeps the first
		// value; otherwise it keeps the value of the longer interval.
		if (i > times.length - 3 || times[i + 2] == 0)
			return values[i];
		if (times[i + 1] - times[i] > times[i + 2] - times[i + 1])
			return values[i];
		return values[i + 1];
	}
}
