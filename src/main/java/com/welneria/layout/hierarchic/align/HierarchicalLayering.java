/*
 * Assigns every visible node of a GraphModel an integer layer in the caller's layerMap and returns
 * the number of layers. layer() picks either assignLayersGrouped or layerTwoPass, which repeats
 * layerPass while the layer count keeps shrinking. Both routes hide grouped nodes with a
 * GraphPruner and add a temporary promoter node with an edge to every source. They build a
 * starting order, then visit nodes in layer order and move each one to earlier layers, checking
 * per-layer occupancy against the tolerance. Afterwards they remove the promoter, shift all layers
 * down by one and restore the hidden nodes; the grouped route also pushes nodes later and closes
 * empty layers.
 */
package com.welneria.layout.hierarchic.align;

import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.LayoutKeys2;
import com.welneria.layout.sifting.ConstraintStrategy;
import com.welneria.model.ArcList;
import com.welneria.obf.graph.model.CostFunction;
import com.welneria.model.DataHolder;
import com.welneria.model.Edge;
import com.welneria.model.EdgeCursor;
import com.welneria.model.EdgeMap;
import com.welneria.obf.graph.model.Graph;
import com.welneria.model.ListCell;
import com.welneria.model.Node2;
import com.welneria.model.NodeIntMap;
import com.welneria.model.NodeIterator;
import com.welneria.model.NodeList;
import com.welneria.obf.paths.AcyclicityEnforcer;
import com.welneria.obf.paths.ComponentLabeler;
import com.welneria.obf.paths.PathDecomposer;
import com.welneria.obf.paths.TopologicalSort;
import com.welneria.obf.paths.TreeAlgorithms;
import com.welneria.obf.graph.util.ArrayNodeMaps;
import com.welneria.obf.graph.util.Comparators;
import com.welneria.obf.graph.util.GraphPruner;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Layer assignment strategy for hierarchical layouts. Uses a greedy approach
 * assigning layers in topological sort order.
 */
public class HierarchicalLayering implements LayeringStrategy {
	/**
	 * Chooses the route in layer(): true runs assignLayersGrouped, false runs layerTwoPass.
	 */
	private boolean iterativeLayering = true;

	/**
	 * Returns whether the iterative layering method is used.
	 *
	 * @return <code>true</code> if iterative layering is used
	 */
	public boolean getIterativeLayering() { return iterativeLayering; }

	/**
	 * Sets whether the iterative layering method is used
	 *
	 * @param iterativeLayering <code>true</code> for the iterative layering method
	 */
	public void setIterativeLayering(boolean iterativeLayering) {
		this.iterativeLayering = iterativeLayering;
	}

	/**
	 * Creates a new layering strategy
	 */
	public HierarchicalLayering() {}

	/**
	 * Returns the balance tolerance for promotion
	 *
	 * @return the current tolerance value
	 */
	public int getTolerance() {
		return tolerance;
	}

	/**
	 * Sets the balance tolerance for promotion.
	 * 
	 * @param i the new tolerance value
	 */
	public void setTolerance(int i) {
		// No range check is made; with zero or a negative value no occupancy count is ever below
		// the threshold, so moves then depend only on canShiftUp or canShiftDown.
		tolerance = i;
	}

	/**
	 * Changes the model while it runs: it adds the promoter node and its edges, removes the
	 * promoter before returning, and has the pruner put back the grouped nodes it hid. The return
	 * value is the layer count from compactLayers.
	 */
	private int assignLayersGrouped(GraphModel model, final NodeIntMap layerMap, ArcList conflicts) {
		GraphPruner pruner = new GraphPruner(model);
		int maxLayer = 0;
		// The "groupingSupport" cost function must exist and its value must be a
		// ConstraintStrategy, or this line throws (NullPointerException or ClassCastException).
		ConstraintStrategy cStrategy = (ConstraintStrategy)model.getCostFunction("groupingSupport").getValue(model);

		NodeIterator nodes = model.nodeIterator();
		while (nodes.hasNext()) {
			Node2 n = nodes.next();
			// Grouped nodes are hidden, so none of the later passes sees or layers them; they come
			// back at pruner.removePending.
			if (cStrategy.isGrouped(n))
				pruner.removeNode(n);
			nodes.advance();
		}

		NodeList tmpn = null;

		// The promoter exists before this loop runs and has in-degree 0 itself, so the identity
		// check is what keeps it from getting a self-loop. After the loop, every other visible
		// node has at least one in-edge.
		Node2 promoterNode = model.createNode();
		nodes = model.nodeIterator();
		while (nodes.hasNext()) {
			Node2 n = nodes.next();
			if (n != promoterNode && n.inDegree() == 0)
				model.createEdge(promoterNode, n);
			nodes.advance();
		}

		int maxPass1Layer;
		if (!alternateLayering) {
			// The promoter is the only initial source, so assignNodeOrder gives it rank 0 and
			// gives every other node a distinct rank from 1 up. The array bound of nodeCount + 1
			// covers all of these ranks.
			assignNodeOrder(model, layerMap, promoterNode);
			nodes = model.nodeIterator();
			while (nodes.hasNext()) {
				nodes.next();
				nodes.advance();
			}
			maxPass1Layer = model.nodeCount() + 1;
		}
		else {
			AlternateLayering al = new AlternateLayering();
			model.setSpanBounds(promoterNode, 0d, -Double.MAX_VALUE);
			// In this route, the layer count returned by AlternateLayering sets the size of the
			// occupancy arrays below.
			maxPass1Layer = al.layer(model, layerMap, conflicts);
		}

		// collect maxlayer 
		NodeIntMap maxLayerDownMap = ArrayNodeMaps.wrap(new int[model.nodeCount()]);
		nodes = model.nodeIterator();
		while (nodes.hasNext()) {
			propagateMaxLayer(maxLayerDownMap, nodes.next(), layerMap);
			nodes.advance();
		}

		// collect success count
		NodeIntMap successorCountMap = ArrayNodeMaps.wrap(new int[model.nodeCount()]);
		nodes = model.nodeIterator();
		while (nodes.hasNext()) {
			Node2 n = nodes.next();
			// This count is only used to break ties when sorting nodes.
			successorCountMap.set(n, ComponentLabeler.reachable(model, new NodeList(n), Integer.MAX_VALUE).size());
			nodes.advance();
		}

		// order nodes for layering assignment
		Comparator<Object> comp = new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				// Sorts by ascending layer. Among nodes on the same layer, the one with the
				// smaller reachable count comes first.
				int layerDiff = layerMap.getInt(o1) - layerMap.getInt(o2);
				if (layerDiff == 0) {
					layerDiff = successorCountMap.getInt(o1) - successorCountMap.getInt(o2);
				}
				return layerDiff;
			}
		};

		NodeList sortedNodes = new NodeList(model.nodeArray());
		sortedNodes.sort(comp);

		// promote nodes
		CostFunction groupKey = model.getCostFunction(LayoutKeys2.GROUP_KEY);
		CostFunction altGroupKey = model.getCostFunction(LayoutKeys2.ALT_GROUP_KEY);
		// Each polled node gets a fresh occupancy histogram, because earlier moves have changed
		// layers. succ[l] counts the nodes on layer l, plus the edges passing strictly through l,
		// plus one for each group range covering l.
		while (!sortedNodes.isEmpty()) {
			Node2 n = sortedNodes.poll();
			int layer = layerMap.getInt(n);
			// Layers only decrease in this loop, so every index stays below the starting bound.
			int succ[] = new int[maxPass1Layer];
			nodes = model.nodeIterator();
			while (nodes.hasNext()) {
				Node2 node = nodes.next();
				succ[layerMap.getInt(node)]++;
				nodes.advance();
			}
			EdgeCursor ec = model.edges();
			while (ec.hasNext()) {
				Edge e = ec.current();
				// The empty branch skips promoter edges. When both key functions exist, it also
				// skips edges whose two key values are identical, both null, or equal.
				if (e.source() == promoterNode || (groupKey != null && altGroupKey != null
						&& (groupKey.getValue(e) == altGroupKey.getValue(e)
								|| (groupKey.getValue(e) != null && groupKey.getValue(e).equals(altGroupKey.getValue(e)))))) {
				}
				else {
					// Example: an edge from layer 2 to layer 5 adds one to succ[3] and succ[4],
					// while an edge between adjacent layers adds nothing.
					int minLayer = Math.min(layerMap.getInt(e.source()), layerMap.getInt(e.target()));
					int maxLayer2 = Math.max(layerMap.getInt(e.source()), layerMap.getInt(e.target()));
					for (minLayer = minLayer+1;minLayer <= maxLayer2-1;++minLayer) {
						succ[minLayer]++;
					}
				}
				ec.advance();
			}
			Map<Object,int[]> groupedTargetLayers = new HashMap<Object,int[]>();
			collectGroupRanges(model, layerMap, groupedTargetLayers);
			Iterator<Map.Entry<Object,int[]>> groupedIt = groupedTargetLayers.entrySet().iterator();
			while (groupedIt.hasNext()) {
				Map.Entry<Object,int[]> ent = groupedIt.next();
				int minLayer = ent.getValue()[0];
				int maxLayer2 = ent.getValue()[1];
				for (;minLayer <= maxLayer2;++minLayer)
					succ[minLayer]++;
			}
			int successorThres = getTolerance();
			int maxPredecessor = -1;
			// maxPredecessor is the highest layer among n's predecessors. n may only move to
			// layers strictly above it, which keeps every in-edge pointing forward.
			for (Edge e = n.firstInEdge();e != null;e = e.nextIn()) {
				maxPredecessor = Math.max(layerMap.getInt(e.source()), maxPredecessor);
			}
			// Example: n on layer 6 with predecessors on layers 2 and 3 tries layer 5 and then
			// layer 4, and never layer 3. n moves into a layer if that layer's count is below the
			// tolerance, or if canShiftUp returns false. The loop stops at the first layer that
			// fails both tests, and n keeps the last layer it was stored at.
			for (--layer;layer > maxPredecessor;--layer) {
				int s1 = succ[layer];
				if (!(s1 < successorThres || (s1 >= successorThres && !canShiftUp(n, layerMap, promoterNode))))
					break;
				layerMap.set(n, layer);
			}
		}

		// assign nodes a layer
		pushLayersDown(model, layerMap, maxPass1Layer, promoterNode);

		// The promoter was ranked 0, so removing it and subtracting one from every remaining layer
		// lets the layers start at 0 again.
		maxLayer = 0;
		if (promoterNode != null) {
			model.removeNode(promoterNode);
			nodes = model.nodeIterator();
			while (nodes.hasNext()) {
				Node2 n = nodes.next();
				layerMap.set(n, layerMap.getInt(n) - 1);
				nodes.advance();
			}
		}

		nodes = model.nodeIterator();
		while (nodes.hasNext()) {
			Node2 n = nodes.next();
			maxLayer = Math.max(maxLayer, layerMap.getInt(n));
			nodes.advance();
		}

		// compactLayers closes gaps between occupied layers, and its result replaces the maximum
		// computed just above.
		maxLayer = compactLayers(model, layerMap, layerMap);

		// Restores the grouped nodes hidden at the start; this method sets no layer for them.
		pruner.removePending();

		return maxLayer;
	}

	/**
	 * Example: n on layer 3 with targets on layers 5 and 4 records 5. A node without out-edges
	 * records its own layer.
	 */
	private void propagateMaxLayer(NodeIntMap maxLayerMap, Node2 n, CostFunction layerMap) {
		int maxLayer = layerMap.getInt(n);
		Edge e = n.firstOutEdge();
		while (e != null) {
			maxLayer = Math.max(maxLayer, layerMap.getInt(e.target()));
			e = e.nextOut();
		}
		maxLayerMap.set(n, maxLayer); // save value
	}

	/**
	 * Returns false unless n has exactly one in-edge. It returns true when that single predecessor
	 * is the promoter. Otherwise it returns true when the predecessor has at least two out-edges
	 * into layers at or after n's layer; n's own edge counts as one of them, so one more such
	 * sibling is enough.
	 */
	private boolean canShiftUp(Node2 n, NodeIntMap layerMap, Node2 promoterNode) {
		if (n.inDegree() != 1)
			return false;
		else {
			Node2 p = n.firstInEdge().source();
			if (p == promoterNode)
				return true;
			else {
				int layer = layerMap.getInt(n);
				int count = 0;
				for (Edge e = p.firstOutEdge();e != null;e = e.nextOut()) {
					if (layerMap.getInt(e.target()) >= layer)
						++count;
				}
				return count > 1;
			}
		}
	}

	/**
	 * Mirrors canShiftUp on out-edges. It needs exactly one successor, returns true if that
	 * successor is the given skip node, and otherwise needs at least two in-edges of the successor
	 * coming from layers at or before n's layer.
	 */
	private boolean canShiftDown(Node2 n, NodeIntMap layerMap, Node2 promoterNode) {
		if (n.outDegree() != 1)
			return false;
		else {
			Node2 p = n.firstOutEdge().target();
			if (p == promoterNode)
				return true;
			else {
				int layer = layerMap.getInt(n);
				int count = 0;
				for (Edge e = p.firstInEdge();e != null;e = e.nextIn()) {
					if (layerMap.getInt(e.source()) <= layer)
						++count;
				}
				return count > 1;
			}
		}
	}

	/**
	 * This flag is package-visible, defaults to false, and is read only by assignLayersGrouped.
	 */
	boolean alternateLayering = false;

	/**
	 * Assigns layers using an alternative method.
	 *
	 * @param v use the alternative layering method
	 */
	public void setAlternateLayering(boolean v) {
		alternateLayering = v;
	}

	/**
	 * Weights the out-edges of nodes that have a GROUP_KEY value and builds a shortest path tree
	 * with those weights. It removes cycle edges from g directly, rather than through the pruner.
	 * It then has the pruner hide every edge of g that is not a tree edge with a non-null tag.
	 */
	private void excludeTreeEdges(GraphModel g, GraphPruner pruner) {
		CostFunction groupKey = g.getCostFunction(LayoutKeys2.GROUP_KEY);
		// exclude edges from this model
		ArcList cycleEdges = ComponentLabeler.findCycleEdges(g);

		// Counts how many nodes share each GROUP_KEY value; nodes whose value is null are not
		// counted.
		Map<Object,Integer> groupSizes = new HashMap<Object,Integer>();
		NodeIterator nodes = g.nodeIterator();
		while (nodes.hasNext()) {
			Node2 n = nodes.next();
			if (groupKey != null) {
				Object groupVal = groupKey.getValue(n);
				if (groupVal != null) {
					Integer groupCount = (Integer)groupSizes.get(groupVal);
					if (groupCount != null) {
						groupSizes.put(groupVal, new Integer(groupCount.intValue() + 1));
					}
					else
						groupSizes.put(groupVal, new Integer(1));
				}
			}
			nodes.advance();
		}
		EdgeMap km = ArrayNodeMaps.newEdgeMap();
		nodes = g.nodeIterator();
		while (nodes.hasNext()) {
			Node2 n = nodes.next();
			if (groupKey != null) {
				Object groupVal = groupKey.getValue(n);
				if (groupVal != null) {
					Integer groupCount = (Integer)groupSizes.get(groupVal);
					EdgeCursor ec = n.outEdges();
					while (ec.hasNext()) {
						Edge e = ec.current();
						if (groupCount != null) {
							// Example: for a group of 4 nodes, each out-edge of each member gets
							// weight 0.25, so larger groups make their edges cheaper in the tree
							// search.
							km.set(e, 1.0/groupCount.doubleValue());
						}
						else
							km.set(e, 1.0);
						ec.advance();
					}
				}
			}
			nodes.advance();
		}
		ArcList edges = TreeAlgorithms.shortestPathTree(g, km);
		while (!cycleEdges.isEmpty()) {
			g.removeEdge(cycleEdges.pollFirst());
		}

		EdgeCursor ec = edges.edgeCursor();
		while (ec.hasNext()) {
			// Tree edges whose tag is null are dropped from the kept list here, so the pruner
			// hides them below along with the non-tree edges.
			if (ec.current().getTag() == null)
				edges.removeAt(ec);
			ec.advance();
		}

		ArcList otherEdges = new ArcList(g.edges());
		otherEdges.removeAll(edges);
		pruner.removeEdges(otherEdges);
	}

	/**
	 * Handles edges whose ALT_GROUP_KEY value is non-null and equals their GROUP_KEY value. For
	 * each such value it records the span of layers strictly inside those edges, as {min, max}.
	 * Example: edges 2→5 and 3→4 in one group give {3, 4}. A single edge from layer 2 to layer 3
	 * gives {3, 2}, which the callers' loops treat as empty.
	 */
	private void collectGroupRanges(Graph g, CostFunction layerMap, Map<Object,int[]> ranges) {
		CostFunction groupKey = g.getCostFunction(LayoutKeys2.GROUP_KEY);
		CostFunction altGroupKey = g.getCostFunction(LayoutKeys2.ALT_GROUP_KEY);
		EdgeCursor edges = g.edges();
		while (edges.hasNext()) {
			Edge e = edges.current();
			if (groupKey != null && altGroupKey != null && altGroupKey.getValue(e) != null
					&& altGroupKey.getValue(e).equals(groupKey.getValue(e))) {
				Object groupVal = altGroupKey.getValue(e);
				int[] rng = (int[])ranges.get(groupVal);
				if (rng == null) {
					rng = new int[] { Integer.MAX_VALUE, Integer.MIN_VALUE };
					ranges.put(groupVal, rng);
				}
				rng[0] = Math.min(rng[0], layerMap.getInt(e.source()) + 1);
				rng[0] = Math.min(rng[0], layerMap.getInt(e.target()) + 1);
				rng[1] = Math.max(rng[1], layerMap.getInt(e.source()) - 1);
				rng[1] = Math.max(rng[1], layerMap.getInt(e.target()) - 1);
			}
			edges.advance();
		}
	}

	/**
	 * Starts the size count at the node returned by PathDecomposer.findEndpoint and follows
	 * out-edges from there.
	 */
	private static void computeSubTreeSizes(Graph g, NodeIntMap subTreeSizeMap) {
		Node2 src = PathDecomposer.findEndpoint(g);
		countSubTree(src, subTreeSizeMap);
	}

	/**
	 * Stores 1 plus the sizes of all out-neighbours. No visited set is kept, so a node reachable
	 * along several paths is counted once per path, and its stored entry ends up holding the last
	 * value written. Recursion depth equals the longest path followed.
	 */
	private static int countSubTree(Node2 n, NodeIntMap subTreeSizeMap) {
		int size = 1;
		Edge e = n.firstOutEdge();
		while (e != null) {
			size += countSubTree(e.target(), subTreeSizeMap);
			e = e.nextOut();
		}
		subTreeSizeMap.set(n, size);
		return size;
	}

	/**
	 * Copies the graph into a new Graph with one node per original node and one edge per original
	 * edge, and runs AcyclicityEnforcer on the copy. It then writes each node's count into
	 * layerMap, starting from that node's out-degree.
	 */
	private static void mirrorLayers(Graph graph, NodeIntMap layerMap) {
		Graph forward = new Graph();
		NodeIntMap graph2ForwardMap = graph.newNodeMap();
		NodeIntMap forward2Map = forward.newNodeMap();
		NodeIterator nodes = graph.nodeIterator();
		while (nodes.hasNext()) {
			Node2 n = nodes.next();
			Node2 fn = forward.createNode();
			graph2ForwardMap.put(n, fn);
			forward2Map.put(n, fn);
			nodes.advance();
		}
		EdgeCursor ec = graph.edges();
		while (ec.hasNext()) {
			Edge e = ec.current();
			forward.createEdge((Node2)graph2ForwardMap.getValue(e.source()), (Node2)graph2ForwardMap.getValue(e.target()));
			ec.advance();
		}
		AcyclicityEnforcer.enforceAcyclic(forward);

		int layerCount = 0;

		// A value of -1 means not yet marked. A marked node stores the index of the node being
		// processed, so a neighbour is counted at most once for that node.
		NodeIntMap markerMap = forward.newNodeMap();
		nodes = forward.nodeIterator();
		while (nodes.hasNext()) {
			markerMap.set(nodes.next(), -1);
			nodes.advance();
		}

		nodes = forward.nodeIterator();
		while (nodes.hasNext()) {
			Node2 n = nodes.next();
			int id = n.index();
			int layer = n.outDegree();
			Edge e = n.firstOutEdge();
			while (e != null) {
				markerMap.set(e.target(), n.index());
				e = e.nextOut();
			}
			e = n.firstOutEdge();
			while (e != null) {
				Node2 n2 = e.target();
				Edge inEdge = n.firstInEdge();
				while (inEdge != null) {
					Node2 n3 = inEdge.source();
					int idx = markerMap.getInt(n3);
					if (idx != id) {
						markerMap.set(n3, id);
						++layer;
					}
					inEdge = e.nextIn();
				}
				e = e.nextOut();
			}
			layerMap.set(forward2Map.getValue(n), layer);
			nodes.advance();
		}
	}

	/**
	 * Counts the nodes reachable from the given node and from its
	 * same-group siblings, plus the uncovered ancestors of those nodes.
	 */
	int countForwardReach(Graph graph, Node2 node, boolean[] covered) {

		// Walks descendants of all candidates with one shared visit array, so each descendant is
		// counted once. Covered nodes are then added as start points too, and a backward walk from
		// every start point adds ancestors not yet covered. coverFrom grows after each backward
		// walk, so later walks do not count the same ancestor again.
		int count = 0;

		boolean[] visit = new boolean[graph.nodeCount()];
		NodeIterator candidates = collectCandidates(graph, node, covered).nodes();
		while (candidates.hasNext()) {
			Node2 n = candidates.next();
			count += countDescendants(n, visit);
			candidates.advance();
		}

		NodeIterator nodes = graph.nodeIterator();
		while (nodes.hasNext()) {
			Node2 a = nodes.next();
			// Covered nodes are marked as visited so that the ancestor walks below also start from
			// them.
			if (covered[a.index()])
				visit[a.index()] = true;
			nodes.advance();
		}

		boolean[] coverFrom = new boolean[graph.nodeCount()];
		for (int i = 0;i < visit.length;++i) {
			coverFrom[i] = covered[i] || visit[i];
		}

		boolean[] visit2 = new boolean[graph.nodeCount()];

		nodes = graph.nodeIterator();
		while (nodes.hasNext()) {
			Node2 a = nodes.next();
			if (visit[a.index()]) {
				count += countAncestors(a, coverFrom, visit2);

				for (int i = 0;i < visit2.length;++i) {
					coverFrom[i] = coverFrom[i] || visit2[i];
				}
			}
			nodes.advance();
		}

		return count;
	}

	/**
	 * Always includes n. If there is a GROUP_KEY function and n has exactly one in-edge, it adds
	 * each other target of that predecessor whose edge has the identical (==) key value and that
	 * is not masked.
	 */
	private NodeList collectCandidates(Graph graph, Node2 n, boolean[] nodeMask) {
		NodeList candidates = new NodeList(n);
		CostFunction groupKey = graph.getCostFunction(LayoutKeys2.GROUP_KEY);
		if (groupKey != null) {
			if (n.inDegree() == 1) {
				Edge e = n.firstInEdge();
				Object groupVal = groupKey.getValue(e);
				Edge t = e.source().firstOutEdge();
				while (t != null) {
					if (t != e) {
						if (groupKey.getValue(t) == groupVal
								&& !nodeMask[t.target().index()])
							candidates.add(t.target());
					}
					t = t.nextOut();
				}
			}

		}
		return candidates;
	}

	/**
	 * Depth-first walk along out-edges. It counts each node the first time that node is marked in
	 * the shared array, so nodes already reached from an earlier start add nothing.
	 */
	private int countDescendants(Node2 n, boolean[] visited) {
		int count = 0;
		if (!visited[n.index()]) {
			++count;
			visited[n.index()] = true;
		}

		Edge e = n.firstOutEdge();
		while (e != null) {
			Node2 a = e.target();
			if (!visited[a.index()]) {
				count += countDescendants(a, visited);
			}

			e = e.nextOut();
		}

		return count;
	}

	/**
	 * Depth-first walk along in-edges. It stops at nodes set in notVisited and skips nodes already
	 * in visited, counting each newly visited node once.
	 */
	private int countAncestors(Node2 n, boolean[] notVisited, boolean[] visited) {
		int count = 0;
		if (!visited[n.index()]) {
			++count;
			visited[n.index()] = true;
		}

		Edge e = n.firstInEdge();
		while (e != null) {
			Node2 a = e.source();
			if (!notVisited[a.index()] && !visited[a.index()]) {
				count += countAncestors(a, notVisited, visited);
			}
			e = e.nextIn();
		}

		return count;
	}

	/**
	 * Runs Kahn's topological sort and gives each removed node the next consecutive rank, so all
	 * ranks are distinct. Nodes that never reach in-degree 0, such as nodes on a cycle, get no
	 * rank.
	 */
	private void assignNodeOrder(Graph graph, NodeIntMap layerMap, Node2 promoterNode) {
		int[] sorted = new int[graph.maxNodeIndex()];
		NodeList sources = new NodeList();
		boolean[] covered = new boolean[graph.nodeCount()];

		// initial sources
		int r = 0;
		NodeIterator nodes = graph.nodeIterator();
		while (nodes.hasNext()) {
			Node2 n = nodes.next();
			sorted[n.index()] = n.inDegree();
			if (sorted[n.index()] == 0)
				sources.add(n);
			nodes.advance();
		}

		while (!sources.isEmpty()) {
			// pick one source to remove
			int maxCount = Integer.MAX_VALUE;
			ListCell maxC = null;

			ListCell c = sources.head();
			while (c != null) {
				Node2 n = (Node2)c.element();
				int count = countForwardReach(graph, n, covered);
				if (isBlockedByOther(graph, n, covered, promoterNode))
					count -= graph.nodeCount();
				if (count < maxCount) {
					maxCount = count;
					maxC = c;
				}
				c = c.next();
			}

			// The list is non-empty and every score is below Integer.MAX_VALUE, so maxC is set
			// here.
			Node2 n = (Node2)maxC.element();
			sources.remove(maxC); // remove from list

			Edge e = n.firstOutEdge();
			while (e != null) {
				Node2 a = e.target();
				// Each entry holds the number of predecessors still unplaced; a node joins the
				// sources when its last predecessor is placed.
				if (--sorted[a.index()] == 0)
					sources.add(a);
				e = e.nextOut();
			}

			covered[n.index()] = true;
			layerMap.set(n, r++);
		}
	}

	/**
	 * Returns true if some edge leaves a placed node, other than skip, and enters an unplaced node
	 * whose backward walk through unplaced nodes reaches n. Each such edge allocates a new array
	 * and walks again, so the cost grows with the number of frontier edges.
	 */
	private boolean isBlockedByOther(Graph graph, Node2 n,
			boolean[] nodeMask, Node2 skip) {
		EdgeCursor ec = graph.edges();
		while (ec.hasNext()) {
			Edge e = ec.current();
			if (e.source() != skip && nodeMask[e.source().index()] && !nodeMask[e.target().index()]) {
				Node2 tn = e.target();
				boolean[] blockNodes = new boolean[ graph.nodeCount() ];
				countAncestors(tn, nodeMask, blockNodes);
				if (blockNodes[n.index()])
					return true;
			}
			ec.advance();
		}


		return false;
	}

	/**
	 * Mirrors the upward promotion: it visits nodes from the highest layer to the lowest and moves
	 * each one to later layers, staying strictly below its nearest successor. Nodes without
	 * out-edges are never moved.
	 */
	private void pushLayersDown(Graph graph, final NodeIntMap layerMap, int maxLayer, Node2 skip) {
		Comparator<Object> comp = new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				int layerDiff = layerMap.getInt(o2) - layerMap.getInt(o1);
				return layerDiff;
			}
		};

		NodeList sortedNodes = new NodeList(graph.nodeArray());
		sortedNodes.sort(comp);
		CostFunction groupKey = graph.getCostFunction(LayoutKeys2.GROUP_KEY);
		CostFunction altGroupKey = graph.getCostFunction(LayoutKeys2.ALT_GROUP_KEY);
		while (!sortedNodes.isEmpty()) {
			Node2 n = sortedNodes.poll();
			int layer = layerMap.getInt(n);
			// Layers only grow here and stay below a successor's existing layer, so every index
			// stays under maxLayer.
			int succ[] = new int[maxLayer];

			NodeIterator nodes = graph.nodeIterator();
			while (nodes.hasNext()) {
				Node2 node = nodes.next();
				succ[layerMap.getInt(node)]++;
				nodes.advance();
			}
			EdgeCursor ec = graph.edges();
			while (ec.hasNext()) {
				Edge e = ec.current();
				if (e.source() == skip || (groupKey != null && altGroupKey != null
						&& (groupKey.getValue(e) == altGroupKey.getValue(e)
								|| (groupKey.getValue(e) != null && groupKey.getValue(e).equals(altGroupKey.getValue(e)))))) {
				}
				else {
					int minLayer = Math.min(layerMap.getInt(e.source()), layerMap.getInt(e.target()));
					int maxLayer2 = Math.max(layerMap.getInt(e.source()), layerMap.getInt(e.target()));
					for (minLayer = minLayer+1;minLayer <= maxLayer2-1;++minLayer) {
						succ[minLayer]++;
					}
				}
				ec.advance();
			}

			Map<Object,int[]> groupedTargetLayers = new HashMap<Object,int[]>();
			collectGroupRanges(graph, layerMap, groupedTargetLayers);
			Iterator<Map.Entry<Object,int[]>> groupedIt = groupedTargetLayers.entrySet().iterator();
			while (groupedIt.hasNext()) {
				Map.Entry<Object,int[]> ent = groupedIt.next();
				int minLayer = ent.getValue()[0];
				int maxLayer2 = ent.getValue()[1];
				for (;minLayer <= maxLayer2;++minLayer)
					succ[minLayer]++;
			}

			int successorThres = getTolerance();
			int minSuccessor = Integer.MAX_VALUE;
			for (Edge e = n.firstOutEdge();e != null;e = e.nextOut())
				minSuccessor = Math.min(layerMap.getInt(e.target()), minSuccessor);
			if (minSuccessor < Integer.MAX_VALUE) {
				for (++layer;layer < minSuccessor;++layer) {
					int s1 = succ[layer];
					// n moves into a layer if that layer's count is below the tolerance, or if
					// canShiftDown returns false; the loop stops at the first layer that fails
					// both tests.
					if (!(s1 < successorThres || (s1 >= successorThres && !canShiftDown(n, layerMap, skip))))
						break;
					layerMap.set(n, layer);
				}
			}
		}
	}

	/**
	 * Reading from and writing to the same map works because nodes are sorted first and each
	 * node's layer is read just before it is rewritten. Example: layers {0,0,2,5} become
	 * {0,0,1,2}, because offset grows by 1 at layer 2 and by 2 at layer 5, and the method returns
	 * 5-3+1 = 3. An empty graph returns 0.
	 */
	private int compactLayers(Graph graph, CostFunction layerMap, DataHolder layerMap2) {
		if (graph.isEmpty())
			return 0;
		else {
			Node2[] nodes = graph.nodeArray();
			Arrays.sort(nodes, Comparators.byIntKey(layerMap));
			int minLayer = layerMap.getInt(nodes[0]);
			int lastLayer = minLayer;
			int offset = minLayer;
			int layerIdx = 0;
			for (;layerIdx < nodes.length;++layerIdx) {
				int layer = layerMap.getInt(nodes[layerIdx]);
				if (layer - lastLayer > 1) {
					offset += layer - lastLayer - 1;
				}
				layerMap2.set(nodes[layerIdx], layer - offset);
				lastLayer = layer;
			}

			return lastLayer - offset + 1;
		}
	}

	/**
	 * Default threshold for the occupancy checks; this field is package-visible.
	 */
	int tolerance = 5;

	/**
	 * Invokes the layering strategy.
	 *
	 * @param graph the graph to layout
	 * @param layerMap the graph layers to insert nodes into
	 * @param conflicts the list of edge conflicts
	 * @return the number of layers generated
	 */
	@Override
	public int layer(GraphModel graph, NodeIntMap layerMap, ArcList conflicts) {
		if (iterativeLayering)
			return assignLayersGrouped(graph, layerMap, conflicts);
		else
			return layerTwoPass(graph, layerMap, conflicts);
	}

	/**
	 * The first pass starts from a topological order, and later passes start from the previous
	 * layers. Passes repeat only while the count strictly drops, so the loop ends after at most as
	 * many extra passes as the first count. It returns the count of the last pass run.
	 */
	private int layerTwoPass(GraphModel graph, NodeIntMap layerMap, ArcList conflicts) {
		int layerCount = layerPass(graph, layerMap, conflicts, false);
		int newLayerCount = layerPass(graph, layerMap, conflicts, true);
		while (layerCount > newLayerCount) {
			layerCount = newLayerCount;
			newLayerCount = layerPass(graph, layerMap, conflicts, true);
		}
		return newLayerCount;
	}

	/**
	 * Runs one greedy layering pass and then promotes nodes to
	 * lower layers where the tolerance allows it.
	 *
	 * @param graph the graph to layout
	 * @param layerMap the graph layers to insert nodes into
	 * @param conflicts the list of edge conflicts
	 * @param reverseLayers <code>true</code> to start from the layers of the
	 *        previous pass instead of a topological order
	 * @return the number of layers generated
	 */
	public int layerPass(GraphModel graph, NodeIntMap layerMap, ArcList conflicts, boolean reverseLayers) {
		// Follows the same steps as assignLayersGrouped, but before ordering it hides non-tree
		// edges and computes subtree sizes, which serve as the tie-breaker.
		GraphPruner pruner = new GraphPruner(graph);
		int maxLayer = 0;
		ConstraintStrategy cStrategy = (ConstraintStrategy)graph.getCostFunction("groupingSupport").getValue(graph);

		NodeIterator nodes = graph.nodeIterator();
		while (nodes.hasNext()) {
			Node2 n = nodes.next();
			if (cStrategy.isGrouped(n))
				pruner.removeNode(n);
			nodes.advance();
		}

		Node2 promoterNode = null;
		EdgeMap weights = ArrayNodeMaps.newEdgeMap();
		promoterNode = graph.createNode();
		nodes = graph.nodeIterator();
		while (nodes.hasNext()) {
			Node2 n = nodes.next();
			if (n != promoterNode && n.inDegree() == 0) {
				Edge e = graph.createEdge(promoterNode, n);
				weights.set(e, true);
			}
			nodes.advance();
		}

		// hide edges outside the weighted tree
		excludeTreeEdges(graph, pruner);

		NodeIntMap subTreeSizeMap = ArrayNodeMaps.wrap(new int[graph.nodeCount()]);
		computeSubTreeSizes(graph, subTreeSizeMap);

		graph.setValues(null, Comparators.bySourceInt(subTreeSizeMap));

		pruner.removePendingEdges();

		int maxPass1Layer;
		if (!reverseLayers) {
			// The reversed DFS order gives each node a distinct layer from 0 upward, and the node
			// count becomes the histogram size.
			NodeList sorted = TopologicalSort.dfsSort(graph);
			sorted.reverse();
			maxLayer = 0;
			NodeIterator sortedNodes = sorted.nodes();
			while (sortedNodes.hasNext()) {
				Node2 n = sortedNodes.next();
				layerMap.set(n, maxLayer++);
				sortedNodes.advance();
			}
			maxPass1Layer = maxLayer;
		}
		else {
			// Reuses the layers that the previous pass left in layerMap instead of a new order;
			// the promoter is given -1 beforehand.
			layerMap.set(promoterNode, -1);
			maxLayer = 0;
			nodes = graph.nodeIterator();
			while (nodes.hasNext()) {
				layerMap.set(nodes.next(), 1 + layerMap.getInt(nodes.next()));
				maxLayer = Math.max(maxLayer, layerMap.getInt(nodes.next()));
				nodes.advance();
			}
			maxPass1Layer = maxLayer + 1;
		}

		NodeIntMap maxLayerDownMap = ArrayNodeMaps.wrap(new int[graph.nodeCount()]);
		nodes = graph.nodeIterator();
		while (nodes.hasNext()) {
			propagateMaxLayer(maxLayerDownMap, nodes.next(), layerMap);
			nodes.advance();
		}

		Comparator<Object> comp = new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				// Sorts by ascending layer; on a tie, the smaller subtree size comes first.
				int layerDiff = layerMap.getInt(o1) - layerMap.getInt(o2);
				if (layerDiff == 0) {
					layerDiff = subTreeSizeMap.getInt(o1) - subTreeSizeMap.getInt(o2);
				}
				return layerDiff;
			}
		};

		NodeList sortedNodes = new NodeList(graph.nodeArray());
		sortedNodes.sort(comp);

		// promote nodes
		CostFunction groupKey = graph.getCostFunction(LayoutKeys2.GROUP_KEY);
		CostFunction altGroupKey = graph.getCostFunction(LayoutKeys2.ALT_GROUP_KEY);
		while (!sortedNodes.isEmpty()) {
			Node2 n = sortedNodes.poll();
			int layer = layerMap.getInt(n);
			int succ[] = new int[maxPass1Layer];
			nodes = graph.nodeIterator();
			while (nodes.hasNext()) {
				Node2 node = nodes.next();
				succ[layerMap.getInt(node)]++;
				nodes.advance();
			}
			EdgeCursor ec = graph.edges();
			while (ec.hasNext()) {
				Edge e = ec.current();
				if (e.source() == promoterNode || (groupKey != null && altGroupKey != null
						&& (groupKey.getValue(e) == altGroupKey.getValue(e)
								|| (groupKey.getValue(e) != null && groupKey.getValue(e).equals(altGroupKey.getValue(e)))))) {
				}
				else {
					int minLayer = Math.min(layerMap.getInt(e.source()), layerMap.getInt(e.target()));
					int maxLayer2 = Math.max(layerMap.getInt(e.source()), layerMap.getInt(e.target()));
					for (minLayer = minLayer+1;minLayer <= maxLayer2-1;++minLayer) {
						succ[minLayer]++;
					}
				}
				ec.advance();
			}
			Map<Object,int[]> groupedTargetLayers = new HashMap<Object,int[]>();
			collectGroupRanges(graph, layerMap, groupedTargetLayers);
			Iterator<Map.Entry<Object,int[]>> groupedIt = groupedTargetLayers.entrySet().iterator();
			while (groupedIt.hasNext()) {
				Map.Entry<Object,int[]> ent = groupedIt.next();
				int minLayer = ent.getValue()[0];
				int maxLayer2 = ent.getValue()[1];
				for (;minLayer <= maxLayer2;++minLayer)
					succ[minLayer]++;
			}
			int successorThres = getTolerance();
			int maxPredecessor = -1;
			for (Edge e = n.firstInEdge();e != null;e = e.nextIn())
				maxPredecessor = Math.max(layerMap.getInt(e.source()), maxPredecessor);
			// n moves into a layer if that layer's count is below the tolerance, or if canShiftUp
			// returns false. The loop stops at the first layer that fails both tests and never
			// reaches a predecessor's layer.
			for (--layer;layer > maxPredecessor;--layer) {
				int s1 = succ[layer];
				if (!(s1 < successorThres || (s1 >= successorThres && !canShiftUp(n, layerMap, promoterNode))))
					break;
				layerMap.set(n, layer);
			}
		}

		maxLayer = 0;
		if (promoterNode != null) {
			graph.removeNode(promoterNode);
			nodes = graph.nodeIterator();
			while (nodes.hasNext()) {
				Node2 n = nodes.next();
				layerMap.set(n, (layerMap.getInt(n)) - 1);
				nodes.advance();
			}
		}

		// Restored nodes are back before the maximum is taken, so the maximum also reads whatever
		// layerMap holds for them.
		pruner.removePending();

		nodes = graph.nodeIterator();
		while (nodes.hasNext()) {
			Node2 n = nodes.next();
			maxLayer = Math.max(maxLayer, layerMap.getInt(n));
			nodes.advance();
		}

		// Layers are 0-based, so the largest layer plus one is the layer count.
		return maxLayer + 1;
	}

	/**
	 * Counts the nodes exactly on the given layer; a minCount of zero or less always gives true.
	 */
	private boolean hasEnoughAtLayer(Graph graph, CostFunction layerMap, int layer, int minCount) {
		int count = 0;
		NodeIterator nodes = graph.nodeIterator();
		while (nodes.hasNext()) {
			Node2 n = nodes.next();
			if (layerMap.getInt(n) == layer)
				++count;
			nodes.advance();
		}
		return count >= minCount;
	}
}
