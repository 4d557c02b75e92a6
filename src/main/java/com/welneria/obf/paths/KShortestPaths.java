package com.welneria.obf.paths;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.base.PathCursor;
import com.welneria.obf.graph.util.ArrayNodeMaps;
import com.welneria.obf.graph.util.Logger2;

import java.util.Comparator;

class KShortestPaths {

	private SidetrackNode[] sidetrackHeaps;
	private Node2[] nodes;
	private EdgeMap deltas;
	private EdgeMap sidetrackFlags;
  private static boolean debug = false;

	/**
	 * Find k shortest paths between nodes in a graph.  Paths
	 * may intersect, even at the nodes, but are distinct in the sequence
	 * of edges traversed.  Here k is the number of paths requested.
	 *
	 * <p>The shortest path tree is calculated first and then the
	 * candidates for subsequent paths are organized.  A forest of data
	 * structures is pre-calculated from which the next shortest path can
	 * be quickly derived.  Each node in this forest contains a heap of
	 * "sidetrack" arcs and pointers to other nodes in the forest.  After
	 * each successive shortest path is delivered either the arc heap is
	 * advanced to the next best arc or the next best sidetrack arc is
	 * taken to a complementary node.</p>
	 *
	 * @param graph  the graph to operate on
	 * @param costs  the costs function maps arcs to their costs
	 * @param source  the source or start node for path
	 * @param target  the target or terminal node for path
	 * @param maxPathCount maximum number of paths allowed.
	 * @return list of possible paths ordered shortest to longest
	 */
	public NodeList2 paths(Graph graph, CostFunction costs, Node2 source, Node2 target, int maxPathCount) {
		NodeList2 ret = new NodeList2();
		ret.appendAll(new PathIterator(graph, costs, source, target, maxPathCount, maxPathCount));
		return ret;
	}

	/**
	 * Provide a cursor for fetching paths one at a time in increasing cost
	 * order.  If just a few of the best paths are required then this is
	 * probably the most efficient option.  Each node in the cursor is a
	 * List of Edges.
	 *
	 * @param graph  the graph to operate on
	 * @param costs  the costs function maps arcs to their costs
	 * @param source  the source or start node for path
	 * @param target  the target or terminal node for path
	 * @param maxPathCount maximum number of paths allowed.
	 * @return cursor for walking up-to maxPathCount paths in increasing cost
	 */
	public PathCursor pathIterator(Graph graph, CostFunction costs, Node2 source, Node2 target, int maxPathCount) {
		// The k passed here is fixed at 31 and is independent of maxPathCount; it only sizes the
		// candidate array and heap at the start, since both grow on demand, and any k above 1
		// enables the sidetrack structures.
		return new PathIterator(graph, costs, source, target, 31, maxPathCount);
	}

	class PathIterator implements PathCursor {

		Graph graph;
		CostFunction costs;
		Node2 source;
		Node2 target;
		int k;
		int maxPaths;
		int pathCount = 0;
		Candidate candidate;
		NodeIntMap shortestTreeEdges;
		NodeIntMap distances;
		SidetrackHeap candidateHeap;
		Candidate candidates[];
		int candidateCount;
		ArcList currentPath;

		PathIterator(Graph graph, CostFunction costs, Node2 source, Node2 target, int k, int maxPaths) {
			this.graph = graph;
			this.costs = costs;
			this.source = source;
			this.target = target;
			this.k = k;
			this.maxPaths = maxPaths;
			initialize();
		}

		public boolean hasNext() { return currentPath != null; }
		public void next() { advance(); }
		public Object current() { return currentPath; }
		public void prev() { throw new UnsupportedOperationException("prev() not supported"); }
		public void toFirst() { throw new UnsupportedOperationException("toFirst() not supported"); }
		public void toLast() { throw new UnsupportedOperationException("toLast() not supported"); }
		public int size() { throw new UnsupportedOperationException("size() not supported"); }

		void initialize()
		{
			currentPath = null;
			//
			// find smallest path and seed the k heap.
			//
			shortestTreeEdges = ArrayNodeMaps.nodeEdgeMap(new Edge[graph.nodeCount()]);
			distances = ArrayNodeMaps.nodeDoubleMap(new double[graph.nodeCount()]);
			//
			// Initialize the mark bits.
			//
			for (EdgeCursor z = graph.edgeCursor(); z.hasNext(); z.next())
				graph.clearEdgeMark(z.edge());
			//
			//  Calculate the distances towards the target.
			//
			ShortestPaths.dijkstraWithCost(graph, target, true, costs, distances, shortestTreeEdges);
			//
			// Clear the mark bits once again.
			//
			for (EdgeCursor z = graph.edgeCursor(); z.hasNext(); z.next())
				graph.clearEdgeMark(z.edge());
			NodeList2 prevNodes = new NodeList2();
			ArcList firstPath = new ArcList();
			// A source with no tree edge reaches the target only when it is the target itself;
			// otherwise currentPath stays null and the cursor is empty from the start.
			if (shortestTreeEdges.get(source) != null || source == target) {
				collectPath(source, target, shortestTreeEdges, firstPath);
				currentPath = firstPath;
			}
			else {
				return;
			}
			//
			// Initialize things needed for the quick lookup of sidetracks.
			//
			if (k > 1) {
				nodes = graph.nodeArray();
				sidetrackHeaps = new SidetrackNode[graph.nodeCount()];
				deltas = ArrayNodeMaps.edgeDoubleMap(new double[graph.arcCount()]);
				sidetrackFlags = ArrayNodeMaps.edgeBooleanMap(new boolean[graph.arcCount()]);
				NodeIterator nodes = graph.nodeIterator();
				while (nodes.hasNext()) {
					Node2 from = nodes.node();
					Edge short_arc = (Edge) shortestTreeEdges.get(from);
					for (Edge e = from.firstOutEdge(); e != null; e = e.nextOutEdge()) {
						// An arc counts as a sidetrack only if its head can reach the target. Its
						// delta, cost(e) + dist(to) - dist(from), is never negative when costs are
						// non-negative and is zero for equally short alternatives. For example,
						// cost 5, dist(from)=7 and dist(to)=4 give a delta of 2.
						if (e != short_arc && distances.getDouble(e.target()) < Double.MAX_VALUE) {
							Node2 to = e.target();
							double d = costs.getDouble(e) - (distances.getDouble(from) - distances.getDouble(to));
							deltas.setDouble(e, d);
							sidetrackFlags.setBool(e, true);
							if (debug) Logger2.println("sidetrack: " + describeEdge(e, deltas));
						}
						else {
							if (debug) Logger2.println("shortpath: " + describeEdge(e, costs));
						}
					}
					nodes.next();
				}

				//
				// Walk the shortest path tree backwards from the target and
				// build the sidetrack heap of every vertex, merged with the
				// heap of its successor on the tree.  The heaps are kept in
				// an array indexed by vertex.
				//
				com.welneria.obf.graph.util.NodeQueue h = new com.welneria.obf.graph.util.NodeQueue(graph.nodeCount());
				h.add(target);
				while (!h.isEmpty()) {
					Node2 j = (Node2) h.poll();
					Edge e = (Edge) shortestTreeEdges.get(j);
					buildSidetracks(
							j.index(),
							(e == null ? -1 : e.target().index()));
					for (Edge currEdge = j.firstInEdge(); currEdge != null; currEdge = currEdge.nextInEdge()) {
						Node2 segmentSource = currEdge.source();
						if (shortestTreeEdges.get(segmentSource) == currEdge) h.add(segmentSource);
					}
				}
				//
				// Create a data structure to keep track of candidate paths.  Start with the
				// smallest path and prepare the way for other contenders.
				//
				if (sidetrackHeaps[source.index()] != null) {
					if (debug) {
						for (int i = 0; i < sidetrackHeaps.length; i++) {
							Logger2.println("tree for  node " + i);
							printTree(sidetrackHeaps[i], 0);
						}
					}
					Comparator c = new Comparator() {
						public int compare(Object o1, Object o2) {
							double v1 = ((Candidate)o1).weight;
							double v2 = ((Candidate)o2).weight;
							double d = v1 - v2;
							return (d > 0 ? 1 : (d < 0 ? -1 : 0));
						}
					};
					candidates = new Candidate[k + 1];
					candidateCount = 0;
					candidate = new Candidate();
					// A candidate's weight is the sum of the deltas along it, not the full path
					// cost, so the ordering relative to the shortest path is preserved.
					candidate.weight = deltas.getDouble(sidetrackHeaps[source.index()].edge);
					candidate.heapPos = -1;
					candidate.node = sidetrackHeaps[source.index()];
					candidate.parent = null;
					candidateHeap = new SidetrackHeap(4 * (k + 1), c);
					candidateHeap.add(candidate.clone());
					if (debug) Logger2.println("HEAPADD " + describeEdge(candidate.node.edge, deltas) + " count=" + candidateHeap.count());
				}
			}
			++pathCount;
		}

		public void advance()
		{
			currentPath = null;
			// pathCount starts at 1 after the first path; the pre-increment stops the cursor once
			// maxPaths paths have been delivered.
			if (candidateHeap == null || candidateHeap.isEmpty() || ++pathCount > maxPaths) {
				return;
			}
			else {
				// The heap minimum is read here but is not removed until the path has been
				// rebuilt, because its parent chain is walked first.
				Candidate cand = (Candidate) candidateHeap.get(0);
				//Find the arcs on the shortest path describing this shortest suboptimal path.
				ArcList cutArcs = new ArcList();
				if (debug) Logger2.println("---------------------------------");
				if (debug) Logger2.print("top->weight=" + (int) cand.weight);
				Edge cutArc = (cand.heapPos == -1) ? cand.node.edge : (Edge) cand.node.arcHeap.get(cand.heapPos);
				cutArcs.addLast(cutArc);
				if (debug) Logger2.print("  cutArc=" + describeEdge(cutArc, deltas));
				// Walking up the parent chain yields the sidetrack arcs actually taken. Parents
				// that differ from their child only as a heap or tree sibling replaced that
				// sidetrack rather than preceding it, so their arcs are skipped. The arcs are
				// collected from last to first.
				for (Candidate c = cand; (c = c.parent) != null; cand = c) {
					if (!(c.heapPos == -1 &&
							(cand.heapPos == 0
							|| cand.node == c.node.left
							|| cand.node == c.node.right
							)
							)) {
						if (c.heapPos >= 0 && cand.heapPos != -1) {
							continue;
						}
						cutArc = (c.heapPos == -1) ? c.node.edge : (Edge) c.node.arcHeap.get(c.heapPos);
						cutArcs.addFirst(cutArc);
						if (debug) if (debug) Logger2.println("  cutArc=" + describeEdge(cutArc, costs));
					}
				}
				if (debug) Logger2.println("");
				//Traverse the shortest-path tree
				Node2 currNode = source;
				ArcList segments = new ArcList();
				for (EdgeCursor z = cutArcs.cursor(); z.hasNext(); z.next()) {
					cutArc = z.edge();
					// Between two sidetracks the path follows tree edges, so each segment runs
					// from the current node to the tail of the next sidetrack arc.
					collectPath(currNode, cutArc.source(), shortestTreeEdges, segments);
					currNode = cutArc.target();
					segments.add(cutArc);
				}
				collectPath(currNode, target, shortestTreeEdges, segments);
				currentPath = segments;
				//
				//Compute the new weight and select the next candidate.
				//
				if (candidates.length <= candidateCount)  {
					Candidate[] native_paths =
						new Candidate[candidates.length + Math.min(candidates.length, 1024)];
					System.arraycopy(candidates, 0, native_paths, 0, candidates.length);
					candidates = native_paths;
				}
				// The popped candidate becomes the parent of every child pushed below. Each child
				// is added as a clone, so later mutation of the shared candidate object does not
				// alter queued entries.
				candidates[candidateCount++] = candidate.parent = (Candidate) candidateHeap.poll();
				if (debug) Logger2.println("HEAPPOP   count=" + candidateHeap.count());

                int lastHeapPos = candidate.parent.heapPos;
                SidetrackNode from = candidate.parent.node;
                double lastWeight = candidate.parent.weight;
                if (debug) Logger2.println("lastWeight = " + (int) lastWeight + " lastHeapPos=" + lastHeapPos);
                Edge spawnVertex;
                // Children replace the last sidetrack with its heap or tree neighbours. Their
                // weight therefore swaps that sidetrack's delta for the new one; the difference is
                // never negative, because both heaps are ordered by delta.
                if (lastHeapPos == -1) {
                    // the new path weight is bumped by the left or right
                    // sidetrack or by the next sidetrack arc in the heap.
                    spawnVertex = from.edge;
                    if (debug) Logger2.println("spawnVertex=" + describeEdge(spawnVertex, deltas));
                    candidate.heapPos = (-1);
                    if (from.left != null) {
                        if (debug) Logger2.println("from->left->arc=" + describeEdge(from.left.edge, deltas));
                        candidate.node = from.left;
						candidate.weight =
							lastWeight + deltas.getDouble(candidate.node.edge) - deltas.getDouble(spawnVertex);
                        if (debug) Logger2.println("newPath.weight=" + (int) candidate.weight);
                        candidateHeap.add(candidate.clone());
                        if (debug) Logger2.println("HEAPADD " + describeEdge(candidate.node.edge, deltas) + " count=" + candidateHeap.count());

                    }
                    if (from.right != null) {
                        if (debug) Logger2.println("from->right->arc=" + describeEdge(from.right.edge, deltas));
                        candidate.node = from.right;
						candidate.weight =
							lastWeight + deltas.getDouble(candidate.node.edge) - deltas.getDouble(spawnVertex);
                        if (debug) Logger2.println("newPath.weight=" + (int) candidate.weight);
                        candidateHeap.add(candidate.clone());
                        if (debug) Logger2.println("HEAPADD " + describeEdge(candidate.node.edge, deltas) + " count=" + candidateHeap.count());
                    }
                    if (from.arcHeapSize > 0) {
                        if (debug) Logger2.println("from->arcHeapSize=" + from.arcHeapSize);
                        candidate.heapPos = (0);
						candidate.node = from;
						candidate.weight =
							lastWeight + deltas.getDouble(from.arcHeap.get(0)) - deltas.getDouble(spawnVertex);
                        candidateHeap.add(candidate.clone());
                        if (debug) Logger2.println("HEAPADD " + describeEdge((Edge)candidate.node.arcHeap.get(0), deltas) + " count=" + candidateHeap.count());
                    }
                }
                else {
                    // the new path weight is bumped by the children of the
                    // last position in the arc heap.
                    spawnVertex = (Edge) from.arcHeap.get(lastHeapPos);
                    if (debug) Logger2.println("spawnVertex=" + describeEdge(spawnVertex, deltas));
                    candidate.node = from;
                    int iChild = Math.max(2 * lastHeapPos, 1);
                    if (from.arcHeapSize > iChild) {
                        candidate.heapPos = (iChild);
						candidate.weight =
							lastWeight
							+ deltas.getDouble(candidate.node.arcHeap.get(iChild))
							- deltas.getDouble(spawnVertex);
                        if (debug) Logger2.println("newPath.heapPos=" + candidate.heapPos + "  from->arcHeap[iChild]=" + describeEdge((Edge)from.arcHeap.get(iChild), deltas));
                        candidateHeap.add(candidate.clone());
                        if (debug) Logger2.println("HEAPADD " + describeEdge((Edge)candidate.node.arcHeap.get(iChild), deltas) + " count=" + candidateHeap.count());
                        if (lastHeapPos > 0 && from.arcHeapSize > ++iChild) {
                            candidate.heapPos = (iChild);
							candidate.weight =
								lastWeight
								+ deltas.getDouble(candidate.node.arcHeap.get(iChild))
								- deltas.getDouble(spawnVertex);
                            if (debug) Logger2.println("newPath.heapPos=" + candidate.heapPos + "  from->arcHeap[iChild]=" + describeEdge((Edge)from.arcHeap.get(iChild), deltas));
                            candidateHeap.add(candidate.clone());
                            if (debug) Logger2.println("HEAPADD " + describeEdge((Edge)candidate.node.arcHeap.get(iChild), deltas) + " count=" + candidateHeap.count());
                        }
                    }
                }
				//Add path to next node in SPT.
				if (sidetrackHeaps[spawnVertex.target().index()] != null) {
					candidate.heapPos = (-1);
					candidate.node = sidetrackHeaps[spawnVertex.target().index()];
					candidate.weight = lastWeight + deltas.getDouble(candidate.node.edge);
					if (debug) Logger2.println(
							  "pathGraph[spawnVertex->dest]->arc" + describeEdge(candidate.node.edge, deltas) +
							" newPath.weight=" + (int) candidate.weight);
					candidateHeap.add(candidate.clone());
					if (debug) Logger2.println("HEAPADD " + describeEdge(candidate.node.edge, deltas) + " count=" + candidateHeap.count());
				}
			}
		}
	}

	/**
	 * Follows the map from s until t. It requires t to be reachable along the map, otherwise e
	 * becomes null and the loop fails. When s equals t, nothing is added.
	 */
	void collectPath(Node2 s, Node2 t, CostFunction p, ArcList nodes) {
		Node2 prev = s;
		while (prev != t) {
			Edge e = (Edge) p.get(prev);
			nodes.add(e);
			prev = e.target();
		}
	}


	String describeEdge(Edge e, CostFunction cost) {
		return "(" + e.source().index() + ' ' + e.target().index() + ' '
				+ (int) (cost.getDouble(e)) + ")";
	}

    /**
     * A persistent merge: the nodes on the path from the root are cloned, so the successor's heap
     * stays unchanged and can be shared. The smaller delta stays on top, and descent is used to
     * steer each insertion into the lighter subtree. The node `to` is a fresh single node whose
     * children get overwritten.
     */
    SidetrackNode mergeHeaps(SidetrackNode from, SidetrackNode to){
        if(from == null){
			to.left = null;  to.right = null; to.descent = 0;
            return to;}
        else{
            if(debug) Logger2.println("newTreeHeapAdd(" + from.vertex + "," + to.vertex + ")");
            SidetrackNode copy = (SidetrackNode) from.clone();
			copy.descent += 1;
			boolean isMoveLeft = !(copy.left != null && (copy.right == null || copy.right.descent <= copy.left.descent));
            if(deltas.getDouble(copy.edge) <= deltas.getDouble(to.edge)){
                if( isMoveLeft )
					copy.left = mergeHeaps(copy.left, to);
				else
					copy.right = mergeHeaps(copy.right, to);
				return copy;
            }
            to.left = copy.left;
			to.right = copy.right;
			to.descent = copy.descent;
            if( isMoveLeft )
				to.left = mergeHeaps(to.left, copy);
			else
				to.right = mergeHeaps(to.right, copy);
			return to;
        }
    }

    /**
     * The first sidetrack seen becomes minEdge without being counted, so heapSize equals the
     * number of sidetracks minus one, which is exactly the number of arcs left in arcHeap besides
     * minEdge.
     */
    void buildSidetracks(int vertex, int spawnVertex) {
		if (debug) Logger2.println("buildSidetracksHeap(" + vertex + ',' + spawnVertex + ")");
		SidetrackNode prevTree = (spawnVertex != -1) ? sidetrackHeaps[ spawnVertex ] : null;
        int heapSize = 0;
        Edge minEdge = null;
		for (Edge currEdge = nodes[vertex].firstOutEdge(); currEdge != null; currEdge = currEdge.nextOutEdge()) {
			boolean isSideTrack = sidetrackFlags.getBool(currEdge);
			double delta = deltas.getDouble(currEdge);
            if(debug)Logger2.println("edge=" + currEdge + " isSideTrack=" + isSideTrack + "  delta=" + delta);
			if (isSideTrack) {
				if (minEdge == null) {
					minEdge = currEdge;
            }
				else {
					// A new minimum does not re-add the old minimum to the count; the second pass
					// below collects all flagged arcs other than the final minEdge.
					if (delta < deltas.getDouble(minEdge)) minEdge = currEdge;
					++heapSize;
				}
            }
        }
        if (minEdge != null) {
            if(debug) Logger2.println("heapSize=" + heapSize + "  min=" + describeEdge(minEdge, deltas));
			sidetrackHeaps[vertex] = new SidetrackNode();
			sidetrackHeaps[vertex].edge = minEdge;
			sidetrackHeaps[vertex].arcHeapSize = heapSize;
			sidetrackHeaps[vertex].vertex = vertex;
			if (heapSize > 0) {
				Edge sidetrackEdges[] = new Edge[heapSize];
				int i = 0;
				for (Edge currEdge = nodes[vertex].firstOutEdge(); currEdge != null; currEdge = currEdge.nextOutEdge()) {
					if (sidetrackFlags.getBool(currEdge) && currEdge != minEdge) sidetrackEdges[i++] = currEdge;
            }
                Comparator c = new Comparator() {
                    public int compare(Object o1, Object o2) {
                        double v1 = deltas.getDouble(o1);
                        double v2 = deltas.getDouble(o2);
                        double d = v1 - v2;
                        return (d > 0 ? 1 : (d < 0 ? -1 : 0));
                 }
				};
				sidetrackHeaps[vertex].arcHeap = new SidetrackHeap(sidetrackEdges, c);
            }
			else {
				sidetrackHeaps[vertex].arcHeap = null;
            }
				if (debug) Logger2.println("preTreeHeapAdd");
				printTree(sidetrackHeaps[vertex], 0);
				sidetrackHeaps[vertex]  = mergeHeaps(prevTree, sidetrackHeaps[vertex]);
				if (debug) Logger2.println("postTreeHeapAdd");
				printTree(sidetrackHeaps[vertex], 0);
            }
		else {
			// A vertex without its own sidetracks shares its successor's heap, which may be null.
			sidetrackHeaps[vertex] = prevTree;
			if (debug) Logger2.println("no sidetracks. propagating prev");
        }
    }

    void printTree(SidetrackNode root, int prefix) {
        for (int p = 0; p < prefix; p++)
            if (debug) Logger2.print(" ");
        if (root == null) {
            if (debug) Logger2.println("-");
        }
        else {
            if (debug) Logger2.print(describeEdge(root.edge, deltas) + " nDescent=" + (root.descent));
            if (debug) Logger2.print(" [");
            if (root.arcHeap != null) for (int i = 0; i < root.arcHeapSize; i++) {
                if (debug) Logger2.print(describeEdge((Edge)root.arcHeap.get(i), deltas));
            }
            if (debug) Logger2.println("]");
            if (root.left != null || root.right != null) {
                printTree(root.left, prefix + 1);
                printTree(root.right, prefix + 1);
    }
        }

    }

    static class SidetrackNode implements Cloneable {

        SidetrackNode left;
        SidetrackNode right;
		int descent;
		Edge edge;                    //sidetrack arc with the smallest delta.
		SidetrackHeap arcHeap;

		int arcHeapSize;
		int vertex;                 //node.index()

			public Object clone() {
				try {
					return super.clone();
				} catch (CloneNotSupportedException e) {
					throw new InternalError("Bogus");
				}
			}
    }


    static class Candidate implements Cloneable {

		Candidate parent;                 //pred in the path
		int heapPos;
		double weight;                //path weight
		//heap node at deviation
		SidetrackNode node;

			public Object clone() {
				try {
					return super.clone();
				} catch (CloneNotSupportedException e) {
					throw new InternalError("Bogus");
				}
			}
	}

	static class SidetrackHeap {
		Object items[];
		Comparator comparator;
		int size = 0;
		int capacity;

		SidetrackHeap(int maxElements, Comparator c) {
			items = new Object[maxElements];
			comparator = c;
			capacity = maxElements;
		}

		SidetrackHeap(Object[] elements, Comparator c) {
			items = elements;
			comparator = c;
			size = elements.length;
			// Leaf nodes are trivially heaps. Start above these nodes.
			// Change the location of elements within the array to yield a heap,
			// starting from the bottom up with finding the correct location
			// for each comparable element.
			for (int i = (elements.length - 1) / 2; i >= 0; i--)
				siftDown(i);
		}

		void siftDown(int root) {
			Object rootElement = items[root];
			int hole = root;
			// Children are placed at 2i and 2i+1, with the root's first child at index 0 itself,
			// while add() places parents at i/2. poll() and the candidate expansion rely on this
			// layout as it stands.
			int c = 2 * root;
			for (; c < size - 1; c *= 2) {
				if (comparator.compare(items[c], items[c + 1]) > 0) c++;
				if (comparator.compare(rootElement, items[c]) <= 0) break;
				items[hole] = items[c];
				hole = c;
			}
			if (c == size - 1 && comparator.compare(rootElement, items[c]) > 0) {
				items[hole] = items[c];
				hole = c;
    }
			items[hole] = rootElement;
		}

		void add(Object o) {
			// Create a hole at the end
			if (size == capacity) {
				// Grows by twice the capacity, capped at an extra 1024 slots each time. For
				// example, capacity 8 becomes 24.
				capacity += Math.min(2 * capacity, 1024);
				Object q[] = new Object[capacity];
				System.arraycopy(items, 0, q, 0, items.length);
				items = q;
			}
			int hole = size;
			if (hole > 0) {
				// Swap the hole up the tree until we find a place the inserted item
				// will fit without violating the heap property.
				for (int parent = hole / 2; comparator.compare(items[parent], o) > 0; parent /= 2) {
					// Swap the hole and ancestor
					items[hole] = items[parent];

					// Move the hole up a level
					hole = parent;
					if (parent <= 0) break;
    }
			}

			// At this point we've found the place where the inserted item needs
			// to fit.
			items[hole] = o;
			++size;
		}

		Object poll() {
			Object rtnval = items[0]; // Save the values to return.
			// Callers only invoke this on a non-empty heap; on an empty heap, --size would index
			// -1.
			items[0] = items[--size]; // Put last element on top, reduce count
			siftDown(0); // Find place for top element.
			return rtnval;
		}

		boolean isEmpty() { return size == 0; }

		// Return the number of elements in the heap.
		int count() { return size; }

		Object get(int pos) { return items[pos]; }
	}
}
