/*
 * Loads a heap dump saved earlier in this tagged format. After the header it reads two record
 * sections, flagged records and then a counted list, registering each item, and then reads the
 * extra records. A second pass from just past the header reads both sections again through a
 * ReferenceSink and sets each entry's key from the long stored before its record. visit walks the
 * same two sections in the same order.
 */
package com.zendeno.core.hprof.format;

import com.zendeno.core.comm.events.ProgressState;
import com.zendeno.core.comm.internal.CommunicationThread;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.heap.HeapObjectList;
import com.zendeno.core.heap.IdMapper;
import com.zendeno.core.hprof.heap.ExtraRecord;
import com.zendeno.core.heapdump.HeapItem;

import java.io.File;
import java.io.IOException;

public class SavedHeapDumpReader extends HeapDumpReader {

    public SavedHeapDumpReader(File file, CommunicationThread communicationThread, IdMapper idMapper, int snapshotId) throws IOException {
        super(file, communicationThread, idMapper, snapshotId, new DumpFormat(), false, true);
    }

    @Override
    public boolean isSaved() {
        return true;
    }

    @Override
    protected void load() throws IOException {
        initClassMap();
        mainSet = HeapObjectList.create(-1, false, this);
        long fileSize = file.length();
        store.seek(0);
        // Header layout: an int id size, a boolean gate, then the dirty and eager flags.
        if (store.getPointerSize() > 0) {
            store.setIdSize(store.readInt());
            if (store.readBoolean()) {
                dirty = store.readBoolean();
                eager = store.readBoolean();

                HeapObjectList roots = newSet(false);

                while (store.readBoolean()) {
                    // Each flagged record is preceded by a true boolean and a long; in this pass
                    // the long only drives progress, scaled against the file length.
                    reportProgress(ProgressState.SCANNING_HEAP_DUMP, store.readLong() * 100 / fileSize);

                    HeapItem item = loadRoot();
                    fillInstance(item, false);
                    // Items in this first section are added with a true flag and collected in
                    // roots, while items in the counted section go into mainSet instead.
                    addItem(item, true, false);
                    roots.addObject(item);
                    objectCount++;
                }

                int rootCount = store.readInt();
                for (int i = 0; i < rootCount; i++) {
                    reportProgress(ProgressState.SCANNING_HEAP_DUMP, store.readLong() * 100 / fileSize);

                    HeapItem instance = loadRoot();
                    addItem(instance, false, false);
                    fillInstance(instance, false);
                    mainSet.addObject(instance);
                    objectCount++;
                }

                // initialize runs after all items are registered and before the extras are read,
                // and the state it returns labels progress for the key pass.
                ProgressState progressState = initialize();

                int extraCount = store.readInt();
                for (int i = 0; i < extraCount; i++) {
                    ExtraRecord entry = new ExtraRecord();
                    entry.read(this);
                    addExtraItem(entry);
                }

                ReferenceSink referenceSink = new ReferenceSink(null);

                long count = 0;

                // position right after the header (id size and three flags)
                store.seek(7);
                while (store.readBoolean()) {
                    // count runs on across both sections, so progress reaches 100 when it equals
                    // the objectCount gathered in the first pass.
                    reportProgress(progressState, ++count * 100 / objectCount);
                    long nextId = store.readLong();
                    // In this pass the long before each record becomes the key of the entry found
                    // by that record's heap id.
                    getEntryById(loadRootFiltered(referenceSink).getHeapId()).setKey(nextId);
                }

                rootCount = store.readInt();
                for (int i = 0; i < rootCount; i++) {
                    reportProgress(progressState, ++count * 100 / objectCount);

                    long nextId = store.readLong();
                    getEntryById(loadRootFiltered(referenceSink).getHeapId()).setKey(nextId);
                }
            }
        }

    }

    @Override
    public void visit(HeapVisitor visitor) throws IOException {
        // The header is skipped, so visit relies on the id size that load has already set.
        store.seek(7);
        while (store.readBoolean()) {
            store.readLong();
            visitor.visitItem(loadRoot());
        }

        int rootCount = store.readInt();
        for (int i = 0; i < rootCount; i++) {
            store.readLong();
            visitor.visitItem(loadRoot());
        }
    }

}
