/*
 * Finds reference paths that lead from garbage collector roots, and optionally from class objects,
 * to a queried object, and merges them into a tree of HoldingReference nodes. findPaths walks
 * referrers outward from the object using a priority queue of PathNode chains, where each node
 * links to the node it was reached from. When a referrer is a root, or a class when that option is
 * set, buildPath replays the chain back to the queried object and adds the reference held at each
 * step under the shared root node. A nonzero query depth caps the number of paths recorded.
 */
package com.zendeno.core.dominator;

import com.zendeno.core.comm.message.PathQuery;
import com.zendeno.core.comm.messages.DescriptorResponse;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.heapdump.ClassDump;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.ReferenceKind;
import com.zendeno.core.heapdump.TreeNode2;
import com.zendeno.core.collection.base.LongIterator;
import com.zendeno.core.collection.base.set.IdBitmap;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.primitive.LongStoreFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

public class PathFinder {
    public static DescriptorResponse findPaths(HeapDumpReader heapReader, PathQuery query) throws IOException {
        TreeNode2 rootNode = new TreeNode2(new HoldingReference());
        boolean partialResult = false;

        boolean includeClasses = query.isIncludeSubclasses();
        boolean includeReferents = query.isIncludeFields();
        // Queue order comes from PathNode.compareTo, which puts the deepest chain first, so the
        // search extends the longest chains before shallower ones.
        PriorityQueue<PathNode> toDo = new PriorityQueue<PathNode>();
        // seenObjects keeps a referrer from being queued twice, which also stops cycles; gcRootSet
        // lets each object yield at most one root path.
        IdBitmap seenObjects = LongStoreFactory.createLongSet(heapReader.getSnapshotId());
        ClassLookup<ClassDump> classMap = heapReader.getInstancesById();
        IdBitmap gcRootSet = LongStoreFactory.createLongSet(heapReader.getSnapshotId());
        toDo.add(newNode(query.getObj(), null, heapReader));
        int count = 0;
        collectPaths:
        while (!toDo.isEmpty() && (query.getDepth() == 0 || count < query.getDepth())) {
            PathNode pathNode = toDo.remove();
            heapReader.finish();
            long objectId = pathNode.id();
            for (LongIterator iterator = heapReader.openReferences(objectId, includeReferents); iterator.hasNext(); ) {
                long referrerId = iterator.next();
                // referrer id 1 stands for a garbage collector root
                if (referrerId == 1L) {
                    // add returns false when this object already produced a root path, so a second
                    // root referrer of the same object adds nothing.
                    if (gcRootSet.add(objectId)) {
                        // buildPath returns null when the chain passes through an excluded
                        // referent field; that chain is dropped and not counted.
                        TreeNode2 currentNode = buildPath(rootNode, pathNode, heapReader, includeReferents);
                        if (currentNode != null) {
                            List<HoldingReference> extraRefs = new ArrayList<HoldingReference>();
                            // The extra references collected for a rooted object become leaf
                            // children at the end of its path.
                            heapReader.collectExtra(objectId, extraRefs);
                            for (HoldingReference reference : extraRefs) {
                                currentNode.findOrAddChild(reference);
                            }
                            ++count;
                            if (count == query.getDepth() && query.getDepth() > 0) {
                                break collectPaths;
                            }
                        }
                    }
                    // Root markers are never queued as objects, whether or not a path was
                    // recorded.
                    continue;
                }

                // With this flag set, a referrer found in the class map ends the chain the way a
                // root does: its references to the current object are added as leaves, and it is
                // not explored further.
                if (includeClasses) {
                    ClassDump referrer = classMap.lookup(referrerId);
                    if (referrer != null) {
                        TreeNode2 currentNode = buildPath(rootNode, pathNode, heapReader, includeReferents);
                        if (currentNode != null) {
                            List<HoldingReference> extraRefs = new ArrayList<HoldingReference>();
                            heapReader.getItemById(referrerId).addReferencesTo(objectId, extraRefs);
                            for (HoldingReference reference : extraRefs) {
                                currentNode.findOrAddChild(reference);
                            }
                            seenObjects.add(referrerId);

                            ++count;
                            if (count == query.getDepth() && query.getDepth() > 0) {
                                break collectPaths;
                            }
                        }
                        // This continue runs whatever buildPath returned, so a class referrer is
                        // never queued while includeClasses is set.
                        continue;
                    }
                }

                // Any other referrer not seen before becomes a new chain node one level deeper
                // than the current one.
                if (!seenObjects.contains(referrerId)) {
                    seenObjects.add(referrerId);
                    toDo.add(newNode(referrerId, pathNode, heapReader));
                }
            }
        }

        return new DescriptorResponse(rootNode, partialResult);
    }

    /**
     * Gathers the chain from pathNode back to the queried object, then walks it outward from that
     * object, taking the reference each holder has to the previous object. The references become
     * successive children under currentNode, reusing existing children, and the deepest node is
     * returned so that leaves can be attached to it.
     */
    private static TreeNode2 buildPath(TreeNode2 currentNode, PathNode pathNode, HeapDumpReader heapReader, boolean includeReferents) throws IOException {
        ArrayList<PathNode> path = new ArrayList<PathNode>();
        while (pathNode != null) {
            path.add(pathNode);
            pathNode = pathNode.getParent();
        }

        List<HoldingReference> selection = new ArrayList<HoldingReference>();
        // last starts as the queried object, the end of the chain that has no parent.
        PathNode last = path.get(path.size() - 1);
        for (int i = path.size() - 2; i >= 0; i--) {
            PathNode parentNode = path.get(i);
            HeapItem item = heapReader.getItemById(parentNode.id());
            List<HoldingReference> referencesTo = new ArrayList<HoldingReference>();
            item.addReferencesTo(last.id(), referencesTo);
            // When a holder refers to the same object through several slots, only the first
            // reference is kept.
            HoldingReference reference = referencesTo.get(0);
            if (!includeReferents) {
                // For an instance-field reference, the index picks the field from the full
                // instance-field list of the class found through getObjectId; a referent field
                // discards the whole path.
                if (reference.getType() == ReferenceKind.INSTANCE_FIELD) {
                    ClassInfo classDescriptor = heapReader.getClasses().lookup(reference.getObjectId());
                    List<FieldInfo> allInstanceFields = classDescriptor.getAllInstanceFields();
                    FieldInfo field = allInstanceFields.get(reference.getIndex());
                    if (field.isReferent()) {
                        return null;
                    }
                }
            }

            selection.add(reference);
            last = parentNode;
        }

        // Children are added from the queried object outward, so paths that share their inner
        // steps share tree nodes.
        for (HoldingReference reference : selection) {
            currentNode = currentNode.findOrAddChild(reference);
        }

        return currentNode;
    }

    private static PathNode newNode(long id, PathNode parent, HeapDumpReader heapReader) {
        // When getSnapshotId returns 8 the ids are kept as long; otherwise IntPathNode narrows
        // them to int.
        if (heapReader.getSnapshotId() == 8) {
            return new LongPathNode(id, parent);
        } else {
            return new IntPathNode(id, parent);
        }
    }

    /**
     * depth counts the links from the queried object, whose node has depth 0.
     */
    private abstract static class PathNode implements Comparable<PathNode> {
        private PathNode parent;
        private int depth;

        PathNode(PathNode parent) {
            this.parent = parent;
            if (parent != null) {
                this.depth = parent.depth + 1;
            }
        }

        public abstract long id();

        public int compareTo(PathNode o) {
            // The reversed subtraction makes a deeper node compare as smaller, and PriorityQueue
            // removes its smallest element, so the deepest node comes out first.
            return o.depth - this.depth;
        }

        public PathNode getParent() {
            return parent;
        }
    }

    private static class IntPathNode extends PathNode {
        private int id;

        IntPathNode(long id, PathNode parent) {
            super(parent);
            // The cast keeps the low 32 bits of the id.
            this.id = (int) id;
        }

        @Override
        public long id() {
            return id;
        }
    }

    private static class LongPathNode extends PathNode {
        private long id;

        LongPathNode(long id, PathNode parent) {
            super(parent);
            this.id = id;
        }

        @Override
        public long id() {
            return id;
        }

    }
}
