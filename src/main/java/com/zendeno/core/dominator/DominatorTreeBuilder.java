/*
 * Builds the dominator tree of the heap graph with the Lengauer-Tarjan algorithm and writes it to
 * a DominatorTreeFile. Object index i is vertex i + 2, vertex 1 is a virtual root whose successors
 * are the extra-record roots, and 0 means no vertex or no link. compute runs an iterative
 * depth-first numbering, then finds semidominators and immediate dominators in reverse preorder.
 * It then sorts objects by dominator so each node's children are contiguous, sums retained sizes
 * bottom-up and stores them with setOutgoingCount, and writes one record per node. Working arrays
 * are nulled as soon as each phase ends.
 */
package com.zendeno.core.dominator;

import com.zendeno.core.collection.base.LongIterator;
import com.zendeno.core.collection.base.store.ArrayLongList;
import com.zendeno.core.collection.base.store.ArrayLongStore;
import com.zendeno.core.collection.base.set.IdSet;
import com.zendeno.core.primitive.LongSet;
import com.zendeno.core.heapdump.ClassDump;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.heapdump.ReferenceKind;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.hprof.heap.DeepSizeCalculator;
import com.zendeno.core.hprof.heap.ExtraRecord;
import com.zendeno.core.comm.events.ProgressState;

import java.io.IOException;
import java.util.Arrays;
import java.util.NoSuchElementException;

public class DominatorTreeBuilder
{
   private HeapDumpReader snapshot;
   /**
    * Object index of each extra record, used as the virtual root's successors; entries for
    * INSTANCES records keep 0.
    */
   private int[] objectIds;
   /**
    * Indices of the root objects; referrerIds treats each of them as referenced only by the
    * virtual root.
    */
   private IdSet refs;

   /**
    * Vertex number of each vertex's immediate dominator. After initRetained it is sorted and
    * paired position by position with order.
    */
   private int[] dominators;
   private int vertexCount;

   /**
    * During compute this holds the bucket lists: ancestor[v] is the first vertex whose
    * semidominator is v, ancestor[w] is the next one after w, and -1 ends a list.
    */
   private int[] ancestor;
   private int[] parent;
   /**
    * Forest link used by findRoot; 0 means the vertex has not been linked yet.
    */
   private int[] ancestorLink;
   /**
    * vertex[n] is the vertex with preorder number n, counting from 1.
    */
   private int[] vertex;
   private int[] label;
   /**
    * Preorder number of each vertex, later replaced by its semidominator's number; 0 means the DFS
    * has not reached it.
    */
   private int[] semi;

   private long[] retained; // retained size for each object

   /**
    * After initRetained, order[k] is the object index whose dominator vertex is dominators[k].
    */
   private int[] order;

   public static int NONE = -1;

   /**
    * Returned as the referrer list of a root: NONE + 2 is vertex 1, the virtual root.
    */
   private static int[] EMPTY = new int[] { NONE };

   public static DominatorTreeFile build(HeapDumpReader snapshot)
      throws IOException
   {
      return new DominatorTreeBuilder(snapshot).compute();
   }

   private DominatorTreeBuilder(HeapDumpReader snapshot)
      throws IOException
   {
      this.snapshot = snapshot;
      snapshot.reportProgress(ProgressState.CALCULATING_RETAINED_SIZES, 0);

      objectIds = new int[snapshot.getExtraItems().size()];
      refs = new LongSet();
      for (int i = 0; i < snapshot.getExtraItems().size(); i++)
      {
         ExtraRecord d = snapshot.getExtraItems().get(i);
         if (d.getType() == ReferenceKind.INSTANCES)
            continue;

         objectIds[i] = snapshot.indexOf(d.getId());
         refs.add(objectIds[i]);
      }

      // vertex is indexed by preorder number, which is at most the object count plus the virtual
      // root. The per-vertex arrays cover the +2 shift of every object index plus the slots for
      // vertices 0 and 1.
      int size = snapshot.getObjectCount() + 1;
      vertex = new int[size + 1];

      size = snapshot.getObjectIndexSize() + 3;
      dominators = new int[size];
      parent = new int[size];
      ancestorLink = new int[size];
      label = new int[size];
      semi = new int[size];

      ancestor = new int[size];
      // -1 marks an empty bucket.
      Arrays.fill(ancestor, -1);
   }

   public DominatorTreeFile compute()
      throws IOException
   {
      vertexCount = 0;

      dfsOrder(NONE + 2);

      // Vertices are handled in reverse preorder, stopping before the virtual root, which has
      // preorder number 1.
      for (int i = vertexCount; i >= 2; i--)
      {
         snapshot.reportProgress(ProgressState.CALCULATING_RETAINED_SIZES, 30 + (vertexCount - i) * 40 / (vertexCount));
         int node = vertex[i];

         int[] referrers = referrerIds(node - 2);
         for (int referrer : referrers)
         {
            referrer += 2;
            if (referrer >= 0)
            {
               int real = findRoot(referrer);
               // A referrer with semi 0 was never reached by the DFS, so it cannot supply a
               // semidominator and is ignored.
               if (semi[real] < semi[node] && semi[real] > 0)
                  semi[node] = semi[real];
            }
         }

         // Adds node to the bucket of its semidominator vertex before linking node to its DFS
         // parent.
         ancestor[node] = ancestor[vertex[semi[node]]];
         ancestor[vertex[semi[node]]] = node;
         link(parent[node], node);
         // Each vertex in the parent's bucket gets its dominator now. When the eval result has a
         // smaller semidominator, the entry points at that vertex and is corrected in the forward
         // pass below.
         for (int child = ancestor[parent[node]]; child != -1; child = ancestor[child])
         {
            int root = findRoot(child);
            if (semi[root] < semi[child])
               dominators[child] = root;
            else
               dominators[child] = parent[node];
         }
         // The parent's bucket is emptied once it has been processed.
         ancestor[parent[node]] = -1;
      }
      // The forward pass in preorder resolves the deferred entries: a vertex whose dominator is
      // not its semidominator vertex takes its dominator's dominator, which is already final
      // because it has a smaller preorder number.
      for (int i = 2; i <= vertexCount; i++)
      {
         int node = vertex[i];
         if (dominators[node] != vertex[semi[node]])
         {
            dominators[node] = dominators[dominators[node]];
         }
      }

      // The virtual root has no dominator; 0 is the no-vertex sentinel.
      dominators[NONE + 2] = 0;

      // Arrays needed only for the dominator computation are released before the retained-size
      // pass allocates more memory.
      ancestor = null;
      semi = null;
      label = null;
      vertex = null;
      ancestorLink = null;
      parent = null;

      initRetained();

      DominatorTreeFile file = writeTree();

      retained = null;
      dominators = null;
      order = null;
      objectIds = null;
      refs = null;

      return file;
   }

   private void initRetained()
      throws IOException
   {
      // order starts as the identity in object-index terms, so position p holds p - 2. Positions 0
      // and 1 lie outside the sorted range, which leaves NONE at position 1 for writeTree.
      order = new int[snapshot.getObjectIndexSize() + 3];
      for (int i = 0; i < order.length; i++)
         order[i] = i - 2;
      order[0] = -2;
      order[1] = DominatorTreeBuilder.NONE;
      // sort by dominator so that the children of a node lie next to each other
      RadixSort.sortRange(dominators, order, 2, dominators.length - 2);

      retained = new long[dominators.length];
      accumulateRetained(DominatorTreeBuilder.NONE);
   }

   private DominatorTreeFile writeTree()
      throws IOException
   {
      snapshot.reportProgress(ProgressState.STORING_DOMINATOR_TREE, -1);
      DominatorTreeFile domFile = new DominatorTreeFile(snapshot);

      // Position 1 holds NONE, so the virtual root's record is the first one written, at offset 0
      // of the file.
      for (int i = 1; i < order.length; i++)
      {
         int[] children = dominatedIds(order[i]);
         if (i == 1)
         {
            // order the children of the root by their retained sizes
            long[] rs = new long[children.length];
            for (int j = 0; j < children.length; j++)
            {
               rs[j] = retained[children[j] + 2];
            }
            RadixSort.sortDescending(rs, children);
         }
         // The sort keeps dominators[i] paired with order[i], so this writes each object's
         // immediate dominator as an object index.
         domFile.writeNode(order[i], dominators[i] - 2, children);
      }
      domFile.finishWriting();

      return domFile;
   }

   /**
    * Depth-first numbering from vertex i. A vertex receives its preorder number the first time it
    * is on top of the stack. A child is pushed only if it is still unnumbered, with its parent set
    * to the vertex that reached it, and its successors are loaded at that moment.
    */
   private void dfsOrder(int i)
      throws UnsupportedOperationException, IOException
   {
      // Create an explicit stack as a large array of parents, children,
      // and where we are.
      int stack_size = 2048;
      int top_stack = 0;
      int[] i_stack = new int[stack_size];
      int[] c_stack = new int[stack_size];
      Object[] child_stack = new Object[stack_size];
      // Create children from the parent object to process
      int[] children = objectIds;
      i_stack[top_stack] = i;
      child_stack[top_stack] = children;
      c_stack[top_stack] = 0;
      top_stack++;
      while (top_stack > 0)
      {
         int node = i_stack[top_stack - 1];
         children = (int[])child_stack[top_stack - 1];
         int child_index = c_stack[top_stack - 1];

         if (semi[node] == 0)
         {
            vertexCount++;
            semi[node] = vertexCount;
            vertex[vertexCount] = node;
            label[node] = node;
            ancestorLink[node] = 0;
         }
         if (child_index < children.length)
         {
            int child = children[child_index++] + 2;
            c_stack[top_stack - 1] = child_index;
            if (semi[child] == 0)
            {
               parent[child] = node;
               int[] grandchildren = successorsOf(child - 2);
               // The stacks double when full, for example from 2048 to 4096 slots.
               if (top_stack == stack_size)
               {
                  int newsize = stack_size << 1;
                  int[] new_i_stack = new int[newsize];
                  System.arraycopy(i_stack, 0, new_i_stack, 0, stack_size);
                  i_stack = new_i_stack;
                  int[] new_c_stack = new int[newsize];
                  System.arraycopy(c_stack, 0, new_c_stack, 0, stack_size);
                  c_stack = new_c_stack;
                  Object[] new_child_stack = new Object[newsize];
                  System.arraycopy(child_stack, 0, new_child_stack, 0, stack_size);
                  child_stack = new_child_stack;
                  stack_size = newsize;
               }
               i_stack[top_stack] = child;
               child_stack[top_stack] = grandchildren;
               c_stack[top_stack] = 0;
               top_stack++;
               // This phase reports progress from 0 to 30 percent, once every 1000 numbered
               // vertices.
               if (vertexCount % 1000 == 0)
                  snapshot.reportProgress(ProgressState.CALCULATING_RETAINED_SIZES, vertexCount * 30 / snapshot.getObjectCount());
            }
         }
         else
         {
            top_stack--;
         }
      }
   }

   /**
    * Outgoing references of an object as index numbers, skipping soft references, self references
    * and excluded targets, plus its class dump.
    */
   private int[] successorsOf(int idx)
      throws IOException
   {
      final ArrayLongStore found = new ArrayLongStore();

      HeapItem item = snapshot.loadItem(idx, new DeepSizeCalculator()
      {
         public void visit(HeapItem item, long targetId, boolean wasSoftRef)
            throws IOException
         {
            if (!wasSoftRef && item.getHeapId() != targetId && !snapshot.isExcluded(targetId))
               found.add(targetId);
         }
      });
      // The class dump of the object's class is added as one more successor, matching the class
      // edge that referrerIds reports for class dumps.
      if (item != null && item.getClassDescriptor() != null)
      {
         ClassDump classDump = snapshot.getInstanceCopies().get(item.getClassDescriptor());
         if (classDump != null)
            found.add(classDump.getHeapId());
      }

      // Ids are converted to object indices; an entry whose id is 0 keeps index 0.
      int[] array = new int[found.size()];
      for (int i = 0; i < found.size(); i++)
      {
         long id = found.get(i);
         if (id != 0)
            array[i] = snapshot.indexOf(id);
      }
      return array;
   }

   /**
    * Predecessors of an object as object indices, excluding the object itself. Roots get EMPTY, so
    * their only predecessor is the virtual root.
    */
   private int[] referrerIds(int index)
      throws IOException
   {
      if (refs.contains(index))
         return EMPTY;

      ArrayLongList referrers = new ArrayLongList();
      // The entry's flags hold the object id, which is also how DominatorTreeFile reads entries
      // back.
      long id = snapshot.getEntryByIndex(index).getFlags();
      boolean classRef = false;

      LongIterator cursor = snapshot.openReferences(id, false);
      while (cursor.hasNext())
      {
         long ref = cursor.next();

         if (ref == 1) // stands for references from the instances of a class
         {
            classRef = true;
            continue;
         }

         int refIndex = snapshot.indexOf(ref);
         if (refIndex != index)
            referrers.add(refIndex);
      }
      // The marker 1 adds every instance of this class as a referrer, mirroring the class dump
      // successor that successorsOf adds.
      if (classRef)
      {
         HeapItem item = snapshot.loadItem(index, null);
         if (item != null)
            if (item.getKind() == ObjectKind.CONCRETE_CLASS)
               if (item.getClassDescriptor().getInstances() != null)
               {
                  LongIterator cur = item.getClassDescriptor().getInstances().iterator();
                  while (cur.hasNext())
                  {
                     int refIndex = snapshot.indexOf(cur.next());
                     if (refIndex != index)
                        referrers.add(refIndex);
                  }
               }
      }

      return referrers.toArray();
   }

   /**
    * Object indices whose immediate dominator is object i. A binary search on the sorted
    * dominators is widened to the full run of equal values, and the matching slice of order is
    * returned, or an empty array if i dominates nothing. For example, with dominators 1, 1, 5, 5,
    * 5 from position 2, i = 3 gives the three entries at positions 4 to 6.
    */
   private int[] dominatedIds(int i)
   {
      int index, offset, prev;

      i += 2;
      index = Arrays.binarySearch(dominators, i);
      if (index < 0)
         return new int[0];
      else
      {
         for (offset = index; offset > 1 && dominators[offset - 1] == i; offset--)
            ;
         for (prev = index; prev < dominators.length && dominators[prev] == i; prev++)
            ;
         int size = prev - offset;
         int[] res = new int[size];
         System.arraycopy(order, offset, res, 0, size);
         return res;
      }
   }

   private ChildCursor newCursor(int parent)
   {
      return new ChildCursor(parent);
   }

   /**
    * Shallow size of every object by index, filled in one pass over the heap; this phase reports
    * progress from 70 to 100 percent.
    */
   private int[] readShallowSizes()
      throws IOException
   {
      final int[] sizes = new int[snapshot.getObjectIndexSize() + 1];

      snapshot.visit(new HeapDumpReader.HeapVisitor()
      {
         int count;

         public void visitItem(HeapItem item)
            throws IOException
         {
            sizes[snapshot.indexOf(item.getHeapId())] = item.getShallowSize();
            snapshot.reportProgress(ProgressState.CALCULATING_RETAINED_SIZES, 70 + (++count) * 30 / snapshot.getObjectCount());
         }

         public void visitExtra(ExtraRecord d)
         {
         }
      });

      return sizes;
   }

   /**
    * Post-order walk of the dominator tree from root, using explicit stacks of indices and
    * ChildCursors. A child's retained size starts at its shallow size when it is pushed. When its
    * cursor is exhausted it is popped and its total is added to its parent, so a node is complete
    * before it is added upward. For example, A (16 bytes) dominating B (24) and C (8) ends at 48.
    */
   private void accumulateRetained(int root)
      throws IOException
   {
      int stackSize = 1024 * 2;
      int stackTop = 0;
      int[] indices = new int[stackSize];
      DominatorTreeBuilder.ChildCursor[] cursors = new DominatorTreeBuilder.ChildCursor[stackSize];

      int index = root;
      ChildCursor cursor = newCursor(index);
      indices[stackTop] = index;
      cursors[stackTop] = cursor;
      stackTop++;

      int[] sizes = readShallowSizes();

      while (stackTop > 0)
      {
         index = indices[stackTop - 1];
         cursor = cursors[stackTop - 1];

         if (cursor.hasNext())
         {
            int child = cursor.next();
            ChildCursor childCursor = newCursor(child);
            // Negative indices are not objects and contribute 0.
            if (child < 0)
               retained[child + 2] = 0;
            else
            {
               retained[child + 2] = sizes[child];
            }
            if (stackTop == stackSize)
            {
               int newStackSize = stackSize << 1;
               int[] newStackIndices = new int[newStackSize];
               System.arraycopy(indices, 0, newStackIndices, 0, stackSize);
               indices = newStackIndices;
               DominatorTreeBuilder.ChildCursor[] newStackCursors = new DominatorTreeBuilder.ChildCursor[newStackSize];
               System.arraycopy(cursors, 0, newStackCursors, 0, stackSize);
               cursors = newStackCursors;
               stackSize = newStackSize;
            }
            indices[stackTop] = child;
            cursors[stackTop] = childCursor;
            stackTop++;
         }
         else
         {
            stackTop--;
            if (stackTop > 0)
               retained[indices[stackTop - 1] + 2] += retained[index + 2];
            // Only real objects get their retained size stored in the index.
            if (index >= 0)
            {
               snapshot.setOutgoingCount(index, retained[index + 2]);
            }
         }
      }
   }

   private void link(int parent, int child)
   {
      ancestorLink[child] = parent;
   }

   /**
    * Path compression for findRoot. Vertices are pushed while their ancestor's ancestor is still
    * linked, then popped nearest the root first. Each vertex takes its ancestor's label when that
    * label has a smaller semidominator, and its link then skips past that ancestor.
    */
   private void compressPath(int real)
   {
      DominatorStack h = new DominatorStack();
      while (ancestorLink[ancestorLink[real]] != 0)
      {
         h.push(real);
         real = ancestorLink[real];
      }
      while (h.size() > 0)
      {
         int right = h.pop();
         if (semi[label[ancestorLink[right]]] < semi[label[right]])
            label[right] = label[ancestorLink[right]];
         ancestorLink[right] = ancestorLink[ancestorLink[right]];
      }
   }

   /**
    * Lengauer-Tarjan eval: an unlinked vertex is its own answer; otherwise the answer is the
    * vertex with the smallest semidominator on its forest path, as held in label after
    * compression.
    */
   private int findRoot(int real)
   {
      if (ancestorLink[real] == 0)
         return real;
      compressPath(real);
      return label[real];
   }

   /**
    * Iterates the children of one node, that is, the run of order entries whose dominators value
    * equals node + 2; a pos of 0 or below means none are left.
    */
   private class ChildCursor
   {
      int pos;
      int node;

      ChildCursor(int node)
      {
         this.node = node;
         pos = startOf(node + 2);
      }

      public boolean hasNext()
      {
         return pos > 0;
      }

      public int next()
      {
         if (pos < 0)
            throw new NoSuchElementException();
         int n = order[pos++];
         // Once the next position leaves the run, pos becomes -1 so that hasNext turns false.
         if (pos >= dominators.length || dominators[pos] != node + 2)
            pos = -1;
         return n;
      }

      /**
       * Finds the first position of i in the sorted dominators. A missing value gives a negative
       * result, so hasNext is false at once.
       */
      int startOf(int i)
      {
         int m0;
         for (m0 = Arrays.binarySearch(dominators, i); m0 > 1 && dominators[m0 - 1] == i; m0--)
            ;
         return m0;
      }
   }
}
