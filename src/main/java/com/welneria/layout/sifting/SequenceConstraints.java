/*
 * Stores sequence constraints in a private graph. Each distinct entity, compared by HashMap key
 * equality, gets one node on first use, and each ordering call adds an edge from the earlier
 * entity's node to the later one's. Pin calls set a boolean node map: true for front, false for
 * back. The constructor publishes the entity map and the pin map as properties of that graph, and
 * for a non-null owner it publishes the graph itself under MEMENTO_KEY. restore withdraws the
 * owner property and the pin map and clears the graph.
 */
package com.welneria.layout.sifting;

import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.util.ArcArrayFunction;
import java.util.HashMap;

/**
 * Records sequence constraints between entities as edges of a separate constraint graph.
 */
class SequenceConstraints extends ConstraintBase implements SequenceMemento {
	private Graph owner;
	private final Graph graph;
	private final HashMap nodeMap;
	private final NodeIntMap sentinel;
	
	SequenceConstraints(Graph owner) {
		this.owner = owner;
		graph = new Graph();
        nodeMap = new HashMap();
        sentinel = graph.createNodeMap();
		graph.setProperty(NODE_MAP_KEY, ArcArrayFunction.of(nodeMap));
		graph.setProperty(SENTINEL_KEY, sentinel);
		if (owner != null) {
			owner.setProperty(SequenceMemento.MEMENTO_KEY, ArcArrayFunction.of(graph));
		}
	}

	public Object getMemento() {
		return graph;
	}
	
	public void restore() {
		if (owner != null) {
			owner.removeProperty(SequenceMemento.MEMENTO_KEY);
			owner = null;
		}
		graph.removeProperty(SENTINEL_KEY);
		graph.clear();
		graph.disposeNodeMap(sentinel);
	}

	/**
     * Adds a constraint edge from the node of <code>beforeEntity</code>
     * to the node of <code>afterEntity</code>.
     * 
     * @exception IllegalArgumentException
     * <code>(beforeEntity == null || afterEntity == null)</code>
     */
	public void addBefore(Object afterEntity, Object beforeEntity) {
		if (afterEntity == null) {
			throw new IllegalArgumentException("reference == null");
		}
		if (beforeEntity == null) {
			throw new IllegalArgumentException("before == null");
		}
        // The first argument is the later entity, so addBefore(x, y) and addAfter(y, x) both add
        // an edge from y's node to x's; repeated calls add parallel edges.
        graph.createEdge(nodeFor(beforeEntity), nodeFor(afterEntity));
	}

	public void addAfter(Object beforeEntity, Object afterEntity) {
		if (beforeEntity == null) {
			throw new IllegalArgumentException("reference == null");
		}
		if (afterEntity == null) {
			throw new IllegalArgumentException("after == null");
		}
        graph.createEdge(nodeFor(beforeEntity), nodeFor(afterEntity));
	}

	public void pinFront(Object entity) {
		if (entity == null) {
			throw new IllegalArgumentException("null");
		}
        setPinned(nodeFor(entity), true);
	}

	public void pinBack(Object entity) {
		if (entity == null) {
			throw new IllegalArgumentException("null");
		}
        setPinned(nodeFor(entity), false);
	}

    /**
     * An unseen key gets a fresh node, so constraint nodes are created only through these calls.
     */
    private Node2 nodeFor(Object key) {
		Node2 node = (Node2)nodeMap.get(key);
        if (node == null) {
			node = graph.createNode();
			nodeMap.put(key, node);
		}
		return node;
	}
    
    private void setPinned(Node2 node, boolean front) {
        sentinel.setBoolean(node, front);
    }
}
