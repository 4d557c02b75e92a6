package com.zendeno.core.hprof;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.zendeno.core.comm.AgentConnector;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.message.FilterRequest;
import com.zendeno.core.comm.message.LongMessage;
import com.zendeno.core.comm.message.Message;
import com.zendeno.core.comm.message.PathQuery;
import com.zendeno.core.comm.message.ProbePacket;
import com.zendeno.core.comm.messages.ClassStatsReply;
import com.zendeno.core.comm.messages.DescriptorResponse;
import com.zendeno.core.comm.messages.FrameListReply;
import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.core.comm.messages.ListWrapperMessage;
import com.zendeno.core.comm.messages.RangeResponse;
import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.heapdump.ReferenceKind;
import com.zendeno.core.heapdump.SortOrder;
import com.zendeno.core.heapdump.TreeNode2;
import com.zendeno.core.snapshot.ProfileData;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Reads an HPROF dump of this JVM through a file connection, as the heap walker does.
 */
class HprofDumpTest {

    /** The objects the dump is searched for; kept alive through this static field. */
    static Holder holder;

    /**
     * The 3,000,000-byte array makes the holder's retained size at least that much, so the holder
     * dominates it.
     */
    static class Holder {
        Leaf[] leaves = new Leaf[3];
        byte[] big = new byte[3_000_000];
    }

    static class Leaf {
        int value;
        /**
         * The back reference gives the holder exactly three referrers from Leaf instance fields.
         */
        Holder owner;
    }

    /** Held by one keeper the test keeps and by two that only soft references reach. */
    static class Shared {
    }

    static class Keeper {
        Shared shared;

        Keeper(Shared shared) {
            this.shared = shared;
        }
    }

    static Keeper keeper;
    static List<SoftReference<Keeper>> softKeepers;

    /**
     * After this returns, the local is gone. The shared object is then reached through the kept
     * keeper and through two keepers that only soft references hold.
     */
    private static void share() {
        Shared shared = new Shared();
        keeper = new Keeper(shared);
        softKeepers = List.of(new SoftReference<>(new Keeper(shared)), new SoftReference<>(new Keeper(shared)));
    }

    @TempDir
    static Path dir;
    static ProfileData data;

    @BeforeAll
    static void dump() throws Exception {
        holder = new Holder();
        for (int i = 0; i < holder.leaves.length; i++) {
            holder.leaves[i] = new Leaf();
            // The values are 40, 41 and 42, so any leaf that comes first has a value of at least
            // 40.
            holder.leaves[i].value = i + 40;
            holder.leaves[i].owner = holder;
        }
        share();
        File file = dir.resolve("test.hprof").toFile();
        // live=true dumps only reachable objects. The static fields keep the searched objects in
        // the dump.
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(file.getPath(), true);
        data = ProfileData.openWithFlags(file, AgentConnector.FLAG_ALL_BITS | AgentConnector.FLAG_BIT_64, null);
    }

    @AfterAll
    static void close() {
        // Releases the opened dump after the last test.
        data.detach();
    }

    /**
     * A linear scan by class name. A class missing from the dump fails the test.
     */
    private static ClassInfo classOf(Class<?> c) {
        for (ClassInfo info : data.getStatistics().getClassCache().values()) {
            if (c.getName().equals(info.getClassName())) {
                return info;
            }
        }
        throw new AssertionError(c + " not in the dump");
    }

    private static HeapItem firstInstanceOf(Class<?> c) {
        // Builds a data set of one class's instances and takes its first item, unsorted. Which
        // instance comes first is not fixed, so callers assert only what all instances share.
        FilterRequest filter = new FilterRequest(0, Collections.singletonList(
                new ClassHeapStats(ObjectKind.INSTANCE_OF_CLASS, classOf(c).getClassId())), false);
        StatusMessage set = (StatusMessage) data.sendCommand(RequestType.HEAP_DUMP_CREATE_DATASET, filter);
        InstanceDataMessage first = (InstanceDataMessage) data.sendCommand(RequestType.HEAP_DUMP_DATA_FIRST_HEAPITEM_DATA,
                new ProbePacket(set.getSetId(), SortOrder.UNSORTED));
        return first.getFrame();
    }

    @Test
    void readsClassesInstancesReferencesSizesDominatorsBiggestObjectsAndPaths() {
        // The dump holds the whole JVM, so far more than the test's own objects.
        StatusMessage all = (StatusMessage) data.sendCommand(RequestType.HEAP_DUMP, null);
        assertTrue(all.getTotalCount() > 1000, "objects: " + all.getTotalCount());

        ClassStatsReply classes = (ClassStatsReply) data.sendCommand(RequestType.HEAP_DUMP_DATA_CLASSES, new Message(0));
        long leafId = classOf(Leaf.class).getClassId();
        ClassHeapStats leafStats = null;
        for (ClassHeapStats stats : classes.getElements()) {
            // Class statistics are matched by class ID, not by name.
            if (stats.getObjectId() == leafId) {
                leafStats = stats;
            }
        }
        assertNotNull(leafStats);
        assertEquals(3, leafStats.getInstanceCount());

        HeapItem leaf = firstInstanceOf(Leaf.class);
        assertEquals(ObjectKind.INSTANCE_OF_CLASS, leaf.getKind());
        assertTrue(leaf.getShallowSize() > 0);
        List values = leaf.getFieldValues();
        // Field values follow the order of getAllInstanceFields, so the index of "value" is looked
        // up rather than assumed.
        int valueIndex = classOf(Leaf.class).getAllInstanceFields().indexOf(
                classOf(Leaf.class).getAllInstanceFields().stream().filter(f -> f.getName().equals("value")).findFirst().get());
        assertTrue((Integer) values.get(valueIndex) >= 40);

        HeapItem holderItem = firstInstanceOf(Holder.class);
        // The leaves' owner fields are the only Leaf instance fields that point at the holder,
        // which gives three.
        ListWrapperMessage referrers = (ListWrapperMessage) data.sendCommand(RequestType.HEAP_DUMP_DATA_SINGLE_HEAPITEM_REFERENCES,
                new LongMessage(holderItem.getHeapId()));
        int fromLeaves = 0;
        for (HoldingReference ref : referrers.getEntries()) {
            if (ref.getType() == ReferenceKind.INSTANCE_FIELD && ref.getHolder().getClassDescriptor().getClassId() == leafId) {
                fromLeaves++;
            }
        }
        assertEquals(3, fromLeaves);

        FrameListReply biggest = (FrameListReply) data.sendCommand(RequestType.HEAP_DUMP_DATA_BIGGEST_OBJECTS, new Message(0));
        HeapItem top = biggest.getFrames().get(0);
        // The biggest object must retain at least the 3,000,000-byte array.
        assertTrue(top.getRetainedSize() >= 3_000_000, "retained " + top.getRetainedSize());

        RangeResponse dominated = (RangeResponse) data.sendCommand(RequestType.HEAP_DUMP_DATA_DOMINATED_SUCCESSORS,
                new LongMessage(holderItem.getHeapId()));
        assertTrue(holderItem.getRetainedSize() >= 3_000_000);
        assertFalse(dominated.getFrames().isEmpty());

        DescriptorResponse paths = (DescriptorResponse) data.sendCommand(RequestType.HEAP_DUMP_PATH_TO_ROOT,
                new PathQuery(leaf.getHeapId(), 1, true, false));
        TreeNode2 root = paths.getSpan();
        // The query asks for one path from the leaf toward a root.
        assertEquals(1, root.childCount());
    }

    @Test
    void objectsReachedOnlyThroughSoftReferencesAreLeftOutOfTheReferrers() {
        HeapItem shared = firstInstanceOf(Shared.class);
        ListWrapperMessage referrers = (ListWrapperMessage) data.sendCommand(RequestType.HEAP_DUMP_DATA_SINGLE_HEAPITEM_REFERENCES,
                new LongMessage(shared.getHeapId()));
        int fromKeepers = 0;
        for (HoldingReference ref : referrers.getEntries()) {
            // Only referrers from instance fields of Keeper are counted.
            if (ref.getType() == ReferenceKind.INSTANCE_FIELD && ref.getHolder().getClassDescriptor().getClassId() == classOf(Keeper.class).getClassId()) {
                fromKeepers++;
            }
        }
        // The two keepers reached only through soft references must not count as referrers.
        assertEquals(1, fromKeepers, "only the kept keeper holds the shared object");
    }
}
