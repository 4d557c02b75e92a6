/*
 * A hot spot table view that compares objects between two sides. ObjectComparisonLoader builds it
 * with the joined ComparisonRows, which go straight into the data model, and the loader's
 * aggregation level sets the grouping. The view owns primary and secondary class actions that
 * appear in both the toolbar and the popup menu, and their enabled state follows the selection.
 * Its summary panel wraps the view settings, and its table model is a ComparisonTableModel.
 */
package com.zendeno.frontend.comparison;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.heapdump.PackageStats;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings.comparison.ObjectsComparisonSettings;
import com.zendeno.frontend.comparison.run.SettingsMap;
import com.zendeno.frontend.hotspot.AbstractHotSpotTableModel;
import com.zendeno.frontend.hotspot.AbstractHotSpotView;
import com.zendeno.frontend.views.comparisons.memory.actions.PrimaryClassAction;
import com.zendeno.frontend.views.comparisons.memory.actions.SecondaryClassAction;
import com.zendeno.frontend.sortedtable.SortMenuSection;
import com.app.ui.menu.MenuBuilder;

import java.util.ArrayList;

public class ComparisonView extends AbstractHotSpotView
{
   private ObjectComparisonLoader loader;
   private ObjectsComparisonSettings summaryPanel;
   private PrimaryClassAction primaryAction;
   private SecondaryClassAction secondaryAction;

   public ComparisonView(ObjectComparisonLoader theLoader, ArrayList<ComparisonRow> theList)
   {
      super(theLoader);
      loader = theLoader;

      getDataModel().setRows(theList);
   }

   @Override
   public SettingsView getSummaryPanel()
   {
      return summaryPanel;
   }

   public ObjectComparisonLoader getLoader()
   {
      return loader;
   }

   public PrimaryClassAction getPrimaryAction()
   {
      return primaryAction;
   }

   public SecondaryClassAction getSecondaryAction()
   {
      return secondaryAction;
   }
   
   @Override
   public com.zendeno.frontend.settings.hotspots.ObjectsComparisonSettings getCurrentItem()
   {
      return ApplicationContext.getInstance().
         getSessionSettings().getObjectsComparisonSettings();
   }

   @Override
   protected String getSortLabel()
   {
      return "Classes";
   }

   @Override
   protected AbstractHotSpotTableModel createModel()
   {
      return new ComparisonTableModel(this);
   }

   @Override
   protected GroupingMode getGroupingMode()
   {
      return loader.getAggregationLevel();
   }

   @Override
   protected void initActions()
   {
      // The two action fields stay null until this runs, and the toolbar, popup and selection
      // handling all use them.
      super.initActions();

      primaryAction = new PrimaryClassAction(this);
      secondaryAction = new SecondaryClassAction(this);
   }

   @Override
   protected void initSummaryPanel()
   {
      super.initSummaryPanel();

      if (hasSummaryPanel())
      {
         summaryPanel = new ObjectsComparisonSettings(getSettings());
      }
   }

   @Override
   protected boolean hasFooter()
   {
      return true;
   }

   @Override
   protected void addToolbarActions(MenuBuilder actions)
   {
      super.addToolbarActions(actions);
      // The same action objects are added here and in the popup menu, so enabling one enables it
      // in both places.
      actions.createItemLast(primaryAction, MenuBuilder.PRIORITY_LOW);
      actions.createItemLast(secondaryAction, MenuBuilder.PRIORITY_LOW);
      actions.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
   }

   @Override
   protected SortMenuSection createPopupMenu()
   {
      return new ComparisonToolbarActions(this);
   }

   public ComparisonRow getSelectedRecord()
   {
      int selectedIndex = getTable().getSelectedRow();

      // An index of -1 means no row is selected, and the caller then gets null.
      if (selectedIndex == -1)
      {
         return null;
      }

      return (ComparisonRow)getDataModel().getRow(selectedIndex);
   }
   
   @Override
   protected void onEmptySelection(boolean empty)
   {
      super.onEmptySelection(empty);

      // The flag passed in decides both actions' enabled state. With package grouping, it is
      // recomputed from the selected row's title.
      if (empty)
      {
         // The aggregation level is read from the loader's settings map under its key, not through
         // getAggregationLevel.
         SettingsMap aggregationLevel =
            getLoader().getSettingsMap().getMap().get("aggregationLevel");
         
         // Array and default package entries have no single class to act on
         if ((GroupingMode)aggregationLevel.getValue() == GroupingMode.PACKAGE)
         {
            String name = getSelectedRecord().getTitle();
            empty = !PackageStats.isArrayKey(name) && !PackageStats.isDefaultPackageKey(name);
         }
      }
      
      primaryAction.setEnabled(empty);
      secondaryAction.setEnabled(empty);
   }
}
