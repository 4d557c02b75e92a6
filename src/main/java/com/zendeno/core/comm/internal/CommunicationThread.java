/*
 * Runs a dedicated thread that exchanges commands and replies with a profiling agent over two byte
 * streams that subclasses supply through initStreams. run checks the protocol version, agrees on
 * the ID size, queues GET_STATE and then loops. Each pass it waits on commandQueue, runs the head
 * command either through a local HeapSource handler or over the wire with length and CRC32 checks,
 * reads the reply and passes it to the listener. Other threads add work with enqueueCommand or
 * sendUniqueCommand. The head entry stays queued until its reply is dispatched, so
 * waitForPendingEvents and isDone count a running command as pending.
 */
package com.zendeno.core.comm.internal;

import com.zendeno.core.comm.AgentConnection;
import com.zendeno.core.comm.AgentState;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.VmState;
import com.zendeno.core.comm.Request;
import com.zendeno.core.comm.events.AgentComEvent;
import com.zendeno.core.comm.events.AgentComEvent.AgentComEventType;
import com.zendeno.core.comm.events.AgentComListener;
import com.zendeno.core.comm.events.ProgressState;
import com.zendeno.core.comm.message.BasePacket;
import com.zendeno.core.comm.message.FlagsMessage;
import com.zendeno.core.comm.message.RecordingType;
import com.zendeno.core.comm.messages.AllocationHotspotsResponse;
import com.zendeno.core.comm.messages.AllocationTreeResponse;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.CompressedSnapshotMessage;
import com.zendeno.core.comm.messages.CpuHotspotsMessage;
import com.zendeno.core.comm.messages.CpuTreeResponse;
import com.zendeno.core.comm.messages.DerivedObjectListMessage;
import com.zendeno.core.comm.messages.EmptyReply;
import com.zendeno.core.comm.messages.ErrorReply;
import com.zendeno.core.comm.messages.ClassDataMessage;
import com.zendeno.core.comm.messages.ClassInfoListReply;
import com.zendeno.core.comm.messages.GroupsResponse;
import com.zendeno.core.comm.messages.HeapDumpMessage;
import com.zendeno.core.comm.messages.HeapUsageMessage;
import com.zendeno.core.comm.messages.HeapUsageResponse;
import com.zendeno.core.comm.messages.HistogramReply;
import com.zendeno.core.comm.messages.ItemMapMessage;
import com.zendeno.core.comm.messages.LongReply;
import com.zendeno.core.comm.messages.ListItemsMessage;
import com.zendeno.core.comm.messages.ListMessage;
import com.zendeno.core.comm.messages.NamedMapResponse;
import com.zendeno.core.comm.messages.ProfilerDumpResponse;
import com.zendeno.core.comm.messages.SectionsResponse;
import com.zendeno.core.comm.messages.SessionStatusReply;
import com.zendeno.core.comm.messages.SimpleResponse;
import com.zendeno.core.comm.messages.SingleItemMessage;
import com.zendeno.core.comm.messages.SnapshotResponse;
import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.core.comm.messages.SnapshotResponse.TelemetryInfo;
import com.zendeno.core.comm.messages.StringReply;
import com.zendeno.core.comm.messages.ThreadDumpReply;
import com.zendeno.core.comm.messages.ThreadSetReply;
import com.zendeno.core.comm.messages.TimedValuesResponse;
import com.zendeno.core.comm.reply.ProgressReply;
import com.zendeno.core.heap.HeapSource;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.timeline.Snapshot;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public abstract class CommunicationThread extends Thread implements AgentConnection
{
	/**
	 * checkProtocolVersion compares this with the string the agent sends, and accepts any agent
	 * version when this value starts with '@'. getVersion parses it as an int.
	 */
	public static final String PROTOCOL_VERSION = "28";
	
	/**
	 * Fixed eight-byte marker that closes every reply event; skipToMagicNumber scans the input for
	 * it to find the next event boundary.
	 */
	private static final byte[] MAGIC_NUMBER = { (byte)0xbc, (byte)0xc0, (byte)0x89, (byte)0x30, (byte)0x77, (byte)0x71, (byte)0x17, (byte)0xfa };

	/**
	 * When set, reads, writes and dispatches print a trace line to standard error, most with byte
	 * counts from the counting streams.
	 */
	private static final boolean debug = commDebug;

	/**
	 * These fields are filled from the GET_STATE reply in readState; until it arrives, vmName and
	 * vmVersion stay null.
	 */
	private AgentState connectionState = AgentState.UNINITIALIZED;
	private boolean recording;
	private boolean readOnly;
	private String vmName, vmVersion;
	private boolean attached;
	
	/**
	 * Set by requestInterrupt and cleared when run starts, by reset, and by checkInterrupted when
	 * it throws, so one request aborts at most one operation.
	 */
	private boolean interruptRequested = false;
	
	/**
	 * Counting streams wrap the buffered raw streams and count bytes for bytesRead and the debug
	 * traces; the pointer-aware reader and writer sit on top of them.
	 */
	private com.zendeno.core.util.CountingInputStream inputStream;
	private com.zendeno.core.util.CountingOutputStream outputStream;
	private PointerAwareOutputStream dataWriter;
	private PointerAwareInputStream dataReader;
	/**
	 * Non-null while a SAVE_SNAPSHOT command is pending; createEvent hands it out as that
	 * command's reply and clears it.
	 */
	private CompressedSnapshotMessage snapshotSaver;
	private AgentComListener listener;
	
	/**
	 * Read after compressed replies and applied to sessionState after each call-tree read, so it
	 * has to be read first whenever a reply carries both.
	 */
	private final ItemMapMessage globalState = new ItemMapMessage();
	private final ClassDataMessage sessionState = new ClassDataMessage();
	private final ProfilerDumpResponse monitorUsage = new ProfilerDumpResponse();
	private final HeapUsageMessage heapUsage = new HeapUsageMessage();
	private final HeapUsageResponse totalHeapUsage = new HeapUsageResponse();
	private List<TelemetryInfo> telemetryData;
	/**
	 * Incremented under the commandQueue lock, so command ids start at 1 and are unique among the
	 * commands this object builds.
	 */
	private int lastCommandId;
	/**
	 * Grows at the start of each readEvent by the count since the previous reset.
	 */
	private long bytesRead;
	/**
	 * Set by negotiateIdSize and used as the pointer size for the main streams and for serialized
	 * command data.
	 */
	protected int currentIdSize;
	protected VmState platform = VmState.UNKNOWN;
	private long startTime;
	private long eventTime;
	private Map<Integer,String> interceptionDescriptions;
	private RecordingType snapshotFormat;
	private HeapSource commandHandler;
	
	/**
	 * Set to the id of the command being handled locally, so progress updates from the handler are
	 * tagged with that command.
	 */
	private int currentEventId;
	/**
	 * True once GET_STATE named a readable snapshot file; it then travels in SAVE_SNAPSHOT packets
	 * and in every FlagsMessage request.
	 */
	private boolean snapshotRestored = false;
	private volatile boolean terminateOnClose = false;
	private volatile boolean sessionOpen = false;
	
	/**
	 * Last progress reported, kept so updateStatusWithId only notifies the listener when the state
	 * or value changes.
	 */
	private ProgressState currentStatus;
	private int currentStatusValue;
	
	/**
	 * Serves both as the queue and as the lock and monitor that producers and the run loop wait on
	 * and notify.
	 */
	private final LinkedList<CommandRequest> commandQueue = new LinkedList<CommandRequest>();
	
	/**
	 * Set by recordError. The run loop turns a non-null value into an UNRECOVERABLE_ERROR event
	 * and ends.
	 */
	protected Throwable lastError;
	
	/**
	 * If prepareConnection returns false, run ends without dispatching any event.
	 */
	abstract protected boolean prepareConnection();
	abstract protected void closeConnection();
	abstract protected void onConnected() throws IOException;
	abstract protected boolean shouldSendFullState();
	
	/**
	 * The daemon flag is set here because Thread.setDaemon is rejected once the thread has
	 * started.
	 */
	public CommunicationThread(AgentComListener listener, boolean isDaemonThread)
	{
		super("zendeno_AgentCommunication");
		this.listener = listener;
		setDaemon(isDaemonThread);
	}
	
	/**
	 * Must run before the handshake, since every read and write goes through these four fields;
	 * run reports a NullPointerException during the handshake as a lost connection.
	 */
	protected void initStreams(OutputStream out, InputStream in)
	{
		outputStream = new com.zendeno.core.util.CountingOutputStream(new BufferedOutputStream(out));
		inputStream = new com.zendeno.core.util.CountingInputStream(new BufferedInputStream(in));
		dataReader = new PointerAwareInputStream(inputStream);
		dataWriter = new PointerAwareOutputStream(outputStream);
	}
	
	public boolean isAttached()
	{
		return attached;
	}
	
	public void startCommunication()
	{
		start();
	}
	
	/**
	 * Releases the local handler right away, then queues KILL or DISCONNECT and returns without
	 * waiting. The run loop leaves after it has processed either command.
	 */
	public void disconnect(boolean kill)
	{
		cleanupResources();
		if (kill)
			sendCommand(RequestType.KILL);
		else
			sendCommand(RequestType.DISCONNECT);
	}
	
	/**
	 * Acts only while a handler is set: it disposes the handler, releases each cached ClassInfo
	 * and drops the reference, so later calls do nothing.
	 */
	protected void cleanupResources()
	{
		if (commandHandler != null)
		{
			commandHandler.dispose();

			for (ClassInfo classInfo : getSessionState().getClassCache().values())
				classInfo.release();
			
			commandHandler = null;
			System.gc();
		}
	}

	public void requestInterrupt()
	{
		interruptRequested = true;
	}
	
	protected boolean isInterruptRequested()
	{
		return interruptRequested;
	}
	
	public VmState getPlatform()
	{
		return platform;
	}
	
	public long getStartTime()
	{
		return startTime;
	}

	public long getEventTime()
	{
		return eventTime;
	}

	public boolean isMonitoringEnabled()
	{
		return monitoringEnabled;
	}

	public boolean isProfilingEnabled()
	{
		return profilingEnabled;
	}
	
	private boolean profilingEnabled = false;
	private boolean monitoringEnabled = false;
	
	/**
	 * Allows one save at a time and returns false while an earlier one is still pending. The saver
	 * becomes the SAVE_SNAPSHOT reply when it comes back.
	 */
	public boolean saveSnapshot(File file, Snapshot snapshot)
	{
		if (snapshotSaver != null)
			return false;
		else
		{
			snapshotSaver = new CompressedSnapshotMessage(this, file, snapshot, commandHandler == null ? null : commandHandler.getFile());
			enqueueCommand(RequestType.SAVE_SNAPSHOT, new BasePacket(snapshotRestored));
			return true;
		}
	}

	/**
	 * Unwraps one level of cause only. Setting lastError makes the run loop stop after the current
	 * command.
	 */
	public void recordError(Throwable e)
	{
		if (e.getCause() != null)
			e = e.getCause();

		e.printStackTrace();
		lastError = e;
	}

	public ClassDataMessage getSessionState()
	{
		return sessionState;
	}
	
	public ItemMapMessage getGlobalState()
	{
		return globalState;
	}

	public Map<Integer, String> getInterceptionDescriptions()
	{
		return interceptionDescriptions;
	}

	/**
	 * Picks the reply object that readEvent then fills from the stream. For types that return
	 * null, the long and int after the event id are consumed here, the same pair readState and
	 * negotiateIdSize skip, so nothing further is read or dispatched for them.
	 */
	public BaseReply createEvent(RequestType eventId, DataInputStream2 in) throws IOException
	{
		BaseReply event = null;
		switch (eventId)
		{
		// The same objects are reused for every reply of these two types, so listeners see one
		// instance updated in place.
		case HEAP_USAGE:							event = heapUsage; break;
		case TOTAL_HEAP_USAGE:						event = totalHeapUsage; break;
		case THREAD_DESCRIPTIONS:					event = new ThreadSetReply(); break;
		case HOTSPOT_TREE_UPDATE:					event = new CpuHotspotsMessage(); break;
		case ALLOCATION_HOTSPOT_UPDATE:				event = new AllocationHotspotsResponse(); break;
		case INVOCATION_TREE_UPDATE:				event = new CpuTreeResponse(); break;
		case EXPAND_HOTSPOT_NODE:
		case HEAP_DUMP_DATA_EXPAND_ALLOCATION_NODE:
		case EXPAND_ALLOCATION_NODE:			
		case EXPAND_ALLOCATION_HOTSPOT_NODE:		event = new SingleItemMessage(); break;
		case EXPAND_INVOCATION_NODE:				event = new SimpleResponse(); break;
		case HEAP_DUMP_CREATE_DATASET:				event = new StatusMessage(); break;
		case HEAP_DUMP:								event = new HeapDumpMessage(this); break;
		case HEAP_DUMP_DATA_ALLOCATIONS:			event = new ListItemsMessage(); break;
		case HEAP_DUMP_DATA_ALLOCATION_HOTSPOTS:	event = new AllocationHotspotsResponse(); break;
		case TELEMETRY_DATA:						event = new SnapshotResponse(this); break;
		case ALLOCATION_UPDATE:						event = new AllocationTreeResponse(); break;
		// The chained call's result becomes the reply; owners are calculated only while the agent
		// is not recording.
		case MONITOR_USAGE_HISTORY:					event = monitorUsage.setCalculateOwners(!isRecording()); break;
		case MONITOR_USAGE_CURRENT:					event = new DerivedObjectListMessage(); break;
		case MONITOR_USAGE_STATS:					event = new ClassInfoListReply(); break;
		case GET_PARAMETER_DATA:					event = new ProgressReply(); break;
		case METHOD_GRAPH:							event = new ThreadDumpReply(); break;
		case ANNOTATION_HOTSPOT_UPDATE:				event = new SectionsResponse(); break;
		case GET_CLASSES:							event = new EmptyReply(); break;
		// Clearing the field lets saveSnapshot accept a new save once this reply is read.
		case SAVE_SNAPSHOT:							event = snapshotSaver; snapshotSaver = null; break;
		// Reads the whole state reply itself and returns null, so no DATA_AVAILABLE event follows.
		case GET_STATE:								readState(in); break;
		case GET_VM_STATE:							event = new SessionStatusReply(); break;
		case GET_INTERCEPTION_DESCRIPTIONS:			event = new NamedMapResponse(); break;
		case HPROF_DUMP:							event = new StringReply(); break;
		case HEAP_DUMP_DATA_HEAPITEM_PRIM_DATA:		event = new TimedValuesResponse(sessionState.getClassCache()); break;
		case GET_TRACES:							event = new HistogramReply(); break;
		case GET_METHOD_STATISTICS:					event = new ListMessage(); break;
		case THREAD_DUMP:							event = new GroupsResponse(); break;
		case GET_MONITOR_ID:						event = new LongReply(); break;
		case SET_CONNECTION_PARAMETERS:
			in.readLong();
			in.readInt();
			// A false flag reports INVALID_LICENSE and leaves sessionOpen unset; true opens the
			// session for isSessionOpen.
			if (!in.readBoolean())
				dispatchEvent(new AgentComEvent(this, AgentComEventType.INVALID_LICENSE, null));
			else
			{
				sessionOpen = true;
				dispatchEvent(new AgentComEvent(this, AgentComEventType.PARAMETERS_SET, null));
			}
			break;
		case DISCONNECT:
			in.readLong();
			in.readInt();
			// This IOException leaves readEvent and ends the run loop through its IOException
			// handler.
			throw new IOException("disconnect");
		default:
			in.readLong();
			in.readInt();
		}
		return event;
	}

	/**
	 * Marks the connection initialized before the subclass hook runs, and announces the connection
	 * only after the hook returns.
	 */
	protected void connect() throws IOException
	{
		connectionState = AgentState.INITIALIZED;
		onConnected();
		dispatchEvent(new AgentComEvent(this, AgentComEventType.CONNECTION_ESTABLISHED, null));
	}

	/**
	 * Fields must be read in exactly the agent's GET_STATE order. An empty path means there is no
	 * snapshot to restore. A file that exists and can be read sets snapshotRestored and is then
	 * deleted. The established event fires here, after the state reply rather than after the
	 * handshake.
	 */
	private void readState(DataInputStream2 in) throws IOException
	{
		in.readLong();
		in.readInt();
		connectionState = AgentState.fromId(in.readInt());
		recording = in.readBoolean();
		readOnly = in.readBoolean();
		vmName = in.readUTF();
		vmVersion = in.readUTF();
		startTime = in.readLong();
		snapshotFormat = RecordingType.fromId(in.readInt());
		String snapshotFile = in.readUTF();
		if (!snapshotFile.equals(""))
		{
			File f = new File(snapshotFile);
			if (f.exists() && f.canRead())
			{
				snapshotRestored = true;
				f.delete();
			}
		}
		onConnected();
		dispatchEvent(new AgentComEvent(this, AgentComEventType.CONNECTION_ESTABLISHED, null));
	}

	/**
	 * Reads one marker-sized window. On a mismatch it prints the window and slides it one byte at
	 * a time until it matches. With two stray bytes before the marker, the first window holds
	 * those two plus six marker bytes, and two shifts line it up.
	 */
	private static void skipToMagicNumber(PointerAwareInputStream in) throws IOException
	{
		byte[] b = new byte[MAGIC_NUMBER.length];
		
		in.readFully(b);
		
		if (Arrays.equals(b, MAGIC_NUMBER))
			/* ok */;
		else
		{
			System.err.println("Magic number not found. Skipping til next one.");
			for (byte bb : b)
				System.err.print(Integer.toHexString((int)bb) + ", ");
			System.err.println();
			while (!Arrays.equals(b, MAGIC_NUMBER))
			{
				for (int i = 0; i < MAGIC_NUMBER.length - 1; i++)
				{
					b[i] = b[i + 1];
				}
				b[MAGIC_NUMBER.length - 1] = in.readByte();
			}
		}
	}
	
	/**
	 * Header order is event time, then id. An id of 0 returns null before the marker is read. A
	 * partial reply is followed on the stream by a ThreadSetReply, which is dispatched here, ahead
	 * of the main reply that run dispatches later.
	 */
	private BaseReply readEvent(PointerAwareInputStream in) throws IOException
	{
		bytesRead += inputStream.getCount();
		inputStream.resetCount();

		eventTime = in.readLong();
		int id = in.readInt();
		if (id == 0)
			return null;
		RequestType eventId = RequestType.fromId(id);
		BaseReply event = createEvent(eventId, in);
		if (event != null)
		{
			event.setHeader(eventId);
			event.read(in);

			if (debug)
				System.err.println("read " + event.getClass().getName() + " (" + inputStream.getCount() + " bytes )");
			
			readEventPayload(in, event);

			if (event.isPartial())
			{
				inputStream.resetCount();
				ThreadSetReply threadDescriptions = new ThreadSetReply();
				threadDescriptions.read(in);
				if (debug)
					System.err.println("read " + threadDescriptions.getClass().getName() + " (" + inputStream.getCount() + " bytes )");
				readEventPayload(in, threadDescriptions);

				if (debug)
					System.err.println("raising event " + threadDescriptions.getHeader());
				dispatchEvent(new AgentComEvent(this, AgentComEventType.DATA_AVAILABLE, threadDescriptions));
			}
		}
		
		skipToMagicNumber(in);
		
		return event;
	}

	/**
	 * Either part is present only when the reply's flags say so. The session read includes arrays
	 * when shouldReadSessionData is true, and globalState is applied right after it.
	 */
	private void readEventPayload(PointerAwareInputStream in, BaseReply event) throws IOException
	{
		if (event.isCompressed())
		{
			inputStream.resetCount();
			globalState.read(in);
			if (debug)
				System.err.println("read " + globalState.getClass().getName() + " (" + inputStream.getCount() + " bytes )");
		}
		
		if (event.hasCallTree())
		{
			inputStream.resetCount();
			sessionState.setIncludeArrays(shouldReadSessionData());
			sessionState.read(in);
			globalState.applyTo(sessionState);
			if (debug)
				System.err.println("read " + sessionState.getClass().getName() + " (" + inputStream.getCount() + " bytes )");
		}
	}

	/**
	 * Overridable; by default session arrays are read only while the GET_STATE reply said the
	 * agent records.
	 */
	protected boolean shouldReadSessionData()
	{
		return isRecording();
	}

	/**
	 * Platform and the profiling and monitoring flags come only from SessionStatusReply. When a
	 * handler is set, every reply is passed to writeRecord. The returned value replaces the reply
	 * in run, so an override may substitute it.
	 */
	protected BaseReply handleResponse(BaseReply event) throws IOException
	{
		if (event instanceof SessionStatusReply)
		{
			SessionStatusReply ssr = (SessionStatusReply)event;
			platform = ssr.getState();
			profilingEnabled = ssr.isActive();
			monitoringEnabled = ssr.isCached();
		}

		if (commandHandler != null)
			commandHandler.writeRecord(event);
		
		return event;
	}
	
	/**
	 * Names are stored only from an enabled response; until then run keeps queuing
	 * GET_INTERCEPTION_DESCRIPTIONS on each pass.
	 */
	private void updateInterceptionDescriptions(BaseReply event)
	{
		if (event instanceof NamedMapResponse)
		{
			NamedMapResponse resp = (NamedMapResponse)event;
			if (resp.isEnabled())
				interceptionDescriptions = resp.getNames();
		}
	}
	
	@Override
	public void run()
	{
		try
		{
			interruptRequested = false;
			
			// An error recorded before the thread starts is reported at once, and no connection is
			// attempted.
			if (lastError != null) // error set from exception handler
			{
				dispatchEvent(new AgentComEvent(this, AgentComEventType.UNRECOVERABLE_ERROR, new ErrorReply(lastError)));
				return;
			}

			if (prepareConnection())
			{
				boolean ok = false;
				try
				{
					ok = handshake();
				}
				catch (NullPointerException e)
				{
					closeConnection();
					if (lastError != null)
						dispatchEvent(new AgentComEvent(this, AgentComEventType.UNRECOVERABLE_ERROR, new ErrorReply(lastError)));
					else
						dispatchEvent(new AgentComEvent(this, AgentComEventType.CONNECTION_LOST, null));
					return;
				}
				catch (IOException e)
				{
					closeConnection();
					// Any IOException during the handshake is reported as a bad version answer,
					// not as a lost connection.
					dispatchEvent(new AgentComEvent(this, AgentComEventType.INVALID_LIBRARY_VERSION_ANSWER, null));
					return;
				}
				
				if (ok)
				{
					attached = true;
					
					// GET_STATE is always the first queued command after a successful handshake.
					enqueueCommand(RequestType.GET_STATE, new BasePacket(shouldSendFullState()));
					
					CommandRequest nextEvent;
					for (;;)
					{
						if (interceptionDescriptions == null)
							sendUniqueCommand(RequestType.GET_INTERCEPTION_DESCRIPTIONS);

						synchronized (commandQueue)
						{
							if (commandQueue.size() == 0)
							{
								try
								{
									commandQueue.wait();
								}
								catch (InterruptedException e)
								{
								}
							}

							// peek leaves the command queued while it executes, so producers and
							// waiters still see it as pending.
							nextEvent = commandQueue.peek();
						}

						BaseReply event = executeCommand(nextEvent);

						// A local handler that failed through recordError ends the loop here
						// through the IOException handler.
						if (lastError != null)
							throw new IOException();

						if (event != null)
						{
							event = handleResponse(event);
							
							if (lastError != null)
								throw new IOException();
							
							if (debug)
								System.err.println("raising event " + event.getHeader());
							dispatchEvent(new AgentComEvent(this, AgentComEventType.DATA_AVAILABLE, event));
							updateInterceptionDescriptions(event);
						}
						
						// A recorded error is always followed by a throw, so an error that reaches
						// this point is only one set outside these checks, and it is dropped.
						lastError = null;
						synchronized (commandQueue)
						{
							// Removing the head and notifying wakes waitForPendingEvents and any
							// producer waiting on the queue.
							commandQueue.removeFirst();
							commandQueue.notifyAll();
						}

						if (nextEvent.command == RequestType.DISCONNECT)
							break;
						if (nextEvent.command == RequestType.KILL)
							break;
						if (nextEvent.command == RequestType.INTERRUPT)
							break;
					}
					// A regular end also goes through the IOException handler, so cleanup, closing
					// and the final event happen in one place.
					throw new IOException("regular disconnect");
				}
			}
		}
		catch (IOException e)
		{
			cleanupResources();
			closeConnection();
			if (lastError != null)
				dispatchEvent(new AgentComEvent(this, AgentComEventType.UNRECOVERABLE_ERROR, new ErrorReply(lastError)));
			else
				dispatchEvent(new AgentComEvent(this, AgentComEventType.CONNECTION_LOST, null));
		}
		catch (NullPointerException e)
		{
			// Unlike the IOException path, this path does not call closeConnection.
			cleanupResources();
			if (lastError != null)
				dispatchEvent(new AgentComEvent(this, AgentComEventType.UNRECOVERABLE_ERROR, new ErrorReply(lastError)));
			else
				dispatchEvent(new AgentComEvent(this, AgentComEventType.CONNECTION_LOST, null));
		}
	}
	
	/**
	 * Sends GET_LIBRARY_VERSION with a zero length and expects the fixed int marker followed by
	 * the version string. On success it echoes the marker back as acknowledgement. A bad marker
	 * reports INVALID_LIBRARY_VERSION_ANSWER; a version mismatch reports WRONG_LIBRARY_VERSION.
	 */
	protected boolean checkProtocolVersion() throws IOException
	{
	    //----- Check the protocol version:
	    dataWriter.writeInt(RequestType.GET_LIBRARY_VERSION.getId());
	    dataWriter.writeInt(0);
	    dataWriter.flush();
	    int magic = dataReader.readInt();
	    if (magic != 0xcafed00d)
	    {
	        System.err.println("protocol version: wrong magic number: "+Integer.toHexString(magic));
	        dispatchEvent(new AgentComEvent(this, AgentComEventType.INVALID_LIBRARY_VERSION_ANSWER, null));
	        return false;
	    }
	    String remoteProtocolVersion = dataReader.readUTF();
	    boolean versionOk = PROTOCOL_VERSION.startsWith("@") || remoteProtocolVersion.equals(PROTOCOL_VERSION);
	    if (!versionOk)
	        System.err.println("wrong protocol version: library: " + remoteProtocolVersion + " frontend: " + PROTOCOL_VERSION);

	    if (versionOk)
	    {
	        //----- Version in synch:
	        dataWriter.writeInt(0xcafed00d);
	        dataWriter.flush();
	        return true;
	    }
	    else
	    {
	        dispatchEvent(new AgentComEvent(this, AgentComEventType.WRONG_LIBRARY_VERSION, null));
	        return false;
	    }
	}

	/**
	 * Reply layout: event time, event id, a skipped long and int, the ID size, then the agent's
	 * start time. startTime replaces any value set by markStarted.
	 */
	protected void negotiateIdSize() throws IOException
	{
	    //----- Get the ID size from the library:
	    dataWriter.writeInt(RequestType.ID_SIZE.getId());
	    dataWriter.writeInt(0);
	    dataWriter.flush();

	    eventTime = dataReader.readLong();
	    dataReader.readInt(); // event id
	    dataReader.readLong();
	    dataReader.readInt();

	    //----- Pass the ID size on to the reader and the writer:
	    currentIdSize = dataReader.readInt();
	    // Both streams must use the agreed pointer size before any later command or reply is
	    // encoded.
	    dataReader.setPointerSize(currentIdSize);
	    dataWriter.setPointerSize(currentIdSize);
	    startTime = dataReader.readLong();
	}
	
	/**
	 * The version must be confirmed before the ID-size request is sent; on a failed check the
	 * connection is closed and run ends.
	 */
	private boolean handshake() throws IOException
	{
	    if (!checkProtocolVersion())
	    {
	    	closeConnection();
	    	return false;
	    }
	    negotiateIdSize();
	    return true;
    }

	public void clearListener()
	{
		listener = null;
	}
	
	public int sendCommand(RequestType catId)
	{
		return enqueueCommand(catId, null);
	}

	/**
	 * Returns -1 and drops the call, including its data, when a command of the same type is
	 * already queued, even one that is currently executing.
	 */
	public int sendUniqueCommand(RequestType catId)
	{
		return sendUniqueCommandWithData(catId, null);
	}
	
	public int sendUniqueCommandWithData(RequestType catId, Request data)
	{
		synchronized (commandQueue)
		{
			for (CommandRequest command : commandQueue)
				if (command.command == catId)
					return -1;
			return enqueueCommand(catId, data);
		}
	}
	
	/**
	 * FlagsMessage data gets the snapshotRestored flag before it is queued. notifyAll wakes the
	 * run loop if it is waiting on an empty queue.
	 */
	public int enqueueCommand(RequestType catId, Request data)
	{
		int id;
		
		if (data instanceof FlagsMessage)
			((FlagsMessage)data).setSnapshotRestored(snapshotRestored);
		
		synchronized (commandQueue)
		{
			CommandRequest command = new CommandRequest(catId, data, ++lastCommandId);
			commandQueue.add(command);
			if (debug)
				System.err.println("added command "+catId+" to commandList, id " + command.id);
			commandQueue.notifyAll();
			id = command.id;
		}
		return id;
	}
	
	/**
	 * Runs on the caller's thread and never enters the queue, so waitForPendingEvents does not
	 * wait for it. It holds the commandQueue lock the whole time, and executeCommand's lock on
	 * this object keeps it from interleaving with the run loop on the streams.
	 */
	public BaseReply executeCommandSync(RequestType catId, Request data) throws IOException
	{

		synchronized (commandQueue)
		{
			return executeCommand(new CommandRequest(catId, data, ++lastCommandId));
		}
	}
	
	/**
	 * Returns null before the handshake completes. A command goes to the local handler when that
	 * handler accepts it, and otherwise over the wire. Local replies get the command's header and
	 * request id, with the current time in milliseconds as their id. An AgentException from an
	 * interrupt ends the command with a null reply.
	 */
	protected synchronized BaseReply executeCommand(CommandRequest command) throws IOException
	{
		if (debug)
			System.err.println("executing command " + command.command + ", event id " + command.id + ", attached " + attached);
		BaseReply event = null;
		try
		{
			if (attached)
			{
				if (canHandleLocally(command))
				{
					event = invokeHandler(command);
					if (event != null)
					{
						event.setHeader(command.command);
						event.setRequestId(command.id);
						event.setId(System.currentTimeMillis());
					}
					if (debug)
						System.err.println("handled java command " + command.command + ", event id " + command.id);
				}
				else
					event = transmitCommand(command);
			}
		}
		catch (AgentException e)
		{
		}
		
		return event;
	}

	/**
	 * Frame: command type, command id and the payload length three times, then flush. A true
	 * answer means the length was rejected, so the resend marker is sent and the frame repeats.
	 * Next come the CRC32 of the payload as an int and the payload itself; a false answer accepts
	 * it. There is no retry limit.
	 */
	private BaseReply transmitCommand(CommandRequest command) throws IOException
	{
		while (true)
		{
			outputStream.resetCount();
			
			//----- Write the command to the stream:
			dataWriter.writeInt(command.command.getId());
			dataWriter.writeInt(command.id);
			byte[] ba = serializeCommandData(command);
			dataWriter.writeInt(ba.length);
			dataWriter.writeInt(ba.length);
			dataWriter.writeInt(ba.length);
			dataWriter.flush();

			//----- Check whether the command was received correctly:
			if (dataReader.readBoolean() == true)
			{
				if (debug)
					System.err.println("wrong length for command " + command.command + " (" + outputStream.getCount() + " bytes), event id " + command.id);
				sendResendMarker();
				continue;
			}

			CRC32 crc = new CRC32();
			crc.reset();
			crc.update(ba);

			dataWriter.writeInt((int)crc.getValue());
			dataWriter.write(ba);
			dataWriter.flush();
			
			if (dataReader.readBoolean() == false)
				break;
			
			if (debug)
				System.err.println("wrong crc for command " + command.command + " (" + outputStream.getCount() + " bytes), event id " + command.id);
			sendResendMarker();
		}

		if (debug)
			System.err.println("wrote command " + command.command + " (" + outputStream.getCount() + " bytes), event id " + command.id);

		// The reply is read right after the accepted command, on the same thread and under the
		// same lock.
		return readEvent(dataReader);
	}

	/**
	 * 1000 zero bytes followed by a single 1. It is not flushed here; it goes out with the next
	 * frame's flush.
	 */
	private void sendResendMarker() throws IOException
	{
		for (int i = 0; i < 1000; i++)
			dataWriter.write(0);
		dataWriter.write(1);
	}

	/**
	 * Serializes through a separate writer with the current pointer size, so pointers encode as on
	 * the main stream. A command without data yields an empty payload, with length 0 and the CRC
	 * of no bytes.
	 */
	private byte[] serializeCommandData(CommandRequest command) throws IOException
	{
		byte[] ba;
		if (command.callback != null)
		{
			ByteArrayOutputStream sink = new ByteArrayOutputStream();
			PointerAwareOutputStream out = new PointerAwareOutputStream(sink);
			out.setPointerSize(currentIdSize);
			command.callback.write(out);
			out.flush();
			ba = sink.toByteArray();
		}
		else
			ba = new byte[0];
		return ba;
	}
	
	protected void setCurrentEventId(int eventId)
	{
		currentEventId = eventId;
	}
	
	/**
	 * Records any failure before rethrowing it so lastError is set when run checks it. Returns
	 * null when no handler is set.
	 */
	protected BaseReply invokeHandler(CommandRequest command) throws IOException
	{
		currentEventId = command.id;
		if (commandHandler == null)
			return null;
		try
		{
			return commandHandler.getRecord(command.command, command.callback);
		}
		catch (RuntimeException e)
		{
			recordError(e);
			throw e;
		}
		catch (IOException e)
		{
			recordError(e);
			throw e;
		}
		catch (Error e)
		{
			recordError(e);
			throw e;
		}
	}

	public void checkInterrupted()
	{
		if (interruptRequested)
		{
			interruptRequested = false;
			throw new AgentException();
		}
	}
	
	/**
	 * Tags the update with the command currently handled locally.
	 */
	public void updateStatus(ProgressState newStatus, int newStatusValue)
	{
		updateStatusWithId(newStatus, newStatusValue, currentEventId);
	}
	
	/**
	 * Checks for an interrupt first, so a pending interrupt aborts the handler's work at its next
	 * progress update. For example, (S, 5) twice notifies once, and a following (S, 6) notifies
	 * again.
	 */
	public void updateStatusWithId(ProgressState newStatus, int newStatusValue, int eventId)
	{
		checkInterrupted();

		if (newStatus != currentStatus || newStatusValue != currentStatusValue)
		{
			currentStatus = newStatus;
			currentStatusValue = newStatusValue;
			listener.agentComEvent(new AgentComEvent(this, newStatus, eventId, newStatusValue));
		}
	}
	
	/**
	 * Can the command be handled locally?
	 */
	protected boolean canHandleLocally(CommandRequest command)
	{
		// Both conditions are needed: a handler must be set, and it must accept this command type
		// with this data.
		return (commandHandler != null) && commandHandler.isValid(command.command, command.callback);
	}
	
	/**
	 * An interrupt only ends the sleep early; it is not rethrown.
	 */
	protected void pause(int interval)
	{
		try
		{
			Thread.sleep(interval);
		}
		catch (InterruptedException e)
		{
		}
	}
	
	/**
	 * Events are dropped after clearListener. Listener exceptions are printed and not rethrown, so
	 * the communication thread keeps running.
	 */
	protected void dispatchEvent(AgentComEvent e)
	{
		if (listener != null)
		try
		{
			listener.agentComEvent(e);
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
		}
	}
	
	public AgentState getConnectionState()
	{
		return connectionState;
	}
	
	public boolean isRecording()
	{
		return recording;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}
	
	/**
	 * Both values are null until the GET_STATE reply arrives, and the version is compared
	 * lexicographically as a string.
	 */
	public boolean isHotSpotJvm16OrLater()
	{
		return vmName.startsWith("Java HotSpot") && vmVersion.compareTo("1.6") >= 0;
	}
	
	public int getIdSize()
	{
		return currentIdSize;
	}

	/**
	 * Loops on wait until the run loop has removed the last entry. Called on the communication
	 * thread itself with entries queued, it would never return, since only that thread removes
	 * them.
	 */
	public void waitForPendingEvents()
	{
		if (debug)
			System.err.println("wait for pending events");

		synchronized (commandQueue)
		{
			while (commandQueue.isEmpty() == false)
			{
				try
				{
					commandQueue.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		if (debug)
			System.err.println("no more pending events");
	}
	
	/**
	 * getFilters and getTelemetryData share this one field, as do their setters.
	 */
	public List<TelemetryInfo> getFilters()
	{
		return telemetryData;
	}

	public void setFilters(List<TelemetryInfo> filterList)
	{
		telemetryData = filterList;
	}
	
	public RecordingType getSnapshotFormat()
	{
		return snapshotFormat;
	}

	/**
	 * Always true; isOn simply forwards it.
	 */
	public boolean isAvailable()
	{
		return true;
	}

	public boolean hasCommandHandler()
	{
		return commandHandler != null;
	}

	/**
	 * True only with a handler set that reports itself saved.
	 */
	public boolean isHandlerReady()
	{
		return commandHandler != null && commandHandler.isSaved();
	}
	
	public void setCommandHandler(HeapSource commandHandler)
	{
		this.commandHandler = commandHandler;
	}
	
	protected HeapSource getCommandHandler()
	{
		return commandHandler;
	}

	public boolean isSnapshotRestored()
	{
		return snapshotRestored;
	}

	public boolean isOn()
	{
		return isAvailable();
	}

	public boolean isLoaded()
	{
		return isAttached();
	}

	public void load()
	{
		startCommunication();
	}

	/**
	 * Only true has an effect, and it disconnects without killing the VM; false does nothing.
	 */
	public void setPaused(boolean paused)
	{
		if (paused)
			disconnect(false);
	}

	public void close()
	{
		disconnect(terminateOnClose);
	}

	/**
	 * Whether close() ends the profiled VM too; off unless set.
	 */
	public void setTerminateOnClose(boolean terminate)
	{
		terminateOnClose = terminate;
	}

	/**
	 * For a VM that this program launches: its start is now, until the agent reports its own.
	 */
	public void markStarted()
	{
		startTime = System.currentTimeMillis();
	}

	/**
	 * The time from the VM's start to the last event, 0 before the first one.
	 */
	public long getUptime()
	{
		// For example, with a start at 1000 and the last event at 4500, the uptime is 3500; an
		// event time before the start gives 0.
		return eventTime < startTime ? 0 : eventTime - startTime;
	}

	public VmState getVmState()
	{
		return platform;
	}

	/**
	 * Sums the entry sizes of the last TOTAL_HEAP_USAGE reply, since that reply object is reused.
	 */
	public long getHeapSize()
	{
		long size = 0;
		for (com.zendeno.core.heapdump.ClassHeapStats stats : totalHeapUsage.getEntries())
			size += stats.getSize();
		return size;
	}

	public long getBytesRead()
	{
		return bytesRead;
	}

	public boolean isDone()
	{
		// Also false while a command executes, because the head stays queued until it has been
		// processed.
		synchronized (commandQueue)
		{
			return commandQueue.isEmpty();
		}
	}

	public boolean isFinished()
	{
		// Also true before the thread is started, since isAlive is false until then.
		return !isAlive();
	}

	public boolean saveTo(File file, Snapshot snapshot)
	{
		return saveSnapshot(file, snapshot);
	}

	public ClassDataMessage getStatistics()
	{
		return sessionState;
	}

	public ItemMapMessage getRecordData()
	{
		return globalState;
	}

	public Map<Integer, String> getStringTable()
	{
		return interceptionDescriptions;
	}

	public int sendCommandAsync(RequestType commandType)
	{
		return sendCommand(commandType);
	}

	public int sendCommand(RequestType commandType, Request data)
	{
		return enqueueCommand(commandType, data);
	}

	public int queueCommand(RequestType commandType)
	{
		return sendUniqueCommand(commandType);
	}

	public int queueCommandWith(RequestType commandType, Request data)
	{
		return sendUniqueCommandWithData(commandType, data);
	}

	public AgentState getAgentState()
	{
		return connectionState;
	}

	public boolean isConnected()
	{
		// attached is only ever set to true, so once run returns it is isAlive that makes this
		// false.
		return isAttached() && isAlive();
	}

	/**
	 * The agent took the profiling settings that this connection sent, and the connection still runs.
	 */
	public boolean isSessionOpen()
	{
		return sessionOpen && isConnected();
	}

	public int getVersion()
	{
		return Integer.parseInt(PROTOCOL_VERSION);
	}

	/**
	 * Clears a recorded error and a pending interrupt; run checks the error first when it starts.
	 */
	public void reset()
	{
		lastError = null;
		interruptRequested = false;
	}

	public List<TelemetryInfo> getTelemetryData()
	{
		return telemetryData;
	}

	public void setTelemetryData(List<TelemetryInfo> telemetry)
	{
		telemetryData = telemetry;
	}

	public RecordingType getSettings()
	{
		return snapshotFormat;
	}

	public void flush()
	{
		waitForPendingEvents();
	}

	/**
	 * Changes only the field, which serializeCommandData uses. The pointer size already set on the
	 * main reader and writer stays as it is.
	 */
	public void setIdSize(int idSize)
	{
		currentIdSize = idSize;
	}

	/**
	 * CPU and monitor flags come from SessionStatusReply, allocations from the GET_STATE recording
	 * flag, and threads from the attached flag.
	 */
	public boolean isRecordingCpu()
	{
		return profilingEnabled;
	}

	public boolean isRecordingAllocations()
	{
		return recording;
	}

	public boolean isRecordingThreads()
	{
		return attached;
	}

	public boolean isRecordingMonitors()
	{
		return monitoringEnabled;
	}
}
