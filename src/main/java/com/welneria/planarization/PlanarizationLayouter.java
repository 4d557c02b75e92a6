/*
 * Planarizes the graph of a layout context. A partitioner yields a vertex order, and in iterative
 * mode it is rerun up to maxIterations times, keeping the order whose edge split hides the fewest
 * edges. An edge splitter then returns the hidden edges and two connection sets. Each node gets an
 * upward and a downward side edge, and insertEdges rebuilds every node's edge order from those
 * side edges and the two sorted sets. The comparators are shared instances that are reset for each
 * node, and the getters throw until L sets initialized.
 */
package com.welneria.planarization;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Planarizes a graph by computing a vertex order and fixing the order
 * of the edges around every node.
 */
public class PlanarizationLayouter implements com.welneria.obf.A.G.I.E
{
	protected com.welneria.obf.A.G.I.H context;
	protected LeftSideComparator leftComparator;
	protected RightSideComparator rightComparator;
	protected OrderComparator orderComparator;
	protected com.welneria.obf.A.A.D graph;
	protected boolean initialized;
	protected com.welneria.obf.A.A.A planarized;
	protected com.welneria.obf.A.G.I.M partitioner;
	protected com.welneria.obf.A.A.J weights;
	/**
	 * Reset in L before insertEdges; if insertEdges sets none, L falls back to graph.đ().
	 */
	protected com.welneria.obf.A.A.H pivotEdge = null;
	/**
	 * The first node in the vertex order whose e() is non-zero; it keeps its old value if no node
	 * qualifies.
	 */
	protected com.welneria.obf.A.A.Y sourceNode = null;
	protected com.welneria.obf.A.A.Y startNode = null;
	protected com.welneria.obf.A.A.Y endNode = null;
	/**
	 * Only in iterative mode is maxIterations read; it must then be at least 1, or lastOrder stays
	 * null and computeVertexOrder fails.
	 */
	private boolean iterative;
	private int maxIterations = 50;
	
	/**
	 * Constructor of PlanarizationLayouter.
	 */
	public PlanarizationLayouter()
	{
		this.initialized = false;
		this.leftComparator = new LeftSideComparator();
		this.rightComparator = new RightSideComparator();
		this.orderComparator = new OrderComparator();
		this.partitioner = new com.welneria.obf.A.G.I.M();
		// Gives every element weight 1; it is passed to each edge splitter that L creates.
		this.weights = new com.welneria.obf.A.D.a()
		{
			public int A(Object element)
			{
				return 1;
			}
		};
	}
	
	public void setIterative(boolean iterative)
	{
		this.iterative = iterative;
	}
	
	public boolean isIterative()
	{
		return iterative;
	}
	
	public void setMaxIterations(int maxIterations)
	{
		this.maxIterations = maxIterations;
	}
	
	public int getMaxIterations()
	{
		return maxIterations;
	}
	
	/**
	 * Return the list of edges hidden while planarizing the graph.
	 */
	public com.welneria.obf.A.A.A getPlanarized()
	{
		// initialized is set only by L, including its early return, so these getters throw before
		// the first L call.
		if(initialized)
			return planarized;
		else
			throw new RuntimeException("Invalid Execution Order: call 'createPlanarization' first!");
	}
	
	/**
	 * Return the start node taken from the vertex order after
	 * the layout has been done.
	 */
	public com.welneria.obf.A.A.Y getStartNode()
	{
		if(initialized)
			return startNode;
		else
			throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
	}
	
	/**
	 * Return the end node taken from the vertex order after
	 * the layout has been done.
	 */
	public com.welneria.obf.A.A.Y getEndNode()
	{
		if(initialized)
			return endNode;
		else
			throw new RuntimeException("Invalid Execution Order: call 'assignUpward' first!");
	}
	
	/**
	 * Planarize the graph of the given context and fix the order of the
	 * edges around every node.
	 */
	public void L(com.welneria.obf.A.G.I.H context)
	{
		this.context = context;
		this.graph = context.y();
		// With no nodes or no edges, the hidden list is empty and startNode, endNode and pivotEdge
		// keep their previous values.
		if (this.graph.Ó() == 0 || this.graph.Û() == 0)
		{
			this.planarized = new com.welneria.obf.A.A.A();
			this.initialized = true;
			return;
		}
		partitioner.B(this.graph);
		partitioner.C(iterative);
		// Indexed by node.o() and holding 1-based positions in the final order.
		int[] vertexIndex = new int[this.graph.Ĉ()];
		com.welneria.obf.A.G.I.I edgeSplitter = new com.welneria.obf.A.G.I.I(graph, weights);
		com.welneria.obf.A.A.X vertexOrder = computeVertexOrder(vertexIndex, edgeSplitter);
		// The split is repeated with the final order because in iterative mode the splitter last
		// ran on the last order tried, which may not be the best one kept.
		edgeSplitter.F(vertexOrder, vertexIndex);
		planarized = edgeSplitter.G();
		com.welneria.obf.A.A.I upwardSides = this.graph.ô();
		com.welneria.obf.A.A.I downwardSides = this.graph.ô();
		assignSides(upwardSides, downwardSides, vertexOrder);
		pivotEdge = null;
		insertEdges(new com.welneria.obf.A.A.A(edgeSplitter.E().iterator()),
					new com.welneria.obf.A.A.A(edgeSplitter.D().iterator()),
					upwardSides, downwardSides, vertexIndex);
		this.graph.Ò(upwardSides);
		this.graph.Ò(downwardSides);
		context.u();
		if (pivotEdge == null)
			pivotEdge = graph.đ();
		context.x(context.a(pivotEdge));
		this.initialized = true;
		afterLayout();
	}
	
	protected com.welneria.obf.A.A.X computeVertexOrder(int[] vertexIndex, com.welneria.obf.A.G.I.I edgeSplitter)
	{
		com.welneria.obf.A.A.X vertexOrder = new com.welneria.obf.A.A.X();
		com.welneria.obf.A.A.X lastOrder = null;
		if(iterative)
		{
			//The iteration count and the smallest number of hidden edges
			//found so far are saved.
			int maxDummies = Integer.MAX_VALUE;
			int maxCount = 0;
			//The node selection is run several times and the order that
			//hides the fewest edges is kept.
			while( ( maxCount < maxIterations ) && ( maxDummies > 0 ) )
			{
				//Computation of the vertex order and partition of the edges in dummy edges.
				partitioner.F(vertexOrder);
				// Positions start at 1; e.g. an order a, b, c gives indices 1, 2, 3.
				int counter = 1;
				for(com.welneria.obf.A.A.E nodeIt = vertexOrder.k(); nodeIt.ok(); nodeIt.next())
				{
					com.welneria.obf.A.A.Y node = nodeIt.node();
					vertexIndex[node.o()] = counter++;
				}
				edgeSplitter.F(vertexOrder, vertexIndex);
				planarized = edgeSplitter.G();
				//Keep a copy of the order if it hides fewer edges than the best one so far
				if(maxDummies > planarized.size())
				{
					// The strict test keeps the earliest order on ties; a copy is stored so that
					// later F calls on vertexOrder cannot alter it.
					maxDummies = planarized.size();
					lastOrder = new com.welneria.obf.A.A.X();
					com.welneria.obf.A.A.E nodeIt = vertexOrder.k();
					while(nodeIt.ok())
					{
						lastOrder.f(nodeIt.node());
						nodeIt.next();
					}
				}
				maxCount++;
				// Each hidden edge of this round goes to graph.Ï before the next round.
				com.welneria.obf.A.A.Z edgeIt = planarized.edges();
				while(edgeIt.ok())
				{
					graph.Ï(edgeIt.edge());
					edgeIt.next();
				}
			}
			// Because maxDummies starts at Integer.MAX_VALUE, the first round always stores a
			// copy.
			vertexOrder = lastOrder;
		}
		else
		{
			//Computation of the vertex order and partition of the edges in dummy edges.
			partitioner.F(vertexOrder);
			lastOrder = vertexOrder;
		}
		// Assignment of the new vertex indices
		int counter = 1;
		for(com.welneria.obf.A.A.E nodeIt = lastOrder.k(); nodeIt.ok(); nodeIt.next())
		{
			com.welneria.obf.A.A.Y node = nodeIt.node();
			vertexIndex[node.o()] = counter++;
		}
		//Start and end node
		com.welneria.obf.A.A.E nodeIt = vertexOrder.k();
		nodeIt.E();
		startNode = nodeIt.node();
		nodeIt.A();
		endNode = nodeIt.node();
		//Source for inserting pivot edge
		nodeIt = vertexOrder.k();
		while(nodeIt.ok())
		{
			com.welneria.obf.A.A.Y node = nodeIt.node();
			// Nodes whose e() is zero are skipped.
			if(node.e() != 0)
			{
				sourceNode = node;
				break;
			}
			nodeIt.next();
		}
		return vertexOrder;
	}
	
	protected void assignSides( com.welneria.obf.A.A.I upwardSides, com.welneria.obf.A.A.I downwardSides, com.welneria.obf.A.A.X vertexOrder)
	{
		//A map object stores a reference to the dummy edge incident
		//to the node from the vertex ordering
		com.welneria.obf.A.A.E nodeIt = vertexOrder.k();
		// Each node is first mapped to null, so lookups in insertEdges give null for nodes without
		// a side edge.
		while(nodeIt.ok())
		{
			com.welneria.obf.A.A.Y node = nodeIt.node();
			upwardSides.F(node, null);
			downwardSides.F(node, null);
			nodeIt.next();
		}
		nodeIt = vertexOrder.k();
		while(nodeIt.ok())
		{
			com.welneria.obf.A.A.Y node = nodeIt.node();
			com.welneria.obf.A.A.L nodeCell = vertexOrder.Z(node);
			com.welneria.obf.A.A.Z incidentEdgeIt = node.V();
			while(incidentEdgeIt.ok())
			{
				// The upward test is tried first, and only failing edges are checked as downward;
				// a later match overwrites an earlier one for the same node.
				com.welneria.obf.A.A.H incidentEdge = incidentEdgeIt.edge();
				//Upward dummy edge
				if((node != vertexOrder.I()) &&
					(incidentEdge.z(node) == (com.welneria.obf.A.A.Y)vertexOrder.W(nodeCell).A()))
					upwardSides.F(node, incidentEdge);
				//Downward dummy edge
				else if((node != vertexOrder.O()) && 
						(incidentEdge.z(node) == (com.welneria.obf.A.A.Y)vertexOrder.Q(nodeCell).A()))
					downwardSides.F(node, incidentEdge);
				incidentEdgeIt.next();
			}
			nodeIt.next();
		}
	}
	
	protected void mapEdgesToNodes( com.welneria.obf.A.A.A edges, com.welneria.obf.A.A.I edgeMap)
	{
		for(com.welneria.obf.A.A.Z it = edges.edges(); it.ok(); it.next())
		{
			com.welneria.obf.A.A.H edgeIt = it.edge();
			com.welneria.obf.A.A.Y source = edgeIt.source();
			com.welneria.obf.A.A.Y target = edgeIt.target();
			// Each edge is appended to the lists of both endpoints, so a self-loop lands twice in
			// one list.
			if(edgeMap.D(source) == null)
			{
				com.welneria.obf.A.A.A list = new com.welneria.obf.A.A.A();
				list.add(edgeIt);
				edgeMap.F(source,list);
			}
			else
			{
				((com.welneria.obf.A.A.A)edgeMap.D(source)).add(edgeIt);
			}
			if(edgeMap.D(target) == null)
			{
				com.welneria.obf.A.A.A list = new com.welneria.obf.A.A.A();
				list.add(edgeIt);
				edgeMap.F(target,list);
			}
			else
			{
				((com.welneria.obf.A.A.A)edgeMap.D(target)).add(edgeIt);
			}
		}
	}
	
	protected void insertEdges( com.welneria.obf.A.A.A upwardConnections, com.welneria.obf.A.A.A downwardConnections,
								com.welneria.obf.A.A.I upwardSides, com.welneria.obf.A.A.I downwardSides, int[] vertexIndex)
	{
		//Associate the upward and downward arrays to their respective nodes
		//Store per node all edges incident in that node.
		com.welneria.obf.A.A.I upward = this.graph.ô();
		com.welneria.obf.A.A.I downward = this.graph.ô();
		mapEdgesToNodes(upwardConnections, upward) ;
		mapEdgesToNodes(downwardConnections, downward);
		//Unhide all edges of the graph.
		unhideEdges();
		//Comparators for left and right side
		leftComparator.setIndices(vertexIndex);
		rightComparator.setIndices(vertexIndex);
		//Algorithm inserting procedures
		for(com.welneria.obf.A.A.E itNodes = graph.ê(); itNodes.ok(); itNodes.next())
		{
			// Connection order per node: upward side edge, upward edges sorted by leftComparator,
			// downward side edge, then downward edges sorted by rightComparator; node.R then sorts
			// by position in that list.
			com.welneria.obf.A.A.Y node = itNodes.node();
			com.welneria.obf.A.A.A connections = new com.welneria.obf.A.A.A();
			com.welneria.obf.A.A.A edgeList;
			//Sort the upward edges
			edgeList = (com.welneria.obf.A.A.A)upward.D(node);
			if (edgeList != null)
			{
				leftComparator.setPivot(node);
				edgeList.H(leftComparator);
			}
			//Sort the downward edges
			edgeList = (com.welneria.obf.A.A.A)downward.D(node);
			if (edgeList != null)
			{
				rightComparator.setPivot(node);
				edgeList.H(rightComparator);
			}
			com.welneria.obf.A.A.H edgeByPass;
			com.welneria.obf.A.A.H newEdge;
			//Upward side edge
			edgeByPass = (com.welneria.obf.A.A.H)upwardSides.D(node);
			if (edgeByPass != null)
			{
				// When the node is not the source, the result of context.s is listed instead of
				// the edge itself.
				if(edgeByPass.source() == node)
					newEdge = edgeByPass;
				else
					newEdge = (com.welneria.obf.A.A.H)context.s(edgeByPass);
				connections.add(newEdge);
			}
			//Upward edges, inside mispartitioned edges
			edgeList = (com.welneria.obf.A.A.A)upward.D(node);
			if (edgeList != null)
				for(com.welneria.obf.A.A.Z itEdges = edgeList.edges(); itEdges.ok(); itEdges.next())
				{
					com.welneria.obf.A.A.H edge = itEdges.edge();
					if (edge.source() == node)
						newEdge = edge;
					else
						newEdge = (com.welneria.obf.A.A.H)context.s(edge);
					connections.add(newEdge);
					// pivotEdge is the connection just added when sourceNode first gets one here;
					// the upward side edge alone never sets it.
					if((node == sourceNode) && (pivotEdge == null))
						pivotEdge = (com.welneria.obf.A.A.H)connections.O();
				}
			//Downward side edge
			edgeByPass = (com.welneria.obf.A.A.H)downwardSides.D(node);
			if (edgeByPass != null)
			{
				if (edgeByPass.source() == node)
					newEdge = edgeByPass;
				else
					newEdge = (com.welneria.obf.A.A.H)context.s(edgeByPass);
				connections.add(newEdge);
				if((node == sourceNode) && (pivotEdge == null))
					pivotEdge = (com.welneria.obf.A.A.H)connections.O();
			} 
			//Downward edges after the mispartitioned ones
			edgeList = (com.welneria.obf.A.A.A)downward.D(node);
			if (edgeList != null)
				for (com.welneria.obf.A.A.Z itEdges = edgeList.edges(); itEdges.ok(); itEdges.next())
				{
					com.welneria.obf.A.A.H edge = itEdges.edge();
					if (edge.source() == node)
						newEdge = edge;
					else
						newEdge = (com.welneria.obf.A.A.H)context.s(edge);
					connections.add(newEdge);
					if((node == sourceNode) && (pivotEdge == null))
						pivotEdge = (com.welneria.obf.A.A.H)connections.O();
				}
			orderComparator.setOrder(connections);
			node.R(orderComparator);
		}
		graph.Ò(upward);
		graph.Ò(downward);
	}
	
	protected void unhideEdges()
	{
		// Copied into a list so that context.i runs on a separate list rather than on the live
		// graph.Ñ() sequence.
		com.welneria.obf.A.A.A tmp = new com.welneria.obf.A.A.A(graph.Ñ());
		for(com.welneria.obf.A.A.Z it = tmp.edges(); it.ok(); it.next())
			context.i(it.edge());
	}
	
	/**
	 * Called only at the end of a non-empty L run; the default does nothing and subclasses may
	 * override it.
	 */
	public void afterLayout()
	{
	}
	
	protected void printVertexOrder(int[] vertexIndex)
	{
		com.welneria.obf.A.D.N.D(0, "VERTEX ORDER");
		com.welneria.obf.A.A.E nodes = this.graph.ê();
		while(nodes.ok())
		{
			com.welneria.obf.A.A.Y node = nodes.node();
			// Prints each node with its 1-based index at level 0.
			com.welneria.obf.A.D.N.D(0, "Node: " + node + " index: " + (vertexIndex[node.o()]));
			nodes.next();
		}
	}
	
	protected void printEdgePartition(ArrayList upwardEdges, ArrayList downwardEdges)
	{
		com.welneria.obf.A.D.N.D(0, "EDGE PARTITION RESULT");
		com.welneria.obf.A.D.N.D(0, "SET ONE");
		for(int i=0;i < upwardEdges.size();i++)
		{
			com.welneria.obf.A.D.N.D(0," edge: " + upwardEdges.get(i));
		}
		com.welneria.obf.A.D.N.D(0, "SET TWO");
		for(int i=0;i < downwardEdges.size();i++)
		{
			com.welneria.obf.A.D.N.D(0," edge: " + downwardEdges.get(i));
		}
		com.welneria.obf.A.D.N.D(0, "HIDDEN EDGES");
		for(com.welneria.obf.A.A.Z it = planarized.edges(); it.ok(); it.next())
		{
			com.welneria.obf.A.D.N.D(0," edge: " + it.edge());
		}
	}
	
	protected void assignCoordinates(com.welneria.obf.A.A.A upwardEdges, com.welneria.obf.A.A.A downwardEdges, int[] vertexIndex)
	{
		// The drawing is local and not returned. For a downward edge with indices 2 to 5, aux is
		// 3, and 2*40+3*20+10 = 150 and 60 are passed; an upward edge gets -aux*20 instead.
		com.welneria.obf.A.G.V drawing = new com.welneria.obf.A.G.V();
		for(com.welneria.obf.A.A.E nodeIt = this.graph.ê(); nodeIt.ok(); nodeIt.next())
		{
			com.welneria.obf.A.A.Y node = nodeIt.node();
			com.welneria.obf.A.G.Q box = new com.welneria.obf.A.G.Q();
			box.F(20.0,20.0);
			box.E(vertexIndex[node.o()]*20*2,0.0);
			drawing.ħ(node, box);
		}
		for(com.welneria.obf.A.A.Z it = upwardEdges.edges(); it.ok(); it.next())
		{
			com.welneria.obf.A.G.LA monitor = new com.welneria.obf.A.G.LA();
			int aux = vertexIndex[it.edge().target().o()] - vertexIndex[it.edge().source().o()];
			monitor.æ(vertexIndex[it.edge().º()]*20*2+((aux*20)+10),-(aux*20));
			drawing.Ĩ(it.edge(), monitor);
		}
		for(com.welneria.obf.A.A.Z it = downwardEdges.edges(); it.ok(); it.next())
		{
			com.welneria.obf.A.G.LA monitor = new com.welneria.obf.A.G.LA();
			int aux = vertexIndex[it.edge().target().o()] - vertexIndex[it.edge().source().o()];
			monitor.æ(vertexIndex[it.edge().source().o()]*20*2+((aux*20)+10),aux*20);
			drawing.Ĩ(it.edge(), monitor);
		}
	}
	
	protected void printIncidentEdges( com.welneria.obf.A.A.I upwardConnections,
									   com.welneria.obf.A.A.I downwardConnections,
									   com.welneria.obf.A.A.J incoming, com.welneria.obf.A.A.J outgoing)
	{
		com.welneria.obf.A.D.N.D(0, "INCIDENT EDGES");
		com.welneria.obf.A.A.E nodeIt = this.graph.ê();
		while(nodeIt.ok())
		{
			com.welneria.obf.A.A.Y node = nodeIt.node();
			// The outgoing and incoming entries are followed by the upward (MIS1) and downward
			// (MIS2) lists.
			com.welneria.obf.A.D.N.D(0," Node: " + node + " ->: " + (com.welneria.obf.A.A.H)outgoing.D(node));
			com.welneria.obf.A.D.N.D(0," Node: " + node + " <-: " + (com.welneria.obf.A.A.H)incoming.D(node));
			com.welneria.obf.A.A.A edgeList;
			edgeList = (com.welneria.obf.A.A.A)upwardConnections.D(node);
			if (edgeList != null)
				for(com.welneria.obf.A.A.Z it = edgeList.edges(); it.ok(); it.next())
					com.welneria.obf.A.D.N.D(0,"  MIS1: Node: " + node + " Edge: " + it.edge());
			edgeList = (com.welneria.obf.A.A.A)downwardConnections.D(node);
			if (edgeList != null)
				for (com.welneria.obf.A.A.Z it = edgeList.edges(); it.ok(); it.next())
					com.welneria.obf.A.D.N.D(0,"  MIS2: Node: " + node + " Edge: " + it.edge());
			nodeIt.next();
		}
	}
	
	/**
	 * Ranks two edges by their positions in the list passed to setOrder; e.g. positions 3 and 1
	 * give 2, so the second edge sorts first.
	 */
	public static class OrderComparator implements Comparator
	{
		com.welneria.obf.A.A.A order;
		
		public void setOrder(com.welneria.obf.A.A.A order)
		{
			this.order = order;
		}
		
		public int compare(Object o1, Object o2)
		{
			com.welneria.obf.A.A.H e1 = (com.welneria.obf.A.A.H)o1;
			com.welneria.obf.A.A.H e2 = (com.welneria.obf.A.A.H)o2;
			return (order.indexOf(e1)-order.indexOf(e2));
		}
	}
	
	/**
	 * aux is the other end's index minus the pivot's. Same sign sorts ascending, and mixed signs
	 * sort descending, so e.g. -1, -3, 2, 4 become 2, 4, -3, -1. setIndices and setPivot must be
	 * called first.
	 */
	public static class RightSideComparator implements Comparator
	{
		com.welneria.obf.A.A.Y pivot;
		int[] indices;
		
		public void setPivot(com.welneria.obf.A.A.Y pivot)
		{
			this.pivot = pivot;
		}
		
		public void setIndices(int[] vertexIndices)
		{
			this.indices = vertexIndices;
		}
		
		public int compare(Object o1, Object o2)
		{
			com.welneria.obf.A.A.H e1 = (com.welneria.obf.A.A.H)o1;
			com.welneria.obf.A.A.H e2 = (com.welneria.obf.A.A.H)o2;
			int pp = indices[pivot.o()];
			int aux1 = indices[e1.z(pivot).o()] - pp;
			int aux2 = indices[e2.z(pivot).o()] - pp;
			if( ( (aux1 > 0) && (aux2 > 0) ) ||
				( (aux1 < 0) && (aux2 < 0) ) )
			{
			if(aux1 > aux2)
				return 1;
				else if(aux1 < aux2)
					return -1;
				else
					return 0;
			}
			else
			{
				if(aux1 > aux2)
					return -1;
				else if(aux1 < aux2)
					return 1;
				else
					return 0;
			}
		}
	}
	
	/**
	 * This is the mirror of RightSideComparator: same sign sorts descending and mixed signs
	 * ascending, so -1, -3, 2, 4 become -1, -3, 4, 2.
	 */
	public static class LeftSideComparator implements Comparator
	{
		com.welneria.obf.A.A.Y pivot;
		int[] indices;
		
		public void setIndices(int[] vertexIndices)
		{
			this.indices = vertexIndices;
		}
		
		public void setPivot(com.welneria.obf.A.A.Y pivot)
		{
			this.pivot = pivot;
		}
		
		public int compare(Object o1, Object o2)
		{
			com.welneria.obf.A.A.H e1 = (com.welneria.obf.A.A.H)o1;
			com.welneria.obf.A.A.H e2 = (com.welneria.obf.A.A.H)o2;
			int pp = indices[pivot.o()];
			int aux1 = indices[e1.z(pivot).o()] - pp;
			int aux2 = indices[e2.z(pivot).o()] - pp;
			if( ( (aux1 > 0) && (aux2 > 0) ) ||
			( (aux1 < 0) && (aux2 < 0) ) )
			{
				if(aux1 > aux2)
					return -1;
				else if(aux1 < aux2)
					return 1;
				else
					return 0;
			}
			else
			{
				if(aux1 > aux2)
					return 1;
				else if(aux1 < aux2)
					return -1;
				else
					return 0;
			}
		}
	}
}
