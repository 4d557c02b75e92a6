/*
 * Groups graph nodes through DisjointSets: one singleton set per node present at construction,
 * stored by node index, with node-to-handle translation in each call.
 */
package com.welneria.obf.paths;

import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.Node2;

/* package */class NodeSets {
    DisjointSets.Element2[]       handles;
    DisjointSets        sets;

    public NodeSets(Graph g) {
        // Sized by nodeCapacity so any index fits; nodes added later have null entries.
        this.handles = new DisjointSets.Element2[g.nodeCapacity()];
        this.sets = new DisjointSets();

        NodeIterator nit = g.nodes();
        while (nit.hasNext()) {
            handles[nit.current().index()] = sets.makeSet(nit.current());
            nit.next();
        }
    }

    public void union(Node2 a, Node2 b) {
        sets.union(handleOf(a), handleOf(b));
    }

    /**
     * Returns the node held by its set's root, so nodes share a set exactly when this returns the
     * same node.
     */
    public Node2 find(Node2 a) {
        return nodeOf(sets.find(handleOf(a)));
    }

    public boolean connected(Node2 a, Node2 b) {
        return find(a) == find(b);
    }

    private DisjointSets.Element2 handleOf(Node2 a) {
        return handles[a.index()];
    }

    private Node2 nodeOf(DisjointSets.Element2 h) {
        if (h != null)
            return (Node2) sets.getValue(h);
        else
            return null;
    }
}
