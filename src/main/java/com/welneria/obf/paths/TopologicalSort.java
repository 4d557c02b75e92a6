/*
 * Computes orderings of a directed graph's nodes and stores them either as a NodeList or as an int
 * array indexed by node index. Kahn-style numbering uses a queue of zero in-degree nodes and also
 * serves as a cycle test. The nested DfsSorter runs a depth-first search with an explicit stack
 * and assigns finish-order numbers, so sinks get the lowest values. storeIndices turns a list into
 * per-node positions, nodesByIndex turns positions back into a list, and the forEach methods copy
 * positions into a NodeIntMap. Arrays passed in belong to the caller and need a slot for every
 * node index used.
 */
package com.welneria.obf.paths;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.util.NodeQueue;

public class TopologicalSort {

    /**
     * Returns true when every node receives a position; on false, nodes on or downstream of a
     * cycle keep -1 in orderIdxInto.
     */
    public static boolean isAcyclic(Graph g, int[] orderIdxInto) {
        return tryKahnNumbering(g, orderIdxInto);
    }

    public static NodeList topologicalSort(Graph g) {
        int[] orderIdx = new int[g.nodeIdBound()];
        // The array is sized by nodeIdBound so any node index fits, and the check also fills the
        // positions that nodesByIndex then inverts.
        if (!isAcyclic(g, orderIdx)) throw new IllegalArgumentException("Graph is not acyclic");
        return nodesByIndex(g, orderIdx);
    }

    /**
     * Fills startIndicesInto with depth-first finish numbers, so in an acyclic graph every edge
     * runs from a higher number to a lower one.
     */
    public static void dfsNumberInto(Graph g, int[] startIndicesInto) {
        new DfsSorter().computeOrder(g, startIndicesInto);
    }

    /**
     * Nodes come back in finish order, which is reverse topological order for an acyclic graph.
     */
    public static NodeList dfsSort(Graph g) {
        return new DfsSorter().postorderNodes(g);
    }

    public static void kahnNumberInto(Graph g, int[] startIndicesInto) {
        storeIndices(new KahnSorter(g).sort(), startIndicesInto);
    }

    public static void kahnFilteredNumberInto(Graph g, int[] startIndicesInto,
                                              Edge isRemovedMapEdge) {
        storeIndices(new KahnSorter(g).sortFiltered(isRemovedMapEdge), startIndicesInto);
    }

    public static NodeList kahnSort(Graph g) {
        return new KahnSorter(g).sort();
    }

    /**
     * Each node is written to the slot named by its position, so positions must cover 0 to
     * nodeCount-1 without gaps, as they do after isAcyclic returns true.
     */
    public static NodeList nodesByIndex(Graph g, int[] orderIdxInto) {
        Node2[] nodes = new Node2[g.nodeCount()];
        int j = 0;
        for (NodeIterator it = g.nodeIterator(); it.hasNext(); it.advance()) {
            Node2 n = it.node();
            nodes[orderIdxInto[n.index()]] = n;
        }
        return new NodeList(nodes);
    }

    public static void forEachIndexed(Graph g, int[] orderIdx, NodeIntMap m) {
        int i = 0;
        // Reads orderIdx by iteration position i rather than by node index, so orderIdx must be
        // laid out in graph iteration order.
        for (NodeIterator it = g.nodeIterator(); it.hasNext(); it.advance(), i++) {
            m.put(it.node(), orderIdx[i]);
        }
    }

    public static void forEachInOrder(NodeList l, NodeIntMap m) {
        int i = 0;
        for (NodeIterator it = l.nodes(); it.hasNext(); it.advance(), i++) {
            m.put(it.node(), i);
        }
    }

    private static void storeIndices(NodeList order, int[] into) {
        int i = 0;
        for (NodeIterator it = order.nodes(); it.hasNext(); it.advance()) {
            // Positions are keyed by node index, so into needs a slot for every index in the list.
            into[it.node().index()] = i++;
        }
    }

    /**
     * Tracks each node's remaining in-degree, seeds the queue with sources, gives each dequeued
     * node the next counter value and enqueues successors whose count drops to zero. With a->b,
     * b->a and an isolated c, only c is numbered, and 1 != 3 yields false.
     */
    private static boolean tryKahnNumbering(Graph g, int[] into) {
        int[] inDegrees = new int[g.nodeCount()];
        NodeQueue q = new NodeQueue(g.nodeCount());
        int c = 0;
        for (NodeIterator it = g.nodeIterator(); it.hasNext(); it.advance()) {
            Node2 n = it.node();
            int ni = n.index();
            if ((inDegrees[ni] = n.inDegree()) == 0) q.enqueue(n);
            // Set before the queue runs, so unnumbered nodes can be recognised afterwards.
            into[ni] = -1;
        }
        while (!q.isEmpty()) {
            Node2 n = (Node2) q.dequeue();
            into[n.index()] = c++;
            for (Edge e = n.firstOut(); e != null; e = e.nextOut()) {
                if (--inDegrees[e.head().index()] == 0) q.enqueue(e.head());
            }
        }
        return c == g.nodeCount();
    }

    /**
     * Each stack frame is just the out-edge currently being examined, so long paths use no Java
     * call stack.
     */
    private static class DfsSorter {
        private static final byte UNVISITED = 0;
        private static final byte IN_PROGRESS = -1;
        private static final byte FINISHED = -2;
        private static final int NO_INDEX = -1;
        private static final int PENDING = -2;
        private static final int CLOSED = -3;
        /**
         * The next finish number handed out by numberDfs; computeOrder resets it to 0.
         */
        private int nextIndex;

        private void computeOrder(Graph g, int[] orderIdxInto) {
            for (int i = g.nodeIdBound() - 1; i >= 0; i--) orderIdxInto[i] = NO_INDEX;
            Edge[] lastSeen = new Edge[g.nodeIdBound()];
            nextIndex = 0;
            for (NodeIterator it = g.nodeIterator(); it.hasNext(); it.advance()) {
                Node2 n = it.node();
                // Starts from the first source only; the second loop then covers every node still
                // unnumbered, including nodes on cycles.
                if (n.inDegree() == 0) {
                    numberDfs(n, lastSeen, orderIdxInto);
                    break;
                }
            }
            for (NodeIterator it = g.nodeIterator(); it.hasNext(); it.advance()) {
                Node2 n = it.node();
                if (orderIdxInto[n.index()] == NO_INDEX) numberDfs(n, lastSeen, orderIdxInto);
            }
        }

        private NodeList postorderNodes(Graph g) {
            NodeList res = new NodeList();
            // New byte arrays start at zero, which is UNVISITED, so no initialisation pass is
            // needed.
            byte[] seen = new byte[g.nodeIdBound()];
            Edge[] lastSeen = new Edge[g.nodeIdBound()];
            for (NodeIterator it = g.nodeIterator(); it.hasNext(); it.advance()) {
                Node2 n = it.node();
                if (n.inDegree() == 0) {
                    collectDfs(n, lastSeen, seen, res);
                    break;
                }
            }
            for (NodeIterator it = g.nodeIterator(); it.hasNext(); it.advance()) {
                Node2 n = it.node();
                if (seen[n.index()] == UNVISITED) collectDfs(n, lastSeen, seen, res);
            }
            return res;
        }

        /**
         * Numbers u and everything reachable from it in postorder. For a->b, a->c and b->c
         * starting at a, sink c gets 0, b finishes with 1, and a finishes last with 2.
         */
        private void numberDfs(Node2 u, Edge[] lastSeen, int[] orderIdxInto) {
            if (u.outDegree() == 0) {
                orderIdxInto[u.index()] = nextIndex++;
                return;
            }
            int csz = 0;
            orderIdxInto[u.index()] = PENDING;
            lastSeen[csz] = u.firstOut();
            r : while (csz >= 0) {
                Edge e = lastSeen[csz];
                Node2 v = e.head();
                int vi = v.index();
                // PENDING and already numbered nodes both fall through to advancing, so a back
                // edge on a cycle is skipped rather than followed.
                if (orderIdxInto[vi] == NO_INDEX) { // Not seen, so explore, continue at child
                    if (v.outDegree() == 0) { // Base case where outDegree==0
                        orderIdxInto[vi] = nextIndex++;
                    } else {
                        orderIdxInto[vi] = PENDING;
                        lastSeen[++csz] = v.firstOut(); // Push on call stack
                    }
                    // Reprocesses the same edge: its head is no longer NO_INDEX, so the next pass
                    // advances past it.
                    continue r;
                } // Backtrack onto the parent
                Edge nxt = e.nextOut();
                if (nxt == null) {
                    // Every edge in frame csz leaves the same node, so its tail is the node whose
                    // out-edges are exhausted and which now finishes.
                    orderIdxInto[e.tail().index()] = nextIndex++;
                    csz--;
                } else lastSeen[csz] = nxt;
            }
        }

        /**
         * Follows the same walk as numberDfs, but records state in bytes and appends each finished
         * node to resInto.
         */
        private void collectDfs(Node2 u, Edge[] lastSeen, byte[] seenInto, NodeList resInto) {
            if (u.outDegree() == 0) {
                seenInto[u.index()] = FINISHED;
                resInto.add(u);
                return;
            }
            int csz = 0;
            seenInto[u.index()] = IN_PROGRESS;
            lastSeen[csz] = u.firstOut();
            r : while (csz >= 0) {
                Edge e = lastSeen[csz];
                Node2 v = e.head();
                int vi = v.index();
                // Not seen, so explore, continue at child
                if (seenInto[vi] == UNVISITED) {
                    if (v.outDegree() == 0) { // Base case where outDegree==0
                        seenInto[vi] = FINISHED;
                        resInto.add(v);
                    } else {
                        seenInto[vi] = IN_PROGRESS;
                        // Push on stack
                        lastSeen[++csz] = v.firstOut();
                    }
                    continue r;
                } // Backtrack onto the parent
                Edge nxt = e.nextOut();
                if (nxt == null) {
                    // puts nodes in finish order, results in reverse top ordering
                    seenInto[e.tail().index()] = FINISHED;
                    resInto.add(e.tail());
                    csz--;
                } else lastSeen[csz] = nxt;
            }
        }
    }
}
