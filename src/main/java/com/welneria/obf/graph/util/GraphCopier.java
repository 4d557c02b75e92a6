package com.welneria.obf.graph.util;

import com.welneria.obf.graph.base.Adjacency;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.model.DefaultCopyFactory;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;

import java.util.HashMap;
import java.util.Map;

/**
 * Copies graphs.
 * This base implementation simply copies over all the
 * graphs elements into a new graph.  Subclasses can
 * customize to add data.
 *
 */
public class GraphCopier {
	/**
	 * The factory given at construction. Each copy wraps it afresh in wrapFactory, and this field
	 * is never replaced.
	 */
	private CopyFactory copyFactory;
	private boolean copyKeyed;
	private boolean copyIndexed;
	private boolean copyFlags;

	/**
	 * Constructs a default graph copier.
	 */
	public GraphCopier() {
		copyFactory = new DefaultCopyFactory();
	}

	public boolean getCopyIndexed() { return copyIndexed; }

	public void setCopyIndexed(boolean flag) { copyIndexed = flag; }

	public boolean getCopyFlags() { return copyFlags; };

	public void setCopyFlags(boolean flag) { copyFlags = flag; };

	public boolean getCopyKeyed() { return copyKeyed; };

	public void setCopyKeyed(boolean flag) { copyKeyed = flag; };

	/**
	 * Constructs a graph copier using the specified copy factory.
	 */
	public GraphCopier(CopyFactory copyFactory) {
		// Null is rejected here, so a copy never fails later for want of a factory.
		if (copyFactory == null) {
			throw new NullPointerException("copyFactory");
		}
		this.copyFactory = copyFactory;
	}

	/**
	 * Selects every node of the source, so all of its nodes and edges are added to target. The
	 * returned list holds the new nodes in selector order.
	 */
	public NodeList copyEdgesInto(Graph graph, Graph target) {
		return copyInto(graph, getSelector(graph), target);
	}

	/**
	 * Copies the specified graph using the default node iterator
	 * to select all it's nodes.
	 * 
	 */
	public Graph copy(Graph graph) {
		return copyUsing(graph, getSelector(graph));
	}

	/**
	 * Copies a graph using the specified node iterator to select
	 * the nodes to visit.
	 * @param graph the graph to copy
	 * @param selector the node iterator to use for selecting nodes
	 *
	 */
	public Graph copyUsing(Graph graph, NodeIterator selector) {
		// Wrapping on each call gives every copy fresh wrapper state, so one copier can be reused
		// for many copies.
		CopyFactory factory = wrapFactory(copyFactory, graph);
		Graph copy = createTarget(factory, graph);
		copyElements(factory, graph, selector, copy);
		return copy;
	}

	/**
	 * Answers the copy factory being used to facilitate
	 * the copy. This factory can be customized by a subclass.
	 */
	public CopyFactory getCopyFactory() {
		return copyFactory;
	}

	protected Graph createTarget(CopyFactory copyFactory, Graph graph) {
		Graph output = copyFactory.newTarget();
		return output;
	}

	/**
	 * Each enabled option wraps the previous factory, so the last wrapper applied is outermost.
	 * Its begin hook runs first, but its node, edge and finish hooks run after those of the inner
	 * factories. With copyKeyed, one AttributeCopier is added per attribute key of the source, in
	 * the order attributeKeys returns them.
	 */
	private CopyFactory wrapFactory(CopyFactory copyFactory, Graph graph) {
		if (copyIndexed) {
			copyFactory = new NodeArrayCopier(copyFactory);
		}

		if (copyFlags) {
			copyFactory = new EdgeArrayCopier(copyFactory);
		}

		if (copyKeyed) {
			Object [] keys = graph.attributeKeys();
			for (int i = 0; i < keys.length; i++) {
				Object key = keys[i];
				copyFactory = new AttributeCopier(copyFactory, key);
			}
		}
		return copyFactory;
	}

	/**
	 * Copies into an existing graph without calling createTarget. beginCopy and finishCopy still
	 * run against target.
	 */
	public NodeList copyInto(Graph graph, NodeIterator selector, Graph target) {
		return copyElements(wrapFactory(copyFactory, graph), graph, selector, target);
	}

	/**
	 * Do all the work of copying the elements by walking
	 * the graph to create each node in the new graph, and then
	 * to create the edges of the new graph that correspond to
	 * edges in the original.
	 * 
	 */
	private NodeList copyElements(CopyFactory copyFactory, Graph graph, NodeIterator selector, Graph copy) {
		// Begin hooks must run before any node is copied, because the array and keyed copiers set
		// up their tables there.
		beginCopy(copyFactory, graph, copy);

		NodeList list = new NodeList();
		Map nodeMap = newNodeMap();
		Map edgeMap = newEdgeMap();

		// First copy all of the nodes using the selector. The
		// map lets us find the new node that corresponds to
		// each original node.
		while (selector.hasNext()) {
			Node2 node = selector.node();
			Node2 clonedNode = copyNode(copyFactory, copy, node);
			// A node the selector returns twice is copied twice. The map keeps the later copy, so
			// edges attach to it, while the list holds both copies.
			nodeMap.put(node, clonedNode);
			list.add(clonedNode);
			selector.advance();
		}

		// Now copy over all of the edges that connect the corresponding
		// nodes in the original graph that were copied in the new one.
		EdgeCursor edges = edgeIterator(graph);
		// Every edge of the source is visited, not only edges of selected nodes, so the cost grows
		// with the whole edge count.
		while (edges.hasNext()) {
			Edge edge = edges.edge();
			Node2 originalSource = edge.source();
			Node2 originalTarget = edge.target();

			Node2 clonedSource = (Node2) nodeMap.get(originalSource);
			Node2 clonedTarget = (Node2) nodeMap.get(originalTarget);

			// Only copy the edge if both endpoints were copied. If the
			// iterator selected a partial subgraph, this skips
			// edges that would connect to a missing node.
			if (clonedSource != null && clonedTarget != null) {
				Edge clonedEdge = copyEdge(copyFactory, copy, clonedSource, clonedTarget, edge);
				// newEdgeMap may be overridden to return null. Edges are then still copied but not
				// recorded, and finishCopy receives null.
				if (edgeMap != null) {
					edgeMap.put(edge, clonedEdge);
				}
			}
			edges.advance();
		}

		// This runs only after all nodes and edges exist, so the maps passed on are complete.
		finishCopy(copyFactory, graph, copy, nodeMap, edgeMap);
		return list;
	}

	/**
	 * The copy process is beginning. Any additional
	 * pre-processing may occur here.
	 * 
	 */
	protected void beginCopy(CopyFactory copyFactory, Graph graph, Graph target) {
		copyFactory.beginCopy(graph, target);
	}

	/**
	 * After all the nodes and edges are copied we can do
	 * any post-processing. The node and edge maps tell us
	 * which elements in the clone correspond to which
	 * elements of the original.
	 * 
	 */
	protected void finishCopy(CopyFactory copyFactory, Graph graph, Graph target, Map nodeMap, Map edgeMap) {
		copyFactory.finishCopy(graph, target, nodeMap, edgeMap);
	}

	/**
	 * Answers a node map to hold mappings from the original
	 * nodes to their corresponding cloned node.
	 */
	protected Map newNodeMap() {
		return new HashMap();
	}

	/**
	 * Copies an edge using the specified copy factory.
	 * @param copyFactory the factory responsible for creating the new element
	 * @param n1 the source node to connect to in the new graph
	 * @param n2 the target node to connect to in the new graph
	 * @param edge the original edge
	 */
	protected Edge copyEdge(CopyFactory copyFactory, Graph target, Node2 n1, Node2 n2, Edge edge) {
		return copyFactory.copyEdge(target, n1, n2, edge);
	}

	/**
	 * Answers the iterator to use for walking the edges of the graph
	 * to copy.
	 */
	protected EdgeCursor edgeIterator(Graph graph) {
		return graph.edgeCursor();
	}

	/**
	 * Makes a copy of the original node.
	 * @param copyFactory the factory responsible for copying the node
	 * @param copy the new graph to associate the new node
	 * @param node the original node to copy
	 */
	protected Node2 copyNode(CopyFactory copyFactory, Graph copy, Node2 node) {
		return copyFactory.copyNode(copy, node);
	}

	/**
	 * Answers an edge map to hold mappings from the original
	 * edges to their corresponding cloned edge.
	 */
	protected Map newEdgeMap() {
		return new HashMap();
	}

	/**
	 * Answers the default node iterator to use for selecting
	 * all the nodes of the graph being copied.
	 */
	protected NodeIterator getSelector(Graph graph) {
		return graph.nodeIterator();
	}

	/**
	 * Used to create all the components to facilitate
	 * the copying of the graph. Subclasses can customize
	 * what is being created to add additional data.
	 */
	public static interface CopyFactory {

		/**
		 * Copies a node from an old graph into a new graph
		 * 
		 */
		Node2 copyNode(Graph target, Node2 node);

		/**
		 * Copies an edge from one graph into a new graph
		 * 
		 */
		Edge copyEdge(Graph target, Node2 n1, Node2 n2, Edge e);

		/**
		 * Creates a new graph that will house the copy.
		 */
		Graph newTarget();

		/**
		 * Marks the beginning of the graph copy process.
		 */
		void beginCopy(Graph original, Graph copy);

		/**
		 * Signals the completion of the graph copy. The node
		 * and edge map give access to the mappings from the original
		 * elements to their corresponding copies.
		 */
		void finishCopy(Graph original, Graph copy, Map nodeMap, Map edgeMap);
	}

	/**
	 * Simple base <code>CopyFactory</code> implementation that allows one
	 * copy factory to delegate to another to build a composite factory.
	 */
	public static abstract class DelegatingCopyFactory implements CopyFactory {
		private final CopyFactory delegate;

		protected DelegatingCopyFactory(CopyFactory delegatingFactory) {
			if (delegatingFactory == null) throw new NullPointerException("delegatingFactory");;
			this.delegate = delegatingFactory;
		}

		/**
		 * This factory's hook runs before its delegate's, so outer wrappers prepare before inner
		 * ones.
		 */
		public void beginCopy(Graph original, Graph copy) {
			onBeginCopy(original, copy);
			delegate.beginCopy(original, copy);
		}

		/**
		 * The order is reversed here: inner factories finish first, then this hook runs.
		 */
		public void finishCopy(Graph original, Graph copy, Map nodeMap, Map edgeMap) {
			delegate.finishCopy(original, copy, nodeMap, edgeMap);
			onFinishCopy(original, copy, nodeMap, edgeMap);
		}

		public Node2 copyNode(Graph target, Node2 node) {
			// The delegate creates the node first, so the hook always sees the copy. A null
			// original skips the hook but still returns whatever the delegate produced.
			Node2 copiedNode = delegate.copyNode(target, node);
			if (node != null) {
				onCopyNode(node, copiedNode);
			}
			return copiedNode;
		}

		public Graph newTarget() {
			return delegate.newTarget();
		}

		protected void onBeginCopy(Graph original, Graph copy) {
		}

		protected void onFinishCopy(Graph original, Graph copy, Map nodeMap, Map edgeMap) {
		}

		protected void onCopyNode(Node2 node, Node2 copy) {
		}

		protected void onCopyEdge(Edge edge, Edge copy) {
		}

		public Edge copyEdge(Graph target, Node2 n1, Node2 n2, Edge e) {
			// Same order as copyNode: the delegate builds the edge, then the hook sees it unless
			// the original is null.
			Edge copy = delegate.copyEdge(target, n1, n2, e);
			if (e != null) onCopyEdge(e, copy);
			return copy;
		}
	}

	/**
	 * Base for copiers that store copied values in a table
	 * registered on the target graph under a key.
	 */
	public static abstract class KeyedCopier extends DelegatingCopyFactory {
		protected final Object key;
		private Adjacency table;

		protected KeyedCopier(CopyFactory factory, Object key) {
			super(factory);
			this.key = key;
		}

		protected void onBeginCopy(Graph original, Graph copy) {
			super.onBeginCopy(original, copy);
			// A table already stored under the key on the target is reused and must be an
			// Adjacency. Otherwise a new table is created and registered, so it stays on the copy.
			if (copy.getAttribute(key) != null) {
				table = (Adjacency) copy.getAttribute(key);
			}
			else {
				table = createTable(copy);
				copy.setAttribute(key, table);
			}
		}

		protected abstract Adjacency createTable(Graph graph);

		protected Adjacency getTable(Graph copy) {
			// A table created here, when no begin hook has run, is not set as an attribute of the
			// graph.
			if (table == null) table = createTable(copy);
			return table;
		}
	}

	public static class AttributeCopier extends KeyedCopier {
		public AttributeCopier(CopyFactory factory, Object key) {
			super(factory, key);
		}

		protected Adjacency createTable(Graph graph) {
			return TableFactory.createTable();
		}

		protected void onCopyNode(Node2 node, Node2 copy) {
			super.onCopyNode(node, copy);
			CostFunction costFunction = node.graph().getAttribute(key);
			if (costFunction != null) {
				Object value = transformNodeValue(key, node, copy, costFunction.cost(node));
				// Null values are skipped, so elements without a value get no entry. LinkCopier
				// and ReferenceCopier store null values.
				if (value != null) getTable(copy.graph()).setObject(copy, value);
			}
		}

		protected void onCopyEdge(Edge edge, Edge copy) {
			super.onCopyEdge(edge, copy);
			CostFunction costFunction = edge.graph().getAttribute(key);
			if (costFunction != null) {
				Object value = transformEdgeValue(key, edge, copy, costFunction.cost(edge));
				if (value != null) getTable(copy.graph()).setObject(copy, value);
			}
		}

		protected Object transformNodeValue(Object key, Node2 node, Node2 copy, Object value) {
			return value;
		}

		protected Object transformEdgeValue(Object key, Edge edge, Edge copy, Object value) {
			return value;
		}
	}

	public static class LinkCopier extends KeyedCopier {
		public LinkCopier(CopyFactory factory, Object key) {
			super(factory, key);
		}

		protected Adjacency createTable(Graph graph) {
			return graph.newNodeMap();
		}

		protected void onCopyNode(Node2 node, Node2 copy) {
			super.onCopyNode(node, copy);
			CostFunction costFunction = node.graph().getAttribute(key);
			if (costFunction != null) {
				Object value = transformNodeValue(key, node, copy, costFunction.cost(node));
				// The value is stored even when it is null.
				getTable(copy.graph()).setObject(copy, value);
			}
		}

		protected Object transformNodeValue(Object key, Node2 node, Node2 copy, Object value) {
			return value;
		}
	}

	public static class ReferenceCopier extends KeyedCopier {
		public ReferenceCopier(CopyFactory factory, Object key) {
			super(factory, key);
		}

		protected Adjacency createTable(Graph graph) {
			return graph.newEdgeMap();
		}

		protected void onCopyEdge(Edge edge, Edge copy) {
			super.onCopyEdge(edge, copy);
			CostFunction costFunction = edge.graph().getAttribute(key);
			if (costFunction != null) {
				Object value = costFunction.cost(edge);
				// The transformed value is stored even when it is null.
				getTable(copy.graph()).setObject(copy, transformValue(key, edge, copy, value));
			}
		}

		protected Object transformValue(Object key, Edge edge, Edge copy, Object value) {
			return value;
		}
	}

	public static class NodeArrayCopier extends DelegatingCopyFactory {
		private NodeIntMap[] nodeProps;
		private NodeIntMap[] copiedNodeProps;

		public NodeArrayCopier(CopyFactory factory) {
			super(factory);
		}

		protected void onBeginCopy(Graph original, Graph copy) {
			super.onBeginCopy(original, copy);
			nodeProps = original.nodeMaps();
			// One new node map is created on the copy for each map of the original. Index i in
			// both arrays refers to the same property.
			copiedNodeProps = new NodeIntMap[nodeProps.length];

			for (int i = 0; i < nodeProps.length; i++) {
				copiedNodeProps[i] = copy.newNodeMap();
			}
		}

		protected void onCopyNode(Node2 node, Node2 copy) {
			super.onCopyNode(node, copy);
			// Relies on onBeginCopy having filled nodeProps. A node copied before beginCopy fails
			// here.
			for (int i = 0; i < nodeProps.length; i++) {
				NodeIntMap map = nodeProps[i];
				copiedNodeProps[i].setObject(copy, transformValue(node, copy, map.get(node)));
			}
		}

		protected Object transformValue(Node2 node, Node2 copy, Object value) {
			return value;
		}
	}

	public static class EdgeArrayCopier extends DelegatingCopyFactory {
		private EdgeMap[] edgeProps;
		private EdgeMap[] copiedEdgeProps;

		public EdgeArrayCopier(CopyFactory factory) {
			super(factory);
		}

		protected void onBeginCopy(Graph original, Graph copy) {
			super.onBeginCopy(original, copy);
			edgeProps = original.edgeMaps();
			// Edge maps are paired by index in the same way as in NodeArrayCopier.
			copiedEdgeProps = new EdgeMap[edgeProps.length];

			for (int i = 0; i < edgeProps.length; i++) {
				copiedEdgeProps[i] = copy.newEdgeMap();
			}
		}

		protected void onCopyEdge(Edge edge, Edge copy) {
			super.onCopyEdge(edge, copy);
			for (int i = 0; i < edgeProps.length; i++) {
				EdgeMap map = edgeProps[i];
				copiedEdgeProps[i].setObject(copy, transformValue(edge, copy, map.get(edge)));
			}
		}

		protected Object transformValue(Edge edge, Edge copy, Object value) {
			return value;
		}
	}
}
