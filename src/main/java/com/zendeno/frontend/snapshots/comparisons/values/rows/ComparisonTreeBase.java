package com.zendeno.frontend.snapshots.comparisons.values.rows;

import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparisons.values.AbstractTreeComparison;
import com.zendeno.frontend.comparisons.values.ComparisonEntry;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.views.comparisons.common.trees.ComparisonDetails;
import com.zendeno.frontend.views.comparisons.common.trees.ComparisonRowBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A comparison that merges the trees of two snapshots into one tree of rows. The children of every
 * row are the paired children of its two nodes, the largest growth first.
 */
public abstract class ComparisonTreeBase extends AbstractTreeComparison
{
    protected ComparisonTreeBase(ComparisonContext context, ComparisonFrontend frontend)
    {
        super(context, frontend);
    }

    /**
     * Subclasses override this to create their own row type.
     */
    protected ComparisonRowBase createNode(ComparisonEntry entry, ComparisonDetails details)
    {
        return new ComparisonRowBase(entry, details);
    }

    /**
     * The root row for the roots of both trees, with all rows below it.
     */
    public ComparisonRowBase buildTree(ComparisonDetails details)
    {
        CallTreeNode left = getFirstContext().getRoot();
        CallTreeNode right = getSecondContext().getRoot();
        // A missing root, or a root without values, is replaced by empty values, so a root entry
        // is always built.
        CallTreeNode.NodeValues leftValues = valuesOf(left);
        CallTreeNode.NodeValues rightValues = valuesOf(right);
        ComparisonEntry rootEntry = new ComparisonEntry(this, leftValues, rightValues, getTitle(),
            createDelta(leftValues.getValue(), rightValues.getValue()),
            createDelta(leftValues.getCount(), rightValues.getCount()));
        ComparisonRowBase root = createNode(rootEntry, details);
        addChildren(details, root, left, right);
        return root;
    }

    protected void addChildren(ComparisonDetails details, ComparisonRowBase item, CallTreeNode left, CallTreeNode right)
    {
        // buildEntries pairs the children of both nodes; a child present on only one side has null
        // on the other.
        ArrayList<ComparisonEntry> entries = buildEntries(left, right, false);
        Collections.sort(entries, new Comparator<ComparisonEntry>()
        {
            public int compare(ComparisonEntry entry1, ComparisonEntry entry2)
            {
                // The arguments are swapped to sort descending, e.g. +500 comes before +20, which
                // comes before -300.
                return Long.compare(entry2.getPrimaryDelta().getDifference(), entry1.getPrimaryDelta().getDifference());
            }
        });
        for (ComparisonEntry entry : entries)
        {
            ComparisonRowBase child = createNode(entry, details);
            item.add(child);
            // Recurses down both trees at once, so the recursion depth follows the tree depth; an
            // unmatched side passes null.
            addChildren(details, child, ownerOf(entry.getOldNode()), ownerOf(entry.getNewNode()));
        }
    }

    private static CallTreeNode ownerOf(CallTreeNode.NodeValues values)
    {
        return values == null ? null : values.getOwner();
    }

    private static CallTreeNode.NodeValues valuesOf(CallTreeNode node)
    {
        return node == null || node.getValues() == null ? new CallTreeNode.NodeValues(null) : node.getValues();
    }
}
