package com.zendeno.core.tree;

import com.zendeno.core.util.TreeVisitor;

/**
 * Writes a tree as text, one node per line, indented by three spaces per level.
 */
public class DumpVisitor extends TreeVisitor {

    private final StringBuilder text = new StringBuilder();
    private int depth;

    public boolean preVisit(Object node) {
        for (int i = 0; i < depth; i++) {
            text.append(' ');
        }
        // Each line is the node's toString.
        text.append(node).append('\n');
        // Children are indented three more spaces; postVisit undoes this so that siblings line up.
        depth += 3;
        return true;
    }

    public void postVisit(Object node) {
        depth -= 3;
    }

    public String getText() {
        return text.toString();
    }
}
