/*
 * A table model for the object comparison view, where each row is a ComparisonRow shown as its
 * title plus two value columns. One mode flag swaps both columns together. In count mode the self
 * column shows instance counts formatted as counts and the total column shows sizes; otherwise the
 * columns are reversed. As a RowValueProvider, it also supplies the footer row that totals both
 * columns.
 */
package com.zendeno.frontend.comparison;

import com.zendeno.frontend.settings.views.HistogramConfig;
import com.zendeno.frontend.choices.CountMode;
import com.zendeno.frontend.comparisons.values.ValueDelta;
import com.zendeno.frontend.hotspot.AbstractHotSpotTableModel;
import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.sortedtable.RowValueProvider;

public class ComparisonTableModel extends AbstractHotSpotTableModel
   implements RowValueProvider
{
   private ComparisonView view;

   public ComparisonTableModel(ComparisonView theView)
   {
      super(theView);
      view = theView;
   }

   @Override
   protected String getRowName(Object row)
   {
      return ((ComparisonRow)row).getTitle();
   }

   @Override
   protected String getNameColumnTitle()
   {
      return "Name";
   }
   
   @Override
   protected final String getSelfColumnTitle()
   {
      // Titles, scales and data all test the same flag, so each column's heading, format and
      // values stay in step.
      return isCountMode() ? getCountTitle() : getSizeTitle();
   }

   @Override
   protected final String getTotalColumnTitle()
   {
      return isCountMode() ? getSizeTitle() : getCountTitle();
   }

   @Override
   protected ValueFormat getSelfScale()
   {
      return isCountMode() ? ValueFormat.COUNT : ValueFormat.SIZE;
   }

   @Override
   protected ValueFormat getTotalScale()
   {
      return isCountMode() ? ValueFormat.SIZE : ValueFormat.COUNT;
   }

   @Override
   protected ValueDelta getSelfData(Object row)
   {
      return isCountMode() ? getCountPair(row) : getSizePair(row);
   }

   @Override
   protected ValueDelta getTotalData(Object row)
   {
      return isCountMode() ? getSizePair(row) : getCountPair(row);
   }
   
   // Instance counts are the primary measure unless settings select another one
   private boolean isCountMode()
   {
      // The defined check comes first, so getCurrentItem is consulted only once the view's
      // settings exist.
      if (!view.getSettings().isDefined())
      {
         return true;
      }
      
      HistogramConfig currentItem = view.getCurrentItem();
      return currentItem == null
         || currentItem.getPrimaryMeasure() == CountMode.COUNT;
   }
   
   private ValueDelta getCountPair(Object row)
   {
      return ((ComparisonRow)row).getInstanceCounts();
   }
   
   private ValueDelta getSizePair(Object row)
   {
      return ((ComparisonRow)row).getSizes();
   }
   
   private String getCountTitle()
   {
      return "Instance count";
   }

   private String getSizeTitle()
   {
      return "Size";
   }
   
   public int getLabelIndex()
   {
      return 0;
   }

   public Object getRowValue(int componentIndex)
   {
      // Index 0 is the label column named by getLabelIndex. Indexes 1 and 2 pair each column's
      // summary with its renderer and current scale, so the totals follow the count/size swap. Any
      // other index yields the number 0.
      switch (componentIndex)
      {

         case 0:

            return "Total:";

         case 1:

            return configureRenderer(
                     getSelfSummary(), getSelfRenderer(), getSelfScale(), Boolean.FALSE);

         case 2:

            return configureRenderer(
               getTotalSummary(), getTotalRenderer(), getTotalScale(), Boolean.FALSE);

         default:

            return 0;
      }
   }
}
