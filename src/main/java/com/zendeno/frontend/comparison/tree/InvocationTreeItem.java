/*
 * Comparison row for call tree entries that labels its values "inv.";
 * CallTreeComparison.createNode creates one for each compared entry.
 */
package com.zendeno.frontend.comparison.tree;

import com.zendeno.frontend.comparisons.values.ComparisonEntry;
import com.zendeno.frontend.views.comparisons.common.trees.ComparisonDetails;
import com.zendeno.frontend.views.comparisons.common.trees.ComparisonRowBase;

public class InvocationTreeItem extends ComparisonRowBase {
    public InvocationTreeItem(ComparisonEntry entry, ComparisonDetails details) {
        super(entry, details);
    }

    @Override
    protected String getLabel() {
        return "inv.";
    }
}
