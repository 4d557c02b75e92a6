/*
 * Routes the edge loc through the routing graph by building a layered auxiliary graph with
 * OuterFaceEmbedder, adding a start node s and an end node t with zero-weight edges, and taking a
 * weighted shortest path from s to t. The mirror edges that this path crosses go to PathReplacer,
 * together with the edges that follow the path's ends around loc's endpoints. If the path used the
 * first outer-face connection at srcNode or dstNode, the edge recorded in state for that node is
 * updated. The graph is then finished and its outer face reset, so setStartSet and setEndSet only
 * take effect if called before buildRoute.
 */
package com.welneria.obf.planar.embedding;

import com.welneria.obf.paths.ShortestPaths;
import com.welneria.model.ArcList;
import com.welneria.model.Edge;
import com.welneria.model.EdgeCursor;
import com.welneria.model.EdgeMap;
import com.welneria.model.Graph;
import com.welneria.model.Node2;
import com.welneria.planarization.Face;
import com.welneria.planarization.PathReplacer;
import com.welneria.planarization.RoutingGraph;
import com.welneria.obf.graph.util.Logger2;

import java.util.Vector;

public class PathRouter {
	private RoutingGraph graph;
	private RoutingState state;
	private Node2 srcNode;
	private Node2 dstNode;
	/**
	 * Left null unless setStartSet is called; passed unchanged to the embedder as its fixed edges.
	 */
	private EdgeMap startSet = null;
	private EdgeMap endSet = null;

	public PathRouter(RoutingGraph graph, RoutingState state, Node2 srcNode,
			Node2 dstNode) {
		this.graph = graph;
		this.state = state;
		this.srcNode = srcNode;
		this.dstNode = dstNode;
	}

	public void setStartSet(EdgeMap eMap) {
		startSet = eMap;
	}

	public void setEndSet(EdgeMap eMap) {
		endSet = eMap;
	}

	protected ArcList buildRoute(Edge loc, ArcList foEdges, ArcList foOppEdges) {
		Edge v1 = null;
		Edge w1 = null;

		Logger2.log(this, 0, "Create Routing graph: ");
		OuterFaceEmbedder ofe = new OuterFaceEmbedder(graph, state);
		ofe.setFixedEdges(startSet);
		ofe.setPreferredEdges(endSet);
		ofe.layoutFace(loc, foEdges);
		Graph g = ofe.build();

		int startRank = ofe.getNodeRank(loc.source());
		// With the source at rank 2 and the target at rank 5, s connects at level 2 and t at level
		// 4.
		int endRank = ofe.getNodeRank(loc.target()) - 1;

		Node2 s = g.newNode();
		ofe.setNodeLabel(s, "S" + startRank);
		Node2 t = g.newNode();
		ofe.setNodeLabel(t, "E" + endRank);
		Edge ej, ek;
		EdgeMap eMap = g.newEdgeMap();

		Logger2.log(this, 0, "Connect start and endnode: ");
		// Considering start node
		for (EdgeCursor ec = loc.source().outEdges(); ec.valid(); ec.next()) {
			Face face = graph.faceOf(ec.current());
			Vector row = ofe.getVectorForEdge(ec.current());
			// A face whose row starts at level L and has n entries covers levels L to L+n-1; with
			// L=1, n=3 and startRank=2 the offset is 1, so s joins the row's second node.
			if (ofe.getFaceLevel(face) <= startRank
					&& ofe.getFaceLevel(face) + row.size() > startRank) {
				int rowOffSet = startRank - ofe.getFaceLevel(face);
				ej = g.newEdge(s, (Node2) row.elementAt(rowOffSet));
				ofe.setWeight(ej, 0.0);
				eMap.put(ej, ec.current());
				// A source on the outer face also gets an edge to the opposite side's copy of the
				// row; v1 keeps the first edge so it can be recognised at the end.
				if (loc.source() == srcNode && ofe.isOuterFace(row)) {
					v1 = ej;
					ej = g.newEdge(s, (Node2) ofe.getOppositeOuterFace(row)
							.elementAt(rowOffSet));
					ofe.setWeight(ej, 0.0);
					eMap.put(ej, ec.current());
				}
			}
		}

		// Considering end node
		for (EdgeCursor ec = loc.target().outEdges(); ec.valid(); ec.next()) {
			Face face = graph.faceOf(ec.current());
			Vector row = ofe.getVectorForEdge(ec.current());
			if (ofe.getFaceLevel(face) <= endRank
					&& ofe.getFaceLevel(face) + row.size() > endRank) {
				int rowOffSet = endRank - ofe.getFaceLevel(face);
				ek = g.newEdge((Node2) row.elementAt(rowOffSet), t);
				ofe.setWeight(ek, 0.0);
				eMap.put(ek, ec.current());
				if (loc.target() == dstNode && ofe.isOuterFace(row)) {
					w1 = ek;
					ek = g.newEdge((Node2) ofe.getOppositeOuterFace(row)
							.elementAt(rowOffSet), t);
					ofe.setWeight(ek, 0.0);
					eMap.put(ek, ec.current());
				}
			}
		}

		Logger2.log(this, 0, "Calculate shortest path: ");
		ArcList router = ShortestPaths.shortestPathWithCost(g, s, t, true, ofe
				.getWeights());
		ArcList currentPath = new ArcList();
		for (EdgeCursor ec = router.cursor(); ec.valid(); ec.next()) {
			Edge mirrorEdge = ofe.getMirrorEdge(ec.current());
			// Path edges with no mirror edge are skipped, so only the mirrored crossings go into
			// currentPath.
			if (mirrorEdge != null) {
				currentPath.add(mirrorEdge);
				Logger2.log(this, 0, "Cross Edge: " + mirrorEdge);
			}
		}

		PathReplacer pr = new PathReplacer(graph);
		// eMap maps the path's first connection back to an out-edge of loc's source; advancing the
		// cursor gives the next edge around that node, which is then mapped into the graph.
		Edge startE = (Edge) eMap.get(router.first());
		EdgeCursor ec = loc.source().cursorAt(startE);
		ec.advance();
		Edge firstEdge = graph.mapEdge(ec.current());
		Edge endE = (Edge) eMap.get(router.last());
		ec = loc.target().cursorAt(endE);
		ec.advance();
		Edge lastEdge = graph.mapEdge(ec.current());
		ArcList newEdges = pr.replace(currentPath, firstEdge, lastEdge, loc);

		g.freeEdgeMap(eMap);
		// v1 is only set for srcNode on the outer face, and fe is mapped whenever it does not
		// start at srcNode.
		if (router.first() == v1) {
			Edge fe = newEdges.first();
			if (fe.source() == srcNode) {
				state.setSrcEdge(srcNode, fe);
			} else {
				state.setSrcEdge(srcNode, graph.mapEdge(fe));
			}
		}
		if (router.last() == w1) {
			Edge fe = newEdges.last();
			if (fe.target() == dstNode) {
				state.setDstEdge(dstNode, fe);
			} else {
				state.setDstEdge(dstNode, graph.mapEdge(fe));
			}
		}
		graph.finish();
		// Set after finish, from the face of the edge that state now records for srcNode.
		graph.setOuterFace(graph.faceOf(state.getEdge(srcNode)));
		return currentPath;
	}
}
