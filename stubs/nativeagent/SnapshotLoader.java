/*
 * Stand-in for the native profiling library's snapshot loading (the native
 * com.zendeno.core.comm.internal.LoadPerformer.loadSnapshot, which the JNI shim in native/ forwards
 * here; the library is not in the tree). A snapshot file, gzipped, holds the agent's recording
 * (written on SAVE_SNAPSHOT, behind its length), then the front end's part (Snapshot.write) and
 * the heap dump the front end had open, if any. The loader hands the front end's part to the
 * collector behind the load result, writes the heap dump to the given temporary file and answers
 * the front end's connection on the given port from the recording, as the agent did (its
 * telemetry rows only where the front end's part carries no telemetry of its own).
 */
package nativeagent;

import com.zendeno.agent.JavaCollector;
import com.zendeno.core.charts.TelemetryType;
import com.zendeno.core.primitive.LongLongHashMap;
import com.zendeno.core.timeline.Snapshot;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public final class SnapshotLoader {
    /** The snapshot format version of the front end's part: Snapshot.write writes the newest. */
    static final int SNAPSHOT_VERSION = 19;

    private SnapshotLoader() {
    }

    /**
     * Called through LoadPerformer.loadSnapshot(fileName, port, outputMode, collector, configFile,
     * tempFile). Returns when the front end has closed the snapshot; false would be a licence
     * failure, which this loader does not check.
     */
    public static boolean loadSnapshot(String fileName, int port, int outputMode, JavaCollector collector,
                                       String configFile, String tempFile) {
        Recording rec;
        try {
            rec = read(fileName, collector, tempFile);
        } catch (IOException e) {
            System.err.println("ZendeNo> The snapshot " + fileName + " could not be read: " + e.getMessage());
            // an empty collector tells the front end that the file could not be loaded
            collector.bos.reset();
            rec = new Recording();
        }
        try {
            new AgentServer(rec, null, port, true).serveOnce();
        } catch (IOException e) {
            System.err.println("ZendeNo> The snapshot could not be served on port " + port + ": " + e.getMessage());
        }
        return true;
    }

    static Recording read(String fileName, JavaCollector collector, String tempFile) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(fileName));
        try {
            try {
                in = new BufferedInputStream(new GZIPInputStream(in));
            } catch (IOException e) {
                in.close();
                in = new BufferedInputStream(new FileInputStream(fileName));
            }
            DataInputStream data = new DataInputStream(in);
            byte[] agentPart = new byte[(int) data.readLong()];
            data.readFully(agentPart);
            Recording rec = Recording.read(new DataInputStream(new ByteArrayInputStream(agentPart)));

            // the front end's part ends where reading it as the snapshot model does ends
            Tee tee = new Tee(in);
            Snapshot part = new Snapshot(null, null);
            part.read(new DataInputStream(tee), SNAPSHOT_VERSION, new LongLongHashMap());
            // a front end shows the telemetry that its part carries (Snapshot.write: its feeds) in
            // place of the recording's rows; the settings file the agent writes in its place has none
            if (part.getFeeds()[TelemetryType.HEAP_STATISTICS.ordinal()].getEnd() != Integer.MIN_VALUE) {
                rec.rowTimes.clear();
                rec.rows.clear();
            }

            if (tempFile != null) {
                OutputStream heapDump = new FileOutputStream(tempFile);
                try {
                    byte[] buffer = new byte[65536];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        heapDump.write(buffer, 0, n);
                    }
                } finally {
                    heapDump.close();
                }
            }

            collector.dos.writeBoolean(false);
            collector.dos.writeInt(SNAPSHOT_VERSION);
            collector.dos.writeUTF("");
            tee.copy.writeTo(collector.dos);
            collector.dos.flush();
            for (Long id : rec.threads.keySet()) {
                collector.map.put(id, id);
            }
            return rec;
        } finally {
            in.close();
        }
    }

    /** Keeps a copy of what is read through it. */
    private static final class Tee extends FilterInputStream {
        final ByteArrayOutputStream copy = new ByteArrayOutputStream();

        Tee(InputStream in) {
            super(in);
        }

        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                copy.write(b);
            }
            return b;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) {
                copy.write(b, off, n);
            }
            return n;
        }

        public long skip(long n) throws IOException {
            long skipped = 0;
            while (skipped < n && read() >= 0) {
                skipped++;
            }
            return skipped;
        }
    }
}
