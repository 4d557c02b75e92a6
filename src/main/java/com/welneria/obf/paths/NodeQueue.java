/*
 * Stores nodes in a NodeList behind the BucketQueue2 methods, ignoring every priority argument.
 */
package com.welneria.obf.paths;

import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeList;

//###############################################################
//### class NodeQueue
//###############################################################

/* package */class NodeQueue implements BucketQueue2 {
    private NodeList nodes;

    //---------------------------------------------------------------
    //### Implemented BucketQueue2 methods
    //---------------------------------------------------------------

    public NodeQueue() {
        nodes = new NodeList();

    }
    /**
     * Returns null rather than failing when no node is left.
     */
    public Node2 poll() {

        if (!nodes.isEmpty())
            return nodes.pop();
        else
            return null;
    }

    /**
     * prio is unused, so order depends only on NodeList add and pop; offer and push behave the
     * same.
     */
    public void offer(Node2 n, int prio) {

        nodes.add(n);
    }

    public void push(Node2 n, int prio) {
        nodes.add(n);
    }

    public boolean isEmpty() {

        return nodes.isEmpty();
    }

    public void clear() {

        nodes.clear();
    }
}
