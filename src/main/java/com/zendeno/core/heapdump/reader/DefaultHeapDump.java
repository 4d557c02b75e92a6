/*
 * Loads a heap dump stored in the reader's own layout: a header of id size, flags and an excluded
 * tag, then records that each follow a true boolean, ending at a false one. load makes two passes
 * from the same start position. The first runs through visit to count objects, collect their ids
 * and keep the extra records. The second loads each item through a reference sink built from those
 * ids and stores the item's offset. onItemLoaded, when a writable agent is present, asks it for an
 * item's primitive values and merges them into the item's field values.
 */
package com.zendeno.core.heapdump.reader;

import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.events.ProgressState;
import com.zendeno.core.comm.internal.CommunicationThread;
import com.zendeno.core.comm.message.SnapshotInfoRequest;
import com.zendeno.core.comm.messages.TimedValuesResponse;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.heap.HeapObjectList;
import com.zendeno.core.heap.IdMapper;
import com.zendeno.core.hprof.heap.ExtraRecord;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.heapdump.ReferenceKind;
import com.zendeno.core.collection.base.set.IdBitmap;
import com.zendeno.core.primitive.LongStoreFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class DefaultHeapDump extends HeapDumpReader{
    //~ Constructors -------------------------------------------------------------------------------

    public DefaultHeapDump(File file, CommunicationThread server, IdMapper mapper, int idSize) throws IOException {
        // The two false flags sit where HprofHeapReader passes its partial and useLazyDataStore
        // arguments to the same base constructor.
        super(file, server, mapper, idSize, new DefaultRecordReader(), false, false);
    }

    //~ Methods ------------------------------------------------------------------------------------

    @Override
    protected void load() throws IOException {
        initClassMap();
        final long length = file.length();
        store.setPosition(0);
        // An empty store skips the whole load, so no items are read.
        if (store.getLength() > 0) {
            // The header values must be read in this order, since each read moves the store
            // position; the first int replaces the id size given to the constructor.
            store.setIdSize(store.readInt());

            dirty = store.readBoolean();
            eager = store.readBoolean();
            partial = store.readBoolean();
            cacheEnabled = store.readBoolean();
            filtering = store.readBoolean();
            excludedTag = store.readPointer();

            // Holds the heap id of every item seen in the first pass; the reference sink of the
            // second pass is built from it.
            final IdBitmap ids = LongStoreFactory.createSizedLongSet(getSnapshotId(), 4000000, 4000000);

            visit(new HeapDumpReader.HeapVisitor() {
                public void visitItem(HeapItem item) throws IOException {
                    // Progress here is the store position as a percentage of the file length.
                    reportProgress(ProgressState.SCANNING_HEAP_DUMP, store.getPosition() * 100 / length);
                    objectCount++;
                    ids.add(item.getHeapId());
                }

                public void visitExtra(ExtraRecord extra) {
                    reportProgress(ProgressState.SCANNING_HEAP_DUMP, store.getPosition() * 100 / length);
                    // Each extra is kept, which is why visit creates a new ExtraRecord for every
                    // extra instead of reusing one.
                    extraItems.add(extra);
                }
            });

            ProgressState progressState = initialize();
            ReferenceSink sink = new ReferenceSink(ids);

    		long count = 0;

            HeapObjectList livespan = newSet(false);

            // One instance is reused for every extra in this pass, since what it reads is not
            // kept; the extras used below come from the first pass.
            ExtraRecord extraRecord = new ExtraRecord();

            store.setPosition(9 + getSnapshotId());
            while (store.readBoolean()) {
                int type = store.readUnsignedByte();
                // The type byte is only peeked: stepping back one byte leaves the position at the
                // record start, where both extraRecord.read and loadRootFiltered begin.
                store.setPosition(store.getPosition() - 1);

                if (type >= ReferenceKind.INSTANCES.getId()) {
                    extraRecord.read(this);
                } else {
                    ++count;

                    // count starts at 1 for the first item, so with 200 objects the 50th item
                    // reports 25.
                    reportProgress(progressState, count * 100 / objectCount);

                    // Taken before the item is read, so the key stored below points at the item's
                    // first byte.
                    long offset = store.getPosition();
                    HeapItem item = loadRootFiltered(sink);
                    // Only items that addItem accepts go into livespan; partial dumps pass false
                    // as its third argument.
                    if (addItem(item, true, !partial)) {
                        livespan.addObject(item);
                    }
                    fillInstance(item, true);
                    getEntryById(item.getHeapId()).setKey(offset);
                }
            }

            // and now extra items
            for(Iterator it = extraItems.iterator(); it.hasNext();) {
                ExtraRecord extra = (ExtraRecord) it.next();
                // Each extra's id is added to the reference store under 1, after every item has
                // been loaded.
                referenceStore.addReference(1, extra.getId(), false);
            }
        }
    }

    @Override
    public void visit(HeapDumpReader.HeapVisitor visitor) throws IOException {
        // Same start position and same type test as the second pass of load, so both walks meet
        // the same records in the same order.
        store.setPosition(9 + getSnapshotId());
        while (store.readBoolean()) {
            int type = store.readUnsignedByte();
            store.setPosition(store.getPosition() - 1);

            if (type >= ReferenceKind.INSTANCES.getId()) {
                ExtraRecord extra = new ExtraRecord();
                extra.read(this);
                visitor.visitExtra(extra);
            } else {
                visitor.visitItem(loadRoot());
            }
        }
    }

    @Override
    protected void onItemLoaded(HeapItem item) {
        if (item != null) {
            if (agent.isAvailable() && !agent.isReadOnly()) {
                // Object arrays keep their loaded values and are never sent to the agent.
                if (item.getKind() == ObjectKind.OBJECT_ARRAY) {
                    return;
                }
                TimedValuesResponse response;
                try {
                    response = (TimedValuesResponse)agent.executeCommandSync(
                            RequestType.HEAP_DUMP_DATA_HEAPITEM_PRIM_DATA, new SnapshotInfoRequest(item));
                } catch (IOException e) {
                    // On a failed request the stack trace is printed and the item keeps its
                    // current values.
                    e.printStackTrace();
                    return;
                }
                // If the item's value list is shorter than its field list, or the agent sends
                // fewer values than there are primitive fields, the exception is printed and
                // values already set stay as written.
                try {
                    // A null response or a null value list leaves the item unmarked and unchanged.
                    if ((response != null) && (response.getValues() != null)) {
                        item.setMarked(true);
                        if ((item.getKind() == ObjectKind.CONCRETE_CLASS)
                                || (item.getKind() == ObjectKind.INSTANCE_OF_CLASS)) {
                            ArrayList fields;
                            if (item.getKind() == ObjectKind.CONCRETE_CLASS) {
                                fields = item.getClassDescriptor().getStaticFields();
                            } else {
                                fields = item.getClassDescriptor().getAllInstanceFields();
                            }
                            // The agent's values cover only primitive fields, in field order;
                            // index2 walks them while i walks all fields, so with fields int,
                            // Object, long and values 7, 9, field 0 gets 7, field 2 gets 9 and
                            // field 1 is untouched.
                            int index2 = 0;
                            for (int i = 0; i < fields.size(); i++) {
                                if (!((FieldInfo) fields.get(i)).isObjectType()) {
                                    item.getFieldValues().set(i, response.getValues().get(index2++));
                                }
                            }
                        } else {
                            // For other kinds the agent's list replaces the field values outright.
                            item.getFieldValues().clear();
                            item.getFieldValues().addAll(response.getValues());
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
