package com.welneria.layout.router.organic;

import com.welneria.obf.graph.util.DataFilter;

import java.util.HashMap;

/**
 * Maps segment ends to associated data.
 */
class ElementMap implements DataFilter {
   /**
    * Keys are matched by SegmentEnd equals and hashCode. lookup returns null both for an unknown
    * element and for one stored with null.
    */
   private HashMap map;

   public ElementMap() {
      map = new HashMap();
   }

   /**
    * Returns whether the object is a SegmentEnd.
    */
   public boolean isSegmentEnd(Object o) {
      if (o instanceof SegmentEnd) {
         return true;
      }
      return false;
   }

   /**
    * Find the data stored for an element.
    * 
    * @param elt
    *            element whose data is being searched for
    * @return null if elt has no data, else the stored Object
    */
   public Object lookup(Object elt) {
      return map.get(elt);
   }

   /**
    * Store data for an element.
    * 
    * @param elt
    *            element whose data is being saved
    * @param info
    *            data for the element
    */
   public void store(SegmentEnd elt, Object info) {
      // Storing again for the same end replaces the earlier data.
      map.put(elt, info);
   }
}
