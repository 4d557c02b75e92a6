package com.zendeno.core.comm.messages;

import com.zendeno.agent.JavaCollector;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.internal.LoadPerformer;
import com.zendeno.core.heap.IdMapper;
import com.zendeno.core.primitive.LongLongHashMap;
import com.zendeno.core.timeline.Snapshot;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Answer to GET_LOAD_DATA when a file is loaded: whether loading failed, the format version of the
 * snapshot and the file its heap dump was written to. The loader hands these over through its
 * collector, followed by the part of the snapshot that the front end wrote, which is read into the
 * snapshot model; the collector's map translates the ids of the file into the ids of the loaded
 * data. Nothing but the reply header is read from the stream.
 */
public class DumpFileReply extends BaseReply implements IdMapper {

    private final Snapshot snapshot;
    private final LoadPerformer performer;
    private boolean complete;
    private int formatVersion;
    private File dumpFile;

    public DumpFileReply(Snapshot snapshot, LoadPerformer performer) {
        this.snapshot = snapshot;
        this.performer = performer;
        // A null performer leaves the file unknown, and resolveId then returns every id unchanged.
        this.dumpFile = performer == null ? null : performer.getFile();
    }

    public boolean hasCallTree() {
        return true;
    }

    /**
     * An empty collector means that the loader could not read the file.
     */
    public void read(DataInputStream2 in) throws IOException {
        super.read(in);
        JavaCollector collector = performer.getJavaCollector();
        // With nothing collected, complete is set to true, which this class uses to mean the load
        // failed.
        if (collector.bos.size() == 0) {
            complete = true;
            return;
        }
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(collector.bos.toByteArray()));
        // The fields come in a fixed order: flag, format version, path, then snapshot data.
        complete = data.readBoolean();
        formatVersion = data.readInt();
        String path = data.readUTF();
        // An empty path stands for no dump file.
        dumpFile = path.length() == 0 ? null : new File(path);
        // Snapshot data follow only when the load succeeded. The format version tells the snapshot
        // how to read them.
        if (!complete) {
            snapshot.read(data, formatVersion, threadMap(collector));
        }
    }

    /**
     * Builds a fresh map on each call from the collector's entries.
     */
    private static LongLongHashMap threadMap(JavaCollector collector) {
        LongLongHashMap map = new LongLongHashMap();
        for (Object o : collector.getMap().entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // Keys and values may be any Number type; they are widened to long.
            map.put(((Number) entry.getKey()).longValue(), ((Number) entry.getValue()).longValue());
        }
        return map;
    }

    /**
     * Ids that the collector does not map stay as they are.
     */
    public long resolveId(long id) {
        if (performer != null) {
            Object mapped = performer.getJavaCollector().getMap().get(id);
            // A missing entry or a value that is not a Number leaves the id as it is.
            if (mapped instanceof Number) {
                return ((Number) mapped).longValue();
            }
        }
        return id;
    }

    /**
     * True when the file could not be loaded.
     */
    public boolean isComplete() {
        return complete;
    }

    public int getFormatVersion() {
        return formatVersion;
    }

    public File getDumpFile() {
        return dumpFile;
    }

    public Snapshot getSnapshot() {
        return snapshot;
    }
}
