/*
 * A call tree comparison row that can swap its count pair. When the model's allocation call tree
 * settings cumulate, it uses the base class's counts; otherwise it uses the two deltas passed to
 * the constructor. It also widens the base remainder check and labels itself "alloc.".
 */
package com.zendeno.frontend.comparison;

import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.frontend.comparisons.values.ComparisonEntry;
import com.zendeno.frontend.comparisons.values.ValueDelta;
import com.zendeno.frontend.views.comparisons.common.trees.ComparisonDetails;
import com.zendeno.frontend.views.comparisons.common.trees.ComparisonRowBase;

import java.util.Iterator;

public class ComparisonRowFilter extends ComparisonRowBase
{
   private ValueDelta alternateFirst;
   private ValueDelta alternateSecond;

   public ComparisonRowFilter(
      ComparisonEntry theEntry, ComparisonDetails theDetails,
      ValueDelta theFirst, ValueDelta theSecond)
   {
      super(theEntry, theDetails);
      alternateFirst = theFirst;
      alternateSecond = theSecond;
   }

   @Override
   public boolean hasNonZeroRemainder()
   {
      // && binds tighter than ||. The result is therefore true when neither the new nor the old
      // node has a count left over beyond its children, or when the base class reports a
      // remainder. A missing node counts as having no leftover.
      return
         !hasRemainingCount(getEntry().getNewNode()) &&
         !hasRemainingCount(getEntry().getOldNode())
            || super.hasNonZeroRemainder();
   }

   @Override
   protected ValueDelta getFirstCounts()
   {
      if (isAllocationMode())
      {
         return super.getFirstCounts();
      }
      else
      {
         return alternateFirst;
      }
   }

   @Override
   protected ValueDelta getSecondCounts()
   {
      if (isAllocationMode())
      {
         return super.getSecondCounts();
      }
      else
      {
         return alternateSecond;
      }
   }

   private boolean isAllocationMode()
   {
      return ((ComparisonDataModel)getDetails().getModel()).
         getComparisonSource().isCumulate();
   }

   // True if the node's count exceeds the sum of its children's counts
   private boolean hasRemainingCount(CallTreeNode.NodeValues values)
   {
      if (values == null)
      {
         return false;
      }

      // Example: a node counting 10 with children counting 4 and 6 leaves 0, so the result is
      // false; children of 4 and 3 leave 3, so the result is true.
      int remaining = values.getCount();

      for (Iterator it = values.getOwner().childIterator(); it.hasNext();)
      {
         remaining -= ((CallTreeNode)it.next()).getValues().getCount();
      }

      return remaining > 0;
   }

   @Override
   protected String getLabel()
   {
      return "alloc.";
   }
}
