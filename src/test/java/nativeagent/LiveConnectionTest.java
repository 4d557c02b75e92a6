package nativeagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.core.comm.AgentConnection;
import com.zendeno.core.comm.AgentConnector;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.events.AgentComEvent;
import com.zendeno.core.comm.events.AgentComListener;
import com.zendeno.core.comm.message.BooleanRequestArg;
import com.zendeno.core.comm.message.ConditionalRangeRequest;
import com.zendeno.core.comm.message.CpuHotspotsRequest;
import com.zendeno.core.comm.message.CpuTreeRequest;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.core.comm.message.QueryOptions;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.CompressedSnapshotMessage;
import com.zendeno.core.comm.messages.ComponentType;
import com.zendeno.core.comm.messages.CpuHotspotsMessage;
import com.zendeno.core.comm.messages.CpuTreeResponse;
import com.zendeno.core.comm.messages.DumpFileReply;
import com.zendeno.core.comm.messages.FileTransferReply;
import com.zendeno.core.comm.messages.ProfilerDumpResponse;
import com.zendeno.core.comm.messages.SnapshotResponse;
import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.core.comm.messages.ThreadSetReply;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.core.heapdump.MonitorEntry;
import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.core.timeline.SnapshotListener;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The core's connections talk to the stand-in: a live connection to a program started with the
 * agent reads that program's threads, telemetry and sampled methods, and a snapshot saved from it
 * opens again through a file connection.
 */
class LiveConnectionTest {
    @TempDir
    Path dir;

    private static final class Events implements AgentComListener {
        final BlockingQueue<AgentComEvent> queue = new LinkedBlockingQueue<AgentComEvent>();

        public void agentComEvent(AgentComEvent event) {
            if (event.getType() != AgentComEvent.AgentComEventType.PROGRESS_INFO) {
                queue.add(event);
            }
        }

        AgentComEvent next(AgentComEvent.AgentComEventType type) throws InterruptedException {
            while (true) {
                AgentComEvent event = queue.poll(60, TimeUnit.SECONDS);
                assertNotNull(event, "no " + type);
                if (event.getType() == type) {
                    return event;
                }
            }
        }

        <T extends BaseReply> T reply(int command, Class<T> type) throws InterruptedException {
            while (true) {
                BaseReply reply = next(AgentComEvent.AgentComEventType.DATA_AVAILABLE).getData();
                if (command < 0 ? type.isInstance(reply) : reply.getRequestId() == command) {
                    return type.cast(reply);
                }
            }
        }
    }

    private static final SnapshotListener NO_VIEWS = new SnapshotListener() {
        public void onSaving(Snapshot snapshot) {
            snapshot.setContent("");
        }

        public void onLoaded(Snapshot snapshot) {
        }
    };

    private static final QueryOptions OPTIONS = new QueryOptions() {
        public ComponentType getSort() {
            return ComponentType.NONE;
        }

        public boolean isIncludeAll() {
            return true;
        }

        public boolean isCollapsed() {
            return false;
        }

        public int getDepth() {
            return 0;
        }

        public boolean isTreeMode() {
            return true;
        }
    };

    @Test
    void aLiveConnectionReadsTheProgramAndItsSnapshotOpensAgain() throws Exception {
        int port = AgentFiles.freePort();
        Process program = AgentFiles.startProgram(Arrays.asList("-javaagent:" + AgentFiles.agentJar() + "=port=" + port),
            dir.resolve("out.txt").toFile());
        try {
            Events events = new Events();
            ProfilingConfig settings = new ProfilingConfig();
            settings.setExportPath(dir.resolve("session.jps").toString());
            settings.setDescription("");
            AgentConnection connection = AgentConnector.createRemoteConnection("127.0.0.1", port, 30, settings, events);
            connection.load();
            events.next(AgentComEvent.AgentComEventType.CONNECTION_ESTABLISHED);
            connection.sendCommand(RequestType.SET_RECORD_CPU, new BooleanRequestArg(true));
            connection.sendCommand(RequestType.SET_RECORD_MONITORS, new ConditionalRangeRequest(true, 1000, 100000));
            Thread.sleep(2500);
            // the status polled since then tells CPU recording apart from allocation recording (off)
            assertTrue(connection.isRecordingCpu() && connection.isRecordingMonitors());

            ThreadSetReply threads = events.reply(connection.sendCommand(RequestType.THREAD_DESCRIPTIONS, null), ThreadSetReply.class);
            Map<String, Long> ids = new HashMap<String, Long>();
            for (ThreadInfo thread : threads.getThreadInfos()) {
                ids.put(thread.getThreadName(), thread.getThreadId());
            }
            assertTrue(ids.containsKey("worker"), "the program's worker thread");

            ProfilerDumpResponse monitors = events.reply(connection.sendCommand(RequestType.MONITOR_USAGE_HISTORY, null), ProfilerDumpResponse.class);
            boolean contended = false;
            for (MonitorEntry entry : monitors.getObjects()) {
                contended |= entry.isBlocked() && entry.getWaitingThreadId().equals(ids.get("contender"))
                    && entry.getOwningThreadId().equals(ids.get("holder")) && entry.getDurationValue() >= 1000;
            }
            assertTrue(contended, "contender blocked on the lock that holder holds");

            SnapshotResponse telemetry = events.reply(connection.sendCommand(RequestType.TELEMETRY_DATA, null), SnapshotResponse.class);
            assertTrue(telemetry.getTimestamps().length > 0);
            assertTrue(telemetry.getCommittedHeap()[0] > 0);
            assertTrue(telemetry.getRunnableThreads()[telemetry.getTimestamps().length - 1] > 0);

            CpuTreeResponse tree = events.reply(connection.sendCommand(RequestType.INVOCATION_TREE_UPDATE,
                new CpuTreeRequest(true, GroupingMode.METHOD, null, null, null, ThreadStatus2.ALL, false)), CpuTreeResponse.class);
            CallTreeNode compute = find(tree.getRoot(), connection, "compute");
            assertNotNull(compute, "ProfiledProgram.compute in the call tree");
            assertEquals("ProfiledProgram.compute(int)", connection.getRecordData().getEntryMap().get(compute.getValues().getId()).getDescription()
                .replace("nativeagent.", ""));

            // the request's rules: threads selected, thread states filtered, calls grouped by package
            CpuTreeResponse contender = events.reply(connection.sendCommand(RequestType.INVOCATION_TREE_UPDATE,
                new CpuTreeRequest(true, GroupingMode.METHOD, Collections.singleton(ids.get("contender")), null, null, ThreadStatus2.ALL, false)),
                CpuTreeResponse.class);
            assertNull(find(contender.getRoot(), connection, "compute"));
            assertNotNull(find(contender.getRoot(), connection, "run"));
            CpuTreeResponse waiting = events.reply(connection.sendCommand(RequestType.INVOCATION_TREE_UPDATE,
                new CpuTreeRequest(true, GroupingMode.METHOD, null, null, null, ThreadStatus2.SLEEPING, false)), CpuTreeResponse.class);
            assertNull(find(waiting.getRoot(), connection, "compute"));
            assertNotNull(find(waiting.getRoot(), connection, "sleep"));
            CpuTreeResponse packages = events.reply(connection.sendCommand(RequestType.INVOCATION_TREE_UPDATE,
                new CpuTreeRequest(true, GroupingMode.PACKAGE, null, null, null, ThreadStatus2.ALL, false)), CpuTreeResponse.class);
            assertSamePackageNeverNested(packages.getRoot(), connection, null);

            CpuHotspotsMessage hotSpots = events.reply(connection.sendCommand(RequestType.HOTSPOT_TREE_UPDATE,
                new CpuHotspotsRequest(true, GroupingMode.METHOD, null, null, ThreadStatus2.RUNNING, OPTIONS, true)), CpuHotspotsMessage.class);
            assertTrue(hotSpots.getTotalTime() > 0);
            assertNotNull(find(hotSpots.getHotspotTree(), connection, "compute"));

            // the heap walker gets an HPROF dump of the program
            StatusMessage heap = events.reply(connection.sendCommand(RequestType.HEAP_DUMP, null), StatusMessage.class);
            assertTrue(heap.getTotalCount() > 1000, "objects in the heap dump");

            File file = dir.resolve("saved.jps").toFile();
            Snapshot model = new Snapshot(NO_VIEWS, connection);
            assertTrue(connection.saveTo(file, model));
            CompressedSnapshotMessage saved = events.reply(-1, CompressedSnapshotMessage.class);
            assertEquals(FileTransferReply.ResultCode.ERROR_OK, saved.getResult());
            connection.close();
            events.next(AgentComEvent.AgentComEventType.CONNECTION_LOST);
            assertTrue(program.isAlive(), "a disconnect leaves the program running");

            System.load(AgentFiles.loaderLibrary().getPath());
            Events loaded = new Events();
            Snapshot loadedModel = new Snapshot(NO_VIEWS, null);
            AgentConnection snapshot = AgentConnector.createFileConnection(loaded, file, AgentConnector.FLAG_ALL_BITS, loadedModel, null);
            snapshot.load();
            loaded.next(AgentComEvent.AgentComEventType.CONNECTION_ESTABLISHED);
            DumpFileReply data = loaded.reply(-1, DumpFileReply.class);
            assertFalse(data.isComplete());
            CpuTreeResponse loadedTree = loaded.reply(snapshot.sendCommand(RequestType.INVOCATION_TREE_UPDATE,
                new CpuTreeRequest(true, GroupingMode.METHOD, null, null, null, ThreadStatus2.ALL, false)), CpuTreeResponse.class);
            assertNotNull(find(loadedTree.getRoot(), snapshot, "compute"));
            // the heap dump taken in the session came along
            StatusMessage loadedHeap = loaded.reply(snapshot.sendCommand(RequestType.HEAP_DUMP, null), StatusMessage.class);
            assertEquals(heap.getTotalCount(), loadedHeap.getTotalCount());
            snapshot.close();
        } finally {
            program.destroy();
        }
    }

    private static void assertSamePackageNeverNested(CallTreeNode node, AgentConnection connection, String parentPackage) {
        for (Iterator<CallTreeNode> it = node.childIterator(); it.hasNext(); ) {
            CallTreeNode child = it.next();
            String className = connection.getRecordData().getEntryMap().get(child.getValues().getId()).getOwningClass().getClassName();
            String packageName = className.substring(0, Math.max(0, className.lastIndexOf('.')));
            assertNotEquals(parentPackage, packageName, "a package's call nested in the same package");
            assertSamePackageNeverNested(child, connection, packageName);
        }
    }

    private static CallTreeNode find(CallTreeNode node, AgentConnection connection, String method) {
        for (Iterator<CallTreeNode> it = node.childIterator(); it.hasNext(); ) {
            CallTreeNode child = it.next();
            MethodInfo2 info = connection.getRecordData().getEntryMap().get(child.getValues().getId());
            if (info != null && info.getMethodName().equals(method)) {
                return child;
            }
            CallTreeNode found = find(child, connection, method);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
