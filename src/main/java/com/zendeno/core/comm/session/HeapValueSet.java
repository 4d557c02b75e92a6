/*
 * Presents a set of ClassHeapStats as a read-only Set of HeapValue without copying it. size and
 * contains delegate to the wrapped set, and the iterator casts each element as it is returned.
 * Removal through the iterator throws UnsupportedOperationException, and AbstractSet leaves add
 * unsupported as well.
 */
package com.zendeno.core.comm.session;

import com.zendeno.api.platform.structures.HeapValue;
import com.zendeno.core.heapdump.ClassHeapStats;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

public class HeapValueSet extends AbstractSet<HeapValue>
{
   private Set<ClassHeapStats> set;

   public HeapValueSet(Set<ClassHeapStats> set)
   {
      this.set = set;
   }

   @Override
   public int size() {
      return set.size();
   }

   @Override
   public boolean contains(Object o) {
      return set.contains(o);
   }

   @Override
   public Iterator<HeapValue> iterator()
   {
      // A raw iterator, so every element is cast on next instead of being checked up front.
      final Iterator i = set.iterator();

      return new Iterator<HeapValue>() {
         public boolean hasNext() {
            return i.hasNext();
         }

         public HeapValue next() {
            return (HeapValue)i.next();
         }

         public void remove() {
            throw new UnsupportedOperationException();
         }
      };
   }
}
