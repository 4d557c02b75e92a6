/*
 * A method hot spot table model for allocation comparisons. It titles the self column "Allocated
 * memory" and formats it as a size, and titles the total column "Allocations" and formats it as a
 * count. The title getters are final, so subclasses cannot change these labels.
 */
package com.zendeno.frontend.comparison;

import com.zendeno.frontend.hotspot.MethodHotSpotTableModel;

public class AllocationTableModel extends MethodHotSpotTableModel
{
   public AllocationTableModel(AllocationComparisonPanel parent)
   {
      super(parent);
   }

   @Override
   protected final String getSelfColumnTitle()
   {
      return "Allocated memory";
   }

   @Override
   protected final String getTotalColumnTitle()
   {
      return "Allocations";
   }

   @Override
   protected com.zendeno.frontend.views.card.ValueFormat getSelfScale()
   {
      return com.zendeno.frontend.views.card.ValueFormat.SIZE;
   }

   @Override
   protected com.zendeno.frontend.views.card.ValueFormat getTotalScale()
   {
      return com.zendeno.frontend.views.card.ValueFormat.COUNT;
   }
}
