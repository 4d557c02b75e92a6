/*
 * Turns a class filter that names a class only by its label into one that lists the matching
 * loaded class IDs from the profile's class cache. A label ending in array brackets is first tried
 * as a primitive or object array kind, then against each class's array display name. Any other
 * label is matched by exact class name. A filter that already carries an ID passes through
 * unchanged, and a label that matches nothing raises an AssertionError.
 */
package com.zendeno.frontend.comparison;

import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.collection.base.map.ClassLookup;

import java.util.ArrayList;
import java.util.List;

public class ClassSelectionResolver
{
   // Replaces a filter given by class label with one that refers to the matching loaded classes
   public static ClassFilter resolveClass(ProfileData profileData, ClassFilter classFilter)
   {
      // Only a filter whose first class has no ID yet (0, a reference with only a label) is
      // resolved; others are returned unchanged.
      if (classFilter.hasClasses() && !hasUsableClassId(classFilter))
      {
         // The filter's string form serves as the label to look up, and loadClasses runs before
         // any read of the class cache below.
         String label = classFilter.toString();
         profileData.loadClasses();

         List<HeapObjectRef> classList = new ArrayList(1);

         // Brackets are normalised to "[ ]" so that "int[]" and "int[ ]" end the same way. For
         // "int[]", the suffix check passes and cutting the three characters "[ ]" leaves "int" as
         // the element type.
         String effectiveLabel = label.replace("[]", "[ ]");
         if (effectiveLabel.endsWith("[ ]"))
         {
            addArrayClass(
               effectiveLabel.substring(0, effectiveLabel.length() - 3), classList);
            // Class array display names are compared only when no primitive or object array kind
            // matched, and the comparison uses the full normalised label including "[ ]".
            if (classList.size() == 0)
            {
               for (com.zendeno.core.heapdump.ClassInfo classInfo :
                  profileData.getStatistics().getClassCache().getClasses())
               {
                  if (effectiveLabel.equals(classInfo.getArrayDisplayName()))
                  {
                     classList.add(new HeapObjectRef(
                        ObjectKind.INSTANCE_OF_CLASS, Long.valueOf(classInfo.getClassId())));
                  }
               }
            }
         }
         else
         {
            for (com.zendeno.core.heapdump.ClassInfo classInfo :
               profileData.getStatistics().getClassCache().getClasses())
            {
               if (classInfo.getClassName().equals(effectiveLabel))
               {
                  classList.add(new HeapObjectRef(
                     ObjectKind.INSTANCE_OF_CLASS, Long.valueOf(classInfo.getClassId())));
               }
            }
         }

         // An empty list means the label matched nothing. AssertionError is an Error, not an
         // Exception, so handlers that catch Exception do not catch it.
         if (classList.size() == 0)
         {
            throw new AssertionError("Cannot find class " + effectiveLabel);
         }

         // Every match goes into the new filter, so several loaded classes that share one name all
         // appear in it.
         return new ClassFilter(
            classList.toArray(new HeapObjectRef[classList.size()]),
            profileData.getStatistics().getClassCache());
      }

      return classFilter;
   }

   private static void addArrayClass(
      String elementTypeSpecifier, List<HeapObjectRef> allocations)
   {
      // Maps a primitive element name, or the literal "<class>" for object arrays, to a single
      // array-kind reference. Any other name adds nothing, which leaves the caller's list empty.
      if (elementTypeSpecifier.equals("boolean"))
      {
         allocations.add(createTypeCriterion(ObjectKind.BOOLEAN_ARRAY));
      }
      else if (elementTypeSpecifier.equals("byte"))
      {
         allocations.add(createTypeCriterion(ObjectKind.BYTE_ARRAY));
      }
      else if (elementTypeSpecifier.equals("char"))
      {
         allocations.add(createTypeCriterion(ObjectKind.CHAR_ARRAY));
      }
      else if (elementTypeSpecifier.equals("short"))
      {
         allocations.add(createTypeCriterion(ObjectKind.SHORT_ARRAY));
      }
      else if (elementTypeSpecifier.equals("int"))
      {
         allocations.add(createTypeCriterion(ObjectKind.INT_ARRAY));
      }
      else if (elementTypeSpecifier.equals("long"))
      {
         allocations.add(createTypeCriterion(ObjectKind.LONG_ARRAY));
      }
      else if (elementTypeSpecifier.equals("float"))
      {
         allocations.add(createTypeCriterion(ObjectKind.FLOAT_ARRAY));
      }
      else if (elementTypeSpecifier.equals("double"))
      {
         allocations.add(createTypeCriterion(ObjectKind.DOUBLE_ARRAY));
      }
      else if (elementTypeSpecifier.equals("<class>"))
      {
         allocations.add(createTypeCriterion(ObjectKind.OBJECT_ARRAY));
      }
   }

   /**
    * Array-kind references carry object ID 0 and have their label resolved with no class lookup.
    */
   private static HeapObjectRef createTypeCriterion(ObjectKind objectKind)
   {
      HeapObjectRef result = new HeapObjectRef(objectKind, Long.valueOf(0L));
      result.resolveLabel((ClassLookup)null);
      return result;
   }

   private static boolean hasUsableClassId(ClassFilter aFilter)
   {
      // Only the first class is checked, and a null ID counts the same as 0.
      Long classId = aFilter.getClasses()[0].getObjectId();
      return classId != null && classId.longValue() != 0L;
   }
}
