/*
 * Loads an HPROF heap dump in two passes. The first walks the top-level records. It keeps UTF-8
 * strings by id and class load records by class id. For each heap dump segment it stores the start
 * and length, counts objects, collects their ids and keeps the GC root records. After class sizes
 * are computed and initialize runs, the second pass rereads every stored segment to load, filter
 * and index each item. visit replays the same segments for other visitors, and getRecord answers
 * requests a heap dump has no data for with empty replies.
 */
package com.zendeno.core.hprof;

import com.zendeno.core.comm.Request;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.events.ProgressState;
import com.zendeno.core.comm.internal.CommunicationThread;
import com.zendeno.core.comm.messages.AllocationHotspotsResponse;
import com.zendeno.core.comm.messages.AllocationTreeResponse;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.CpuHotspotsMessage;
import com.zendeno.core.comm.messages.CpuTreeResponse;
import com.zendeno.core.comm.messages.EmptyReply;
import com.zendeno.core.comm.messages.NamedMapResponse;
import com.zendeno.core.comm.messages.SnapshotResponse;
import com.zendeno.core.comm.messages.ThreadSetReply;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.heap.HeapObjectList;
import com.zendeno.core.heap.IdMapper;
import com.zendeno.core.hprof.dump.constants.RecordTags;
import com.zendeno.core.hprof.dump.records.GcRootRecord;
import com.zendeno.core.hprof.dump.records.LoadClassRecord;
import com.zendeno.core.hprof.heap.ExtraRecord;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.collection.base.store.ArrayLongStore;
import com.zendeno.core.collection.base.store.LongList;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.collection.base.map.HashObjectMap;
import com.zendeno.core.collection.base.set.IdBitmap;
import com.zendeno.core.primitive.LongStoreFactory;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class HprofHeapReader extends HeapDumpReader{
    //~ Struktur-Variablen -------------------------------------------------------------------------

    private ClassLookup<String> strings;

    public static boolean DEBUG = true;

    /**
     * Parallel lists: the same index gives a segment's body start and its length in bytes.
     */
    private LongList segmentStarts;
    private LongList segmentLengths;

    /**
     * Body start of the first heap dump segment, -1 until one is seen; scan progress counts from
     * here.
     */
    private long firstSegmentStart = -1;

    //~ Konstruktoren ------------------------------------------------------------------------------

    public HprofHeapReader(File heaDumpRawFile, CommunicationThread thread, boolean partial, boolean useLazyDataStore) throws IOException {
        // Heap ids are used as they are; the id size of 0 is replaced by the header's value when
        // readHeader sets it on the store.
        super(heaDumpRawFile, thread, new IdMapper() {
            public long resolveId(long id) {
                return id;
            }
        }, 0, new HprofRecordTypeReader(), partial, useLazyDataStore);
    }

    //~ Methoden -----------------------------------------------------------------------------------

    @Override
    protected void load() throws IOException {
        long dataStart = HprofHeader.readHeader(store);
        eager = true;
        store.setPosition(dataStart);
        boolean classMapInitialized = false;
        strings = new HashObjectMap<String>();
        segmentStarts = new ArrayLongStore();
        segmentLengths = new ArrayLongStore();
        ClassLookup classes = getClasses();
        final IdBitmap ids = LongStoreFactory.createSizedLongSet(getSnapshotId(), 4000000,
                4000000);

        long length = store.getLength();
        while (store.getPosition() < length) {
            // Each top-level record starts with a tag byte, a 4-byte time and a 4-byte length.
            byte tag = store.readByte();
            store.skipBytes(4); // time
            // The mask reads the length as unsigned, so the bytes FF FF FF F0 give 4294967280
            // instead of -16.
            long recordLength = store.readInt() & 0xFFFFFFFFL;
            switch (tag) {
            case RecordTags.STRING_IN_UTF8: //string
                long id = store.readPointer();             
                // The text is the body after the id: with 8-byte ids, a record of length 20 holds
                // 12 bytes of text.
                strings.put(id, readStringValue((int)recordLength - store.getPointerSize()));
                break;
            case RecordTags.LOAD_CLASS: //load class
                LoadClassRecord classRecord = new LoadClassRecord(this, classes);
                classes.put(classRecord.getClassId(), classRecord);
                break;
    
            case RecordTags.HEAP_DUMP: //heap dump
            case RecordTags.HEAP_DUMP_SEGMENT: //heap dump segment
                if (firstSegmentStart == -1) {
                    firstSegmentStart = store.getPosition();
                }
                // The class map is set up once, just before the first segment is scanned, after
                // the strings and classes that precede it have been read.
                if (!classMapInitialized) {
                    initClassMap();
                    classMapInitialized = true;
                }
                scanSegment(recordLength, ids);
                break;
            default:
                store.skipTo(recordLength);
                break;
            }
        }

        // Sizes are computed for every cached class after the whole file is scanned and before any
        // item is loaded.
        for (ClassInfo info : agent.getSessionState().getClassCache().values()) {
        	info.computeSizes(getSnapshotId());
        }
        
        ProgressState progressState = initialize();

        HeapObjectList livespan = newSet(false);
        long count = 0;
        // count carries over from one segment to the next, so progress runs over all objects
        // rather than restarting per segment.
        for (int i = 0; i < segmentStarts.size(); i++) {
            count = readSegmentItems(segmentStarts.get(i), segmentLengths.get(i),
                    livespan, ids, count, progressState);
        }
        // Each GC root record collected in the first pass adds its id to the reference store under
        // 1.
        for (ExtraRecord extraItem : extraItems) {
            referenceStore.addReference(1, extraItem.getId(), false);
        }

    }

    /**
     * Reads exactly length bytes from the current position and decodes them as UTF-8; the checked
     * exception becomes unchecked because every Java platform supports UTF-8.
     */
    private String readStringValue(int length) {
		byte[] data = new byte[length];
		store.readFully(data);
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
    }

    @Override
    public void visit(HeapVisitor visitor) throws IOException {
        for (int i = 0; i < segmentStarts.size(); i++) {
            long start = segmentStarts.get(i);
            long length = segmentLengths.get(i);
            readItems(start, length, false, visitor);
        }
    }

    /**
     * Called with the store at the segment body; stores start and length for the second pass, then
     * counts items and collects their ids and root records.
     */
    private void scanSegment(long length, final IdBitmap ids) throws IOException {
        final long start = store.getPosition();

        segmentStarts.add(start);
        segmentLengths.add(length);

        readItems(start, length, true, new HeapVisitor() {
            public void visitItem(HeapItem item) {
                objectCount++;
                ids.add(item.getHeapId());
       		}
            public void visitExtra(ExtraRecord extra) {
                extraItems.add(extra);
            }
        });
    }

    private long readSegmentItems(long start, long length, HeapObjectList livespan, IdBitmap ids, long count, ProgressState progressState) throws IOException {
        HeapDumpReader.ReferenceSink sink = new HeapDumpReader.ReferenceSink(ids);

        store.setPosition(start);
        // One record object is reused for every root in this pass, since none is kept.
        GcRootRecord extraRecord = new GcRootRecord();
        while (store.getPosition() - start < length) {
            byte tag = store.readByte();
            // The tag is peeked and the position stepped back, so both readers start at the tag
            // byte.
            store.setPosition(store.getPosition()-1);

            // Tags below 0x20 are read as GC root records; tag is a signed byte, so values of 0x80
            // and up are negative and take this branch as well.
            if (tag < 0x20) {
                extraRecord.read(this);
            } else {
                count++;
                reportProgress(progressState, count * 100 / objectCount);
                long offset = store.getPosition();
                HeapItem item = loadRootFiltered(sink);
                // Unlike the DefaultHeapDump load, every item goes into livespan whatever addItem
                // returns.
                addItem(item, true, false);
                fillInstance(item, true);
                livespan.addObject(item);
                // offset is the item's tag position, stored as the key of its entry.
                getEntryById(item.getHeapId()).setKey(offset);
            }
        }
        return count;
    }

    /**
     * Walks one segment from start until length bytes are consumed, handing each root record or
     * object to the visitor.
     */
    private void readItems(long start, long length,boolean reportProgress, HeapVisitor visitor) throws IOException {
        store.setPosition(start);
        while (store.getPosition() - start < length) {
            if (reportProgress) {
                // Progress is measured as a percentage of the whole store, counting from the first
                // segment's start.
                reportProgress(ProgressState.SCANNING_HEAP_DUMP, (store.getPosition() - firstSegmentStart) * 100 / store.getLength());
            }

            byte tag = store.readByte();
            store.setPosition(store.getPosition()-1);

            if (tag < 0x20) {
                // A new record per root is needed because scanSegment's visitor keeps each one in
                // extraItems.
                GcRootRecord extraRecord = new GcRootRecord();
                extraRecord.read(this);
                visitor.visitExtra(extraRecord);
            } else {
                HeapItem value = loadRoot();
                visitor.visitItem(value);
            }
        }
    }

    @Override
    public BaseReply getRecord(RequestType requestType, Request request) throws IOException {
        // A reply from the base class wins. The class data, allocation, thread, CPU and telemetry
        // requests, which a heap dump has no data for, get the replies of a snapshot without that
        // data.
        BaseReply reply = super.getRecord(requestType, request);

        if (reply != null) {
            return reply;
        }
        switch (requestType) {
            case GET_INTERCEPTION_DESCRIPTIONS:
            	 return new NamedMapResponse(true);
            case GET_CLASSES:
            	 return new EmptyReply();
            case ALLOCATION_UPDATE:
            	 return new AllocationTreeResponse();
            case ALLOCATION_HOTSPOT_UPDATE:
            	 return new AllocationHotspotsResponse();
            case THREAD_DESCRIPTIONS:
            	 return new ThreadSetReply();
            case INVOCATION_TREE_UPDATE:
            	 return new CpuTreeResponse();
            case HOTSPOT_TREE_UPDATE:
            	 return new CpuHotspotsMessage();
            case TELEMETRY_DATA:
            	 return new SnapshotResponse(agent);
            default:
            	break;
        }
        return null;
    }

    @Override
    public void writeRecord(BaseReply reply) {

    }

    @Override
    public boolean isValid(RequestType requestType, Request request) {
        return super.isValid(requestType, request);
    }

    @Override
    protected void releaseFile() {
        store.releaseBuffers();
    }

    /**
     * Ids with no string record give "unknown" instead of null.
     */
    public String getString(long id) {
    	String value = strings.get(id);
    	if (value != null) {
    		return value;
    	}
    	else {
    		return "unknown";
    	}
    }
}
