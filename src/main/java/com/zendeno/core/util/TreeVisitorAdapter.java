package com.zendeno.core.util;

/**
 * Tree visitor that descends into every node.
 */
public class TreeVisitorAdapter extends TreeVisitor {

    public boolean preVisit(Object node) {
        // Always true, so no subtree is skipped.
        return true;
    }
}
