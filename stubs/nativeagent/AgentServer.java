/*
 * Stand-in for the native profiling library (the JVMTI agent library, not in the tree): the socket
 * that a front end connects to, on the loopback address and the port the session gives. In the
 * profiled JVM it serves one front end after the other from the live Recorder (none in offline
 * mode); for a snapshot that the front end opens, it serves that one connection from the recording
 * read from the file. It holds the session the agent runs for (its id and the settings file that
 * holds it, from the options or from the front end) and saves the snapshots that the program asks
 * for through the agent's Java side.
 */
package nativeagent;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

final class AgentServer {
    /** AgentState ids. */
    static final int UNINITIALIZED = 1, INITIALIZED = 2;

    final Recording rec;
    /** Null when a snapshot is served. */
    final Recorder recorder;
    private final ServerSocket serverSocket;

    private int agentState;
    private boolean sessionOpen;
    private boolean frontEndSettings;
    private boolean vmExiting;
    private boolean exitReported;
    /** The session's id (0 while none is known) and settings file, as ProfilingConfig carries them. */
    private int sessionId;
    private byte[] exportPath = new byte[0];
    /** An HPROF dump that the program triggered, for the snapshots the agent saves; reported once. */
    private String heapDump;
    private boolean heapDumpReported = true;

    /** A negative port opens no socket (offline mode). */
    AgentServer(Recording rec, Recorder recorder, int port, boolean initialized) throws IOException {
        this.rec = rec;
        this.recorder = recorder;
        this.agentState = initialized ? INITIALIZED : UNINITIALIZED;
        serverSocket = port < 0 ? null : new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
    }

    int getPort() {
        return serverSocket.getLocalPort();
    }

    long now() {
        return recorder != null ? recorder.now() : rec.endTime;
    }

    synchronized int getAgentState() {
        return agentState;
    }

    /** VmState id: LIVE until the VM exits, DEAD then and for a snapshot. */
    synchronized int getVmState() {
        return recorder != null && !vmExiting ? 1 : 2;
    }

    /** The VM state was sent; once it tells the exit, the exiting VM may go on. */
    synchronized void vmStateSent(int state) {
        if (state == 2) {
            exitReported = true;
            notifyAll();
        }
    }

    /**
     * Called when the profiled program ends: a connected front end learns it from its next poll of
     * the VM state (within a few seconds) before the VM goes away.
     */
    synchronized void vmExiting() {
        vmExiting = true;
        long end = System.currentTimeMillis() + 5000;
        while (sessionOpen && !exitReported && System.currentTimeMillis() < end) {
            try {
                wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private synchronized void setSessionOpen(boolean open) {
        sessionOpen = open;
        // a front end's settings last as long as its connection: the next one sets the agent up anew;
        // detaching stops profiling, so the next one finds nothing recording
        if (!open && frontEndSettings) {
            agentState = UNINITIALIZED;
            if (recorder != null) {
                recorder.stopRecordings();
            }
        }
        notifyAll();
    }

    /**
     * The profiling settings of the front end (ProfilingConfig.writeTo): the session's id and
     * settings file; the agent is set up anew, without the CPU data recorded before them.
     */
    void setParameters(DataInputStream in) throws IOException {
        int sessionId = in.readInt();
        byte[] path = new byte[in.readInt()];
        in.readFully(path);
        // the description (the licence key) is checked by the front end that sends it
        in.readUTF();
        useSession(sessionId, new String(path, StandardCharsets.UTF_8));
        rec.clearCpuData();
        synchronized (this) {
            agentState = INITIALIZED;
            frontEndSettings = true;
            notifyAll();
        }
    }

    /**
     * The session the agent runs for: its filters apply to what is recorded from now on, and the
     * agent's Java side reads its triggers (again, if it had read another session's).
     */
    void useSession(int sessionId, String configFile) {
        boolean changed;
        synchronized (this) {
            changed = this.sessionId != 0 && (this.sessionId != sessionId || !configFile.equals(getConfigFile()));
            this.sessionId = sessionId;
            exportPath = configFile.getBytes(StandardCharsets.UTF_8);
        }
        if (recorder != null) {
            recorder.setFilters(JavaSide.filters(sessionId, configFile));
        }
        if (changed) {
            JavaSide.updateConfig();
        }
    }

    private String getConfigFile() {
        return new String(exportPath, StandardCharsets.UTF_8);
    }

    /** Agent.getConfig: the session's id, 0 while none is known, and the name of its settings file. */
    synchronized int getConfig(String[] nameAndXml) {
        nameAndXml[0] = getConfigFile();
        return sessionId;
    }

    /** The settings the agent runs with, as ProfilingConfig.readFrom reads them. */
    synchronized void writeParameters(DataOutputStream out) throws IOException {
        out.writeInt(sessionId);
        out.writeInt(exportPath.length);
        out.write(exportPath);
    }

    /** Waits until a front end has set the agent up. */
    synchronized void awaitParameters() throws InterruptedException {
        while (agentState != INITIALIZED) {
            wait();
        }
    }

    /** The agent's part of a snapshot file: its length, then the recording. */
    byte[] snapshotData() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (recorder != null) {
            // a snapshot shows all objects and the monitors in use as they were when it was saved,
            // and the allocations sampled before
            recorder.awaitAllocations();
            rec.heapHistogram = HeapTools.histogram(rec);
            rec.currentMonitorEvents = recorder.currentMonitorEvents();
        }
        synchronized (rec) {
            rec.endTime = now();
            rec.write(out);
        }
        out.flush();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(data);
        dataOut.writeLong(bytes.size());
        bytes.writeTo(dataOut);
        dataOut.flush();
        return data.toByteArray();
    }

    /**
     * Saves a snapshot file as the front end opens it: the agent's part, then, since no front end
     * writes its part, the settings file that holds the session and the session's id in the form a
     * snapshot carries them (Snapshot.readXml), the seconds recorded, then the HPROF dump that the
     * program triggered.
     */
    void saveSnapshot(String file) throws IOException {
        byte[] data = snapshotData();
        String configFile;
        int sessionId;
        String dump;
        synchronized (this) {
            configFile = getConfigFile();
            sessionId = this.sessionId;
            dump = heapDump;
        }
        byte[] settings = configFile.length() > 0 && new File(configFile).isFile() ? Files.readAllBytes(new File(configFile).toPath())
            : "<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><sessions/></config>".getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file)));
        try {
            out.write(data);
            out.writeBoolean(true);
            out.writeInt(sessionId);
            out.writeInt(settings.length);
            out.write(settings);
            out.writeInt((int) (now() / 1000000));
            if (dump != null) {
                InputStream in = new FileInputStream(dump);
                try {
                    in.transferTo(out);
                } finally {
                    in.close();
                }
            }
        } finally {
            out.close();
        }
    }

    /**
     * A heap dump that the program triggers: an HPROF dump kept for the snapshots the agent saves,
     * and reported to a connected front end, whose heap walker takes one of its own then.
     */
    void triggerHeapDump() {
        String dump = HeapTools.heapDump(rec);
        if (dump != null) {
            new File(dump).deleteOnExit();
        }
        synchronized (this) {
            if (heapDump != null) {
                new File(heapDump).delete();
            }
            heapDump = dump;
            heapDumpReported = false;
        }
    }

    /** Whether a heap dump was triggered since this was last asked. */
    synchronized boolean takeHeapDumpReport() {
        boolean triggered = !heapDumpReported;
        heapDumpReported = true;
        return triggered;
    }

    /** Serves front ends until one asks to end the VM, which then exits. */
    void serveLive() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                setSessionOpen(true);
                if (!new AgentSession(this, socket).run()) {
                    setSessionOpen(false);
                    System.err.println("ZendeNo> The profiled VM is ended by the front end.");
                    System.exit(0);
                }
            } catch (IOException e) {
                // the front end went away; wait for the next one
            }
            setSessionOpen(false);
        }
    }

    /** Serves the one connection of the front end that opened a snapshot. */
    void serveOnce() throws IOException {
        try {
            Socket socket = serverSocket.accept();
            try {
                new AgentSession(this, socket).run();
            } catch (IOException e) {
                // the front end closed the snapshot
            }
        } finally {
            serverSocket.close();
        }
    }
}
