/*
 * Stand-in for the native profiling library (the JVMTI agent library, not in the tree): what it
 * records in the profiled JVM, taken from the JVM's own management interfaces. A daemon thread
 * samples all threads (their states always, their stacks while CPU data or method statistics are
 * recorded) and once a second the telemetry: heap and non-heap pools, garbage collector activity,
 * CPU load, loaded classes, threads by state and the recorded objects. Nothing is instrumented:
 * while allocations are recorded, the JVM's own allocation samples (JDK Flight Recorder's
 * jdk.ObjectAllocationInNewTLAB and jdk.ObjectAllocationOutsideTLAB events, taken when a thread
 * starts a new allocation buffer or allocates outside one) are streamed in, each with its class,
 * object size, buffer size and stack; those of the program's code only, not of the agent's own work,
 * JFR's or the JVM's own threads. The session's filters apply to the recorded call stacks and
 * allocation stacks: a frame of a class they leave out is not recorded, so its time goes to its caller.
 */
package nativeagent;

import java.lang.instrument.Instrumentation;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import jdk.jfr.FlightRecorder;
import jdk.jfr.FlightRecorderListener;
import jdk.jfr.RecordingState;
import jdk.jfr.consumer.RecordedEvent;
import jdk.jfr.consumer.RecordedFrame;
import jdk.jfr.consumer.RecordedMethod;
import jdk.jfr.consumer.RecordedThread;
import jdk.jfr.consumer.RecordingStream;

final class Recorder implements Runnable {
    /** The agent's own threads carry this prefix and are not profiled. */
    static final String THREAD_PREFIX = "_zendeno";

    /** TelemetryType ids of the extra counters. */
    private static final int HEAP_USED = 1, HEAP_COMMITTED = 2, NON_HEAP_USED = 4, NON_HEAP_COMMITTED = 5,
        CPU_USAGE = 7, GC_ACTIVITY = 8;

    private static final long CPU_INTERVAL_MILLIS = 10;
    private static final long STATE_INTERVAL_MILLIS = 100;
    private static final long TELEMETRY_INTERVAL_MILLIS = 1000;

    private static final String[] ALLOCATION_SAMPLES = {"jdk.ObjectAllocationInNewTLAB", "jdk.ObjectAllocationOutsideTLAB"};

    final Recording rec = new Recording();
    private final Instrumentation inst;
    private final long nanoBase;
    private volatile boolean cpuRecording;
    private volatile boolean monitorRecording;
    private volatile boolean statisticsRecording;
    private volatile boolean threadRecording = true;
    private volatile boolean telemetryRecording = true;
    /**
     * The session's filters in their order, as ProfilingConfig.getFilteredPackages holds them: the
     * pattern, with a leading minus for an exclusive one.
     */
    private volatile List<String> filters = new ArrayList<String>();
    private final Map<String, Boolean> excluded = new ConcurrentHashMap<String, Boolean>();
    private RecordingStream allocationStream;
    private long allocationFlushes;
    private long lastAllocations;

    private final ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
    private final List<MemoryPoolMXBean> pools = new ArrayList<MemoryPoolMXBean>();
    private final List<GarbageCollectorMXBean> collectors = ManagementFactory.getGarbageCollectorMXBeans();
    private final long[] lastGcTimes;
    private long lastTelemetry;
    private long lastCpuTime = -1;
    private final Map<String, Class<?>> loadedClasses = new HashMap<String, Class<?>>();
    private long classesScanned;
    /** Per thread: the monitor event that the samples see it in, since the sample that saw it begin. */
    private final Map<Long, Recording.MonitorEvent> waits = new HashMap<Long, Recording.MonitorEvent>();

    Recorder(Instrumentation inst) {
        this.inst = inst;
        long vmStart = ManagementFactory.getRuntimeMXBean().getStartTime();
        nanoBase = System.nanoTime() - (System.currentTimeMillis() - vmStart) * 1000000L;
        rec.vmStartMillis = vmStart;
        rec.vmName = System.getProperty("java.vm.name", "");
        rec.vmVersion = System.getProperty("java.vm.version", "");
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            boolean heap = pool.getType() == MemoryType.HEAP;
            long max = pool.getUsage().getMax();
            rec.infos.add(new Recording.Info(heap ? HEAP_USED : NON_HEAP_USED, pool.getName(), max));
            rec.infos.add(new Recording.Info(heap ? HEAP_COMMITTED : NON_HEAP_COMMITTED, pool.getName(), max));
            pools.add(pool);
        }
        lastGcTimes = new long[collectors.size()];
        for (int i = 0; i < collectors.size(); i++) {
            rec.infos.add(new Recording.Info(GC_ACTIVITY, collectors.get(i).getName(), 100));
            lastGcTimes[i] = collectors.get(i).getCollectionTime();
        }
        rec.infos.add(new Recording.Info(CPU_USAGE, "CPU usage", 100));
    }

    /** Microseconds since the start of the VM. */
    long now() {
        return (System.nanoTime() - nanoBase) / 1000;
    }

    void start() {
        lastTelemetry = System.nanoTime();
        lastCpuTime = processCpuTime();
        sampleThreads();
        sampleTelemetry();
        Thread thread = new Thread(this, THREAD_PREFIX + "_sampler");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops the recordings that a front end switches (CPU, method statistics, allocations, monitors). */
    void stopRecordings() {
        setCpuRecording(false);
        setMethodStatisticsRecording(false);
        setAllocationRecording(false);
        setMonitorRecording(false, 0, 0);
    }

    boolean isCpuRecording() {
        return cpuRecording;
    }

    void setCpuRecording(boolean recording) {
        cpuRecording = recording;
    }

    void setMethodStatisticsRecording(boolean recording) {
        statisticsRecording = recording;
    }

    void setThreadRecording(boolean recording) {
        threadRecording = recording;
    }

    void setTelemetryRecording(boolean recording) {
        telemetryRecording = recording;
    }

    void setFilters(List<String> filters) {
        this.filters = filters;
        excluded.clear();
    }

    /** Whether the session's filters leave the class out (see leavesOut). */
    boolean isExcluded(String className) {
        Boolean result = excluded.get(className);
        if (result == null) {
            result = Boolean.valueOf(leavesOut(filters, className));
            excluded.put(className, result);
        }
        return result.booleanValue();
    }

    /**
     * Whether filters (patterns, with a leading minus for an exclusive one) leave the class out, as
     * the front end's FilterList and FilterSet decide it: the last filter whose pattern begins the
     * class name decides; if none does, the first filter's mode does (an inclusive first filter
     * leaves out all other classes).
     */
    static boolean leavesOut(List<String> filters, String className) {
        boolean out = !filters.isEmpty() && !filters.get(0).startsWith("-");
        for (String filter : filters) {
            boolean exclusive = filter.startsWith("-");
            if (className.startsWith(exclusive ? filter.substring(1) : filter)) {
                out = exclusive;
            }
        }
        return out;
    }

    /** The frames of a stack whose classes the session's filters do not leave out. */
    private StackTraceElement[] shown(StackTraceElement[] stack) {
        if (filters.isEmpty()) {
            return stack;
        }
        List<StackTraceElement> frames = new ArrayList<StackTraceElement>(stack.length);
        for (StackTraceElement frame : stack) {
            if (!isExcluded(frame.getClassName())) {
                frames.add(frame);
            }
        }
        return frames.toArray(new StackTraceElement[frames.size()]);
    }

    synchronized boolean isAllocationRecording() {
        return allocationStream != null;
    }

    /**
     * Allocation recording streams the JVM's allocation samples into the recording, in a thread of
     * the agent; switched off, the stream is closed. Switched on, it returns once the stream's
     * recording runs, after a GC, so that each thread samples the first object it allocates from
     * then on (in a new allocation buffer).
     */
    synchronized void setAllocationRecording(boolean recording) {
        if (recording && allocationStream == null) {
            final RecordingStream stream = new RecordingStream();
            for (String sample : ALLOCATION_SAMPLES) {
                stream.enable(sample).withStackTrace();
                stream.onEvent(sample, new Consumer<RecordedEvent>() {
                    public void accept(RecordedEvent event) {
                        addAllocation(event);
                    }
                });
            }
            stream.onFlush(new Runnable() {
                public void run() {
                    synchronized (Recorder.this) {
                        allocationFlushes++;
                        Recorder.this.notifyAll();
                    }
                }
            });
            stream.onClose(new Runnable() {
                public void run() {
                    synchronized (Recorder.this) {
                        if (allocationStream == stream) {
                            allocationStream = null;
                        }
                        Recorder.this.notifyAll();
                    }
                }
            });
            final Thread thread = new Thread(new Runnable() {
                public void run() {
                    stream.start();
                }
            }, THREAD_PREFIX + "_allocations");
            thread.setDaemon(true);
            final CountDownLatch running = new CountDownLatch(1);
            FlightRecorderListener listener = new FlightRecorderListener() {
                public void recordingStateChanged(jdk.jfr.Recording started) {
                    if (Thread.currentThread() == thread && started.getState() == RecordingState.RUNNING) {
                        running.countDown();
                    }
                }
            };
            FlightRecorder.addListener(listener);
            thread.start();
            try {
                running.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            FlightRecorder.removeListener(listener);
            System.gc();
            allocationStream = stream;
        } else if (!recording && allocationStream != null) {
            allocationStream.close();
            allocationStream = null;
        }
    }

    /** Waits for the next flush of the allocation stream, which passes on the samples taken before it. */
    synchronized void awaitAllocations() {
        long flushes = allocationFlushes;
        while (allocationStream != null && allocationFlushes == flushes) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * One allocation sample of a thread of the program: the object's class and size, the bytes that it
     * stands for (the new allocation buffer, which the thread fills with objects like it before its
     * next sample, or the object alone outside one) and the allocating stack. Left out are the samples
     * of the agent's threads, those without a Java frame (the JVM's own, such as a compiler thread's or
     * the Attach Listener's) and those below a frame of JFR (its own threads' work, and the listener
     * calls of setAllocationRecording) or of JavaSide (the stand-in's work in a thread of the program).
     */
    private void addAllocation(RecordedEvent event) {
        RecordedThread thread = event.getThread();
        if (thread != null && thread.getJavaName() != null && thread.getJavaName().startsWith(THREAD_PREFIX) || event.getStackTrace() == null || event.getStackTrace().getFrames().isEmpty()) {
            return;
        }
        List<RecordedFrame> frames = new ArrayList<RecordedFrame>();
        for (RecordedFrame frame : event.getStackTrace().getFrames()) {
            String type = frame.getMethod().getType().getName();
            if (type.startsWith("jdk.jfr.") || type.equals(JavaSide.class.getName())) {
                return;
            }
            if (!isExcluded(type)) {
                frames.add(frame);
            }
        }
        long[] stack = new long[frames.size()];
        for (int i = 0; i < stack.length; i++) {
            RecordedMethod frame = frames.get(stack.length - 1 - i).getMethod();
            Recording.Method method = rec.method(frame.getType().getName(), frame.getName());
            if (method.signature.length() == 0) {
                method.signature = frame.getDescriptor();
            }
            stack[i] = method.id;
        }
        long size = event.getLong("allocationSize");
        long weight = event.hasField("tlabSize") ? event.getLong("tlabSize") : size;
        rec.addAllocation(rec.classId(event.getClass("objectClass").getName()), stack, weight / size, weight);
    }

    boolean isMonitorRecording() {
        return monitorRecording;
    }

    /**
     * Monitor recording keeps the blocked and waiting events (in us) at least as long as their
     * thresholds; switched off, the events going on end now and the thresholds stay.
     */
    void setMonitorRecording(boolean recording, int blockedThreshold, int waitingThreshold) {
        synchronized (rec) {
            if (recording) {
                rec.blockedThreshold = blockedThreshold;
                rec.waitingThreshold = waitingThreshold;
            }
            monitorRecording = recording;
            if (!recording) {
                long time = now();
                for (Recording.MonitorEvent event : new ArrayList<Recording.MonitorEvent>(rec.openMonitorEvents.values())) {
                    endMonitorEvent(event, time);
                }
            }
        }
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(cpuRecording || statisticsRecording ? CPU_INTERVAL_MILLIS : STATE_INTERVAL_MILLIS);
                sampleThreads();
                if (telemetryRecording && System.nanoTime() - lastTelemetry >= TELEMETRY_INTERVAL_MILLIS * 1000000L) {
                    sampleTelemetry();
                }
            } catch (InterruptedException e) {
                return;
            } catch (Throwable t) {
                // a failed sample is skipped; the next one is taken as usual
            }
        }
    }

    private void sampleThreads() {
        boolean cpu = cpuRecording;
        boolean statistics = statisticsRecording;
        boolean stacks = cpu || statistics;
        Map<Thread, StackTraceElement[]> all = Thread.getAllStackTraces();
        long time = now();
        Set<Long> alive = new HashSet<Long>();
        Map<Long, StackTraceElement[]> stacksById = new HashMap<Long, StackTraceElement[]>();
        synchronized (rec) {
            for (Map.Entry<Thread, StackTraceElement[]> entry : all.entrySet()) {
                Thread thread = entry.getKey();
                if (thread.getName().startsWith(THREAD_PREFIX)) {
                    continue;
                }
                StackTraceElement[] stack = entry.getValue();
                stacksById.put(thread.getId(), stack);
                int state = stateOf(thread.getState(), stack);
                if (state == Recording.DEAD) {
                    continue;
                }
                ThreadGroup group = thread.getThreadGroup();
                Recording.ThreadRec rec = this.rec.thread(Recording.threadId(thread.getId()), thread.getName(), group == null ? "" : group.getName(), time);
                alive.add(rec.id);
                if (threadRecording) {
                    rec.addState(state, time);
                }
                if (stacks && stack.length > 0) {
                    long dt = rec.lastSample > 0 && time - rec.lastSample < 1000000 ? time - rec.lastSample : CPU_INTERVAL_MILLIS * 1000;
                    this.rec.addSample(rec, methodIds(shown(stack)), state, time, dt, cpu, statistics);
                } else {
                    rec.lastSample = 0;
                }
            }
            for (Recording.ThreadRec rec : this.rec.threads.values()) {
                if (!alive.contains(rec.id) && !rec.isDead()) {
                    rec.addState(Recording.DEAD, time);
                    rec.end = time;
                }
            }
            sampleMonitors(time, stacksById);
        }
    }

    /** Follows which threads are blocked on or waiting for which monitor, from sample to sample. */
    private void sampleMonitors(long time, Map<Long, StackTraceElement[]> stacks) {
        long[] ids = new long[stacks.size()];
        int n = 0;
        for (Long id : stacks.keySet()) {
            ids[n++] = id.longValue();
        }
        Set<Long> seen = new HashSet<Long>();
        for (java.lang.management.ThreadInfo info : threadBean.getThreadInfo(ids, 0)) {
            if (info == null) {
                continue;
            }
            Long id = Recording.threadId(info.getThreadId());
            seen.add(id);
            Recording.MonitorEvent event = monitorEvent(info, time, stacks);
            Recording.MonitorEvent wait = waits.get(id);
            if (wait == null || event == null || !wait.sameWait(event.type, event.monitor, event.owner)) {
                waits.put(id, event);
            }
            if (!monitorRecording) {
                continue;
            }
            Recording.MonitorEvent open = rec.openMonitorEvents.get(id);
            if (open != null && event != null && open.sameWait(event.type, event.monitor, event.owner)) {
                continue;
            }
            if (open != null) {
                endMonitorEvent(open, time);
            }
            if (event != null) {
                rec.openMonitorEvents.put(id, event);
            }
        }
        for (Recording.MonitorEvent open : new ArrayList<Recording.MonitorEvent>(rec.openMonitorEvents.values())) {
            if (!seen.contains(open.waiting)) {
                endMonitorEvent(open, time);
            }
        }
        waits.keySet().retainAll(seen);
    }

    private void endMonitorEvent(Recording.MonitorEvent event, long time) {
        rec.openMonitorEvents.remove(event.waiting);
        event.duration = (int) Math.min(Integer.MAX_VALUE - 1, time - event.time);
        if (event.duration >= (event.type == 1 ? rec.blockedThreshold : rec.waitingThreshold)) {
            rec.monitorEvents.add(event);
        }
    }

    /**
     * The monitor a thread is blocked on (type 1) or waits for (type 2), since the given time,
     * with its stack and the owner's (innermost call first); null if it waits for none.
     */
    Recording.MonitorEvent monitorEvent(java.lang.management.ThreadInfo info, long since, Map<Long, StackTraceElement[]> stacks) {
        java.lang.management.LockInfo lock = info.getLockInfo();
        if (lock == null || info.getThreadName().startsWith(THREAD_PREFIX)) {
            return null;
        }
        int type;
        switch (info.getThreadState()) {
            case BLOCKED:
                type = 1;
                break;
            case WAITING:
            case TIMED_WAITING:
                type = 2;
                break;
            default:
                return null;
        }
        long owner = info.getLockOwnerId();
        return new Recording.MonitorEvent(type, since, lock.getIdentityHashCode(), rec.classId(lock.getClassName()),
            Recording.threadId(info.getThreadId()), owner < 0 ? 0 : Recording.threadId(owner),
            innermostFirst(stacks.get(info.getThreadId())), innermostFirst(stacks.get(owner)));
    }

    private long[] innermostFirst(StackTraceElement[] stack) {
        if (stack == null) {
            return new long[0];
        }
        long[] ids = methodIds(stack);
        for (int i = 0, j = ids.length - 1; i < j; i++, j--) {
            long id = ids[i];
            ids[i] = ids[j];
            ids[j] = id;
        }
        return ids;
    }

    /**
     * The threads blocked on or waiting for a monitor now, each since the sample that saw its wait
     * begin and with the time it has lasted so far.
     */
    List<Recording.MonitorEvent> currentMonitorEvents() {
        java.lang.management.ThreadInfo[] infos = threadBean.dumpAllThreads(false, false);
        Map<Long, StackTraceElement[]> stacks = new HashMap<Long, StackTraceElement[]>();
        for (java.lang.management.ThreadInfo info : infos) {
            stacks.put(info.getThreadId(), info.getStackTrace());
        }
        List<Recording.MonitorEvent> events = new ArrayList<Recording.MonitorEvent>();
        synchronized (rec) {
            for (java.lang.management.ThreadInfo info : infos) {
                Recording.MonitorEvent event = monitorEvent(info, now(), stacks);
                Recording.MonitorEvent wait = event != null ? waits.get(event.waiting) : null;
                if (wait != null && wait.sameWait(event.type, event.monitor, event.owner)) {
                    event = monitorEvent(info, wait.time, stacks);
                }
                if (event != null) {
                    event.duration = (int) Math.min(Integer.MAX_VALUE - 1, Math.max(0, now() - event.time));
                    events.add(event);
                }
            }
        }
        return events;
    }

    /** The stacks of all threads of the program now, outermost call first, their methods registered. */
    Map<Long, long[]> threadDump() {
        Map<Long, long[]> dump = new java.util.LinkedHashMap<Long, long[]>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (!entry.getKey().getName().startsWith(THREAD_PREFIX)) {
                dump.put(Recording.threadId(entry.getKey().getId()), methodIds(entry.getValue()));
            }
        }
        return dump;
    }

    /** The thread state in the wire's numbering; threads running in socket code are in net I/O. */
    static int stateOf(Thread.State state, StackTraceElement[] stack) {
        switch (state) {
            case BLOCKED:
                return Recording.BLOCKED;
            case WAITING:
            case TIMED_WAITING:
                return Recording.WAITING;
            case RUNNABLE:
                return stack.length > 0 && isNetIo(stack[0]) ? Recording.NET_IO : Recording.RUNNABLE;
            case NEW:
                return Recording.WAITING;
            default:
                return Recording.DEAD;
        }
    }

    private static boolean isNetIo(StackTraceElement frame) {
        if (!frame.isNativeMethod()) {
            return false;
        }
        String c = frame.getClassName();
        return c.equals("sun.nio.ch.Net") || c.equals("sun.nio.ch.SocketDispatcher") || c.startsWith("sun.nio.ch.EPoll")
            || c.startsWith("sun.nio.ch.KQueue") || c.startsWith("sun.nio.ch.WEPoll") || c.equals("sun.nio.ch.PollSelectorImpl")
            || c.startsWith("java.net.Socket") || c.startsWith("java.net.PlainSocketImpl") || c.startsWith("java.net.DualStackPlainSocketImpl");
    }

    /** The method ids of a stack, outermost call first. */
    long[] methodIds(StackTraceElement[] stack) {
        long[] ids = new long[stack.length];
        for (int i = 0; i < stack.length; i++) {
            StackTraceElement frame = stack[stack.length - 1 - i];
            Recording.Method method = rec.method(frame.getClassName(), frame.getMethodName());
            if (method.signature.length() == 0 && inst != null) {
                method.signature = signatureOf(frame.getClassName(), frame.getMethodName());
            }
            ids[i] = method.id;
        }
        return ids;
    }

    /**
     * The descriptor of a method when the loaded class has exactly one method of that name (a
     * stack frame does not tell overloads apart); otherwise empty.
     */
    private String signatureOf(String className, String methodName) {
        Class<?> c = loadedClasses.get(className);
        if (c == null && System.nanoTime() - classesScanned > 1000000000L) {
            classesScanned = System.nanoTime();
            for (Class<?> loaded : inst.getAllLoadedClasses()) {
                loadedClasses.put(loaded.getName(), loaded);
            }
            c = loadedClasses.get(className);
        }
        if (c == null) {
            return "";
        }
        try {
            if (methodName.equals("<clinit>")) {
                return "()V";
            }
            Executable found = null;
            Executable[] candidates = methodName.equals("<init>") ? c.getDeclaredConstructors() : c.getDeclaredMethods();
            for (Executable candidate : candidates) {
                if (candidate instanceof Constructor || candidate.getName().equals(methodName)) {
                    if (found != null) {
                        return "";
                    }
                    found = candidate;
                }
            }
            if (found == null) {
                return "";
            }
            StringBuilder b = new StringBuilder("(");
            for (Class<?> type : found.getParameterTypes()) {
                b.append(descriptor(type));
            }
            b.append(')');
            b.append(found instanceof java.lang.reflect.Method ? descriptor(((java.lang.reflect.Method) found).getReturnType()) : "V");
            return b.toString();
        } catch (Throwable t) {
            return "";
        }
    }

    private static String descriptor(Class<?> type) {
        if (type.isArray()) {
            return type.getName().replace('.', '/');
        }
        if (type.isPrimitive()) {
            if (type == boolean.class) return "Z";
            if (type == byte.class) return "B";
            if (type == char.class) return "C";
            if (type == short.class) return "S";
            if (type == int.class) return "I";
            if (type == long.class) return "J";
            if (type == float.class) return "F";
            if (type == double.class) return "D";
            return "V";
        }
        return "L" + type.getName().replace('.', '/') + ";";
    }

    /** All classes the JVM has loaded, registered by name. */
    List<String> loadedClassNames() {
        List<String> names = new ArrayList<String>();
        if (inst != null) {
            for (Class<?> c : inst.getAllLoadedClasses()) {
                names.add(c.getName());
            }
        }
        return names;
    }

    void sampleTelemetry() {
        long nanos = System.nanoTime();
        long wallMillis = Math.max(1, (nanos - lastTelemetry) / 1000000L);
        lastTelemetry = nanos;
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        int[] row = new int[12 + rec.infos.size()];
        row[0] = (int) (heap.getCommitted() / 1024);
        row[1] = (int) ((heap.getCommitted() - heap.getUsed()) / 1024);
        row[6] = 0;
        row[7] = ManagementFactory.getClassLoadingMXBean().getLoadedClassCount();
        synchronized (rec) {
            // the recorded objects (non-arrays, arrays) and those created a second; as the samples
            // do not tell when an object is collected, none is counted as freed
            Map<Long, String> names = rec.classNamesById();
            long allocations = 0;
            for (Map.Entry<Long, Recording.Node> entry : rec.allocations.entrySet()) {
                row[names.get(entry.getKey()).startsWith("[") ? 3 : 2] += entry.getValue().count[0];
                allocations += entry.getValue().count[0];
            }
            row[5] = (int) ((allocations - lastAllocations) * 1000 / wallMillis);
            lastAllocations = allocations;
            for (Recording.ThreadRec thread : rec.threads.values()) {
                int b = Recording.bucket(thread.state());
                if (b >= 0) {
                    row[8 + b]++;
                }
                long cpu = threadBean.isThreadCpuTimeSupported() ? threadBean.getThreadCpuTime(thread.id - 1) : -1;
                if (cpu > 0) {
                    thread.cpuTime = cpu / 1000;
                }
            }
        }
        int i = 12;
        for (MemoryPoolMXBean pool : pools) {
            MemoryUsage usage = pool.getUsage();
            row[i++] = (int) (usage.getUsed() / 1024);
            row[i++] = (int) (usage.getCommitted() / 1024);
        }
        for (int k = 0; k < collectors.size(); k++) {
            long gcTime = collectors.get(k).getCollectionTime();
            row[i++] = (int) Math.min(100, Math.max(0, (gcTime - lastGcTimes[k]) * 100 / wallMillis));
            lastGcTimes[k] = gcTime;
        }
        long cpuTime = processCpuTime();
        int processors = Runtime.getRuntime().availableProcessors();
        row[i] = lastCpuTime < 0 || cpuTime < 0 ? 0
            : (int) Math.min(100, Math.max(0, (cpuTime - lastCpuTime) / 10000L / wallMillis / processors));
        lastCpuTime = cpuTime;
        rec.addRow(now(), row);
    }

    private static long processCpuTime() {
        java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        if (os instanceof com.sun.management.OperatingSystemMXBean) {
            return ((com.sun.management.OperatingSystemMXBean) os).getProcessCpuTime();
        }
        return -1;
    }
}
