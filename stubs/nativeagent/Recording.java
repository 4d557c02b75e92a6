/*
 * Stand-in for the native profiling library (the JVMTI agent library, not in the tree): the data that
 * it records in the profiled JVM. Classes and methods get ids, threads their state changes and the
 * call trees of their sampled stacks, methods the durations of their sampled calls, the classes of
 * the JVM's own allocation samples the trees of the allocating stacks, the telemetry its rows, and
 * the bookmarks and thread dumps of the profiled program (Controller API, triggers) their times; the replies of AgentSession are computed from this, and a saved snapshot carries it (write/read)
 * together with all objects on the heap and the monitors in use when it was saved.
 */
package nativeagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Recording {
    /** Thread states as com.zendeno.core.heapdump.ThreadStatus2 numbers them on the wire. */
    static final int DEAD = 1, RUNNABLE = 63, BLOCKED = 64, WAITING = 65, NET_IO = 66;

    /** Marks each section of a saved recording; LoadPerformer.checkSnapshot counts them. */
    static final int MAGIC = 0xcafed00d;
    private static final int FORMAT = 5;

    /** The time unit on the wire: microseconds since the start of the profiled VM. */
    long vmStartMillis;
    long endTime;
    String vmName = "";
    String vmVersion = "";

    /** 0 is the null id on the wire and 1 the "no method" id, so ids start above them. */
    private long nextId = 16;

    final List<String> classNames = new ArrayList<String>();
    final List<Long> classIdList = new ArrayList<Long>();
    private final Map<String, Long> classIds = new HashMap<String, Long>();

    final List<Method> methods = new ArrayList<Method>();
    private final Map<String, Method> methodsByKey = new HashMap<String, Method>();

    final Map<Long, ThreadRec> threads = new LinkedHashMap<Long, ThreadRec>();

    /** Monitor events (blocked on, or waiting in) that ended, in their order. */
    final List<MonitorEvent> monitorEvents = new ArrayList<MonitorEvent>();
    /** The monitor events still going on, by waiting thread. */
    final Map<Long, MonitorEvent> openMonitorEvents = new LinkedHashMap<Long, MonitorEvent>();
    /** The shortest blocked and waiting events (us) that are recorded; the session settings' defaults until set. */
    int blockedThreshold = 1000;
    int waitingThreshold = 100000;

    /**
     * Per class id, the allocating stacks of the sampled objects as a call tree: a node's count[0]
     * and time[0] hold the objects and their size that the samples stand for, allocated in it or
     * below, the root those of the class.
     */
    final Map<Long, Node> allocations = new LinkedHashMap<Long, Node>();

    /** Per method id, the durations of its calls that ended while method statistics were recorded. */
    final Map<Long, CallStats> callStats = new LinkedHashMap<Long, CallStats>();

    final List<Info> infos = new ArrayList<Info>();
    final List<Long> rowTimes = new ArrayList<Long>();
    final List<int[]> rows = new ArrayList<int[]>();

    /** The bookmarks' times and labels ("{#color,style,}text" for a colored one), in their order. */
    final List<Long> bookmarkTimes = new ArrayList<Long>();
    final List<String> bookmarks = new ArrayList<String>();

    /** The thread dumps' times and, per dump, each thread's stack (method ids, outermost first). */
    final List<Long> threadDumpTimes = new ArrayList<Long>();
    final List<Map<Long, long[]>> threadDumps = new ArrayList<Map<Long, long[]>>();

    /** When a snapshot is saved: all objects on the heap by class (as HeapTools.histogram gives them). */
    List<long[]> heapHistogram = new ArrayList<long[]>();
    /** When a snapshot is saved: the monitor events going on (as Recorder.currentMonitorEvents gives them). */
    List<MonitorEvent> currentMonitorEvents = new ArrayList<MonitorEvent>();

    static final class Method {
        final long id;
        final long classId;
        final String name;
        String signature;

        Method(long id, long classId, String name, String signature) {
            this.id = id;
            this.classId = classId;
            this.name = name;
            this.signature = signature;
        }
    }

    /**
     * A thread blocked on entering a monitor (type 1) or waiting on one (type 2), as
     * com.zendeno.core.heapdump.MonitorEntry reads it; the duration of a recorded event is open
     * (Integer.MAX_VALUE) while it goes on, that of a current one the time it has lasted so far.
     */
    static final class MonitorEvent {
        final int type;
        final long time;
        final int monitor;
        final long classId;
        int duration = Integer.MAX_VALUE;
        final long waiting;
        final long owner;
        final long[] enterStack;
        final long[] waitStack;

        MonitorEvent(int type, long time, int monitor, long classId, long waiting, long owner, long[] enterStack, long[] waitStack) {
            this.type = type;
            this.time = time;
            this.monitor = monitor;
            this.classId = classId;
            this.waiting = waiting;
            this.owner = owner;
            this.enterStack = enterStack;
            this.waitStack = waitStack;
        }

        boolean sameWait(int type, int monitor, long owner) {
            return this.type == type && this.monitor == monitor && this.owner == owner;
        }
    }

    /** An extra telemetry counter: TelemetryType id, name and maximum. */
    static final class Info {
        final int type;
        final String name;
        final long max;

        Info(int type, String name, long max) {
            this.type = type;
            this.name = name;
            this.max = max;
        }
    }

    /** A call tree node: the time (us) and the calls counted in each thread state. */
    static final class Node {
        final long method;
        final long[] time = new long[4];
        final int[] count = new int[4];
        final Map<Long, Node> children = new LinkedHashMap<Long, Node>(4);

        Node(long method) {
            this.method = method;
        }

        Node child(long method) {
            Node child = children.get(method);
            if (child == null) {
                child = new Node(method);
                children.put(method, child);
            }
            return child;
        }
    }

    /**
     * The calls of a method as com.zendeno.core.heapdump.SlotStats reads them: per thread state
     * bucket (and all of them, index 4) the sum, minimum and maximum of the calls' time in it (us)
     * and a histogram of their durations in SLOTS slots, starting at 0 and doubling from 1 ms on.
     */
    static final class CallStats {
        static final int SLOTS = 23;
        int count;
        final long[] sum = new long[5];
        final long[] min = new long[5];
        final long[] max = new long[5];
        final int[][] slots = new int[SLOTS][5];

        void add(long[] times) {
            count++;
            long total = times[0] + times[1] + times[2] + times[3];
            for (int s = 0; s < 5; s++) {
                long d = s < 4 ? times[s] : total;
                if (d > 0) {
                    min[s] = sum[s] == 0 ? d : Math.min(min[s], d);
                    max[s] = Math.max(max[s], d);
                    sum[s] += d;
                    slots[slot(d)][s]++;
                }
            }
        }

        static int slot(long d) {
            return d < 1000 ? 0 : Math.min(SLOTS - 1, 64 - Long.numberOfLeadingZeros(d / 1000));
        }

        static int offset(int slot) {
            return slot == 0 ? 0 : 1000 << (slot - 1);
        }
    }

    static final class ThreadRec {
        final long id;
        String name;
        String group;
        long start;
        long end;
        long cpuTime;
        int[] states = new int[8];
        long[] times = new long[8];
        int changes;
        final Node root = new Node(0);
        List<Node> lastPath = new ArrayList<Node>();
        /** The time (us) per thread state bucket of each call on lastPath so far. */
        List<long[]> callTimes = new ArrayList<long[]>();
        long lastSample;

        ThreadRec(long id, String name, String group, long start) {
            this.id = id;
            this.name = name;
            this.group = group;
            this.start = start;
        }

        int state() {
            return changes == 0 ? 0 : states[changes - 1];
        }

        boolean isDead() {
            return state() == DEAD;
        }

        void addState(int state, long time) {
            if (changes > 0 && states[changes - 1] == state) {
                return;
            }
            if (changes == states.length) {
                states = java.util.Arrays.copyOf(states, changes * 2);
                times = java.util.Arrays.copyOf(times, changes * 2);
            }
            states[changes] = state;
            times[changes++] = time;
        }
    }

    /**
     * The id of a thread on the wire: the JVM's thread id + 1, since 0 and 1 stand for "no id"
     * there (and the main thread's id is 1).
     */
    static long threadId(long jvmThreadId) {
        return jvmThreadId + 1;
    }

    /** The bucket of a thread state in the call tree nodes; -1 for a dead thread. */
    static int bucket(int state) {
        switch (state) {
            case RUNNABLE: return 0;
            case WAITING: return 1;
            case BLOCKED: return 2;
            case NET_IO: return 3;
            default: return -1;
        }
    }

    synchronized long classId(String name) {
        Long id = classIds.get(name);
        if (id == null) {
            id = Long.valueOf(nextId++);
            classIds.put(name, id);
            classNames.add(name);
            classIdList.add(id);
        }
        return id.longValue();
    }

    /** The class names by class id. */
    synchronized Map<Long, String> classNamesById() {
        Map<Long, String> names = new HashMap<Long, String>();
        for (int i = 0; i < classNames.size(); i++) {
            names.put(classIdList.get(i), classNames.get(i));
        }
        return names;
    }

    synchronized Method method(String className, String name) {
        String key = className + '#' + name;
        Method method = methodsByKey.get(key);
        if (method == null) {
            method = new Method(nextId++, classId(className), name, "");
            methodsByKey.put(key, method);
            methods.add(method);
        }
        return method;
    }

    synchronized ThreadRec thread(long id, String name, String group, long time) {
        ThreadRec thread = threads.get(id);
        if (thread == null) {
            thread = new ThreadRec(id, name, group, time);
            threads.put(id, thread);
        } else {
            thread.name = name;
        }
        return thread;
    }

    /**
     * Adds one sampled stack (method ids, outermost first) of a thread in the given state at the
     * given time, taking dt microseconds, to its call tree (while CPU data is recorded). A call
     * counts when the node was not on the thread's previous stack at the same place; it ends when
     * its node leaves the stack, and its sampled time then goes into the method's statistics
     * (while they are recorded).
     */
    synchronized void addSample(ThreadRec thread, long[] stack, int state, long time, long dt, boolean cpu, boolean statistics) {
        int b = bucket(state);
        if (b < 0) {
            return;
        }
        if (thread.lastSample <= 0 || time - thread.lastSample >= 1000000) {
            // after a pause in sampling nothing is known of the calls in between
            thread.lastPath = new ArrayList<Node>();
            thread.callTimes = new ArrayList<long[]>();
        }
        List<Node> path = new ArrayList<Node>(stack.length);
        List<long[]> callTimes = new ArrayList<long[]>(stack.length);
        Node node = thread.root;
        int same = 0;
        for (int i = 0; i < stack.length; i++) {
            node = node.child(stack[i]);
            if (same == i && i < thread.lastPath.size() && thread.lastPath.get(i) == node) {
                same++;
            }
            long[] callTime = same > i ? thread.callTimes.get(i) : new long[4];
            callTime[b] += dt;
            if (cpu) {
                node.time[b] += dt;
                if (same <= i) {
                    node.count[b]++;
                }
            }
            path.add(node);
            callTimes.add(callTime);
        }
        if (cpu) {
            thread.root.time[b] += dt;
        }
        for (int i = same; statistics && i < thread.lastPath.size(); i++) {
            long method = thread.lastPath.get(i).method;
            CallStats stats = callStats.get(method);
            if (stats == null) {
                stats = new CallStats();
                callStats.put(method, stats);
            }
            stats.add(thread.callTimes.get(i));
        }
        thread.lastPath = path;
        thread.callTimes = callTimes;
        thread.lastSample = time;
    }

    /** Drops the recorded CPU data: the threads' call trees and the methods' statistics. */
    synchronized void clearCpuData() {
        resetCallTrees();
        callStats.clear();
    }

    /**
     * Adds one allocation sample: count objects of the class, of weight bytes, allocated by
     * the stack (method ids, outermost first).
     */
    synchronized void addAllocation(long classId, long[] stack, long count, long weight) {
        Node node = allocations.get(classId);
        if (node == null) {
            node = new Node(0);
            allocations.put(classId, node);
        }
        node.count[0] += count;
        node.time[0] += weight;
        for (long method : stack) {
            node = node.child(method);
            node.count[0] += count;
            node.time[0] += weight;
        }
    }

    /** CPU recording that starts anew: the call trees of all threads are emptied. */
    synchronized void resetCallTrees() {
        for (ThreadRec thread : threads.values()) {
            thread.root.children.clear();
            java.util.Arrays.fill(thread.root.time, 0);
            java.util.Arrays.fill(thread.root.count, 0);
            thread.lastSample = 0;
        }
    }

    synchronized void addBookmark(long time, String label) {
        bookmarkTimes.add(time);
        bookmarks.add(label);
    }

    synchronized void addThreadDump(long time, Map<Long, long[]> dump) {
        threadDumpTimes.add(time);
        threadDumps.add(dump);
    }

    synchronized void addRow(long time, int[] values) {
        rowTimes.add(time);
        rows.add(values);
    }

    // -------------------------------------------------------------------------------------------
    // the agent's part of a snapshot file

    synchronized void write(DataOutputStream out) throws IOException {
        out.writeInt(MAGIC);
        out.writeInt(FORMAT);
        out.writeLong(vmStartMillis);
        out.writeLong(endTime);
        out.writeUTF(vmName);
        out.writeUTF(vmVersion);
        out.writeLong(nextId);

        out.writeInt(MAGIC);
        out.writeInt(classNames.size());
        for (int i = 0; i < classNames.size(); i++) {
            out.writeLong(classIdList.get(i));
            out.writeUTF(classNames.get(i));
        }

        out.writeInt(MAGIC);
        out.writeInt(methods.size());
        for (Method method : methods) {
            out.writeLong(method.id);
            out.writeLong(method.classId);
            out.writeUTF(method.name);
            out.writeUTF(method.signature);
        }

        out.writeInt(MAGIC);
        out.writeInt(threads.size());
        for (ThreadRec thread : threads.values()) {
            out.writeLong(thread.id);
            out.writeUTF(thread.name);
            out.writeUTF(thread.group);
            out.writeLong(thread.start);
            out.writeLong(thread.end);
            out.writeLong(thread.cpuTime);
            out.writeInt(thread.changes);
            for (int i = 0; i < thread.changes; i++) {
                out.writeByte(thread.states[i]);
                out.writeLong(thread.times[i]);
            }
            writeNode(out, thread.root);
        }

        out.writeInt(MAGIC);
        out.writeInt(allocations.size());
        for (Map.Entry<Long, Node> entry : allocations.entrySet()) {
            out.writeLong(entry.getKey());
            writeNode(out, entry.getValue());
        }
        out.writeInt(callStats.size());
        for (Map.Entry<Long, CallStats> entry : callStats.entrySet()) {
            CallStats stats = entry.getValue();
            out.writeLong(entry.getKey());
            out.writeInt(stats.count);
            for (int s = 0; s < 5; s++) {
                out.writeLong(stats.sum[s]);
                out.writeLong(stats.min[s]);
                out.writeLong(stats.max[s]);
                for (int[] slot : stats.slots) {
                    out.writeInt(slot[s]);
                }
            }
        }

        out.writeInt(MAGIC);
        out.writeInt(infos.size());
        for (Info info : infos) {
            out.writeInt(info.type);
            out.writeUTF(info.name);
            out.writeLong(info.max);
        }
        out.writeInt(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            out.writeLong(rowTimes.get(i));
            int[] row = rows.get(i);
            out.writeInt(row.length);
            for (int value : row) {
                out.writeInt(value);
            }
        }

        out.writeInt(MAGIC);
        out.writeInt(bookmarks.size());
        for (int i = 0; i < bookmarks.size(); i++) {
            out.writeLong(bookmarkTimes.get(i));
            out.writeUTF(bookmarks.get(i));
        }
        out.writeInt(threadDumps.size());
        for (int i = 0; i < threadDumps.size(); i++) {
            out.writeLong(threadDumpTimes.get(i));
            out.writeInt(threadDumps.get(i).size());
            for (Map.Entry<Long, long[]> stack : threadDumps.get(i).entrySet()) {
                out.writeLong(stack.getKey());
                writeStack(out, stack.getValue());
            }
        }
        out.writeInt(MAGIC);
        out.writeInt(heapHistogram.size());
        for (long[] entry : heapHistogram) {
            for (int i = 0; i < 4; i++) {
                out.writeLong(entry[i]);
            }
        }
        writeMonitorEvents(out, monitorEvents);
        writeMonitorEvents(out, currentMonitorEvents);
        out.writeInt(blockedThreshold);
        out.writeInt(waitingThreshold);
        out.writeInt(MAGIC);
    }

    private static void writeMonitorEvents(DataOutputStream out, List<MonitorEvent> events) throws IOException {
        out.writeInt(events.size());
        for (MonitorEvent event : events) {
            out.writeInt(event.type);
            out.writeLong(event.time);
            out.writeInt(event.monitor);
            out.writeLong(event.classId);
            out.writeLong(event.waiting);
            out.writeLong(event.owner);
            writeStack(out, event.enterStack);
            writeStack(out, event.waitStack);
            out.writeInt(event.duration);
        }
    }

    private static void readMonitorEvents(DataInputStream in, List<MonitorEvent> events) throws IOException {
        for (int i = in.readInt(); i > 0; i--) {
            MonitorEvent event = new MonitorEvent(in.readInt(), in.readLong(), in.readInt(), in.readLong(), in.readLong(),
                in.readLong(), readStack(in), readStack(in));
            event.duration = in.readInt();
            events.add(event);
        }
    }

    private static void writeStack(DataOutputStream out, long[] stack) throws IOException {
        out.writeInt(stack.length);
        for (long method : stack) {
            out.writeLong(method);
        }
    }

    private static long[] readStack(DataInputStream in) throws IOException {
        long[] stack = new long[in.readInt()];
        for (int i = 0; i < stack.length; i++) {
            stack[i] = in.readLong();
        }
        return stack;
    }

    private static void writeNode(DataOutputStream out, Node node) throws IOException {
        for (int b = 0; b < 4; b++) {
            out.writeLong(node.time[b]);
            out.writeInt(node.count[b]);
        }
        out.writeInt(node.children.size());
        for (Node child : node.children.values()) {
            out.writeLong(child.method);
            writeNode(out, child);
        }
    }

    static Recording read(DataInputStream in) throws IOException {
        Recording rec = new Recording();
        expectMagic(in);
        if (in.readInt() != FORMAT) {
            throw new IOException("unknown recording format");
        }
        rec.vmStartMillis = in.readLong();
        rec.endTime = in.readLong();
        rec.vmName = in.readUTF();
        rec.vmVersion = in.readUTF();
        rec.nextId = in.readLong();

        expectMagic(in);
        for (int i = in.readInt(); i > 0; i--) {
            Long id = Long.valueOf(in.readLong());
            String name = in.readUTF();
            rec.classIds.put(name, id);
            rec.classNames.add(name);
            rec.classIdList.add(id);
        }

        expectMagic(in);
        for (int i = in.readInt(); i > 0; i--) {
            Method method = new Method(in.readLong(), in.readLong(), in.readUTF(), in.readUTF());
            rec.methods.add(method);
        }

        expectMagic(in);
        for (int i = in.readInt(); i > 0; i--) {
            ThreadRec thread = new ThreadRec(in.readLong(), in.readUTF(), in.readUTF(), in.readLong());
            thread.end = in.readLong();
            thread.cpuTime = in.readLong();
            for (int k = in.readInt(); k > 0; k--) {
                int state = in.readByte();
                thread.addState(state, in.readLong());
            }
            readNode(in, thread.root);
            rec.threads.put(thread.id, thread);
        }

        expectMagic(in);
        for (int i = in.readInt(); i > 0; i--) {
            Node root = new Node(0);
            rec.allocations.put(in.readLong(), root);
            readNode(in, root);
        }
        for (int i = in.readInt(); i > 0; i--) {
            CallStats stats = new CallStats();
            rec.callStats.put(in.readLong(), stats);
            stats.count = in.readInt();
            for (int s = 0; s < 5; s++) {
                stats.sum[s] = in.readLong();
                stats.min[s] = in.readLong();
                stats.max[s] = in.readLong();
                for (int[] slot : stats.slots) {
                    slot[s] = in.readInt();
                }
            }
        }

        expectMagic(in);
        for (int i = in.readInt(); i > 0; i--) {
            rec.infos.add(new Info(in.readInt(), in.readUTF(), in.readLong()));
        }
        for (int i = in.readInt(); i > 0; i--) {
            rec.rowTimes.add(in.readLong());
            int[] row = new int[in.readInt()];
            for (int k = 0; k < row.length; k++) {
                row[k] = in.readInt();
            }
            rec.rows.add(row);
        }

        expectMagic(in);
        for (int i = in.readInt(); i > 0; i--) {
            rec.addBookmark(in.readLong(), in.readUTF());
        }
        for (int i = in.readInt(); i > 0; i--) {
            long time = in.readLong();
            Map<Long, long[]> dump = new LinkedHashMap<Long, long[]>();
            for (int k = in.readInt(); k > 0; k--) {
                Long thread = Long.valueOf(in.readLong());
                dump.put(thread, readStack(in));
            }
            rec.addThreadDump(time, dump);
        }
        expectMagic(in);
        for (int i = in.readInt(); i > 0; i--) {
            rec.heapHistogram.add(new long[] {in.readLong(), in.readLong(), in.readLong(), in.readLong()});
        }
        readMonitorEvents(in, rec.monitorEvents);
        readMonitorEvents(in, rec.currentMonitorEvents);
        rec.blockedThreshold = in.readInt();
        rec.waitingThreshold = in.readInt();
        expectMagic(in);
        return rec;
    }

    private static void readNode(DataInputStream in, Node node) throws IOException {
        for (int b = 0; b < 4; b++) {
            node.time[b] = in.readLong();
            node.count[b] = in.readInt();
        }
        for (int i = in.readInt(); i > 0; i--) {
            Node child = node.child(in.readLong());
            readNode(in, child);
        }
    }

    private static void expectMagic(DataInputStream in) throws IOException {
        if (in.readInt() != MAGIC) {
            throw new IOException("not a recording of the profiling agent");
        }
    }
}
