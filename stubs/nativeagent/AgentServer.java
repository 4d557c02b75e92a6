/*
 * Stand-in for the native profiling library (the JVMTI agent library, not in the tree): the socket
 * that a front end connects to, on the loopback address and the port the session gives. In the
 * profiled JVM it serves one front end after the other from the live Recorder; for a snapshot that
 * the front end opens, it serves that one connection from the recording read from the file.
 */
package nativeagent;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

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
    private int protocolVersion;
    private byte[] exportPath = new byte[0];

    AgentServer(Recording rec, Recorder recorder, int port, boolean initialized) throws IOException {
        this.rec = rec;
        this.recorder = recorder;
        this.agentState = initialized ? INITIALIZED : UNINITIALIZED;
        serverSocket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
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
        // a front end's settings last as long as its connection: the next one sets the agent up anew
        if (!open && frontEndSettings) {
            agentState = UNINITIALIZED;
        }
        notifyAll();
    }

    /** The profiling settings of the front end (ProfilingConfig.writeTo): the agent is set up. */
    synchronized void setParameters(DataInputStream in) throws IOException {
        protocolVersion = in.readInt();
        exportPath = new byte[in.readInt()];
        in.readFully(exportPath);
        // the description (the licence key) is checked by the front end that sends it
        in.readUTF();
        agentState = INITIALIZED;
        frontEndSettings = true;
        notifyAll();
    }

    /** The settings the agent runs with, as ProfilingConfig.readFrom reads them. */
    synchronized void writeParameters(DataOutputStream out) throws IOException {
        out.writeInt(protocolVersion);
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
