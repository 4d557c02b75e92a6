package com.zendeno.core.util;

/**
 * Visitor of a tree: preVisit is called for each node before its children and decides whether they
 * are visited, postVisit after them. The walk ends once isDone reports true.
 */
public abstract class TreeVisitor {

    public abstract boolean preVisit(Object node);

    public void postVisit(Object node) {
    }

    public boolean isDone() {
        // Never done by default, so the whole tree is walked.
        return false;
    }
}
