/*
 * Heap telemetry comparison that adds a memory-pool tab and tracks which committed-memory pool
 * names occur in every snapshot. reset starts fresh name lists, each snapshot result passes
 * through onRequestResult into collectCommitted, and applySelection hands the surviving heap and
 * non-heap names to the pool tab. Parameters, properties and result parameters go to the
 * superclass first and then to the pool tab.
 */
package com.zendeno.frontend.compare.options;

import com.zendeno.core.charts.TelemetryType;
import com.zendeno.core.comm.messages.SnapshotResponse;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparisons.telemetry.HeapTelemetryComparison;
import com.zendeno.frontend.compare.WizardPage;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class MemoryComparisonPage extends TelemetryComparison
    {
        /**
         * Created in addExtraTabs, so the methods that use it depend on that having run.
         */
        private MemoryTypeComparison extraPanel;
        /**
         * Pool names found in every snapshot so far; fresh lists are made in reset, so results can
         * only be collected after reset has run.
         */
        private LinkedList<String> heapCommitted;
        private LinkedList<String> nonHeapCommitted;
        
        public MemoryComparisonPage(VmTelemetryComparisonGroup owner)
        {
            super(owner, TelemetryType.HEAP_STATISTICS);
        }

        public void resetSelection()
        {
            super.resetSelection();
            if (!isBookmarkMode())
            {
                extraPanel.setSelectedPools(null, null);
            }
        }

        protected void addParameters(List<Descriptor2> lines)
        {
            super.addParameters(lines);
            extraPanel.addParameters(lines);
        }

        public boolean applyProperties(Properties properties, ExportTarget.ExportFormat format)
        {
            // The && short-circuits, so if the superclass rejects the properties the pool tab
            // never sees them.
            return super.applyProperties(properties, format) && extraPanel.applyProperties(properties, format);
        }

        public boolean isBookmarkMode()
        {
            // A pool selection on the extra tab also counts as bookmark mode.
            return super.isBookmarkMode() || extraPanel.hasPoolSelection();
        }

        public void reset()
        {
            super.reset();
            heapCommitted = new LinkedList<String>();
            nonHeapCommitted = new LinkedList<String>();
        }

        public void onRequestResult(int requestNumber, ProfileData profileData) throws ProfileException
        {
            super.onRequestResult(requestNumber, profileData);
            // Request number 0 is treated as the first snapshot, which seeds the name lists; later
            // numbers narrow them.
            collectCommitted(profileData, requestNumber == 0);
        }

        public void applySelection() throws ProfileException
        {
            super.applySelection();
            extraPanel.setSelectedPools(heapCommitted, nonHeapCommitted);
        }

        protected void addResultParameters(ComparisonContext context)
        {
            super.addResultParameters(context);

            extraPanel.addResultParameters(context);
        }

        protected Comparison createComparison(ComparisonContext context)
        {
            return new HeapTelemetryComparison(context, getComparisonMode());
        }

        private void collectCommitted(ProfileData profileData, boolean firstSnapshot)
        {
            // The core heapdump TelemetryType is fully qualified because the imported charts
            // TelemetryType has the same simple name.
            collectCommittedNames(profileData, com.zendeno.core.heapdump.TelemetryType.MEMORY_HEAP_COMMITED, heapCommitted, firstSnapshot);
            collectCommittedNames(profileData, com.zendeno.core.heapdump.TelemetryType.MEMORY_NON_HEAP_COMMITED, nonHeapCommitted, firstSnapshot);
        }
        
        private void collectCommittedNames(ProfileData profileData, com.zendeno.core.heapdump.TelemetryType type, LinkedList<String> collectedNames, boolean firstSnapshot)
        {
            LinkedList<String> names;

            names = new LinkedList<String>();
            for (SnapshotResponse.TelemetryInfo telemetryInfo: profileData.getTelemetryData())
            {
                if (telemetryInfo.getType() == type)
                {
                    names.add(telemetryInfo.getName());
                }
            }

            // The first snapshot adds all its names and each later one removes names it lacks,
            // leaving the intersection: names A, B, C followed by B, C, D end as B, C.
            if (firstSnapshot)
            {
                collectedNames.addAll(names);
            }
            else
            {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the list.
                for (Iterator<String> it = collectedNames.iterator(); it.hasNext();)
                {
                    String name = it.next();
                    if (!names.contains(name))
                    {
                        it.remove();
                    }
                }
            }
        }
        
        protected void addExtraTabs(List<WizardPage> pages)
        {
            extraPanel = new MemoryTypeComparison(this);
            pages.add(extraPanel);
        }

        public int getFlags()
        {
            // Sets one extra bit on top of the inherited flags.
            return 0x10 | super.getFlags();
        }
    }
