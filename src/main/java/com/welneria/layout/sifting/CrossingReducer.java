package com.welneria.layout.sifting;

import com.welneria.layout.orient.GraphModel;
import com.welneria.model.Edge;
import com.welneria.obf.graph.model.Graph;
import com.welneria.model.ListCell;
import com.welneria.model.Node2;
import com.welneria.model.NodeIterator;
import com.welneria.model.NodeList2;
import com.welneria.obf.graph.util.Random2;
import com.welneria.obf.paths.DfsVisitor;
import com.welneria.obf.paths.TraversalState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/** Improves the order of nodes (sifting) within layers of hierarchical graphs.
*/
public class CrossingReducer implements LayerStep {
		/** Number of iterations (for global optimization heuristic). */
		private int iterations = 50;
		/** Global enable/disable. */
		private boolean enabled = true;
		/** Whether to sweep all parts, even in presence of constraints. */
		private boolean fullSweep = false;
		/** How to sort nodes within layers. */
		private Comparator nodeKeyComparator;
		/** Time limit (ms) for heuristic processing. */
		private long timeLimit = 10000;
		/** Selected heuristic. */
		private byte heuristic = HEURISTIC_BARYCENTER;
		
			/** Use a barycenter heuristic. */
			public static final byte HEURISTIC_BARYCENTER = 0;
			/** Use a median heuristic. */
			public static final byte HEURISTIC_MEDIAN = 1;
		
		/** Keys for individual nodes. */
		private float[] nodePositions;
		/** Buffer for median computation. */
		private float[] sortBuffer;
		/** Temporary storage. */
		private Node2[] nodeBuffer;
		/** Key scales and offsets from the external helper. */
		private int[] keyScale, keyOffset;
		
		/** List cells, one per edge. */
		private ListCell[] cells;
		/** Auxiliary lists for crossing counting. */
		private NodeList2 tmpLayerA, tmpLayerB, tmpLayerC, tmpLayerD;
		
		/** Side levels for edges. */
		private byte[] levelA, levelB;
		/** Edge weights. */
		private int[] weightA, weightB;
		/** Side level values. */
		static final byte SIDE_LEFT = (byte)-1, SIDE_RIGHT = (byte)1, SIDE_NONE = (byte)0, SIDE_UNSET = (byte)-2;
		
		/** Edge comparators built from the initial solution. */
		private Comparator nodeOrderLeft, nodeOrderRight, edgeOrderRight, edgeOrderLeft;
		
		/** Current edge-level comparators. */
		private Comparator activeLeft, activeRight;
		/** Current graph. */
		private GraphModel graph;
		/** Current layers. */
		private NodeList2[] layers;
		/** Layer indices for individual nodes (negative = dummy node). */
		private int[] nodeLayer;
		/** Position indices for individual nodes. */
		private int[] positions;
		/** An optional array of order classes. */
		int[] fixedOrder;
		/** Maximum index in `fixedOrder'. */
		int maxFixed;
		/** Comparator for `fixedOrder'. */
		Comparator fixedComparator;
		/** External order handler. */
		private CrossingRestriction externalHelper;
		/** Comparator from the external helper. */
		private Comparator restrictionComparator;
		/** Layout-time constraint helper. */
		private ConstraintStrategy strategy;
		/** Styles for all nodes. */
		private ElementStyle[] edgeStyles;
		
		/** Pivot mode: random layer in the first half. */
		private static final int MODE_NONE = 0;
		/** Pivot mode: random layer in the second half. */
		private static final int MODE_RANDOM = 1;
		/** Pivot mode: any random layer. */
		private static final int MODE_FULL = 2;
	
		/** Enables optimization. */
		public void setEnabled(boolean b) {
				enabled = b;
		}
		
		/** Tells if optimization is enabled. */
		public boolean getEnabled() {
				return enabled;
		}
		
		/** Sets to sweep all parts. */
		public void setFullSweep(boolean b) {
				fullSweep = b;
		}
	
		/** Tells if sweeping "everything". */
		public boolean getFullSweep() {
				return fullSweep;
		}
	
		/** Sets the order key heuristic. */
		public void setHeuristic(byte b) {
				if(b != HEURISTIC_BARYCENTER && b != HEURISTIC_MEDIAN)
						throw new IllegalArgumentException();
				heuristic = b;
		}
		
		/** Gets the order key heuristic. */
		public byte getHeuristic() {
				return heuristic;
		}
		
		/** Gets the global-optimization time limit [ms]. */
		public long getTimeLimit() {
				return timeLimit;
		}
		
		/** Gets the number of global optimization iterations. */
		public int getIterations() {
				return iterations;
		}
		
		/** Sets the number of global optimization iterations. */
		public void setIterations(int loops) {
				iterations = loops;
		}
		
		/** Sets the global-optimization time limit [ms]. */
		public void setTimeLimit(long limit) {
				timeLimit = limit;
		}
		
		/** Sets up edge level data and creates the builder. */
		private GraphBuilder createSolver(GraphModel g, BlockGraph b, Analysis a, int[] layerOrder, int[] layerIndex) {
				levelA = new byte[g.getEdgeIndexLimit()];
				// Every edge starts as SIDE_UNSET with weight 0 until the builder fills them in.
				Arrays.fill(levelA, SIDE_UNSET);
				weightA = new int[g.getEdgeIndexLimit()];
				levelB = new byte[g.getEdgeIndexLimit()];
				Arrays.fill(levelB, SIDE_UNSET);
				weightB = new int[g.getEdgeIndexLimit()];
				return GraphBuilder.createFromModel(g, b, a, layerIndex, layerOrder, levelA, weightA, levelB, weightB, SIDE_RIGHT, SIDE_NONE);
		}
		
		/** Randomizes node keys and edge order. */
		private void randomizeOrder(Graph g, final Random2 rnd) {
				NodeIterator it = g.nodes();
				while(it.hasNext()) {
						// Random int keys are stored as floats. Each edge is then ordered by the
						// key of its far endpoint.
						nodePositions[it.next().index()] = (float)rnd.nextInt();
						it.advance();
				}
				g.setEdgeOrders(
					new Comparator() {
							public int compare(Object p1, Object p2) {
									return Float.compare(nodePositions[ ((Edge)p1).target().index() ],
											   nodePositions[ ((Edge)p2).target().index() ]);
							}
						},
					new Comparator() {
							public int compare(Object p1, Object p2) {
									return Float.compare(nodePositions[ ((Edge)p1).source().index() ],
											   nodePositions[ ((Edge)p2).source().index() ]);
							}
						}
				);
		}
		
		/** Returns total number of edge crossings. */
		private int totalCrossings() {
				setComparators(graph, activeLeft, activeRight);
				int ret = 0;
				for(int a = layers.length-1; a > 0; a--)
						ret += pairCrossings(layers[a-1], layers[a]);
				return ret;
		}
		
		/** Returns number of crossings, given two adjacent node layers. */
		private int pairCrossings(NodeList2 l1, NodeList2 l2) {
				ListCell cell1 = l1.getHead(), cell2 = l2.getHead();
				
				// Edge cells carry state (a non-null value means the edge is active), so the lists
				// must start empty for each layer pair.
				tmpLayerA.clear(); tmpLayerB.clear();
				tmpLayerC.clear(); tmpLayerD.clear();
				
				int ret = 0;
				for(; cell1 != null && cell2 != null; cell1 = cell1.getNext(), cell2 = cell2.getNext())
						ret += countLeftCrossings((Node2)cell1.getValue(), tmpLayerA, tmpLayerC, tmpLayerB) +
							   countRightCrossings((Node2)cell2.getValue(), tmpLayerB, tmpLayerD, tmpLayerA);
				
				for(; cell1 != null; cell1 = cell1.getNext())
						ret += countLeftCrossings((Node2)cell1.getValue(), tmpLayerA, tmpLayerC, tmpLayerB);
				for(; cell2 != null; cell2 = cell2.getNext())
						ret += countRightCrossings((Node2)cell2.getValue(), tmpLayerB, tmpLayerD, tmpLayerA);
				
				return ret;
		}
		
		/** Per-level counters used while counting crossings. */
		final int[] bucketCounts = new int[4];
		
		/** Counts crossings contributed by the incoming edges of a node. */
		private int countLeftCrossings(Node2 v, NodeList2 list1, NodeList2 list2, NodeList2 list3) {
				int p = positions[v.index()];
				// bucketCounts[level+2] counts edges opened at this node per level: UNSET→0,
				// LEFT→1, NONE→2, RIGHT→3. It is reset for every node.
				int deg = bucketCounts[3] = bucketCounts[2] = bucketCounts[1] = bucketCounts[0] = 0;
				for(Edge e1 = v.firstIncoming(); e1 != null; e1 = e1.nextIncoming()) {
						int idx = e1.index();
						ListCell cell1 = cells[idx];
						// The first sighting of an edge opens it and stores it in its cell; the
						// second sighting closes it and sets the cell back to null.
						if(cell1.getValue() == null) {
								// Edge becomes active
								ListCell cell3;
								if(nodeLayer[e1.source().index()] < 0) {
										// Source is dummy: place the continuing edge onto list2
										Edge e2 = e1.nextOutgoing() == null ? e1.firstOutgoing(): e1.nextOutgoing();
										list2.append(cell3 = cells[e2.index()]);
										cell3.setValue(e2);
								} else {
										// Regular source node
										deg += list2.size();
										// Insert edge into list3
										list3.append(cell1);
										cell1.setValue(e1);
								}
								// Add to statistics
								++bucketCounts[levelA[idx]+2];
						} else if(nodeLayer[e1.source().index()] < 0) {
								// Edge from a dummy node ends here
								list2.remove(cell1);
								cell1.setValue(null);
								// Everything behind it gets crossed
								for(ListCell cell = cell1.getNext(); cell != null; cell = cell.getNext())
										++deg;
						} else {
								// Edge is no longer active
								list1.remove(cell1);
								cell1.setValue(null);
								if(weightA[idx] > 0) {
										// Weighted edge: everything before it gets crossed
										for(ListCell cell = cell1.getPrev(); cell != null; cell = cell.getPrev())
												++deg;
										deg += list3.size()+list2.size();
								} else {
										// Counts earlier active edges whose far node lies right of
										// v. With a set level, it also counts edges on a higher
										// level. The guard is needed because SIDE_UNSET (-2) would
										// compare below every real level.
										byte lv = levelA[idx];
										for(ListCell cell = cell1.getPrev(); cell != null; cell = cell.getPrev()) {
												Edge e2 = (Edge)cell.getValue();
												// Count edges to the right or on a higher level
												if(positions[e2.target().index()] > p || lv != SIDE_UNSET && levelA[e2.index()] > lv)
														++deg;
										}
										deg += list3.size()+list2.size();
										// Rectify crossings along edges of the same level
										switch(lv) {
										case SIDE_LEFT: deg -= bucketCounts[1]; break;
										case SIDE_NONE: deg -= bucketCounts[2]; break;
										case SIDE_RIGHT: deg -= bucketCounts[3]; break;
										}
								}
						}
				}
				return deg;
		}
		
		/** Counts crossings contributed by the outgoing edges of a node. */
		private int countRightCrossings(Node2 v, NodeList2 list1, NodeList2 list2, NodeList2 list3) {
				int p = positions[v.index()];
				int deg = bucketCounts[3] = bucketCounts[2] = bucketCounts[1] = bucketCounts[0] = 0;
				for(Edge e1 = v.firstOutgoing(); e1 != null; e1 = e1.nextOutgoing()) {
						int idx = e1.index();
						ListCell cell1 = cells[idx];
						if(cell1.getValue() == null) {
								// Edge becomes active
								ListCell cell3;
								if(nodeLayer[e1.target().index()] < 0) {
										// Target is dummy: place the continuing edge onto list2
										Edge e2 = e1.nextIncoming() == null ? e1.firstIncoming(): e1.nextIncoming();
										list2.append(cell3 = cells[e2.index()]);
										cell3.setValue(e2);
								} else {
										// Regular target node
										deg += list2.size();
										// Insert edge into list3
										list3.append(cell1);
										cell1.setValue(e1);
								}
								// Add to statistics
								++bucketCounts[levelB[idx]+2];
						} else if(nodeLayer[e1.target().index()] < 0) {
								// Edge to a dummy node ends here
								list2.remove(cell1);
								cell1.setValue(null);
								// Everything behind it gets crossed
								for(ListCell cell = cell1.getNext(); cell != null; cell = cell.getNext())
										++deg;
						} else {
								// Edge is no longer active
								list1.remove(cell1);
								cell1.setValue(null);
								if(weightB[idx] > 0) {
										// Weighted edge: everything before it gets crossed
										for(ListCell cell = cell1.getPrev(); cell != null; cell = cell.getPrev())
												++deg;
										deg += list3.size()+list2.size();
								} else {
										byte lv = levelB[idx];
										for(ListCell cell = cell1.getPrev(); cell != null; cell = cell.getPrev()) {
												Edge e2 = (Edge)cell.getValue();
												// Count edges to the right or on a higher level
												if(positions[e2.source().index()] > p || lv != SIDE_UNSET && levelB[e2.index()] > lv)
														++deg;
										}
										deg += list3.size()+list2.size();
										// Rectify crossings along edges of the same level
										switch(lv) {
										case SIDE_LEFT: deg -= bucketCounts[1]; break;
										case SIDE_NONE: deg -= bucketCounts[2]; break;
										case SIDE_RIGHT: deg -= bucketCounts[3]; break;
										}
								}
						}
				}
				return deg;
		}
		
		/** Sweeps the whole graph. */
		private byte sweepAll(int[] order) {
				return sweepRange(0, layers.length-1, order);
		}
		
		/** Sweeps a range of layers. */
		private byte sweepRange(int startLayer, int endLayer, int[] order) {
				byte result = 0;
				
				// startLayer > endLayer selects a right-to-left sweep; sweepAll always goes left
				// to right.
				if(startLayer <= endLayer) {
						// sweep left-to-right
						
						byte fact;
						boolean haveFlag = true;
						
						// The pre-decrement allows at most 19 rounds. haveFlag is overwritten per
						// layer, so only the last layer swept decides whether another round
						// follows.
						for(int itCounter = 20; haveFlag && --itCounter > 0;) {
								haveFlag = false;
								for(int a4 = startLayer; a4 <= endLayer; a4++) {
										NodeList2 layer = layers[a4];
										// Assign edge-level comparators, then sweep
										applyComparators(layer, edgeOrderLeft, edgeOrderRight);
										fact = sweepLayer(layer, true, true, order);
										haveFlag = (fact & FLAG_CHANGED) != 0;
										// Add to results
										result |= fact;
								}
						}
				} else {
						// sweep right-to-left
						
						byte fact;
						boolean haveFlag = true;
						
						for(int itCounter = 20; haveFlag && --itCounter > 0;) {
								haveFlag = false;
								for(int a4 = startLayer; a4 >= endLayer; a4--) {
										NodeList2 layer = layers[a4];
										// Assign edge-level comparators, then sweep
										applyComparators(layer, edgeOrderLeft, edgeOrderRight);
										fact = sweepLayer(layer, true, true, order);
										haveFlag = (fact & FLAG_CHANGED) != 0;
										// Add to results
										result |= fact;
								}
						}
				}
				
				// Done
				return result;
		}
		
		/** Sweeps a layer, arranging nodes. */
		private byte sweepLayer(NodeList2 layer, boolean a, boolean b, int[] order) {
				// Invoke auxiliary routines
				return (byte)(swapLeftPass(layer, a, b, order) | swapRightPass(layer, a, b, order));
		}
		
			/** Swap flags: a swap involved nodes with incoming edges. */
			private static final byte FLAG_SWAP_LEFT = (byte)(1<<1 | 1<<0), FLAG_SWAP_RIGHT = (byte)(1<<0);
			/** A swap involved nodes with outgoing edges. */
			private static final byte FLAG_TIE = (byte)(1<<1);
			/** A swap reduced the number of inversions. */
			private static final byte FLAG_CHANGED = (byte)(1<<2);
		
		/** Swaps pairs of neighboring nodes, iterating right. */
		private byte swapLeftPass(NodeList2 layer, boolean a, boolean b, int[] order) {
				// Bit 2 is set only by swaps that cut inversions; equal-inversion swaps chosen via
				// crossingDelta leave it clear. Bit 1 means a swapped node has outgoing edges, bit
				// 0 incoming edges.
				boolean c = false;
				boolean flag2 = false, flag3 = false;
				
				// Iterate right
				ListCell cell = layer.getHead();
				for(int a5 = 0; a5 < layer.size()-1; a5++) {
						ListCell cell1 = cell; cell = cell1.getNext();
						Node2 v = (Node2)cell1.getValue(), w = (Node2)cell.getValue();
						// Check constraints
						if(fixedOrder != null) {
								int j1 = fixedOrder[v.index()], j2 = fixedOrder[w.index()];
								if(j1 >= 0 && j2 >= 0 && j1 != j2)
										continue;
						} else if(externalHelper != null && externalHelper.forbids(graph, v, w))
								continue;
						// Don't crossmix edges across group IDs
						if(strategy.isConstrained()) {
								// Under constraints, only nodes with styles in the same group may
								// swap, and kinds 12 and 13 never move.
								if(edgeStyles[w.index()] == null || edgeStyles[v.index()] == null || edgeStyles[v.index()].getGroupId() != edgeStyles[w.index()].getGroupId())
										continue;
								byte t1 = edgeStyles[v.index()].getKind(), t2 = edgeStyles[w.index()].getKind();
								if(t1 == 12 || t1 == 13 || t2 == 12 || t2 == 13)
										continue;
						}
								
						// Measure edge crossings
						int c1 = 0, c2 = 0;
						// a covers the outgoing side and b the incoming side. With one side only
						// and c1 == 0, c2 stays 0, so the pair falls through to the crossingDelta
						// test.
						if(a) {
								c1 = countInversionsRight(v, w, order);
								if(b || c1 > 0)
										c2 = countInversionsRight(w, v, order);
						}
						if(b) {
								c1 += countInversionsLeft(v, w, order);
								if(a || c1 > 0)
										c2 += countInversionsLeft(w, v, order);
						}
						// Keep the current order if it has fewer inversions
						if(c1 < c2)
								continue;
						
						if(c1 > c2) {
								// Swap reduces inversions
								c = true;
								// The order values and list cells are swapped together, so
								// positions keep matching list order. Then both nodes' edge lists
								// are re-sorted.
								int t = order[v.index()];
								order[v.index()] = order[w.index()];
								order[w.index()] = t;
								cell.setValue(v);
								cell1.setValue(w);
								if(v.incomingCount() > 0 || w.incomingCount() > 0)
										flag2 = true;
								if(v.outgoingCount() > 0 || w.outgoingCount() > 0)
										flag3 = true;
								updateCellOrder(v, a?edgeOrderLeft:null, b?edgeOrderRight:null, true);
								updateCellOrder(w, a?edgeOrderLeft:null, b?edgeOrderRight:null, false);
						} else {
								// Check resulting crossings...
								int c3 = crossingDelta(v, w, true, true, order);
								int c4 = crossingDelta(w, v, true, true, order);
								// Equal deltas still swap when both sides are optimized.
								if(c4 < c3 || c4 == c3 && a && b) {
										// Perform swap if this doesn't result in more crossings
										int t = order[v.index()];
										order[v.index()] = order[w.index()];
										order[w.index()] = t;
										cell.setValue(v);
										cell1.setValue(w);
										if(v.incomingCount() > 0 || w.incomingCount() > 0)
												flag2 = true;
										if(v.outgoingCount() > 0 || w.outgoingCount() > 0)
												flag3 = true;
										updateCellOrder(v, a?edgeOrderLeft:null, b?edgeOrderRight:null, true);
										updateCellOrder(w, a?edgeOrderLeft:null, b?edgeOrderRight:null, false);
								}
						}
				}
				
				// Done
				return (byte)((c?FLAG_CHANGED:0) | (flag3?FLAG_TIE:0) | (flag2?FLAG_SWAP_RIGHT:0));
		}
		
		/** Swaps pairs of neighboring nodes, iterating left. */
		private byte swapRightPass(NodeList2 layer, boolean a, boolean b, int[] order) {
				boolean c = false;
				boolean flag2 = false, flag3 = false;
				
				// Iterate left
				ListCell cell = layer.getTail();
				for(int a5 = layer.size()-2; a5 >= 0; a5--) {
						ListCell cell1 = cell; cell = cell1.getPrev();
						// v is the left node and w the right, as in swapLeftPass.
						Node2 v = (Node2)cell.getValue(), w = (Node2)cell1.getValue();
						// Check constraints
						if(fixedOrder != null) {
								int j1 = fixedOrder[v.index()], j2 = fixedOrder[w.index()];
								if(j1 >= 0 && j2 >= 0 && j1 != j2)
										continue;
						} else if(externalHelper != null && externalHelper.forbids(graph, v, w))
								continue;
						// Don't crossmix edges across group IDs
						if(strategy.isConstrained()) {
								if(edgeStyles[w.index()] == null || edgeStyles[v.index()] == null || edgeStyles[w.index()].getGroupId() != edgeStyles[v.index()].getGroupId())
										continue;
								byte t1 = edgeStyles[v.index()].getKind(), t2 = edgeStyles[w.index()].getKind();
								if(t1 == 12 || t1 == 13 || t2 == 12 || t2 == 13)
										continue;
						}
						
						// Measure edge crossings
						int c1 = 0, c2 = 0;
						if(a) {
								c1 = countInversionsRight(v, w, order);
								if(b || c1 > 0)
										c2 = countInversionsRight(w, v, order);
						}
						if(b) {
								c1 += countInversionsLeft(v, w, order);
								if(a || c1 > 0)
										c2 += countInversionsLeft(w, v, order);
						}
						// Keep the current order if it has fewer inversions
						if(c1 < c2)
								continue;
						
						if(c1 > c2) {
								// Swap reduces inversions
								c = true;
								int t = order[v.index()];
								order[v.index()] = order[w.index()];
								order[w.index()] = t;
								cell1.setValue(v);
								cell.setValue(w);
								if(v.incomingCount() > 0 || w.incomingCount() > 0)
										flag2 = true;
								if(v.outgoingCount() > 0 || w.outgoingCount() > 0)
										flag3 = true;
								updateCellOrder(v, a?edgeOrderLeft:null, b?edgeOrderRight:null, true);
								updateCellOrder(w, a?edgeOrderLeft:null, b?edgeOrderRight:null, false);
						} else {
								// Check resulting crossings...
								int c3 = crossingDelta(v, w, true, true, order);
								int c4 = crossingDelta(w, v, true, true, order);
								if(c4 < c3 || c4 == c3 && a && b) {
										// Perform swap if this doesn't result in more crossings
										int t = order[v.index()];
										order[v.index()] = order[w.index()];
										order[w.index()] = t;
										cell1.setValue(v);
										cell.setValue(w);
										if(v.incomingCount() > 0 || w.incomingCount() > 0)
												flag2 = true;
										if(v.outgoingCount() > 0 || w.outgoingCount() > 0)
												flag3 = true;
										updateCellOrder(v, a?edgeOrderLeft:null, b?edgeOrderRight:null, true);
										updateCellOrder(w, a?edgeOrderLeft:null, b?edgeOrderRight:null, false);
								}
						}
				}
				
				// Done
				return (byte)((c?FLAG_CHANGED:0) | (flag3?FLAG_TIE:0) | (flag2?FLAG_SWAP_RIGHT:0));
		}
		
		/** Updates edge order for a given node. */
		private void updateCellOrder(Node2 n, Comparator a, Comparator b, boolean forward) {
				// Only the ends of each edge list are compared. The loop re-reads the end after
				// every reattach and stops once the first edge no longer sorts after the last.
				if(forward) {
						// left-to-right
						
						// Update left ordering
						if(a != null && n.outgoingCount() > 1) {
								Edge e1 = n.firstOutgoing(), e2 = n.lastOutgoing();
								while(a.compare(e1, e2) > 0) {
										// Reattach outgoing edge
										if(e2.nextIncoming() != null)
												graph.reattach(e2, e2.nextIncoming(), e1, 1, 1);
										else
												graph.reattach(e2, e2.firstIncoming(), e1, 0, 1);
										e2 = n.lastOutgoing();
								}
						}
						// Update right ordering
						if(b != null && n.incomingCount() > 1) {
								Edge e1 = n.firstIncoming(), e2 = n.lastIncoming();
								while(b.compare(e1, e2) > 0) {
										// Reattach incoming edge
										if(e2.nextOutgoing() != null)
												graph.reattach(e2, e1, e2.nextOutgoing(), 1, 1);
										else
												graph.reattach(e2, e1, e2.firstOutgoing(), 1, 0);
										e2 = n.lastIncoming();
								}
						}
				} else {
						// right-to-left
				
						// Update left ordering
						if(a != null && n.outgoingCount() > 1) {
								Edge e1 = n.lastOutgoing(), e2 = n.firstOutgoing();
								while(a.compare(e2, e1) > 0) {
										// Reattach outgoing edge
										if(e2.nextIncoming() != null)
												graph.reattach(e2, e2.nextIncoming(), e1, 1, 0);
										else
												graph.reattach(e2, e2.firstIncoming(), e1, 0, 0);
										e2 = n.firstOutgoing();
								}
						}
						// Update right ordering
						if(b != null && n.incomingCount() > 1) {
								Edge e1 = n.lastIncoming(), e2 = n.firstIncoming();
								while(b.compare(e2, e1) > 0) {
										// Reattach incoming edge
										if(e2.nextOutgoing() != null)
												graph.reattach(e2, e1, e2.nextOutgoing(), 0, 1);
										else
												graph.reattach(e2, e1, e2.firstOutgoing(), 0, 0);
										e2 = n.firstIncoming();
								}
						}
				}
		}
		
		/** Estimates crossing delta between swapping two nodes. */
		private int crossingDelta(Node2 v1, Node2 v2, boolean a, boolean b, int[] order) {
				int ret = 0;
				
				if(a) {
						// Outgoing side
						ret = countLeftDelta(v1, v2, order);
				}
				if(b) {
						// Incoming side
						ret += countRightDelta(v1, v2, order);
				}
				
				return ret;
		}
		
		/** Sums the relative positions of the nodes reached from `v1' through
			outgoing edges to dummy nodes, leaving out `v2'. */
		private int countLeftDelta(Node2 v1, Node2 v2, int[] order) {
				int ret = 0, oi = order[v1.index()];
				for(Edge e1 = v1.firstOutgoing(); e1 != null; e1 = e1.nextOutgoing()) {
						Node2 vertex1;
						if(nodeLayer[e1.target().index()] < 0) {
								// Dummy edge: get regular node
								if((vertex1 = e1.nextIncoming() == null ? e1.firstIncoming().source(): e1.nextIncoming().source()) != v2) {
										int a1 = order[vertex1.index()] - oi;
										ret += a1 > 0 ? 1: a1 < 0 ? -1: 0; 
								}
						}
				}
				
				// Done
				return ret;
		}
		
		/** Sums the relative positions of the nodes reached from `v1' through
			incoming edges from dummy nodes, leaving out `v2'. */
		private int countRightDelta(Node2 v1, Node2 v2, int[] order) {
				int ret = 0, oi = order[v1.index()];
				for(Edge e1 = v1.firstIncoming(); e1 != null; e1 = e1.nextIncoming()) {
						Node2 vertex1;
						if(nodeLayer[e1.source().index()] < 0) {
								// Dummy edge: get regular node
								if((vertex1 = e1.nextOutgoing() == null ? e1.firstOutgoing().target(): e1.nextOutgoing().target()) != v2) {
										int a1 = order[vertex1.index()] - oi;
										ret += a1 > 0 ? 1: a1 < 0 ? -1: 0; 
								}
						}
				}
				
				// Done
				return ret;
		}
		
		/** Counts inversions between the incoming edges of v1 and v2. */
		private int countInversionsLeft(Node2 v1, Node2 v2, int[] order) {
				Edge e1 = v1.firstIncoming(), e2 = v2.firstIncoming();
				int ret = 0, cross = 0;
				while(e1 != null && e2 != null) {
						Node2 vertex1, vertex2;
						
						boolean before = true;
						if(nodeLayer[e1.source().index()] < 0) {
								// e1 is coming from a dummy node
								Edge edg1 = e1.nextOutgoing() == null ? e1.firstOutgoing() : e1.nextOutgoing();
								// An edge whose dummy leads straight back to the other node of the
								// pair is skipped, because that edge changes with the swap itself
								// and is not an inversion.
								if((vertex1 = edg1.target()) == v2) {
										e1 = e1.nextIncoming();
										continue;
								}
								int a1 = order[vertex1.index()], a2 = order[v1.index()];
								before = a1 < a2;
								if(nodeLayer[e2.source().index()] < 0) {
										// e1 and e2 are coming from a dummy node
										Edge edg2 = e2.nextOutgoing() == null ? e2.firstOutgoing() : e2.nextOutgoing();
										if((vertex2 = edg2.target()) == v1) {
												e2 = e2.nextIncoming();
												continue;
										}
										int b1 = order[vertex2.index()], b2 = order[v2.index()];
										boolean back = b1 < b2;
										// When both edges come through dummies and point the same
										// way, the far positions decide. Equal far positions fall
										// back to level, then weight. SIDE_UNSET on either edge,
										// or a zero weight, leaves the edge from v1 first.
										if(back == before)
												before = a1 - b1 == 0 ?
												(levelA[edg1.index()] == SIDE_UNSET || levelA[edg2.index()] == SIDE_UNSET ||
												 levelA[edg1.index()] >= levelA[edg2.index()] &&
												 (levelA[edg1.index()] != levelA[edg2.index()] ||
												 weightA[edg1.index()] == 0 || weightA[edg2.index()] == 0 ||
												 weightA[edg1.index()] >= weightA[edg2.index()])):
												a1 - b1 > 0;
								}
						} else if(nodeLayer[e2.source().index()] < 0) {
								// Only e2 is coming from a dummy node
								Edge edg2 = e2.nextOutgoing() == null ? e2.firstOutgoing() : e2.nextOutgoing();
								if((vertex2 = edg2.target()) == v1) {
										e2 = e2.nextIncoming();
										continue;
								}
								// The edge from v1 counts as before only when e2's far node lies
								// at or after v1's own position.
								before = order[vertex2.index()] >= order[v1.index()];
						} else {
								// Both edges are regular
								int a1 = order[e1.source().index()], a2 = order[e2.source().index()];
								// Equal source positions are ordered by levelB, then by weightB.
								// An unset level or a zero weight leaves e1 first, so ties never
								// add an inversion.
								if(a1 == a2)
										before = levelB[e1.index()] == SIDE_UNSET || levelB[e2.index()] == SIDE_UNSET ||
												levelB[e1.index()] <= levelB[e2.index()] &&
												(levelB[e1.index()] != levelB[e2.index()] ||
												weightB[e1.index()] == 0 || weightB[e2.index()] == 0 ||
												weightB[e1.index()] <= weightB[e2.index()]);
								else
										before = a1 < a2;
						}
						
						// Merge step: advance the edge that comes first
						if(before) {
								ret += cross;
								e1 = e1.nextIncoming();
						} else {
								++cross;
								e2 = e2.nextIncoming();
						}
				}
				// Remaining edges of v1 cross all counted edges of v2
				if(cross > 0)
						for(; e1 != null; e1 = e1.nextIncoming()) {
								if(nodeLayer[e1.source().index()] < 0 &&
								   (e1.nextOutgoing() == null ? e1.firstOutgoing() : e1.nextOutgoing()).target() == v2)
										continue;
								ret += cross;
						}
				// Done
				return ret;
		}
		
		/** Counts inversions between the outgoing edges of v1 and v2. */
		private int countInversionsRight(Node2 v1, Node2 v2, int[] order) {
				Edge e1 = v1.firstOutgoing(), e2 = v2.firstOutgoing();
				int ret = 0, cross = 0;
				while(e1 != null && e2 != null) {
						Node2 vertex1, vertex2;
						
						boolean before = true;
						// Mirror of countInversionsLeft on outgoing edges, with the roles of
						// levelA/weightA and levelB/weightB swapped.
						if(nodeLayer[e1.target().index()] < 0) {
								// e1 is going to a dummy node
								Edge edg1 = e1.nextIncoming() == null ? e1.firstIncoming() : e1.nextIncoming();
								if((vertex1 = edg1.source()) == v2) {
										e1 = e1.nextOutgoing();
										continue;
								}
								int a1 = order[vertex1.index()], a2 = order[v1.index()];
								before = a1 < a2;
								if(nodeLayer[e2.target().index()] < 0) {
										// e1 and e2 are going to a dummy node
										Edge edg2 = e2.nextIncoming() == null ? e2.firstIncoming() : e2.nextIncoming();
										if((vertex2 = edg2.source()) == v1) {
												e2 = e2.nextOutgoing();
												continue;
										}
										int b1 = order[vertex2.index()], b2 = order[v2.index()];
										boolean back = b1 < b2;
										if(back == before)
												before = a1 - b1 == 0 ?
												(levelB[edg1.index()] == SIDE_UNSET || levelB[edg2.index()] == SIDE_UNSET ||
												 levelB[edg1.index()] >= levelB[edg2.index()] &&
												 (levelB[edg1.index()] != levelB[edg2.index()] ||
												 weightB[edg1.index()] == 0 || weightB[edg2.index()] == 0 ||
												 weightB[edg1.index()] >= weightB[edg2.index()])):
												a1 - b1 > 0;
								}
						} else if(nodeLayer[e2.target().index()] < 0) {
								// Only e2 is going to a dummy node
								Edge edg2 = e2.nextIncoming() == null ? e2.firstIncoming() : e2.nextIncoming();
								if((vertex2 = edg2.source()) == v1) {
										e2 = e2.nextOutgoing();
										continue;
								}
								before = order[vertex2.index()] >= order[v1.index()];
						} else {
								// Both edges are regular
								int a1 = order[e1.target().index()], a2 = order[e2.target().index()];
								if(a1 == a2)
										before = levelA[e1.index()] == SIDE_UNSET || levelA[e2.index()] == SIDE_UNSET ||
												levelA[e1.index()] <= levelA[e2.index()] &&
												(levelA[e1.index()] != levelA[e2.index()] ||
												weightA[e1.index()] == 0 || weightA[e2.index()] == 0 ||
												weightA[e1.index()] <= weightA[e2.index()]);
								else
										before = a1 < a2;
						}
						
						// Merge step: advance the edge that comes first
						if(before) {
								ret += cross;
								e1 = e1.nextOutgoing();
						} else {
								++cross;
								e2 = e2.nextOutgoing();
						}
				}
				// Remaining edges of v1 cross all counted edges of v2
				if(cross > 0)
						for(; e1 != null; e1 = e1.nextOutgoing()) {
								if(nodeLayer[e1.target().index()] < 0 &&
								   (e1.nextIncoming() == null ? e1.firstIncoming() : e1.nextIncoming()).source() == v2)
										continue;
								ret += cross;
						}
				// Done
				return ret;
		}
		
		/** Applies crossing optimization heuristic. */
		public void apply(GraphModel gr, BlockGraph bg, Analysis a, RegisterSink sink) {
				strategy = (ConstraintStrategy)gr.getData(DataKeys.CONSTRAINT_STRATEGY).create(gr);
				externalHelper = (CrossingRestriction)gr.getData(DataKeys.CROSSING_RESTRICTION).create(gr);
				
				layers = new NodeList2[bg.getLayerCount()];
				
				int m = 0;
				List dummies = new ArrayList();
				int nb = 0;
				{
						NodeIterator it = gr.nodes();
						while(it.hasNext()) {
								nb += a.getNodePortData(it.next()).getEdgeCount();
								it.advance();
						}
				}
				
				// Store layer indices for all nodes (and dummies)
				nodeLayer = new int[gr.getNodeIndexLimit()+nb/2];
				positions = new int[gr.getNodeIndexLimit()+nb/2];
				// edgeStyles is only allocated under constraints, and the swap passes only read it
				// in that case.
				if(strategy.isConstrained()) {
						edgeStyles = new ElementStyle[gr.getNodeIndexLimit()+nb/2];
						NodeIterator it = gr.nodes();
						while(it.hasNext()) {
								ElementStyle style = a.getNodePortData(it.next());
								edgeStyles[it.next().index()] = style;
								it.advance();
						}
				}
				
				for(int a4 = 0; a4 < bg.getLayerCount(); a4++) {
						// Obtain next node layer
						NodeList2 layer = (layers[a4] = new NodeList2());
						int a2 = 0;
						for(ListCell cell = bg.getLayer(a4).getNodes().getHead(); cell != null; cell = cell.getNext()) {
								Node2 node = (Node2)cell.getValue();
								ElementStyle ed = a.getNodePortData(node);
								// Discover (hyper-)edges, introduce dummy nodes
								if(ed.getEdgeCount() > 0)
										// Create a dummy node for each edge ending at this node
										for(ListCell cell2 = ed.getEdgeList(); cell2 != null; cell2 = cell2.getNext()) {
												Edge e1 = (Edge)cell2.getValue();
												EdgeFlags flags = a.getEdgePortData(e1);
												if(e1.target() != node)
														continue;
												Node2 dummy = gr.createNode();
												dummies.add(dummy);
												int max;
												if(flags.isHeadSide()) {
														sink.connect(dummy, node, e1, false, true);
														sink.attach(dummy, e1.source(), e1, false, true);
														max = Math.max(m, e1.source().outgoingCount());
												} else {
														sink.attach(node, dummy, e1, true, false);
														sink.connect(e1.source(), dummy, e1, true, false);
														max = Math.max(m, e1.source().incomingCount());
												}
												// Tracks the degree bound for sortBuffer, never
												// below 2.
												m = Math.max(2, max);
												positions[dummy.index()] = -1;
												// Dummies store -(layer+1), so layer 0 becomes -1.
												// Every method tells dummies apart by a negative
												// nodeLayer.
												nodeLayer[dummy.index()] = -(a4+1);
										}
								// Analyze node
								m = Math.max(m, Math.max(node.outgoingCount(), node.incomingCount()));
								layer.addNode(node);
								positions[node.index()] = a2++;
								nodeLayer[node.index()] = a4;
						}
				}
				
				// Init comparator info
				tmpLayerA = new NodeList2(); tmpLayerB = new NodeList2();
				tmpLayerC = new NodeList2(); tmpLayerD = new NodeList2();
				// Sized after the dummies have been created. sortLayer and applyOrder need room
				// for a whole layer.
				nodeBuffer = new Node2[gr.getNodeCount()];
				nodePositions = new float[gr.getNodeIndexLimit()];
				cells = new ListCell[gr.getEdgeCapacity()];
				{
						NodeList2 srcLayer = new NodeList2();
						// One detached cell per edge index, with null value meaning inactive. The
						// crossing counter appends and removes these cells.
						for(int a2 = gr.getEdgeCapacity()-1; a2 >= 0; a2--) {
								cells[a2] = srcLayer.addCell(null);
								srcLayer.removeHead();
						}
				}
				// m is the largest node degree seen (at least 2). medianKey writes one sortBuffer
				// entry per incident edge, so this bound must cover every degree.
				sortBuffer = new float[m+2];
				nodeKeyComparator = new PositionComparator(nodePositions);
				
				// Fixed order classes take precedence, and the external helper is used only
				// without them. keyScale and keyOffset exist only in the helper branch.
				if(applyFixedPositions(gr, layers, a)) {
						// Set up position info
						fixedComparator = new GraphBuilder.IndexComparator(fixedOrder);
						// Enforce `fixedOrder' entries
						for(int a4 = 0; a4 < layers.length; a4++)
								sortLayer(layers[a4], positions, fixedComparator);
				} else if(externalHelper != null) {
						keyScale = new int[gr.getNodeIndexLimit()];
						keyOffset = new int[gr.getNodeIndexLimit()];
						externalHelper.init(gr, a, false);
						externalHelper.computeBounds(gr, keyOffset, keyScale);
						restrictionComparator = externalHelper.createComparator(gr, layers, positions);
						// Enforce comparator conditions
						for(int a4 = 0; a4 < layers.length; a4++)
								sortLayer(layers[a4], positions, restrictionComparator);
				}
				
				graph = gr;
				try {
						// Obtain initial solution
						GraphBuilder builder = createSolver(gr, bg, a, positions, nodeLayer);
						nodeOrderLeft = builder.sideways(false);
						nodeOrderRight = builder.sideways(true);
						edgeOrderRight = builder.vertical(true);
						edgeOrderLeft = builder.vertical(false);
						activeLeft = nodeOrderLeft; activeRight = nodeOrderRight;
						
						// The deadline is checked only before each iteration, so the iteration in
						// progress may run past it.
						long time1 = System.currentTimeMillis()+getTimeLimit();
						int[] order;
						final Random2 rnd = new Random2(666L);
						
						// Try to arrange the nodes using DFS
						rebalanceLayers(gr, layers, positions, null);
						strategy.applyLayers(layers, positions, true);
						order = new int[positions.length];
						int p1 = evaluateCrossings(rnd);
						// Store the current order
						copyOrder(positions, order);
						
						if(System.currentTimeMillis() < time1 && p1 > 0) {
								// Attempt global sifting heuristic
								for(int a2 = 0; a2 < iterations && p1 > 0 && System.currentTimeMillis() < time1; a2++) {
										// Alternate between DFS runs and random keys
										if((a2 & 3) < 2) {
												rebalanceLayers(gr, layers, positions, rnd);
										} else {
												if(fixedOrder != null) {
														for(int a4 = 0; a4 < nodePositions.length; a4++) {
																int j1;
																if((j1 = fixedOrder[a4]) < 0)
																		nodePositions[a4] = 2*(maxFixed+1)*rnd.nextFloat(); // rather large range
																else
																		nodePositions[a4] = (j1+1)*2+rnd.nextFloat(); // rather narrow range
														}
												} else if(externalHelper != null) {
														for(int a4 = 0; a4 < nodePositions.length; a4++)
																nodePositions[a4] = keyOffset[a4]+keyScale[a4]*rnd.nextFloat();
												} else
														/* perform random sort */ for(int a4 = 0; a4 < nodePositions.length; a4++)
														nodePositions[a4] = rnd.nextFloat();
												// Sort all layers according to this new local order
												for(int a4 = 0; a4 < layers.length; a4++)
														sortLayer(layers[a4], positions, nodeKeyComparator);
										}
										
										strategy.applyLayers(layers, positions, true);
										int p2 = evaluateCrossings(rnd);
										// Only a strict improvement replaces the stored best
										// order, which is reinstated before the final sweep.
										if(p2 < p1) {
												copyOrder(positions, order);
												p1 = p2;
										}
								}
						
								restoreOrder(order);
						}
						
						// Final sweep over all layers
						if(enabled)
								sweepAll(positions);
				} finally {
						// Restore constrained order
						if(fixedComparator != null) {
								for(int a4 = 0; a4 < layers.length; a4++)
										sortLayer(layers[a4], positions, fixedComparator);
						} else if(externalHelper != null) {
								// Assign node order within layers
								restrictionComparator = externalHelper.createComparator(gr, layers, positions);
								for(int a4 = 0; a4 < layers.length; a4++)
										sortLayer(layers[a4], positions, restrictionComparator);
								externalHelper.release(gr, a, false);
							}
						
						// Strip dummies, clear up references
						for(int a2 = 0; a2 < dummies.size(); a2++)
								gr.removeNode((Node2)dummies.get(a2));
						graph = null;
						positions = null;
						tmpLayerC = tmpLayerD = null;
						tmpLayerA = tmpLayerB = null;
						nodePositions = null;
						cells = null;
						sortBuffer = null;
						nodeBuffer = null;
						levelA = levelB = null;
						nodeKeyComparator = null;
						weightA = weightB = null;
						nodeOrderLeft = nodeOrderRight = edgeOrderRight = edgeOrderLeft = activeLeft = activeRight = null;
						fixedComparator = null;
						fixedOrder = null;
				}
				
				if(layers != null) {
						// Write the new node order back to the layers
						for(int a4 = 0; a4 < bg.getLayerCount(); a4++)
								bg.getLayer(a4).setStyle(layers[a4]);
						strategy.finishLayout(bg);
				}
				layers = null;
		}
		
		/** Collects the fixed order indices of all nodes. Returns `true' if
			at least one node has an order item and the largest index is
			greater than zero. */
		boolean applyFixedPositions(Graph gr, NodeList2[] layers, Analysis a) {
				int[] order = new int[gr.getNodeIndexLimit()];
				for(int a4 = 0; a4 < order.length; order[a4++] = -1);
				
				int total = 0, mx = -1;
				for(int a2 = 0; a2 < layers.length; a2++) {
						for(ListCell cell = layers[a2].getHead(); cell != null; cell = cell.getNext()) {
								Node2 v = (Node2)cell.getValue();
								OrderedItem oit = a.getNodePortData(v).getOrderedItem();
								if(oit != null)
										++total;
								else
										continue;
								int j = oit.getIndex();
								order[v.index()] = j;
								mx = Math.max(mx, j);
						}
				}
				
				if(total <= 0 || mx <= 0) {
						fixedOrder = null;
						maxFixed = -1;
						return false;
				}
				
				fixedOrder = order;
				maxFixed = mx;
				return true;
		}
		
		/** Rebalances layers using a DFS. */
		void rebalanceLayers(Graph graph, final NodeList2[] layers, final int[] positions, Random2 rnd) {
				Node2 node = null;
				final ListCell[] cells = new ListCell[graph.getNodeIndexLimit()];
				final int[] layerIndex = new int[graph.getNodeIndexLimit()];
				
				for(int a4 = 0; a4 < layers.length; a4++) {
						NodeList2 layer = layers[a4];
						
						if(node == null)
								node = (Node2)layer.getFirst();
						for(ListCell cell = layer.getHead(); cell != null; cell = cell.getNext()) {
								Node2 no = (Node2)cell.getValue();
								cells[no.index()] = cell;
								// Stored as layer+1 so that the default 0 marks nodes outside
								// every layer. This includes the dummies, which the visitor then
								// skips.
								layerIndex[no.index()] = a4+1;
						}
				}
				
				if(rnd != null) {
						// Pick a random start node
						int counter = rnd.nextInt(graph.getNodeIndexLimit());
						NodeIterator it = graph.nodes();
						while(it.hasNext()) {
								Node2 v = it.next();
								if(counter == 0) {
										node = v;
										break;
								}
								it.advance();
								--counter;
						}
						randomizeOrder(graph, rnd);
						// Positions are zeroed after randomizing; the layer pass below rewrites
						// them.
						Arrays.fill(positions, 0);
				}
				
				// Edge lists are ordered by level before the DFS, so the traversal follows edges
				// in level order.
				graph.setEdgeOrders(
					new GraphBuilder.ByteOrderComparator(levelB),
					new GraphBuilder.ByteOrderComparator(levelA)
				);
				
				DfsVisitor visitor = new DfsVisitor() {
						public void onVisit(Node2 node, int direction) {
								ListCell cell = cells[node.index()];
								int idx = layerIndex[node.index()]-1;
								if(idx >= 0) {
										NodeList2 layer = layers[idx];
										layer.remove(cell);
										// Move the visited node to the end of its layer
										layer.append(cell);
								}
						}
					};
				visitor.setReversed(false);
				visitor.setStrict(true);
				visitor.traverse(graph, node);
				
				// Restores the fixed or helper order and recomputes positions from the new list
				// order.
				if(fixedComparator != null) {
						for(int a4 = 0; a4 < layers.length; a4++)
								sortLayer(layers[a4], positions, fixedComparator);
				} else if(externalHelper != null) {
						restrictionComparator = externalHelper.createComparator(graph, layers, positions);
						for(int a4 = 0; a4 < layers.length; a4++)
								sortLayer(layers[a4], positions, restrictionComparator);
				} else
						for(int a4 = 0; a4 < layers.length; a4++)
								assignIndices(layers[a4], positions);
		}
		
		/** Evaluates a (random) order, using sweeps. */
		private int evaluateCrossings(Random2 rnd) {
				TraversalState.reset();
				
				boolean hadBest = false;
				int cross = Integer.MAX_VALUE, lastCross = Integer.MAX_VALUE;
				int[] order = new int[positions.length];
				// counter1 alternates between 0 and 1, so only MODE_NONE and MODE_RANDOM pivots
				// occur here.
				int counter1 = rnd.nextInt(2);
				int counter2 = 0;
				int worse = 0;
				
				// Stops after two sweeps worse than the best, six sweeps equal to it, or zero
				// crossings.
				while(worse < 2 && counter2 < 6 && cross > 0) {
						// Sweep from a pivot layer chosen by the current mode
						lastCross = sweepFromLayer(counter1, rnd);
						if(lastCross < cross) {
								cross = lastCross;
								hadBest = true;
								copyOrder(positions, order);
						} else if(lastCross > cross)
								++worse;
						else
								++counter2;
						counter1 = (counter1+1)%2;
				}
				
				// Restore the best order if the last sweep was worse
				if(hadBest && lastCross > cross)
						restoreOrder(order);
				
				// Done
				return cross;
		}
		
		/** Assigns edge-level ordering for a node layer. */
		private void applyComparators(NodeList2 layer, Comparator outgoing, Comparator incoming) {
				if(outgoing != null || incoming != null)
						for(ListCell cell = layer.getHead(); cell != null; cell = cell.getNext()) {
								Node2 no = (Node2)cell.getValue();
								if(outgoing != null)
										no.setOutgoingOrder(outgoing);
								if(incoming != null)
										no.setIncomingOrder(incoming);
						}
		}
		
		/** Assigns graph-level ordering. */
		private void setComparators(Graph g, Comparator outgoing, Comparator ing) {
				if(outgoing != null || ing != null)
						g.setEdgeOrders(outgoing, ing);
		}
		
		/** Sweeps leftwards and rightwards starting from a random pivot
			layer, as selected by `sweepMode'. */
		private int sweepFromLayer(int sweepMode, Random random) {
				// Select pivot layer
				int direction = 0;
				// MODE_NONE picks a pivot in the lower half and MODE_RANDOM one in the upper half.
				// Example with 10 layers: 0..4 versus 5..9.
				if(sweepMode == MODE_NONE)
						direction = random.nextInt(layers.length)/2;
				else if(sweepMode == MODE_RANDOM)
						direction = (layers.length+random.nextInt(layers.length))/2;
				else if(sweepMode == MODE_FULL)
						direction = random.nextInt(layers.length);
				strategy.setPivot(direction);
				
				// Perform full sweeps in both directions
				for(int a2 = direction-1; a2 >= 0; a2--)
						sweepBackward(layers, a2, positions);
				for(int a2 = direction+1; a2 < layers.length; a2++)
						sweepForward(layers, a2, positions);
				// Perform one additional sweep at end
				if(enabled && !(strategy.isConstrained() && !fullSweep))
						sweepAll(positions);
				// Done
				return totalCrossings();
		}		
		
		/** Reorders a layer by keys computed from the preceding layer. */
		void sweepForward(NodeList2[] layers, int rank, int[] order) {
				NodeList2 l1 = layers[rank-1], layer = layers[rank];
				int sz1 = l1.size(), sz2 = layer.size();
				// The local maxFixed is the largest key in the layer, starting at 1 so the
				// division below is never by less than 1. The field of the same name is reached as
				// this.maxFixed.
				float maxFixed = 1f;
				
				// Assign preliminary sort keys
				for(ListCell cell = layer.getHead(); cell != null; cell = cell.getNext()) {
						Node2 vertex = (Node2)cell.getValue();
						int it = vertex.index();
						switch(heuristic) {
						case HEURISTIC_BARYCENTER:
								// Barycenter method
								nodePositions[it] = barycenterKey(vertex, sz2, false, sz1, order);
								break;
						case HEURISTIC_MEDIAN:
								// Prioritized median heuristic method
								nodePositions[it] = medianKey(vertex, sz2, false, sz1, order);
								break;
						}
						// Adds a small tie-breaker from the current position, so equal keys keep
						// their present order. Example: sz1 5 and order 3 add 0.003. The term
						// stays below 1 while order < sz1*200.
						nodePositions[it] += (float)order[it] / (sz1*200);
						
						// Optionally enforce order
						if(fixedOrder != null) {
								int fi = fixedOrder[it];
								if(fi < 0) {
										// rather large range
										nodePositions[it] = 2*nodePositions[it]*(this.maxFixed+1);
								} else {
										// rather narrow range
										nodePositions[it] += (fi+1)*(2*(sz1+1));
								}
						}
						
						// Gather preliminary keys
						if(maxFixed < nodePositions[it])
								maxFixed = nodePositions[it];
				}
				
				// Enforce key scale conditions
				if(externalHelper != null) {
						for(ListCell cell = layer.getHead(); cell != null; cell = cell.getNext()) {
								int it = ((Node2)cell.getValue()).index();
								// Normalises the key by the layer maximum and maps it into the
								// helper's band. Example: key 3, maxFixed 6, offset 10, scale 4
								// give 10 + 0.5*4 = 12.
								nodePositions[it] = keyOffset[it]+nodePositions[it]/maxFixed*keyScale[it];
						}
				}
				
				// Sort nodes according to key values
				if(strategy.isConstrained())
						strategy.sortLayerWeighted(layer, rank, nodePositions, order);
				else
						sortLayer(layer, order, nodeKeyComparator);
				
				// Adjacent swaps follow only when enabled, and skipped under constraints unless
				// fullSweep is set. The opposite comparators are then set on l1 for the next step.
				if(enabled && !(strategy.isConstrained() && !fullSweep)) {
						// Arrange left-layer incidents to match this order
						applyComparators(layer, edgeOrderLeft, null);
						sweepLayer(layer, true, false, order);
						// Optimize right-layer next time
						applyComparators(l1, null, nodeOrderRight);
				}
		}
		
		/** Reorders a layer by keys computed from the following layer. */
		void sweepBackward(NodeList2[] layers, int rank, int[] order) {
				NodeList2 l1 = layers[rank+1], layer = layers[rank];
				int sz1 = l1.size(), sz2 = layer.size();
				float maxFixed = 1f;
				
				// Assign preliminary sort keys
				for(ListCell cell = layer.getHead(); cell != null; cell = cell.getNext()) {
						Node2 vertex = (Node2)cell.getValue();
						int it = vertex.index();
						switch(heuristic) {
						case HEURISTIC_BARYCENTER:
								// Barycenter method
								nodePositions[it] = barycenterKey(vertex, sz2, true, sz1, order);
								break;
						case HEURISTIC_MEDIAN:
								// Prioritized median heuristic method
								nodePositions[it] = medianKey(vertex, sz2, true, sz1, order);
								break;
						}
						nodePositions[it] += (float)order[it] / (sz1*200);
						
						// Optionally enforce order
						if(fixedOrder != null) {
								int fi = fixedOrder[it];
								if(fi < 0) {
										// rather large range
										nodePositions[it] = 2*nodePositions[it]*(this.maxFixed+1);
								} else {
										// rather narrow range
										nodePositions[it] += (fi+1)*(2*(sz1+1));
								}
						}
						
						// Gather preliminary keys
						if(maxFixed < nodePositions[it])
								maxFixed = nodePositions[it];
				}
				
				// Enforce key scale conditions
				if(externalHelper != null) {
						for(ListCell cell = layer.getHead(); cell != null; cell = cell.getNext()) {
								int it = ((Node2)cell.getValue()).index();
								nodePositions[it] = keyOffset[it]+nodePositions[it]/maxFixed*keyScale[it];
						}
				}
				
				// Sort nodes according to key values
				if(strategy.isConstrained())
						strategy.sortLayerWeighted(layer, rank, nodePositions, order);
				else
						sortLayer(layer, order, nodeKeyComparator);
				
				if(enabled && !(strategy.isConstrained() && !fullSweep)) {
						// Arrange right-layer incidents to match this order
						applyComparators(layer, null, edgeOrderRight);
						sweepLayer(layer, false, true, order);
						// Optimize left-layer next time
						applyComparators(l1, nodeOrderLeft, null);
				}
		}
		
		/** Computes a prioritized median key. */
		private float medianKey(Node2 u, int sz, boolean useRight, int denom, int[] order) {
				// Collect positions
				int b = 0;
				if(useRight) {
						for(Edge e = u.firstIncoming(); e != null; e = e.nextIncoming(), ++b) {
								Node2 vertex = e.source();
								float val = order[vertex.index()];
								if(levelB != null) {
										int idx;
										switch(levelB[idx = e.index()]) {
										case SIDE_LEFT:
												// A level moves a value by 0.3 and each weight unit
												// by 0.01, so the value stays inside the gap between
												// neighbouring integer positions while the weight
												// adds less than 0.7.
												val -= 0.3f;
												break;
										case SIDE_RIGHT:
												val += 0.3f;
												break;
										}
										// Prioritize by weight (bias)
										val += 0.01f*weightB[idx];
								}
								sortBuffer[b] = val;
						}
				} else {
						for(Edge e = u.firstOutgoing(); e != null; e = e.nextOutgoing(), ++b) {
								Node2 vertex = e.target();
								float val;
								if(nodeLayer[vertex.index()] < 0) {
										Edge e2 = e.nextIncoming() == null ? e.firstIncoming() : e.nextIncoming();
										val = order[e2.source().index()];
										if(levelA != null) {
												int idx;
												switch(levelA[idx = e.index()]) {
												case SIDE_LEFT:
														val -= 0.3f;
														break;
												case SIDE_RIGHT:
														val += 0.3f;
														break;
												}
												val += 0.01f*weightA[idx];
										}
										sortBuffer[b] = val;
								} else {
										val = order[vertex.index()];
										if(levelA != null) {
												int idx;
												switch(levelA[idx = e.index()]) {
												case SIDE_LEFT:
														val -= 0.3f;
														break;
												case SIDE_RIGHT:
														val += 0.3f;
														break;
												}
												val += 0.01f*weightA[idx];
										}
										sortBuffer[b] = val;
								}
						}
				}
				
				// Figure out where to place this vertex
				if(b == 0)
						return ((float)((denom-1) * order[u.index()]) / (sz-1));
				Arrays.sort(sortBuffer, 0, b);
				// Odd b gives the middle value and b == 2 gives the mean. Larger even b gives a
				// point between the two middle values, pulled toward the tighter half. Example:
				// {0,1,5,9} gives lb=1 and rb=4, so (1*4+5*1)/5 = 1.8.
				int m = b >> 1;
				if(b % 2 == 1)
						return sortBuffer[m];
				else if(b == 2)
						return 0.5f*(sortBuffer[0]+sortBuffer[1]);
				else {
						float lb = sortBuffer[m-1]-sortBuffer[0], rb = sortBuffer[b-1]-sortBuffer[m];
						if(lb == 0 && rb == 0)
								return (sortBuffer[m-1]+sortBuffer[m])*0.5f;
						else
								return (sortBuffer[m-1]*rb+sortBuffer[m]*lb) / (lb+rb); // weighted between sortBuffer[m-1] and sortBuffer[m]
				}
		}
		
		/** Computes barycenter key. */
		private float barycenterKey(Node2 a, int sz, boolean useRight, int denom, int[] order) {
				float ret = 0;
				int deg = useRight ? a.incomingCount() : a.outgoingCount();
				if(deg == 0)
						ret = (float)((denom-1) * order[a.index()]) / (sz-1);
				else {
						int idx;
						if(useRight)
								// Use incoming edges
								for(Edge e = a.firstIncoming(); e != null; e = e.nextIncoming()) {
										Node2 vertex = e.source();
										if(nodeLayer[vertex.index()] < 0) {
												Edge e2 = e.nextOutgoing() == null ? e.firstOutgoing() : e.nextOutgoing();
												// Follows the dummy to the node on its other edge
												// and rescales that position by (denom-1)/(sz-1).
												// Level and weight adjustments use the continuing
												// edge, with signs mirrored compared with the
												// direct-edge branch.
												ret += (float)((denom-1) * order[e2.target().index()]) / (sz-1);
												if(levelA != null) {
														switch(levelA[idx = e2.index()]) {
														case SIDE_LEFT:
																ret += 0.3f;
																break;
														case SIDE_RIGHT:
																ret -= 0.3f;
																break;
														}
														ret -= 0.01f*weightA[idx];
												}
										} else {
												ret += order[vertex.index()];
												if(levelB != null) {
														switch(levelB[idx = e.index()]) {
														case SIDE_LEFT:
																ret -= 0.3f;
																break;
														case SIDE_RIGHT:
																ret += 0.3f;
																break;
														}
														ret += 0.01f*weightB[idx];
												}
										}
								}
						else {
								// Use outgoing edges
								for(Edge e = a.firstOutgoing(); e != null; e = e.nextOutgoing()) {
										Node2 vertex = e.target();
										if(nodeLayer[vertex.index()] < 0) {
												Edge e2 = e.nextIncoming() == null ? e.firstIncoming() : e.nextIncoming();
												ret += (float)((denom-1) * order[e2.source().index()]) / (sz-1);
												if(levelB != null) {
														switch(levelB[idx = e2.index()]) {
														case SIDE_LEFT:
																ret += 0.3f;
																break;
														case SIDE_RIGHT:
																ret -= 0.3f;
																break;
														}
														ret -= 0.01f*weightB[idx];
												}
										} else {
												ret += order[vertex.index()];
												if(levelA != null) {
														switch(levelA[idx = e.index()]) {
														case SIDE_LEFT:
																ret -= 0.3f;
																break;
														case SIDE_RIGHT:
																ret += 0.3f;
																break;
														}
														ret += 0.01f*weightA[idx];
												}
										}
								}
						}
						// Calculate barycenter
						ret /= deg;
				}
				return ret;
		}
		
		/** Recomputes node indices. */
		private void assignIndices(NodeList2 layer, int[] order) {
				// Assign X indices to individual nodes in list order
				int idx = 0;
				for(ListCell cell = layer.getHead(); cell != null; cell = cell.getNext())
						order[((Node2)cell.getValue()).index()] = idx++;
		}
	
		/** Saves the currently active set of indices. */
		private void copyOrder(int[] from, int[] to) {
				System.arraycopy(from, 0, to, 0, from.length);
		}
	
		/** Reconstructs an order obtained by calling copyOrder()
			and applies it to the graph. */
		private void restoreOrder(int[] order) {
				copyOrder(order, positions);
		
				// Rearrange each layer according to the restored indices
				for(int a4 = 0; a4 < layers.length; a4++)
						applyOrder(layers[a4], positions);
		}
		
		/** Orders a layer of nodes. */
		private void applyOrder(NodeList2 layer, int[] order) {
				// Place each node at its indexed position
				for(ListCell cell = layer.getHead(); cell != null; cell = cell.getNext()) {
						Node2 vertex = (Node2)cell.getValue();
						nodeBuffer[order[vertex.index()]] = vertex;
				}
				int idx = 0;
				for(ListCell cell = layer.getHead(); cell != null; cell = cell.getNext())
						cell.setValue(nodeBuffer[idx++]);
		}
		
		/** Sorts a single layer, using the provided comparator. */
		private final void sortLayer(NodeList2 layer, int[] order, Comparator c) {
				int idx = 0;
				for(ListCell cell = layer.getHead(); cell != null; cell = cell.getNext())
						nodeBuffer[idx++] = (Node2)cell.getValue();
				// Also rewrites order to 0..size-1 in the new list order.
				Arrays.sort(nodeBuffer, 0, layer.size(), c);
				idx = 0;
				for(ListCell cell = layer.getHead(); cell != null; cell = cell.getNext()) {
						Node2 vertex = nodeBuffer[idx];
						cell.setValue(vertex);
						order[vertex.index()] = idx++;
				}
		}	
		
		/** Compares edges by level/weight of the second set, then by the key
			of the target node, and finally by level/weight of the first set. */
		static class ForwardKeyComparator implements Comparator {
				final byte[] levelsA;
				final byte[] levelsB;
				final int[] weightsA;
				final int[] weightsB;
				final int[] keyA;
				
				ForwardKeyComparator(int[] keyA, byte[] levelsA, int[] weightsA, byte[] levelsB, int[] weightsB) {
						this.keyA = keyA;
						this.levelsA = levelsA;
						this.levelsB = levelsB;
						this.weightsA = weightsA;
						this.weightsB = weightsB;
				}
				
				/** Tells if e1 comes before (&lt;0), after (&gt;0) or equals e2. */
				public int compare(Object o1, Object o2) {
						Edge e1 = (Edge)o1, e2 = (Edge)o2;
						int idx1, idx2;
						
						// Compare levels
						int diff1 = levelsB[idx1 = e1.index()]-levelsB[idx2 = e2.index()];
						if(diff1 != 0)
								return diff1;
						diff1 = weightsB[idx1];
						int diff2 = weightsB[idx2];
						// Weighted edges (weight > 0) come before unweighted ones and, among
						// themselves, by ascending weight.
						if(diff1 > 0) // weighted: come early
								return diff2 > 0 ? diff1-diff2 : -1;
						else if(diff2 > 0) // weighted: come early
								return 1;
						
						// Compare target keys
						diff1 = keyA[e1.target().index()]-keyA[e2.target().index()];
						if(diff1 != 0)
								return diff1;
						// Compare levels
						diff1 = levelsA[idx1]-levelsA[idx2];
						if(diff1 != 0)
								return diff1;
						diff1 = weightsA[idx1];
						diff2 = weightsA[idx2];
						if(diff1 > 0) // weighted: come early
								return diff2 > 0 ? diff1-diff2 : -1;
						else if(diff2 > 0) // weighted: come early
								return 1;
						// Done
						return 0;
				}
		}
		
		/** Compares edges by level/weight of the first set, then by the key
			of the source node, and finally by level/weight of the second set. */
		static final class BackwardKeyComparator implements Comparator {
				final byte[] levelsA;
				final byte[] levelsB;
				final int[] weightsA;
				final int[] weightsB;
				final int[] keyB;
				
				BackwardKeyComparator(int[] keyB, byte[] levelsA, int[] weightsA, byte[] levelsB, int[] weightsB) {
						this.keyB = keyB;
						this.levelsA = levelsA;
						this.levelsB = levelsB;
						this.weightsA = weightsA;
						this.weightsB = weightsB;
				}
				
				/** Tells if e1 comes before (&lt;0), after (&gt;0) or equals e2. */
				public int compare(Object o1, Object o2) {
						Edge e1 = (Edge)o1, e2 = (Edge)o2;
						int idx1, idx2;
						
						// Compare levels
						int diff1 = levelsA[idx1 = e1.index()]-levelsA[idx2 = e2.index()];
						if(diff1 != 0)
								return diff1;
						diff1 = weightsA[idx1];
						int diff2 = weightsA[idx2];
						if(diff1 > 0) // weighted: come early
								return diff2 > 0 ? diff1-diff2 : -1;
						else if(diff2 > 0) // weighted: come early
								return 1;
						
						// Compare source keys
						diff1 = keyB[e1.source().index()]-keyB[e2.source().index()];
						if(diff1 != 0)
								return diff1;
						// Compare levels
						diff1 = levelsB[idx1]-levelsB[idx2];
						if(diff1 != 0)
								return diff1;
						diff1 = weightsB[idx1];
						diff2 = weightsB[idx2];
						if(diff1 > 0) // weighted: come early
								return diff2 > 0 ? diff1-diff2 : -1;
						else if(diff2 > 0) // weighted: come early
								return 1;
						// Done
						return 0;
				}
		}
		
		/** Ranks nodes according to their keys in a float array. */
		static final class PositionComparator implements Comparator {
				final float[] positions;
				
				PositionComparator(float[] a) {
						positions = a;
				}
				
				/* Tells if obj1 before (&lt;0), after (&gt;0) or equal obj2. */
				public int compare(Object obj1, Object obj2) {
						float diff = positions[((Node2)obj1).index()]-positions[((Node2)obj2).index()];
						// Returns the sign rather than a truncated difference, so fractional keys
						// such as 0.003 still separate.
						return diff > 0.0f ? 1: diff < 0.0f ? -1: 0;
				}
		}
}
