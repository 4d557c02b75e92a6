/*
 * Groups timed annotation payloads into numbered hotspot entries for one thread and serializes
 * them for reading. addAnnotations pulls payloads from a collector's map through a
 * PayloadCollector, stamps each one with the given start time and adds it to the entry whose key
 * equals it, creating and registering the entry on first sight. getHotspotRootsBytes and
 * getHotspotOrigins read the entries back. reset empties each entry's payloads and merged total
 * but keeps the entries, so an entry id stays tied to the same payload key for the life of the
 * instance. Each thread gets its own instance through a ThreadLocal, and none of the methods
 * synchronize.
 */
package com.zendeno.agent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to build the annotation hotspots information.
 */
final class AnnotationHotspots {

    /**
     * Created lazily the first time a thread calls getAnnotationHotspots, then reused by that
     * thread.
     */
    private static ThreadLocal annotationHotspots = new ThreadLocal() {
        protected Object initialValue() {
            return new AnnotationHotspots();
        }
    };

    /**
     * The first payload seen for an entry becomes its key, and later payloads that compare equal
     * find the same entry here.
     */
    private HashMap<TimedPayloadInfo, HotspotEntry> annotationToAnnotationEntries = new HashMap<TimedPayloadInfo, HotspotEntry>();
    /**
     * Holds the same entries as the map above, indexed by entry id, for serialization and for
     * lookups in getHotspotOrigins.
     */
    private HashMap<Integer, HotspotEntry> idToAnnotationEntries = new HashMap<Integer, HotspotEntry>();
    /**
     * Last id handed out; it is pre-incremented, so the first entry gets id 1, the second 2, and
     * so on.
     */
    private int currentId = 0;
    private PayloadCollector annotationMerger = new PayloadCollector();
    /**
     * Reused by every getHotspotRootsBytes call, which resets it first.
     */
    private ByteArrayOutputStream bos = new ByteArrayOutputStream();
    private DataOutputStream dos = new DataOutputStream(bos);

    /**
     * Returns the AnnotationHotspots instance for the current thread.
     */
    public static AnnotationHotspots getAnnotationHotspots() {
        return (AnnotationHotspots) annotationHotspots.get();
    }

    /**
     * Resets the annotation time hotspot entries.
     */
    public void reset(boolean delta) {
        // Only each entry's contents are cleared; entries stay in both maps and keep their ids.
        try {
            HotspotEntry he;
            for (Iterator<HotspotEntry> it = annotationToAnnotationEntries.values().iterator(); it.hasNext();) {
                he = it.next();
                he.reset(delta);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Adds the collected annotations to the hotspot entries.
     */
    public void addAnnotations(JavaCollector javaCollector, int type, long time, long[] threadIds) {
        try {
            // Restricts the collected payloads by the given thread ids and type; every element is
            // then cast to TimedPayloadInfo.
            Collection coll = annotationMerger.collectFiltered(javaCollector.map, threadIds, true, type);
            for (Iterator it = coll.iterator(); it.hasNext();) {
                TimedPayloadInfo tpi = (TimedPayloadInfo) it.next();
                // All payloads gathered in one call share this start time, which getHotspotOrigins
                // later reports per payload.
                tpi.setStartTime(time);
                HotspotEntry he = annotationToAnnotationEntries.get(tpi);
                if (he == null) {
                    he = new HotspotEntry(++currentId);
                    annotationToAnnotationEntries.put(tpi, he);
                    // Registered under both maps at once, so the two maps always hold the same set
                    // of entries.
                    idToAnnotationEntries.put(new Integer(he.entryId), he);
                }
                he.addPayload(tpi);
            }
            // Empties the merger so the next collection starts from nothing.
            annotationMerger.reset();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns the hotspot root entries since the last reset.
     */
    public byte[] getHotspotRootsBytes(int timeType) {
        try {
            // Output layout: root records (true, id, type and description) ended by false, then
            // origin records (true, id, count and time) ended by false.
            bos.reset();
            for (Iterator<HotspotEntry> it = idToAnnotationEntries.values().iterator(); it.hasNext();) {
                HotspotEntry he = it.next();
                he.writeRoots(dos);
            }
            dos.writeBoolean(false);
            for (Iterator<HotspotEntry> it = idToAnnotationEntries.values().iterator(); it.hasNext();) {
                HotspotEntry he = it.next();
                he.writeOrigins(dos, timeType);
            }
            dos.writeBoolean(false);
            
            // Returns null instead of throwing when writing fails.
            return bos.toByteArray();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the distinct origins of the time annotations since the last reset.
     * @param hotspotId the id of the entry point
     * @param timeType the kind of time to return
     * @return long[3][], first is start time, second is time depending on timeType parameter,
     *                    third is annotation count
     */
    public long[][] getHotspotOrigins(int hotspotId, int timeType) {
        try {
            // Returns null for an unknown id or on any error.
            HotspotEntry he = idToAnnotationEntries.get(new Integer(hotspotId));
            if (he != null) {
                List payloads = he.payloads;
                // One column per payload; for example, two payloads give three rows of length 2:
                // start times, times for timeType, and counts.
                long[][] res = new long[3][payloads.size()];
                for (int i = 0; i < payloads.size(); i++) {
                    TimedPayloadInfo tpi = (TimedPayloadInfo) payloads.get(i);
                    res[0][i] = tpi.getStartTime();
                    res[1][i] = tpi.getTime(timeType);
                    res[2][i] = tpi.getCount();
                }
                return res;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Collects the payloads added to one hotspot since the last reset, along with their running
     * merged total.
     */
    private static class HotspotEntry {

        int entryId;

        /**
         * Set once the entry's root record is written, so each root is sent only once until a
         * delta reset clears it.
         */
        boolean written = false;

        ArrayList<TimedPayloadInfo> payloads = new ArrayList<TimedPayloadInfo>();

        /**
         * Built from the first payload through the TimedPayloadInfo constructor, then merged with
         * each later payload.
         */
        TimedPayloadInfo merged;

        public HotspotEntry(int entryId) {
            this.entryId = entryId;
        }

        public void addPayload(TimedPayloadInfo tpi) {
            payloads.add(tpi);
            if (merged == null) {
                merged = new TimedPayloadInfo(tpi);
            } else {
                merged.merge(tpi);
            }
        }

        /**
         * A non-delta reset leaves written set, so a root already sent is not sent again.
         */
        public void reset(boolean delta) {
            merged = null;
            payloads.clear();
            if (delta) {
                written = false;
            }
        }

        /**
         * Identity rests on the entry id alone, matching hashCode.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof HotspotEntry) {
                HotspotEntry hs2 = (HotspotEntry) o;
                return entryId == hs2.entryId;
            }
            return false;
        }

        public int hashCode() {
            return entryId;
        }

        public void writeRoots(DataOutputStream dos) throws IOException {
            if (written) {
                return;
            }
            // An entry with nothing merged writes nothing and stays unwritten, so its root goes
            // out once it has data.
            if (merged != null) {
                written = true;
                dos.writeBoolean(true);
                dos.writeInt(entryId);
                merged.writeTypeAndDescription(dos);
            }
        }

        public void writeOrigins(DataOutputStream dos, int timeType) throws IOException {
            // Unlike roots, origins are written on every call for each entry that has merged data.
            if (merged != null) {
                dos.writeBoolean(true);
                dos.writeInt(entryId);
                merged.writeCountAndTime(dos, timeType);
            }
        }

    }

}
