package com.welneria.layout.hierarchic.align;

import com.welneria.layout.orient.LayoutKeys2;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.BendFactory;
import com.welneria.obf.layout.base.CostFunction;
import com.welneria.obf.layout.base.Edge;
import com.welneria.obf.layout.base.ListCell;
import com.welneria.obf.layout.base.Node2;
import com.welneria.obf.layout.base.NodeIntMap;
import com.welneria.obf.layout.base.NodeList;
import com.welneria.obf.layout.base.NodeList2;
import com.welneria.obf.layout.base.NodeIterator;
import com.welneria.obf.layout.base.PathCursor;
import com.welneria.obf.layout.base.EdgeMap;
import com.welneria.obf.layout.base.EdgeCursor;
import com.welneria.obf.graph.util.Random2;
import com.welneria.obf.graph.util.ArrayNodeMaps;
import com.welneria.obf.layout.algo.CancelCheck;
import com.welneria.obf.paths.DfsVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClassicLayerSequencer implements LayerSequencer
{
	/**
	 * Layer index of each node; placeNodes files each node into layers at this index, and
	 * layerDistance and movePosition read it again.
	 */
	private NodeIntMap layering;
	/**
	 * Per node index, the most recent scratch-list cell that countNodeCrossings appended for that
	 * node; the next visit of the node scans its list up to and including this cell and then
	 * clears the entry.
	 */
	private ListCell[] pendingCells;
	/**
	 * Slot of each node within its layer, indexed by node index and numbered from 0. Sorting,
	 * swapping, the edge comparators and every crossing counter read it, and relinkLayers expects
	 * the values of each layer to be exactly 0 to size-1.
	 */
	int[] positions;
	
	// utility array for sorting ordered arrays (layers)
	private Node2[] nodeBuffer;
	
	// sort order for positioning
	private float[] weights;
	
	// scratch array for median computations
	private float[] scratchWeights;
	
	// weight ordered positioning
	private Comparator weightOrder;
	
	// in edge ordering for reverse crossing counts
	private Comparator upperNodeComparator;
	
	// out edge ordering for reverse crossing counts
	private Comparator lowerNodeComparator;
	
	//hold graph and layer information
	GraphModel graph;

	/**
	 * Number of layers and one node list per layer. reorderLayerByGroups and computeMoveCost move
	 * cells within a list, while the other steps keep the cells in place and only change the nodes
	 * they hold.
	 */
	int layerCount;
	NodeList[] layers;
	
	// random source for shuffled orderings
	private Random2 random;
	/**
	 * Milliseconds allowed, measured from the startTime recorded in initialize; the limit is only
	 * checked between sweeps and runs, so a run can end somewhat after it.
	 */
	private long timeLimit = 1000;
	private long startTime;
	
	// helper array lists to do crossing counts
	private NodeList2 scratchA, scratchB;
	
	// fixed list cells for each edge to do reverse crossing counts
	private ListCell[] edgeCells;
	/**
	 * Crossing count of the order returned by the last sequenceLayers call.
	 */
	private int crossings;
	private byte weightMode = MODE_AVERAGE;
	private boolean sortingEnabled = false;
	private boolean refinementEnabled = true;
	private boolean reserved = false;
	private static final boolean debugEnabled = false;
	
	/**
	 * Edge classes (CLASS_* values) and optional orders among edges of equal class,
	 * indexed by edge index. The upper arrays describe edges at their source,
	 * the lower arrays edges at their target.
	 **/
	int[] upperEdgeRank;
	int[] lowerEdgeRank;
	/**
	 * An order value of 0 means the edge had no strong hint; strong hints get values from 1
	 * upward, shared by edges with equal coordinates, and the comparators sort edges with an order
	 * before edges without one.
	 */
	int[] upperEdgeOrder;
	int[] lowerEdgeOrder;
	/**
	 * The classes are compared numerically, so MIN sorts before LOW, LOW before NEUTRAL and
	 * NEUTRAL before HIGH; adding 2 maps them onto indices 0 to 3 of categoryCounts.
	 */
	static final int CLASS_MIN = -2;
	static final int CLASS_LOW = -1;
	static final int CLASS_NEUTRAL = 0;
	static final int CLASS_HIGH = 1;
	
	/**
	 * Data key for the group ids of nodes
	 */
	public static final Object GROUP_KEY = "y.layout.hierarchic.ClassicLayerSequencer.GROUP_KEY";
	
	/**
	 * Indicates whether or not to constrain the layer sweeps by group keys.
	 */
	private boolean groupingEnabled = false;
	
	/**
	 * Cached int arrays of group keys, indexed by layer. For each layer, only the keys
	 * shared by several nodes are stored, in ascending order.
	 */
	private int[][] groupKeys;
	
	/**
	 * Cached group ids for all nodes, or Integer.MIN_VALUE if the key of the node is not shared within its layer
	 */
	private int[] groupIds;
	
	/**
	 * Comparators that initialize picks for sorting each node's out edges (upperOrder) and in
	 * edges (lowerOrder) by the positions of their far ends; the crossing counters expect edge
	 * lists in these orders.
	 */
	Comparator upperOrder;
	Comparator lowerOrder;
	
	// initial edge orders
	private Comparator forwardOrder;
	/**
	 * Comparators over positions, used for the initial edge sort in initialize and again after a
	 * random restart in placeNodes.
	 */
	private Comparator backwardOrder;


	/**
	 * When enabled, each layer step of a sweep is followed by adjacent swaps, and each sweep ends
	 * with refineAll over all layers.
	 */
	public void setRefinementEnabled(boolean refine)
	{
		refinementEnabled = refine;
	}
	
	
	public boolean getRefinementEnabled()
	{
		return refinementEnabled;
	}
	
	
	/**
	 * MODE_AVERAGE or MODE_MEDIAN selects how orderLayerFromAbove and orderLayerFromBelow turn
	 * neighbor positions into sort weights.
	 */
	public void setWeightMode(byte weightMode)
	{
		this.weightMode = weightMode;
	}
	
	
	public byte getWeightMode()
	{
		return weightMode;
	}

	
	/**
	 * Enables straightening of chains after the sweeps.
	 */
	public void setSortingEnabled(boolean sortingEnabled)
	{
		this.sortingEnabled = sortingEnabled;
	}
	
	
	public boolean getSortingEnabled()
	{
		return sortingEnabled;
	}
	
	
	/**
	 * Limit in milliseconds for a whole sequenceLayers call, compared with the time elapsed since
	 * initialize.
	 */
	public void setTimeLimit(long limit)
	{
		timeLimit = limit;
	}	
	
	
	/**
	 * When hint classes are present, the count also includes the extra crossings those classes add
	 * at nodes.
	 */
	public int getCrossings()
	{
		return crossings;
	}
	
	/**
	 * Copies the chain straightening, refinement, grouping, time limit
	 * and weight mode settings from another ClassicLayerSequencer.
	 */
	public void copyConfigurationFrom(LayerSequencer source)
	{
		// Settings are copied only when the source is a ClassicLayerSequencer; for any other type
		// the call leaves this object unchanged. maxSweeps is not among the copied values.
		if (source instanceof ClassicLayerSequencer) {
			ClassicLayerSequencer seq =
				(ClassicLayerSequencer) source;
			setSortingEnabled(seq.getSortingEnabled());
			setRefinementEnabled(seq.getRefinementEnabled());
			setGroupingEnabled(seq.getGroupingEnabled());
			setTimeLimit(seq.getTimeLimit());
			setWeightMode(seq.getWeightMode());
			setSortingEnabled(seq.getSortingEnabled());
		}
	}
	
	
	/**
	 * Runs the whole ordering for the given layering and returns one node list per layer. The
	 * first pass starts from the depth-first order; if crossings remain, restarts alternate in
	 * blocks of two: runs whose index modulo 4 is 0 or 1 rebuild the order by a depth-first walk
	 * over shuffled edges, runs 2 and 3 sort every layer by random weights. Example: runs 0, 1, 4
	 * and 5 use the walk, runs 2, 3, 6 and 7 random weights.
	 */
	public NodeList[] sequenceLayers(GraphModel graph, NodeIntMap layering, int layerCount)
	{
		initialize(graph, layering, layerCount);
		
		//	Phase 1
		// do forward ordering
		phase = 0;
		placeNodes(false);
		// Runs after placeNodes because it reads the layer contents, and before minimizeCrossings
		// because the group reordering there reads groupKeys.
		prepareGroupKeys();
		int best = minimizeCrossings();
		
		if (isWithinTimeLimit() && best > 0) {
			//Phase 2
			// repeated from and below ordering passes
			int[] currentOrder = copyOrder();
			int run = 0;
			while ((run < maxSweeps) && (best > 0) && isWithinTimeLimit()) {
				if ((run & 0x3) < 2) {
					// order by topology
					placeNodes(true);
				} else {
					// order by random positions
					for (int i = 0; i < weights.length; i++) {
						weights[i] = random.nextFloat();
					}
					for (int i = 0; i < layers.length; i++) {
						sortLayer(layers[i], weightOrder);
					}
				}
				int candidate = minimizeCrossings();
				// Only a strict gain replaces the snapshot, so among equal counts the earliest
				// order found is kept.
				if (candidate < best) {
					saveOrder(currentOrder);
					best = candidate;
				}
				++run;
			}	
			
			// make best run current again
			restoreOrder(currentOrder);
			relinkLayers();
		}

		crossings = best;

		// release object references to prohibit memory leak
		return releaseLayers();
	}

	
	// Collects per layer the group keys shared by several nodes and caches the node group ids
	void prepareGroupKeys()
	{			
		// Does nothing when grouping is off, leaving groupKeys and groupIds as they were.
		if (groupingEnabled) {
			groupIds = new int[graph.nodeCount()];
			Arrays.fill(groupIds, Integer.MIN_VALUE);
			
			// groupKeys[i] stays null for a layer where no key occurs twice. Example: keys 3, 5,
			// 3, 7 in one layer give allKeys {3, 5, 7} and recurringKeys {3}, so groupKeys[i] is
			// {3} and only the two nodes with key 3 get group id 3.
			groupKeys = new int[layers.length][];
			for (int i = 0 ; i < layers.length; ++i) {
				
				// prepare group keys
				// find group layers 
				Set allKeys = new HashSet();
				Set recurringKeys = new HashSet();
				for (NodeIterator it = layers[i].nodes(); it.ok(); it.next()) {
					Node2 n = it.node();
					Object value = getGroupValue(n);
					// Values that are not Numbers are ignored, and such nodes keep the group id
					// Integer.MIN_VALUE.
					if (value instanceof Number) {
						Integer groupKey = new Integer(((Number)value).intValue());
						boolean isNew = allKeys.add(groupKey);
						if (!isNew) {
							recurringKeys.add(groupKey);
						}	
					}
				}
				if (recurringKeys.size() > 0) {
					List nodeKeys = new ArrayList(recurringKeys);
					// The keys are sorted so that the binary search in the second loop can find
					// them.
					Collections.sort(nodeKeys);
					groupKeys[i] = new int[nodeKeys.size()];
					for (int j = 0; j < nodeKeys.size(); ++j) {
						groupKeys[i][j] = ((Integer)nodeKeys.get(j)).intValue();
					}	
				}
			}
			
			//find layer group nodes
			for (int i = 0 ; i < layers.length; ++i) {
				for (NodeIterator it = layers[i].nodes(); it.ok(); it.next()) {
					Node2 n = it.node();
					Object value = getGroupValue(n);
					if (value instanceof Number) {
						// A node gets its key as group id only if that key recurs within its own
						// layer.
						if ((groupKeys[i] != null)
							&& (Arrays.binarySearch(groupKeys[i], ((Number) value).intValue()) >= 0)) {
							groupIds[n.index()] = ((Number) value).intValue();
						} else {
							groupIds[n.index()] = Integer.MIN_VALUE;
						}
					}
				}
			}
		}
	}


	/**
	 * Derives edge classes and orders from the two hint functions: out edges get upperEdgeRank
	 * from SOURCE_HINTS, in edges get lowerEdgeRank from TARGET_HINTS. Strong hints also put the
	 * edge into a per-class list whose members are numbered by a coordinate of their source or
	 * target point, while weak hints only set the class. The four arrays are indexed by edge index
	 * and sized by edgeIndexLimit.
	 */
	private void computeEdgeRanks()
	{
		upperEdgeRank = null;
		lowerEdgeRank = null;
		upperEdgeOrder = null;
		lowerEdgeOrder = null;
		CostFunction upperHintFun;
		CostFunction lowerHintFun;
		upperHintFun = graph.getCostFunction(LayoutKeys2.SOURCE_HINTS);
		lowerHintFun = graph.getCostFunction(LayoutKeys2.TARGET_HINTS);
		// Without either hint function all four arrays stay null, and the callers fall back to
		// plain position comparators and plain crossing counts.
		if (upperHintFun == null && lowerHintFun == null) {
			return;
		}
		// One buffer, sized by the edge count, is reused for the sorts of every node's lists.
		Edge[] helper = new Edge[graph.edgeCount()];
		ArrayList highList = new ArrayList(31);
		ArrayList lowList = new ArrayList(31);
		ArrayList neutralList = new ArrayList(31);
		ArrayList minList = new ArrayList(31);
		// The node comparators are only created when some hint function exists;
		// countReverseCrossings uses them and only runs when both rank arrays exist.
		upperNodeComparator = new UpperNodeOrder();
		lowerNodeComparator = new LowerNodeOrder();
		if (upperHintFun != null) {
			EdgeSpanComparator neuCmp = new EdgeSpanComparator(true,true);
			EdgeSpanComparator cmp = new EdgeSpanComparator(true, false);
			upperEdgeRank = new int[graph.edgeIndexLimit()];
			upperEdgeOrder = new int[graph.edgeIndexLimit()];
			NodeIterator nit = graph.nodes();
			while (nit.ok()) {
				Node2 n = nit.node();
				highList.clear();
				lowList.clear();
				neutralList.clear();
				minList.clear();
				for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
					BendFactory hints = (BendFactory) upperHintFun.get(e);
					// A weak or missing hint sets the class only, so the edge keeps order 0 and is
					// treated as unordered.
					if (hints != null && hints.isStrong()) {
						if (hints.isHigh()) {
							upperEdgeRank[e.index()] = CLASS_HIGH;
							highList.add(e);
						} else if (hints.isLow()) {
							upperEdgeRank[e.index()] = CLASS_LOW;
							lowList.add(e);
						} else if (hints.isSourceMin()) {
							upperEdgeRank[e.index()] = CLASS_MIN;
							minList.add(e);
						} else {
							upperEdgeRank[e.index()] = CLASS_NEUTRAL;
							neutralList.add(e);
						}
					} else {
						if (hints == null) {
							upperEdgeRank[e.index()] = CLASS_NEUTRAL;
						} else if (hints.isHigh()) {
							upperEdgeRank[e.index()] = CLASS_HIGH;
						} else if (hints.isLow()) {
							upperEdgeRank[e.index()] = CLASS_LOW;
						} else if (hints.isSourceMin()) {
							upperEdgeRank[e.index()] = CLASS_MIN;
						} else {
							upperEdgeRank[e.index()] = CLASS_NEUTRAL;
						}
					}
				}
				// cmp sorts by source y, largest first, and equal y values share a number.
				// Example: y values 5, 5 and 2 sort to 5, 5, 2 and get orders 1, 1, 2, so the high
				// edges are numbered from the largest y downward.
				if (highList.size() > 0) {
					highList.toArray(helper);
					Arrays.sort(helper, 0, highList.size(), cmp);
					int order = 0;
					double pos = -Double.MAX_VALUE;
					for (int i = 0; i < highList.size(); ++i) {
						Edge e = helper[i];
						double finalPos = graph.getSourcePoint(e).y;
						if (finalPos != pos) {
							pos = finalPos;
							++order;
						}
						upperEdgeOrder[e.index()] = order;
					}
				}
				// The low list is walked from the back, so numbering runs from the smallest y
				// upward: y values 5, 2, 2 get orders 2, 1, 1.
				if (lowList.size() > 0) {
					lowList.toArray(helper);
					Arrays.sort(helper, 0, lowList.size(), cmp);
					int order = 0;
					double pos = -Double.MAX_VALUE;
					for (int i = lowList.size() - 1; i >= 0; --i) {
						Edge e = helper[i];
						double finalPos = graph.getSourcePoint(e).y;
						if (finalPos != pos) {
							pos = finalPos;
							++order;
						}
						upperEdgeOrder[e.index()] = order;
					}
				}
				// neuCmp sorts by source x, largest first; walking from the back numbers the
				// neutral edges from the smallest x upward.
				if (neutralList.size() > 0) {
					neutralList.toArray(helper);
					Arrays.sort(helper, 0, neutralList.size(), neuCmp);
					int order = 0;
					double pos = -Double.MAX_VALUE;
					for (int i = neutralList.size() - 1; i >= 0; --i) {
						Edge e = helper[i];
						double finalPos = graph.getSourcePoint(e).x;
						if (finalPos != pos) {
							pos = finalPos;
							++order;
						}
						upperEdgeOrder[e.index()] = order;
					}
				}
				// Min edges are walked from the front, so they are numbered from the largest x
				// downward.
				if (minList.size() > 0) {
					minList.toArray(helper);
					Arrays.sort(helper, 0, minList.size(), neuCmp);
					int order = 0;
					double pos = -Double.MAX_VALUE;
					for (int i = 0; i < minList.size(); ++i) {
						Edge e = helper[i];
						double finalPos = graph.getSourcePoint(e).x;
						if (finalPos != pos) {
							pos = finalPos;
							++order;
						}
						upperEdgeOrder[e.index()] = order;
					}
				}
				nit.next();
			}
		}
		// Mirror for in edges, using target points: high edges are numbered from the smallest y
		// upward, low edges from the largest y downward, neutral edges from the smallest x upward
		// and min edges from the largest x downward.
		if (lowerHintFun != null) {
			EdgeSpanComparator neuCmp = new EdgeSpanComparator(false,true);
			EdgeSpanComparator cmp = new EdgeSpanComparator(false, false);
			lowerEdgeRank = new int[graph.edgeIndexLimit()];
			lowerEdgeOrder = new int[graph.edgeIndexLimit()];
			NodeIterator nit = graph.nodes();
			while (nit.ok()) {
				Node2 n = nit.node();
				highList.clear();
				lowList.clear();
				neutralList.clear();
				minList.clear();
				for (Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()) {
					BendFactory hints = (BendFactory) lowerHintFun.get(e);
					if (hints != null && hints.isStrong()) {
						if (hints.isHigh()) {
							lowerEdgeRank[e.index()] = CLASS_HIGH;
							highList.add(e);
						} else if (hints.isLow()) {
							lowerEdgeRank[e.index()] = CLASS_LOW;
							lowList.add(e);						
						} else if (hints.isTargetMin()) {
							lowerEdgeRank[e.index()] = CLASS_MIN;
							minList.add(e);
						} else {
							lowerEdgeRank[e.index()] = CLASS_NEUTRAL;
							neutralList.add(e);						
						}
					} else {
						if (hints == null) {
							lowerEdgeRank[e.index()] = CLASS_NEUTRAL;						
						} else if (hints.isHigh()) {
							lowerEdgeRank[e.index()] = CLASS_HIGH;						
						} else if (hints.isLow()) {
							lowerEdgeRank[e.index()] = CLASS_LOW;						
						} else if (hints.isTargetMin()) {
							lowerEdgeRank[e.index()] = CLASS_MIN;
						} else {
							lowerEdgeRank[e.index()] = CLASS_NEUTRAL;						
						}
					}
				}
				if (highList.size() > 0) {
					highList.toArray(helper);
					Arrays.sort(helper, 0, highList.size(), cmp);
					int order = 0;
					double pos = -Double.MAX_VALUE;
					for (int i = highList.size() - 1; i >= 0; --i) {
						Edge e = helper[i];
						double finalPos = graph.getTargetPoint(e).y;
						if (finalPos != pos) {
							pos = finalPos;
							++order;
						}
						lowerEdgeOrder[e.index()] = order;
					}
				}
				if (lowList.size() > 0) {
					lowList.toArray(helper);
					Arrays.sort(helper, 0, lowList.size(), cmp);
					int order = 0;
					double pos = -Double.MAX_VALUE;
					for (int i = 0; i < lowList.size(); ++i) {
						Edge e = helper[i];
						double finalPos = graph.getTargetPoint(e).y;
						if (finalPos != pos) {
							pos = finalPos;
							++order;
						}
						lowerEdgeOrder[e.index()] = order;
					}
				}
				if (neutralList.size() > 0) {
					neutralList.toArray(helper);
					Arrays.sort(helper, 0, neutralList.size(), neuCmp);
					int order = 0;
					double pos = -Double.MAX_VALUE;
					for (int i = neutralList.size() - 1; i >= 0; --i) {
						Edge e = helper[i];
						double finalPos = graph.getTargetPoint(e).x;
						if (finalPos != pos) {
							pos = finalPos;
							++order;
						}
						lowerEdgeOrder[e.index()] = order;
					}
				}
				if (minList.size() > 0) {
					minList.toArray(helper);
					Arrays.sort(helper, 0, minList.size(), neuCmp);
					int order = 0;
					double pos = -Double.MAX_VALUE;
					for (int i = 0; i < minList.size(); ++i) {
						Edge e = helper[i];
						double finalPos = graph.getTargetPoint(e).x;
						if (finalPos != pos) {
							pos = finalPos;
							++order;
						}
						lowerEdgeOrder[e.index()] = order;
					}
				}
				nit.next();
			}
		}			
	}
	
	
	/**
	 * Resets all per-run state and must run before any other step: it records the start time for
	 * the time limit, creates empty layers and arrays sized by node and edge counts, and chooses
	 * the edge comparators that the rest of the run depends on.
	 */
	void initialize(GraphModel graph, NodeIntMap layering, int layerCount)
	{
		startTime = System.currentTimeMillis();
		this.graph = graph;
		this.layering = layering;
		scratchA = new NodeList2();
		scratchB = new NodeList2();
	
		this.layerCount = layerCount;

		//initial sort order with weight
		weightOrder = new Comparator() {
			public int compare(Object arg0, Object arg1)
			{
				float d = weights[((Node2) arg0).index()]
					- weights[((Node2) arg1).index()];
				if (d > 0)
					return 1;
				else if (d < 0)
					return -1;
				else
					return 0;
			}
		};

		random = new Random2(666L);
		
		// The lists start empty; placeNodes fills them.
		layers = new NodeList[layerCount];
		for (int i = 0; i < layers.length; ++i) {
			layers[i] = new NodeList();
		}
		
		// positions is indexed by node index and nodeBuffer by slot, so both are sized by the node
		// count.
		positions = new int[graph.nodeCount()];
		nodeBuffer = new Node2[graph.nodeCount()];
		
		//indexable with node indices
		weights = new float[graph.nodeCount() + 1];
		
		// maximum degree on both sides of a node
		int md = 0;		
		// md, the largest in or out degree of any node, bounds how many neighbor positions
		// medianPosition writes into scratchWeights.
		for (NodeIterator nit = graph.nodes(); nit.ok(); nit.next()) {
			Node2 node = nit.node();
			md = Math.max(md,Math.max(node.inDegree(), node.outDegree()));
		}
			
		//indexable with edge indices
		edgeCells = new ListCell[graph.edgeCount()];
		
		// one detached list cell per edge
		NodeList2 helperList = new NodeList2();
		// Each edge gets its own cell: addFirst creates it in a helper list and pop takes it out
		// again, leaving a cell with null info. countReverseNodeCrossings reads null info as an
		// edge not yet in a scratch list and links these same cells in and out.
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			ListCell helperCell = helperList.addFirst(e);
			helperCell.setInfo(null);
			edgeCells[e.index()] = helperCell;
			helperList.pop();
		}
		scratchWeights = new float[md + 2];
		pendingCells = new ListCell[graph.nodeCount()];

		forwardOrder = new AlignmentOrder(positions, (byte) 3);
		backwardOrder = new AlignmentOrder(positions, (byte) 4);
		// Grouping is switched on exactly when a GROUP_KEY function is registered, replacing any
		// value set through setGroupingEnabled before the run.
		groupingEnabled = graph.getCostFunction(GROUP_KEY) != null;
		
		// initial edge order
		graph.sortEdges(backwardOrder, forwardOrder);
		
		// set up information for edge crossings
		computeEdgeRanks();
		// The choice is crosswise: LowerEdgeOrder, used for in edges, reads upperEdgeRank and
		// upperEdgeOrder without a null check, so it is chosen only when source hints exist;
		// UpperEdgeOrder likewise needs the target-side arrays.
		if (upperEdgeOrder == null) {
			lowerOrder = new AlignmentOrder(positions, (byte) 1);
		} else {
			lowerOrder = new LowerEdgeOrder();
		}
		if (lowerEdgeOrder == null) {
			upperOrder = new AlignmentOrder(positions, (byte) 0);
		} else {
			upperOrder = new UpperEdgeOrder();
		}
	}
	
	
	/**
	 * Returns the layer lists and clears the references to them and to the graph, the layering and
	 * most scratch state; after this call the object needs a fresh initialize before use.
	 */
	NodeList[] releaseLayers()
	{
		// release object references to prohibit memory leak
		layering = null;
		pendingCells = null;
		nodeBuffer = null;
		weights = null;
		scratchWeights = null;
		weightOrder = null;
		lowerOrder = null;
		upperOrder = null;
		graph = null;

		NodeList[] ret = layers;
		layers = null;
		groupIds = null;
		scratchA = null;
		scratchB = null;
		upperNodeComparator = null;
		lowerNodeComparator = null;
		return ret;
	}
	
	
	private boolean isWithinTimeLimit()
	{
		// Elapsed time equal to the limit still counts as within it; only a strictly larger value
		// ends the search.
		if (System.currentTimeMillis() - startTime > timeLimit) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Draws a random weight for every node and sorts the edge lists with two comparators, the
	 * first by the weight of each edge's source and the second by the weight of its target, so
	 * placeNodes walks shuffled edge lists.
	 */
	private void randomizeOrder()
	{
		NodeIterator nit = graph.nodes();
		while (nit.ok()) {
			weights[nit.node().index()] = random.nextInt();
			nit.next();
		}
		graph.sortEdges(new Comparator() {
			public int compare(Object arg0, Object arg1)
			{
				return Float.compare(weights[((Edge) arg0).source().index()],
					weights[((Edge) arg1).source().index()]);
			}
		}, new Comparator() {
			public int compare(Object arg0, Object arg1)
			{
				return Float.compare(weights[((Edge) arg0).target().index()],
					weights[((Edge) arg1).target().index()]);
			}
		});
	}
	
	
	/**
	 * Places the nodes according to the specified layering. Nodes inside the
	 * layers are sorted using depth first search.
	 */
	void placeNodes(boolean randomOrder)
	{
		// reset list cells
		for (int i = 0; i < layers.length; ++i) {
			// Clearing the lists lets the walk below append every node afresh.
			layers[i].clear();
		}
		
		// After shuffling, positions are zeroed and the edges are resorted with forwardOrder as
		// the second comparator and null as the first.
		if (randomOrder) {
			randomizeOrder();
			Arrays.fill(positions, 0);
			graph.sortEdges(null, forwardOrder);
		}
		
		// Finds a node of the smallest layer index as the start of the walk, stopping early once a
		// node in layer 0 is found.
		Node2 first = graph.firstNode();

		for (NodeIterator nit = graph.nodes(); nit.ok(); nit.next()) {
			if (layering.getInt(first) > layering.getInt(nit.node())) {
				first = nit.node();
				if (layering.getInt(first) == 0) {
					break; // lowest layer index reached
				}
			}
		}

		//sort by dfs
		DfsVisitor dfs = new DfsVisitor() {
			public void visitNode(Node2 n, int otherRoot)
			{
				int layer = layering.getInt(n);
				layers[layer].addLast(n); 
			}
		};

		dfs.setDirected(false);
		dfs.setVisitAll(true);
		dfs.run(graph, first);

		// Later steps read only positions, so they must be renumbered from the new list order.
		updateIndices();
	}
	
	
	/**
	 * Sorts all edge lists by the current positions; optimize needs this because
	 * countNodeCrossings and the class counts walk edges in list order.
	 */
	private void applyLayerOrder()
	{
		graph.sortEdges(lowerOrder, upperOrder);
	}
	
	
	/**
	 * Calculates and returns the number of edge crossings for the current order. 
	 */
	int optimize()
	{
		// With classes on both ends the reverse counter handles positions and classes together, so
		// the plain count below is skipped.
		if (upperEdgeRank != null && lowerEdgeRank != null) {
			return countReverseCrossings();
		}
		applyLayerOrder();

		int ret = 0;
	
		// Sums the crossings between each pair of neighboring layers, from the top pair downward.
		for (int i = 1; i < layers.length; i++) {
			ret += countLayerCrossings(layers[i - 1], layers[i]);
		}

		int edgeCrossings = 0;
		
		// crossings between edge classes at each node
		NodeIterator it = graph.nodes();
		// Adds crossings caused by edge classes at a node: in list order, each LOW or MIN edge
		// counts every earlier HIGH and NEUTRAL edge, and each NEUTRAL edge counts every earlier
		// HIGH edge. Example: out edges ordered HIGH, LOW, NEUTRAL add 1 for the LOW edge and 1
		// for the NEUTRAL edge, 2 in all. At most one of the two rank arrays is set at this point.
		while (it.ok()) {
			Node2 n = it.node();
			if (upperEdgeRank != null) {
				int highCount = 0;
				int lowCount = 0;
				int neutralCount = 0;
				Edge e = n.firstOutEdge();
				while (e != null) {
					switch (upperEdgeRank[e.index()]) {
						case CLASS_LOW:
						case CLASS_MIN :
							++lowCount;
							edgeCrossings += highCount + neutralCount;
							break;
						case CLASS_NEUTRAL:
							++neutralCount;
							edgeCrossings += highCount;
							break;
						case CLASS_HIGH:
							++highCount;
							break;
						default:
							break;
					}
					e = e.nextOutEdge();
				}
			}
			if (lowerEdgeRank != null) {				
				int highCount = 0;
				int lowCount = 0;
				int neutralCount = 0;
				Edge e = n.firstInEdge();
				while (e != null) {
					switch(lowerEdgeRank[e.index()]) {
						case CLASS_LOW:
						case CLASS_MIN:
							++lowCount;
							edgeCrossings += highCount + neutralCount;
							break;
						case CLASS_NEUTRAL:
							++neutralCount;
							edgeCrossings += highCount;
							break;
						case CLASS_HIGH:
							++highCount;
							break;
					}
					e = e.nextInEdge();
				}
			}
			it.next();
		}
		return ret + edgeCrossings;
	}
	
	
	/**
	 * Counts crossings between two neighboring layers in one merged pass: slot 0 of the top layer,
	 * then slot 0 of the bottom layer, then slot 1 of each, and so on. An edge enters a scratch
	 * list when its first end is reached and leaves it when its other end is reached; scratchA
	 * holds edges waiting for a top node, scratchB edges waiting for a bottom node.
	 */
	private int countLayerCrossings(NodeList2 topList, NodeList2 bottomList)
	{
		ListCell topCell = topList.firstCell();
		ListCell bottomCell = bottomList.firstCell();

		scratchA.clear();
		scratchB.clear();
		

		int ret = 0;

		while (topCell != null && bottomCell != null) {
			ret += countNodeCrossings(
				(Node2) topCell.getInfo(),
				scratchA,
				scratchB,
				true);
			ret += countNodeCrossings(
				(Node2) bottomCell.getInfo(),
				scratchB,
				scratchA,
				false);
			topCell = topCell.succ();
			bottomCell = bottomCell.succ();
		}

		// Once the shorter layer is used up, the remaining nodes of the longer one are processed
		// alone.
		while (topCell != null) {
			ret += countNodeCrossings(
				(Node2) topCell.getInfo(),
				scratchA,
				scratchB,
				true);
			topCell = topCell.succ();
		}

		while (bottomCell != null) {
			ret += countNodeCrossings(
				(Node2) bottomCell.getInfo(),
				scratchB,
				scratchA,
				false);
			bottomCell = bottomCell.succ();
		}

		return ret;
	}
	
	
	/**
	 * Handles one node of the merged pass. Entries for this node are removed from leftList, and
	 * each removal crosses every edge still waiting in rightList and every other entry passed
	 * before it; then the node's edges toward nodes not yet visited are appended to rightList.
	 * Example: top A0, B1, bottom X0, Y1, edges A-Y and B-X: A appends Y, X appends B, B removes
	 * its entry and counts the one entry of scratchB, Y removes its entry with scratchA empty;
	 * total 1.
	 */
	private int countNodeCrossings(Node2 node, NodeList2 leftList, NodeList2 rightList, boolean leftToRight)
	{
		int ret = 0;
		int nodePos = positions[node.index()];

		// remove old entries from left list
		int oldCrossings = 0;
		int rightHits = 0;
		int passedCells = 0;
		// pendingCells marks the last entry for this node, so the scan stops right after it
		// instead of walking the whole list.
		if (pendingCells[node.index()] != null) {
			ListCell lCell = leftList.firstCell();
			ListCell limit = pendingCells[node.index()].succ();

			while (lCell != limit) {
				if (lCell.getInfo() == node) {
					++oldCrossings;
					rightHits += passedCells;
					leftList.removeCell(lCell);
				} else {
					++passedCells;
				}
				lCell = lCell.succ();
			}
			pendingCells[node.index()] = null;
		}

		ret += oldCrossings * rightList.size();
		ret += rightHits;

		// The top node also takes targets at its own slot, since the bottom node of that slot
		// comes after it in the merge; the bottom node only takes sources strictly to its right,
		// because the edges from sources at or left of its slot were appended already.
		if (leftToRight) {
			for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
				Node2 n = e.target();
				int pos = positions[n.index()];
				if (pos >= nodePos) {
					pendingCells[n.index()] = rightList.addLast(n);
				}
			}
		} else {
			for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
				Node2 n = e.source();
				int pos = positions[n.index()];
				if (pos > nodePos) {				
					pendingCells[n.index()] = rightList.addLast(n);
				}
			}
		}

		return ret;
	}
	
	
	/**
	 * Calculates and returns the number of edge crossings for the current order. 
	 */
	private int countReverseCrossings()
	{
		// Sorts the edge lists with the two node comparators, then counts layer pairs from the
		// bottom pair upward, each with the fixed per-edge cells.
		graph.sortEdges(upperNodeComparator, lowerNodeComparator);
		int ret = 0;
		for (int i = layers.length - 1; i > 0; i--) {
			ret += countReverseLayerCrossings(layers[i - 1], layers[i]);
		}
		return ret;
	}
	
	
	private int countReverseLayerCrossings(NodeList2 topList, NodeList2 bottomList)
	{
		ListCell topCell = topList.firstCell();
		ListCell bottomCell = bottomList.firstCell();

		scratchA.clear();
		scratchB.clear();
		

		int ret = 0;

		while (topCell != null && bottomCell != null) {
			ret += countReverseNodeCrossings(
				(Node2) topCell.getInfo(),
				scratchA,
				scratchB,
				true);
			ret += countReverseNodeCrossings(
				(Node2) bottomCell.getInfo(),
				scratchB,
				scratchA,
				false);
			topCell = topCell.succ();
			bottomCell = bottomCell.succ();
		}

		while (topCell != null) {
			ret += countReverseNodeCrossings(
				(Node2) topCell.getInfo(),
				scratchA,
				scratchB,
				true);
			topCell = topCell.succ(); 
		}

		while (bottomCell != null) {
			ret += countReverseNodeCrossings(
				(Node2) bottomCell.getInfo(),
				scratchB,
				scratchA,
				false);
			bottomCell = bottomCell.succ();
		}		
		return ret;
	}
	
	/** 
	 * Counts of the edges appended to the right list, indexed by edge class + 2. 
	 */ 
	final int[] categoryCounts = new int[4]; 

	/**
	 * Counts the crossings of the edges at the given node using the fixed edge list cells.
	 */
	private int countReverseNodeCrossings(Node2 node, NodeList2 leftList, NodeList2 rightList, boolean rightToLeft)
	{
		// add all leaving edges and retrieve the count
		int nodePos = positions[node.index()];
		// categoryCounts is reset per call, so it counts, by class, only the edges this node has
		// appended so far.
		categoryCounts[0] = categoryCounts[1] = categoryCounts[2] = categoryCounts[3] = 0;
		int ret = 0;
		if (rightToLeft) {
			Edge e = node.firstOutEdge();
			while (e != null) { 
				// A cell with null info is not in a list yet, so the edge is opened here;
				// otherwise its other end opened it earlier and the edge is closed and counted.
				ListCell cell = edgeCells[e.index()];
				if (cell.getInfo() == null) {
					// edge not included in rightList // has no doubly linked list neighbors
					rightList.appendCell(cell);
					cell.setInfo(e);
					++categoryCounts[upperEdgeRank[e.index()] + 2];
				} else {
					// actually count edge crossings
					leftList.removeCell(cell);
					cell.setInfo(null);
					// An ordered edge counts each cell reached through pred() from its cell plus
					// every edge open in rightList. An unordered one counts the earlier open edges
					// whose end lies right of this node or whose class is higher, plus the open
					// edges of rightList minus those of its own class that this node has opened so
					// far.
					if (upperEdgeOrder[e.index()] > 0) {
						// count to field
						ListCell clCell = cell;
						while (clCell.pred() != null) {
							++ret;
							clCell = clCell.pred();
						}
						ret += rightList.size();
					} else {			
						final int currentRank = upperEdgeRank[e.index()];
						ListCell l = cell.pred();
						while (l != null) {
							Edge f = (Edge) l.getInfo();
							if (positions[f.source().index()] > nodePos
								|| upperEdgeRank[f.index()] > currentRank) {
								++ret;
							}
							l = l.pred();
						}
						switch (currentRank) {
							case CLASS_MIN: {
								ret += rightList.size() - categoryCounts[0];
								break;
							}
							case CLASS_LOW: {
								ret += rightList.size() - categoryCounts[1];
								break;
							}
							case CLASS_NEUTRAL: {
								ret += rightList.size() - categoryCounts[2];
								break;
							}
							case CLASS_HIGH: {
								ret += rightList.size() - categoryCounts[3];
								break;
							}
						}
					}
				}
				e = e.nextOutEdge();
			}
		} else {
			// Same for a bottom node's in edges, using the target-side classes and orders.
			Edge e = node.firstInEdge();
			while (e != null) { 
				ListCell cell = edgeCells[e.index()];
				if (cell.getInfo() == null) { 
					// edge not included in rightList
					// has no doubly linked list neighbors
					rightList.appendCell(cell);
					cell.setInfo(e);
					++categoryCounts[lowerEdgeRank[e.index()] + 2];
				} else {
					// actually count edge crossings
					leftList.removeCell(cell);
					cell.setInfo(null);
					if (lowerEdgeOrder[e.index()] > 0) {
						// count to field
						ListCell clCell = cell;
						while (clCell.pred() != null) {
							++ret;
							clCell = clCell.pred();
						}
						ret += rightList.size();
					} else {
						final int currentRank = lowerEdgeRank[e.index()];
						ListCell l = cell.pred();
						while (l != null) {
							Edge f = (Edge) l.getInfo();
							if (positions[f.target().index()] > nodePos
								|| lowerEdgeRank[f.index()] > currentRank) {
								++ret;
							}
							l = l.pred();
						}
						switch (currentRank) {
							case CLASS_MIN: {
								ret += rightList.size() - categoryCounts[0];
								break;
							}
							case CLASS_LOW: {
								ret += rightList.size() - categoryCounts[1];
								break;
							}
							case CLASS_NEUTRAL: {
								ret += rightList.size() - categoryCounts[2];
								break;
							}
							case CLASS_HIGH: {
								ret += rightList.size() - categoryCounts[3];
								break;
							}
						}
					}
				}
				e = e.nextInEdge();
			}
		}
		return ret;
	}
	
	
	/**
	 * Alternates downward and upward sweeps until four sweeps brought no improvement,
	 * optionally straightens chains, restores the best order found and returns its
	 * crossing count.
	 */
	int minimizeCrossings()
	{
		// Groups are made contiguous before the first count.
		if (groupingEnabled) {
			reorderAllGroups();
		}
		// Polls the cancellation check once per call, before any sweep.
		CancelCheck.check();
		int[] bestOrder = copyOrder();
		int best = optimize();
		boolean forward = true;
		int pass = 1;
		int failures = 0;
		// failures is never reset, so the loop ends after the fourth sweep without a strict gain
		// in total, not four in a row; it also ends at zero crossings or when time is up.
		while (failures < 4 && isWithinTimeLimit() && best > 0) {
			int candidate = sweepOnce(forward);
			if (candidate < best) {
				saveOrder(bestOrder);
				best = candidate;
			} else {
				++failures;
			}
			// Sweeps alternate, starting downward.
			forward = !forward;
		}
		// The last sweep may be worse than the best one, so the best positions are written back
		// and the lists rebuilt.
		restoreOrder(bestOrder);
		relinkLayers();
		
		// Chain straightening repeats while each round strictly lowers the count; the first round
		// without a gain is undone by restoring the best order.
		if (sortingEnabled && best > 0) {
			int trend = 1;
			int rebuildRuns = 0;
			while (trend == 1 && best > 0) {
				rebuildChainsForward();
				rebuildChainsBackward();
				int candidate = optimize();
				if (candidate < best) {
					trend = 1;
					saveOrder(bestOrder);
					best = candidate;
				} else {
					trend = -1;
				}
				++rebuildRuns;
			}
			restoreOrder(bestOrder);
			relinkLayers();
		}
		return best;
	}
	
	
	/**
	 * Moves the nodes of chains (one in and one out edge) that lead into a common node
	 * to the positions of the parallel chains, so that the chains run straight.
	 */
	private void rebuildChainsForward()
	{
		// Maps each edge on a chain to the node its chain leaves from; edges off such chains map
		// to null.
		EdgeMap chains = collectForwardChains();
		
		// prepare random access order
		int[] currentOrder = copyOrder();		
		
		// Per start node, one edge list per depth: list k holds the chain edges entering the layer
		// k+1 steps from the start's layer, in layer order.
		NodeList2[][] reverseOrderChainNodes = new NodeList2[graph.nodeCount()][];
		
		// find out the chain lists;
		for (int layerIndex = layers.length - 1; layerIndex >= 0; --layerIndex) {
			for (PathCursor pc = layers[layerIndex].cursor(); pc.ok();
				pc.next()) {
				Node2 node = (Node2) pc.current();
				if (node.inDegree() == 1 && node.outDegree() == 1) {
					if (!groupingEnabled || groupIds[node.index()] == Integer.MIN_VALUE) {
						Node2 lastNode =
							(Node2) chains.get(node.firstOutEdge());
						if (lastNode != null
							&& reverseOrderChainNodes[lastNode.index()] == null) {
							// Layers are scanned from the last one backward, so the first chain
							// node met for a start is its farthest, and its layer distance sizes
							// the array; the extra list takes the edges that leave the chains one
							// layer further. Example: a start in layer 2 with chain nodes down to
							// layer 6 gives distance 4 and five lists.
							int maxLength = layerDistance(node, lastNode);
							reverseOrderChainNodes[lastNode.index()] =
								new NodeList2[maxLength + 1];
							for (int i = reverseOrderChainNodes[lastNode.index()].length - 1;
								i >= 0;
								--i) {
								reverseOrderChainNodes[lastNode.index()][i] =
									new NodeList2();
							}
						}
					}
				}
			}
		}				
		// fill up the lists
		for (int layerIndex = 0; layerIndex < layers.length; ++layerIndex) {
			// Scanned from the first layer on, so every list fills in the left-to-right order of
			// its layer: a chain node adds its in edge, any other node adds each of its in edges
			// that ends a chain.
			for (PathCursor pc = layers[layerIndex].cursor(); pc.ok();
				pc.next()) {
				Node2 node = (Node2) pc.current();
				NodeList2 chainList;
				if (node.inDegree() == 1 && node.outDegree() == 1) {
					Node2 lastNode = (Node2) chains.get(node.firstOutEdge());
					if (lastNode != null) {
						int listIndex = lastNode.index();
						int edgeIndex = layerDistance(node, lastNode) - 1;
						chainList = reverseOrderChainNodes[listIndex][edgeIndex];
						chainList.addLast(node.firstInEdge());
					}
				} else {
					for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
						Node2 lastNode = (Node2) chains.get(e);
						if (lastNode == null) {
							continue;
						}
						int listIndex = lastNode.index();
						int edgeIndex = layerDistance(node, lastNode) - 1;
						chainList = reverseOrderChainNodes[listIndex][edgeIndex];
						chainList.addLast(e);
					}
				}
			}
		}
		// Each start node is handled through its first out edge on a chain; its lists are shared,
		// so its later out edges find list 0 already empty.
		NodeIterator lastNodeIt = graph.nodes();
		for (;lastNodeIt.ok(); lastNodeIt.next()) {
			Node2 lastNode = lastNodeIt.node();
			if (reverseOrderChainNodes[lastNode.index()] == null) {
				continue;
			}
			
			// re-sort all appropriate chains and run down the according order chain
			for (Edge inEdge = lastNode.firstOutEdge(); inEdge != null; inEdge = inEdge.nextOutEdge()) {
				Node2 chainNode = (Node2) chains.get(inEdge);
				if (chainNode == null) {
					continue;
				}

				// sort by prepared order
				NodeList2[] chainList =
					reverseOrderChainNodes[chainNode.index()];
					
				// Each round follows the first remaining edge of each depth until an edge whose
				// target is not a chain node, pops that leaving edge and walks the chain back up.
				// At each depth the chain node takes, by movePosition, the snapshot position of
				// the target of the first remaining edge entering its layer, and that edge is
				// popped, so the chains are laid out in the order of the lists.
				while (chainList[0].size() > 0) {
				
					// skip through short chains
					int chainIndex = 0;
					Edge outEdge = (Edge) chainList[chainIndex].first();
					
					while(outEdge.target().inDegree() == 1  
						&& outEdge.target().outDegree() == 1) {
						outEdge = (Edge) chainList[++chainIndex].first();
					}

					// remove from nested lists
					Node2 lastIntermediateNode = 
						((Edge) chainList[chainIndex].pop()).target();
					--chainIndex;
					Node2 intermediateNode = outEdge.source();
					Node2 targetNode = 
						((Edge) chainList[chainIndex].pop()).target();
				
					// currentOrder is the snapshot taken before any move, so targets are looked up
					// in the order as it was when this method started.
					while(chainIndex >= 0) {
						// rearrange the global array
						if (currentOrder[intermediateNode.index()] != currentOrder[targetNode.index()]) {
							// The node swaps position numbers with the node of its layer that held
							// the target number. relinkLayers is called afterwards to rebuild the
							// cells.
							movePosition(intermediateNode, currentOrder[targetNode.index()]);
						}
						intermediateNode = intermediateNode.firstInEdge().source();
						--chainIndex;
						if (chainIndex >= 0) {					
							targetNode = ((Edge) chainList[chainIndex].pop()).target();
						}
					}
				}		
			}
		}
		// movePosition only changes positions; relinkLayers applies them to the lists.
		relinkLayers();		
		graph.disposeEdgeMap(chains);
	}
	
	
	/**
	 * Moves the nodes of chains (one in and one out edge) that start at a common node
	 * to the positions of the parallel chains, so that the chains run straight.
	 */
	private void rebuildChainsBackward()
	{
		// Mirror of rebuildChainsForward for chains that lead into a common node: edges are
		// collected against their end node, lists are indexed by depth before it, and the chains
		// are walked in the other direction.
		EdgeMap chains = collectBackwardChains();
		
		// prepare random access order
		int[] currentOrder = copyOrder();		
		
		NodeList2[][] reverseOrderChainNodes = new NodeList2[graph.nodeCount()][];
		
		// find out the chain lists;
		for (int layerIndex = 0 ; layerIndex < layers.length; ++layerIndex) {
			for (PathCursor pc = layers[layerIndex].cursor(); pc.ok();pc.next()) {
				Node2 node = (Node2) pc.current();
				if (node.inDegree() == 1 && node.outDegree() == 1) {
					if (!groupingEnabled || groupIds[node.index()] == Integer.MIN_VALUE) {
						Node2 lastNode =
							(Node2) chains.get(node.firstInEdge());
						if (lastNode != null
							&& reverseOrderChainNodes[lastNode.index()] == null) {
							int maxLength = layerDistance(lastNode, node);
							reverseOrderChainNodes[lastNode.index()] =
								new NodeList2[maxLength + 1];
							for (int i = reverseOrderChainNodes[lastNode.index()].length - 1;
								i >= 0;
								--i) {
								reverseOrderChainNodes[lastNode.index()][i] =
									new NodeList2();
							}
						}
					}
				}
			}
		}
		// fill up the lists
		for (int layerIndex = layers.length - 1; layerIndex >= 0; --layerIndex) {
			for (PathCursor pc = layers[layerIndex].cursor(); pc.ok();pc.next()) {
				Node2 node = (Node2) pc.current();
				NodeList2 chainList;
				if (node.inDegree() == 1 && node.outDegree() == 1) {
					Node2 lastNode = (Node2) chains.get(node.firstInEdge());
					if (lastNode != null) {
						int listIndex = lastNode.index();
						int edgeIndex = layerDistance(lastNode, node) - 1;
						chainList = reverseOrderChainNodes[listIndex][edgeIndex];
						chainList.addLast(node.firstOutEdge());
					}
				} else {
					for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
						Node2 lastNode = (Node2) chains.get(e);
						if (lastNode == null) {
							continue;
						}
						int listIndex = lastNode.index();
						int edgeIndex = layerDistance(lastNode, node) - 1;
						chainList = reverseOrderChainNodes[listIndex][edgeIndex];
						chainList.addLast(e);
					}
				}
			}
		}
		NodeIterator lastNodeIt = graph.nodes();
		for (;lastNodeIt.ok(); lastNodeIt.next()) {
			Node2 lastNode = lastNodeIt.node();
			if (reverseOrderChainNodes[lastNode.index()] == null) {
				continue;
			}
			
			// re-sort all appropriate chains and run down the according order chain
			
			for (Edge outEdge = lastNode.firstInEdge(); outEdge != null; outEdge = outEdge.nextInEdge()) {
				Node2 chainNode = (Node2) chains.get(outEdge);
				if (chainNode == null) {
					continue;
				}
			
				// sort by prepared order
				NodeList2[] chainList =
					reverseOrderChainNodes[chainNode.index()];
				
				while (chainList[0].size() > 0) {
				
					// skip through short chains
					int chainIndex = 0;
					Edge inEdge = (Edge) chainList[chainIndex].first();
					
					while(inEdge.source().inDegree() == 1  
						&& inEdge.source().outDegree() == 1) {
						inEdge = (Edge) chainList[++chainIndex].first();
					}

					// remove from nested lists
					Node2 lastIntermediateNode = 
						((Edge) chainList[chainIndex].pop()).source();
					--chainIndex;
					Node2 intermediateNode = inEdge.target();
					Node2 targetNode = 
						((Edge) chainList[chainIndex].pop()).source();
				
					while(chainIndex >= 0) {
						// rearrange the global array
						if (currentOrder[intermediateNode.index()] != currentOrder[targetNode.index()]) {
							movePosition(intermediateNode, currentOrder[targetNode.index()]);
						}
						intermediateNode = intermediateNode.firstOutEdge().target();
						--chainIndex;
						if (chainIndex >= 0) {					
							targetNode = ((Edge) chainList[chainIndex].pop()).source();
						}
					}
				}		
			}		
		}
		relinkLayers();
	}
	
	
	/**
	 * Layer of the first node minus layer of the second. Example: layers 6 and 2 give 4.
	 */
	private int layerDistance(Node2 node, Node2 neighbor)
	{
		return layering.getInt(node) - layering.getInt(neighbor);
	}
	
	
	/**
	 * Gives node the position pos and hands its old position to the node of its layer that held pos.
	 */
	private void movePosition(Node2 node, int pos)
	{
		// Scans the layer for the node holding pos and gives it node's old number, so positions
		// stay a permutation. Example: A0, B1, C2 and movePosition(C, 0) leave C at 0, A at 2 and
		// B at 1.
		for (NodeIterator it = layers[layering.getInt(node)].nodes(); it.ok(); it.next()) {
			if (positions[it.node().index()] == pos) {
				positions[it.node().index()] = positions[node.index()];
			}
		}
		positions[node.index()] = pos;
	}
	
	
	/**
	 * Maps the edges of chains leading into a node with several chain neighbors
	 * to that node.
	 */
	private EdgeMap collectForwardChains()
	{
		// Edge map backed by an array indexed by edge index; edges never set read as null.
		Node2[] targets = new Node2[graph.edgeIndexLimit()];
		EdgeMap chains = ArrayNodeMaps.createEdgeMap(targets);
						
		NodeIterator it = graph.nodes();
		while (it.ok()) {
			Node2 node = it.node();
			// detect entries of bent chains
			if (node.outDegree() > 1) {
				// Counts successors that have exactly one in and one out edge and no shared group;
				// only nodes with at least two such successors start chains.
				int chainsAtNode = 0;
				for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
					Node2 neighbor = e.target();
					if (neighbor.inDegree() == 1 && neighbor.outDegree() == 1) {
						if (!groupingEnabled || groupIds[neighbor.index()] == Integer.MIN_VALUE) {
						 	++chainsAtNode;
						}
					}
				}
				if (chainsAtNode > 1) {
					for (Edge f = node.firstOutEdge(); f != null; f = f.nextOutEdge()) {
						Edge current = f;
						Node2 neighbor = current.target();
						if (neighbor.inDegree() == 1 && neighbor.outDegree() == 1) {
							// Walks down each chain, mapping every edge on it to node, and finally
							// maps the edge that leaves the chain as well. Example: S with S-a-b-T
							// and S-c-T maps S-a, a-b, b-T, S-c and c-T to S. Grouped chain nodes
							// are left out of the count above but still walked here.
							while (neighbor.inDegree() == 1 && neighbor.outDegree() == 1) {
								chains.set(current, node);
								current = neighbor.firstOutEdge();
								neighbor = current.target();
							}
							chains.set(current, node);
						}
					}										
				}
			}
			it.next();
		}
		return chains;
	}

	
	private EdgeMap collectBackwardChains()
	{
		// Same as collectForwardChains for in edges: a node with at least two ungrouped chain
		// predecessors gets every edge on those chains, walked backward, mapped to it.
		Node2[] targets = new Node2[graph.edgeIndexLimit()];
		EdgeMap chains = ArrayNodeMaps.createEdgeMap(targets);
						
		NodeIterator it = graph.nodes();
		while (it.ok()) {
			Node2 node = it.node();
			int chainsAtNode = 0;
			// detect entries of bent chains
			if (node.inDegree() > 1) {
				for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
					Node2 neighbor = e.source();
					if (neighbor.inDegree() == 1 && neighbor.outDegree() == 1) {
						if (!groupingEnabled || groupIds[neighbor.index()] == Integer.MIN_VALUE) {
							++chainsAtNode;
						}
					}
				}
				if (chainsAtNode > 1) {
					for (Edge f = node.firstInEdge(); f != null; f = f.nextInEdge()) {
						Edge current = f;
						Node2 neighbor = current.source();
						if (neighbor.inDegree() == 1 && neighbor.outDegree() == 1) {
							while (neighbor.inDegree() == 1 && neighbor.outDegree() == 1) {
								chains.set(current, node);
								current = neighbor.firstInEdge();
								neighbor = current.source();
							}
							chains.set(current, node);
						}
					}										
				}
			}
			it.next();
		}
		return chains;
	}
	
	
	private void computeGroupCountHelper()
	{
		// random permutation of the nodes of each layer
		for (int l = 0; l < layers.length; ++l) {
			NodeList2 freeList = layers[l];
			int[] permutation = random.permutation(freeList.size(),
				0, freeList.size());

			int n = 0;

			for (ListCell lCell = freeList.firstCell();
				lCell != null;
				lCell = lCell.succ()) {
				Node2 node = (Node2) lCell.getInfo();
				nodeBuffer[permutation[n]] = node;
				++n;
			}

			n = 0;

			for (ListCell lCell = freeList.firstCell();
				lCell != null;
				lCell = lCell.succ()) {
				Node2 node = nodeBuffer[n];
				lCell.setInfo(node);
				positions[node.index()] = n;
				++n;
			}
		}
	}
	
		
	/**
	 * Reset to 0 at the start of each run.
	 */
	int phase;
	
	
	/**
	 * One sweep: downward orders layers 1 to the last from the layer above, upward orders the
	 * second-to-last down to 0 from the layer below, so the first or last layer stays fixed.
	 * Returns the crossing count after the optional refinement.
	 */
	private int sweepOnce(boolean forward)
	{
		if (forward) {
			for (int i = 1; i < layers.length; ++i) {
				orderLayerFromAbove(i);
			}
		} else {
			for (int i = layers.length - 2; i >= 0; --i) {
				orderLayerFromBelow(i);
			}
		}
		if (refinementEnabled) {
			refineAll();
		}
		return optimize();
	}
	
	
	private static final int SIGN_POS = 1;
	private static final int SIGN_NEG = -1;
	
	
	/**
	 * Orders the nodes of layer iLayer by the positions of their neighbors in the layer above.
	 */
	void orderLayerFromAbove(int iLayer)
	{
		NodeList upperList = layers[iLayer - 1];
		NodeList currentList = layers[iLayer];

		int upperSize = upperList.size();
		int size = currentList.size();

		// compute sort weights from the neighbor positions
		for (ListCell cell = currentList.firstCell(); cell != null;  cell = cell.succ()) {	
			Node2 node = (Node2) cell.getInfo();
			int index = node.index();
			
			switch (weightMode) {
				case MODE_AVERAGE :
					weights[index] = averagePosition(node, size, false, upperSize);
					break;
				case MODE_MEDIAN :
					weights[index] = medianPosition(node, size, false, upperSize);
					break;
			}

			// A small share of the current position breaks ties between equal neighbor weights in
			// favor of the current order. Example: with 5 nodes above, position 3 adds 3 / 1000 =
			// 0.003.
			weights[index] += ((float) positions[index]) / (upperSize * 200);
		}
		
		sortLayer(currentList, weightOrder);
		
		if (refinementEnabled) {
			// In edges of this layer are resorted and the swaps only count crossings toward the
			// layer above.
			applyLayerKeysSelective(currentList, true, false);
			improveLayerOrder(currentList, true, false);
			// required to compute correct ordering for upper neighbors
			applyLayerKeysSelective(upperList, false, true);
		}
		
		// Regrouping runs last and weighs moves by crossings toward the layer above only.
		if (groupingEnabled) {
			reorderLayerByGroups(iLayer, true, false);
		}
	}
	
	
	/**
	 * Orders the nodes of layer iLayer by the positions of their neighbors in the layer below.
	 */
	void orderLayerFromBelow(int iLayer)
	{
		NodeList lowerList = layers[iLayer + 1];
		NodeList currentList = layers[iLayer];

		int lowerSize = lowerList.size();
		int size = currentList.size();

		// compute sort weights from the neighbor positions
		for (ListCell cell = currentList.firstCell(); cell != null; cell = cell.succ()) {
			Node2 node = (Node2) cell.getInfo();
			int index = node.index();

			switch (weightMode) {
				case MODE_AVERAGE :
					weights[index] = averagePosition(node, size, true, lowerSize);
					break;
				case MODE_MEDIAN :
					weights[index] = medianPosition(node, size, true, lowerSize);
					break;
			}

			// Same tie-break as in orderLayerFromAbove, scaled by the size of the layer below.
			weights[index] += ((float) positions[index]) / (lowerSize * 200);
		}
		
		sortLayer(currentList, weightOrder);
		
		if (refinementEnabled) {
			// Mirror: out edges are resorted and the swaps count crossings toward the layer below
			// only.
			applyLayerKeysSelective(currentList, false, true);
			improveLayerOrder(currentList, false, true);
			// required to compute correct ordering for lower neighbors
			applyLayerKeysSelective(lowerList, true, false);
		}

		// Regrouping here weighs moves by crossings toward the layer below only.
		if (groupingEnabled) {
			reorderLayerByGroups(iLayer, false, true);
		}
	}	
	
	
	/**
	 * Sort weight from the median neighbor position. isReverse reads out edges and target-side
	 * hints, otherwise in edges and source-side hints; each neighbor position is shifted by -0.3
	 * for LOW, +0.3 for HIGH, -0.31 for MIN and by 0.01 per order step, so edges into one neighbor
	 * with different classes still differ.
	 */
	private float medianPosition(Node2 node, int layerSize, boolean isReverse, int neighborsLayerSize)
	{
		int i = 0;
		if (isReverse) {
			// look at out edges
			Edge e = node.firstOutEdge();
			while (e != null) {
				Node2 upperNode = e.target();
				float po = positions[upperNode.index()];
				if (lowerEdgeRank != null) {
					switch (lowerEdgeRank[e.index()]) {
						case CLASS_LOW:
							po -= 0.3f;
							break;
						case CLASS_HIGH:
							po += 0.3f;
							break;
						case CLASS_MIN :
							po -= 0.31f;
							break;
					}
					po += lowerEdgeOrder[e.index()] * 0.01f;				
				}
				scratchWeights[i] = po;
				e = e.nextOutEdge();
				++i;
			}		
		} else {
			Edge e = node.firstInEdge();
			while (e != null) {
				Node2 lowerNode = e.source();
				float po = positions[lowerNode.index()];
				if (upperEdgeRank != null) {
					switch (upperEdgeRank[e.index()]) {
						case CLASS_LOW:
							po -= 0.3f;
							break;
						case CLASS_HIGH:
							po += 0.3f;
							break;
						case CLASS_MIN :
							po -= 0.31f;
							break;
					}
					po += upperEdgeOrder[e.index()] * 0.01f;				
				}
				scratchWeights[i] = po;
				e = e.nextInEdge();
				++i;
			}
		}
		// Only the first i entries hold values for this node.
		Arrays.sort(scratchWeights, 0, i);
		int end = i;
		int j = i >> 1;
		
		// Without neighbors the node's own position is scaled to the range of the neighbor layer.
		// Example: position 2 in a layer of 5, with 9 nodes in the neighbor layer, gives 8 * 2 / 4
		// = 4.
		if (end == 0) {
			float factor = (neighborsLayerSize - 1);
			factor = factor * positions[node.index()];
			return factor / (layerSize - 1);
		}

		// An odd count returns the middle value; 1, 4, 9 gives 4.
		if (end % 2 == 1) {
			return scratchWeights[j];
		}

		if (end == 2) {
			return (scratchWeights[0] + scratchWeights[1]) * 0.5f;
		}

		// For an even count above two the two middle values are weighted by the spread of the
		// opposite half, leaning toward the tighter side. Example: 0, 1, 2, 6 gives left 1, right
		// 4 and (1 * 4 + 2 * 1) / 5 = 1.2.
		float left = scratchWeights[j - 1] - scratchWeights[0];
		float right = scratchWeights[end - 1] - scratchWeights[j];

		// Both halves without spread would divide by zero, so the plain mean of the middle pair is
		// used.
		if (left == 0 && right == 0) {
			return (scratchWeights[j - 1] + scratchWeights[j]) * 0.5f;
		}

		return ((scratchWeights[j - 1] * right) + (scratchWeights[j] * left))
			/ (left + right);
	}

	
	/**
	 * Sort weight from the mean neighbor position, with the same class and order shifts as
	 * medianPosition summed over all edges and divided by the degree. Example: in edges from
	 * positions 1 and 4, the second HIGH with order 0, give (1 + 4 + 0.3) / 2 = 2.65.
	 */
	private float averagePosition(Node2 node, int layerSize, boolean isReverse, int neighborsLayerSize)
	{
		float sum = 0.0f;
		int degree;
		
		if (isReverse) {
			degree = node.outDegree();
		} else {
			degree = node.inDegree();
		}
		
		// Same scaling of the node's own position as in medianPosition when there are no
		// neighbors.
		if (degree == 0) {
			float factor = (neighborsLayerSize - 1);
			factor = factor * positions[node.index()];
			return factor / (layerSize - 1);
		} else {
			if (isReverse) {
				// look at out edges
				Edge e = node.firstOutEdge();
				while (e != null) {
					Node2 upperNode = e.target();
					sum += positions[upperNode.index()];
					if (lowerEdgeRank != null) {
						switch (lowerEdgeRank[e.index()]) {
							case CLASS_LOW:
								sum -= 0.3f;
								break;
							case CLASS_HIGH:
								sum += 0.3f;
								break;
							case CLASS_MIN :
								sum -= 0.31f;
								break;
						}
						sum += lowerEdgeOrder[e.index()] * 0.01f;				
					}
					e = e.nextOutEdge();
				}		
			} else {
				Edge e = node.firstInEdge();
				while (e != null) {
					Node2 lowerNode = e.source();
					sum += positions[lowerNode.index()];
					if (upperEdgeRank != null) {
						switch (upperEdgeRank[e.index()]) {
							case CLASS_LOW:
								sum -= 0.3f;
								break;
							case CLASS_HIGH:
								sum += 0.3f;
								break;
							case CLASS_MIN :
								sum -= 0.31f;
								break;
						}
						sum += upperEdgeOrder[e.index()] * 0.01f;				
					}
					e = e.nextInEdge();
				}
			}
			
			return sum / degree;
		}
	}

	
	/**
	 * Store the current layer order in an array  
	 */
	private void saveOrder(int[] dstOrder)
	{
		// Copies dstOrder.length entries; copyOrder sizes its array by positions.length.
		System.arraycopy(positions,0,dstOrder,0,dstOrder.length);
	}
	
	
	private void restoreOrder(int[] srcOrder)
	{
		// Only positions change; relinkLayers must follow before the lists are read.
		System.arraycopy(srcOrder,0,positions,0,srcOrder.length);
	}
	
	
	/**
	 * Returns a copy of the current node positions
	 */
	private int[] copyOrder()
	{
		int[] ret = new int[positions.length];
		saveOrder(ret);
		return ret;		
	}
	
	
	/**
	 * Numbers the nodes of each layer 0, 1, 2 and so on in list order.
	 */
	private void updateIndices()
	{
		for (int i = 0; i < layers.length; ++i) {
			int idx = 0;
			for (ListCell c = layers[i].firstCell(); c != null; c = c.succ()) {
				positions[((Node2) c.getInfo()).index()] = idx++;
			}
		}
	}
	
	
	/**
	 * Sorts the nodes in all layers according to 
	 * the node positions stored in positions (indexed by node indices).
	 */
	private void relinkLayers()
	{
		// Puts each node into the buffer slot given by its position and then writes the buffer
		// back into the cells in order, so each layer's positions must be exactly 0 to size-1.
		// Example: cells A, B, C with positions 2, 0, 1 become B, C, A.
		for (int l = 0; l < layers.length; ++l) {
			NodeList layer = layers[l];
			for (ListCell elmt = layer.firstCell(); elmt != null;
				elmt = elmt.succ()) {
				Node2 node = (Node2) elmt.getInfo();
				nodeBuffer[positions[node.index()]] = node;
			}
			int i = 0;
			for (ListCell elmt = layer.firstCell(); elmt != null;
				elmt = elmt.succ()) {
				elmt.setInfo(nodeBuffer[i++]);
			}
		}
	}
	
	
	/**
	 * Copies the layer into nodeBuffer, sorts it with c and writes it back into the same cells,
	 * renumbering positions 0 to size-1 in the new order.
	 */
	private void sortLayer(NodeList2 layer, Comparator c)
	{
		PathCursor it = layer.cursor();
		int max = 0;
		while (max < layer.size()) {
			nodeBuffer[max++] = (Node2) it.current();
			it.next();
		}
		
		Arrays.sort(nodeBuffer, 0, layer.size(), c);
		int i = 0;
		for (ListCell elmt = layer.firstCell(); elmt != null;
			elmt = elmt.succ()) {
			elmt.setInfo(nodeBuffer[i]);
			this.positions[nodeBuffer[i].index()] = i;
			++i;
		}
	}
	
	
	private void log(String message)
	{
		System.out.println(message);
	}
	
	public static final byte MODE_AVERAGE = 0;
	public static final byte MODE_MEDIAN = 1;
	private int maxSweeps = 40;
	
	
	/**
	 * Refines all layer orderings.
	 */
	private void refineAll()
	{
		refineRange(0, layers.length - 1);
	}	
	
	
	/**
	 * Refines layer orderings.
	 */
	void refineRange(int startIndex, int endIndex)
	{
		// Runs passes of applyLayerKeys and two-sided swaps from startIndex toward endIndex, in
		// either direction. improved is reassigned for every layer, so a further pass runs only
		// when the last layer of a pass reported a strict gain.
		if (startIndex <= endIndex) {
			boolean improved = true;
			while (improved) {
				improved = false;
				for (int i = startIndex; i <= endIndex; ++i) {
					NodeList l = layers[i];
					applyLayerKeys(l);
					improved = improveLayerOrder(l, true, true);
				}
			}
		} else {
			boolean improved = true;
			while (improved) {
				improved = false;
				for (int i = startIndex; i >= endIndex; --i) {
					NodeList l = layers[i];
					applyLayerKeys(l);
					improved = improveLayerOrder(l, true, true);
				}
			}
			
		}
	}
	
	
	/**
	 * Resorts every node's out edges by upperOrder and in edges by lowerOrder, which the swap
	 * counters need because they walk edge lists in position order.
	 */
	private void applyLayerKeys(NodeList list)
	{
		for (NodeIterator nit = list.nodes(); nit.ok(); nit.next()) {
			nit.node().sortOutEdges(upperOrder);
			nit.node().sortInEdges(lowerOrder);
		}
	}
	
	
	/**
	 * lowerOnly resorts in edges by lowerOrder and upperOnly resorts out edges by upperOrder.
	 */
	private void applyLayerKeysSelective(NodeList list, boolean lowerOnly, boolean upperOnly)
	{
		for (NodeIterator nit = list.nodes(); nit.ok(); nit.next()) {
			if (upperOnly) {
				nit.node().sortOutEdges(upperOrder);
			}
			if (lowerOnly) {
				nit.node().sortInEdges(lowerOrder);
			}
		}
	}
	
	
	/**
	 * Swaps adjacent nodes of the layer, first left to right, then right to left,
	 * where this reduces crossings. Returns whether a swap reduced crossings.
	 */
	boolean improveLayerOrder(NodeList layer, boolean lowerOrder, boolean upperOrder)
	{
		// The boolean parameters shadow the comparator fields: lowerOrder counts crossings of the
		// in edges toward their sources, upperOrder those of the out edges toward their targets.
		boolean improved = false;
		ListCell c = layer.firstCell();
		for (int i = 0; i < layer.size() - 1; ++i) {
			ListCell currentCell = c;
			c = currentCell.succ();
			Node2 currentNode = (Node2) currentCell.getInfo();
			Node2 nextNode = (Node2) c.getInfo();
						
			// Swaps happen only between two ungrouped nodes or two nodes of the same group, so no
			// node passes a node of another group and no ungrouped node passes a grouped one.
			if (groupingEnabled) {
				int group1 = groupIds[currentNode.index()];
				int group2 = groupIds[nextNode.index()];
				if (! (group1 == Integer.MIN_VALUE && group2 == Integer.MIN_VALUE)
					&& group1 != group2) {
					continue;
				}
			}
			
			int candCrossings = 0;
			int swapCrossings = 0;
			if (lowerOrder) {
				candCrossings = countOutgoingCrossings(
					currentNode,
					currentNode.firstInEdge(),
					nextNode,
					nextNode.firstInEdge());
			
				// With one side only, no swap can win when the current pair has no crossings, so
				// the second count is skipped.
				if (upperOrder || candCrossings > 0) {
					swapCrossings = countOutgoingCrossings(
						nextNode,
						nextNode.firstInEdge(),
						currentNode,
						currentNode.firstInEdge());
				}
			}
		
			if (upperOrder) {
				candCrossings += countIncomingCrossings(
					currentNode,
					currentNode.firstOutEdge(),
					nextNode,
					nextNode.firstOutEdge());
				if (lowerOrder || candCrossings > 0) {
					swapCrossings += countIncomingCrossings(
						nextNode,
						nextNode.firstOutEdge(),
						currentNode,
						currentNode.firstOutEdge());
				}
			}
			
			// With both sides counted a tie also swaps, but only a strict gain sets improved.
			if (candCrossings > swapCrossings ||
				(lowerOrder && upperOrder && swapCrossings == candCrossings)) {
				if (candCrossings > swapCrossings) {
					improved = true;	
				}
				// Positions and cell contents are both swapped; c already points at the right
				// cell, so the moved node is compared with its next neighbor in the following step
				// and can travel several slots right in one pass.
				int tmpPos = positions[currentNode.index()];
				positions[currentNode.index()] = positions[nextNode.index()];
				positions[nextNode.index()] = tmpPos;
				c.setInfo(currentNode);
				currentCell.setInfo(nextNode);				
			}
		}
		// Second pass from right to left, so a node can likewise travel several slots left; here
		// both counts of a side are always taken.
		c = layer.lastCell();
		for (int i = layer.size() - 1; i > 0; --i) {
			ListCell currentCell = c;
			c = currentCell.pred();
			Node2 currentNode = (Node2) c.getInfo();
			Node2 nextNode = (Node2) currentCell.getInfo();
						
			if (groupingEnabled) {
				int group1 = groupIds[currentNode.index()];
				int group2 = groupIds[nextNode.index()];
				if (! (group1 == Integer.MIN_VALUE && group2 == Integer.MIN_VALUE)
					&& group1 != group2) {
					continue;
				}
			}				
	
			int candCrossings = 0;
			int swapCrossings = 0;
			
			if (lowerOrder) {
				candCrossings =	countOutgoingCrossings(
					currentNode,
					currentNode.firstInEdge(),
					nextNode,
					nextNode.firstInEdge());
				swapCrossings = countOutgoingCrossings(
					nextNode,
					nextNode.firstInEdge(),
					currentNode,
					currentNode.firstInEdge());
			}
			if (upperOrder) {
				candCrossings += countIncomingCrossings(
					currentNode,
					currentNode.firstOutEdge(),
					nextNode,
					nextNode.firstOutEdge());
				swapCrossings += countIncomingCrossings(
						nextNode,
						nextNode.firstOutEdge(),
						currentNode,
						currentNode.firstOutEdge());
			}
						
			if (candCrossings > swapCrossings || 
				(lowerOrder && upperOrder && swapCrossings == candCrossings)) {
				if (candCrossings > swapCrossings) {
					improved = true;	
				}
				int tmpPos = positions[currentNode.index()];
				positions[currentNode.index()] = positions[nextNode.index()];
				positions[nextNode.index()] = tmpPos;
				currentCell.setInfo(currentNode);
				c.setInfo(nextNode);				
			}
		}
		return improved;			
	}

	
	private int cachedGroupCount = -1;


	private int getGroupCount()
	{
		if (cachedGroupCount < 0) {
			cachedGroupCount = computeGroupCount();
		}
		return cachedGroupCount;
	}


	private int computeGroupCount()
	{
		int maxGroup = -1;
		NodeIterator it = graph.nodes();
		while (it.ok()) {
			Node2 node = it.node();
			Object value = getGroupValue(node);
			if (value instanceof Number) {
				maxGroup = Math.max(maxGroup, ((Number)value).intValue());
			}
			it.next();
		}
		return maxGroup + 1;
	}


	/**
	 * With both flags false computeMoveCost returns 0 for every pivot, so this only makes groups
	 * contiguous: a single outsider goes before the group, and five ungrouped outsiders put two
	 * before the group and three after it.
	 */
	private void reorderAllGroups()
	{
		for (int layerIndex = 0; layerIndex < layers.length; ++layerIndex) {
			reorderLayerByGroups(layerIndex, false, false);
		}
	}
	
	
	/**
	 * For each key shared in this layer, in ascending order, gathers the cells from the first to
	 * the last member: members go to groupList, the outsiders between them to helperList in layer
	 * order. A split index is then chosen from computeMoveCost scores; outsiders before it move in
	 * front of the first member, the rest behind the last, and the layer is renumbered.
	 */
	private void reorderLayerByGroups(int layer, boolean lowerOnly, boolean upperOnly)
	{
		// No shared keys in this layer, so there is nothing to regroup.
		int[] groupKeyArray = groupKeys[layer];
		if (groupKeyArray == null) {
			return;
		}
		
		NodeList2 layerList = layers[layer];
		NodeList2 groupList = new NodeList2();
		NodeList2 helperList = new NodeList2();
		for (int k = 0; k < groupKeyArray.length; ++k) {
			final int groupKey = groupKeyArray[k];
			// go through layer and compute
			ListCell first = null;
			ListCell last = null;

			groupList.clear();
			helperList.clear();
			
			ListCell c = layerList.firstCell();
			while (c != null) {
				if (isInGroup(groupKey, (Node2) c.getInfo())) {
					last = c;
					first = c;
					break;
				}
				c = c.succ();
			}
			if (c != null) {
				for (c = c.succ(); c != null; c = c.succ()) {
					if (isInGroup(groupKey, (Node2) c.getInfo())) {
						last = c;
					}
				}
			}
			
			// A single member, or none, needs no regrouping.
			if (first != last) {
				ListCell p = first;
				// groupList holds the layer's cells themselves as elements, which is why
				// computeMoveCost unwraps two levels of getInfo.
				groupList.addFirst(p);
				for (p = p.succ(); p != last; p = p.succ()) {
					if (isInGroup(groupKey, (Node2) p.getInfo())) {
						groupList.addLast(p);
					} else {
						helperList.addLast(p);
					}
				}
				groupList.addLast(p);
				
				// Members already next to each other leave nothing to move.
				if (helperList.size() > 0) {
					ListCell[] outList = new ListCell[helperList.size()];
					helperList.toArray(outList);
					// Integer.MAX_VALUE marks a score not computed yet, so later steps can reuse
					// scores already computed.
					int[] outScore = new int[outList.length];
					Arrays.fill(outScore,Integer.MAX_VALUE);
	
					// crossing difference between placing the cell before and after the group
					int score = computeMoveCost(
						groupKey,
						layerList,
						groupList,
						outList[outList.length - 1],
						lowerOnly,
						upperOnly);

					// The last outsider's score is taken first; a negative score there settles the
					// split without further evaluation.
					boolean end = (score < 0);
					outScore[outList.length - 1] = score;

					int position;
					if (outList.length == 1) {					
						if (end) {
							position = 0;
						} else {
							position = 1;
						}
					} else if (end) {
						position = outList.length;
					} else {
						score = computeMoveCost(
							groupKey,
							layerList,
							groupList,
							outList[0],
							lowerOnly,
							upperOnly);
						boolean beginning = (score < 0);
						outScore[0] = score;

						// The split is 0, all outsiders behind the group, when the first score is
						// not negative and the two end scores are not both 0.
						if (!(beginning || (outScore[0] == 0 && outScore[outList.length - 1] == 0))) {
							position = 0;
						} else {
							if (outScore[0] == 0 && outScore[outList.length - 1] == 0) {
								position = outList.length / 2;
							} else {
								// binary search for the split position
								int l = 0;
								int r = outList.length - 1;
								// Binary search between the two ends: a negative score raises the
								// left bound and a positive one lowers the right bound, while a
								// zero score raises the left bound below the middle of the list
								// and lowers the right bound otherwise.
								while (r - l > 1) {
									int m = l + (r - l) / 2;
									score = computeMoveCost(
										groupKey,
										layerList,
										groupList,
										outList[m],
										lowerOnly,
										upperOnly);
									outScore[m] = score;
									if (score == 0) {
										if (m < outList.length / 2) {
											l = m;
										} else {
											r = m;
										}
									} else {
										if (score < 0) {
											l = m;
										} else {
											r = m;
										}
									}
								}
								position = l;
							}
							Node2 testNode = (Node2) outList[position].getInfo();
							int internalGroup = groupIds[testNode.index()];
							// keep the nodes of an enclosing group together
							if (internalGroup != Integer.MIN_VALUE && internalGroup < groupKey) {
								// When the split falls on a node of a group with a smaller key, it
								// is moved to one end of that group's run of outsiders, and the
								// summed scores of the run decide whether it jumps to the other
								// end, so the run is not cut apart.
								if (score > 0) {
									int sum = 0;
									while (position > 0
										&& isInGroup(internalGroup, (Node2) outList[position - 1].getInfo())) {
										--position;
									}
									if (outScore[position] == Integer.MAX_VALUE) {
										outScore[position] = computeMoveCost(
											groupKey,
											layerList,
											groupList,
											outList[position],
											lowerOnly,
											upperOnly);
									}
									if (outScore[position] < 0) {
										int tmpPosition = position;
										while (tmpPosition < outList.length && isInGroup(internalGroup, (Node2) outList[tmpPosition].getInfo())) {
											if (outScore[tmpPosition] == Integer.MAX_VALUE) {
												outScore[tmpPosition] = computeMoveCost(
													groupKey,
													layerList,
													groupList,
													outList[tmpPosition],
													lowerOnly,
													upperOnly);
											}
											sum += outScore[tmpPosition];
											++tmpPosition;
										}
										if (sum < 0) {
											position = tmpPosition;
										}
									}
								} else {
									while (position < outList.length && isInGroup(internalGroup, (Node2) outList[position].getInfo())) {
										++position;
									}
									if (outScore[position - 1] == Integer.MAX_VALUE) {
										outScore[position - 1] = computeMoveCost(
											groupKey,
											layerList,
											groupList,
											outList[position - 1],
											lowerOnly,
											upperOnly);
									}
									if (outScore[position - 1] >= 0) {
										int sum = 0;
										int tmpPosition = position - 1;
										// crawl back
										while (tmpPosition >= 0 && isInGroup(internalGroup, (Node2) outList[tmpPosition].getInfo())) {
											if (outScore[tmpPosition] == Integer.MAX_VALUE) {
												outScore[tmpPosition] = computeMoveCost(
													groupKey,
													layerList,
													groupList,
													outList[tmpPosition],
													lowerOnly,
													upperOnly);
											}
											sum += outScore[tmpPosition];
											--tmpPosition;
										}
										if (sum > 0) {
											position = tmpPosition + 1;
										}
									}
								}
							}
						}
					}
										
					// Outsiders before the split go in front of the first member in their current
					// order; the others go behind the last member, and the second loop runs
					// backward so repeated insertCellAfter keeps their order.
					for (int i = 0; i < position; ++i) {
						layerList.removeCell(outList[i]);
						layerList.insertCellBefore(outList[i], first);
					}
					for (int i = outList.length - 1; i >= position; --i) {
						layerList.removeCell(outList[i]);
						layerList.insertCellAfter(outList[i], last);
					}
					// Cells were moved, so positions must be renumbered from the list.
					renumberLayer(layerList);
				}
			}
		}
	}


	/**
	 * Scores placing pivot before the group against placing it behind. Pivot is moved in front of
	 * the first member, and for each member originally left of it the crossings with pivot on the
	 * left are added; then it is moved behind the last member, and for each member originally
	 * right of it the crossings with pivot on the right are subtracted. Finally pivot goes back
	 * before its old successor.
	 */
	private int computeMoveCost(int groupKey, NodeList2 layerList, NodeList2 groupList,
		ListCell pivot, boolean lowerOnly, boolean upperOnly)
	{
		// With both flags false nothing is moved and the score is 0.
		if (!(lowerOnly || upperOnly)) {
			return 0;
		}
		int diff = 0;
		Node2 pivotNode = (Node2) pivot.getInfo();
		ListCell pn = pivot.pred();
		ListCell sn = pivot.succ();
		// The +1 matches the shift caused by the move. Example: in G0, X, G1, Y with pivot X at 1
		// the bound is 2; after the move to X, G0, G1, Y, G0 at 1 is counted and G1 at 2 is not.
		// With pivot Y at 3 the bound is 4 and both members count.
		int pivotPosition = positions[((Node2) pivot.getInfo()).index()] + 1;
		layerList.removeCell(pivot);
		layerList.insertCellBefore(pivot,(ListCell) groupList.first());
		renumberLayer(layerList);
		// Neighbor edge lists are resorted after every move because the crossing counters read
		// them in position order.
		refreshEdgeKeys(pivotNode, lowerOnly, upperOnly);					
		
		// group cells left of the original pivot position
		ListCell smallerCell;
		// Outsiders lie strictly between the first and last member, so this loop stops at a member
		// and smallerCell stays non-null for the second loop.
		for (smallerCell = groupList.firstCell(); 
			positions[((Node2) ((ListCell) smallerCell.getInfo()).getInfo()).index()] < pivotPosition;
			smallerCell = smallerCell.succ()) {
			Node2 p = (Node2) ((ListCell) smallerCell.getInfo()).getInfo();
			if (isInGroup(groupKey, p)) {
				if (lowerOnly) {
					diff += countOutgoingCrossings(pivotNode, pivotNode.firstInEdge(), p, p.firstInEdge());
				} 
				if (upperOnly) {
					diff += countIncomingCrossings(pivotNode, pivotNode.firstOutEdge(), p, p.firstOutEdge());							
				}
			}
		}

		// moved cell currently right of current group list
		layerList.removeCell(pivot);
		layerList.insertCellAfter(pivot,(ListCell) groupList.last());
		renumberLayer(layerList);
		refreshEdgeKeys(pivotNode, lowerOnly, upperOnly);					
		
		while (smallerCell != null) {
			Node2 p = (Node2) ((ListCell) smallerCell.getInfo()).getInfo();
			if (isInGroup(groupKey, p)) {
				if (lowerOnly) {
					diff -= countOutgoingCrossings(p, p.firstInEdge(), pivotNode, pivotNode.firstInEdge());
				} 
				if (upperOnly) {
					diff -= countIncomingCrossings(p, p.firstOutEdge(), pivotNode, pivotNode.firstOutEdge());
				}
			}
			smallerCell = smallerCell.succ();						
		}
		
		// Restores the pivot before its old successor, which exists because the last member lies
		// to its right.
		layerList.removeCell(pivot);
		layerList.insertCellBefore(pivot,sn);
		renumberLayer(layerList);					
		refreshEdgeKeys(pivotNode, lowerOnly, upperOnly);
		return diff;			
	}
	
								
	/**
	 * adaptKeyUpper resorts the out edges of each source of node, adaptKeyLower the in edges of
	 * each target; computeMoveCost passes lowerOnly and upperOnly in these two places.
	 */
	private void refreshEdgeKeys(Node2 node, boolean adaptKeyUpper, boolean adaptKeyLower)
	{
		if (adaptKeyUpper) {
			EdgeCursor ec = node.inEdges();
			while (ec.ok()) {
				ec.edge().source().sortOutEdges(upperOrder);
				ec.next();
			}
												
		}
		if (adaptKeyLower) {
			EdgeCursor ec = node.outEdges();
			while (ec.ok()) {
				ec.edge().target().sortInEdges(lowerOrder);
				ec.next();
			}
		}
	}
	
	
	/**
	 * Numbers the layer's nodes 0, 1, 2 and so on along the cells; needed after cells are moved
	 * rather than their contents swapped.
	 */
	private void renumberLayer(NodeList2 layerList)
	{
		int grIndex = 0;
		ListCell c = layerList.firstCell();
		while (c != null) {
			positions[((Node2) c.getInfo()).index()] = grIndex++;
			c = c.succ();
		}
	}
	
	
	/**
	 * Integer.MIN_VALUE, the id of ungrouped nodes, never counts as a group, so two ungrouped
	 * nodes are not members of a common group.
	 */
	private boolean isInGroup(int groupKey, Node2 node)
	{
		if (groupKey == Integer.MIN_VALUE)
			return false;
		return groupIds[node.index()] == groupKey;
	}
	
	
	/**
	 * Looks the function up on every call and returns null when none is registered.
	 */
	private Object getGroupValue(Node2 node)
	{
		CostFunction cfun = graph.getCostFunction(GROUP_KEY);
		if (cfun != null) {
			return cfun.get(node);
		}
		return null;
	}
	
	
	private int countPairCrossings(Node2 a, Node2 b)
	{
		return countOutgoingCrossings(a, a.firstInEdge(), b, b.firstInEdge()) + countIncomingCrossings(a, a.firstOutEdge(), b, b.firstOutEdge());
	}
	
	
	/**
	 * Counts crossings between the out edges of two nodes of one layer, topNode left of
	 * bottomNode, by merging their edge lists, which must be sorted by target position. Every left
	 * edge crosses each right edge ending strictly left of its target, and hitCount tracks how
	 * many right edges were passed. Example: left targets 1, 3 and right targets 0, 2 give 1 + 2 =
	 * 3.
	 */
	private int countIncomingCrossings(Node2 topNode, Edge topEdge, Node2 bottomNode, Edge bottomEdge)
	{
		int ret = 0;
		int hitCount = 0;
		while (!(topEdge == null || bottomEdge == null)) {
			int pos1 = positions[topEdge.target().index()];
			int pos2 = positions[bottomEdge.target().index()];
			// Edges to the same target add one crossing when the left edge has the higher class,
			// or the same class and both have orders with the left one larger.
			if (lowerEdgeRank != null && pos1 == pos2) {
				// test routing categories
				int cat1 = lowerEdgeRank[topEdge.index()];
				int cat2 = lowerEdgeRank[bottomEdge.index()];
				if (cat1 > cat2) {
					++ret;
				} else if(cat1 == cat2) {
					// test ordering
					int order1 = lowerEdgeOrder[topEdge.index()];
					int order2 = lowerEdgeOrder[bottomEdge.index()];
					if (order1 != 0 && order2 != 0 && order1 > order2) {
						++ret;
					}
				}
			}
			// Equal targets advance the left edge first, so they add no position crossing.
			if (pos1 <= pos2) {
				ret += hitCount;
				topEdge = topEdge.nextOutEdge();
			} else {
				if (pos1 >= pos2) {
					++hitCount;
					bottomEdge = bottomEdge.nextOutEdge();
				}
			}
		}
		// Left edges remaining after the right list is used up cross every right edge passed.
		while (topEdge != null) {
			ret += hitCount;
			topEdge = topEdge.nextOutEdge();
		}
		return ret;	
	}

	
	/**
	 * Same merge over in edges, comparing source positions and the source-side classes and orders.
	 */
	private int countOutgoingCrossings(Node2 topNode, Edge topEdge, Node2 bottomNode, Edge bottomEdge)
	{
		int ret = 0;
		int hitCount = 0;
		while (!(topEdge == null || bottomEdge == null)) {
			int pos1 = positions[topEdge.source().index()];
			int pos2 = positions[bottomEdge.source().index()];
			if (upperEdgeRank != null && pos1 == pos2) {
				// test routing categories
				int cat1 = upperEdgeRank[topEdge.index()];
				int cat2 = upperEdgeRank[bottomEdge.index()];
				if (cat1 > cat2) {
					++ret;
				} else if(cat1 == cat2) {
					// test ordering
					int order1 = upperEdgeOrder[topEdge.index()];
					int order2 = upperEdgeOrder[bottomEdge.index()];
					if (order1 != 0 && order2 != 0 && order1 > order2) {
						++ret;
					}
				}
			}
			if (pos1 <= pos2) {
				ret += hitCount;
				topEdge = topEdge.nextInEdge();
			} else {
				if (pos1 >= pos2) {
					++hitCount;
					bottomEdge = bottomEdge.nextInEdge();
				}
			}
		}
		while (topEdge != null) {
			ret += hitCount;
			topEdge = topEdge.nextInEdge();
		}
		return ret;
	}

	
	/**
	 * Compares edges by one coordinate of their source point (useStartOffset) or target point, x
	 * when useFirstCoord is set and y otherwise, with larger values first: compare returns 1 when
	 * the second edge's value is larger.
	 */
	class EdgeSpanComparator implements Comparator
	{
		boolean useStartOffset;
		boolean useFirstCoord;
		
		
		EdgeSpanComparator(boolean start, boolean first)
		{
			useStartOffset = start;
			useFirstCoord = first;
		}
		
		
		public int compare(Object arg0, Object arg1)
		{
			double diff;
			Edge h2 = (Edge) arg1;
			Edge h1 = (Edge) arg0;
			
			if (useStartOffset) {
				if (useFirstCoord) {
					diff = graph.getSourcePoint(h2).x - graph.getSourcePoint(h1).x;
				} else {
					diff = graph.getSourcePoint(h2).y - graph.getSourcePoint(h1).y;
				}
			} else {
				if (useFirstCoord) {
					diff = graph.getTargetPoint(h2).x - graph.getTargetPoint(h1).x;
				} else {
					diff = graph.getTargetPoint(h2).y - graph.getTargetPoint(h1).y;
				}				
			}
			return (diff > 0) ? 1 : (diff < 0) ? -1 : 0;
		}
	}	
	
	
	/**
	 * Edge order for countReverseCrossings: target-side class first, then edges with an order
	 * before those without and by order value, then source position, then the source-side class
	 * and order. It reads both rank arrays without a null check and is used only when both exist.
	 */
	class UpperNodeOrder implements Comparator
	{	
		public int compare(Object arg0, Object arg1)
		{
			Edge h1 = (Edge) arg0;
			Edge h2 = (Edge) arg1;

			int cond = lowerEdgeRank[h1.index()] - lowerEdgeRank[h2.index()];
			if (cond != 0) {
				return cond;
			}
			int order1 = lowerEdgeOrder[h1.index()];
			int order2 = lowerEdgeOrder[h2.index()];
			if (order1 > 0) {
				if (order2 > 0) {
					return order1 - order2;
				} else {
					return -1;
				}
			} else {
				if (order2 > 0) {
					return 1;
				}
			}
			cond = positions[h1.source().index()] - positions[h2.source().index()];
			if (cond != 0) {
				return cond;
			}
			cond = upperEdgeRank[h1.index()] - upperEdgeRank[h2.index()];
			if (cond != 0) {
				return cond;
			}
			order1 = upperEdgeOrder[h1.index()];
			order2 = upperEdgeOrder[h2.index()];
			if (order1 > 0) {
				if (order2 > 0) {
					return order1 - order2;
				} else {
					return -1;
				}
			} else {
				if (order2 > 0) {
					return 1;
				}
			}
			return 0;
		}
	}
	
	
	/**
	 * Mirror of UpperNodeOrder: source-side class and order first, then target position, then the
	 * target-side class and order.
	 */
	class LowerNodeOrder implements Comparator
	{
		public int compare(Object arg0, Object arg1)
		{
			Edge h1 = (Edge) arg0;
			Edge h2 = (Edge) arg1;

			int cond = upperEdgeRank[h1.index()] - upperEdgeRank[h2.index()];
			if (cond != 0) {
				return cond;
			}
			int order1 = upperEdgeOrder[h1.index()];
			int order2 = upperEdgeOrder[h2.index()];
			if (order1 > 0) {
				if (order2 > 0) {
					return order1 - order2;
				} else {
					return -1;
				}
			} else {
				if (order2 > 0) {
					return 1;
				}
			}
			cond = positions[h1.target().index()] - positions[h2.target().index()];
			if (cond != 0) {
				return cond;
			}
			cond = lowerEdgeRank[h1.index()] - lowerEdgeRank[h2.index()];
			if (cond != 0) {
				return cond;
			}
			order1 = lowerEdgeOrder[h1.index()];
			order2 = lowerEdgeOrder[h2.index()];
			if (order1 > 0) {
				if (order2 > 0) {
					return order1 - order2;
				} else {
					return -1;
				}
			} else {
				if (order2 > 0) {
					return 1;
				}
			}
			return 0;
		}
	}
	
	
	/**
	 * Out-edge order used when target-side hints exist: target position, then target-side class
	 * and order, then source position, and finally the source-side class and order when those
	 * exist.
	 */
	class UpperEdgeOrder implements Comparator 
	{
		public int compare(Object arg0, Object arg1)
		{
			Edge h1 = (Edge) arg0;
			Edge h2 = (Edge) arg1;

			int index1 = h1.target().index();
			int index2 = h2.target().index();
			int cond = positions[index1] - positions[index2];
			if (cond != 0) {
				return cond;
			}
			int realIndex1 = h1.index();
			int realIndex2 = h2.index();
			
			// refer to the order of lower end edges
			// consider ranks
			cond = lowerEdgeRank[realIndex1] - lowerEdgeRank[realIndex2];
			if (cond != 0) {
				return cond;
			}
			// consider order
			int order1 = lowerEdgeOrder[realIndex1];
			int order2 = lowerEdgeOrder[realIndex2];
			if (order1 > 0) {
				if (order2 > 0) {
					return order1 - order2;
				} else {
					return -1;
				}
			} else {
				if (order2 > 0) {
					return 1;
				}
			}		
			// refer next to node layer order
			int outIndex1 = h1.source().index();
			index1 = positions[outIndex1];
			int outIndex2 = h2.source().index();
			index2 = positions[outIndex2];
			cond = index1 - index2;
			if (cond != 0) {
				return cond;
			}
			// upperEdgeRank can be null here, unlike the target-side arrays that the choice in
			// initialize guarantees.
			if (upperEdgeRank == null) {
				return 0;
			}
			// now use ranks
			cond = upperEdgeRank[realIndex1] - upperEdgeRank[realIndex2];
			if (cond != 0) {
				return cond;
			}
			// finally use order
			order1 = upperEdgeOrder[realIndex1];
			order2 = upperEdgeOrder[realIndex2];
			if (order1 > 0) {
				if (order2 > 0) {
					return order1 - order2;
				} else {
					return -1;
				}
			} else {
				if (order2 > 0) {
					return 1;
				}
			}			
			return 0;
		}
	}
	
	
	/**
	 * In-edge order used when source-side hints exist: source position, then source-side class and
	 * order, then target position, and finally the target-side class and order when those exist.
	 */
	class LowerEdgeOrder implements Comparator
	{
		public int compare(Object arg0, Object arg1)
		{
			Edge h1 = (Edge) arg0;
			Edge h2 = (Edge) arg1;

			int index1 = h1.source().index();
			int index2 = h2.source().index();
			int cond = positions[index1] - positions[index2];
			if (cond != 0) {
				return cond;
			}
			int realIndex1 = h1.index();
			int realIndex2 = h2.index();
			
			// refer to the order of upper end edges
			// consider ranks
			cond = upperEdgeRank[realIndex1] - upperEdgeRank[realIndex2];
			if (cond != 0) {
				return cond;
			}
			// consider order
			int order1 = upperEdgeOrder[realIndex1];
			int order2 = upperEdgeOrder[realIndex2];
			if (order1 > 0) {
				if (order2 > 0) {
					return order1 - order2;
				} else {
					return -1;
				}
			} else {
				if (order2 > 0) {
					return 1;
				}
			}		
			// refer next to node layer order
			int outIndex1 = h1.target().index();
			index1 = positions[outIndex1];
			int outIndex2 = h2.target().index();
			index2 = positions[outIndex2];
			cond = index1 - index2;
			if (cond != 0) {
				return cond;
			}
			if (lowerEdgeRank == null) {
				return 0;
			}
			// now use ranks
			cond = lowerEdgeRank[realIndex1] - lowerEdgeRank[realIndex2];
			if (cond != 0) {
				return cond;
			}
			// finally use order
			order1 = lowerEdgeOrder[realIndex1];
			order2 = lowerEdgeOrder[realIndex2];
			if (order1 > 0) {
				if (order2 > 0) {
					return order1 - order2;
				} else {
					return -1;
				}
			} else {
				if (order2 > 0) {
					return 1;
				}
			}			
			return 0;
		}
	}

	
	public boolean getGroupingEnabled()
	{
		return groupingEnabled;
	}
	
	
	/**
	 * initialize sets this flag from the presence of a GROUP_KEY function, so a value set here
	 * before a run is replaced.
	 */
	public void setGroupingEnabled(boolean groupingEnabled)
	{
		this.groupingEnabled = groupingEnabled;
	}
	
	
	public long getTimeLimit() 
	{
		return timeLimit;
	}
	
	
	/**
	 * Upper bound on the restart runs in sequenceLayers after the first pass; 40 unless changed.
	 */
	public int getMaxSweeps()
	{
		return maxSweeps;
	}
	
	
	public void setMaxSweeps(int value)
	{
		maxSweeps = value;
	}
}
