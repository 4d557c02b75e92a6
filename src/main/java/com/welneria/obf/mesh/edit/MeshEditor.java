package com.welneria.obf.mesh.edit;

import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.layout.orient.embedding.EdgeMapper;
import com.welneria.obf.layout.orient.embedding.Face;
import com.welneria.obf.layout.orient.embedding.FaceCursor;
import com.welneria.obf.layout.orient.embedding.Topology;
import com.welneria.obf.layout.orient.embedding.TopologyData;
import com.welneria.obf.layout.orient.mesh.model.partition.NodePartition;
import com.welneria.obf.layout.orient.mesh.model.partition.PartitionBlock;
import com.welneria.obf.layout.orient.mesh.model.partition.PartitionEntry;
import com.welneria.obf.layout.graph.ArcList;
import com.welneria.obf.layout.graph.Edge;
import com.welneria.obf.layout.graph.EdgeCursor;
import com.welneria.obf.layout.graph.EdgeMap;
import com.welneria.obf.layout.graph.Graph;
import com.welneria.obf.layout.graph.ListCell;
import com.welneria.obf.layout.graph.Node2;
import com.welneria.obf.layout.graph.NodeIntMap;
import com.welneria.obf.layout.graph.NodeIterator;

import java.util.Comparator;

/**
 * Keeps per-edge and per-node working data for a mesh graph in maps taken from the graph, next to
 * a Topology and a NodePartition.
 */
public class MeshEditor
{
	Graph mesh;
	Topology topology;
	private NodePartition partition;
	private NodeIntMap nodeKey;
	private EdgeMap elementKey;

	/**
	 * Lets the topology remap edges through remapEdge, so remapping follows this editor's inner
	 * and outer edge lists.
	 */
	private final EdgeMapper mapper = new EdgeMapper()
	{
		public Edge map(Edge e)
		{
			return remapEdge(e);
		}
	};

	/**
	 * @param mesh
	 *			the graph model
	 * @param partition
	 *			the node partition
	 */
	public MeshEditor( GraphModel mesh, NodePartition partition )
	{
		super();

		this.mesh = mesh;
		this.partition = partition;
		// Both maps are taken from the graph here; dispose hands them back to the graph.
		nodeKey = mesh.nodeMap();
		elementKey = mesh.edgeMap();
	}

	public void setTopology( Topology topology )
	{
		this.topology = topology;
	}

	/**
	 * Hands both maps back to the graph once the editor is no longer used. Any per-edge or per-node
	 * data stored up to this point is no longer reachable through them.
	 */
	public void dispose()
	{
		mesh.disposeNodeMap( nodeKey );
		mesh.disposeEdgeMap( elementKey );
	}

	public NodePartition getPartition()
	{
		return partition;
	}

	/**
	 * @return The mesh topology
	 */
	public Topology getTopology()
	{
		return topology;
	}

	/**
	 * @return Returns the mesh graph.
	 */
	public Graph getMesh()
	{
		return mesh;
	}

	public boolean isRedirected( Edge e )
	{
		return topology.isRedirected( e );
	}

	public void setRedirected( Edge e, boolean redirected )
	{
		topology.setRedirected( e, redirected );
	}

	public Face getFace( Edge e )
	{
		return topology.getFace( e );
	}

	public Edge getRepresentative( Edge e )
	{
		return topology.getRepresentative( e );
	}

	public void link( Edge g, Edge g2 )
	{
		topology.link( g, g2 );
	}

	/**
	 * @return A cursor over the topology's faces.
	 */
	public FaceCursor getFaces()
	{
		return topology.faces();
	}

	public void applyMapper()
	{
		topology.applyMapper( mapper );
	}

	public void setAttached( Edge e, ArcList l )
	{
		if ( l == null )
			setAttachedSet( e, false );
		else
			setAttachedSet( e, true );
		// Sets the flag first so getAttached returns null exactly when no list was given.
		getElementData( e ).attached = l;
	}

	public ArcList getAttached( Edge e )
	{
		// Reads follow a redirected edge to its representative. The setters write to the edge
		// given, so data meant for a redirected edge must be stored on its representative.
		if ( topology.isRedirected( e ) )
			e = topology.getRepresentative( e );

		if ( !isAttachedSet( e ) )
			return null;

		return (ArcList) getElementData( e ).attached;
	}

	public void setOpposite( Edge e, Edge o )
	{
		getElementData( e ).opposite = o;
	}

	public Edge getOpposite( Edge e )
	{
		if ( topology.isRedirected( e ) )
			e = topology.getRepresentative( e );
		return getElementData( e ).opposite;
	}

	public ArcList getOppositeAttached( Edge e )
	{
		if ( topology.isRedirected( e ) )
			e = topology.getRepresentative( e );
		// getAttached redirects again, so an opposite that is itself redirected still resolves.
		Edge opp = getOpposite( e );
		if ( opp != null )
			return getAttached( opp );
		return null;
	}

	public Edge getNextEdge( Edge e )
	{
		if ( topology.isRedirected( e ) )
			e = topology.getRepresentative( e );
		// Returns null when the edge has no cycle cell, or when it sits at an end of the cycle and
		// next() yields null.
		ListCell c = getElementData( e ).edgeCycle;
		if ( c == null )
			return null;
		c = c.next();
		if ( c == null )
			return null;
		else
			return (Edge) c.element();
	}

	public Edge getPrevEdge( Edge e )
	{
		if ( topology.isRedirected( e ) )
			e = topology.getRepresentative( e );
		ListCell c = getElementData( e ).edgeCycle;
		if ( c == null )
			return null;
		c = c.prev();
		if ( c == null )
			return null;
		else
			return (Edge) c.element();
	}

	public void setSuccessor( Edge e, Edge suc )
	{
		getElementData( e ).successor = suc;
	}

	public Edge getSuccessor( Edge e )
	{
		if ( topology.isRedirected( e ) )
			e = topology.getRepresentative( e );
		return getElementData( e ).successor;
	}

	public void setListCell( Edge e, ListCell c )
	{
		getElementData( e ).edgeCycle = c;
	}

	public ListCell getListCell( Edge e )
	{
		return getElementData( e ).edgeCycle;
	}

	public Edge splitEdge( Edge e )
	{
		Edge ee;
		Edge e_inv;
		Node2 v1;
		Node2 v2;
		Node2 w;
		// e_inv is assigned but not used below.
		e_inv = topology.getRepresentative( e );
		v1 = e.start();
		v2 = e.end();
		w = v1;
		// The new edge runs between the same endpoints as e.
		ee = mesh.newEdge( w, v2 );
		// ee is linked to e before it is registered with the topology.
		topology.link( e, ee ); // link ee and e

		// register the new edge with the topology
		topology.registerEdge( ee );
		return ee;
	}

	/**
	 * Finds the representative of e in the start node's inner list when both endpoints share a
	 * partition block, and in the outer list otherwise. It returns the edge in the following cell.
	 * The representative must be in that list.
	 */
	public Edge remapEdge( Edge e )
	{
		ArcList l;
		ListCell c;
		PartitionBlock s = partition.partitionOf( e.start() );
		PartitionEntry e_t = partition.partitionOf( e.end() );
		Edge ee = topology.getRepresentative( e );
		// The start node's block is compared with the owner of the end node's entry.
		if ( s == e_t.getOwner() )
			l = getInnerEdges( e.start() );
		else
			l = getOuterEdges( e.start() );
		c = l.cellOf( ee );

		c = l.next( c );

		return (Edge) c.element();
	}

	// Flags
	// Changed
	/**
	 * Set the changed flag for the element
	 * 
	 * @param e
	 *			the element to change flag
	 */
	public void setChanged( Edge e )
	{
		getElementData( e ).changed = true;
	}

	/**
	 * Returns the changed flag of the element
	 * 
	 * @param e
	 *			the element
	 */
	public boolean isChanged( Edge e )
	{
		return getElementData( e ).changed;
	}

	// Scanned
	/**
	 * Set the scanned flag
	 */
	public void setScanned( Edge e )
	{
		getElementData( e ).scanned = true;
	}

	public boolean isScanned( Edge e )
	{
		return getElementData( e ).scanned;
	}

	// Marked
	public void setMarked( Edge e )
	{
		getElementData( e ).marked = true;
	}

	public boolean isMarked( Edge e )
	{
		return getElementData( e ).marked;
	}

	// Boundary
	public void setBoundary( Edge e )
	{
		getElementData( e ).boundary = true;
	}

	public boolean isBoundary( Edge e )
	{
		return getElementData( e ).boundary;
	}

	// Flagged
	public void setFlagged( Edge e )
	{
		getElementData( e ).flagged = true;
	}

	public boolean isFlagged( Edge e )
	{
		return getElementData( e ).flagged;
	}

	public void setAttachedSet( Edge e, boolean b )
	{
		getElementData( e ).attachedSet = b;

	}

	public boolean isAttachedSet( Edge e )
	{
		return getElementData( e ).attachedSet;
	}

	public void setAlternateSet( Edge e, boolean b )
	{
		getElementData( e ).alternateSet = b;

	}

	public boolean isAlternateSet( Edge e )
	{
		return getElementData( e ).alternateSet;
	}

	public void setAlternate( Edge e, Edge b )
	{
		if ( b == null )
			getElementData( e ).alternateSet = false;
		else
			getElementData( e ).alternateSet = true;

		getElementData( e ).attached = b;

	}

	public Edge getAlternate( Edge e )
	{
		if ( !getElementData( e ).alternateSet )
			return null;
		else
			return (Edge) getElementData( e ).attached;
	}

	public void setListSet( Edge e, boolean b )
	{
		getElementData( e ).listSet = b;

	}

	public boolean isListSet( Edge e )
	{
		return getElementData( e ).listSet;
	}

	public void setList( Edge e, ArcList l )
	{
		if ( l == null )
			getElementData( e ).listSet = false;
		else
			getElementData( e ).listSet = true;

		getElementData( e ).attached = l;

	}

	public ArcList getList( Edge e )
	{
		if ( !getElementData( e ).listSet )
			return null;
		else
			return (ArcList) getElementData( e ).attached;
	}

	/**
	 * Starts at 0 for an edge seen for the first time, so a lone decrement gives -1.
	 */
	public void incrementCount( Edge e )
	{
		getElementData( e ).count++;
	}

	public void decrementCount( Edge e )
	{
		getElementData( e ).count--;
	}

	public void setCount( Edge e, int c )
	{
		getElementData( e ).count = c;
	}

	public int getCount( Edge e )
	{
		return getElementData( e ).count;
	}

	/**
	 * Creates a record the first time an edge is touched. Reading an unseen edge therefore yields
	 * false, null or 0 and also adds an entry to the map.
	 */
	private ElementData getElementData( Edge e )
	{
		ElementData d = (ElementData) elementKey.get( e );
		if ( d == null )
		{
			d = createElementData();
			elementKey.put( e, d );
		}
		return d;
	}

	private ElementData createElementData()
	{
		return new ElementData();
	}

	public ArcList getOuterEdges( Node2 v )
	{
		return getNodeRecord( v ).outerEdges;
	}

	public void setOuterEdges( Node2 v, ArcList l )
	{
		getNodeRecord( v ).outerEdges = l;
	}

	/** Removes an edge from the outer partition of a node. */
	public void removeOuterEdge( Node2 v, Edge e )
	{
		getOuterEdges( v ).remove( e );
	}

	public void insertOuterEdge( Node2 v, Edge e, Edge ee )
	{
		ArcList l = getOuterEdges( v );
		// The new edge ee goes immediately before e, found through e's cell.
		l.insertBefore( ee, l.cellOf( e ) );
	}

	public void insertOuterEdgeAfter( Node2 v, Edge e, Edge ee )
	{
		ArcList l = getOuterEdges( v );
		l.insertAfter( ee, l.cellOf( e ) );
	}

	/** Replaces an edge in the outer partition of a node. */
	public void moveOuterEdge( Node2 v, Edge e, Edge ee )
	{
		ArcList l = getOuterEdges( v );
		// Inserting before removing keeps the cell of e available as the anchor. The result is
		// that ee takes e's place in the order.
		l.insertBefore( ee, l.cellOf( e ) );
		l.remove( e );
	}

	/** Returns the inner edges list of a node. */
	public ArcList getInnerEdges( Node2 v )
	{
		return getNodeRecord( v ).innerEdges;
	}

	public void setInnerEdges( Node2 v, ArcList l )
	{
		getNodeRecord( v ).innerEdges = l;
	}

	/** Removes an edge from the inner partition of a node. */
	public void removeInnerEdge( Node2 v, Edge e )
	{
		getInnerEdges( v ).remove( e );
	}

	/** Inserts a new edge to the inner partition of a node. */
	public void insertInnerEdge( Node2 v, Edge e, Edge ee )
	{
		ArcList l = getInnerEdges( v );
		l.insertBefore( ee, l.cellOf( e ) );
	}

	public void insertInnerEdgeAfter( Node2 v, Edge e, Edge ee )
	{
		ArcList l = getInnerEdges( v );
		l.insertAfter( ee, l.cellOf( e ) );
	}

	/** Replaces an edge in the inner partition of a node. */
	public void moveInnerEdge( Node2 v, Edge e, Edge ee )
	{
		ArcList l = getInnerEdges( v );
		// Inserting before removing keeps the cell of e available as the anchor. The result is
		// that ee takes e's place in the order.
		l.insertBefore( ee, l.cellOf( e ) );
		l.remove( e );
	}

	/** Marks the node as visited. */
	public void markVisited( Node2 v )
	{
		NodeRecord r = getNodeRecord( v );
		r.state = NodeRecord.VISITED;
	}

	/** Returns true if the node has been visited. */
	public boolean isVisited( Node2 v )
	{
		return getNodeRecord( v ).state == NodeRecord.VISITED;
	}

	/** Returns true if the node has not been visited. */
	public boolean isUnvisited( Node2 v )
	{
		return getNodeRecord( v ).state == NodeRecord.UNVISITED;
	}

	/** Marks the node as done. */
	public void markDone( Node2 v )
	{
		getNodeRecord( v ).state = NodeRecord.DONE;
	}

	/** Returns true if the node is marked as done. */
	public boolean isDone( Node2 v )
	{
		return getNodeRecord( v ).state == NodeRecord.DONE;
	}

	/** Returns the state of a node. */
	public int getState( Node2 v )
	{
		return getNodeRecord( v ).state;
	}

	public void setFaceEdges( Node2 v, ArcList l )
	{
		getNodeRecord( v ).faceEdges = l;
	}

	public ArcList getFaceEdges( Node2 v )
	{
		return getNodeRecord( v ).faceEdges;
	}

	/**
	 * Creates the record on first access with empty inner and outer lists, UNVISITED state and no
	 * face edges. Callers can rely on the two lists never being null.
	 */
	private NodeRecord getNodeRecord( Node2 v )
	{
		NodeRecord r = (NodeRecord) nodeKey.get( v );
		if ( r == null )
		{
			r = new NodeRecord();
			r.innerEdges = new ArcList();
			r.outerEdges = new ArcList();
			r.state = NodeRecord.UNVISITED;
			r.faceEdges = null;
			nodeKey.put( v, r );
		}
		return r;
	}

	public void partitionAllNodes()
	{
		NodeIterator offsprings = mesh.nodes();
		Node2 w;
		while ( offsprings.hasNext() )
		{
			w = offsprings.node();
			partitionEdges( w );
			offsprings.advance();
		}
	}

	public void partitionEdges( Node2 v )
	{
		Node2 v2;
		PartitionEntry opp_owner;
		PartitionBlock owner;
		ArcList iel;
		ArcList oel;

		// get and clear the edge partition lists
		oel = getOuterEdges( v );
		// The lists are cleared first, so partitioning a node again does not add its edges twice.
		oel.clear();
		iel = getInnerEdges( v );
		iel.clear();

		EdgeCursor c = v.outEdges();
		while ( c.hasNext() )
		{
			// Each out-edge is classified by its end node's block against v's block. If they
			// differ, the edge goes to the outer list; if they match, it goes to the inner list.
			v2 = c.edge().end();
			opp_owner = partition.partitionOf( v2 );
			owner = partition.partitionOf( v );
			if ( owner != opp_owner.getOwner() )
				oel.add( c.edge() );
			else
				iel.add( c.edge() );
			c.advance();
		}
	}

	/** Reorders the edges of all nodes. */
	public void sortAllNodes()
	{
		NodeIterator offsprings = mesh.nodes();

		Node2 w;
		while ( offsprings.hasNext() )
		{
			w = offsprings.node();
			sortEdges( w );
			offsprings.advance();
		}
	}

	/***************************************************************************
	 * Sorts the edges of a node according to its inner edge order list
	 * followed by its outer edge order list.
	 **************************************************************************** 
	 */
	public void sortEdges( Node2 v )
	{
		// Inner edges come before outer edges. Each edge's position in this combined list becomes
		// its sort key.
		ArcList ordering = new ArcList();

		ordering.addAll( getInnerEdges( v ).cursor() );
		ordering.addAll( getOuterEdges( v ).cursor() );

		v.sort( new EdgeOrderComparator( ordering ) );
	}

	/***************************************************************************
	 * Compares two edges according to a given edge order ArcList.
	 **************************************************************************** 
	 */
	class EdgeOrderComparator implements Comparator
	{

		private ArcList ordering;

		public EdgeOrderComparator( ArcList order )
		{
			ordering = order;
		}

		public int compare( Object o1, Object o2 )
		{
			Edge e1 = (Edge) o1;
			Edge e2 = (Edge) o2;
			// A negative result places e1 before e2. For example, an edge at index 1 against one
			// at index 4 gives -3.
			return ordering.indexOf( e1 ) - ordering.indexOf( e2 );
		}
	}

	/***************************************************************************
	 * Removes a face from the pending faces and collects the faces of an edge
	 * and of its representative.
	 **************************************************************************** 
	 */
	public Face[] collectFaces( Face f, Edge e )
	{
		// f stops being pending before its pieces are collected.
		topology.pendingFaces.remove( f );
		// One array is shared by both walks, so edges reached from e are not collected again from
		// its representative. Its size is the current edge count of the mesh.
		boolean marked[] = new boolean[mesh.edgeCount()];

		Face[] faceSet = new Face[2];
		faceSet[0] = topology.collectFaces( e, mapper, marked );
		faceSet[1] = topology.collectFaces( getRepresentative( e ), mapper, marked );

		return faceSet;
	}

	/***************************************************************************
	 * Splits a face into two pieces.
	 **************************************************************************** 
	 */
	public Face[] splitFace( Face f, Edge e, Node2 v )
	{
		Face[] faceSet = null;

		Edge e_in;

		// use the representative if e starts at v
		Edge ee = e;
		// When e starts at v, its representative is the entry looked up in v's outer list.
		if ( e.start() == v )
			ee = getRepresentative( e );

		// walk the outer edge list of v
		ArcList l = getOuterEdges( v );
		ListCell c = l.cellOf( ee );
		// Each step moves forward one cell. With an outer list a, b, c, d and ee = a, ee becomes
		// the representative of b, and c then moves two cells on to d, which gives e_in.
		c = l.next( c );
		ee = getRepresentative( (Edge) c.element() );

		c = l.next( l.next( c ) );
		e_in = (Edge) c.element();

		Edge ei;

		ei = null;
		EdgeCursor ci = f.edges();
		while ( ci.hasNext() )
		{
			ei = ci.edge();
			// Looks for the edge of f that runs from the end of ee to the start of e_in. If none
			// matches, ei keeps the last edge visited.
			if ( ei.end() == e_in.start() && ei.start() == ee.end() )
				break;
			ci.advance();
		}
		if ( ei == null )
			System.out.println( "Error in splitFace!" );

		// get edge representative
		e_in = getRepresentative( ei );

		// split the face of e_in
		Face f_in = getFace( e_in );

		// The split uses the representative of the found edge, ee, and the element two cells past
		// it. The two new pieces of the face are attached before collecting.
		f_in.splitAt( e_in, ee, (Edge) c.element() );
		topology.attachFace( ee, f_in );
		topology.attachFace( (Edge) c.element(), f_in );

		// Collection starts from the original e, not from the edges replaced during the walk.
		faceSet = collectFaces( f, e );

		return faceSet;
	}

	public void printNodeEdges()
	{
		NodeIterator it = mesh.nodes();
		while ( it.hasNext() )
		{
			Node2 v = it.node();
			System.out.println( "\nNode [" + v + "]: " );
			EdgeCursor c = v.outEdges();
			while ( c.hasNext() )
			{
				System.out.println( "\t" + c.edge() );
				c.advance();
			}
			it.advance();
		}
	}

	public void printEdgeOrders()
	{
		System.out.println( "\nEdgeorders: \n-----------" );
		NodeIterator it = mesh.nodes();
		while ( it.hasNext() )
		{
			Node2 v = it.node();
			System.out.println( "\nNode [" + v + "]: " );
			System.out.println( "Inner edges: " );
			printEdgeList( getInnerEdges( v ) );
			System.out.println( "Outer edges: " );
			printEdgeList( getOuterEdges( v ) );
			it.advance();
		}
	}

	public void printOutEdges()
	{
		NodeIterator it = mesh.nodes();
		while ( it.hasNext() )
		{
			Node2 v = it.node();
			System.out.println( "\nNode [" + v + "]: " );
			System.out.println( "Outedges: " );
			EdgeCursor c = v.outEdges();
			while ( c.hasNext() )
			{
				System.out.println( "\t" + c.edge() + "\t" + getOpposite( c.edge() ) );
				c.advance();
			}
			it.advance();
		}
	}

	private void printEdgeList( ArcList l )
	{
		EdgeCursor it = l.cursor();
		while ( it.hasNext() )
		{
			System.out.println( it.edge() + "\t" + getOpposite( it.edge() ) );
			it.advance();
		}
	}

	public void printFaces()
	{
		System.out.println( "\nFaces: \n------" );
		FaceCursor it = topology.faces();
		while ( it.hasNext() )
		{
			System.out.println( it.current() );
			it.advance();
		}
	}

	private static class ElementData extends TopologyData.EdgeInfo
	{
		/**
		 * One slot shared by the attached list, the alternate edge and the plain list.
		 * attachedSet, alternateSet and listSet record which meaning was written last. Setting one
		 * meaning overwrites the value of the others.
		 */
		Object attached;
		Edge opposite;
		Edge successor;
		ListCell edgeCycle;
		boolean listSet;
		boolean flagged;
		boolean changed;
		boolean attachedSet;
		boolean scanned;
		boolean alternateSet;
		boolean marked;
		boolean boundary;
		int count = 0;
	}

	private static class NodeRecord
	{
		/**
		 * getState returns these raw values. A fresh record starts in UNVISITED.
		 */
		private static final int UNVISITED = 0;
		private static final int VISITED = 1;
		private static final int DONE = 2;

		int state;
		ArcList outerEdges;
		ArcList innerEdges;
		ArcList faceEdges;
	}

}
