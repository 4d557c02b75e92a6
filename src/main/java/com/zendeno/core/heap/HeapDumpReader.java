/*
 * Opens a heap dump file, picks a concrete reader subclass for it, and answers heap analysis
 * requests against the loaded snapshot. The constructor opens the data store, has the subclass
 * load every object into a record table and a reference store, and then post-processes: in partial
 * mode it drops unreferenced objects and prunes references, and in saved mode it builds a
 * dominator index. Requests reach getRecord, which dispatches by type to builders; these create
 * numbered datasets (HeapObjectList) in resultSets, where dataset 0 is the whole heap. The
 * per-class instance counters in the shared class cache are shared state: they are reset and
 * recounted whenever a different dataset is counted. isValid records the dataset named by a
 * selection request, and writeRecord later reads it.
 */
package com.zendeno.core.heap;

import com.zendeno.core.collection.base.LongIterator;
import com.zendeno.core.collection.base.store.LongList;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.collection.base.map.HashObjectMap;
import com.zendeno.core.collection.base.set.ChainedIntSet;
import com.zendeno.core.collection.base.set.IdBitmap;
import com.zendeno.core.primitive.LongStoreFactory;
import com.zendeno.core.heapdump.ClassDump;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.core.heapdump.InstanceDump;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.dominator.CumulativeReferences;
import com.zendeno.core.dominator.DatasetBuilder;
import com.zendeno.core.dominator.DominatorSupport;
import com.zendeno.core.dominator.DominatorTreeBuilder;
import com.zendeno.core.dominator.DominatorTreeFile;
import com.zendeno.core.dominator.HistogramBuilder;
import com.zendeno.core.dominator.PathFinder;
import com.zendeno.core.dominator.ReferenceStore;
import com.zendeno.core.hprof.format.SavedHeapDumpReader;
import com.zendeno.core.hashstore.RecordTable;
import com.zendeno.core.heapdump2.IndexedHeapDump;
import com.zendeno.core.storage.DataReader;
import com.zendeno.core.hprof.heap.DeepSizeCalculator;
import com.zendeno.core.hprof.heap.ExtraRecord;
import com.zendeno.core.heapdump.reader.DefaultHeapDump;
import com.zendeno.core.hprof.HprofHeapReader;
import com.zendeno.core.comm.Request;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.internal.AgentException;
import com.zendeno.core.comm.internal.CommunicationThread;
import com.zendeno.core.comm.events.ProgressState;
import com.zendeno.core.comm.message.CompositeMessage;
import com.zendeno.core.comm.message.FilterRequest;
import com.zendeno.core.comm.message.FlagPacket;
import com.zendeno.core.comm.message.FlagRequest;
import com.zendeno.core.comm.message.IdCollectionMessage;
import com.zendeno.core.comm.message.IdListMessage;
import com.zendeno.core.comm.message.LongMessage;
import com.zendeno.core.comm.message.Message;
import com.zendeno.core.comm.message.ObjectStatsMessage;
import com.zendeno.core.comm.message.PathQuery;
import com.zendeno.core.comm.message.ProbePacket;
import com.zendeno.core.comm.message.ReferenceRequestMessage;
import com.zendeno.core.comm.message.SelectionMessage;
import com.zendeno.core.comm.message.SingleItemRequest;
import com.zendeno.core.comm.message.ThreadDumpRequest;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.ClassStatsReply;
import com.zendeno.core.comm.messages.FrameListReply;
import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.core.comm.messages.ListWrapperMessage;
import com.zendeno.core.comm.messages.RangeResponse;
import com.zendeno.core.comm.messages.RequestReply;
import com.zendeno.core.comm.messages.SingleValueReply;
import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.core.comm.messages.TimeStampMessage;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract loader of a heap dump file that answers heap dump requests.
 */
public abstract class HeapDumpReader implements HeapSource {
    /**
     * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
     * case, so the flag is off by default.
     */
    public static final boolean debugHeapDump = Boolean.getBoolean("zendeno.debugHeapDump");

    public static final long FORMAT_VERSION = 1;
    protected final File file;
    protected CommunicationThread agent;
    protected DataReader store;

    /**
     * Sizes the record table in initialize, and the constructor skips all post-processing when it
     * is still zero after load.
     */
    protected int objectCount;
    /**
     * Created by initialize if load has not set it. It receives the items addItem treats as
     * excluded, and the detailed filter path in createFromFilter scans it.
     */
    protected HeapObjectList mainSet;
    /**
     * Each extra record is linked by addExtraItem to the pseudo object id 1, which buildReferences
     * expands again through collectExtra.
     */
    protected List<ExtraRecord> extraItems = new ArrayList<ExtraRecord>();
    private RecordTable objectIndex;
    protected ReferenceStore referenceStore;
    private CumulativeReferences cumulativeRefs;
    private HistogramBuilder chronoIndex;
    /**
     * The position of a list is its dataset id, because newSet creates each list with the list's
     * current size. Slot 0 is the whole heap and is replaced by the filtered set in partial mode.
     */
    private List<HeapObjectList> resultSets = new ArrayList<HeapObjectList>();
    ClassInfo classClass;
    private HashObjectMap<ClassDump> instancesById;
    private HashObjectMap<ClassDump> instancesByClass;
    /**
     * Id of the dataset the per-class counters currently describe. buildDataClasses recounts only
     * when asked for a different id, so dataset 0 starts out as the counted one.
     */
    private int lastDataset = 0;
    /**
     * Maps an item address to the value looked up in a status message's bitmap in writeRecord. It
     * is the identity mapping when none is supplied.
     */
    private IdMapper sizeMapper;
    protected boolean dirty = false;
    protected boolean eager = true;
    protected boolean partial = false;
    protected boolean cacheEnabled = true;
    protected boolean filtering = false;
    /**
     * When filtering is on, items whose address equals this value are treated as excluded by
     * addItem and by the filter fast path.
     */
    protected long excludedTag = 0;
    private int maxDepth;
    /**
     * One clone of the ClassDump per class, filled by addItem. Both lazily built class-dump
     * lookups are derived from these values.
     */
    private Map<ClassInfo, ClassDump> instanceCopies = new HashMap<ClassInfo, ClassDump>();
    protected Map<ObjectKind, ClassInfo> classByKind;
    /**
     * Written by isValid for selection and id-list dataset requests, and read by writeRecord to
     * pick the dataset it narrows.
     */
    private int selectedSet;
    private AbstractRecordReader traverser;
    private DominatorTreeFile referrerIndex;
    protected static final int CHUNK_SIZE = 4000000;
    protected static final int BUFFER_SIZE = 4000000;
    /**
     * Filled by ReferenceSink with ids that fall outside its own visited filter; isExcluded
     * answers from it.
     */
    private IdBitmap visitedSet;

    /**
     * Called exactly once, from the constructor, after class sizes are computed. The constructor
     * then replaces slot 0 of resultSets in partial mode, so at least one dataset must exist when
     * this returns with objects.
     */
    protected abstract void load() throws IOException;
    public abstract void visit(HeapVisitor visitor) throws IOException;

    /**
     * Create a heap dump reader and load the heap itself.
     */
    public static HeapDumpReader open(File file, CommunicationThread agent) throws IOException {
        // Because maxDepth is Integer.MAX_VALUE, the check maxDepth < 19 in openLimited is false,
        // so this path never picks the saved reader; the null mapper becomes the identity mapper.
        return openLimited(file, agent, null, Integer.MAX_VALUE);
    }

    /**
     * Chooses the reader in a fixed order. An HPROF file always gets the HPROF reader, which
     * ignores the mapper and depth. Otherwise an unavailable agent with depth below 19 gets the
     * saved reader, for example depth 10. In every other case a recording agent gets the indexed
     * reader, and any other agent gets the default one. A null file returns null before any reader
     * is built.
     */
    public static HeapDumpReader openLimited(File file, CommunicationThread agent, IdMapper sizeMapper, int maxDepth) throws IOException {
        if (file == null) {
            return null;
        }
        // Identity mapping, so sizeOf returns its argument unchanged, for example sizeOf(4096) is
        // 4096.
        if (sizeMapper == null) {
            sizeMapper = new IdMapper() {
                public long resolveId(long from) {
                    return from;
                }
            };
        }
        // A heap dump in the HPROF format (as the VM writes it) is read by the HPROF reader.
        if (isHprofFile(file)) {
            return new HprofHeapReader(file, agent, true, false);
        }
        // The agent is dereferenced only on this path, so an HPROF file can be opened even when
        // the other branches could not be evaluated.
        return (!agent.isAvailable() && maxDepth < 19) ? new SavedHeapDumpReader(file, agent, sizeMapper, maxDepth)
                : (agent.isRecording() ? new IndexedHeapDump(file, agent, sizeMapper, maxDepth)
                    : new DefaultHeapDump(file, agent, sizeMapper, maxDepth));
    }

    /**
     * Reads exactly as many leading bytes as the magic string has. A shorter file ends in
     * EOFException and yields false, while other I/O errors propagate. ISO-8859-1 maps each byte
     * to one char, so the comparison is byte for byte.
     */
    private static boolean isHprofFile(File file) throws IOException {
        byte[] start = new byte[HPROF_MAGIC.length()];
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file))) {
            in.readFully(start);
        } catch (java.io.EOFException e) {
            return false;
        }
        return new String(start, java.nio.charset.StandardCharsets.ISO_8859_1).equals(HPROF_MAGIC);
    }

    private static final String HPROF_MAGIC = "JAVA PROFILE 1.0.";

    /**
     * The order of steps matters. The store must be open before getSnapshotId can answer. Class
     * sizes must be computed before load reads objects. Instance-list handles are closed before
     * counts are added, and the reference stores are closed before the dominator tree is built
     * from them.
     */
    protected HeapDumpReader(File file, CommunicationThread agent, IdMapper sizeMapper, int maxDepth, AbstractRecordReader traverser, boolean isPartial, boolean cacheEnabled) throws IOException {
        this.file = file;
        this.agent = agent;
        this.sizeMapper = sizeMapper;
        this.maxDepth = maxDepth;
        this.traverser = traverser;
        partial = isPartial;
        this.cacheEnabled = cacheEnabled;
        try {
            store = DataReader.open(file, false, this);
            Collection<ClassInfo> classes = agent.getSessionState().getClassCache().values();
            // getSnapshotId returns the store's id size, so class sizes are computed for that id
            // width.
            int snapshotId = getSnapshotId();
            for (ClassInfo clazz : classes) {
                clazz.computeSizes(snapshotId);
            }
            load();
            if (objectCount > 0) {
                if (isPartial()) {
                    // Counters are cleared so the per-class counts reflect only the objects that
                    // survive the unreferenced-object removal.
                    resetCounters();
                    // A separate visited set is used only when filtering. Otherwise the pruning
                    // below keeps the references of objects in mainSet's indexed view.
                    IdBitmap visitedSet = filtering ? LongStoreFactory.createLongSet(getSnapshotId()) : null;
                    HeapObjectList filteredSet = DominatorSupport.removeUnreferenced(this, visitedSet);
                    resultSets.set(0, filteredSet);
                    closeHandles();
                    agent.updateStatus(ProgressState.PURGING_INDEX, -1);
                    referenceStore.pruneUnmarked(visitedSet != null ? visitedSet : mainSet.getIndexedView());
                } else {
                    closeHandles();
                }
                // Runs in both branches, after the instance-list handles are closed.
                DominatorSupport.addInstanceCounts(this);
                referenceStore.closeStores();
                if (isSaved()) {
                    try {
                        // An IndexOutOfBoundsException here is only printed, so referrerIndex
                        // stays null. Then buildDominated reports no children and createFromIds
                        // returns an empty set.
                        referrerIndex = DominatorTreeBuilder.build(this);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (AgentException ae) {
            throw ae;
        } catch (RuntimeException re) {
            handleFailure(re);
            throw re;
        } catch (IOException ioe) {
            handleFailure(ioe);
            throw ioe;
        } catch (Error err) {
            handleFailure(err);
            throw err;
        }
    }

    /**
     * Only instance lists that implement Closeable are closed; other list types are left as they
     * are.
     */
    private void closeHandles() throws IOException {
        for (ClassInfo info : getClasses().values()) {
            LongList list = info.getInstances();
            if (list instanceof Closeable) {
                ((Closeable) list).close();
            }
        }
    }

    /**
     * Unwraps a single level of cause, so a wrapped wrapper is reported by its middle exception,
     * not its root.
     */
    private void handleFailure(Throwable th) {
        if (th.getCause() != null) {
            th = th.getCause();
        }
        th.printStackTrace();
        agent.recordError(th);
    }

    public boolean isPartial() {
        return partial;
    }

    /**
     * A dump counts as saved only in partial mode with caching on, and only then does the
     * constructor build the dominator index.
     */
    public boolean isSaved() {
        return partial && cacheEnabled;
    }

    /**
     * Each component is checked for null because a failed constructor can leave later ones unset.
     * The file store is released last, through the overridable releaseFile.
     */
    public void dispose() {
        if (mainSet != null) {
            mainSet.dispose();
        }

        for (HeapObjectList objectList : resultSets) {
            objectList.dispose();
        }

        if (objectIndex != null) {
            objectIndex.dispose();
        }
        if (referenceStore != null) {
            referenceStore.dispose();
        }
        if (referrerIndex != null) {
            referrerIndex.dispose();
        }
        releaseFile();
    }

    protected void releaseFile() {
        if (store != null) {
            store.dispose();
        }
    }

    /**
     * addItem depends on this map for items with no class descriptor and to count class dumps
     * under the concrete-class kind, so it must be built before items are added.
     */
    protected void initClassMap() {
        classByKind = DominatorSupport.indexByKind(getClasses());
    }

    /**
     * Every id is loaded and counted into its class's stats. Exclusion is not applied because
     * skipIfExcluded is false.
     */
    protected void loadAll(LongIterator iterator) throws IOException {
        while (iterator.hasNext()) {
            long id = iterator.next();
            HeapItem item = loadObject(id);
            addItem(item, true, false);
        }
    }

    public Map<ClassInfo, ClassDump> getInstanceCopies() {
        return instanceCopies;
    }

    public HeapObjectList getMainSet() {
        return mainSet;
    }

    public List<ExtraRecord> getExtraItems() {
        return extraItems;
    }

    public int indexOf(long id) throws IOException {
        return objectIndex.indexOf(id);
    }

    public int getObjectIndexSize() {
        return objectIndex.maxIndex();
    }

    public int getObjectCount() {
        return objectCount;
    }

    /**
     * The value written here is the record's length, which loadItem and loadObjectFiltered later
     * report as the item's retained size.
     */
    public void setOutgoingCount(int index, long n) throws IOException {
        RecordTable.Record entry = getEntryByIndex(index);
        entry.setLength(n);
    }

    /**
     * Only records with nonzero flags are updated, and this sets the count field rather than the
     * length field that setOutgoingCount writes.
     */
    public void updateOutgoing(int index, long n) throws IOException {
        RecordTable.Record entry = getEntryByIndex(index);
        if (entry.getFlags() != 0) {
            entry.setCount(n);
        }
    }

    /**
     * A record position of 0 means the index holds no data for that slot, and null is returned.
     * Otherwise the store is seeked first because readItem reads at the current position.
     */
    public HeapItem loadItem(int nodeIndex, DeepSizeCalculator sink) throws IOException {
        RecordTable.Record entry = getEntryByIndex(nodeIndex);
        long position = entry.getKey();
        if (position == 0) {
            return null;
        }
        store.seek(position);
        HeapItem item = readItem(sink, false);
        item.setRetainedSize(entry.getLength());
        return item;
    }

    public DominatorTreeFile getReferrerIndex() {
        return referrerIndex;
    }

    public boolean isFiltering() {
        return filtering;
    }

    /**
     * The pseudo id 1 lets buildReferences find extra records through the normal referrer lookup.
     */
    public void addExtraItem(ExtraRecord item) throws IOException {
        extraItems.add(item);
        // extra records are referenced from the pseudo object id 1
        referenceStore.addReference(1L, item.getId(), false);
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    public HeapItem loadObject(long id) throws IOException {
        return loadObjectFiltered(id, null);
    }

    /**
     * Id 0 returns null without an index lookup, and so does an id whose record position is 0. The
     * sink, when given, is passed down to the record reader during the read.
     */
    public HeapItem loadObjectFiltered(long id, DeepSizeCalculator sink) throws IOException {
        if (id == 0) {
            return null;
        }

        RecordTable.Record entry = getEntryById(id);
        long position = entry.getKey();
        if (position == 0) {
            return null;
        }
        store.seek(position);
        HeapItem item = readItem(sink, false);
        item.setRetainedSize(entry.getLength());
        return item;
    }

    protected final HeapItem loadRoot() throws IOException {
        return loadRootFiltered(null);
    }

    /**
     * Reads at the store's current position without seeking, so the caller must have positioned
     * the store at a root record.
     */
    protected final HeapItem loadRootFiltered(DeepSizeCalculator sink) throws IOException {
        return readItem(sink, true);
    }

    /**
     * The position is captured before reading so that a failure report names where the record
     * started. CloneNotSupportedException is wrapped because the copy is required.
     */
    protected HeapItem readItem(DeepSizeCalculator sink, boolean isRoot) throws IOException {
        final long position = store.getPosition();
        try {
            // The record reader hands out shared records, so the item is copied.
            return (HeapItem) traverser.readRecord(this, getClasses(), sink, isRoot).clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        } catch (IOException ioE) {
            System.err.println("IOException at "+position);
            throw ioE;
        } catch (RuntimeException rtE) {
            System.err.println("RuntimeException at "+position);
            throw rtE;
        }
    }

    /**
     * Returns true only when the item was counted or countable. It returns false for items parked
     * as excluded and for instance dumps whose class is java.lang.Class. For example, a ClassDump
     * for class A stores a clone under A and is then counted under the concrete-class descriptor,
     * not under A.
     */
    public final boolean addItem(HeapItem item, boolean collectStats, boolean skipIfExcluded) throws IOException {
        ClassInfo clazz = item.getClassDescriptor();
        if (clazz == null) {
            clazz = classByKind.get(item.getKind());
        }
        // A later ClassDump for the same class replaces the stored clone.
        if (item instanceof ClassDump) {
            try {
                ClassDump t = (ClassDump) item.clone();
                instanceCopies.put(clazz, t);
            } catch (CloneNotSupportedException ex) {
                ex.printStackTrace();
            }
            clazz = classByKind.get(ObjectKind.CONCRETE_CLASS);
        }
        // Excluded items are kept in mainSet, so the detailed filter can still reach them, but
        // they are never counted.
        if (skipIfExcluded && filtering && item.getAddress() == excludedTag) {
            mainSet.addObject(item);
            return false;
        }

        if (item instanceof InstanceDump && clazz.isJavaLangClass()) {
            return false;
        }

        // Counts add the item's shallow size, so after counting two items of 16 and 24 bytes the
        // class reports 2 instances and a size of 40.
        if (collectStats && clazz != null) {
            clazz.getInstanceInfo().addInstance(item.getShallowSize());
        }
        return true;
    }

    public boolean isEager() {
        return eager;
    }

    public long sizeOf(long obj) {
        return sizeMapper.resolveId(obj);
    }

    protected Collection<? extends ClassDump> allInstances() {
        return instanceCopies.values();
    }

    public final RecordTable.Record getEntryById(long id) {
        return objectIndex.find(id);
    }

    public final RecordTable.Record getEntryByIndex(int index) throws IOException {
        return objectIndex.entryAt(index);
    }

    /**
     * True only for ids that a ReferenceSink added because they lay outside its visited filter.
     */
    public boolean isExcluded(long obj) {
        return visitedSet.contains(obj);
    }

    /**
     * Must run after objectCount is known, since the record table is sized from it. It creates the
     * reference, cumulative and histogram helpers that getRecord depends on. The returned state
     * reports a fallback when the record table is not memory-mapped, with a separate state when
     * the data model property is not 64.
     */
    protected final ProgressState initialize() throws IOException {
        setProgress(ProgressState.CREATING_OBJECT_MAP, -1);

        referenceStore = new ReferenceStore(this);
        cumulativeRefs = new CumulativeReferences(this);
        chronoIndex = new HistogramBuilder(this);
        visitedSet = LongStoreFactory.createLongSet(getSnapshotId());
        objectIndex = new RecordTable(objectCount, store.getIdSize(), store.getDataOffset());

        if (mainSet == null) {
            mainSet = HeapObjectList.create(-1, false, this);
        }

        // Reopening as memory-mapped loses the reader state, so the id size and read position are
        // saved first and restored on the new store.
        if (!store.isMemoryMapped()) {
            int idSize = store.getIdSize();
            long position = store.getPosition();
            store.releaseBuffers();
            store = DataReader.open(file, true, this);
            store.setIdSize(idSize);
            store.seek(position);
        }
        ProgressState reportState = ProgressState.INITIALIZING_HEAP_DUMP;
        if (!objectIndex.isMapped()) {
            if (!System.getProperty("sun.arch.data.model").equals("64")) {
                reportState = ProgressState.INITIALIZING_HEAP_DUMP_FALLBACK_64;
            } else {
                reportState = ProgressState.INITIALIZING_HEAP_DUMP_FALLBACK;
            }
        }
        return reportState;
    }

    /**
     * Returns the store's id size, which also serves as the parameter for the long-set factories.
     */
    public int getSnapshotId() {
        return store.getIdSize();
    }

    public DataReader getStore() {
        return store;
    }

    /**
     * Built once on first use. Later additions to instanceCopies are not reflected, and dumps with
     * heap id 0 are skipped.
     */
    public ClassLookup<ClassDump> getInstancesById() {
        if (instancesById == null) {
            instancesById = new HashObjectMap<ClassDump>();
            for (ClassDump dump : allInstances()) {
                if (dump != null && dump.getHeapId() != 0) {
                    instancesById.put(dump.getHeapId(), dump);
                }
            }
        }
        return instancesById;
    }

    /**
     * Keyed by the class id of each dump's descriptor; dumps without a descriptor are skipped. It
     * is likewise built once.
     */
    private ClassLookup<ClassDump> getInstancesByClass() {
        if (instancesByClass == null) {
            instancesByClass = new HashObjectMap<ClassDump>();
            for (ClassDump dump : allInstances()) {
                if (dump != null && dump.getClassDescriptor() != null) {
                    instancesByClass.put(dump.getClassDescriptor().getClassId(), dump);
                }
            }
        }
        return instancesByClass;
    }

    public RecordTable getObjectIndex() {
        return objectIndex;
    }

    public HeapObjectList getSet(int datasetId) {
        return resultSets.get(datasetId);
    }

    /**
     * The first set created resets the class counters. The new set's id is the list size before
     * adding, for example 3 when sets 0 to 2 exist.
     */
    public HeapObjectList newSet(boolean ordered) {
        if (resultSets.size() == 0) {
            resetCounters();
        }
        HeapObjectList set = HeapObjectList.create(resultSets.size(), ordered, this);
        resultSets.add(set);
        return set;
    }

    /**
     * The load hook runs only when the request is enabled and the reader is not eager.
     */
    private RequestReply buildItemData(SingleItemRequest item) throws IOException {
        final HeapItem heapItem = getItemById(item.getValue());
        if (item.isEnabled() && !eager) {
            onItemLoaded(heapItem);
        }
        return new RequestReply(heapItem, getClasses());
    }

    protected void onItemLoaded(HeapItem heapItem) {
    }

    private SingleValueReply buildClassData(long classRef) throws IOException {
        ClassDump item = getInstancesByClass().get(classRef);
        if (!eager) {
            onItemLoaded(item);
        }
        return new SingleValueReply(item);
    }

    /**
     * Loads by table index, then passes the item through DominatorSupport.pruneReferences.
     */
    public HeapItem getItem(int index) throws IOException {
        HeapItem item = loadItem(index, null);
        return DominatorSupport.pruneReferences(this, item);
    }

    public HeapItem getItemById(long id) throws IOException {
        return DominatorSupport.pruneReferences(this, loadObject(id));
    }

    /**
     * Each source returned by the reference store either expands extra records, for the pseudo id
     * 1, or is loaded so it can add the references that point at the requested item.
     */
    private ListWrapperMessage buildReferences(long item) throws IOException {
        ArrayList<HoldingReference> all = new ArrayList<HoldingReference>();
        LongIterator iterator = openReferences(item, true);
        while (iterator.hasNext()) {
            long source = iterator.next();
            // the pseudo object id 1 stands for the extra records
            if (source == 1L) {
                collectExtra(item, all);
            } else {
                HeapItem container = getItemById(source);
                container.addReferencesTo(item, all);
            }
        }
        return new ListWrapperMessage(all);
    }

    /**
     * Adds one holding reference, with offset 0, for every extra record whose id equals the item,
     * so duplicate records give duplicate entries.
     */
    public void collectExtra(long item, List<HoldingReference> list) throws IOException {
        for (ExtraRecord record : extraItems) {
            if (record.getId() == item) {
                list.add(new HoldingReference(record.getType(), record.getSize(), 0, getItemById(record.getId())));
            }
        }
    }

    public LongIterator openReferences(long targetId, boolean outgoing) throws IOException {
        return referenceStore.referrers(targetId, outgoing);
    }

    /**
     * findClassClass runs before every request. Request types without a case fall through and
     * return null. The finally block materializes every result set even when a builder throws, so
     * sets created by a failed request are also materialized.
     */
    public BaseReply getRecord(RequestType code, Request mesg) throws IOException {
        findClassClass();
        try {
            switch (code) {
            case HEAP_DUMP:
                // Before any dataset exists, an empty status is returned instead of failing on
                // slot 0.
                return resultSets.size() == 0 ? new StatusMessage(): new StatusMessage(resultSets.get(0));
            case HEAP_DUMP_CREATE_DATASET:
                return createDataset((Message) mesg);
            case HEAP_DUMP_DATA_FIRST_HEAPITEM_DATA:
                return buildNextItem((ProbePacket) mesg, true);
            case HEAP_DUMP_DATA_NEXT_HEAPITEM_DATA:
                return buildNextItem((ProbePacket) mesg, false);
            case HEAP_DUMP_DATA_SINGLE_HEAPITEM_DATA:
                return buildItemData((SingleItemRequest) mesg);
            case HEAP_DUMP_DATA_SINGLE_HEAPITEM_REFERENCES:
                return buildReferences(((LongMessage) mesg).getValue());
            case HEAP_DUMP_DATA_CLASSES:
                return buildDataClasses(((Message) mesg).getTypeId());
            case HEAP_DUMP_DATA_CUMUL_OUTGOING_REFERENCES:
                return cumulativeRefs.buildGraph(((Message) mesg).getTypeId());
            case HEAP_DUMP_DATA_CUMUL_INCOMING_REFERENCES:
                return cumulativeRefs.buildSnapshot((FlagPacket) mesg);
            case HEAP_DUMP_DATA_CHRONO:
                return chronoIndex.histogramOf(((Message) mesg).getTypeId());
            case HEAP_DUMP_PATH_TO_ROOT:
                return PathFinder.findPaths(this, (PathQuery) mesg);
            case HEAP_DUMP_DATA_CLASS_DATA:
                return buildClassData(((LongMessage) mesg).getValue());
            case HEAP_DUMP_DATA_DEEP_SIZE_SET:
                return buildDeepSize(((Message) mesg).getTypeId());
            case HEAP_DUMP_DATA_BIGGEST_OBJECTS:
                return buildBiggest(((Message) mesg).getTypeId());
            case HEAP_DUMP_DATA_DOMINATED_SUCCESSORS:
                return buildDominated(((LongMessage) mesg).getValue());
            }
        } catch (AgentException ae) {
            throw ae;
        } catch (RuntimeException re) {
            handleFailure(re);
            throw re;
        } catch (IOException ioe) {
            handleFailure(ioe);
            throw ioe;
        } catch (Error err) {
            handleFailure(err);
            throw err;
        } finally {
            for (HeapObjectList objectList : resultSets) {
                objectList.materialize();
            }
        }
        return null;
    }

    /**
     * Children of the dominator tree whose retained size exceeds 0.5% of this object's retained
     * size are returned as items, and the rest are summarised by count, total and maximum. For a
     * total of 1,000,000 the threshold is 5,000, so a 6,000-byte child is listed and a 4,000-byte
     * child is summarised. For a total below 200, integer division makes the threshold 0, so every
     * child with a positive size is listed.
     */
    private RangeResponse buildDominated(long id) throws IOException {
        List<HeapItem> items = new ArrayList<HeapItem>();
        long lowItemsMax = 0;
        long lowItemsTotal = 0;
        int lowItems = 0;
        RecordTable.Record entry = getEntryById(id);
        if (referrerIndex != null) {
            long total = entry.getLength();
            for (int index : referrerIndex.readReferenceIndices(id)) {
                long dominatedSize = getEntryByIndex(index).getLength();
                if (dominatedSize > total * 5 / 1000) {
                    items.add(getItem(index));
                } else {
                    lowItems++;
                    lowItemsTotal += dominatedSize;
                    lowItemsMax = Math.max(dominatedSize, lowItemsMax);
                }
            }
        }
        return new RangeResponse(items, lowItemsMax, lowItemsTotal, lowItems);
    }

    /**
     * Largest objects are ranked against the total size of dataset 0, the whole heap, not the
     * requested set.
     */
    private FrameListReply buildBiggest(int set) throws IOException {
        HeapObjectList dataSet = getSet(set);
        return new FrameListReply(dataSet.getLargestObjects(getSet(0).getTotalSize()));
    }

    private TimeStampMessage buildDeepSize(int index) throws IOException {
        HeapObjectList dataset = getSet(index);
        return new TimeStampMessage(index, dataset.getDeepSize(), dataset.getTotalDeepSize());
    }

    public StatusMessage getHeader() {
        return new StatusMessage(getSet(0));
    }

    /**
     * first is true only for the first-item request type, and the probe from the request is passed
     * on to the set's cursor.
     */
    private InstanceDataMessage buildNextItem(ProbePacket query, boolean first) throws IOException {
        HeapObjectList resultSet = getSet(query.getTypeId());
        HeapItem item = resultSet.nextObject(first, query.getProbe());
        if (!eager) {
            onItemLoaded(item);
        }
        return new InstanceDataMessage(item, getClasses());
    }

    public ClassLookup<ClassInfo> getClasses() {
        return agent.getSessionState().getClassCache();
    }

    /**
     * A message of any other type leaves the result null, and a status is built from null.
     */
    private StatusMessage createDataset(Message msg) throws IOException {
        HeapObjectList resultSet = null;
        if (msg instanceof FilterRequest) {
            resultSet = createFromFilter((FilterRequest) msg);
        } else if (msg instanceof FlagRequest) {
            resultSet = createFromFlags((FlagRequest) msg);
        } else if (msg instanceof ReferenceRequestMessage) {
            resultSet = cumulativeRefs.createDataSet((ReferenceRequestMessage) msg);
        } else if (msg instanceof CompositeMessage) {
            resultSet = chronoIndex.selectInstances((CompositeMessage) msg);
        } else if (msg instanceof ThreadDumpRequest) {
            resultSet = new DatasetBuilder(this).referencesOf((ThreadDumpRequest) msg);
        } else if (msg instanceof IdCollectionMessage) {
            resultSet = createFromIds((IdCollectionMessage) msg);
        }
        return new StatusMessage(resultSet);
    }

    /**
     * Collects the requested objects and everything below them in the dominator tree, using
     * toExplore as a stack, so the walk is depth first. The counters are reset, and every added
     * object is counted, so lastDataset is updated to match. Without a dominator index the
     * registered set stays empty.
     */
    private HeapObjectList createFromIds(IdCollectionMessage request) throws IOException {
        HeapObjectList resultSet = newSet(true);
        resetCounters();
        lastDataset = resultSet.getMode();
        if (referrerIndex != null) {
            LongList toExplore = LongStoreFactory.createMemoryStore(getSnapshotId());
            for (Long l : request.getIds()) {
                HeapItem object = loadObject(l);
                addItem(object, true, false);
                resultSet.addObject(object);
                toExplore.add(l);
            }
            while (!toExplore.isEmpty()) {
                long l = toExplore.removeAt(toExplore.size() - 1);
                for (int i : referrerIndex.readReferenceIndices(l)) {
                    HeapItem object = loadItem(i, null);
                    addItem(object, true, false);
                    resultSet.addObject(object);
                    toExplore.add(object.getHeapId());
                }
            }
        }
        return resultSet;
    }

    /**
     * Three modes: class-dump lookup by class id; inclusive, where the given ids are the ones
     * removed from an existing set; or plain loading of the given ids.
     */
    private HeapObjectList createFromFlags(FlagRequest msg) throws IOException {
        HeapObjectList resultSet = newSet(false);
        if (msg.isClassDescs()) {
            for (Long l : msg.getObjectIds()) {
                resultSet.addObject(getInstancesByClass().get(l));
            }
        } else if (msg.isInclusive()) {
            IdBitmap excluded = LongStoreFactory.createLongSetFrom(getSnapshotId(), msg.getObjectIds());
            HeapObjectList currentSet = getSet(msg.getTypeId());
            long progress = 0;
            LongIterator iterator = currentSet.openCursor();
            while (iterator.hasNext()) {
                long id = iterator.next();
                if (!excluded.contains(id)) {
                    resultSet.addObject(loadObject(id));
                }
                // Percent complete by integer arithmetic. With a set of 200 objects, the first
                // item reports 0 and the second reports 1. An empty set never enters the loop, so
                // no division by zero occurs.
                reportProgress(ProgressState.CREATING_DATA_SET, ++progress*100 / currentSet.size());
            }
        } else {
            for (Long l : msg.getObjectIds()) {
                resultSet.addObject(loadObject(l));
            }
        }
        return resultSet;
    }

    /**
     * Builds a dataset of objects whose kind and class match the filter entries. A fast path walks
     * per-class instance lists, and otherwise every object of the source set is loaded and tested.
     */
    private HeapObjectList createFromFilter(FilterRequest msg) throws IOException {
        HeapObjectList resultSet = newSet(false);
        List<ClassHeapStats> filteredClasses = msg.getEntries();
        // The set capacity is entries/0.75 + 1, with a minimum of 16, so 30 entries give 41.
        IdBitmap classIds = new ChainedIntSet(Math.max((int) (filteredClasses.size() / 0.75f) + 1, 16));
        Set<ObjectKind> kinds = new HashSet<ObjectKind>();
        boolean shouldFlush = false;
        int totalInstances = 0;
        for (ClassHeapStats stats : filteredClasses) {
            ObjectKind kind = stats.getKind();
            Long id = stats.getObjectId();
            // Entries with a null or zero id contribute only their kind. A class that is unknown,
            // is java.lang.Class, or has no instance list forces the full scan.
            if (id != null && id != 0) {
                classIds.add(id);
                ClassInfo info = getClasses().get(id);
                if (info != null) {
                    if (info.isJavaLangClass()) {
                        shouldFlush = true;
                    }
                    LongList iterator = info.getInstances();
                    if (iterator != null) {
                        totalInstances += iterator.size();
                    } else {
                        shouldFlush = true;
                    }
                } else {
                    shouldFlush = true;
                }
            }
            kinds.add(kind);
        }
        HeapObjectList currentSet = getSet(msg.getTypeId());
        int totalSize = currentSet.size();
        long progress = 0;
        // The fast path needs all of these: no forced scan, the whole-heap dataset, detailed or
        // unfiltered or a nonzero excluded tag, and every entry of the single kind
        // INSTANCE_OF_CLASS. Progress then divides by totalInstances, which is positive whenever
        // an instance is reached.
        if (!shouldFlush && msg.getTypeId() == 0 && (msg.isDetailed() || !filtering || excludedTag != 0)
                && kinds.size() == 1 && kinds.iterator().next() == ObjectKind.INSTANCE_OF_CLASS) {
            // build directly from the per-class instance lists
            LongIterator iterator = classIds.iterator();
            while (iterator.hasNext()) {
                ClassInfo info = getClasses().get(iterator.next());
                if (info != null) {
                    LongIterator instanceIterator = info.getInstances().iterator();
                    while (instanceIterator.hasNext()) {
                        HeapItem item = loadObject(instanceIterator.next());
                        reportProgress(ProgressState.CREATING_DATA_SET, ++progress * 100 / totalInstances);
                        if (!filtering || msg.isDetailed()) {
                            resultSet.addObject(item);
                        } else if (item.getAddress() != excludedTag) {
                            resultSet.addObject(item);
                        }
                    }
                }
            }
        } else {
            // A detailed request also scans mainSet, which holds the excluded items. totalSize
            // grows by its size so progress spans both scans.
            if (msg.isDetailed()) {
                totalSize += mainSet.size();
                LongIterator mainSetIterator = mainSet.openCursor();
                while (mainSetIterator.hasNext()) {
                    long id = mainSetIterator.next();
                    HeapItem item = loadObject(id);
                    ObjectKind kind = item.getKind();
                    ClassInfo clazz = item.getClassDescriptor();
                    // An item matches when its kind was requested and it is a class object, has no
                    // class descriptor, or belongs to a requested class.
                    if (kinds.contains(kind) && (kind == ObjectKind.CONCRETE_CLASS || clazz == null || classIds.contains(clazz.getClassId()))) {
                        resultSet.addObject(item);
                    }
                    reportProgress(ProgressState.CREATING_DATA_SET, ++progress * 100 / totalSize);
                }
            }
            LongIterator iterator = currentSet.openCursor();
            while (iterator.hasNext()) {
                long id = iterator.next();
                HeapItem item = loadObject(id);
                ObjectKind kind = item.getKind();
                ClassInfo clazz = item.getClassDescriptor();
                if (kinds.contains(kind) && (kind == ObjectKind.CONCRETE_CLASS || clazz == null || classIds.contains(clazz.getClassId()))) {
                    resultSet.addObject(item);
                }
                reportProgress(ProgressState.CREATING_DATA_SET, ++progress * 100 / totalSize);
            }
        }
        return resultSet;
    }

    /**
     * The counters are rebuilt by loading every object of the requested set only when it differs
     * from the last counted set. Only classes with at least one instance are returned, as clones
     * of their stats.
     */
    private ClassStatsReply buildDataClasses(int set) throws IOException {
        if (set != lastDataset) {
            resetCounters();
            loadAll(getSet(set).openCursor());
            lastDataset = set;
        }
        ClassStatsReply classes = new ClassStatsReply();
        List elements = classes.getElements();
        Collection<ClassInfo> finalClasses = getClasses().values();

        for (ClassInfo clazz : finalClasses) {
            if (clazz.getInstanceInfo().getInstanceCount() > 0) {
                elements.add(clazz.getInstanceInfo().clone());
            }
        }
        return classes;
    }

    /**
     * Clears count and size for every class in the cache, not only the classes of one dataset.
     */
    private void resetCounters() {
        Collection<ClassInfo> allClasses = getClasses().values();
        for (ClassInfo clazz : allClasses) {
            clazz.getInstanceInfo().setInstanceCount(0);
            clazz.getInstanceInfo().setSize(0);
        }
    }

    /**
     * Takes the first class whose name is exactly java.lang.Class. The search repeats on each call
     * until such a class appears.
     */
    protected void findClassClass() {
        if (classClass == null) {
            for (ClassInfo info : getClasses().values()) {
                if (info.getClassName().equals("java.lang.Class")) {
                    classClass = info;
                    break;
                }
            }
        }
    }

    public File getFile() {
        return file;
    }

    /**
     * A live agent makes HEAP_DUMP invalid. Selection and id-list dataset requests store their
     * dataset id for writeRecord and return false. Allocation requests get their source dataset
     * attached and then also return false, as does any unlisted type.
     */
    public boolean isValid(RequestType code, Request r) {
        switch (code) {
        case HEAP_DUMP:
            return !agent.isAvailable();
        case HEAP_DUMP_DATA_CLASSES:
        case HEAP_DUMP_DATA_SINGLE_HEAPITEM_DATA:
        case HEAP_DUMP_DATA_SINGLE_HEAPITEM_REFERENCES:
        case HEAP_DUMP_DATA_FIRST_HEAPITEM_DATA:
        case HEAP_DUMP_DATA_NEXT_HEAPITEM_DATA:
        case HEAP_DUMP_DATA_CUMUL_OUTGOING_REFERENCES:
        case HEAP_DUMP_DATA_CUMUL_INCOMING_REFERENCES:
        case HEAP_DUMP_PATH_TO_ROOT:
        case HEAP_DUMP_DATA_CLASS_DATA:
        case HEAP_DUMP_DATA_DEEP_SIZE_SET:
        case HEAP_DUMP_DATA_BIGGEST_OBJECTS:
        case HEAP_DUMP_DATA_DOMINATED_SUCCESSORS:
        case HEAP_DUMP_DATA_CHRONO:
            return true;
        case HEAP_DUMP_CREATE_DATASET:
            if (r instanceof SelectionMessage || r instanceof IdListMessage) {
                selectedSet = ((Message) r).getTypeId();
                return false;
            } else {
                return true;
            }
        case HEAP_DUMP_DATA_ALLOCATION_HOTSPOTS:
        case HEAP_DUMP_DATA_ALLOCATIONS:
            ObjectStatsMessage listRequest = (ObjectStatsMessage) r;
            listRequest.setSources(getSet(listRequest.getTypeId()), this);
            break;
        }
        return false;
    }

    /**
     * Only status messages that carry a bitmap are changed. They are rebuilt from the objects of
     * the selected dataset whose mapped address is in the bitmap; address 0 is skipped. The
     * narrowed set is registered as a new dataset.
     */
    public void writeRecord(BaseReply mesg) throws IOException {
        if (mesg instanceof StatusMessage) {
            StatusMessage statusMessage = (StatusMessage) mesg;
            IdBitmap suspectSet = statusMessage.getData();
            if (suspectSet != null) {
                HeapObjectList root = newSet(false);
                LongIterator iterator = getSet(selectedSet).openCursor();
                while (iterator.hasNext()) {
                    long id = iterator.next();
                    HeapItem item = loadObject(id);
                    long itemAddress = item.getAddress();
                    if (itemAddress != 0 && suspectSet.contains(sizeOf(itemAddress))) {
                        root.addObject(item);
                    }
                }
                statusMessage.loadFrom(root);
            }
        }
    }

    /**
     * Skipped in partial mode when instances were reloaded, and for class objects and items
     * without a descriptor. If adding fails with a RuntimeException caused by
     * FileNotFoundException, the instance-list handles are closed and the add is retried once. A
     * second failure propagates.
     */
    public final void fillInstance(HeapItem item, boolean instancesReloaded) {
        ClassInfo list = item.getClassDescriptor();
        if (!partial || !instancesReloaded) {
            if (list != null && item.getKind() != ObjectKind.CONCRETE_CLASS) {
                try {
                    list.addInstance(item.getHeapId(), this);
                } catch (RuntimeException e) {
                    if (e.getCause() instanceof FileNotFoundException) {
                        try {
                            closeHandles();
                        } catch (IOException e1) {
                            throw new RuntimeException(e1);
                        }
                        list.addInstance(item.getHeapId(), this);
                    } else {
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * The value is narrowed to int, so callers pass percentages, as the dataset builders do.
     */
    public final void reportProgress(ProgressState state, long progress) {
        setProgress(state, (int) progress);
    }

    protected final void setProgress(ProgressState state, int progress) {
        agent.updateStatus(state, progress);
    }

    /**
     * Delegates to the agent's interruption check, so a long load can be stopped here.
     */
    public void finish() {
        agent.checkInterrupted();
    }

    /**
     * Callback for visit: ordinary heap items and extra records arrive through separate methods.
     */
    public interface HeapVisitor {
        void visitItem(HeapItem item) throws IOException;

        void visitExtra(ExtraRecord item);
    }

    /**
     * Records the reference from an object to id when there is no visited filter or the filter
     * contains id. Otherwise it adds any nonzero id to the reader's visitedSet, which isExcluded
     * then reports as excluded.
     */
    public class ReferenceSink implements DeepSizeCalculator {
        private IdBitmap visited;

        public ReferenceSink(IdBitmap visited) {
            this.visited = visited;
        }

        public void visit(HeapItem object, long id, boolean isTAU) throws IOException {
            if (visited == null || visited.contains(id)) {
                referenceStore.addReference(object.getHeapId(), id, isTAU);
            } else if (id != 0) {
                visitedSet.add(id);
            }
        }
    }
}
