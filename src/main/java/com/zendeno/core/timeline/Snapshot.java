/*
 * Holds one saved capture (thread state series, telemetry feeds, class tracker series, heap and
 * object statistics, monitors, flags, a time range and text content) and moves it to and from a
 * data stream. read and write share one field order; version checks on read let older streams skip
 * sections they lack, while write always emits the newest binary layout. Both paths first rebuild
 * the feeds and clear threads and monitors through resetFeeds. The SnapshotListener is told after
 * loading and before saving, and every telemetry created here gets the snapshot's toggle.
 */
package com.zendeno.core.timeline;

import com.zendeno.core.comm.messages.HistogramReply;
import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.core.heapdump.MonitorEntry;
import com.zendeno.core.heapdump.ObjectSizeEntry;
import com.zendeno.core.charts.ClassTrackerTelemetry;
import com.zendeno.core.charts.TelemetryBase;
import com.zendeno.core.charts.TelemetryType;
import com.zendeno.core.collection.base.store.ArrayLongStore;
import com.zendeno.core.primitive.LongLongHashMap;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Snapshot
{
	private List<EdgeStyle> monitors;
	private List<ThreadSeries> threads;
	private TelemetryBase[] feeds;
	private List<ClassTrackerTelemetry> series;
	private ObjectSizeEntry[] heapStats;
	private ArrayList<MonitorEntry> objectStats;
	private boolean xmlFormat = false;

	private int processId;
	private String content;
	private int timestamp;

	private boolean recording;
	private boolean sampling;
	private boolean tracing;

	private int startTime;
	private int endTime;
	private Toggle toggle;
	private SnapshotListener listener;

	public Snapshot(SnapshotListener listener, Toggle toggle)
	{
		// The range starts as MAX_VALUE and -1 until read or set; writeThreads would store these
		// scaled, with -1 becoming -10000.
		startTime = Integer.MAX_VALUE;
		endTime = -1;
		objectStats = new ArrayList<MonitorEntry>();
		this.listener = listener;
		this.toggle = toggle;
		monitors = new LinkedList<EdgeStyle>();
		threads = new LinkedList<ThreadSeries>();
		// Slots stay null until resetFeeds fills them, each at its type's ordinal.
		feeds = new TelemetryBase[TelemetryType.getStandardTypes().length];
	}

	public boolean isXmlFormat()
	{
		return xmlFormat;
	}

	public int getProcessId()
	{
		return processId;
	}

	public void setProcessId(int id)
	{
		processId = id;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String snapshotContent)
	{
		content = snapshotContent;
	}

	public int getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(int snapshotTimestamp)
	{
		timestamp = snapshotTimestamp;
	}

	public boolean isRecording()
	{
		return recording;
	}

	public void setRecording(boolean recording)
	{
		this.recording = recording;
	}

	public boolean isSampling()
	{
		return sampling;
	}

	public void setSampling(boolean sampling)
	{
		this.sampling = sampling;
	}

	public boolean isTracing()
	{
		return tracing;
	}

	public void setTracing(boolean tracing)
	{
		this.tracing = tracing;
	}

	public int getStartTime()
	{
		return startTime;
	}

	public void setStartTime(int t)
	{
		startTime = t;
	}

	public int getEndTime()
	{
		return endTime;
	}

	public void setEndTime(int t)
	{
		endTime = t;
	}

	public List<ThreadSeries> getThreads()
	{
		return threads;
	}

	/**
	 * Linear scan that returns the first thread whose id matches through equals, or null when none
	 * does.
	 */
	public ThreadSeries findThread(Long id)
	{
		for (ThreadSeries t : threads)
		{
			if (t.getThread().getThreadId().equals(id))
				return t;
		}
		return null;
	}

	public TelemetryBase[] getFeeds()
	{
		return feeds;
	}

	public List<ClassTrackerTelemetry> getSeries()
	{
		return series;
	}

	public void setSeries(List<ClassTrackerTelemetry> s)
	{
		series = s;
	}

	public ObjectSizeEntry[] getHeapStats()
	{
		return heapStats;
	}

	public void setHeapStats(ObjectSizeEntry[] stats)
	{
		heapStats = stats;
	}

	public ArrayList<MonitorEntry> getObjectStats()
	{
		return objectStats;
	}

	/**
	 * Clears and refills the existing list instead of replacing it, so a list obtained earlier
	 * from getObjectStats sees the new entries.
	 */
	public void replaceObjectStats(ArrayList<MonitorEntry> l)
	{
		objectStats.clear();
		objectStats.addAll(l);
	}

	public List<EdgeStyle> getMonitors()
	{
		return monitors;
	}

	/**
	 * Reads nothing: it only resets feeds, threads and monitors, marks the snapshot as XML and
	 * sends onLoaded as a read would.
	 */
	public void useXmlFormat() throws IOException
	{
		resetFeeds();
		xmlFormat = true;
		if (listener != null)
			listener.onLoaded(this);
	}

	public void read(DataInput in, int version, LongLongHashMap threadMap) throws IOException
	{
		resetFeeds();
		// Streams of version 2 or lower carry no format flag, so xmlFormat keeps its current
		// value, which is false unless useXmlFormat ran.
		if (version > 2)
		{
			xmlFormat = in.readBoolean();
		}
		if (xmlFormat)
		{
			readXml(in, version);
		}
		else
		{
			readBinary(in, version, threadMap);
		}
		if (listener != null)
			listener.onLoaded(this);
	}

	/**
	 * Sections come in the same order write emits them, and a section below its version threshold
	 * is not read, so its field stays as it was. For example, at version 10 heap stats, object
	 * stats and series are skipped while monitors are read.
	 */
	private void readBinary(DataInput in, int version, LongLongHashMap threadMap) throws IOException
	{
		content = in.readUTF();
		timestamp = in.readInt();
		if (version > 15)
		{
			readHeapStats(in, threadMap, version);
			readObjectStats(in, threadMap, version);
		}
		if (version > 12)
		{
			readSeries(in, version);
		}
		readFlags(in, version);
		readThreads(in, version, threadMap);
		readFeeds(in, version);
		if (version > 8)
		{
			int monitorCount = in.readInt();
			for (int i = 0; i < monitorCount; i++)
			{
				EdgeStyle item = new EdgeStyle();
				item.readFrom(in, version);
				monitors.add(item);
			}
		}
	}

	private void readXml(DataInput in, int version) throws IOException
	{
		processId = in.readInt();
		if (version > 4)
		{
			int size = in.readInt();
			if (size < 0)
				throw new IOException("Invalid content size: " + size);
			// Bytes pass through a chunk of at most 8192, so storage grows with the bytes actually
			// read rather than with the length field. For example, a size of 20000 is read as
			// 8192, 8192 and 3616.
			ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(size, 8192));
			byte[] chunk = new byte[Math.min(size, 8192)];
			int remaining = size;
			while (remaining > 0)
			{
				int n = Math.min(remaining, chunk.length);
				in.readFully(chunk, 0, n);
				data.write(chunk, 0, n);
				remaining -= n;
			}
			content = new String(data.toByteArray(), "UTF-8");
		}
		else
		{
			content = in.readUTF();
		}
		// Drops any text before the XML declaration; when the declaration is at index 0 or absent,
		// the content is kept as is.
		int pos = content.indexOf("<?xml");
		if (pos > 0)
			content = content.substring(pos);
		timestamp = in.readInt();
	}

	private void readHeapStats(DataInput in, LongLongHashMap threadMap, int version) throws IOException
	{
		int heapStatsCount = in.readInt();
		// A count of zero or less leaves heapStats unchanged, which matches writeHeapStats writing
		// 0 for a null array.
		if (heapStatsCount > 0)
		{
			List<ObjectSizeEntry> entries = new ArrayList<ObjectSizeEntry>();
			HistogramReply.Factory f = HistogramReply.getFactory();
			for (int i = 0; i < heapStatsCount; i++)
			{
				ObjectSizeEntry entry = f.create();
				entry.loadFrom(in, threadMap, version);
				entries.add(entry);
			}
			heapStats = entries.toArray(new ObjectSizeEntry[0]);
		}
	}

	private void readObjectStats(DataInput in, LongLongHashMap threadMap, int version) throws IOException
	{
		int objectStatCount = in.readInt();
		// One store and one map are shared by every entry of this section through loadFrom.
		ArrayLongStore store = new ArrayLongStore();
		HashMap map = new HashMap<>();
		for (int i = 0; i < objectStatCount; i++)
		{
			MonitorEntry monitorEntry = new MonitorEntry();
			monitorEntry.loadFrom(in, threadMap, store, map, version);
			objectStats.add(monitorEntry);
		}
	}

	private void readSeries(DataInput in, int version) throws IOException
	{
		// A leading boolean marks whether a list follows; false leaves series untouched, matching
		// writeSeries for null.
		if (in.readBoolean())
		{
			series = new ArrayList<ClassTrackerTelemetry>();
			int seriesCount = in.readInt();
			for (int i = 0; i < seriesCount; i++)
			{
				ClassTrackerTelemetry s = new ClassTrackerTelemetry(toggle);
				s.read(in, version);
				series.add(s);
			}
		}
	}

	private void readFlags(DataInput in, int version) throws IOException
	{
		recording = in.readBoolean();
		// Before version 6 only the recording flag is stored, so sampling and tracing become
		// false.
		if (version >= 6)
		{
			sampling = in.readBoolean();
			tracing = in.readBoolean();
		}
		else
		{
			sampling = false;
			tracing = false;
		}
	}

	private void readThreads(DataInput in, int version, LongLongHashMap threadMap) throws IOException
	{
		// Times are stored as longs scaled by 10000 and divided back with truncation, so 123459999
		// becomes 12345.
		startTime = (int) (in.readLong() / 10000);
		endTime = (int) (in.readLong() / 10000);
		int threadCount = in.readInt();
		for (int i = 0; i < threadCount; i++)
		{
			// The stream id is mapped through threadMap first. The new ThreadSeries is named
			// "unknown" and reads its own samples, dropping repeated states and everything from a
			// dead state on.
			long threadId = threadMap.get(in.readLong());
			ThreadSeries t = new ThreadSeries(Long.valueOf(threadId));
			t.read(in, version);
			threads.add(t);
		}
	}

	private void readFeeds(DataInput in, int version) throws IOException
	{
		for (TelemetryBase f : feeds)
		{
			// Feeds are visited in ordinal order, and types unavailable at this version consume no
			// bytes, whereas writeFeeds writes every feed.
			if (f.getType().isAvailable(version))
			{
				f.read(in, version);
			}
		}
	}

	public void write(DataOutput out) throws IOException
	{

		// With a listener, feeds, threads and monitors are rebuilt empty before onSaving, so the
		// listener must supply what is saved; without one, the current contents are written as
		// they are.
		if (listener != null)
		{
			resetFeeds();
			listener.onSaving(this);
		}
		writeHeader(out);
		writeHeapStats(out);
		writeObjectStats(out);
		writeSeries(out);
		writeFlags(out);
		writeThreads(out);
		writeFeeds(out);
		writeMonitors(out);
	}

	private void writeHeader(DataOutput out) throws IOException
	{
		// Writing false makes every reader take the binary path, even for a snapshot loaded from
		// XML, whose text then goes through writeUTF, which fails above 65535 encoded bytes.
		out.writeBoolean(false); // always written in binary form
		out.writeUTF(content);
		out.writeInt(timestamp);
	}

	private void writeHeapStats(DataOutput out) throws IOException
	{
		int heapStatsCount = heapStats == null ? 0 : heapStats.length;
		out.writeInt(heapStatsCount);
		if (heapStatsCount > 0)
		{
			for (ObjectSizeEntry entry : heapStats)
			{
				entry.saveTo(out);
			}
		}
	}

	private void writeObjectStats(DataOutput out) throws IOException
	{
		int statCount = objectStats == null ? 0 : objectStats.size();
		out.writeInt(statCount);
		if (statCount > 0)
		{
			for (MonitorEntry monitorEntry : objectStats)
			{
				monitorEntry.saveTo(out);
			}
		}
	}

	private void writeSeries(DataOutput out) throws IOException
	{
		if (series == null)
			out.writeBoolean(false);
		else
		{
			out.writeBoolean(true);
			out.writeInt(series.size());
			for (ClassTrackerTelemetry s : series)
			{
				s.write(out);
			}
		}
	}

	private void writeFlags(DataOutput out) throws IOException
	{
		out.writeBoolean(recording);
		out.writeBoolean(sampling);
		out.writeBoolean(tracing);
	}

	private void writeThreads(DataOutput out) throws IOException
	{
		// The multiplication is done in long arithmetic, so large int times cannot overflow before
		// scaling.
		out.writeLong(startTime * 10000L);
		out.writeLong(endTime * 10000L);
		out.writeInt(threads.size());
		for (ThreadSeries t : threads)
		{
			t.write(out);
		}
	}

	private void writeMonitors(DataOutput out) throws IOException
	{
		out.writeInt(monitors.size());
		for (EdgeStyle m : monitors)
		{
			m.writeTo(out);
		}
	}

	private void writeFeeds(DataOutput out) throws IOException
	{
		for (TelemetryBase f : feeds)
		{
			f.write(out);
		}
	}

	private void resetFeeds()
	{
		threads.clear();
		putFeed(TelemetryType.HEAP_STATISTICS.createTelemetry(toggle));
		putFeed(TelemetryType.OBJECT_STATISTICS.createTelemetry(toggle));
		putFeed(TelemetryType.RECORDED_THROUGHPUT.createTelemetry(toggle));
		putFeed(TelemetryType.CLASS_STATISTICS.createTelemetry(toggle));
		putFeed(TelemetryType.THREAD_STATISTICS.createTelemetry(toggle));
		putFeed(TelemetryType.GC_STATISTICS.createTelemetry(toggle));
		putFeed(TelemetryType.CPU_LOAD.createTelemetry(toggle));

		// Checks that the seven puts filled every slot of the array sized from the standard types;
		// any gap raises AssertionError.
		for (TelemetryBase telemetryBase : feeds)
		{
			if (telemetryBase == null)
				throw new AssertionError("feed cannot be null");
		}
		monitors.clear();
	}

	private void putFeed(TelemetryBase f)
	{
		// Replaces any feed of the same type; an ordinal beyond the array length throws
		// ArrayIndexOutOfBoundsException.
		feeds[f.getType().ordinal()] = f;
	}

	public void initToggle(Toggle newToggle)
	{
		// Takes effect only when no toggle was given, so a toggle passed to the constructor is
		// never replaced.
		if (toggle == null)
			toggle = newToggle;
	}
}
