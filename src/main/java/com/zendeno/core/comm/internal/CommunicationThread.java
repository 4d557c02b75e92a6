package com.zendeno.core.comm.internal;

import com.zendeno.core.comm.AgentConnection;
import com.zendeno.core.comm.AgentDataInput;
import com.zendeno.core.comm.CommandType;
import com.zendeno.core.comm.ConnectionState;
import com.zendeno.core.comm.Platform;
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
import com.zendeno.core.comm.messages.AnnotationHotspotsReply;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.CompressedSnapshotMessage;
import com.zendeno.core.comm.messages.CpuHotspotsMessage;
import com.zendeno.core.comm.messages.CpuTreeResponse;
import com.zendeno.core.comm.messages.CreateDatasetReply;
import com.zendeno.core.comm.messages.DerivedObjectListMessage;
import com.zendeno.core.comm.messages.EmptyReply;
import com.zendeno.core.comm.messages.ErrorReply;
import com.zendeno.core.comm.messages.ExpandNodeReply;
import com.zendeno.core.comm.messages.HeapDumpAllocationsReply;
import com.zendeno.core.comm.messages.HeapDumpHotspotsReply;
import com.zendeno.core.comm.messages.HeapDumpMessage;
import com.zendeno.core.comm.messages.HeapUsageMessage;
import com.zendeno.core.comm.messages.HeapUsageResponse;
import com.zendeno.core.comm.messages.InvocationNodeReply;
import com.zendeno.core.comm.messages.ItemMapMessage;
import com.zendeno.core.comm.messages.LongReply;
import com.zendeno.core.comm.messages.MethodGraphReply;
import com.zendeno.core.comm.messages.MethodStatisticsReply;
import com.zendeno.core.comm.messages.MonitorUsageHistory;
import com.zendeno.core.comm.messages.MonitorUsageStatsReply;
import com.zendeno.core.comm.messages.NamedMapResponse;
import com.zendeno.core.comm.messages.ParameterDataReply;
import com.zendeno.core.comm.messages.PrimitiveDataReply;
import com.zendeno.core.comm.messages.SessionState;
import com.zendeno.core.comm.messages.SessionStatusReply;
import com.zendeno.core.comm.messages.SnapshotResponse;
import com.zendeno.core.comm.messages.SnapshotResponse.TelemetryInfo;
import com.zendeno.core.comm.messages.StringReply;
import com.zendeno.core.comm.messages.ThreadDumpReply;
import com.zendeno.core.comm.messages.ThreadSetReply;
import com.zendeno.core.comm.messages.TracesReply;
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
	public static final String PROTOCOL_VERSION = "28";
	
	private static final byte[] MAGIC_NUMBER = { (byte)0xbc, (byte)0xc0, (byte)0x89, (byte)0x30, (byte)0x77, (byte)0x71, (byte)0x17, (byte)0xfa };

	private ConnectionState connectionState = ConnectionState.UNINITIALIZED;
	private boolean recording;
	private boolean readOnly;
	private String vmName, vmVersion;
	private boolean attached;
	
	private boolean interruptRequested = false;
	
	private com.zendeno.core.io.CountingInputStream inputStream;
	private com.zendeno.core.io.CountingOutputStream outputStream;
	private DataWriter dataWriter;
	private DataReader dataReader;
	private CompressedSnapshotMessage snapshotSaver;
	private AgentComListener listener;
	
	private final ItemMapMessage globalState = new ItemMapMessage();
	private final SessionState sessionState = new SessionState();
	private final MonitorUsageHistory monitorUsage = new MonitorUsageHistory();
	private final HeapUsageMessage heapUsage = new HeapUsageMessage();
	private final HeapUsageResponse totalHeapUsage = new HeapUsageResponse();
	private List<TelemetryInfo> filters;
	private int lastCommandId;
	protected int currentIdSize;
	protected Platform platform = Platform.UNKNOWN;
	private long startTime;
	private long eventTime;
	private Map<Integer,String> interceptionDescriptions;
	private RecordingType snapshotFormat;
	private HeapSource commandHandler;
	
	private int currentEventId;
	private boolean snapshotRestored = false;
	
	private ProgressState currentStatus;
	private int currentStatusValue;
	
	private final LinkedList<Command> commandQueue = new LinkedList<Command>();
	
	protected Throwable lastError;
	
	abstract protected boolean prepareConnection();
	abstract protected void closeConnection();
	abstract protected void onConnected() throws IOException;
	abstract protected boolean shouldSendFullState();
	
	public CommunicationThread(AgentComListener listener, boolean isDaemonThread)
	{
		super("zendeno_AgentCommunication");
		this.listener = listener;
		setDaemon(isDaemonThread);
	}
	
	protected void initStreams(OutputStream out, InputStream in)
	{
		outputStream = new com.zendeno.core.io.CountingOutputStream(new BufferedOutputStream(out));
		inputStream = new com.zendeno.core.io.CountingInputStream(new BufferedInputStream(in));
		dataReader = new DataReader(inputStream);
		dataWriter = new DataWriter(outputStream);
	}
	
	public boolean isAttached()
	{
		return attached;
	}
	
	public void startCommunication()
	{
		start();
	}
	
	public void disconnect(boolean kill)
	{
		cleanupResources();
		if (kill)
			sendCommand(CommandType.INTERRUPT);
		else
			sendCommand(CommandType.DISCONNECT);
	}
	
	protected void cleanupResources()
	{
		if (commandHandler != null)
		{
			commandHandler.release();

			for (ClassInfo classInfo : getSessionState().getClassCache().getEntries())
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
	
	public Platform getPlatform()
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
	
	public boolean saveSnapshot(File file, Snapshot snapshot)
	{
		if (snapshotSaver != null)
			return false;
		else
		{
			snapshotSaver = new CompressedSnapshotMessage(this, file, snapshot, commandHandler == null ? null : commandHandler.getFile());
			enqueueCommand(CommandType.SAVE_SNAPSHOT, new BasePacket(snapshotRestored));
			return true;
		}
	}

	public void recordError(Throwable e)
	{
		if (e.getCause() != null)
			e = e.getCause();

		e.printStackTrace();
		lastError = e;
	}

	public SessionState getSessionState()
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

	public BaseReply createEvent(CommandType eventId, AgentDataInput in) throws IOException
	{
		BaseReply event = null;
		switch (eventId)
		{
		case HEAP_USAGE:							event = heapUsage; break;
		case TOTAL_HEAP_USAGE:						event = totalHeapUsage; break;
		case THREAD_DESCRIPTIONS:					event = new ThreadSetReply(); break;
		case HOTSPOT_TREE_UPDATE:					event = new CpuHotspotsMessage(); break;
		case ALLOCATION_HOTSPOT_UPDATE:				event = new AllocationHotspotsResponse(); break;
		case INVOCATION_TREE_UPDATE:				event = new CpuTreeResponse(); break;
		case EXPAND_HOTSPOT_NODE:
		case HEAP_DUMP_DATA_EXPAND_ALLOCATION_NODE:
		case EXPAND_ALLOCATION_NODE:			
		case EXPAND_ALLOCATION_HOTSPOT_NODE:		event = new ExpandNodeReply(); break;
		case EXPAND_INVOCATION_NODE:				event = new InvocationNodeReply(); break;
		case HEAP_DUMP_CREATE_DATASET:				event = new CreateDatasetReply(); break;
		case HEAP_DUMP:								event = new HeapDumpMessage(this); break;
		case HEAP_DUMP_DATA_ALLOCATIONS:			event = new HeapDumpAllocationsReply(); break;
		case HEAP_DUMP_DATA_ALLOCATION_HOTSPOTS:	event = new HeapDumpHotspotsReply(); break;
		case TELEMETRY_DATA:						event = new SnapshotResponse(this); break;
		case ALLOCATION_UPDATE:						event = new AllocationTreeResponse(); break;
		case MONITOR_USAGE_HISTORY:					event = monitorUsage.setCalculateOwners(!isRecording()); break;
		case MONITOR_USAGE_CURRENT:					event = new DerivedObjectListMessage(); break;
		case MONITOR_USAGE_STATS:					event = new MonitorUsageStatsReply(); break;
		case GET_PARAMETER_DATA:					event = new ParameterDataReply(); break;
		case METHOD_GRAPH:							event = new MethodGraphReply(); break;
		case ANNOTATION_HOTSPOT_UPDATE:				event = new AnnotationHotspotsReply(); break;
		case GET_CLASSES:							event = new EmptyReply(); break;
		case SAVE_SNAPSHOT:							event = snapshotSaver; snapshotSaver = null; break;
		case GET_STATE:								readState(in); break;
		case GET_VM_STATE:							event = new SessionStatusReply(); break;
		case GET_INTERCEPTION_DESCRIPTIONS:			event = new NamedMapResponse(); break;
		case HPROF_DUMP:							event = new StringReply(); break;
		case HEAP_DUMP_DATA_HEAPITEM_PRIM_DATA:		event = new PrimitiveDataReply(sessionState.getClassCache()); break;
		case GET_TRACES:							event = new TracesReply(); break;
		case GET_METHOD_STATISTICS:					event = new MethodStatisticsReply(); break;
		case THREAD_DUMP:							event = new ThreadDumpReply(); break;
		case GET_MONITOR_ID:						event = new LongReply(); break;
		case SET_CONNECTION_PARAMETERS:
			in.readLong();
			in.readInt();
			if (!in.readBoolean())
				dispatchEvent(new AgentComEvent(this, AgentComEventType.INVALID_LICENSE, null));
			else
				dispatchEvent(new AgentComEvent(this, AgentComEventType.PARAMETERS_SET, null));
			break;
		case DISCONNECT:
			in.readLong();
			in.readInt();
			throw new IOException("disconnect");
		default:
			in.readLong();
			in.readInt();
		}
		return event;
	}

	protected void connect() throws IOException
	{
		connectionState = ConnectionState.INITIALIZED;
		onConnected();
		dispatchEvent(new AgentComEvent(this, AgentComEventType.CONNECTION_ESTABLISHED, null));
	}

	private void readState(AgentDataInput in) throws IOException
	{
		in.readLong();
		in.readInt();
		connectionState = ConnectionState.fromId(in.readInt());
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

	private static void skipToMagicNumber(DataReader in) throws IOException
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
	
	private BaseReply readEvent(DataReader in) throws IOException
	{
		inputStream.resetCount();

		eventTime = in.readLong();
		int id = in.readInt();
		if (id == 0)
			return null;
		CommandType eventId = CommandType.fromId(id);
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

	private void readEventPayload(DataReader in, BaseReply event) throws IOException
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

	protected boolean shouldReadSessionData()
	{
		return isRecording();
	}

	protected BaseReply handleResponse(BaseReply event) throws IOException
	{
		if (event instanceof SessionStatusReply)
		{
			SessionStatusReply ssr = (SessionStatusReply)event;
			platform = ssr.getState();
			profilingEnabled = ssr.isPaused();
			monitoringEnabled = ssr.isActive();
		}

		if (commandHandler != null)
			commandHandler.writeRecord(event);
		
		return event;
	}
	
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
					dispatchEvent(new AgentComEvent(this, AgentComEventType.INVALID_LIBRARY_VERSION_ANSWER, null));
					return;
				}
				
				if (ok)
				{
					attached = true;
					
					enqueueCommand(CommandType.GET_STATE, new BasePacket(shouldSendFullState()));
					
					Command nextEvent;
					for (;;)
					{
						if (interceptionDescriptions == null)
							sendUniqueCommand(CommandType.GET_INTERCEPTION_DESCRIPTIONS);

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

							nextEvent = commandQueue.peek();
						}

						BaseReply event = executeCommand(nextEvent);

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
						
						lastError = null;
						synchronized (commandQueue)
						{
							commandQueue.removeFirst();
							commandQueue.notifyAll();
						}

						if (nextEvent.type == CommandType.DISCONNECT)
							break;
						if (nextEvent.type == CommandType.KILL)
							break;
						if (nextEvent.type == CommandType.INTERRUPT)
							break;
					}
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
			cleanupResources();
			if (lastError != null)
				dispatchEvent(new AgentComEvent(this, AgentComEventType.UNRECOVERABLE_ERROR, new ErrorReply(lastError)));
			else
				dispatchEvent(new AgentComEvent(this, AgentComEventType.CONNECTION_LOST, null));
		}
	}
	
	protected boolean checkProtocolVersion() throws IOException
	{
	    //----- Check the protocol version:
	    dataWriter.writeInt(CommandType.GET_LIBRARY_VERSION.getId());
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

	protected void negotiateIdSize() throws IOException
	{
	    //----- Get the ID size from the library:
	    dataWriter.writeInt(CommandType.ID_SIZE.getId());
	    dataWriter.writeInt(0);
	    dataWriter.flush();

	    eventTime = dataReader.readLong();
	    dataReader.readInt(); // event id
	    dataReader.readLong();
	    dataReader.readInt();

	    //----- Pass the ID size on to the reader and the writer:
	    currentIdSize = dataReader.readInt();
	    dataReader.setIdSize(currentIdSize);
	    dataWriter.setIdSize(currentIdSize);
	    long startTime = dataReader.readBaseTime();
	    dataReader.setBaseTime(startTime);
	    dataWriter.setBaseTime(startTime);
	}
	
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
	
	public int sendCommand(CommandType catId)
	{
		return enqueueCommand(catId, null);
	}

	public int sendUniqueCommand(CommandType catId)
	{
		return sendUniqueCommandWithData(catId, null);
	}
	
	public int sendUniqueCommandWithData(CommandType catId, Request data)
	{
		synchronized (commandQueue)
		{
			for (Command command : commandQueue)
				if (command.type == catId)
					return -1;
			return enqueueCommand(catId, data);
		}
	}
	
	public int enqueueCommand(CommandType catId, Request data)
	{
		int id;
		
		if (data instanceof FlagsMessage)
			((FlagsMessage)data).setFlag6(snapshotRestored);
		
		synchronized (commandQueue)
		{
			Command command = new Command(catId, data, ++lastCommandId);
			commandQueue.add(command);
			if (debug)
				System.err.println("added command "+catId+" to commandList, id " + command.id);
			commandQueue.notifyAll();
			id = command.id;
		}
		return id;
	}
	
	public BaseReply executeCommandSync(CommandType catId, Request data) throws IOException
	{

		synchronized (commandQueue)
		{
			return executeCommand(new Command(catId, data, ++lastCommandId));
		}
	}
	
	protected synchronized BaseReply executeCommand(Command command) throws IOException
	{
		if (debug)
			System.err.println("executing command " + command.type + ", event id " + command.id + ", attached " + attached);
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
						event.setHeader(command.type);
						event.setVersion(command.id);
						event.setId(System.currentTimeMillis());
					}
					if (debug)
						System.err.println("handled java command " + command.type + ", event id " + command.id);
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

	private BaseReply transmitCommand(Command command) throws IOException
	{
		while (true)
		{
			outputStream.resetCount();
			
			//----- Write the command to the stream:
			dataWriter.writeInt(command.type.getId());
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
					System.err.println("wrong length for command " + command.type + " (" + outputStream.getCount() + " bytes), event id " + command.id);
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
				System.err.println("wrong crc for command " + command.type + " (" + outputStream.getCount() + " bytes), event id " + command.id);
			sendResendMarker();
		}

		if (debug)
			System.err.println("wrote command " + command.type + " (" + outputStream.getCount() + " bytes), event id " + command.id);

		return readEvent(dataReader);
	}

	private void sendResendMarker() throws IOException
	{
		for (int i = 0; i < 1000; i++)
			dataWriter.write(0);
		dataWriter.write(1);
	}

	private byte[] serializeCommandData(Command command) throws IOException
	{
		byte[] ba;
		if (command.data != null)
		{
			ByteArrayOutputStream sink = new ByteArrayOutputStream();
			DataWriter out = new DataWriter(sink);
			out.setIdSize(currentIdSize);
			command.data.write(out);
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
	
	protected BaseReply invokeHandler(Command command) throws IOException
	{
		currentEventId = command.id;
		if (commandHandler == null)
			return null;
		try
		{
			return commandHandler.getRecord(command.type, command.data);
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
	
	public void updateStatus(ProgressState newStatus, int newStatusValue)
	{
		updateStatusWithId(newStatus, newStatusValue, currentEventId);
	}
	
	public void updateStatusWithId(ProgressState newStatus, int newStatusValue, int eventId)
	{
		checkInterrupted();

		if (newStatus != currentStatus || newStatusValue != currentStatusValue)
		{
			currentStatus = newStatus;
			currentStatusValue = newStatusValue;
			listener.agentComEvent(new AgentComEvent(this, newStatus, newStatusValue, eventId));
		}
	}
	
	/**
	 * Can the command be handled locally?
	 */
	protected boolean canHandleLocally(Command command)
	{
		return (commandHandler != null) && commandHandler.isValid(command.type, command.data);
	}
	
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
	
	public ConnectionState getConnectionState()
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
	
	public boolean isHotSpotJvm16OrLater()
	{
		return vmName.startsWith("Java HotSpot") && vmVersion.compareTo("1.6") >= 0;
	}
	
	public int getIdSize()
	{
		return currentIdSize;
	}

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
	
	public List<TelemetryInfo> getFilters()
	{
		return filters;
	}

	public void setFilters(List<TelemetryInfo> filterList)
	{
		filters = filterList;
	}
	
	public RecordingType getSnapshotFormat()
	{
		return snapshotFormat;
	}

	public boolean isAvailable()
	{
		return true;
	}

	public boolean hasCommandHandler()
	{
		return commandHandler != null;
	}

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
}
