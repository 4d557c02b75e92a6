/*
 * Declares the operations on a connection that ProfileData drives: loading, starting, pausing and
 * closing it, sending or queueing commands named by RequestType with an optional Request payload,
 * and reading back state, statistics, record data, the string table, telemetry and recording
 * switches. It extends Toggle, and ProfileData.isOn delegates to it. Replies do not come back from
 * these methods: ProfileData sends a command, then waits until the listener it handed to
 * AgentConnector receives the reply as an event.
 */
package com.zendeno.core.comm;

import com.zendeno.core.comm.message.RecordingType;
import com.zendeno.core.comm.messages.SnapshotResponse;
import com.zendeno.core.comm.messages.ClassDataMessage;
import com.zendeno.core.comm.messages.ItemMapMessage;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.core.timeline.Toggle;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface AgentConnection extends Toggle {
    /**
     * Read once when the interface is initialized. It is true only if the system property
     * zendeno.commDebug is "true".
     */
    boolean commDebug = Boolean.getBoolean("zendeno.commDebug");

    boolean isLoaded();
    void load();
    void start();
    void disconnect(boolean kill);
    boolean isAttached();
    int getPort();
    void setPort(int port);
    long getStartTime();
    long getEventTime();
    void setPaused(boolean paused);
    void close();
    void setTerminateOnClose(boolean terminate);
    void requestInterrupt();
    boolean isPortInUse();
    void markStarted();
    long getUptime();

    VmState getVmState();
    long getHeapSize();
    long getBytesRead();
    boolean isDone();
    boolean isFinished();

    boolean saveTo(File fileName, Snapshot snapshot);

    ClassDataMessage getStatistics();
    ItemMapMessage getRecordData();
    Map<Integer, String> getStringTable();
    /**
     * ProfileData ignores the returned int and takes the reply from the DATA_AVAILABLE event
     * delivered to its listener.
     */
    int sendCommandAsync(RequestType commandType);
    int sendCommand(RequestType commandType, Request data);
    int queueCommand(RequestType commandType);
    int queueCommandWith(RequestType commandType, Request data);
    void interrupt();

    AgentState getAgentState();
    boolean isConnected();
    boolean isSessionOpen();
    boolean isAlive();
    int getVersion();
    void reset();

    /**
     * ProfileData treats null here as telemetry not yet fetched and sends TELEMETRY_DATA before
     * asking again.
     */
    List<SnapshotResponse.TelemetryInfo> getTelemetryData();
    void setTelemetryData(List<SnapshotResponse.TelemetryInfo> telemetry);

    RecordingType getSettings();

    void flush();
    int getIdSize();
    void setIdSize(int idSize);

    boolean isRecordingCpu();
    boolean isRecordingAllocations();
    boolean isRecordingThreads();
    boolean isRecordingMonitors();
}
