/*
 * Assigns each block's instructions by building a conflict graph in workspace, with one node per
 * instruction, and then applying instructions in an order that a subclass supplies. placeLabels
 * drives the work. It installs a SpillGraph cost model unless the mode is MODE_NONE, then builds
 * the graph. In every mode except MODE_NONE it splits the graph into independent groups and colors
 * each group while the others are hidden. Finally it commits the workspace and restores the
 * previous cost model. The four maps nodeMap, nodeToVertex, colorIndex and weights are created by
 * initializeGraph, and every later step reads them.
 */
package com.welneria.obf.A.G.coloring;

import com.welneria.obf.paths.ComponentLabeler;
import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.CostProvider;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.base.PathCursor;
import com.welneria.obf.graph.geom.ConflictSorter;
import com.welneria.obf.graph.geom.EdgeCost;
import com.welneria.obf.graph.geom.EdgeInfo;
import com.welneria.obf.graph.geom.PathEdge;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.layout.orient.ColorOptimizer;
import com.welneria.layout.orient.ContourContext;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.Instruction;
import com.welneria.layout.orient.Operand;
import com.welneria.layout.orient.PlotContext;
import com.welneria.obf.graph.layout.filter.NodeFilter;
import com.welneria.obf.graph.util.ArrayNodeMaps;
import com.welneria.obf.graph.util.Logger2;
import com.welneria.obf.graph.util.Stopwatch;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply only createColorer, which orders the workspace nodes to apply. The mode
 * chooses the row of PARAMETERS and whether the graph is split.
 */
public abstract class ColoringAllocator extends AbstractLabeler
{
	public static final byte MODE_FAST = 0;
	public static final byte MODE_BALANCED = 1;
	public static final byte MODE_QUALITY = 2;
	public static final byte MODE_SIZE = 3;
	public static final byte MODE_NONE = 4;

	private byte mode = MODE_FAST;
	private boolean optimistic = true;

	private NodeFilter nodeFilter = null;

	EdgeMap weights;

	/**
	 * Each row is indexed by mode value, and rows exist only for modes 0 to 3. placeLabels never
	 * calls createGraphSolver when the mode is MODE_NONE.
	 */
	private static final double[][] PARAMETERS = {
		{ 5, 1, 1, 8, 3, 5, 2, 0}, // MODE_FAST 
		{ 5, 1, 1, 1, 1, 1, 1, 0}, // MODE_BALANCED
		{ 1, 1, 1, 8, 3, 1, 1, 0}, // MODE_QUALITY 
		{ 1, 5, 1, 1, 1, 1, 0, 0}, // MODE_SIZE 
	};

	/**
	 * Each column feeds one setter in createGraphSolver, except COLUMN_2, which only
	 * getWeightFactor reads.
	 */
	private static final byte COLUMN_0 = 0;
	private static final byte COLUMN_1 = 1;
	private static final byte COLUMN_2 = 2;
	private static final byte COLUMN_3 = 3;
	private static final byte COLUMN_4 = 4;
	private static final byte COLUMN_5 = 5;
	private static final byte COLUMN_6 = 6;
	private static final byte COLUMN_7 = 7;

	public byte getMode()
	{
		return mode;
	}
	public void setMode(byte mode)
	{
		this.mode = mode;
		// optimistic is derived from the mode, so only MODE_NONE colors all blocks as one set
		// without splitting them into groups.
		if (mode == MODE_NONE)
			optimistic = false;
		else
			optimistic = true;
	}

	/**
	 * Maps a workspace node to its Instruction, while nodeToVertex holds the reverse. colorIndex
	 * holds the block index of each node and is rewritten to a per-group index before each group
	 * is colored.
	 */
	protected NodeIntMap nodeMap;
	protected Map nodeToVertex;
	protected NodeIntMap colorIndex;
	protected GraphModel graph;
	protected Graph workspace;

	void placeLabels (GraphModel model,
			Block[] blocks )
	{
		graph = model;
		nodeToVertex = new HashMap();
		nodeFilter = new NodeFilter(graph);

		// The previous model is saved so that the finally block restores it even if coloring
		// throws. createGraphSolver also wraps it as the inner optimizer, so it must be read
		// before setCostModel replaces it.
		ColorOptimizer costModel = getCostModel();
		try
		{
			if (mode != MODE_NONE)
				setCostModel(createGraphSolver(blocks));
			initializeGraph(blocks);
			if (optimistic)
			{
				// Build list of color groups:
				Subgraph[] subgraphs = splitIntoSubgraphs(blocks);
				for (int index = 0; index < subgraphs.length; index++)
				{
					// Hide everything in the graph except this subgraph:
					subgraphs[index].clearGraph();
					// Assign group indices to each node in graph:
					subgraphs[index].assignGroupIndex();
					Block[] subunits = subgraphs[index].getNodes();
					NodeList colorList = createColorer(subunits);
					colorNodes(subunits, colorList);
				}
			}
			else
			{
				NodeList colorList = createColorer(blocks);
				colorNodes(blocks, colorList);
			}
			workspace.commit();
			// graph is cleared only on success, and the workspace keeps the committed result.
			graph = null;
		}
		finally
		{
			setCostModel(costModel);
		}
	}

	void configureSpacing(GraphModel model, CostProvider labelCost, int labelCount)
	{
		LabelSpacing ls = new LabelSpacing();
		// For example, 800 nodes plus 300 edges plus 100 labels gives 1200, which is above 1000,
		// so spacing is 10.
		int size = model.nodeCount() + model.edgeCount() + labelCount;
		if (size > 5000)
			ls.setSpacing(20);
		else if (size > 1000)
			ls.setSpacing(10);
		else
			ls.setSpacing(5);
		ls.setMargin(35);
		ls.setPadding(5);
		ls.setAllowOverlap(true);
		ls.setFlexible(true);
		ls.setOptimistic(mode == MODE_FAST || mode == MODE_NONE);
		ls.apply(model, labelCost);
	}

	void initializeGraph(Block[] blocks)
	{
		// Build conflict graph:
		workspace = new Graph();
		weights = workspace.createEdgeMap();
		// The maps must exist before mapNodesToVertices fills them, and buildConflictGraph needs
		// nodeToVertex to be filled first.
		nodeMap = workspace.createNodeMap();
		colorIndex = workspace.createNodeMap();
		mapNodesToVertices(blocks);
		buildConflictGraph();
	}

	/**
	 * Adds one helper node per block and links it to every instruction node of that block, so that
	 * component labeling keeps each block whole and joins blocks whose instructions conflict. For
	 * example, with blocks 0, 1 and 2 and one conflict between blocks 0 and 1, the components are
	 * {0,1} and {2}. A block with no instructions leaves its helper node isolated, which adds a
	 * group with no vertices, and its groupIndices entry stays 0.
	 */
	private Subgraph[] splitIntoSubgraphs(Block[] subunits)
	{
		// Add one helper node per block and connect it to the nodes of that block:
		NodeIntMap fixed = workspace.createNodeMap();
		Node2[] facets = new Node2[subunits.length];
		for (int index = 0; index < subunits.length; index++)
		{
			facets[index] = workspace.createNode();
			// Marks the helper nodes so that both node loops skip them.
			fixed.put(facets[index], true);
		}
		// Add edges between facets and nodes:
		NodeIterator nodeIter = workspace.nodes();
		while (nodeIter.hasNext())
		{
			Node2 node = nodeIter.current();
			// Ignore fixed node:
			if (!fixed.contains(node))
			{
				// Get color of node:
				int color = colorIndex.getInt(node);
				workspace.createEdge(facets[color], node);
			}
			nodeIter.advance();
		}
		// Label the components of the graph:
		NodeIntMap temp = ArrayNodeMaps.fromArray(new int[workspace.nodeCount()]);
		int groups = ComponentLabeler.labelComponents(workspace,temp);
		Subgraph[] subgraphs = new Subgraph[groups];
		// Create subgraph for each group:
		for (int color = 0; color < groups; color++)
			subgraphs[color] = new Subgraph();
		// Set group index for each colored node:
		int[] groupIndices = new int[subunits.length];
		nodeIter = workspace.nodes();
		while (nodeIter.hasNext())
		{
			Node2 node = nodeIter.current();
			// Ignore fixed node:
			if (!fixed.contains(node))
			{
				// Get group of node:
				int group = temp.getInt(node);
				// Every instruction of a block lies in its helper node's component, so each write
				// for the same block stores the same group.
				groupIndices[colorIndex.getInt(node)] = group;
				subgraphs[group].addVertex(node);
				EdgeCursor edgeIter = node.incidentEdges();
				while (edgeIter.hasNext())
				{
					Edge edge = edgeIter.current();
					// Check if source is in the same group:
					if (temp.getInt(edge.source()) == group)
						subgraphs[group].addEdge(edge);
					edgeIter.advance();
				}
			}
			nodeIter.advance();
		}
		// Release nodemap:
		workspace.disposeNodeMap(fixed);
		// Blocks are added in their original order, which is the order that getNodes and
		// assignGroupIndex later use.
		for (int color = 0; color < subunits.length; color++)
		{
			Block unit = subunits[color];
			subgraphs[groupIndices[color]].addNode(unit);
		}
		// Delete facets:
		for (int index = 0; index < facets.length; index++)
			workspace.deleteNode(facets[index]);
		return subgraphs;
	}

	abstract NodeList createColorer(Block[] subunits); 

	void colorNodes(Block[] subunits, NodeList colorList)
	{
		NodeIterator iter = colorList.iterator();
		while (iter.hasNext())
		{
			// colorIndex gives the position in subunits, which is the global block index when the
			// graph is not split and the group-local index when it is.
			Block unit = subunits[colorIndex.getInt(iter.current())];
			Instruction op = (Instruction)nodeMap.get(iter.current());
			op.apply();
			unit.setAssigned(true);
			iter.advance();
		}
		// Any block for which no instruction was applied gets its default assignment.
		for (int index = 0; index < subunits.length; index++)
		{
			if (!subunits[index].isAssigned()) {
				subunits[index].assignDefault();
			}
		}
	}

	/**
	 * Creates one workspace node per member instruction, and blocks with null members add none. If
	 * an instruction appears twice, it gets two nodes, and nodeToVertex keeps the later one.
	 */
	void mapNodesToVertices(Block[] blocks)
	{
		for (int unit = 0; unit < blocks.length; unit++)
		{
			NodeList2 members = blocks[unit].getMembers();
			if (members != null)
			{
				PathCursor iter = members.cursor();
				while (iter.hasNext())
				{
					Instruction op = (Instruction)iter.current();
					Node2 node = workspace.createNode();
					nodeMap.put(node, op);
					nodeToVertex.put(op, node);
					colorIndex.put(node, unit);
					iter.advance();
				}
			}
		}
	}

	/**
	 * Builds the conflict graph:
	 */
	protected void buildConflictGraph()
	{
		Stopwatch timer = new Stopwatch();
		Logger2.log(this,"create edges in conflict graph");
		addConflictEdges(graph);
		Logger2.log(this,"Time: "+ timer);
	}

	protected NodeIntMap computeWeights()
	{
		// Fill with values equal to label cost minus
		// weight of node:
		NodeIntMap weights = workspace.createNodeMap();
		NodeIterator iter = workspace.nodes();
		while (iter.hasNext())
		{
			Node2 node = iter.current();
			Instruction op = (Instruction)nodeMap.get(node);
			double weight = getLabelCost(op) - op.getWeight();
			weights.put(node, weight);
			iter.advance();
		}
		return weights;
	}

	/**
	 * Adds all edges to the conflict graph:
	 */
	private void addConflictEdges(GraphModel model)
	{
		// Collects three kinds of records: one per model node, one per segment between consecutive
		// path points of each model edge, and one fixed record per instruction. ConflictSorter
		// then passes pairs of records to EdgeHandler. A path with 4 points yields 3 move records.
		NodeList2 edgeList = new NodeList2();
		// Add all node conflicts:
		NodeIterator iter2 = model.nodes();
		while (iter2.hasNext())
		{
			Node2 node = iter2.current();
			edgeList.add(new ConflictEdge(node, model.getNodeInfo(node), ConflictEdge.KIND_NODE));
			iter2.advance();
		}
		// Add all move conflicts:
		EdgeCursor edgeIter = model.edges();
		while (edgeIter.hasNext())
		{
			Edge edge = edgeIter.current();
			PathCursor pointIter = model.getPath(edge).points();
			// The first point is read before hasNext is checked, so each path must have at least
			// one point.
			Point3 p1 = (Point3)pointIter.current();
			pointIter.advance();
			while (pointIter.hasNext())
			{
				Point3 p2 = (Point3)pointIter.current();
				edgeList.add(new ConflictEdge(edge, new PathEdge(p1, p2), ConflictEdge.KIND_MOVE));
				p1 = p2;
				pointIter.advance();
			}
			edgeIter.advance();
		}
		// Add all fixed conflicts:
		iter2 = workspace.nodes();
		while (iter2.hasNext())
		{
			Instruction op = (Instruction)nodeMap.get(iter2.current());
			Operand operand = op.getOperand();
			// The fixed record's owner is the model edge for a ContourContext operand, the model
			// node for a PlotContext operand, and otherwise null. A null owner makes EdgeHandler
			// skip node and move costs for that instruction.
			if (operand instanceof ContourContext) {
				Edge e = model.getEdgeOf((ContourContext)operand);
				edgeList.add(new ConflictEdge(e, op, ConflictEdge.KIND_FIXED));
			} else if (operand instanceof PlotContext) {
				Node2 node = model.getNodeOf((PlotContext)operand);
				edgeList.add(new ConflictEdge(node, op, ConflictEdge.KIND_FIXED));
			} else {
				edgeList.add(new ConflictEdge(null, op, ConflictEdge.KIND_FIXED));
			}
			iter2.advance();
		}

		ConflictSorter.sort(edgeList, new EdgeHandler());
	}

	class EdgeHandler implements ConflictSorter.EdgeComparator {
		/**
		 * Acts only when at least one record is fixed, and when both are, a is treated as the
		 * fixed one. A fixed record paired with a node adds a node cost. Two fixed records get a
		 * workspace edge between their instructions. A fixed record paired with a move removes
		 * that move. Costs and removals are skipped when the fixed record belongs to that same
		 * node or edge.
		 */
		public void order(Object first, Object second)
		{
			ConflictEdge a = (ConflictEdge)first;
			ConflictEdge b = (ConflictEdge)second;
			ConflictEdge last = null;
			ConflictEdge next = null;
			if (a.getType() == ConflictEdge.KIND_FIXED)
			{
				last = a;
				next = b;
			}
			else if (b.getType() == ConflictEdge.KIND_FIXED)
			{
				last = b;
				next = a;
			}
			if (last != null)
			{
				Instruction op1 = last.getVertex();
				if (next.getType() == ConflictEdge.KIND_NODE)
				{
					// Only add node cost when it is not the node to be colored:
					if (last.getNode() != null && last.getNode() != next.getNode())
						onNodeCost(op1, (Node2)next.getNode(), next.getOwner());
				}
				else if (next.getType() == ConflictEdge.KIND_FIXED)
				{
					Instruction op2 = next.getVertex();
					Node2 source = (Node2)nodeToVertex.get(op1);
					Node2 target = (Node2)nodeToVertex.get(op2);
					Edge newEdge = workspace.createEdge(source, target);
					onEdgeCreated(op1, op2, newEdge);
				}
				else
				{
					// Only remove move when it is not the move to be colored:
					if (last.getNode() != null && last.getNode() != next.getNode())
						onMoveRemoved(op1, (Edge)next.getNode(), (PathEdge)next.getData());
				}
			}
		}
	}

	double getWeightFactor()
	{
		return PARAMETERS[mode][COLUMN_2];
	}

	ColorOptimizer createGraphSolver(Block[] blocks)
	{
		// COLUMN_3 feeds the spill cost and COLUMN_4 the copy cost, so the columns do not follow
		// setter order.
		SpillGraph labelModel = new SpillGraph(blocks, graph);
		labelModel.setWeight(PARAMETERS[mode][COLUMN_0]);
		labelModel.setDensity(PARAMETERS[mode][COLUMN_1]);
		labelModel.setCopyCost(PARAMETERS[mode][COLUMN_4]);
		labelModel.setSpillCost(PARAMETERS[mode][COLUMN_3]);
		labelModel.setRegisterBias(PARAMETERS[mode][COLUMN_5]);
		labelModel.setFixedCost(PARAMETERS[mode][COLUMN_6]);
		labelModel.setOptimizer(getCostModel());
		labelModel.setLimit(PARAMETERS[mode][COLUMN_7]);
		return labelModel;
	}

	/**
	 * The first constructor leaves vertex null, so only fixed records, which are built from an
	 * Instruction, return a vertex. getOwner delegates to data.
	 */
	class ConflictEdge implements EdgeInfo
	{
		static final byte KIND_NODE = 0;
		static final byte KIND_MOVE = 1;
		static final byte KIND_FIXED = 2;
		private Instruction vertex;
		private Object node;
		private EdgeInfo data;
		private byte type;

		public ConflictEdge(Object node,
				EdgeInfo data,
				byte type )
		{
			this.node = node;
			this.data = data;
			this.type = type;
			this.vertex = null;
		}

		public ConflictEdge(Object node,
				Instruction vertex,
				byte type )
		{
			this.node = node;
			this.vertex = vertex;
			this.data = vertex.getInfo();
			this.type = type;
		}

		public Object getNode() {
			return node;
		}

		public EdgeInfo getData() {
			return data;
		}

		public byte getType() {
			return type;
		}

		public Instruction getVertex() {
			return vertex;
		}

		public EdgeCost getOwner()
		{
			return data.getOwner();
		}

	}

	/**
	 * Holds one group's workspace nodes and edges in nodes and edges, and its blocks in members.
	 */
	class Subgraph
	{
		private NodeList nodes;
		private ArcList edges;
		private NodeList2 members;

		public Subgraph()
		{
			nodes = new NodeList();
			edges = new ArcList();
			members = new NodeList2();
		}

		public void addVertex(Node2 vertex)
		{
			nodes.add(vertex);
		}

		public void addEdge(Edge edge)
		{
			edges.add(edge);
		}

		public void addNode(Block unit)
		{
			members.add(unit);
		}

		public String toString()
		{
			Block[] subunits = getNodes();
			StringBuffer str = new StringBuffer();
			for (int index = 0; index < subunits.length; index++)
				str.append(subunits[index].toString()+"\n");
			return str.toString();
		}

		public Block[] getNodes()
		{
			Block[] subunits = new Block[members.size()];
			int next = 0;
			PathCursor iter = members.cursor();
			while (iter.hasNext())
			{
				subunits[next++] = (Block)iter.current();
				iter.advance();
			}
			return subunits;
		}

		public void assignGroupIndex()
		{
			int index = 0;
			PathCursor iter = members.cursor();
			while (iter.hasNext())
			{
				Block unit = (Block)iter.current();
				NodeList2 operations = unit.getMembers();
				if (operations != null)
				{
					PathCursor iter2 = operations.cursor();
					while (iter2.hasNext())
					{
						Instruction op = (Instruction)iter2.current();
						Node2 vertex = (Node2)nodeToVertex.get(op);
						colorIndex.put(vertex, index);
						iter2.advance();
					}
				}
				// The index advances even for blocks with no members, which keeps it aligned with
				// positions in getNodes.
				index++;
				iter.advance();
			}
		}

		/**
		 * Hides every workspace node, then shows this group's nodes and afterwards its edges, so
		 * that only this group is visible while it is colored.
		 */
		public void clearGraph()
		{
			// Hide all nodes in graph:
			NodeIterator iter = workspace.nodes();
			while (iter.hasNext())
			{
				workspace.hideNode(iter.current());
				iter.advance();
			}
			// Now show the nodes of this subgraph:
			iter = nodes.iterator();
			while (iter.hasNext())
			{
				workspace.showNode(iter.current());
				iter.advance();
			}
			// Now show all containing edges:
			EdgeCursor edgeIter = edges.cursor();
			while (edgeIter.hasNext())
			{
				workspace.showEdge(edgeIter.current());
				edgeIter.advance();
			}
		}
	}

	protected void onEdgeCreated(Instruction a, Instruction b, Edge edge)
	{
		// In MODE_NONE the conflict edge still exists but gets no weight.
		if (mode == MODE_NONE)
			return;
		// The distance between the two instructions' infos becomes the edge weight.
		double distance = PortCost.distance(a.getInfo(), b.getInfo());
		weights.put(edge, distance);
	}

	protected void onNodeCost(Instruction a, Node2 node, EdgeCost owner)
	{
		if (mode == MODE_NONE)
			return;
		if (nodeFilter != null && nodeFilter.isFiltered(node))
			return;
		// The cast relies on placeLabels having installed a SpillGraph, which it does in every
		// mode except MODE_NONE, and that mode has already returned.
		SpillGraph slv = (SpillGraph)getCostModel();
		slv.addNodeCost(a, node, owner);
	}

	protected void onMoveRemoved(Instruction a, Edge nd, PathEdge data)
	{
		// Like onNodeCost, this returns in MODE_NONE before the SpillGraph cast.
		if (mode == MODE_NONE)
			return;
		SpillGraph slv = (SpillGraph)getCostModel();
		slv.removeMove(a, nd, data);
	}

}
