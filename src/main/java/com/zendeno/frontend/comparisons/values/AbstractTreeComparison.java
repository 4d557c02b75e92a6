package com.zendeno.frontend.comparisons.values;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.snapshots.ComparisonFrontend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the comparisons of two trees, one from each snapshot. loadResult of a subclass fetches the
 * tree of a snapshot and stores it with setContext; buildEntries then pairs the children of two
 * nodes by their labels.
 */
public abstract class AbstractTreeComparison extends Comparison
{
    /**
     * Index 0 holds the first snapshot and 1 the second. Both must be set before buildEntries
     * reads them.
     */
    private TreeComparisonContext[] contexts = new TreeComparisonContext[2];

    protected AbstractTreeComparison(ComparisonContext context, ComparisonFrontend frontend)
    {
        super(context, frontend);
    }

    protected void setContext(int index, TreeComparisonContext context)
    {
        contexts[index] = context;
    }

    public TreeComparisonContext getFirstContext()
    {
        return contexts[0];
    }

    public TreeComparisonContext getSecondContext()
    {
        return contexts[1];
    }

    /**
     * With average times the primary deltas compare the value per invocation.
     */
    protected boolean isAverageTimes()
    {
        return false;
    }

    /**
     * True for a pair of nodes that is left out of the filtered entries. Missing nodes are passed
     * as empty values.
     */
    protected boolean matches(CallTreeNode.NodeValues leftValues, CallTreeNode.NodeValues rightValues)
    {
        // By default no pair is left out.
        return false;
    }

    protected ValueDelta createDelta(long base, long value)
    {
        return new ValueDelta(base, value);
    }

    /**
     * Pairs the children of the first snapshot's node with the children of the second snapshot's
     * node that have the same label; children of one side only are paired with nothing. Either
     * node may be null. With filtered set, pairs for which matches returns true are left out.
     */
    protected ArrayList<ComparisonEntry> buildEntries(CallTreeNode left, CallTreeNode right, boolean filtered)
    {
        GroupingMode aggregation = getAggregation();
        // Keeps the second tree's child order for the unmatched children appended at the end. If
        // two right children share a label, the later one replaces the earlier, which then appears
        // in no entry.
        Map<String, CallTreeNode> rightByKey = new LinkedHashMap<String, CallTreeNode>();
        if (right != null)
        {
            for (Iterator<CallTreeNode> it = right.childIterator(); it.hasNext();)
            {
                CallTreeNode child = it.next();
                // Always labelled with class and signature, whatever the display settings, so that
                // different methods do not collide.
                rightByKey.put(getSecondContext().getLabel(child.getValues(), aggregation, true, true), child);
            }
        }

        ArrayList<ComparisonEntry> entries = new ArrayList<ComparisonEntry>();
        if (left != null)
        {
            for (Iterator<CallTreeNode> it = left.childIterator(); it.hasNext();)
            {
                CallTreeNode child = it.next();
                String key = getFirstContext().getLabel(child.getValues(), aggregation, true, true);
                // Removing the match leaves only the second-only children in the map. If a later
                // left child has the same label, it finds nothing and pairs with null.
                addEntry(entries, key, child.getValues(), valuesOf(rightByKey.remove(key)), filtered);
            }
        }
        // Children of the second snapshot only, appended after all left children.
        for (Map.Entry<String, CallTreeNode> entry : rightByKey.entrySet())
        {
            addEntry(entries, entry.getKey(), null, entry.getValue().getValues(), filtered);
        }
        return entries;
    }

    private void addEntry(ArrayList<ComparisonEntry> entries, String key, CallTreeNode.NodeValues oldValues,
                          CallTreeNode.NodeValues newValues, boolean filtered)
    {
        // Empty values stand in for a missing side in matches and the deltas. The entry itself
        // still receives null for that side.
        CallTreeNode.NodeValues leftValues = oldValues == null ? new CallTreeNode.NodeValues(null) : oldValues;
        CallTreeNode.NodeValues rightValues = newValues == null ? new CallTreeNode.NodeValues(null) : newValues;
        if (filtered && matches(leftValues, rightValues))
        {
            return;
        }
        entries.add(new ComparisonEntry(this, oldValues, newValues, key,
            createDelta(primaryValue(leftValues), primaryValue(rightValues)),
            createDelta(leftValues.getCount(), rightValues.getCount())));
    }

    private long primaryValue(CallTreeNode.NodeValues values)
    {
        if (isAverageTimes())
        {
            // Integer division, so the result is truncated. For example, value 1000 with count 3
            // gives 333. A zero count gives 0 instead of dividing by zero.
            return values.getCount() > 0 ? values.getValue() / values.getCount() : 0;
        }
        return values.getValue();
    }

    private static CallTreeNode.NodeValues valuesOf(CallTreeNode node)
    {
        return node == null ? null : node.getValues();
    }

    /**
     * The method of a node of either snapshot.
     */
    public MethodInfo2 findMethod(CallTreeNode.NodeValues values)
    {
        MethodInfo2 method = getSecondContext().findMethod(values);
        // The second snapshot's table is tried first, as for the entry's label.
        return method != null ? method : getFirstContext().findMethod(values);
    }
}
