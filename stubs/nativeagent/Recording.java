/*
 * Stand-in for the native profiling library (the JVMTI agent library, not in the tree): the data that
 * it records in the profiled JVM. Classes and methods get ids, threads their state changes and the
 * call trees of their sampled stacks, and the telemetry its rows; the replies of AgentSession are
 * computed from this, and a saved snapshot carries it (write/read).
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
    private static final int FORMAT = 1;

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

    final List<Info> infos = new ArrayList<Info>();
    final List<Long> rowTimes = new ArrayList<Long>();
    final List<int[]> rows = new ArrayList<int[]>();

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
     * given time, taking dt microseconds, to its call tree. A call counts when the node was not on
     * the thread's previous stack at the same place.
     */
    synchronized void addSample(ThreadRec thread, long[] stack, int state, long time, long dt) {
        int b = bucket(state);
        if (b < 0) {
            return;
        }
        if (thread.lastSample <= 0 || time - thread.lastSample >= 1000000) {
            // after a pause in sampling nothing is known of the calls in between
            thread.lastPath = new ArrayList<Node>();
        }
        List<Node> path = new ArrayList<Node>(stack.length);
        Node node = thread.root;
        boolean same = true;
        for (int i = 0; i < stack.length; i++) {
            node = node.child(stack[i]);
            same = same && i < thread.lastPath.size() && thread.lastPath.get(i) == node;
            node.time[b] += dt;
            if (!same) {
                node.count[b]++;
            }
            path.add(node);
        }
        thread.root.time[b] += dt;
        thread.lastPath = path;
        thread.lastSample = time;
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
