/*
 * Decides whether an undirected graph is planar. testPlanarity splits the pruned graph into
 * biconnected blocks and tests each alone: first against the edge bound for planar graphs, then
 * with a recursive test that takes a cycle, splits the remaining edges into fragments attached to
 * it, and requires the graph of conflicting fragments to be bipartite. All helpers work on the
 * graph field, which testPlanarity must set first, and they reverse edges along paths; original
 * edge directions are restored before returning.
 */
package com.welneria.obf.paths;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.base.ObjectList;
import com.welneria.obf.graph.base.PathCursor;
import com.welneria.obf.graph.util.GraphPruner;

/**
 * Planarity testing for undirected graphs.
 * Tests whether a graph can be embedded in the plane without edge crossings.
 */
class PlanarityTest
{
    Graph graph;

    /** Test planarity of the given (undirected) graph. */
    public boolean testPlanarity( Graph g )
    {
        graph = g;
        
        GraphPruner pruner1 = new GraphPruner( g );
        pruner1.pruneEdges();
        // Remember each edge's original source so the orientation can be restored.
        EdgeMap repMap = g.createEdgeMap();
        // Sources are recorded before any test, since trimPath reverses edges; the loop after the
        // blocks reverses each edge whose source changed.
        for ( EdgeCursor ec = g.edges(); ec.ok(); ec.next() )
        {
            Edge e = ec.edge();
            repMap.set( e, e.source() );
        }
        ArcList[] biList = ComponentLabeler.biconnectedComponents( g );
        GraphPruner pruner2 = new GraphPruner( g );
        // With every node taken out, each block's edges are put back one block at a time, so the
        // edge bound and the recursive test see only that block.
        pruner2.removeAllNodes();
        boolean planar = true;
        for ( int i = 0; i < biList.length && planar; i++ )
        {
            ArcList block = biList[i];
            // A graph with fewer than 9 edges is always planar, since the smallest non-planar
            // graph, K3,3, has 9 edges.
            if ( block.size() < 9 ) continue;	// skip blocks with fewer than 9 edges
            GraphPruner.restoreEdges( g, block.edges() );
            // A simple planar graph with at least 3 nodes has at most 3n-6 edges; K5, with 5 nodes
            // and 10 edges, exceeds the bound of 9 and fails here without the costlier test.
            if ( g.edgeCount() > 3*g.nodeCount() - 6 ) planar = false;
            else planar = checkBlocks();
            GraphPruner.removeEdgesAndOrphans( g, block.edges() );
        }
        pruner2.removePending();
        for ( EdgeCursor ec = g.edges(); ec.ok(); ec.next() )
        {
            Edge e = ec.edge();
            Node n = (Node) repMap.get( e );
            if ( n != e.source() ) g.reverseEdge( e );
        }
        g.disposeEdgeMap( repMap );
        pruner1.removePending();
        return planar;
    } // testPlanarity


    /** Check blocks for planarity. */
    boolean checkBlocks()
    {
        // No cycle, or a cycle with no fragments attached, counts as planar.
        ArcList block = findSmallestBlock();
        return block.isEmpty() ? true : isPlanarBlock( block );
    } // checkBlocks


    /** Check if block is planar. */
    boolean isPlanarBlock( ArcList block )
    {
        // Puts every fragment back into the graph; each fragment that is not a spanning tree is
        // taken out again, splitPath builds a new path from the block, and that path is tested
        // recursively before the fragment returns. The first non-planar result stops the loop and
        // skips the conflict check.
        traceState( block );
        trace( ">>>isPlanar" );
        ObjectList fragments = buildFragments( block );
        for ( PathCursor pc = fragments.cursor(); pc.ok(); pc.next() )
            ((SpanningTree) pc.current()).addTo( graph );
        boolean planar = true;
        for ( PathCursor pc = fragments.cursor(); pc.ok(); pc.next() )
        {
            SpanningTree st = (SpanningTree) pc.current();
            if ( !st.isSpanningTree() )
            {
                st.removeFrom( graph );
                trace( "---findPath--" );
                ArcList path = splitPath( block );
                planar = isPlanarBlock( path );
                st.addTo( graph );
                if ( !planar ) break;
            }
        }
        // The conflict check runs while the fragments are still in the graph: it finds a fragment's
        // attachments through the edges at the path nodes. They are taken out again after it.
        if ( planar ) planar = !resolveConflicts( fragments, block );
        for ( PathCursor pc = fragments.cursor(); pc.ok(); pc.next() )
            ((SpanningTree) pc.current()).removeFrom( graph );
        traceState( block );
        trace( "<<<isPlanar "+planar );
        return planar;
    } // isPlanarBlock


    /** Build overlap graph and check bipartiteness. Returns true if it is not bipartite. */
    boolean resolveConflicts( ObjectList fragments, ArcList path )
    {
        // Each fragment becomes a node of G, created the first time it conflicts, and each
        // conflicting pair an edge; the block counts as non-planar when G is not bipartite. decomp
        // is read as edge to owning fragment.
        Graph G = new Graph();
        NodeIntMap labels = buildVertexIndex( path );
        EdgeMap decomp = graph.createEdgeMap();
        for ( ListCell lc = fragments.firstCell(); lc != null; lc = lc.succ() )
            ((SpanningTree) lc.getInfo()).collectIncident( labels, decomp );
        ListCell ca = fragments.firstCell();
        while ( ca != null )
        {
            SpanningTree a = (SpanningTree) ca.getInfo();
            // Walking the path, a node where a attaches gets the even label 2k for its k-th
            // attachment from 0, and a node after it the odd gap label 2k+1; nodes before the
            // first attachment get -1. Example: path v0..v4 with a at v1 and v3 gives -1,0,1,2,3
            // and i ends at 1.
            int i = -1;
            for ( EdgeCursor ec = path.edges(); ec.ok(); ec.next() )
            {
                Node node = ec.edge().source();
                boolean incident = false;
                for ( EdgeCursor ec2 = node.edges(); ec2.ok(); ec2.next() )
                {
                    if ( (SpanningTree)decomp.get(ec2.edge()) == a )
                    {
                        incident = true;
                        break;
                    }
                }
                if ( incident )
                    labels.setInt( node, 2*(++i) );
                else
                    labels.setInt( node, 2*i + 1 );
            }
            ListCell cb = ca.succ();
            while ( cb != null )
            {
                SpanningTree b = (SpanningTree) cb.getInfo();
                int eigenTail = -3;
                int eigenHead = 4*i + 1;
                boolean sameSide = false;	// true if b attaches strictly inside the span of a's attachments
                for ( EdgeCursor ec = b.edges(); ec.ok(); ec.next() )
                {
                    Edge edge = ec.edge();
                    if ( labels.get( edge.source() ) != null )
                    {
                        int tmpLabel = labels.getInt( edge.source() );
                        // A label of -1 lies before a's first attachment and is treated as the gap
                        // after its last, 2i+1.
                        if ( tmpLabel < 0 ) tmpLabel = 2*i+1;
                        else if ( tmpLabel > 0 && tmpLabel < 2*i ) sameSide = true;
                        eigenTail = Math.max( eigenTail, tmpLabel );
                        eigenHead = Math.min( eigenHead, tmpLabel );
                    }
                    if ( labels.get( edge.target() ) != null )
                    {
                        int tmpLabel = labels.getInt( edge.target() );
                        if ( tmpLabel < 0 ) tmpLabel = 2*i+1;
                        else if ( tmpLabel > 0 && tmpLabel < 2*i ) sameSide = true;
                        eigenTail = Math.max( eigenTail, tmpLabel );
                        eigenHead = Math.min( eigenHead, tmpLabel );
                    }
                }
                // Conflict means b's attachments span more than one gap of a. With i=1: b at
                // labels 1 and 3 gives (3+1)/2-1/2=2, a conflict; b at 0 and 2 gives 3/2-0=1,
                // none. A b with no attachment keeps the start values and never conflicts.
                boolean conflict = ((eigenTail+1)/2 - eigenHead/2) > 1;
                if ( conflict )
                {
                    // When b reaches from a's first attachment to its last or the gap after it, it
                    // conflicts only if it also attaches strictly between them.
                    if ( eigenHead == 0 && eigenTail >= 2*i )
                    {
                        if ( sameSide ) conflict = true;
                        else conflict = false;
                    }
                    if ( conflict )
                    {
                        Node node1 = a.getRoot();
                        if ( node1 == null )
                        {
                            node1 = G.createNode();
                            a.setRoot( node1 );
                        }
                        Node node2 = b.getRoot();
                        if ( node2 == null )
                        {
                            node2 = G.createNode();
                            b.setRoot( node2 );
                        }
                        G.createEdge( node1, node2 );
                    }
                }
                cb = cb.succ();
            }
            ca = ca.succ();
        }
        graph.disposeNodeMap( labels );
        graph.disposeEdgeMap( decomp );
        boolean bipartite = BipartiteChecker.isBipartite( G );
        traceGraph( G );
        return !bipartite;
    } // resolveConflicts


    /** Build fragments for remaining edges. */
    ObjectList buildFragments( ArcList path )
    {
        // Sources of the path edges are marked and the path edges removed. An edge joining two
        // marked nodes becomes a one-edge fragment; then a breadth-first walk from each unmarked,
        // unseen node collects every edge it touches into one tree, expanding only to unmarked
        // nodes, so each such fragment is a component of unmarked nodes with its edges to the
        // path.
        ObjectList fragments = new ObjectList();
        NodeIntMap markers = graph.createNodeMap();
        GraphPruner pruner = new GraphPruner( graph );
        for ( EdgeCursor a = path.edges(); a.ok(); a.next() )
        {
            Edge edge = a.edge();
            markers.setBool( edge.source(), true );
            pruner.removeEdge( edge );
        }
        for ( EdgeCursor a = graph.edges(); a.ok(); a.next() )
        {
            Edge edge = a.edge();
            if ( markers.getBool( edge.source() ) && markers.getBool( edge.target() ) ) 
            {
                SpanningTree fragment = new SpanningTree();
                fragment.addArc( edge );
                pruner.removeEdge( edge );
                fragments.addFirst( fragment );
            }
        }
        NodeIntMap seen = graph.createNodeMap();
        for ( NodeIterator a = graph.nodes(); a.ok(); a.next() )
        {
            Node source = a.node();
            if ( markers.getBool( source ) || seen.getBool( source ) ) continue;
            seen.setBool( source, true );
            NodeList nodes = new NodeList();
            nodes.addLast( source );
            SpanningTree tree = new SpanningTree();
            while ( !nodes.isEmpty() )
            {
                Node node = nodes.pop();
                tree.addNode( node );
		        for ( EdgeCursor b = node.edges(); b.ok(); b.next() ) 
		        {
                    Edge edge = b.edge();
                    Node neighbor = edge.opposite( node );
                    tree.addArc( edge );
                    pruner.removeEdge( edge );
                    if ( !markers.getBool( neighbor ) && !seen.getBool( neighbor ) )
                    {
                        seen.setBool( neighbor, true );
                        nodes.addLast( neighbor );
                    }
                }
            }
            fragments.addFirst( tree );
        }
        pruner.removePending();
        graph.disposeNodeMap( seen );
        graph.disposeNodeMap( markers );
        return fragments;
    } // buildFragments


    /** Build vertex index. */
    NodeIntMap buildVertexIndex( ArcList path )
    {
        // Gives each path node, taken as a path edge's source, an entry; resolveConflicts
        // overwrites these with integer labels and uses them to tell path nodes from others.
        NodeIntMap map = graph.createNodeMap();
        for ( EdgeCursor a = path.edges(); a.ok(); a.next() )
            map.setBool( a.edge().source(), true );
        return map;
    } // buildVertexIndex


    /** Find a cycle for the planarity check; empty if there is none. */
    public ArcList findSmallestBlock()
    {
        // The cycle is oriented first so later steps can walk it by edge sources; with exactly one
        // fragment it is replaced by the result of splitPath.
        ArcList path = EdgeMarking.findCycle( graph, false );
        if ( path.isEmpty() ) return path;
        chooseStartVertex( path );
        ObjectList fragments = buildFragments( path );
        if ( fragments.size() == 0 ) return new ArcList();
        else if ( fragments.size() == 1 )
        {
            path = splitPath( path );
        }
        return path;
    } // findSmallestBlock


    /** Choose start vertex. */
    void chooseStartVertex( ArcList path )
    {
        // Starts at the end of the first edge not shared with the second: for e=(u,v) and f=(v,w),
        // e's target meets f, so u is the start. A one-edge path starts at its source.
        if ( path.size() > 1 )
        {
            Edge e = (Edge) path.elementAt( 0 );
            Edge f = (Edge) path.elementAt( 1 );
            if ( e.target() == f.target()|| e.target() == f.source() ) trimPath( path, e.source() );
            else trimPath( path, e.target() );
        }
        else if ( path.size() == 1 )
            trimPath( path, path.firstEdge().source() );
    } // chooseStartVertex


    /** Orient the path's edges one after another, starting at the given vertex. */
    void trimPath( ArcList path, Node s )
    {
        // Reverses edges until each edge's source equals the previous edge's target; the path must
        // not be empty.
        EdgeCursor a = path.edges();
        Edge prev = a.edge();
        if ( prev.source() != s ) graph.reverseEdge( prev );
        a.next();
        while ( a.ok() )
        {
            Edge f = a.edge();
            if ( f.source() != prev.target() ) graph.reverseEdge( f );
            prev = f;
            a.next();
        }
    } // trimPath


    /** Split path. */
    ArcList splitPath( ArcList path )
    {
        // a and b become the first two path cells whose source has degree above 2; at least two
        // must exist.
        ListCell a = null;
        ListCell b = null;
        for ( ListCell c = path.firstCell(); c != null; c = c.succ() )
            if ( ((Edge) c.getInfo()).source().degree() > 2 )
            {
                if ( a == null ) a = c;
                else if ( b == null ) b = c;
            }
        Node start = ((Edge) a.getInfo()).source();
        Node finish = ((Edge) b.getInfo()).source();
        GraphPruner pruner = new GraphPruner( graph );
        // Takes out all path edges and every path node except start and finish, so findPath must
        // route around the path.
        for ( EdgeCursor a2 = path.edges(); a2.ok(); a2.next() )
        {
            Edge e = a2.edge();
            if ( graph.contains( e ) ) 
                pruner.removeEdge( e );
            if ( a.getInfo() == e || b.getInfo() == e ) continue;
            pruner.removeNode( e.source() );
        }
        path = GraphPaths.findPath( graph, start, finish, false );
        trimPath( path, start );
        // Prepending from a's predecessor backward keeps the original order: the result is the
        // path up to start, the new route to finish, then the path from b onward.
        ListCell c = a.pred();
        while ( c != null )
        {
            path.addFirst( c.getInfo() );
            c = c.pred();
        }
        c = b;
        while ( c != null )
        {
            path.addLast( c.getInfo() );
            c = c.succ();
        }
        pruner.removePending();
        return path;
    } // splitPath


    /** Trace for debugging. */
    void trace( String s ) {}
    /** Trace for debugging. */
    void traceState( ArcList path ) {}
    /** Trace for debugging. */
    void traceGraph( Graph G ) {}
} // PlanarityTest
