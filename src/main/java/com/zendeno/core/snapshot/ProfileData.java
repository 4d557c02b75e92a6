/*
 * Opens a snapshot file through a file connection and turns the connection's event-driven replies
 * into blocking calls. Each command creates a one-count ResponseLatch, issues the call and waits;
 * agentComEvent stores the reply in result or sets failed, then releases the latch. Because lock
 * and result are single fields, one command is in flight at a time. The load methods fetch
 * classes, threads or telemetry on first use and record that in a flag, so later calls return at
 * once.
 */
package com.zendeno.core.snapshot;

import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.core.timeline.Toggle;
import com.zendeno.core.timeline.ThreadSeries;
import com.zendeno.core.charts.TelemetryBase;
import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.core.util.ResponseLatch;
import com.zendeno.core.comm.events.AgentComEvent;
import com.zendeno.core.comm.events.AgentComListener;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.ProgressEvent;
import com.zendeno.core.comm.events.ProgressListener;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.DumpFileReply;
import com.zendeno.core.comm.messages.ThreadSetReply;
import com.zendeno.core.comm.messages.NamedMapResponse;
import com.zendeno.core.comm.messages.SnapshotResponse;
import com.zendeno.core.comm.messages.ClassDataMessage;
import com.zendeno.core.comm.messages.ItemMapMessage;
import com.zendeno.core.comm.AgentConnection;
import com.zendeno.core.comm.AgentConnector;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.Request;
import com.zendeno.core.comm.internal.LoadPerformer;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ProfileData implements AgentComListener, Toggle {
    /**
     * Each flag is set only after its command returns, so a load that throws can be tried again.
     */
    private boolean threadsLoaded = false;
    private boolean classesLoaded = false;
    private boolean telemetryLoaded = false;

    private ProgressListener listener;
    private File file;

    private AgentConnection connection;
    private Snapshot snapshotModel;
    /**
     * Set by connection-lost and unrecoverable-error events, and from a DumpFileReply; initialize
     * turns it into a ProfileException.
     */
    private boolean failed = false;
    /**
     * Replaced for every command; agentComEvent releases whichever latch is current.
     */
    private ResponseLatch lock;
    /**
     * Reply of the last command, cleared before each send.
     */
    private BaseReply result;


    public static ProfileData open(File snapshotFile) throws ProfileException {
        // Opens with all five basic flags (31) and no progress listener.
        return openWithFlags(snapshotFile, AgentConnector.FLAG_ALL_BITS, null);
    }

    public static ProfileData openWithFlags(File snapshotFile, int flags, ProgressListener listener) throws ProfileException {
        // The corruption check runs before any connection is made, so a bad file fails without
        // loading.
        if (!LoadPerformer.checkSnapshot(snapshotFile)) {
            throw new ProfileException("The snapshot file\n\n" + snapshotFile.getPath() + "\n\nis corrupted.");
        }

        ProfileData profileData = new ProfileData(snapshotFile, listener);
        profileData.initialize(flags);
        return profileData;
    }

    private ProfileData(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
        this.snapshotModel = new Snapshot(null, this);
    }

    public File getFile() {
        return file;
    }

    public Snapshot getSnapshotModel() {
        return snapshotModel;
    }

    public boolean isOn() {
        return connection.isOn();
    }

    public ClassDataMessage getStatistics() {
        return connection.getStatistics();
    }

    public ItemMapMessage getRecordData() {
        return connection.getRecordData();
    }

    public Map<Integer, String> getStringTable() {
        return connection.getStringTable();
    }

    public List<SnapshotResponse.TelemetryInfo> getTelemetryData() {
        List<SnapshotResponse.TelemetryInfo> telemetryData = connection.getTelemetryData();
        if (telemetryData == null) {
            sendCommand(RequestType.TELEMETRY_DATA, null);
        }

        return connection.getTelemetryData();
    }

    public void detach() {
        connection.setPaused(true);
    }

    private void initialize(int flags) throws ProfileException {
        // No HPROF file is passed for a snapshot.
        connection = AgentConnector.createFileConnection(this, file, flags, snapshotModel, null);
        // The latch must exist before load starts, or an event that arrives during load would
        // release a missing or stale latch and the wait would not end.
        beginCommand();
        connection.load();
        awaitCommand();

        if (failed) {
            throw new ProfileException("The snapshot file\n\n" + file.getPath() + "\n\ncould not be loaded.");
        }
    }

    public void loadClasses() {
        if (classesLoaded) {
            return;
        }

        // The reply is not kept; the command runs for its effect on the connection.
        sendCommand(RequestType.GET_CLASSES, null);
        classesLoaded = true;
    }

    public void loadThreads() {
        if (threadsLoaded) {
            return;
        }

        ThreadSetReply reply = (ThreadSetReply) sendCommand(RequestType.THREAD_DESCRIPTIONS, null);
        List<ThreadSeries> series = snapshotModel.getThreads();
        // Start times are extended only when the model had no threads before this call.
        boolean firstThread = series.size() == 0;

        int startTime = snapshotModel.getStartTime();
        int endTime = snapshotModel.getEndTime();

        for (ThreadInfo rawInfo : reply.getThreadInfos()) {
            ThreadSnapshot thread = (ThreadSnapshot) rawInfo;

            Long threadId = thread.getThreadId();

            if (firstThread) {
                // Thread times are divided by 10000 to match the model's start and end times; a
                // start of 1,230,000 becomes 123 and replaces a startTime of 150.
                int start = (int) (thread.getThreadStartTime() / 10000);
                if (start < startTime) {
                    startTime = start;
                }
            }

            int[] states = thread.getDurations();
            // Threads with an empty durations array leave the end time alone.
            if (states.length > 0) {
                int end = (int) (thread.getThreadEndTime() / 10000);
                if (end > endTime) {
                    endTime = end;
                }

                // The last duration can also push the end out: with endTime 500, a thread end of
                // 4,800,000 gives 480 and changes nothing, but a last duration of 620 makes
                // endTime 620.
                int lastStateEnd = states[states.length - 1];
                if (lastStateEnd > endTime) {
                    endTime = lastStateEnd;
                }
            }

            // A thread already in the model by id gets its data replaced; new ids are appended to
            // the model's list.
            ThreadSeries found = snapshotModel.findThread(threadId);
            if (found != null) {
                found.setThread(thread);
            } else {
                series.add(new ThreadSeries(thread));
            }
        }

        snapshotModel.setStartTime(startTime);
        snapshotModel.setEndTime(endTime);

        threadsLoaded = true;
    }

    public void loadTelemetry() {
        if (telemetryLoaded) {
            return;
        }

        SnapshotResponse response = (SnapshotResponse) sendCommand(RequestType.TELEMETRY_DATA, null);

        TelemetryBase[] feeds = snapshotModel.getFeeds();

        DataAvailableEvent event = new DataAvailableEvent(this, response);
        // Every telemetry feed receives the same event wrapping the one response.
        for (TelemetryBase feed : feeds) {
            feed.dataAvailable(event);
        }

        snapshotModel.getMonitors().addAll(Arrays.asList(response.getFrames()));

        telemetryLoaded = true;
    }

    /**
     * Blocks until an event releases the latch; the result is null after a failure or a
     * DumpFileReply, because neither sets result.
     */
    public BaseReply sendCommand(RequestType type, Request data) {
        result = null;
        beginCommand();
        connection.sendCommand(type, data);
        awaitCommand();

        return result;
    }

    private void beginCommand() {
        lock = new ResponseLatch(1);
    }

    private void awaitCommand() {
        try {
            // If interrupted, the trace is printed and the caller goes on with whatever result
            // holds.
            lock.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void agentComEvent(AgentComEvent event) {
        // Event types not listed are ignored and do not release the latch.
        switch (event.getType()) {
            case DATA_AVAILABLE:
                onDataAvailable(event);
                break;
            case PROGRESS_INFO:
                onProgress(event);
                break;
            case CONNECTION_LOST:
            case UNRECOVERABLE_ERROR:
                // A file that cannot be loaded ends the connection before any reply.
                failed = true;
                lock.release();
                break;
        }
    }

    private void onDataAvailable(AgentComEvent event) {
        BaseReply reply = event.getData();
        if (reply instanceof NamedMapResponse) {
            // Returns without releasing, so a waiting command keeps waiting for a later event.
            return;
        } else if (reply instanceof DumpFileReply) {
            DumpFileReply dumpReply = (DumpFileReply) reply;
            // failed takes the value of isComplete(); result is left unchanged.
            failed = dumpReply.isComplete();
        } else {
            result = reply;
        }

        lock.release();
    }

    private void onProgress(AgentComEvent event) {
        // No progress is forwarded when opened without a listener, as open() does.
        if (listener != null) {
            listener.progressAvailable(new ProgressEvent(this, event.getProgress(), event.getProgressState(), event.getEventId()));
        }
    }

}
