/*
 * Loads class heap statistics for the two sides of an object comparison and joins them into
 * ComparisonRows by label. readSettings must run first, because loadResult switches on the object
 * scope and liveness that it stores. loadResult is then called once per side: it fetches entries
 * by scope, groups them by the aggregation level and keeps them with that side's session. load
 * then pairs left and right entries of the same label and appends right-only ones, and createView
 * hands the rows to a new ComparisonView.
 */
package com.zendeno.frontend.comparison;

import com.zendeno.core.comm.message.FlagsMessage;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.message.HeapUsageRequest;
import com.zendeno.core.comm.message.Message;
import com.zendeno.core.comm.messages.ClassStatsReply;
import com.zendeno.core.comm.messages.HeapUsageMessage;
import com.zendeno.core.comm.messages.HeapUsageResponse;
import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.PackageStats;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.choices.ObjectScope;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparisons.values.ValueDelta;
import com.zendeno.frontend.ui.AbstractGraphExporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class ObjectComparisonLoader extends Comparison
{
   /**
    * This key is returned by getSettingsKey and names this comparison's stored settings.
    */
   private static final String PREFERENCE_KEY = "zendeno.comparisons.memory.objects";

   private Collection<? extends ClassHeapStats> leftEntries;
   private Collection<? extends ClassHeapStats> rightEntries;
   private ProfilingSession leftValue;
   private ProfilingSession rightValue;
   private ArrayList<ComparisonRow> rows;
   private ObjectScope objectScope;
   private com.zendeno.core.comm.message.ObjectScope livenessType;
   private GroupingMode aggregationLevel;

   public ObjectComparisonLoader(ComparisonContext theParent, ComparisonFrontend theSnapshot)
   {
      super(theParent, theSnapshot);
   }

   @Override
   public String getSettingsKey()
   {
      return PREFERENCE_KEY;
   }
   
   @Override
   protected AbstractGraphExporter<ComparisonFrontend> createView()
   {
      return new ComparisonView(this, rows);
   }

   @Override
   public int getFlags()
   {
      // Bits 1 and 8 are always added to the base flags, and bit 4 only for heap snapshot scope.
      // For example, a base of 0 gives 9, or 13 with a heap snapshot.
      int result = super.getFlags() | 1 | 8;

      if (objectScope == ObjectScope.HEAP_SNAPSHOT)
      {
         result |= 4;
      }

      return result;
   }

   public GroupingMode getAggregationLevel()
   {
      return aggregationLevel;
   }

   @Override
   public void readSettings()
   {
      super.readSettings();

      Map current = getSettingsMap().getMap();

      // The casts expect the settings map to hold these keys with GroupingMode and ObjectScope
      // values; liveness defaults to LIVE.
      aggregationLevel = (GroupingMode)readSetting("aggregationLevel", current);
      objectScope = (ObjectScope)readSetting("objectScope", current);
      livenessType = (com.zendeno.core.comm.message.ObjectScope)readSettingOrDefault(
         "livenessType", current, com.zendeno.core.comm.message.ObjectScope.LIVE);
   }

   /**
    * Called once per side (0 is left, 1 is right); load needs both sides loaded first.
    */
   @Override
   public void loadResult(int side, ProfileData data) throws ProfileException
   {
      super.loadResult(side, data);

      Collection<? extends ClassHeapStats> snapshotEntries;
      
      // Each scope issues its own request: total heap usage for all objects, recorded heap usage
      // for recorded objects, or a heap dump followed by its class data for heap snapshots.
      switch (objectScope)
      {
         case ALL_OBJECTS:

            HeapUsageResponse allObjects = (HeapUsageResponse)data.sendCommand(
               com.zendeno.core.comm.RequestType.TOTAL_HEAP_USAGE, null);
            snapshotEntries = allObjects.getEntries();
            break;

         case RECORDED_OBJECTS:

            HeapUsageMessage resourceAllocations = (HeapUsageMessage)data.sendCommand(
               com.zendeno.core.comm.RequestType.HEAP_USAGE, new HeapUsageRequest(false));
            // LIVE takes the current entries, GCED takes the collected ones from getHeapValues,
            // and ALL merges both lists.
            switch (livenessType)
            {
               case LIVE:
                  snapshotEntries = resourceAllocations.getEntries();
                  break;

               case GCED:
                  snapshotEntries = resourceAllocations.getHeapValues();
                  break;

               case ALL:
                  snapshotEntries = ClassHeapStats.merge(
                     resourceAllocations.getEntries(), resourceAllocations.getHeapValues());
                  break;

               default:
                  throw new AssertionError(livenessType);
            }
            
            break;

         case HEAP_SNAPSHOT:

            Snapshot snapshot = data.getSnapshotModel();
            // Only XML-format or recording snapshots are dumped. Any other snapshot contributes no
            // entries, so that side reads 0 in every row.
            if (snapshot.isXmlFormat() || snapshot.isRecording())
            {
               // The dump's set ID ties the class data request to the dump just made.
               StatusMessage dump = (StatusMessage)data.sendCommand(
                  com.zendeno.core.comm.RequestType.HEAP_DUMP,
                  new FlagsMessage(false, false, false, true, true));
               ClassStatsReply dataMessage = (ClassStatsReply)data.sendCommand(
                  com.zendeno.core.comm.RequestType.HEAP_DUMP_DATA_CLASSES,
                  new Message(dump.getSetId()));
               snapshotEntries = dataMessage.getElements();
            }
            else
            {
               snapshotEntries = Collections.emptyList();
            }

            break;

         default:

            throw new AssertionError(objectScope);
      }

      ClassLookup<ClassInfo> classLookup = data.getStatistics().getClassCache();
      // Labels are resolved before merging, since mergeClassEntries and load compare labels
      // fetched without a lookup.
      Collection<? extends ClassHeapStats> grouped = PackageStats.groupByPackage(
         snapshotEntries, aggregationLevel, classLookup, null, data.isOn());
      initEntries(grouped, classLookup);
      if (aggregationLevel == GroupingMode.CLASS)
      {
         grouped = mergeClassEntries(grouped);
      }

      ProfilingSession session = readSession(data);

      // Only sides 0 and 1 are accepted. Any other value raises AssertionError after the data has
      // already been fetched.
      if (side == 0)
      {
         leftEntries = grouped;
         leftValue = session;
      }
      else if (side == 1)
      {
         rightEntries = grouped;
         rightValue = session;
      }
      else
      {
         throw new AssertionError(side);
      }
   }

   // Combines entries that share the same label
   private Collection<? extends ClassHeapStats> mergeClassEntries(
      Collection<? extends ClassHeapStats> elements)
   {
      // Each entry is looked up by a linear search of the result so far, and the first entry with
      // a label absorbs later ones through addTo. Example: entries labelled A, B, A give a result
      // of A and B, with the second A added into the first.
      ArrayList<ClassHeapStats> result = new ArrayList(elements.size());

      for (ClassHeapStats entry : elements)
      {
         ClassHeapStats accumulated = findEntryByName(entry.getLabel(null), result);
         if (accumulated != null)
         {
            accumulated.addTo(entry);
         }
         else
         {
            result.add(entry);
         }
      }

      return result;
   }

   private void initEntries(
      Collection<? extends ClassHeapStats> stats, ClassLookup<ClassInfo> classLookup)
   {
      for (ClassHeapStats classStat : stats)
      {
         classStat.resolveLabel(classLookup);
      }
   }

   @Override
   public void load() throws ProfileException
   {
      // Left entries come first in table order. Each matched right entry is removed from
      // rightEntries, so the second loop adds only labels that are missing on the left.
      rows = new ArrayList(leftEntries.size());

      for (ClassHeapStats old : leftEntries)
      {
         String className = old.getLabel(null);
         // Example: left A and B with right B and C yield row A with 0 on the right, row B from
         // both sides, then row C with 0 on the left.
         ClassHeapStats found = findEntryByName(className, rightEntries);
         if (found != null)
         {
            rightEntries.remove(found);
         }

         // A row matched on both sides, or present only on the left, carries the left session; a
         // right-only row carries the right one.
         rows.add(createRow(className, leftValue, old, found));
      }

      for (ClassHeapStats found : rightEntries)
      {
         rows.add(createRow(found.getLabel(null), rightValue, null, found));
      }

      // Both sides are released after use, so load cannot run twice without reloading.
      leftEntries = null;
      rightEntries = null;

      super.load();
   }

   private ComparisonRow createRow(
      String className, ProfilingSession value, ClassHeapStats oldEntry, ClassHeapStats newEntry)
   {
      // A missing side counts as 0, so a right-only class with 5 instances gives counts of 0 to 5.
      ValueDelta counts = new ValueDelta(instanceCountOf(oldEntry), instanceCountOf(newEntry));
      ValueDelta sizes = new ValueDelta(sizeOf(oldEntry), sizeOf(newEntry));
      ComparisonRow row = new ComparisonRow(className, value, counts, sizes);

      return row;
   }

   private long instanceCountOf(ClassHeapStats entry)
   {
      return entry == null ? 0L : entry.getInstanceCount();
   }

   private long sizeOf(ClassHeapStats entry)
   {
      return entry == null ? 0L : entry.getSize();
   }

   private ClassHeapStats findEntryByName(
      String className, Collection<? extends ClassHeapStats> newEntries)
   {
      // Matches by exact label equality and returns the first hit, or null when there is none.
      for (ClassHeapStats other : newEntries)
      {
         if (className.equals(other.getLabel(null)))
         {
            return other;
         }
      }

      return null;
   }
}
