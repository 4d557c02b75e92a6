/*
 * Loads a heap dump stored as a header followed by records, each preceded by a true flag, with a
 * false flag ending the list. load first reads the header, then calls visit to count heap items,
 * collect their ids and keep extra records, then reads the records again to load each item, add it
 * to the item set and store its file position under its id. Both passes peek at a record's tag and
 * seek back one byte, so the record readers still see the tag. visit can also be called on its own
 * and yields the same records.
 */
package com.zendeno.core.heapdump2;

import com.zendeno.core.primitive.LongStoreFactory;
import com.zendeno.core.collection.base.set.IdBitmap;
import com.zendeno.core.heapdump.ReferenceKind;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.heap.HeapObjectList;
import com.zendeno.core.heap.IdMapper;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.hprof.heap.ExtraRecord;
import com.zendeno.core.dominator.DominatorSupport;
import com.zendeno.core.comm.events.ProgressState;
import com.zendeno.core.comm.internal.CommunicationThread;

import java.io.File;
import java.io.IOException;

public class IndexedHeapDump extends HeapDumpReader {

    public IndexedHeapDump(File file, CommunicationThread communication, IdMapper idMapper, int flags) throws IOException {
        super(file, communication, idMapper, flags, new HeapDumpReaderConfig(), false, false);
    }

    @Override
    protected void load() throws IOException {
        // Runs before the header is read, so the class map exists when items are loaded.
        initClassMap();
        final long fileLength = file.length();

        store.seek(0);
        // An empty store loads nothing: counts, items and extra records all stay unset.
        if (store.getLength() > 0) {
            store.setIdSize(store.readInt());
            dirty = store.readBoolean();
            eager = store.readBoolean();
            partial = store.readBoolean();
            cacheEnabled = store.readBoolean();
            filtering = store.readBoolean();
            excludedTag = store.readPointer();

            // Ids of all heap items from the first pass, later handed to ReferenceSink.
            final IdBitmap ids = LongStoreFactory.createSizedLongSet(getSnapshotId(), 4000000, 4000000);

            // first pass: count the items, collect their ids and the extra records
            visit(new HeapVisitor() {
                public void visitItem(HeapItem item) throws IOException {
                    reportProgress(ProgressState.SCANNING_HEAP_DUMP, store.getPosition() * 100 / fileLength);
                    objectCount++;
                    ids.add(item.getHeapId());
                }

                public void visitExtra(ExtraRecord extra) {
                    reportProgress(ProgressState.SCANNING_HEAP_DUMP, store.getPosition() * 100 / fileLength);
                    extraItems.add(extra);
                }
            });

            ProgressState state = initialize();
            long itemCount = 0;

            ReferenceSink sink = new ReferenceSink(ids);
            HeapObjectList rootList = newSet(false);
            ExtraRecord info = new ExtraRecord();

            // second pass: load every item and remember its position
            store.seek(9 + getSnapshotId());
            while (store.readBoolean()) {
                int tag = store.readUnsignedByte();
                store.seek(store.getPosition() - 1);

                // Tags at or above the INSTANCES id mark extra records, which this pass reads past
                // without storing; the first pass already collected them.
                if (tag >= ReferenceKind.INSTANCES.getId()) {
                    info.read(this);
                    continue;
                }

                itemCount++;
                // Progress by item count, for example 250 of 1000 items gives 25; the division
                // runs only when at least one item exists, so objectCount is never zero here.
                reportProgress(state, itemCount * 100 / objectCount);

                // Taken before loadRootFiltered moves the store, so the entry key points at the
                // record start.
                long pos = store.getPosition();
                HeapItem item = loadRootFiltered(sink);

                if (addItem(item, true, !partial)) {
                    rootList.addObject(item);
                }

                fillInstance(item, true);
                getEntryById(item.getHeapId()).setKey(pos);
            }

            // Registers each extra record's id in the reference store once all items are in place.
            for (ExtraRecord extraItem : extraItems) {
                referenceStore.addReference(1, extraItem.getId(), false);
            }
        }
    }

    @Override
    public void visit(HeapVisitor visitor) throws IOException {
        store.seek(9 + getSnapshotId());
        while (store.readBoolean()) {
            int tag = store.readUnsignedByte();
            store.seek(store.getPosition() - 1);

            if (tag >= ReferenceKind.INSTANCES.getId()) {
                // A new ExtraRecord per record, because the visitor may keep it; load's first pass
                // adds each one to extraItems.
                ExtraRecord info = new ExtraRecord();
                info.read(this);
                visitor.visitExtra(info);
                continue;
            }

            visitor.visitItem(loadRoot());
        }
    }

    @Override
    protected void initClassMap() {
        // The base class map is built first, then the OBJECT_ARRAY placeholder is put into
        // classByKind.
        super.initClassMap();
        ClassInfo objectArrayClass = classByKind.get(ObjectKind.OBJECT_ARRAY);

        if (objectArrayClass != null && !objectArrayClass.isObjectType()) {
            DominatorSupport.putArrayPlaceholder(classByKind, getClasses(), ObjectKind.OBJECT_ARRAY);
        }

        DominatorSupport.putArrayPlaceholder(classByKind, getClasses(), ObjectKind.OBJECT_ARRAY);
    }

}
