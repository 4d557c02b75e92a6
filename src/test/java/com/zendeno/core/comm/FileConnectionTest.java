package com.zendeno.core.comm;

import com.zendeno.agent.triggers.actions.HprofHeapdumpAction;
import com.zendeno.core.comm.events.AgentComEvent;
import com.zendeno.core.comm.events.AgentComListener;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.DumpFileReply;
import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.core.timeline.Snapshot;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Reads back a snapshot that the agent's heap dump action wrote, through a file connection.
 */
class FileConnectionTest {

    @TempDir
    Path dir;

    /**
     * Events arrive on another thread, and the queue hands them to the test thread.
     */
    private final BlockingQueue<AgentComEvent> events = new LinkedBlockingQueue<AgentComEvent>();
    private final AgentComListener listener = new AgentComListener() {
        public void agentComEvent(AgentComEvent event) {
            // Progress events are dropped, so nextReply sees only replies and state changes.
            if (event.getType() != AgentComEvent.AgentComEventType.PROGRESS_INFO) {
                events.add(event);
            }
        }
    };

    /**
     * Waits up to 60 s for each event. Events other than data are skipped, but a lost connection
     * fails the test.
     */
    private BaseReply nextReply() throws InterruptedException {
        while (true) {
            AgentComEvent event = events.poll(60, TimeUnit.SECONDS);
            assertNotNull(event, "no reply");
            if (event.getType() == AgentComEvent.AgentComEventType.DATA_AVAILABLE) {
                return event.getData();
            }
            assertNotEquals(AgentComEvent.AgentComEventType.CONNECTION_LOST, event.getType());
        }
    }

    @Test
    void readsBackTheSnapshotOfTheHeapDumpAction() throws Exception {
        String name = dir.resolve("written").toString();
        // The action appends ".hprof" to the name.
        assertTrue(HprofHeapdumpAction.dumpHeap(name, true, false));
        File file = new File(name + ".hprof");

        Snapshot model = new Snapshot(null, null);
        AgentConnection connection = AgentConnector.createFileConnection(listener, file, AgentConnector.FLAG_ALL_BITS, model, null);
        connection.load();
        BaseReply reply = nextReply();
        // Earlier replies are skipped until the dump file reply arrives.
        while (!(reply instanceof DumpFileReply)) {
            reply = nextReply();
        }
        assertFalse(((DumpFileReply) reply).isComplete());
        assertTrue(model.isXmlFormat());
        assertTrue(connection.isLoaded());
        assertTrue(connection.getStatistics().getClassCache().size() > 100);

        // sendCommand returns the request ID. Replies to earlier requests may still be queued, so
        // the loop below matches on it.
        int command = connection.sendCommand(RequestType.HEAP_DUMP, null);
        reply = nextReply();
        while (reply.getRequestId() != command) {
            reply = nextReply();
        }
        assertTrue(((StatusMessage) reply).getTotalCount() > 1000);
        connection.close();
    }

    @Test
    void refusesFilesThatAreNoSnapshot() throws Exception {
        File broken = dir.resolve("broken.hprof").toFile();
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // A header with an unknown version and nothing after the NUL. ISO-8859-1 turns each
            // character into one byte.
            out.write("JAVA PROFILE 9.9.9\0 and nothing more".getBytes("ISO-8859-1"));
        }
        assertThrows(ProfileException.class, () -> ProfileData.open(broken));

        File jps = dir.resolve("empty.jps").toFile();
        // A valid gzip stream whose four bytes are no snapshot. It is reported as corrupted rather
        // than as a gzip error.
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(jps))) {
            out.write(new byte[] {(byte) 0xCA, (byte) 0xFE, (byte) 0xD0, 0x0D});
        }
        ProfileException corrupted = assertThrows(ProfileException.class, () -> ProfileData.open(jps));
        assertTrue(corrupted.getMessage().contains("corrupted"));
    }
}
