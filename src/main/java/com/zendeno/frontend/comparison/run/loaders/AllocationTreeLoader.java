package com.zendeno.frontend.comparison.run.loaders;

import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.message.AllocationTreeRequest;
import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.core.comm.messages.AllocationTreeResponse;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.frontend.comparison.ComparisonDataModel;
import com.zendeno.frontend.comparison.ComparisonRowFilter;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparisons.values.ComparisonEntry;
import com.zendeno.frontend.comparisons.values.ClassSelection;
import com.zendeno.frontend.comparisons.values.TreeComparisonContext;
import com.zendeno.frontend.comparisons.values.ValueDelta;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.snapshots.comparisons.values.rows.ComparisonTreeBase;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.views.comparisons.common.trees.ComparisonDetails;
import com.zendeno.frontend.views.comparisons.common.trees.ComparisonRowBase;

import java.util.Iterator;

/**
 * Compares the allocation call trees of the selected classes in two snapshots.
 */
public class AllocationTreeLoader extends ComparisonTreeBase
{
    private static final String SETTINGS_KEY = "zendeno.comparisons.memory.allocationTree";

    private ClassSelection options = new ClassSelection();

    public AllocationTreeLoader(ComparisonContext context, ComparisonFrontend frontend)
    {
        super(context, frontend);
    }

    @Override
    public String getSettingsKey()
    {
        return SETTINGS_KEY;
    }

    @Override
    public int getFlags()
    {
        // Keeps the flags of the superclass and adds bit 1 for opening the snapshots.
        return super.getFlags() | 1;
    }

    @Override
    public void readSettings()
    {
        super.readSettings();
        options.initialize(getSettings().getMap());
    }

    @Override
    public void loadResult(int index, ProfileData data) throws ProfileException
    {
        super.loadResult(index, data);
        // The class filter is chosen per index, so each snapshot can use its own class selection.
        ClassFilter classFilter = options.selectClasses(index, data);
        AllocationTreeResponse response = (AllocationTreeResponse)data.sendCommand(RequestType.ALLOCATION_UPDATE,
            new AllocationTreeRequest(true, getAggregation(), options.getLiveness(), null, null, true, classFilter, true));
        // Stored under the snapshot's index, from which the compared tree is built.
        setContext(index, new TreeComparisonContext(response.getDetail(), data.getStatistics(), data.getRecordData(),
            readSession(data)));
    }

    @Override
    protected AbstractGraphExporter<ComparisonFrontend> createView()
    {
        return new ComparisonDataModel(getComparisonSettings(), this);
    }

    /**
     * The rows also get the allocations of their nodes without those of the children, which they
     * show when the allocation tree settings do not cumulate.
     */
    @Override
    protected ComparisonRowBase createNode(ComparisonEntry entry, ComparisonDetails details)
    {
        // The first delta compares self values and the second compares self counts, each as old
        // then new.
        return new ComparisonRowFilter(entry, details,
            new ValueDelta(selfValue(entry.getOldNode(), false), selfValue(entry.getNewNode(), false)),
            new ValueDelta(selfValue(entry.getOldNode(), true), selfValue(entry.getNewNode(), true)));
    }

    /**
     * A node's total minus the totals of its direct children, e.g. 100 with children 30 and 20
     * gives 50. count chooses counts over values.
     */
    private static long selfValue(CallTreeNode.NodeValues values, boolean count)
    {
        if (values == null)
        {
            // A node that is missing in one snapshot counts as 0 there.
            return 0;
        }
        long value = count ? values.getCount() : values.getValue();
        // Without an owner node no children are subtracted, so the total is returned.
        if (values.getOwner() != null)
        {
            for (Iterator<CallTreeNode> it = values.getOwner().childIterator(); it.hasNext();)
            {
                CallTreeNode.NodeValues child = it.next().getValues();
                value -= count ? child.getCount() : child.getValue();
            }
        }
        return value;
    }
}
