/*
 * A table row for the object comparison with no setters. It holds a title, the profiling session
 * it came from, and two value deltas: instance counts and sizes for the old and new side.
 * ComparisonTableModel reads the title and picks one delta per column.
 */
package com.zendeno.frontend.comparison;

import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.comparisons.values.ValueDelta;
import com.zendeno.frontend.sortedtable.TableSource;

public class ComparisonRow implements TableSource
{
   private String name;
   private ProfilingSession value;
   private ValueDelta instanceCounts;
   private ValueDelta sizes;

   public ComparisonRow(
      String theName, ProfilingSession session2, ValueDelta delta1, ValueDelta delta2)
   {
      name = theName;
      // This is the session of whichever side built the row; rows matched on both sides carry the
      // left one.
      value = session2;
      instanceCounts = delta1;
      sizes = delta2;
   }

   public ValueDelta getInstanceCounts()
   {
      return instanceCounts;
   }

   public ValueDelta getSizes()
   {
      return sizes;
   }

   public ProfilingSession getSource()
   {
      return value;
   }

   public String getTitle()
   {
      return name;
   }

   /**
    * Key and name are always null; the display text comes from getTitle.
    */
   public String getKey()
   {
      return null;
   }

   public String getName()
   {
      return null;
   }
}
