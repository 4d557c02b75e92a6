/*
 * Collects a set of heap object ids and, as items are added, keeps running statistics: counts and
 * shallow sizes split between class or instance objects and other kinds, the classes seen,
 * allocation-depth bounds, and whether all array items share one kind and class. Ids live either
 * in an in-memory set or in a spilling store; getIndexedView builds a set copy for lookups, and
 * materialize turns a bitmap back into a spilling store. sortBy reorders the ids through a merge
 * sort whose keys are read from the snapshot, and nextObject walks them in that order.
 */
package com.zendeno.core.heap;

import com.zendeno.core.collection.base.set.IdBitmap;
import com.zendeno.core.collection.base.set.IdSet;
import com.zendeno.core.primitive.LongSet;
import com.zendeno.core.collection.base.store.LongList;
import com.zendeno.core.collection.base.LongCollection;
import com.zendeno.core.collection.base.LongIterator;
import com.zendeno.core.primitive.LongStoreFactory;
import com.zendeno.core.util.Disposable;
import com.zendeno.core.comm.events.ProgressState;
import com.zendeno.core.dominator.DominatorSupport;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.heapdump.SortOrder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HeapObjectList implements Disposable
{
    public static final int DEFAULT_CACHE_SIZE = 5000;
    private static final int INSERTION_SORT_THRESHOLD = 7;

    private Set<ClassInfo> uniqueClasses = new HashSet<>();
    private LongCollection dataSource;
    /**
     * Set view of the ids used by containsId; it may be the same object as dataSource, and it is
     * cleared whenever the ids are rewritten in a new order.
     */
    private IdBitmap indexedView;
    private int mode;
    private int instanceCount;
    private int referenceCount;
    private long instanceSize;
    private long referenceSize;
    /**
     * Stays true while every non-instance item added has the same kind and, for object arrays, the
     * same class id; elementType and elementClassId hold the last values seen.
     */
    private boolean singleType = true;
    private ObjectKind elementType;
    private long elementClassId;
    private boolean singleAllocTime = true;
    private long allocTime;
    private HeapDumpReader snapshot;
    private LongIterator cursor;
    private SortOrder sortOrder = SortOrder.UNSORTED;
    private int allocatedCount = 0;
    private int unallocatedCount = 0;
    private int maxAllocTime = 0;
    private int minAllocTime = Integer.MAX_VALUE;
    private long deepSize;
    private long totalDeepSize;

    public static HeapObjectList create(int mode, boolean memory, HeapDumpReader snapshot)
    {
        // In memory the ids go into a set store; otherwise they go into a spilling store created
        // with DEFAULT_CACHE_SIZE.
        if (memory)
            return new HeapObjectList(mode, LongStoreFactory.createLongSet(snapshot.getSnapshotId()), snapshot);

        return new HeapObjectList(mode, LongStoreFactory.createSpillingStore(snapshot.getSnapshotId(), DEFAULT_CACHE_SIZE), snapshot);
    }

    private HeapObjectList(int mode, LongCollection dataSource, HeapDumpReader snapshot)
    {
        this.mode = mode;
        this.dataSource = dataSource;
        this.snapshot = snapshot;

        // A bitmap data source doubles as the indexed view, so no copy is needed for lookups.
        if (dataSource instanceof IdBitmap)
            this.indexedView = (IdBitmap) dataSource;
    }

    public void materialize()
    {
        // Only a bitmap-backed list is converted; the ids are copied into a spilling store and the
        // view is dropped so it is rebuilt on demand.
        if (indexedView != null)
        {
            dataSource = LongStoreFactory.createSpillingStore(snapshot.getSnapshotId(), DEFAULT_CACHE_SIZE);
            dataSource.addAll(indexedView);
            indexedView = null;
        }
    }

    public LongIterator openCursor()
    {
        return dataSource.iterator();
    }

    public int size()
    {
        return dataSource.size();
    }

    public int getMode()
    {
        return mode;
    }

    public Set<ClassInfo> getClasses()
    {
        return uniqueClasses;
    }

    public boolean containsId(long id)
    {
        return getIndexedView().contains(id);
    }

    public IdBitmap getIndexedView()
    {
        if (indexedView == null)
        {
            indexedView = LongStoreFactory.createLongSetCopy(snapshot.getSnapshotId(), dataSource);
            // With no ordering to keep, the set copy replaces the data source and the old store is
            // disposed; a sorted list keeps its ordered store and holds the copy separately.
            if (sortOrder == SortOrder.UNSORTED)
            {
                dispose();
                dataSource = indexedView;
            }
        }
        return indexedView;
    }

    public void markId(long id)
    {
        dataSource.add(id);
    }

    public void addObject(HeapItem item)
    {
        // Nothing is counted when the data source's add returns false, so the statistics follow
        // only ids it accepted.
        if (item == null || !dataSource.add(item.getHeapId()))
            return;

        final int depth = item.getDepth();
        // A positive depth counts as allocated and moves the min/max bounds; a depth of 0 or below
        // only bumps unallocatedCount, so minAllocTime stays Integer.MAX_VALUE until a positive
        // depth arrives.
        if (depth > 0)
        {
            allocatedCount++;
            maxAllocTime = Math.max(maxAllocTime, depth);
            minAllocTime = Math.min(minAllocTime, depth);
        }
        else
        {
            unallocatedCount++;
        }

        ClassInfo classInfo = item.getClassDescriptor();
        // Class objects are recorded under the snapshot's classClass rather than their own
        // descriptor.
        if (item.getKind() == ObjectKind.CONCRETE_CLASS)
            classInfo = snapshot.classClass;
        uniqueClasses.add(classInfo);

        final ObjectKind kind = item.getKind();
        // Class and instance objects feed the instance totals; every other kind feeds the
        // reference totals and the single-type check.
        if (kind == ObjectKind.CONCRETE_CLASS || kind == ObjectKind.INSTANCE_OF_CLASS)
        {
            instanceSize += item.getShallowSize();
            instanceCount++;
        }
        else
        {
            referenceSize += item.getShallowSize();
            referenceCount++;

            if (singleType)
            {
                // For example, an object array of class id 5 followed by one of class id 9 clears
                // singleType, as does an object array followed by a different array kind.
                if (elementType != null && kind != elementType)
                    singleType = false;
                else if (elementType == ObjectKind.OBJECT_ARRAY
                        && elementClassId != 0
                        && classInfo != null
                        && elementClassId != classInfo.getClassId())
                    singleType = false;
                if (classInfo != null)
                    elementClassId = classInfo.getClassId();
                elementType = kind;
            }
        }

        if (singleAllocTime)
        {
            // Zero counts as not yet seen, so an item whose depth is 0 does not break the
            // single-value run.
            if (allocTime != 0 && depth != allocTime)
                singleAllocTime = false;
            allocTime = depth;
        }
    }

    public int getInstanceCount()
    {
        return instanceCount;
    }

    public int getReferenceCount()
    {
        return referenceCount;
    }

    public long getInstanceSize()
    {
        return instanceSize;
    }

    public long getReferenceSize()
    {
        return referenceSize;
    }

    public Long getSingleClassId()
    {
        if (uniqueClasses.size() == 1)
        {
            ClassInfo classInfo = uniqueClasses.iterator().next();
            // An id is returned only for exactly one non-null, non-array class (array class names
            // start with '['); every other case gives 0.
            if (classInfo == null || classInfo.getClassName().charAt(0) == '[')
                return 0L;
            else
                return classInfo.getClassId();
        }
        else
        {
            return 0L;
        }
    }

    public int countNonArrayClasses()
    {
        int count = 0;
        for (ClassInfo classInfo : uniqueClasses)
        {
            if (classInfo != null && classInfo.getClassName().charAt(0) != '[')
                count++;
        }
        return count;
    }

    public HeapObjectRef getSingleType()
    {
        if (singleType)
            return new HeapObjectRef(elementType, elementClassId);
        else
            return null;
    }

    public boolean hasSingleAllocTime()
    {
        return singleAllocTime;
    }

    public HeapItem nextObject(boolean reset, SortOrder sortOrder) throws IOException
    {
        if (reset)
        {
            // Ids are re-sorted only when the requested order differs from the current one; the
            // first call must pass reset true, because cursor is created only here.
            if (this.sortOrder != sortOrder)
            {
                this.sortOrder = sortOrder;
                sortBy();
            }
            cursor = openCursor();
        }
        return snapshot.getItemById(cursor.next());
    }

    public void dispose()
    {
        if (dataSource instanceof Disposable)
            ((Disposable) dataSource).dispose();
    }

    public int getAllocatedCount()
    {
        return allocatedCount;
    }

    public int getUnallocatedCount()
    {
        return unallocatedCount;
    }

    public int getMaxAllocTime()
    {
        return maxAllocTime;
    }

    public int getMinAllocTime()
    {
        return minAllocTime;
    }

    public void sortBy() throws IOException
    {
        if (sortOrder == SortOrder.UNSORTED)
            return;

        // Both lists start as full copies because the merge sort uses them alternately as source
        // and target; after the top-level call the ordered ids end up in src.
        LongList src = LongStoreFactory.createMemoryStore(snapshot.getSnapshotId());
        src.addAll(dataSource);
        LongList dest = LongStoreFactory.createMemoryStore(snapshot.getSnapshotId());
        dest.addAll(dataSource);
        mergeSort(dest, src, 0, src.size(), 0);

        LongList newSet = LongStoreFactory.createSpillingStore(snapshot.getSnapshotId(), DEFAULT_CACHE_SIZE);
        newSet.addAll(src);
        dispose();
        dataSource = newSet;
        // The old view is dropped so the next lookup rebuilds it from the new store.
        indexedView = null;
    }

    private void mergeSort(LongList src, LongList dest, int low, int high, int off) throws IOException
    {
        int length = high - low;

        // Insertion sort on smallest arrays
        if (length < INSERTION_SORT_THRESHOLD)
        {
            for (int i = low; i < high; i++)
                for (int j = i; j > low && compareKeys(dest.get(j - 1), dest.get(j)) > 0; j--)
                    swap(dest, j, j - 1);
            return;
        }

        // Recursively sort halves of dest into src
        int destLow = low;
        int destHigh = high;
        // Both callers pass off 0 and recursion negates it, so low and high index the two lists at
        // the same positions.
        low += off;
        high += off;
        int mid = (low + high) >>> 1;
        mergeSort(dest, src, low, mid, -off);
        mergeSort(dest, src, mid, high, -off);

        // If list is already sorted, just copy from src to dest.
        if (compareKeys(src.get(mid - 1), src.get(mid)) <= 0)
        {
            for (int i = 0; i < length; i++)
                dest.set(destLow + i, src.get(low + i));
            return;
        }

        // Merge sorted halves (now in src) into dest
        for (int i = destLow, p = low, q = mid; i < destHigh; i++)
        {
            // Ties take from the left half, so equal keys keep their input order.
            if (q >= high || p < mid && compareKeys(src.get(p), src.get(q)) <= 0)
                dest.set(i, src.get(p++));
            else
                dest.set(i, src.get(q++));
        }
    }

    private int compareKeys(long offset1, long offset2) throws IOException
    {
        // Keys are reduced to the sign of their difference; with shallow sizes 40 and 16 the keys
        // are -40 and -16, the difference is -24, so the 40-byte object sorts first.
        final long b = sortKey(offset1) - sortKey(offset2);
        return b == 0 ? 0 : b > 0 ? 1 : -1;
    }

    private long sortKey(long offset) throws IOException
    {
        // Retained-size order reads the length stored in the object index entry without loading
        // the object; negated sizes make larger ones sort first, while oldest-first uses depth
        // unchanged.
        if (sortOrder == SortOrder.RETAINED_SIZE)
            return -snapshot.getObjectIndex().find(offset).getLength();

        HeapItem item = snapshot.loadObject(offset);
        switch (sortOrder)
        {
            case SHALLOW_SIZE:
                return -item.getShallowSize();
            case ALLOC_TIME_OLDEST_FIRST:
                return item.getDepth();
            case ALLOC_TIME_NEWEST_FIRST:
                return -item.getDepth();
            default:
                throw new RuntimeException("sort order " + sortOrder + " not known.");
        }
    }

    /**
     * Swaps x[a] with x[b].
     */
    private static void swap(LongList x, int a, int b)
    {
        long t = x.get(a);
        x.set(a, x.get(b));
        x.set(b, t);
    }

    public List<HeapItem> getLargestObjects(long megaByteThreshold) throws IOException
    {
        List<HeapItem> result = new ArrayList<>();
        int count = 0;
        long size = Long.MAX_VALUE;

        if (snapshot.getReferrerIndex() == null)
            return result;

        // A non-zero mode or a filtering snapshot sorts this list's own ids by retained size;
        // otherwise the ids stored at position 0 of the referrer index are taken in their stored
        // order.
        if (mode != 0 || snapshot.isFiltering())
        {
            LongList src = LongStoreFactory.createMemoryStore(snapshot.getSnapshotId());
            src.addAll(dataSource);
            LongList dest = LongStoreFactory.createMemoryStore(snapshot.getSnapshotId());
            dest.addAll(dataSource);
            SortOrder saveSortOrder = sortOrder;
            sortOrder = SortOrder.RETAINED_SIZE;
            mergeSort(dest, src, 0, src.size(), 0);
            sortOrder = saveSortOrder;

            IdSet names = new LongSet();
            LongIterator iterator = src.iterator();
            // At least 20 objects are taken, then more only while the last accepted retained size
            // exceeds megaByteThreshold / 500; with a threshold of 1,000,000 that cut-off is
            // 2,000.
            while (iterator.hasNext() && (count < 20 || size > (megaByteThreshold / 500)))
            {
                final long address = iterator.next();
                boolean found = false;
                int ref;
                int index = snapshot.indexOf(address);
                ref = snapshot.getReferrerIndex().readDominator(index);

                // skip objects that are already retained by a listed object
                IdSet testedRefs = new LongSet();
                // Walks the readDominator chain upward from the object's index; the walk ends on a
                // negative index or when testedRefs sees an index repeat.
                while (!found && ref >= 0 && testedRefs.add(ref))
                {
                    if (names.contains(ref))
                        found = true;
                    else
                        ref = snapshot.getReferrerIndex().readDominator(ref);
                }

                if (!found)
                {
                    count++;
                    // names stores snapshot indices, not addresses, to match the refs compared
                    // above.
                    names.add(index);
                    HeapItem io = snapshot.getItemById(address);
                    result.add(io);
                    size = io.getRetainedSize();
                }
            }
        }
        else
        {
            int[] ids = snapshot.getReferrerIndex().readReferenceIndices(0);
            for (int id : ids)
            {
                HeapItem item = snapshot.getItem(id);
                // The first 20 items are always kept; after that the loop stops at the first item
                // below megaByteThreshold / 500.
                if (++count > 20 && item.getRetainedSize() < megaByteThreshold / 500)
                    break;
                result.add(item);
            }
        }

        return result;
    }

    public long getDeepSize() throws IOException
    {
        // Zero means not yet computed, so a list whose sum is 0 recomputes on every call.
        if (deepSize == 0)
        {
            snapshot.setProgress(ProgressState.CALCULATING_DEEP_SIZE, -1);
            deepSize = DominatorSupport.sumRetainedSize(openCursor(), snapshot);
        }
        return deepSize;
    }

    public long getTotalDeepSize() throws IOException
    {
        if (totalDeepSize == 0)
            totalDeepSize = DominatorSupport.calculateRetainedSize(this, snapshot);
        return totalDeepSize;
    }

    public long getTotalSize()
    {
        return referenceSize + instanceSize;
    }
}
