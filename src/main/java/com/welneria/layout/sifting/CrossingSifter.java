/*
 * Inserts new nodes and edges into an existing layered drawing, choosing a layer and a position
 * for each node, and a path of bends through the layers for each long edge, so as to keep edge
 * crossings low. Each layer gets a working copy of its node order and a row of QueueItem objects:
 * one for each gap before, between and after the nodes, plus spare slots that stand for edge ends.
 * A shortest-path search over a priority queue moves from layer to layer, and relaxLayer and
 * crossingCost price each step by the edges it would cross. Nodes are placed first: placeRange or
 * placeVertex pick a gap, and commitPlacement routes the node's edges. Edges not attached to a new
 * node are routed next, and the layer orders are then written back. A stamp counter makes every
 * item stale at once between searches, and stale items are reset or reused lazily.
 */
package com.welneria.layout.sifting;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.DataHolder;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.layout.orient.BendFactory;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.util.ArrayNodeMaps.IndexMap;
import com.welneria.obf.graph.util.queue.PriorityQueue2;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All working state lives in fields that insertEdges fills and its finally block clears, so calls
 * on one instance must not overlap.
 */
class CrossingSifter {
	/**
	 * Maps each node to its ListCell in layerNodes. initPositions and moveVertex keep it current.
	 */
	private NodeIntMap layering;
	/**
	 * Working copy of each layer's order. Every move happens here, and insertEdges copies it back
	 * into the layers at the end.
	 */
	private NodeList [] layerNodes;
	private GraphModel graph;
	private int layerCount;
	private PriorityQueue2 queue;
	/**
	 * Search generation. Incrementing it makes every existing QueueItem stale at once, and itemAt,
	 * createItem and relaxLayer treat an item with another stamp as unused.
	 */
	private int stamp;
	private BlockGraph layers;
	private Analysis placement;
	/**
	 * Node to index within its layer. Gap i lies just before the node with index i, so a layer of
	 * n nodes has gaps 0..n.
	 */
	private IndexMap indexMap;
	private CostFunction itemAccessor;
	/**
	 * One row per layer. Index 0..size are the gaps before, between and after the layer's nodes.
	 * Indexes above size+1 hold extra node items from createItem. Rows start at twice the layer
	 * size plus two and grow on demand.
	 */
	private QueueItem [] [] items;
	/**
	 * register(e) returns the chain of edges that replaces a long edge, or null, and applyRoute
	 * moves that chain's nodes.
	 */
	private RegisterSink tracker;
	private boolean useWeights;

    public CrossingSifter() {
    }

	/**
	 * The list mixes Node2 and Edge objects, and any other element throws
	 * IllegalArgumentException. A null or empty list returns at once, and a null graph throws.
	 * Each edge joins its source's list if the source is one of the listed nodes, otherwise its
	 * target's list; failing both, it is routed alone after all nodes are placed.
	 */
	public void insertEdges(GraphModel graph, BlockGraph layers,
					   Analysis placement, RegisterSink tracker,
					   List edges, CostFunction itemAccessor) {

		if(edges == null || edges.size() < 1) return;
		if(graph == null) throw new NullPointerException();
		this.layers = layers;
		this.itemAccessor = itemAccessor;
		this.tracker = tracker;
		this.graph = graph;
		layerCount = layers.layerCount();
		this.placement = placement;
		useWeights = true;
		
		// Both maps come from the graph and go back to it in the finally block. The position map
		// is passed to IndexMap in both roles.
		layering = graph.createNodeMap();
		NodeIntMap position = graph.createNodeMap();
		this.indexMap = new IndexMap(position, position, 0);
		
		try {
			DataAccessor dataAccessor = new DataAccessor();
			queue = new PriorityQueue2(graph.nodeCount()+layerCount,
									  dataAccessor, dataAccessor);
			stamp = 1;

			initPositions();
			Map vertices = new HashMap();
			int edgeCount = 0; 
			int vertCount = 0;
			// The first pass only records which nodes are new, so the second pass can classify an
			// edge no matter where its ends appear in the list.
			for(int i=edges.size()-1; i>=0; i--) {
				Object edgeOrNode = edges.get(i);
				if(edgeOrNode instanceof Node2) {
					vertices.put(edgeOrNode, null);
					vertCount++;
				} else if(edgeOrNode instanceof Edge) {
					edgeCount++;
				}
			}
			
			List singles = new ArrayList(edgeCount);
			List nodes = new ArrayList(vertCount);
			
			for(int i=edges.size()-1; i>=0; i--) {
				Object edgeOrNode = edges.get(i);
				if(edgeOrNode instanceof Node2) {
					if(vertices.containsKey(edgeOrNode) == false) {
						placeVertex((Node2)edgeOrNode,
								    Collections.EMPTY_LIST, 1);
					} else {
						nodes.add(edgeOrNode);						
					}		        			
				} else if(edgeOrNode instanceof Edge) {
				Edge e = (Edge)edgeOrNode;
					// An edge whose two ends are both new joins the source's list only.
					if(vertices.containsKey(e.source())) {
						List lst = (List)vertices.get(e.source());
						if(lst == null) {
							lst = new ArrayList();
							vertices.put(e.source(), lst);
						}
						lst.add(e);

					} else if(vertices.containsKey(e.target())) {
						List lst = (List)vertices.get(e.target());                
						if(lst == null) {
							lst = new ArrayList();
							vertices.put(e.target(), lst);
						}
						lst.add(e);
					} else {
						singles.add(e);
					}
				} else {
					throw new IllegalArgumentException("Don't know how to " +
							"insert "+edgeOrNode+" incrementally!");
				}
			}

			// Each node may take any layer from 0 to layerCount-1. A node no edge attached to
			// still maps to null, and placeRange appends it to layer 0.
			for(int i=0; i<nodes.size(); i++) {
			Node2 n = (Node2)nodes.get(i);
				List lst = (List)vertices.get(n);
				placeRange(n, lst, 0, layerCount-1);
			}
		
			// Loose edges run after all nodes, so their ends already have final layers and
			// positions.
			for(int i=0; i<singles.size(); i++) {
				routeEdge((Edge)singles.get(i));
			}

			for(int i=0; i<layers.layerCount(); i++) {
				layers.getLayer(i).setNodeList(layerNodes[i]);
			}
		} finally {
			graph.disposeNodeMap(layering);
			graph.disposeNodeMap(position);
			indexMap = null;
			layerNodes = null;
			queue = null;
			itemAccessor = null;
			placement = null;
			graph = null;
			layers = null;
			tracker = null;
			indexMap = null;
			layering = null;
			items = null;
		}
	}

	/**
	 * Copies each layer's order and records every node's index and list cell. The items[] rows are
	 * sized 2*n+2, which covers the n+1 gaps.
	 */
	private void initPositions() {
		this.layerNodes = new NodeList[layers.layerCount()];
		this.items = new QueueItem[layerCount][];		
		for(int i=0; i<layerNodes.length; i++) {
			layerNodes[i] = new NodeList(layers.getLayer(i).getNodeList().nodes());
			int pos = 0;
			for(ListCell cell = layerNodes[i].firstCell();
				cell != null; cell = cell.succ()) {
			Node2 node = (Node2)cell.getInfo();
				indexMap.setIndex(node, pos++);
				layering.setData(node, cell);
			}
		}
		// A row of 2n+2 slots leaves room for spare items after the n+1 gap items.
		for(int i=0; i<layerNodes.length; i++) {
		    items[i] = new QueueItem[layerNodes[i].size()*2+2]; 
		}
		for(int i=0; i<layers.layerCount(); i++) {
			// count the same-layer edges passing each gap of the layer,
			// separately for edges routed above and below
			int cnt;
			// The running count after node k belongs to the gap after it, which is gap k+1.
			int gap = 1;
			int upCrossings = 0;
			int downCrossings = 0;			
			for(ListCell cell = layerNodes[i].firstCell(), cell2; 
				cell != null; cell = cell.succ(), gap++) {
			Node2 node = (Node2)cell.getInfo();
				for(cell2 = placement.getNodeData(node).firstSameLayerEdgeCell();
					cell2 != null; cell2 = cell2.succ()) {
				Edge e = (Edge)cell2.getInfo();
					cnt = indexMap.getIndex(e.opposite(node));
					if(placement.getEdgeData(e).isUpper()) {
						// An edge whose other end lies right of the current node opens over the
						// following gaps, and one ending here closes. Layer A,B,C with an upper
						// edge A–C: after A, up=1 goes to gap 1; after B, gap 2 also gets 1; at C
						// the count drops to 0.
						if(cnt >= gap) {
							upCrossings++;
						} else {
							upCrossings--;
						}
					} else {
						if(cnt >= gap) {
							downCrossings++;
						} else {
							downCrossings--;
						}						
					}
				}
				// Only gaps with a positive count get an item here; itemAt creates the rest on
				// demand.
				if(upCrossings > 0 || downCrossings > 0) {
					QueueItem item = itemAt(i, gap);
					item.upCost = upCrossings;
					item.downCost = downCrossings;
				}
			}
		}
	}

	private void countEdgeCrossings(int layer, Edge e) {
	int a = indexMap.getIndex(e.source());
	int b = indexMap.getIndex(e.target());
	int leftIdx;
	int rightIdx;
		if(a < b) {
			leftIdx = a+1;
			rightIdx = b;
		} else {
			leftIdx = b+1;
			rightIdx = a;			
		}
		if(placement.getEdgeData(e).isUpper()) {			
			for(int i=leftIdx; i<=rightIdx; i++) {
				itemAt(layer, i).upCost++;
			}
		} else {
			for(int i=leftIdx; i<=rightIdx; i++) {
				itemAt(layer, i).downCost++;
			}
		}		
	}
	
	// relax the positions to the left and to the right of the item
	// within its own layer
	private void sweepCosts(QueueItem item) {
	QueueItem lower;
	QueueItem upper;
	int mn;
	int mx;
	int layer = item.layer;
	int mx2 = 0;
	int mn2 = layerNodes[layer].size();
	if(item.vertex == null) {
		mn = item.position;
		mx = item.position+1;
	} else {
		mn = item.position;
		mx = item.position+1;
	}
	int upCrossings = 0;
	int downCrossings = 0;
	int totalCrossings = 0;

	ListCell cell = layerNodes[layer].firstCell();			

	// cell is moved to the node with index mn. The leftward pass visits gaps mn down to 0, adds
	// the in- and out-degrees of each node it passes (the item's own vertex excepted), and offers
	// each gap the item's cost plus the smaller of the two sums.
	for(int i=0; i<mn; i++) {
		cell = cell.succ();
	}
	for(int i=mn; i>=mx2; i--) {
		upper = itemAt(layer, i);
		Node2 n = (Node2)cell.getInfo();
		if(n != item.vertex) {
			upCrossings += n.inDegree();
			downCrossings += n.outDegree();
		}
		totalCrossings =
			Math.min(upCrossings, downCrossings) + item.cost;
		relaxItem(item, upper, totalCrossings);
		cell = cell.pred();
	}

	// The rightward pass does the same for gaps mx up to the layer size, starting at the node just
	// before gap mx.
	upCrossings = 0;
	downCrossings = 0;
	cell = layerNodes[item.layer].firstCell();
	for(int i=0; i<mx-1; i++) {
		cell = cell.succ();
	}
		
	for(int i=mx; i<=mn2; i++) {
		lower = itemAt(layer, i);	
		Node2 n = (Node2)cell.getInfo();
		if(n != item.vertex) {
			upCrossings += n.inDegree();
			downCrossings += n.outDegree();			
		}
		totalCrossings =
			Math.min(upCrossings, downCrossings) + item.cost;				
		relaxItem(item, lower, totalCrossings );
		cell = cell.succ();
	}
	}
	
	private void ignoreVertex(Node2 n) {
	}
	
	/**
	 * Chooses the gap in a fixed layer for n and then commits it. It picks whichever loop needs
	 * fewer searches: one per gap when the edges outnumber the gaps, otherwise one per edge.
	 */
	private void placeVertex(Node2 n, List edges, int layer) {
		int cost;
		int mincost = Integer.MAX_VALUE;
		int minpos = 0;
		if(layerNodes[layer].size()+1 < edges.size()) {
			minpos = -1;
			for(int j=0; j<layerNodes[layer].size()+1; j++) {
				stamp++;
				cost = 0;
				List lst;				
				lst = new ArrayList(edges.size());
				Edge e;
				for(Iterator it = edges.iterator();
					it.hasNext();) {
					e = (Edge)it.next();
					lst.add(createItem(e, e.opposite(n)));
				}						
				// find cost of inserting the node at this position
				QueueItem next = enqueue(itemAt(layer, j), 0);
				runQueue(edges.size());
				cost = 0;
				for(Iterator it = lst.iterator();
					it.hasNext();) {
					next = (QueueItem)it.next();
					cost += next.cost;
				}
				// Strict < keeps the leftmost gap on ties.
				if(cost < mincost) {
					mincost = cost;
					minpos = j;
				}
			}	
		} else {
			stamp++;
			// Every gap of the layer becomes a target that is settled but not expanded, so each
			// per-edge search stops after all size+1 gaps are settled.
			for(int j=0; j<layerNodes[layer].size()+1; j++) {
			QueueItem cost2 = itemAt(layer, j);
				cost2.flags = QueueItem.SKIP | QueueItem.TARGET;
				cost2.score = 0;			
			}
			for(Iterator it = edges.iterator();				
				it.hasNext();) {
			Edge e = (Edge)it.next();
				QueueItem next = newItem(e, e.opposite(n));
				// The search heads from the edge end's layer toward the placement layer. DOWN
				// lowers the layer index, and UP raises it.
				next.flags = layer < next.layer ? QueueItem.DOWN : 
								QueueItem.UP;
				enqueue(next, 0);
				runQueue(layerNodes[layer].size()+1);				
				// reset() leaves score alone, so it survives the stamp change below and sums each
				// gap's cost over all edges.
				for(int j=0; j<layerNodes[layer].size()+1; j++) {
				QueueItem cost2 = itemAt(layer, j);
					cost2.score += cost2.cost;
 				}
				// clear item values
				stamp++;
				// itemAt reset the flags under the new stamp, so the gaps are marked as targets
				// again for the next edge.
				for(int j=0; j<layerNodes[layer].size()+1; j++) {
				QueueItem cost2 = itemAt(layer, j);
					cost2.flags = QueueItem.SKIP | QueueItem.TARGET;
 				}				
			}

			// minpos is 0 here, so the scan starts at gap 1, and ties keep the leftmost gap.
			mincost = itemAt(layer, minpos).score;
			for(int j=1; j<layerNodes[layer].size()+1; j++) {
			QueueItem cost2 = itemAt(layer, j);
				if(cost2.score < mincost) {
					mincost = cost2.score;
					minpos = j;
				}
			}
		}
		commitPlacement(n, layer, minpos, edges);		
	}

	/**
	 * Scores every gap of layers top..bottom as a home for n and commits the lowest. The bounds
	 * may come in either order, and equal bounds fall back to placeVertex.
	 */
	private void placeRange(Node2 n, List edges, int top, int bottom) {
		int i;
		long cost;
		int minpos;

		if(edges == null || edges.size() < 1) {
		// not connected
		graph.reinsertNode(n);
		moveVertex(n, top, layerNodes[top].size()+1);
		return;
		}
		
		if(top == bottom) {
			placeVertex(n, edges, top);
			return;
		} 
		else if(top > bottom) {
			placeRange(n, edges, bottom, top);
			return;
		}
				
		int length = 0;
		int total = 0;
			
		// total counts the gaps in the range, and each edge's search below must settle that many
		// targets.
		for(i=top; i<=bottom; i++) {
			length = Math.max(length, layerNodes[i].size()+1);
			total += layerNodes[i].size()+1;
		}
			
		long [] [] scores = new long[bottom-top+1][];
		for(i=top; i<=bottom; i++) {
			scores[i-top] = new long[layerNodes[i].size()+1];
			for(int j=0; j<layerNodes[i].size()+1; j++) {
				itemAt(i, j).score = 0;
			}
		}
		
		// this is the number of the positions over which to sift
		final int sifts = edges.size()+1;
		
		// Weights nest so that a lower-priority term can never outweigh one step of the next. With
		// 2 edges (sifts=3) over 2 layers: straight=1, bend=6, nearness=36, span=216. Large ranges
		// or many edges need long arithmetic.
		final long wStraight = 1;
		final long wBend = wStraight * sifts * (bottom-top+1);
		final long wNearness = wBend * sifts * (bottom-top+1);
		final long wSpanCount = wNearness * sifts * (bottom-top+1);
		
		stamp++;
		// clusterPos is the part of the score that depends only on the layer. Each edge charges
		// wBend to its neighbour's layer, plain distance to layers on the preferred side, and
		// wNearness plus distance to layers on the far side.
		long [] clusterPos = new long[bottom-top+1];
		Edge e;
		for(Iterator it = edges.iterator();	it.hasNext();) {
			e = (Edge)it.next();
			Node2 other = e.opposite(n);
			int layer = placement.getNodeData(other).getLayer();
			// is the edge flowing down?
			boolean flow = other == e.source();
			// otherlayer is one step from the neighbour in the edge's direction, clamped to just
			// outside the range.
			int otherlayer = flow ? layer+1 : layer-1;
			if(otherlayer < top) {
				otherlayer = top-1;
			} else if(otherlayer > bottom) {
				otherlayer = bottom+1;
			}
			// Neighbour as source at layer 2, range 0..4: otherlayer=3. Layer 1 gets wNearness+2,
			// layer 2 gets wBend, layer 3 gets nothing, and layer 4 gets 1, so layer 3 is
			// cheapest. As target at layer 2, otherlayer=1: layer 0 gets 1, layer 3 gets
			// 2+wNearness.
			for(int i2=top; i2<=bottom; i2++) {
				int delta = i2 - otherlayer;
				if(i2 == layer) {
					clusterPos[i2-top] += wBend;
				} else if(delta < 0) {
					if(flow) {
						clusterPos[i2-top] -= (delta - wNearness) * wStraight;
					} else {
						clusterPos[i2-top] -= delta*wStraight;
					}
				} else if(delta > 0) {
				    if(flow) {
				    	clusterPos[i2-top] += delta * wStraight;
				    } else {
				    	clusterPos[i2-top] += delta + wNearness;
				    }
				} 
			}
		}
		// accumulate the crossing cost of each edge over all candidate positions
		for(Iterator it = edges.iterator(); it.hasNext();) {
			e = (Edge)it.next();
			// The new item is a fresh start at the neighbour's position and is not stored in any
			// row.
			QueueItem e2 = newItem(e, e.opposite(n));
			int l2 = e2.layer;

			// Every gap in range is a target. It expands only away from the neighbour's layer and
			// not within that layer. top is not expanded unless the neighbour lies at a lower
			// index, and bottom likewise, which keeps the search inside the range.
			for(int i2=top; i2<=bottom; i2++) {
				int offboundary = (i2 == top) && (l2 >= top) ||
						(i2 == bottom) && (l2 <= bottom) ?
					QueueItem.SKIP : 0;
				int flag = i2 > l2 ? QueueItem.TARGET | QueueItem.UP :
						i2 < l2 ? QueueItem.TARGET | QueueItem.DOWN :
					QueueItem.TARGET | QueueItem.SKIP;
				for(int j=0; j<layerNodes[i2].size()+1;j++) {
					itemAt(i2,j).flags = 
						(byte)(flag | offboundary);
				}
			}
		
			// The start expands toward the range, or, from inside it, both ways and along its own
			// layer.
			if(l2 < top) {
				e2.flags = QueueItem.UP;
			} else if(l2 > bottom) {
				e2.flags = QueueItem.DOWN;
			} else {
				e2.flags = QueueItem.ALL;
			}
								
			enqueue(e2, 0);
			// find the minimum crossings for this edge
			runQueue(total);
			
			// add the crossings and the distance to the edge's own position
			for(i=top; i<=bottom; i++) {
				for(int j=0; j<layerNodes[i].size()+1; j++) {
					QueueItem item = itemAt(i, j);
					// A gap the search never reached is excluded for good. MAX_VALUE stays in
					// its score, and both later loops skip it.
					if(item.cost == Integer.MAX_VALUE) {
						scores[i-top][j] = Long.MAX_VALUE;
						continue;
					}
					if(scores[i-top][j] < Long.MAX_VALUE) {
						// In the neighbour's layer, gaps next to it cost nothing and others cost
						// their distance. Neighbour at index 3: gaps 3 and 4 add 0, gap 1 adds 2,
						// gap 6 adds 2.
						if(item.layer == l2) {
							if(item.position < e2.position) {
								cost = (e2.position - item.position)
									    * wStraight;
								scores[i-top][j] += cost;							
							} else if(item.position > e2.position+1) {
								cost = 	(item.position - (e2.position+1))
								 		* wStraight;
								scores[i-top][j] += cost;
							}
						}					
						// Crossings carry the top weight, so a gap with fewer crossings beats any
						// mix of the lower terms.
						scores[i-top][j] += item.cost * wSpanCount;
					}
				}
			}
			// clear item values
			stamp++;
		}

		// find the position with the minimum score
		long min = Long.MAX_VALUE;
		minpos = 0;
		int minlayer = 0;
		// Ties keep the first gap found, scanning layers top to bottom and gaps left to right.
		for(i=top; i<=bottom; i++) {
			for(int j=0; j<layerNodes[i].size()+1; j++) {
			QueueItem item = itemAt(i, j);
				if(scores[i-top][j] < Long.MAX_VALUE) {
					scores[i-top][j] += clusterPos[i-top];
					if(scores[i-top][j] < min) {
						min = scores[i-top][j];
						minpos = j;
						minlayer = i;
					}
				}
			}
		}
	
		commitPlacement(n, minlayer, minpos, edges);
	}
	
	/**
	 * Puts n into layer at gap pos, then runs one search from n to the ends of all its edges in
	 * other layers and applies the bend routes found. Edges inside the layer get a null route. The
	 * caller's edges list is sorted in place.
	 */
	private void commitPlacement(Node2 n, int layer, int pos, List edges) {
		graph.reinsertNode(n);

		layers.getLayer(layer).add(n);			
		// move node in the virtual ordering to its new position
		moveVertex(n, layer, pos);		
		// find the cheapest routes from the node to the other end
		// of each edge

		Map targets = new HashMap();
		int c = 0;

		stamp++;
		// The start item is in no row and has no parent, so toChain stops before it and it never
		// appears in a route.
		QueueItem target = newItem(null, n);
		enqueue(target, 0);
		// The flags are set after enqueue, which is fine because runQueue reads them only when the
		// item is polled.
		target.flags = QueueItem.UP | QueueItem.DOWN;
		for(Iterator it = edges.iterator(); it.hasNext();) {
		Edge e = (Edge)it.next();
		Node2 dest = e.opposite(n);
		
			// Each end in another layer gets a spare-slot target. A neighbour reached by several
			// edges keeps the last item in the map.
			if(placement.getNodeData(dest).getLayer() != layer) {
			QueueItem edgeTarget = createItem(e, dest);
				c++;
				targets.put(dest, edgeTarget);
			}
		}
		
		// route to all targets at once
		if(c > 0) { 
			// The search stops once c targets are settled, and throws if the queue runs dry first.
			runQueue(c);
		}
		
		// Sorting fixes the order in which routes are applied, and so the order of moveVertex
		// calls among items that share gaps.
		Collections.sort(edges, new ItemOrderComparator(n, layer,
															targets));
		
		// finally, apply the routes in sorted order
		for(Iterator it = edges.iterator();
			it.hasNext();) {
		Edge e = (Edge)it.next();
			QueueItem queued = (QueueItem)
			      targets.get(e.opposite(n));
			if(queued != null) {
				applyRoute(e, toChain(queued));
			} else {
				applyRoute(e, null);
			}
		}
	}
	
	/**
	 * Handles an edge with no new node attached, and acts only when both ends are in the graph.
	 * Edges spanning at most one layer are only registered. Longer ones get a searched route,
	 * always from the end with the lower layer index.
	 */
	private void routeEdge(Edge e) {
		itemAccessor.getData(e);
		if(graph.contains(e.source()) && graph.contains(e.target())) {	                
			Node2 start = e.source();
			Node2 end = e.target();
			int dist = (placement.getNodeData(end).getLayer() -
						placement.getNodeData(start).getLayer());
			if(dist > 1) {
			// route edge from source to target
			NodeList2 arch = routeBetween(e, start, end);
				applyRoute(e, arch);	     						
			} else if(dist == 1) {
				tracker.register(e);								
			} else if(dist == 0) {
				tracker.register(e);								
			} else if(dist == -1) {
				tracker.register(e);								
			} else if(dist < 0) {
				NodeList2 arch = routeBetween(e, end, start);
				applyRoute(e, arch);	     						
			}
		}
	}
	
	private void applyRoute(Edge e, NodeList2 route) {
		// The chain is walked from the last cell back, stopping before its first edge, and each
		// edge's source goes to the layer and gap of the matching route item. route is read only
		// when a chain comes back.
		ArcList route2 = tracker.register(e);
		if(route2 != null) {
		    ListCell cell2 = route.lastCell();
		    ListCell cell = route2.lastCell();
		    while(cell != route2.firstCell()) {
				Edge e2 = (Edge)cell.getInfo();	                		
				Node2 n = e2.source();
				QueueItem item = (QueueItem)cell2.getInfo();
				moveVertex(n, item.layer, item.position);
				cell = cell.pred();
				cell2 = cell2.pred();
			}
		}	
	}

	/**
	 * generate a route starting at the position of the given node
	 * and running to the given layer.
 	 */	
	private NodeList2 routeToLayer(Edge e, Node2 n, int layer) {
		stamp++;
		QueueItem target = newItem(e, n);
		enqueue(target, 0);
		for(int j=0; j<layerNodes[layer].size()+1; j++) {
		QueueItem cost = itemAt(layer, j);
			cost.flags = QueueItem.SKIP | QueueItem.TARGET;			
		}
		target.flags = target.layer < layer ? QueueItem.UP : 
									QueueItem.DOWN;
		NodeList2 theRoute = toChain(runQueue(1));
		return theRoute;
	}
	
	/**
	 * generate a route between 2 nodes, starting at the position of
	 * the start node & running to the end node's position. 
	 */	
	private NodeList2 routeBetween(Edge e, Node2 start, Node2 end) { 
		// The end item sits in a spare slot and is the only target. The end layer's gaps are
		// reached but never expanded, so the search cannot pass that layer, and the start's
		// direction is fixed toward it.
		stamp++;
		QueueItem target = newItem(e, start);		
		QueueItem target2 = createItem(e, end);
		int layer = target2.layer;
		for(int j=0; j<layerNodes[layer].size()+1; j++) {
		QueueItem cost = itemAt(layer, j);
			cost.flags = QueueItem.SKIP;			
		}
		target.flags = target2.layer < target.layer ? QueueItem.DOWN :
							   QueueItem.UP;
		enqueue(target, 0);
		runQueue(1);
		NodeList2 l = toChain(target2);
		return l;
	}	

	/**
	 * Inserts n at gap np of layer ni, shifting later nodes' indexes and gap costs right. Layer
	 * A,B,C with np=1: C gets index 3, gap 2's costs go to gap 3, B gets 2, gap 1's costs go to
	 * gap 2, and n goes after A. Gap 1 keeps its costs, so a same-layer edge over it now spans
	 * both gaps around n.
	 */
	private void moveVertex(Node2 n, int ni, int np) {

		final NodeList2 currentLayer = layerNodes[ni];
	    int count = currentLayer.size();	    
	    
	    // After the insert there are size+1 nodes and so size+2 gaps, which the row must hold.
	    int maxSize = currentLayer.size()+2;
	    if(items[ni].length < maxSize) {
	        growRow(ni, currentLayer.size()+2);
	    }	    
	    
		final QueueItem [] currentRow = items[ni];
		
		if(np >= count) {
			layering.setData(n, currentLayer.addLast(n));		 
			indexMap.setIndex(n, count);
		} else {
			// shift the following nodes and their gap costs one
			// position to the right
			ListCell cell = currentLayer.lastCell();
			while(np < count) {
				indexMap.setIndex(cell.getInfo(), count);
			if(count > 0) {
			    if(currentRow[count-1] != null) {
			    QueueItem q = currentRow[count-1];
			    QueueItem q2 = itemAt(ni, count);
			        q2.upCost = q.upCost;
			        q2.downCost = q.downCost;
			    }
			}
				count--;
				cell = cell.pred();
			}
			// insert the node after the cell in front of its new position
			if(cell == null) {
				layering.setData(n, currentLayer.addFirst(n));
			} else {
				layering.setData(n, currentLayer.insertAfter(n, cell));
			}
			indexMap.setIndex(n, np);
		}
	}

	/**
	 * reuse or create a queue item for the given node in the unused
	 * part of its layer's row, stamped with the current stamp.
	 */
	private QueueItem createItem(Edge e, Node2 n0) {
		int cl = placement.getNodeData(n0).getLayer();
		int pos = 0;
		
		QueueItem [] currentRow = items[cl];
		
		// Spare slots start at size+1. Current-stamp items there are in use, so the scan stops at
		// the first empty or stale slot. relaxLayer scans the same range, so in-use spares stay
		// contiguous.
		for(pos = layerNodes[cl].size()+1;
			pos < currentRow.length && currentRow[pos] != null &&
			    currentRow[pos].stamp == stamp;
			pos++) {
		}
		
		QueueItem item;
		// no free item left in the row: allocate a new one
		if(pos >= currentRow.length || currentRow[pos] == null) {
			item = newItem(null, n0);
			item.stamp = stamp;
			item.cost = Integer.MAX_VALUE;
			item.flags = QueueItem.SKIP | QueueItem.TARGET;						
			if(pos >= currentRow.length) {
					// growRow doubles the request, giving 2*(pos+3) slots.
					growRow(cl, pos+3);
			}
			items[cl][pos] = item;
			if(e != null && useWeights) {
				item.weight = e.source() == n0 ? 
						placement.getEdgeData(e).getSourceBend() :
						placement.getEdgeData(e).getTargetBend();
			}			
		} else {
		item = currentRow[pos];
		
			// reset() clears weight and vertex, so both are set again for the new use.
			item.reset();
			item.vertex = n0;
			item.stamp = stamp;
			item.layer = cl;
			item.position = indexMap.getIndex(n0);
			item.cost = Integer.MAX_VALUE;
			item.flags = QueueItem.SKIP | QueueItem.TARGET;						
			if(e != null && useWeights) {
				item.weight = e.source() == n0 ? 
						placement.getEdgeData(e).getSourceBend() :
						placement.getEdgeData(e).getTargetBend();
			}
		}
		return item;
	}

	/**
	 * Copies the old row into one of twice the requested length, and existing items keep their
	 * indexes.
	 */
	private void growRow(int layer, int size) {
	    QueueItem [] items2 = new QueueItem[size*2];
	    System.arraycopy(items[layer], 0, items2, 0, items[layer].length);
	    items[layer] = items2;
	}
	
	/**
	 * Collects the gap items on the parent chain from e back to, but not including, the root.
	 * Adding first when descending and last when ascending makes the list run from lower to higher
	 * layer index either way. Any non-gap or stale item inside the chain throws
	 * IllegalStateException.
	 */
	private NodeList2 toChain(QueueItem e) {
		boolean down = e.layer > e.parent.layer;
		QueueItem item;
		NodeList2 route = new NodeList2();
		if(e.vertex == null) {
			if(e.stamp != stamp) {
				throw new IllegalStateException();
			}
			if(down) {
				route.addFirst(e);
			} else {
				route.addLast(e);
			}
		}
		item = e.parent;
		while(item != null && item.parent != null) {
			if(item.stamp != stamp) {
				throw new IllegalStateException();
			}
			if(item.vertex != null) {
				throw new IllegalStateException();
			}
			if(down) {
				route.addFirst(item);
			} else {
				route.addLast(item);
			}				
			item = item.parent;
			if(item.stamp != stamp) {
				throw new IllegalStateException();
			}
		}
		return route;
	}
	
	/**
	 * Shortest-path loop. Each polled item is final. TARGET items count down stopAfterCount, and
	 * the last one clears the queue and is returned. SKIP items are settled but not expanded. The
	 * rest relax their own layer and the layer above or below, as their flags say. Running dry
	 * with targets left throws.
	 */
	private QueueItem runQueue(int stopAfterCount) {
	QueueItem item;
		while(!isQueueEmpty()) {
			item = pollItem();
			// if we stop at the target, return it
			if((item.flags & QueueItem.TARGET) == QueueItem.TARGET) {
				if(--stopAfterCount <= 0) {
					queue.clear();
					return item;
				}
			}
			// if we are supposed to skip the node, skip it.
			if((item.flags & QueueItem.SKIP) == QueueItem.SKIP) {
				continue;
			}
			// if the item sweeps its own layer, relax the positions there
			if((item.flags & QueueItem.SWEEP) == QueueItem.SWEEP) {
				sweepCosts(item);
			}			
			// if we should travel up, travel up.
			if((item.flags & QueueItem.UP) == QueueItem.UP) {
				relaxLayer(item, item.layer+1);
			}
			// if we should travel down, travel down.
			if((item.flags & QueueItem.DOWN) == QueueItem.DOWN) {
				relaxLayer(item, item.layer-1);
			}
		}
		if(stopAfterCount > 0) {
			throw new IllegalStateException("Could not find route to " +
					stopAfterCount + " items!");
		}
		return null;
	}
	
	/**
	 * Crossings of a step from src to the node tgt stands for in the next layer; tgt.vertex must
	 * be in layerNodes[tgt.layer]. An edge counts when its node is left of tgt and its other end
	 * is at or right of src.position, or its node is right of tgt and its end is left. The ++/--
	 * pair cancels for the first kind when the edge does not cross.
	 */
	private int crossingCost(QueueItem src, QueueItem tgt) {
	int crossingCount1 = 0;
	int crossingCount2 = 0;
	int c = 0;
	int extraCost = 0;
	int end = src.position;
	boolean up = tgt.layer < src.layer;
		// iterate from the start of the target layer up to the
		// target vertex
		ListCell cell;
		// Example: tgt at index 1, src at gap 2. Node 0 with an end at index 3 adds 1, node 2 with
		// an end at index 0 adds 1, so the result is 2 plus src's same-layer cost.
		for(cell = layerNodes[tgt.layer].firstCell();
			cell.getInfo() != tgt.vertex;
			cell = cell.succ()) {
			if(up) {
				for(Edge e = ((Node2)cell.getInfo()).firstOutEdge();
					e != null; e = e.nextOutEdge()) {
					c = indexMap.getIndex(e.target());
					if(c < end) {
						crossingCount1++;
						crossingCount2--;
					} else {
						crossingCount2++;
					}
				}
			} else {
				for(Edge e = ((Node2)cell.getInfo()).firstInEdge();
					e != null; e = e.nextInEdge()) {
					c = indexMap.getIndex(e.source());
					if(c < end) {
						crossingCount1++;
						crossingCount2--;
					} else {
						crossingCount2++;
					}
				}
			}
		}
		if(useWeights) {	
			if(up) {
				for(Edge e = ((Node2)cell.getInfo()).firstOutEdge();
					e != null; e = e.nextOutEdge()) {
					extraCost = portCost(e.source(), e, src.position, tgt.weight);
					if(extraCost != 0) {
						crossingCount1++;
					}
				}
			} else {
				for(Edge e = ((Node2)cell.getInfo()).firstInEdge();
						e != null; e = e.nextInEdge()) {
					extraCost = portCost(e.target(), e, src.position, tgt.weight);
					if(extraCost != 0) {
						crossingCount1++;
					}
				}
			}
		}
		for(ListCell cell2 = cell.succ();
			cell2 != null; cell2 = cell2.succ()) {
			if(up) {
				for(Edge e = ((Node2)cell2.getInfo()).firstOutEdge();
					e != null; e = e.nextOutEdge()) {
					c = indexMap.getIndex(e.target());
					if(c < end) {
						crossingCount1++;
					}
				}
			} else {
				for(Edge e = ((Node2)cell2.getInfo()).firstInEdge();
					e != null; e = e.nextInEdge()) {
					c = indexMap.getIndex(e.source());
					if(c < end) {
						crossingCount1++;
					}
				}
			}								
		}						
		// add the same-layer crossings at the source's position
		if(up) {
			crossingCount1 += src.upCost;
		} else {
			crossingCount1 += src.downCost;				
		}			
		return crossingCount1+crossingCount2;
	}
	
	private int portCost(Node2 n, Edge cost2, int errPos, BendFactory preferredWeight) {
	boolean src = n == cost2.source();
	int o = indexMap.getIndex(src ? cost2.target() : cost2.source());
		int bd = (errPos == o ? -1 : errPos - o);
		BendFactory otherWeight = src ? placement.getEdgeData(cost2).getSourceBend() :
						placement.getEdgeData(cost2).getTargetBend();
		int cost = (0 - 0);
		if(cost != 0) {
			return cost > 0 ? (bd > 0 ? 0 : -1) :
								  (bd < 0 ? 0 : 1);			
		}
		return 0;
	}
		
	/**
	 * Relaxes every gap of toLayer and every in-use spare item there from src. up is true when
	 * toLayer has the lower index; edges are then read as out-edges of toLayer's nodes, otherwise
	 * as in-edges.
	 */
	private void relaxLayer(final QueueItem src, final int toLayer) {
		if(toLayer < 0 || toLayer >= items.length) {
			return;
		}
		final int layerContent = layerNodes[toLayer].size()+1;
		final int foo = items[toLayer].length;
		
		int c;
	final boolean up = toLayer < src.layer;
		int crossCount = 0;
		final int correctPos = src.position;
		int otherPort = 0;
	// offset at gap g ends as the number of edges that cross a step from src to g: edges from
	// nodes before g that end right of src, plus edges from nodes after g that end left of it.
	int i = 0;
		itemAt(toLayer, i).offset = 0;
		i++;
		for(ListCell cell = layerNodes[toLayer].firstCell();
			cell != null; cell = cell.succ(), i++) {
			if(up) {
				for(Edge e = ((Node2)cell.getInfo()).firstOutEdge();
					e != null; e = e.nextOutEdge()) {
					c = indexMap.getIndex(e.target()) - correctPos;
					if(c < 0) {
						otherPort++;
						crossCount--;
					} else if(c > 0 || src.vertex == null) {
						crossCount++;
					} else if(useWeights) {
						int cost = 0;
						if(cost < 0) {
							otherPort++;
							crossCount--;
						} else if(cost > 0) {
							crossCount++;
						}
					}
				}
			} else {
				for(Edge e = ((Node2)cell.getInfo()).firstInEdge();
					e != null; e = e.nextInEdge()) {
					c = indexMap.getIndex(e.source()) - correctPos;
					if(c < 0) {
						otherPort++;
						crossCount--;
					} else if(c > 0 || src.vertex == null) {
						crossCount++;
					} else if(useWeights) {
						int cost = 0;
						if(cost < 0) {
							otherPort++;
							crossCount--;
						} else if(cost > 0) {
							crossCount++;
						}						
					}
				}
			}				
			// store the running crossing count for the gap after this node
			itemAt(toLayer, i).offset = crossCount;
		}

		// Adding otherPort turns the running difference into the count. Nodes A(0)→5 and B(1)→0
		// with src at 2: running 0,1,0, otherPort=1, so gaps 0..2 cost 1,2,1.
		for(i=0; i<layerContent; i++) {
			QueueItem item = itemAt(toLayer, i);
			item.offset += otherPort;
			if(up) {
				// A step also pays the same-layer crossings at src on the side it leaves and at
				// the gap on the side it enters.
				relaxItem(src, item, item.offset + src.cost +
						src.upCost + item.downCost);
			} else {
				relaxItem(src, item, item.offset + src.cost +				
						src.downCost + item.upCost);									
			}
		}
        final QueueItem [] currentItemLayer = items[toLayer];
        
		for(i=layerContent; i<foo &&
		 	currentItemLayer[i] != null && 		 	
		 	currentItemLayer[i].stamp == stamp;
			i++) {
		QueueItem item = currentItemLayer[i];
			c = crossingCost(src, item);
			relaxItem(src, item, src.cost + c);			
		}
	}	

	/**
	 * A queued item only lowers its cost and takes the new parent when the offer is strictly
	 * lower. A polled (RIGHT) item is final. An unqueued one is enqueued, and if it still expands
	 * both ways, it is narrowed to the direction of travel or, within the same layer, to src's
	 * direction bits.
	 */
	private void relaxItem(QueueItem src, QueueItem item, int cost) {
		if(isSettled(item)) {
			if(cost < item.cost) {
				decreaseCost(item, cost);
				item.parent = src;
			}
		} else if(item.state != QueueItem.RIGHT) {
			enqueue(item, cost);
			// if the item still relaxes in both directions, restrict it
			// to the direction of travel
			if((item.flags & QueueItem.RELAX_BOTH) == QueueItem.RELAX_BOTH) {
				item.flags &= ~QueueItem.RELAX_BOTH;
				int diff;
				item.flags |= (diff = (item.layer - src.layer)) < 0 ?
								QueueItem.DOWN :
							  diff > 0 ? QueueItem.UP :
										 src.flags & QueueItem.RELAX_BOTH;
			}
			item.parent = src;
		}
	}
	
	private final boolean isQueueEmpty() {
		return queue.isEmpty();
	}

	private final boolean isSettled(QueueItem obj) {
		return queue.contains(obj);
	}

	/**
	 * Also stamps the item as current, so later lookups in this search do not treat it as stale.
	 */
	private final QueueItem enqueue(QueueItem obj, int v) {
	    queue.add(obj, v);
	 	obj.stamp = stamp;
		obj.state = QueueItem.LEFT;
		obj.cost = v;
		return obj;
	}

	private final QueueItem decreaseCost(QueueItem obj, int v) {
		obj.cost = v;
		queue.decreasePriority(obj, v);
		return obj;
	}

	/**
	 * RIGHT makes relaxItem ignore the item from now on.
	 */
	private final QueueItem pollItem() {
		QueueItem out = (QueueItem)queue.removeMin();
		out.state = QueueItem.RIGHT;
		return out;
	}

	/**
	 * Creates gap items on demand and resets stale ones. reset() keeps upCost, downCost, score and
	 * layer, so same-layer costs and placeVertex scores outlive a stamp change.
	 */
	private QueueItem itemAt(int layer, int offset) {
		QueueItem item = items[layer][offset];
		if(item == null) {
			item = new QueueItem();
			item.reset();
			item.layer = layer;
			item.position = offset;
			item.stamp = stamp;						
			items[layer][offset] = item;
		} else if(item.stamp !=stamp) {
			item.reset();
			item.position = offset;
			item.stamp = stamp;
		}
		return item;
	}
	
	/**
	 * The item is not stored in any row. It is reached only as a search start or through parent
	 * links.
	 */
	private QueueItem newItem(Edge e, Node2 n) {
		QueueItem q = new QueueItem();
		q.reset();
		q.vertex = n;
		q.position = indexMap.getIndex(n);
		q.layer = placement.getNodeData(n).getLayer();
		q.stamp = stamp;
		if(e != null && useWeights) {
			q.weight = e.source() == n ? 
					placement.getEdgeData(e).getSourceBend() :
					placement.getEdgeData(e).getTargetBend();
		}		
		return q;
	}

	public Object getLayerInfo(int layer) {
		return null;
	}

	public Object getRowInfo(int row) {
		return null;
	}

	public Object getItemInfo(int layer, int position) {
		return null;
	}

	public Object getQueueInfo() {
		return null;
	}

	public Object getRouteInfo() {
		return null;
	}
			
	// /////////////////////////////////
	// Queue item
	// /////////////////////////////////
	final class ItemOrderComparator implements Comparator {
		private final Node2 anchor;
		private final Map cache = new HashMap();
		private final Map itemsByNode;
		private final int layer;

		ItemOrderComparator(Node2 anchor, int layer, Map itemsByNode) {
			this.itemsByNode = itemsByNode;
			this.layer = layer;
			this.anchor = anchor;
		}

		/**
		 * Edges without a route item sort last. Of the rest, those whose far end has a lower layer
		 * index than the anchor come first. Ties compare keys gap by gap from the anchor outward,
		 * larger positions first; with an equal prefix, the shorter key comes first.
		 */
		public int compare(Object a, Object b) {
			final Edge e0 = (Edge)a;
			final Edge e1 = (Edge)b;
			final Node2 n0 = e0.opposite(anchor);
			final Node2 n1 = e1.opposite(anchor);
			final QueueItem a2 = (QueueItem)itemsByNode.get(n0);
			final QueueItem b1 = (QueueItem)itemsByNode.get(n1);

			int [] aKey;
			int [] bKey;
			if(a2 == null) {
				if(b1 == null) {
					return 0;
				} else {
					return 1;
				}
			} else if(b1 == null) {
				return -1;
			} else {
				boolean ab = a2.layer < layer;
				boolean bb = b1.layer < layer;
				if(ab != bb) {
					return ab ? -1 : 1;
				}
				aKey = (int[])cache.get(e0);
				if(aKey == null) {
					aKey = computeKey(e0);
					cache.put(e0, aKey);
				}
				bKey = (int [])cache.get(e1);
				if(bKey == null) {
					bKey = computeKey(e1);
					cache.put(e1, bKey);
				}
				int i=0;
				while(i < aKey.length && i < bKey.length && aKey[i] == bKey[i]) {
					i++;
				}
				if(i < aKey.length) {
					if(i < bKey.length) {
						return bKey[i] - aKey[i];
					} else {
						return 1;
					}
				} else if(i < bKey.length) {
					return -1;
				} else {
					return 0;
				}
			}
		}

		/**
		 * Fills the key from its end with the positions of the target item and its parents,
		 * stopping at the root, so index 0 is the step next to the anchor. Its length is the layer
		 * distance between the two ends.
		 */
		private final int [] computeKey(Edge e) {
			final Node2 n0 = e.opposite(anchor);
			final int delta = Math.abs(placement.getNodeData(
						 anchor).getLayer() -
						 placement.getNodeData(n0).getLayer());
			final int [] arr = new int[delta];
			QueueItem q = (QueueItem)itemsByNode.get(e.opposite(anchor));
			for(int pos=arr.length-1; q.parent != null; q = q.parent, pos--) {
			    arr[pos] = q.position;
			}
			return arr;
		}
	}

	/**
	 * Serves the queue as both its data holder and its cost function. Only getData and setData
	 * act, keeping the queue's per-item object in QueueItem.data; the other methods return
	 * constants or do nothing.
	 */
	static final class DataAccessor implements DataHolder, CostFunction {
		public Object getData(Object key) {
			return ((QueueItem)key).data;
		}

		public boolean isFixed(Object obj) {
			return false;
		}

		public double getWeight(Object obj) {
			return 0;
		}

		public int getIndex(Object obj) {
			return 0;
		}

		public void setData(Object key, Object data) {
			((QueueItem)key).data = data;
		}

		public void setFixed(Object obj, boolean fixed) {
		}

		public void setWeight(Object obj, double weight) {
		}

		public void setIndex(Object obj, int index) {
		}
	}
	
	static final class Markers {
	    static final int FIRST = 1;
	    static final int SECOND = 2;
		int count;
	}

	/**
	 * A search node: a gap at a layer position, or, with vertex set, a node in a spare slot or a
	 * search start. Its flags decide how runQueue expands it.
	 */
	static final class QueueItem {
        /**
         * Expand to layer-1.
         */
        static final byte DOWN = 1;
        /**
         * Expand to layer+1.
         */
        static final byte UP = 2;        
		/**
		 * Relax the gaps of the item's own layer through sweepCosts.
		 */
		static final byte SWEEP = 4;
        /**
         * The default flags. relaxItem narrows them to one direction when the item is first
         * reached.
         */
        static final byte RELAX_BOTH = QueueItem.DOWN | QueueItem.UP;
        static final byte ALL = SWEEP | RELAX_BOTH;
    		/**
    		 * Settle without expanding.
    		 */
    		static final byte SKIP = 8;
        /**
         * Counts toward runQueue's stop count.
         */
        static final byte TARGET = 16;
        static final byte NONE = 0;

    		/**
    		 * Queued.
    		 */
    		static final byte LEFT = 1;
        /**
         * Polled and final.
         */
        static final byte RIGHT = 2;
        
        // time stamp which tells us if the item is in use or not
        int stamp;
        // direction, sweep, skip and target flags of the item
        byte flags = QueueItem.RELAX_BOTH;
        // queue state: none, queued (LEFT) or removed (RIGHT)
		byte state = QueueItem.NONE;
		// the crossings of same-layer edges above and below
		int upCost;
		int downCost;
		// the layer where the item is used
		int layer;
		// the position on the layer 
		int position;
		// the node this item stands for, or null for a gap
		// between nodes
        Node2 vertex;
        // the cost of a port going this way
        BendFactory weight;
		// crossings counted while relaxing the item's layer
		int offset;
		// current cost of reaching the node
		int cost;
		// score of this node based on clustering costs
		int score;
		// predecessor item on the route, or null
		QueueItem parent;
		// additional object data
		Object data;

		/**
		 * Leaves stamp, layer, position, upCost, downCost and score untouched, and the callers
		 * rely on that.
		 */
		public void reset() {
			vertex = null;
			cost = Integer.MAX_VALUE;		
			state = NONE;
			parent = null;
			flags = RELAX_BOTH;
			offset = 0;
			weight = null;
			data = null;
		}

		public String toString() {
			return "QueueItem [" + layer + ":" + position +
					"] costs: " + cost + " score: " + score;
		}		
	}
}
