/*
 * Stand-in for the native profiling library (the JVMTI agent library, not in the tree): one
 * connection of a front end, spoken as com.zendeno.core.comm.internal.CommunicationThread speaks it.
 * The handshake gives the protocol version and the id size; then each command (type, id, payload
 * with its length and CRC) gets one event, laid out as the reply class that CommunicationThread
 * creates for the event type reads it, followed by the method and class tables the reply asks for,
 * the thread descriptions of a partial reply, and the magic number. Every figure comes from the
 * Recording of the JVM the agent runs in (or of the snapshot being served): the recorded objects
 * and allocation trees from its allocation samples, the method statistics from its sampled stacks.
 */
package nativeagent;

import com.zendeno.core.comm.RequestType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

final class AgentSession {
    static final String PROTOCOL_VERSION = "28";
    private static final int VERSION_MAGIC = 0xcafed00d;
    private static final byte[] EVENT_MAGIC = { (byte) 0xbc, (byte) 0xc0, (byte) 0x89, (byte) 0x30, (byte) 0x77, (byte) 0x71, (byte) 0x17, (byte) 0xfa };
    private static final int ID_SIZE = 8;

    /** GroupingMode ids of the tree requests. */
    private static final int METHOD = 0, CLASS = 1, PACKAGE = 2;
    /** The thread status filter ids (com.zendeno.core.comm.message.ThreadStatus2). */
    private static final int ALL = 4, RUNNING = 1, SLEEPING = 2, BLOCKING = 3, NET_IO = 5;
    /** The liveness of recorded objects (com.zendeno.core.comm.message.ObjectScope orders). */
    private static final int LIVE = 1, GCED = 2;

    private final AgentServer server;
    private final Recording rec;
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    private int sentClasses;
    private int sentMethods;
    private int sentRows;
    private int sentMonitorEvents;
    private int sentBookmarks;
    private int sentThreadDumps;
    private final Map<Long, Integer> sentStates = new HashMap<Long, Integer>();
    /** The front end's View Filters, the rules of its FilterSet.matchesFilter: the trees leave out the other classes. */
    private final List<String> viewFilter = new ArrayList<String>();

    AgentSession(AgentServer server, Socket socket) throws IOException {
        this.server = server;
        this.rec = server.rec;
        this.socket = socket;
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    /** Serves the connection until the front end disconnects; false when it asked to end the VM. */
    boolean run() throws IOException {
        try {
            if (!handshake()) {
                return true;
            }
            while (true) {
                int type = in.readInt();
                int id = in.readInt();
                byte[] payload = readPayload();
                if (payload == null) {
                    continue;
                }
                RequestType command;
                try {
                    command = RequestType.fromId(type);
                } catch (AssertionError e) {
                    noEvent();
                    continue;
                }
                if (!handle(command, id, new DataInputStream(new ByteArrayInputStream(payload)))) {
                    return command == RequestType.DISCONNECT;
                }
            }
        } finally {
            socket.close();
        }
    }

    private boolean handshake() throws IOException {
        if (in.readInt() != RequestType.GET_LIBRARY_VERSION.getId()) {
            return false;
        }
        in.readInt();
        out.writeInt(VERSION_MAGIC);
        out.writeUTF(PROTOCOL_VERSION);
        out.flush();
        if (in.readInt() != VERSION_MAGIC) {
            return false;
        }
        if (in.readInt() != RequestType.ID_SIZE.getId()) {
            return false;
        }
        in.readInt();
        long time = server.now();
        out.writeLong(time);
        out.writeInt(RequestType.ID_SIZE.getId());
        out.writeLong(time);
        out.writeInt(0);
        out.writeInt(ID_SIZE);
        // times are sent relative to the start of the VM
        out.writeLong(0);
        out.flush();
        return true;
    }

    /**
     * The three lengths must agree and the CRC must match, or the front end is told to send again
     * (after a run of zeros ended by a 1); null then.
     */
    private byte[] readPayload() throws IOException {
        int length = in.readInt();
        boolean bad = in.readInt() != length | in.readInt() != length || length < 0;
        out.writeBoolean(bad);
        out.flush();
        if (bad) {
            skipResendMarker();
            return null;
        }
        int crc = in.readInt();
        byte[] payload = new byte[length];
        in.readFully(payload);
        CRC32 check = new CRC32();
        check.update(payload);
        bad = (int) check.getValue() != crc;
        out.writeBoolean(bad);
        out.flush();
        if (bad) {
            skipResendMarker();
            return null;
        }
        return payload;
    }

    private void skipResendMarker() throws IOException {
        while (in.readByte() != 1) {
            // the zeros before the marker
        }
    }

    // -------------------------------------------------------------------------------------------
    // commands

    private interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    private static final Body EMPTY = new Body() {
        public void write(DataOutputStream out) {
        }
    };

    /** Returns false when the connection ends after this command. */
    private boolean handle(RequestType command, int id, final DataInputStream payload) throws IOException {
        final Recorder recorder = server.recorder;
        switch (command) {
            case SET_CONNECTION_PARAMETERS:
                server.setParameters(payload);
                event(command, id, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        out.writeBoolean(true);
                    }
                });
                return true;
            case GET_STATE:
                event(command, id, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        out.writeInt(server.getAgentState());
                        out.writeBoolean(false);
                        out.writeBoolean(false);
                        out.writeUTF(rec.vmName);
                        out.writeUTF(rec.vmVersion);
                        out.writeLong(0);
                        out.writeInt(3);
                        out.writeUTF("");
                    }
                });
                return true;
            case GET_PARAMETER_DATA:
                event(command, id, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        server.writeParameters(out);
                    }
                });
                return true;
            case GET_VM_STATE: {
                final int vmState = server.getVmState();
                event(command, id, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        out.writeInt(vmState);
                        out.writeLong(server.now());
                        // the recording states in the order the sections read them (SessionStatusReply's
                        // paused, active and cached): allocations, CPU, monitors
                        out.writeBoolean(recorder != null && recorder.isAllocationRecording());
                        out.writeBoolean(recorder != null && recorder.isCpuRecording());
                        out.writeBoolean(recorder != null && recorder.isMonitorRecording());
                        // thread dumps that the program took and this front end has not fetched
                        synchronized (rec) {
                            out.writeBoolean(sentThreadDumps < rec.threadDumps.size());
                        }
                        out.writeBoolean(recorder != null && JavaSide.triggersEnabled());
                        // a heap dump that the program triggered: the front end takes one then
                        out.writeBoolean(recorder != null && server.takeHeapDumpReport());
                        out.writeBoolean(false);
                        out.writeBoolean(false);
                        out.writeBoolean(false);
                    }
                });
                server.vmStateSent(vmState);
                return true;
            }
            case GET_INTERCEPTION_DESCRIPTIONS:
                event(command, id, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        // no interceptions are registered with this library
                        out.writeBoolean(true);
                        out.writeInt(0);
                    }
                });
                return true;
            case TELEMETRY_DATA:
                event(command, id, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        writeTelemetry(out);
                    }
                });
                return true;
            case THREAD_DESCRIPTIONS:
                event(command, id, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        writeThreads(out);
                    }
                });
                return true;
            case INVOCATION_TREE_UPDATE: {
                final TreeQuery query = new TreeQuery(payload);
                event(command, id, true, true, false, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        Agg root = callTree(query);
                        out.writeByte(1);
                        writeTree(out, root, true);
                        out.writeInt(0);
                    }
                });
                return true;
            }
            case HOTSPOT_TREE_UPDATE: {
                final TreeQuery query = new TreeQuery(payload);
                event(command, id, true, true, false, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        Agg root = hotSpots(callTree(query), false);
                        out.writeByte(1);
                        writeTree(out, root, false);
                        out.writeLong(root.time);
                    }
                });
                return true;
            }
            case METHOD_GRAPH: {
                final TreeQuery query = new TreeQuery(payload);
                event(command, id, true, true, false, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        writeMethodGraph(out, callTree(query));
                    }
                });
                return true;
            }
            case GET_CLASSES:
                if (recorder != null) {
                    for (String name : recorder.loadedClassNames()) {
                        rec.classId(name);
                    }
                }
                event(command, id, true, true, false, EMPTY);
                return true;
            case TOTAL_HEAP_USAGE:
                final List<long[]> histogram = recorder != null ? HeapTools.histogram(rec) : rec.heapHistogram;
                event(command, id, false, true, false, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        for (long[] entry : histogram) {
                            out.writeByte(1);
                            out.writeShort((int) entry[0]);
                            out.writeLong(entry[1]);
                            out.writeLong(entry[2]);
                            out.writeLong(entry[3]);
                        }
                        out.writeByte(0);
                    }
                });
                return true;
            case HEAP_USAGE:
                // the recorded objects by class, all of them live (see allocationTree), none collected
                event(command, id, false, true, false, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        synchronized (rec) {
                            Map<Long, String> classes = rec.classNamesById();
                            for (Map.Entry<Long, Recording.Node> entry : rec.allocations.entrySet()) {
                                out.writeByte(1);
                                out.writeShort(HeapTools.kind(classes.get(entry.getKey())));
                                out.writeLong(entry.getKey());
                                out.writeLong(entry.getValue().count[0]);
                                out.writeLong(entry.getValue().time[0]);
                            }
                        }
                        out.writeByte(0);
                        out.writeByte(0);
                    }
                });
                return true;
            case THREAD_DUMP: {
                // a dump asked for by the user is taken now; the reply has all not fetched yet
                if (payload.readBoolean() && recorder != null) {
                    rec.addThreadDump(server.now(), recorder.threadDump());
                }
                event(command, id, false, false, true, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        writeThreadDumps(out);
                    }
                });
                return true;
            }
            case MONITOR_USAGE_CURRENT: {
                final List<Recording.MonitorEvent> current = recorder != null ? recorder.currentMonitorEvents()
                    : rec.currentMonitorEvents;
                event(command, id, false, false, true, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        writeMonitorEvents(out, current);
                    }
                });
                return true;
            }
            case MONITOR_USAGE_HISTORY:
                event(command, id, false, false, true, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        writeMonitorHistory(out);
                    }
                });
                return true;
            case MONITOR_USAGE_STATS: {
                final int kind = payload.readInt();
                event(command, id, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        writeMonitorStatistics(out, kind);
                    }
                });
                return true;
            }
            case GET_TRACES:
                event(command, id, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        out.writeInt(0);
                        out.writeInt(0);
                    }
                });
                return true;
            case GET_METHOD_STATISTICS:
                event(command, id, true, true, false, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        writeMethodStatistics(out);
                    }
                });
                return true;
            case ANNOTATION_HOTSPOT_UPDATE:
                event(command, id, true, true, false, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        out.writeBoolean(false);
                        out.writeBoolean(false);
                        out.writeBoolean(false);
                    }
                });
                return true;
            case ALLOCATION_UPDATE: {
                final TreeQuery query = TreeQuery.allocations(payload);
                event(command, id, true, true, false, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        out.writeByte(1);
                        writeTree(out, allocationTree(query), false);
                        out.writeInt(0);
                    }
                });
                return true;
            }
            case ALLOCATION_HOTSPOT_UPDATE: {
                final TreeQuery query = TreeQuery.allocations(payload);
                event(command, id, true, true, false, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        Agg root = hotSpots(allocationTree(query), true);
                        out.writeByte(1);
                        writeTree(out, root, false);
                        out.writeLong(root.time);
                    }
                });
                return true;
            }
            case HEAP_DUMP_DATA_ALLOCATIONS:
                // the objects of a heap dump are not linked to where they were allocated: empty trees
                event(command, id, true, true, false, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        out.writeByte(1);
                        writeTree(out, new Agg(0), false);
                        out.writeInt(0);
                    }
                });
                return true;
            case HEAP_DUMP_DATA_ALLOCATION_HOTSPOTS:
                event(command, id, true, true, false, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        out.writeByte(1);
                        writeTree(out, new Agg(0), false);
                        out.writeLong(0);
                    }
                });
                return true;
            case EXPAND_INVOCATION_NODE:
            case EXPAND_HOTSPOT_NODE:
            case EXPAND_ALLOCATION_NODE:
            case EXPAND_ALLOCATION_HOTSPOT_NODE:
            case HEAP_DUMP_DATA_EXPAND_ALLOCATION_NODE:
                // the trees are sent whole, so a node has nothing more to expand
                event(command, id, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        out.writeByte(0);
                    }
                });
                return true;
            case HEAP_DUMP_CREATE_DATASET:
                event(command, id, false, true, false, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        out.writeBoolean(false);
                        out.writeBoolean(true);
                    }
                });
                return true;
            case GET_MONITOR_ID:
                event(command, id, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        out.writeLong(0);
                    }
                });
                return true;
            case HPROF_DUMP: {
                String file = payload.readUTF();
                final String result = recorder != null ? HeapTools.hprofDump(file) : null;
                final String text = result != null ? result : new File(file).getAbsolutePath();
                event(command, id, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        out.writeBoolean(result != null);
                        out.writeUTF(text);
                    }
                });
                return true;
            }
            case HEAP_DUMP: {
                final String file = recorder != null ? HeapTools.heapDump(rec) : null;
                event(command, id, false, true, false, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        if (file == null) {
                            out.writeInt(0);
                        } else {
                            out.writeInt(2);
                            out.writeUTF(file);
                        }
                    }
                });
                return true;
            }
            case SAVE_SNAPSHOT: {
                final byte[] data = server.snapshotData();
                event(command, id, new Body() {
                    public void write(DataOutputStream out) throws IOException {
                        out.writeInt(1);
                        out.writeLong(data.length);
                        out.write(data);
                    }
                });
                return true;
            }
            case GET_LOAD_DATA:
                event(command, id, false, true, false, EMPTY);
                return true;
            case SET_RECORD_CPU:
                if (recorder != null) {
                    recorder.setCpuRecording(payload.readBoolean());
                }
                event(command, id, EMPTY);
                return true;
            case SET_RECORD_ALLOC:
                if (recorder != null) {
                    recorder.setAllocationRecording(payload.readBoolean());
                }
                event(command, id, EMPTY);
                return true;
            case SET_RECORD_METHOD_STATISTICS:
                if (recorder != null) {
                    recorder.setMethodStatisticsRecording(payload.readBoolean());
                }
                event(command, id, EMPTY);
                return true;
            case SET_RECORD_MONITORS:
                if (recorder != null) {
                    boolean recording = payload.readBoolean();
                    recorder.setMonitorRecording(recording, recording ? payload.readInt() : 0, recording ? payload.readInt() : 0);
                }
                event(command, id, EMPTY);
                return true;
            case RUN_GC:
                if (recorder != null) {
                    System.gc();
                }
                event(command, id, EMPTY);
                return true;
            case ENABLE_TRIGGERS:
                JavaSide.enableTriggers(payload.readBoolean());
                event(command, id, EMPTY);
                return true;
            case ENABLE_TRIGGER_GROUPS: {
                boolean enabled = payload.readBoolean();
                for (int n = payload.readInt(); n > 0; n--) {
                    JavaSide.enableTriggerGroup(enabled, payload.readUTF());
                }
                event(command, id, EMPTY);
                return true;
            }
            case SET_VIEW_FILTER:
                viewFilter.clear();
                for (int i = payload.readInt(); i > 0; i--) {
                    viewFilter.add(payload.readUTF());
                }
                event(command, id, EMPTY);
                return true;
            case DISCONNECT:
                event(command, id, EMPTY);
                return false;
            case KILL:
            case INTERRUPT:
                event(command, id, EMPTY);
                return false;
            case HEAP_DUMP_DATA_HEAPITEM_PRIM_DATA:
                // asked by a heap dump of the library's own format only
                noEvent();
                return true;
            default:
                event(command, id, EMPTY);
                return true;
        }
    }

    private void noEvent() throws IOException {
        out.writeLong(server.now());
        out.writeInt(0);
        out.flush();
    }

    private void event(RequestType type, int commandId, Body body) throws IOException {
        event(type, commandId, false, false, false, body);
    }

    /**
     * One event: time, type, the reply's header (time and command id) and body, then the new
     * methods (for a compressed reply), the new classes (for a reply with a call tree), the
     * thread descriptions (for a partial reply) and the magic number.
     */
    private void event(RequestType type, int commandId, boolean methods, boolean classes, boolean threads, Body body) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(buffer);
        long time = server.now();
        o.writeLong(time);
        o.writeInt(type.getId());
        o.writeLong(time);
        o.writeInt(commandId);
        body.write(o);
        synchronized (rec) {
            if (methods) {
                writeMethods(o);
            }
            if (classes) {
                writeClasses(o);
            }
        }
        if (threads) {
            // the thread descriptions answer no command of their own
            o.writeLong(time);
            o.writeInt(0);
            writeThreads(o);
        }
        o.write(EVENT_MAGIC);
        o.flush();
        buffer.writeTo(out);
        out.flush();
    }

    private void writeMethods(DataOutputStream o) throws IOException {
        for (; sentMethods < rec.methods.size(); sentMethods++) {
            Recording.Method method = rec.methods.get(sentMethods);
            o.writeByte(1);
            o.writeLong(method.id);
            o.writeLong(method.classId);
            o.writeUTF(method.name);
            o.writeUTF(method.signature);
        }
        o.writeByte(0);
    }

    private void writeClasses(DataOutputStream o) throws IOException {
        for (; sentClasses < rec.classNames.size(); sentClasses++) {
            o.writeByte(1);
            o.writeLong(rec.classIdList.get(sentClasses));
            o.writeUTF(rec.classNames.get(sentClasses));
            o.writeInt(0);
            for (int i = 0; i < 4; i++) {
                // super class, class loader, signers and protection domain are not recorded
                o.writeLong(0);
            }
            o.writeInt(0);
            o.writeInt(0);
            o.writeInt(0);
        }
        o.writeByte(0);
    }

    /** The threads with the state changes and the bookmarks not sent on this connection yet. */
    private void writeThreads(DataOutputStream o) throws IOException {
        synchronized (rec) {
            for (Recording.ThreadRec thread : rec.threads.values()) {
                Integer sent = sentStates.get(thread.id);
                int from = sent == null ? 0 : sent.intValue();
                o.writeBoolean(true);
                o.writeLong(thread.id);
                o.writeUTF(thread.name);
                o.writeUTF(thread.group);
                o.writeUTF("");
                o.writeLong(thread.start);
                o.writeLong(thread.end);
                o.writeLong(thread.cpuTime);
                // a live thread's state goes on until now: its last entry is that state at the current time
                boolean live = thread.changes > 0 && !thread.isDead();
                o.writeInt(thread.changes - from + (live ? 1 : 0));
                for (int i = from; i < thread.changes; i++) {
                    o.writeByte(thread.states[i]);
                    o.writeLong(thread.times[i]);
                }
                if (live) {
                    o.writeByte(thread.state());
                    o.writeLong(server.now());
                }
                o.writeLong(0);
                o.writeInt(0);
                sentStates.put(thread.id, thread.changes);
            }
            o.writeBoolean(false);
            for (; sentBookmarks < rec.bookmarks.size(); sentBookmarks++) {
                o.writeBoolean(true);
                o.writeLong(rec.bookmarkTimes.get(sentBookmarks));
                o.writeUTF(rec.bookmarks.get(sentBookmarks));
            }
        }
        o.writeBoolean(false);
    }

    /**
     * The thread dumps not sent on this connection yet, per thread (GroupsResponse's layout): each
     * dump's time with the thread's stack in it.
     */
    private void writeThreadDumps(DataOutputStream o) throws IOException {
        Map<Long, Map<Long, long[]>> byThread = new LinkedHashMap<Long, Map<Long, long[]>>();
        synchronized (rec) {
            for (; sentThreadDumps < rec.threadDumps.size(); sentThreadDumps++) {
                for (Map.Entry<Long, long[]> stack : rec.threadDumps.get(sentThreadDumps).entrySet()) {
                    if (!byThread.containsKey(stack.getKey())) {
                        byThread.put(stack.getKey(), new LinkedHashMap<Long, long[]>());
                    }
                    byThread.get(stack.getKey()).put(rec.threadDumpTimes.get(sentThreadDumps), stack.getValue());
                }
            }
        }
        for (Map.Entry<Long, Map<Long, long[]>> thread : byThread.entrySet()) {
            o.writeBoolean(true);
            writeCompactLong(o, thread.getKey());
            for (Map.Entry<Long, long[]> dump : thread.getValue().entrySet()) {
                o.writeBoolean(true);
                o.writeLong(dump.getKey());
                for (long method : dump.getValue()) {
                    o.writeBoolean(true);
                    o.writeLong(method);
                    o.writeShort(0);
                }
                o.writeBoolean(false);
            }
            o.writeBoolean(false);
        }
        o.writeBoolean(false);
    }

    /** The telemetry rows not sent on this connection yet, with the extra counters' descriptions. */
    private void writeTelemetry(DataOutputStream o) throws IOException {
        synchronized (rec) {
            o.writeInt(rec.infos.size());
            for (Recording.Info info : rec.infos) {
                o.writeInt(info.type);
                o.writeUTF(info.name);
                o.writeLong(info.max);
            }
            int size = rec.rows.size() - sentRows;
            o.writeInt(size);
            o.writeInt(rec.infos.size());
            for (; sentRows < rec.rows.size(); sentRows++) {
                o.writeLong(rec.rowTimes.get(sentRows));
                for (int value : rec.rows.get(sentRows)) {
                    o.writeInt(value);
                }
            }
            o.writeInt(0);
        }
    }

    /** MonitorEntry's layout, each entry after a true, the list ended by false. */
    private static void writeMonitorEvents(DataOutputStream o, List<Recording.MonitorEvent> events) throws IOException {
        for (Recording.MonitorEvent event : events) {
            o.writeBoolean(true);
            o.writeByte(event.type);
            o.writeLong(event.time);
            o.writeBoolean(false);
            o.writeInt(event.monitor);
            o.writeLong(event.classId);
            o.writeInt(event.duration);
            o.writeLong(event.waiting);
            o.writeLong(event.owner);
            for (long method : event.enterStack) {
                o.writeBoolean(true);
                o.writeLong(method);
            }
            o.writeBoolean(false);
            for (long method : event.waitStack) {
                o.writeBoolean(true);
                o.writeLong(method);
            }
            o.writeBoolean(false);
        }
        o.writeBoolean(false);
    }

    /**
     * The monitor events that ended since the last history sent on this connection, the ones
     * going on, and the blocked and waiting thresholds (us) the agent records them with.
     */
    private void writeMonitorHistory(DataOutputStream o) throws IOException {
        synchronized (rec) {
            writeMonitorEvents(o, rec.monitorEvents.subList(sentMonitorEvents, rec.monitorEvents.size()));
            writeMonitorEvents(o, new ArrayList<Recording.MonitorEvent>(rec.openMonitorEvents.values()));
            sentMonitorEvents = rec.monitorEvents.size();
            o.writeInt(rec.blockedThreshold);
            o.writeInt(rec.waitingThreshold);
        }
    }

    /**
     * The recorded monitor events summed per monitor (1), per waiting thread (2) or per class of
     * monitor (3), as MonitorUsageStatsEntry reads them: blocked count and time, waiting count and
     * time.
     */
    private void writeMonitorStatistics(DataOutputStream o, int kind) throws IOException {
        Map<String, long[]> sums = new LinkedHashMap<String, long[]>();
        synchronized (rec) {
            Map<Long, String> classes = rec.classNamesById();
            for (Recording.MonitorEvent event : rec.monitorEvents) {
                String name;
                if (kind == 2) {
                    Recording.ThreadRec thread = rec.threads.get(event.waiting);
                    name = thread != null ? thread.name : String.valueOf(event.waiting);
                } else if (kind == 3) {
                    name = classes.get(event.classId);
                } else {
                    name = classes.get(event.classId) + "@" + Integer.toHexString(event.monitor);
                }
                long[] sum = sums.get(name);
                if (sum == null) {
                    sum = new long[4];
                    sums.put(name, sum);
                }
                int offset = event.type == 1 ? 0 : 2;
                sum[offset]++;
                sum[offset + 1] += event.duration;
            }
        }
        for (Map.Entry<String, long[]> entry : sums.entrySet()) {
            long[] sum = entry.getValue();
            o.writeBoolean(true);
            o.writeUTF(entry.getKey());
            o.writeInt((int) sum[0]);
            o.writeLong(sum[1]);
            o.writeInt((int) sum[2]);
            o.writeLong(sum[3]);
            o.writeInt(0);
            o.writeLong(0);
            o.writeLong(0);
        }
        o.writeBoolean(false);
    }

    /**
     * Per method with calls, SlotStats' layout: the method id, the call count, the duration slots
     * (an unused one marked 1) with their calls per thread state and in all, then the sum, minimum
     * and maximum per thread state and in all.
     */
    private void writeMethodStatistics(DataOutputStream o) throws IOException {
        synchronized (rec) {
            for (Map.Entry<Long, Recording.CallStats> entry : rec.callStats.entrySet()) {
                Recording.CallStats stats = entry.getValue();
                o.writeBoolean(true);
                o.writeLong(entry.getKey());
                o.writeInt(stats.count);
                for (int i = 0; i < Recording.CallStats.SLOTS; i++) {
                    int[] slot = stats.slots[i];
                    boolean used = slot[0] + slot[1] + slot[2] + slot[3] + slot[4] > 0;
                    o.writeInt(used ? Recording.CallStats.offset(i) : 1);
                    for (int count : slot) {
                        o.writeInt(count);
                    }
                }
                for (int s = 0; s < 5; s++) {
                    o.writeLong(stats.sum[s]);
                    o.writeInt((int) Math.min(Integer.MAX_VALUE, stats.min[s]));
                    o.writeInt((int) Math.min(Integer.MAX_VALUE, stats.max[s]));
                }
            }
        }
        o.writeBoolean(false);
    }

    private static void writeCompactLong(DataOutputStream o, long value) throws IOException {
        do {
            int b = (int) (value & 0x7f);
            value >>>= 7;
            o.writeByte(value != 0 ? b | 0x80 : b);
        } while (value != 0);
    }

    // -------------------------------------------------------------------------------------------
    // call trees

    /**
     * The fields of a tree request (com.zendeno.core.comm.message.ConfigurationMessage) used here,
     * or of an allocation tree or hot spot request (AbstractTreeRequest): there also the liveness
     * and the classes (ObjectKind code and class id) or package (with its sub-packages).
     */
    private static final class TreeQuery {
        int grouping;
        final Set<Long> threads = new HashSet<Long>();
        int status = ALL;
        int liveness = LIVE;
        final List<long[]> classes = new ArrayList<long[]>();
        String pattern = "";

        private TreeQuery() {
        }

        TreeQuery(DataInputStream in) throws IOException {
            in.readBoolean();
            grouping = in.readInt();
            for (int n = in.readShort(); n > 0; n--) {
                threads.add(in.readLong());
            }
            if (in.readByte() != 0) {
                skipNodeRest(in);
            }
            for (int n = in.readShort(); n > 0; n--) {
                in.readLong();
                in.readShort();
            }
            status = in.readInt();
        }

        static TreeQuery allocations(DataInputStream in) throws IOException {
            TreeQuery query = new TreeQuery();
            in.readBoolean();
            query.grouping = in.readInt();
            query.liveness = in.readInt();
            if (in.readByte() != 0) {
                skipNodeRest(in);
            }
            for (int n = in.readShort(); n > 0; n--) {
                in.readLong();
                in.readShort();
            }
            in.readBoolean();
            for (int n = in.readInt(); n > 0; n--) {
                query.classes.add(new long[] {in.readShort(), in.readLong()});
            }
            query.pattern = in.readUTF();
            return query;
        }

        /** An id of 0 stands for all classes of the kind (the arrays of a primitive type). */
        boolean selects(long classId, String name) {
            if (classes.isEmpty()) {
                return pattern.length() == 0 || name.startsWith(pattern + ".");
            }
            for (long[] c : classes) {
                if (c[1] == classId || c[1] == 0 && c[0] == HeapTools.kind(name)) {
                    return true;
                }
            }
            return false;
        }

        /** A filter node as CallTreeNode.write writes it, after its leading 1. */
        private static void skipNodeRest(DataInputStream in) throws IOException {
            while (in.readByte() != 0) {
                skipNodeRest(in);
            }
            in.readLong();
            in.readShort();
        }
    }

    /** A node of a reply tree. */
    private static final class Agg {
        final long method;
        long time;
        int count;
        final Map<Object, Agg> children = new LinkedHashMap<Object, Agg>();

        Agg(long method) {
            this.method = method;
        }

        Agg child(Object key, long method) {
            Agg child = children.get(key);
            if (child == null) {
                child = new Agg(method);
                children.put(key, child);
            }
            return child;
        }
    }

    /** The call trees of the selected threads (all without a selection) merged, per grouping. */
    private Agg callTree(TreeQuery query) {
        synchronized (rec) {
            List<Recording.Node> roots = new ArrayList<Recording.Node>();
            for (Recording.ThreadRec thread : rec.threads.values()) {
                if (query.threads.isEmpty() || query.threads.contains(thread.id)) {
                    roots.add(thread.root);
                }
            }
            return merged(roots, query, rec.classNamesById());
        }
    }

    /**
     * The allocation trees of the selected classes merged, per grouping. The allocation samples do
     * not tell which objects were collected since, so every recorded object counts as live: live
     * and all objects show them all, garbage collected objects none.
     */
    private Agg allocationTree(TreeQuery query) {
        synchronized (rec) {
            List<Recording.Node> roots = new ArrayList<Recording.Node>();
            Map<Long, String> classes = rec.classNamesById();
            for (Map.Entry<Long, Recording.Node> entry : rec.allocations.entrySet()) {
                if (query.liveness != GCED && query.selects(entry.getKey(), classes.get(entry.getKey()))) {
                    roots.add(entry.getValue());
                }
            }
            return merged(roots, query, classes);
        }
    }

    private Agg merged(List<Recording.Node> roots, TreeQuery query, Map<Long, String> classes) {
        Agg root = new Agg(0);
        Map<Long, Recording.Method> methods = new HashMap<Long, Recording.Method>();
        for (Recording.Method method : rec.methods) {
            methods.put(method.id, method);
        }
        Map<Object, Long> representatives = new HashMap<Object, Long>();
        if (query.grouping <= PACKAGE) {
            for (Recording.Node tree : roots) {
                for (Recording.Node node : tree.children.values()) {
                    merge(root, null, node, query, methods, classes, representatives);
                }
            }
        }
        // J2EE component grouping shows only servlets, JSPs and EJBs, which are not detected here
        for (Agg child : root.children.values()) {
            root.time += child.time;
        }
        return root;
    }

    /**
     * Adds a node's time in the asked thread states below the parent. With class or package
     * grouping, consecutive calls within one class or package make one node, which stands under
     * the first method of its class that was met, or under a method named after its package (the
     * front end labels a package node with its method's name).
     */
    private void merge(Agg parent, Object parentKey, Recording.Node node, TreeQuery query,
                       Map<Long, Recording.Method> methods, Map<Long, String> classes, Map<Object, Long> representatives) {
        long time = value(node.time, query.status);
        if (time == 0) {
            return;
        }
        if (Recorder.leavesOut(viewFilter, classes.get(methods.get(node.method).classId))) {
            // the calls it makes stand under its caller, which keeps its time
            for (Recording.Node child : node.children.values()) {
                merge(parent, parentKey, child, query, methods, classes, representatives);
            }
            return;
        }
        Object key = groupKey(node.method, query.grouping, methods, classes);
        Agg target = parent;
        if (query.grouping == METHOD || !key.equals(parentKey)) {
            Long method = representatives.get(key);
            if (method == null) {
                method = query.grouping == PACKAGE ? rec.method(classes.get(methods.get(node.method).classId), (String) key).id : node.method;
                representatives.put(key, method);
            }
            target = parent.child(key, method.longValue());
            target.time += time;
            target.count += (int) value(node.count, query.status);
        }
        for (Recording.Node child : node.children.values()) {
            merge(target, key, child, query, methods, classes, representatives);
        }
    }

    private static Object groupKey(long methodId, int grouping, Map<Long, Recording.Method> methods, Map<Long, String> classes) {
        if (grouping == METHOD) {
            return methodId;
        }
        Recording.Method method = methods.get(methodId);
        if (grouping == CLASS) {
            return method.classId;
        }
        String name = classes.get(method.classId);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(0, dot);
    }

    private static long value(long[] buckets, int status) {
        switch (status) {
            case RUNNING: return buckets[0];
            case SLEEPING: return buckets[1];
            case BLOCKING: return buckets[2];
            case NET_IO: return buckets[3];
            default: return buckets[0] + buckets[1] + buckets[2] + buckets[3];
        }
    }

    private static long value(int[] buckets, int status) {
        long[] values = new long[4];
        for (int i = 0; i < 4; i++) {
            values[i] = buckets[i];
        }
        return value(values, status);
    }

    /**
     * The hot spots of a call tree: each method with the time spent in it itself, below it the
     * call paths that led there (callers first), each with its share of that time. The counts are
     * the method's calls, or for an allocation tree (selfCounts) the objects allocated in it itself.
     */
    private static Agg hotSpots(Agg tree, boolean selfCounts) {
        Agg root = new Agg(0);
        collectHotSpots(root, tree, new ArrayList<Agg>(), selfCounts);
        root.time = tree.time;
        return root;
    }

    private static void collectHotSpots(Agg hot, Agg node, List<Agg> path, boolean selfCounts) {
        for (Agg child : node.children.values()) {
            long self = child.time;
            int count = child.count;
            for (Agg grandChild : child.children.values()) {
                self -= grandChild.time;
                count -= selfCounts ? grandChild.count : 0;
            }
            if (self > 0) {
                Agg spot = hot.child(child.method, child.method);
                spot.time += self;
                spot.count += count;
                Agg caller = spot;
                for (int i = path.size() - 1; i >= 0; i--) {
                    Agg p = path.get(i);
                    caller = caller.child(p.method, p.method);
                    caller.time += self;
                    caller.count += count;
                }
            }
            path.add(child);
            collectHotSpots(hot, child, path, selfCounts);
            path.remove(path.size() - 1);
        }
    }

    /** CallTreeNode's layout: the children (each after a 1, ended by 0), then the values. */
    private static void writeTree(DataOutputStream o, Agg node, boolean extended) throws IOException {
        List<Agg> children = new ArrayList<Agg>(node.children.values());
        Collections.sort(children, new Comparator<Agg>() {
            public int compare(Agg a, Agg b) {
                return Long.compare(b.time, a.time);
            }
        });
        for (Agg child : children) {
            o.writeByte(1);
            writeTree(o, child, extended);
        }
        o.writeByte(0);
        o.writeLong(node.method);
        o.writeShort(0);
        o.writeLong(node.time);
        o.writeInt(node.count);
        if (extended) {
            // no payloads (JDBC, JMS, ... events) are recorded
            o.writeBoolean(false);
        }
    }

    /**
     * The call graph: each method with its total time (counted once per call path) and its
     * inherent time (not spent in the methods it calls), then each call between two methods with
     * its time and count.
     */
    private static void writeMethodGraph(DataOutputStream o, Agg tree) throws IOException {
        Map<Long, long[]> methods = new LinkedHashMap<Long, long[]>();
        Map<List<Long>, long[]> calls = new LinkedHashMap<List<Long>, long[]>();
        collectGraph(tree, new ArrayList<Long>(), methods, calls);
        for (Map.Entry<Long, long[]> method : methods.entrySet()) {
            o.writeBoolean(true);
            o.writeLong(method.getKey());
            o.writeLong(method.getValue()[0]);
            o.writeLong(method.getValue()[1]);
        }
        o.writeBoolean(false);
        for (Map.Entry<List<Long>, long[]> call : calls.entrySet()) {
            o.writeBoolean(true);
            o.writeLong(call.getKey().get(0));
            o.writeLong(call.getKey().get(1));
            o.writeLong(call.getValue()[0]);
            o.writeInt((int) call.getValue()[1]);
        }
        o.writeBoolean(false);
    }

    private static void collectGraph(Agg node, List<Long> path, Map<Long, long[]> methods, Map<List<Long>, long[]> calls) {
        for (Agg child : node.children.values()) {
            long[] totals = methods.get(child.method);
            if (totals == null) {
                totals = new long[2];
                methods.put(child.method, totals);
            }
            long inCallees = 0;
            for (Agg grandChild : child.children.values()) {
                inCallees += grandChild.time;
            }
            if (!path.contains(child.method)) {
                totals[0] += child.time;
                totals[1] += child.time - inCallees;
            }
            if (node.method != 0) {
                List<Long> key = new ArrayList<Long>(2);
                key.add(node.method);
                key.add(child.method);
                long[] call = calls.get(key);
                if (call == null) {
                    call = new long[2];
                    calls.put(key, call);
                }
                call[0] += child.time;
                call[1] += child.count;
            }
            path.add(child.method);
            collectGraph(child, path, methods, calls);
            path.remove(path.size() - 1);
        }
    }
}
