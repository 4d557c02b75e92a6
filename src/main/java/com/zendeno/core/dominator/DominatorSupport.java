/*
 * Helpers that prepare a heap snapshot for dominator analysis and measure retained memory.
 * pruneReferences returns a clone of an object with references to excluded objects zeroed or
 * dropped. indexByKind and putArrayPlaceholder fill in placeholder classes for array kinds when
 * few are found, and addInstanceCounts adds INSTANCES records pointing at class dumps.
 * removeUnreferenced, sumSizes and calculateRetainedSize share one pattern: a seen set guards a
 * pending stack of ids, and each popped id is loaded with a DeepSizeCalculator whose visit
 * callback pushes unseen targets, so the walk is depth first and loads each id once.
 */
package com.zendeno.core.dominator;

import com.zendeno.core.collection.base.LongIterator;
import com.zendeno.core.collection.base.store.IdBitmap;
import com.zendeno.core.heapdump.InterfaceReference;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.collection.base.set.IdSet;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.IndexedReference;
import com.zendeno.core.heapdump.ClassDump;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.heapdump.ReferenceKind;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.heap.HeapObjectList;
import com.zendeno.core.hprof.heap.DeepSizeCalculator;
import com.zendeno.core.hprof.heap.ExtraRecord;
import com.zendeno.core.comm.events.ProgressState;
import com.zendeno.core.primitive.LongStoreFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DominatorSupport
{
   /**
    * Passed, together with the object count, when the sized seen sets are created in
    * removeUnreferenced and calculateRetainedSize.
    */
   private static final int BATCH_SIZE = 500000;

   /**
    * Enabled with -Dzendeno.keepWeaklyReferenced=true; then removeUnreferenced and
    * calculateRetainedSize also follow references flagged as soft, which they otherwise skip.
    * sumSizes skips them either way.
    */
   private static final boolean KEEP_WEAK_REFS = Boolean.getBoolean("zendeno.keepWeaklyReferenced");

   /**
    * When true, roots of a thread-bound type do not seed removeUnreferenced, so objects reachable
    * only from them end up marked as removed.
    */
   private static final boolean IGNORE_STACK_REFS = Boolean.getBoolean("zendeno.ignoreStackReferences");

   /**
    * Edits and returns the result of item.clone() rather than item itself. A null item gives null,
    * and a failed clone prints its trace and gives null.
    */
   public static HeapItem pruneReferences(HeapDumpReader snapshot, HeapItem item)
      throws IOException
   {
      try
      {
         if (item == null)
            return null;

         item = (HeapItem)item.clone();
         try
         {
            // Field values are positional: entry i is element i of an array, or field i of
            // getAllInstanceFields or getStaticFields, which is why only entries whose field is an
            // object type are tested as ids.
            ArrayList fieldValues = item.getFieldValues();
            if (item.getKind() == ObjectKind.OBJECT_ARRAY)
            {
               // Every element of an object array is a reference id, so each excluded one is
               // replaced by 0.
               for (int i = 0; i < fieldValues.size(); i++)
                  if (snapshot.isExcluded((Long)fieldValues.get(i)))
                     fieldValues.set(i, 0L);
            }
            else if (item.getKind() == ObjectKind.INSTANCE_OF_CLASS)
            {
               ClassInfo classInfo = item.getClassDescriptor();
               for (int i = 0; i < fieldValues.size(); i++)
                  if (classInfo.getAllInstanceFields().get(i).isObjectType() && snapshot.isExcluded((Long)fieldValues.get(i)))
                     fieldValues.set(i, 0L);
            }
            else if (item.getKind() == ObjectKind.CONCRETE_CLASS)
            {
               ClassDump classDump = (ClassDump)item;
               ClassInfo classInfo = item.getClassDescriptor();
               for (int i = 0; i < fieldValues.size(); i++)
                  if (classInfo.getStaticFields().get(i).isObjectType() && snapshot.isExcluded((Long)fieldValues.get(i)))
                     fieldValues.set(i, 0L);

               // Constants and interfaces that point to excluded objects are removed from their
               // lists through the iterator, not zeroed.
               for (Iterator iter = classDump.getConstants().iterator(); iter.hasNext();)
                  if (snapshot.isExcluded(((IndexedReference)iter.next()).getTime()))
                     iter.remove();

               for (Iterator iter = classDump.getInterfaces().iterator(); iter.hasNext();)
                  if (snapshot.isExcluded(((InterfaceReference)iter.next()).getTime()))
                     iter.remove();

               // The class loader reference is kept, but its id is set to 0 when it is excluded.
               if (classDump.getClassLoader() != null && snapshot.isExcluded(classDump.getClassLoader().getTime()))
                  classDump.getClassLoader().setTime(0L);
            }
         }
         catch (IndexOutOfBoundsException e)
         {
            // A field list longer than its class's field descriptors ends up here; the clone is
            // still returned, pruned up to the failing entry.
            e.printStackTrace();
         }
         return item;
      }
      catch (CloneNotSupportedException e)
      {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Maps each array kind to the class declaring it, and CONCRETE_CLASS to java.lang.Class. If
    * fewer than three kinds are found, placeholder classes are created for all eight primitive
    * array kinds, and also for OBJECT_ARRAY when only one kind was found; each placeholder
    * replaces any class already mapped for that kind.
    */
   public static Map<ObjectKind,ClassInfo> indexByKind(ClassLookup<ClassInfo> classes)
   {
      Map<ObjectKind,ClassInfo> map = new HashMap<ObjectKind,ClassInfo>();
      for (ClassInfo classInfo : classes.all())
      {
         ObjectKind arrayKind = classInfo.getArrayKind();
         if (arrayKind != null)
         {
            map.put(arrayKind, classInfo);
         }
         else if (classInfo.getClassName().equals("java.lang.Class"))
         {
            map.put(ObjectKind.CONCRETE_CLASS, classInfo);
         }
      }

      if (map.size() < 3)
      {
         if (map.size() == 1)
            putArrayPlaceholder(map, classes, ObjectKind.OBJECT_ARRAY);
         putArrayPlaceholder(map, classes, ObjectKind.BOOLEAN_ARRAY);
         putArrayPlaceholder(map, classes, ObjectKind.BYTE_ARRAY);
         putArrayPlaceholder(map, classes, ObjectKind.CHAR_ARRAY);
         putArrayPlaceholder(map, classes, ObjectKind.SHORT_ARRAY);
         putArrayPlaceholder(map, classes, ObjectKind.INT_ARRAY);
         putArrayPlaceholder(map, classes, ObjectKind.LONG_ARRAY);
         putArrayPlaceholder(map, classes, ObjectKind.FLOAT_ARRAY);
         putArrayPlaceholder(map, classes, ObjectKind.DOUBLE_ARRAY);
      }

      return map;
   }

   /**
    * Registers the new class both in the map and in the class lookup under its own class id, so
    * later lookups by id find it too.
    */
   public static void putArrayPlaceholder(Map<ObjectKind,ClassInfo> map, ClassLookup<ClassInfo> classes, ObjectKind objectKind)
   {
      ClassInfo classInfo = new ClassInfo(objectKind);
      map.put(objectKind, classInfo);
      classes.put(classInfo.getClassId(), classInfo);
   }

   /**
    * Adds an INSTANCES extra record for the class dump of each non-null class in set 0, then for
    * each main-set class not in set 0. The second loop skips classes the first already handled,
    * and classes with no class dump get no record.
    */
   public static void addInstanceCounts(HeapDumpReader snapshot)
      throws IOException
   {
      Set set = snapshot.getSet(0).getClasses();
      for (Iterator iter = set.iterator(); iter.hasNext();)
      {
         ClassInfo classInfo = (ClassInfo)iter.next();
         if (classInfo != null)
         {
            ClassDump classDump = snapshot.getInstanceCopies().get(classInfo);
            if (classDump != null)
               snapshot.addExtraItem(new ExtraRecord(ReferenceKind.INSTANCES, classDump.getHeapId()));
         }
      }

      for (ClassInfo classInfo : snapshot.getMainSet().getClasses())
      {
         if (classInfo != null && !set.contains(classInfo))
         {
            ClassDump classDump = snapshot.getInstanceCopies().get(classInfo);
            if (classDump != null)
               snapshot.addExtraItem(new ExtraRecord(ReferenceKind.INSTANCES, classDump.getHeapId()));
         }
      }
   }

   /**
    * Marks every object in set 0 that cannot be reached from the extra records as removed, and
    * returns a new list of the reachable objects that addItem accepts. Besides the references
    * reported by loadObjectFiltered, each loaded object also reaches the class dump of its class.
    */
   public static HeapObjectList removeUnreferenced(HeapDumpReader snapshot, com.zendeno.core.collection.base.set.IdBitmap removed)
      throws IOException
   {
      final HeapObjectList source = snapshot.getSet(0);
      final HeapObjectList result = HeapObjectList.create(0, false, snapshot);
      int objectCount = snapshot.getObjectCount();
      // pending is used as a stack; seen holds every id ever pushed, so an id reached twice is
      // loaded only once.
      final IdBitmap pending = LongStoreFactory.createMemoryStore(snapshot.getSnapshotId());
      final IdSet seen = LongStoreFactory.createSizedLongSet(snapshot.getSnapshotId(), BATCH_SIZE, objectCount);

      for (Iterator iter = snapshot.getExtraItems().iterator(); iter.hasNext();)
      {
         ExtraRecord d = (ExtraRecord)iter.next();
         if (IGNORE_STACK_REFS && d.getType().isThreadBound())
            continue;

         long id = d.getId();
         if (seen.add(id))
            pending.add(id);
      }

      // Called for each reference while an object is loaded. Soft references are skipped unless
      // KEEP_WEAK_REFS is set.
      DeepSizeCalculator calculator = new DeepSizeCalculator()
      {
         public void visit(HeapItem item, long targetId, boolean wasSoftRef)
            throws IOException
         {
            if (KEEP_WEAK_REFS || !wasSoftRef)
               if (!seen.contains(targetId))
               {
                  seen.add(targetId);
                  pending.add(targetId);
               }
         }
      };

      Set classes = new HashSet();
      long processed = 0;
      // The top element is popped before its references push new ones.
      while (!pending.isEmpty())
      {
         // Taking the last element makes the walk depth first.
         int index = pending.size() - 1;
         long id = pending.removeAt(index);

         // A null item is skipped without counting toward progress.
         HeapItem item = snapshot.loadObjectFiltered(id, calculator);
         if (item == null)
            continue;

         // classes holds the descriptors already met, so this step pushes each class dump at most
         // once.
         if (classes.add(item.getClassDescriptor()))
         {
            ClassInfo classInfo = item.getClassDescriptor();
            ClassDump classDump = snapshot.getInstanceCopies().get(classInfo);
            if (classDump != null)
            {
               long classDumpId = classDump.getHeapId();
               if (seen.add(classDumpId))
                  pending.add(classDumpId);
            }
         }

         // Progress is a percentage of the total object count, computed in long arithmetic; for
         // example, 1,500,000 of 3,000,000 gives 50.
         snapshot.reportProgress(ProgressState.REMOVING_UNREFERENCED, (++processed) * 100 / objectCount);
         // Only items that addItem accepts go into the result, but fillInstance runs for every
         // loaded item.
         if (snapshot.addItem(item, true, true))
            result.addObject(item);

         snapshot.fillInstance(item, false);
      }

      // Any id in set 0 that was never pushed is unreachable: it is marked in the main set and,
      // when a bitmap was given, recorded in removed.
      for (LongIterator iter = source.openCursor(); iter.hasNext();)
      {
         long id = iter.next();
         if (!seen.contains(id))
         {
            snapshot.getMainSet().markId(id);
            if (removed != null)
               removed.add(id);
         }
      }

      // Set 0 is disposed here, so callers must not use it after this returns.
      source.dispose();
      return result;
   }

   /**
    * Sums the shallow sizes of everything reachable from ids, counting each object once; soft
    * references and 0 targets are not followed.
    */
   public static long sumRetainedSize(LongIterator ids, HeapDumpReader snapshot)
      throws IOException
   {
      return sumSizes(ids, snapshot, null);
   }

   /**
    * When visited is given, it is used and extended in place: ids already in it are neither
    * counted nor traversed. calculateRetainedSize relies on this to exclude objects that are
    * reachable from elsewhere.
    */
   private static long sumSizes(LongIterator ids, HeapDumpReader snapshot, IdSet visited)
      throws IOException
   {
      final IdSet seen = visited != null ? visited : LongStoreFactory.createLongSet(snapshot.getSnapshotId());
      final IdBitmap pending = LongStoreFactory.createMemoryStore(snapshot.getSnapshotId());

      while (ids.hasNext())
      {
         long id = ids.next();
         if (seen.add(id))
            pending.add(id);
      }

      long total = 0;

      while (!pending.isEmpty())
      {
         int index = pending.size() - 1;
         long id = pending.removeAt(index);

         HeapItem item = snapshot.loadObjectFiltered(id, new DeepSizeCalculator()
         {
            public void visit(HeapItem item, long targetId, boolean wasSoftRef)
               throws IOException
            {
               if (targetId != 0 && !wasSoftRef && seen.add(targetId))
                  pending.add(targetId);
            }
         });
         if (item != null)
            total += item.getShallowSize();
         // finish is called on the reader after each load, whether or not an item came back.
         snapshot.finish();
      }

      return total;
   }

   /**
    * Retained size of list: the total shallow size of the objects reachable from the list that no
    * root can reach without passing through a list member.
    */
   public static long calculateRetainedSize(HeapObjectList list, HeapDumpReader snapshot)
      throws IOException
   {
      // A list with a single entry returns that entry's stored length without any traversal.
      if (list.getInstanceCount() + list.getReferenceCount() == 1)
      {
         return snapshot.getEntryById(list.openCursor().next()).getLength();
      }
      else
      {
         final HeapObjectList list_ = list;
         final int objectCount = snapshot.getObjectCount();
         final IdBitmap pending = LongStoreFactory.createMemoryStore(snapshot.getSnapshotId());
         final IdSet seen = LongStoreFactory.createSizedLongSet(snapshot.getSnapshotId(), BATCH_SIZE, objectCount);

         // First pass: marks everything reachable from the roots while refusing to enter list
         // members. INSTANCES records are not treated as roots here.
         for (Iterator iter = snapshot.getExtraItems().iterator(); iter.hasNext();)
         {
            ExtraRecord d = (ExtraRecord)iter.next();
            if (d.getType() == ReferenceKind.INSTANCES)
               continue;

            long id = d.getId();
            if (!list_.containsId(id))
               if (seen.add(id))
                  pending.add(id);
         }

         DeepSizeCalculator calculator = new DeepSizeCalculator()
         {
            public void visit(HeapItem item, long targetId, boolean wasSoftRef)
               throws IOException
            {
               if (KEEP_WEAK_REFS || !wasSoftRef)
                  if (!list_.containsId(targetId))
                     if (seen.add(targetId))
                        pending.add(targetId);
            }
         };

         long processed = 0;
         while (!pending.isEmpty())
         {
            int index = pending.size() - 1;
            long id = pending.removeAt(index);

            HeapItem item = snapshot.loadObjectFiltered(id, calculator);
            // Each non-class object also reaches its class dump, so a class dump used by objects
            // outside the list is marked as well.
            if (item != null && item.getKind() != ObjectKind.CONCRETE_CLASS && item.getClassDescriptor() != null)
            {
               ClassDump classDump = snapshot.getInstanceCopies().get(item.getClassDescriptor());
               if (classDump != null)
                  calculator.visit(item, classDump.getHeapId(), false);
            }

            snapshot.reportProgress(ProgressState.CALCULATING_RETAINED_SIZE, (++processed) * 100 / objectCount);
         }

         // -1 is reported as the progress value once marking is done.
         snapshot.reportProgress(ProgressState.CALCULATING_RETAINED_SIZE, -1);
         // Example: with roots R1 -> A -> C and R2 -> B -> C and the list {A}, the first pass
         // marks R1, R2, B and C but not A. The second pass starts at A, finds C already seen, and
         // returns only A's shallow size. Without the R2 -> B -> C path, it would return the sizes
         // of A plus C.
         return sumSizes(list.openCursor(), snapshot, seen);
      }
   }
}
