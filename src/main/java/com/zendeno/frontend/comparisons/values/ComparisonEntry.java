package com.zendeno.frontend.comparisons.values;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.heapdump.CallTreeNode;

/**
 * A node of the first snapshot's tree and the node with the same label in the second one; either
 * side is null when the node exists in one snapshot only. The primary delta compares the values
 * (times or sizes), the secondary one the counts.
 */
public class ComparisonEntry
{
    private AbstractTreeComparison comparison;
    private CallTreeNode.NodeValues oldNode;
    private CallTreeNode.NodeValues newNode;
    private String key;
    private String description;
    private ValueDelta primaryDelta;
    private ValueDelta secondaryDelta;

    public ComparisonEntry(AbstractTreeComparison comparison, CallTreeNode.NodeValues oldNode,
                           CallTreeNode.NodeValues newNode, String key, ValueDelta primaryDelta,
                           ValueDelta secondaryDelta)
    {
        this.comparison = comparison;
        this.oldNode = oldNode;
        this.newNode = newNode;
        this.key = key;
        // The description starts as the matching key until updateDescription changes it. The key
        // itself never changes.
        this.description = key;
        this.primaryDelta = primaryDelta;
        this.secondaryDelta = secondaryDelta;
    }

    public AbstractTreeComparison getComparison()
    {
        return comparison;
    }

    public CallTreeNode.NodeValues getOldNode()
    {
        return oldNode;
    }

    public CallTreeNode.NodeValues getNewNode()
    {
        return newNode;
    }

    /**
     * The node that names this entry: the second snapshot's if it has one.
     */
    public CallTreeNode.NodeValues getNode()
    {
        return newNode != null ? newNode : oldNode;
    }

    /**
     * The label with class and signature that matched the two nodes.
     */
    public String getKey()
    {
        return key;
    }

    public String getDescription()
    {
        return description;
    }

    public void updateDescription(boolean showSignature, boolean showClass, GroupingMode aggregation)
    {
        // The context must belong to the snapshot of the node getNode returns, because each
        // context's tables name only its own snapshot's nodes.
        TreeComparisonContext context = newNode != null ? comparison.getSecondContext() : comparison.getFirstContext();
        description = context.getLabel(getNode(), aggregation, showClass, showSignature);
    }

    public ValueDelta getPrimaryDelta()
    {
        return primaryDelta;
    }

    public ValueDelta getSecondaryDelta()
    {
        return secondaryDelta;
    }

    @Override
    public String toString()
    {
        return description;
    }
}
