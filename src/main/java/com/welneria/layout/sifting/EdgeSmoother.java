/*
 * Positions every non-basic node of a layered graph and then reorders the layers by x. A first
 * pass takes each layer's vertical band from its basic (kind 0) nodes. It fills bands of layers
 * that have none from their neighbours, then derives a centerline per layer, with type 2 and type
 * 3 layers that follow each other sharing the gap as a pair. Each non-basic node is set on its
 * layer's centerline, at an x taken from edge paths, by interpolation or by averaging, or from a
 * cluster's extent. The cluster data is created at the start and released only after the final
 * EdgeRouter pass, which sorts nodes by the new x values.
 */
package com.welneria.layout.sifting;

import java.util.Arrays;
import java.util.Comparator;
import com.welneria.layout.orient.BendFactory;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.graph.Edge;
import com.welneria.layout.graph.ListCell;
import com.welneria.layout.graph.Node2;
import com.welneria.layout.graph.NodeList2;
import com.welneria.layout.geom.Point3;

/**
 * Places the non-basic nodes of each layer horizontally between the ends of
 * their edges, then orders the nodes by their x position.
 */
public class EdgeSmoother implements LayerStep {

	/** The data accessor for the cluster keys. */
	private ClusterData data;
	
	/**
	 * Computes the x position of every non-basic node from the paths of its
	 * edges and centers it vertically between the layers around it.
	 */
	public void apply(final GraphModel graph, final BlockGraph blockgraph,
			final Analysis analysis, final RegisterSink sink) {
		// The cluster data is kept in the field so kinds 12 and 13 can look up cluster extents
		// during placement; it is released after routing.
		this.data = (ClusterData) graph.getDataFactory(Keys.CLUSTER_KEY).create(graph);
		final int layers = blockgraph.getLayerCount();
		final double[] tops = new double[layers];
		final double[] bottoms = new double[layers];
		// A layer whose top is still MAX_VALUE, or whose bottom is still -MAX_VALUE, after the
		// scan holds no basic node.
		Arrays.fill(tops, Double.MAX_VALUE);
		Arrays.fill(bottoms, -Double.MAX_VALUE);
		for (int i=0; i<layers; i++) {
			for (ListCell cell = blockgraph.getLayer(i).getNodes().getFirstCell(); cell != null; cell = cell.getNext()) {
				final Node2 node = (Node2) cell.getValue();
				final ElementStyle style = analysis.getNodeStyle(node);
				// Only basic nodes widen the band; nodes spanning y 10..30 and 15..40 give top 10
				// and bottom 40.
				if (style.getKind() == 0) {
					final double h = graph.getHeight(node);
					final double y = graph.getY(node);
					final double maxY = y + h;
					if (bottoms[i] < maxY)
						bottoms[i] = maxY;
					if (tops[i] > y)
						tops[i] = y;
				}
			}
		}
		// Forward pass: a missing top becomes the previous layer's bottom plus one (bottom 40
		// gives top 41), or the previous top plus one if that bottom is also missing; layer 0 uses
		// its own bottom minus one.
		for (int i=0; i<layers; i++) {
			if (tops[i] == Double.MAX_VALUE) {
				// No basic node in this layer.
				if (i < 1) {
					tops[i] = bottoms[i] - 1;
				} else {
					if (bottoms[i-1] != -Double.MAX_VALUE)
						tops[i] = bottoms[i-1] + 1;
					else
						tops[i] = tops[i-1] + 1;
				}
			}
		}
		// This runs after the top pass so it can read filled tops: a missing bottom takes the next
		// layer's top, and the last layer takes its own top plus one.
		for (int i=layers-1; i>=0; i--) {
			if (bottoms[i] == -Double.MAX_VALUE) {
				// No basic node in this layer.
				if (i < layers-1)
					bottoms[i] = tops[i+1];
				else
					bottoms[i] = tops[i] + 1;
			}
		}
		// Calculate the centerline of each layer.
		final double[] centers = new double[layers];
		for (int i=0; i<layers; i++) {
			final Layer layer = blockgraph.getLayer(i);
			// A type 2 layer followed by a type 3 layer splits the gap between the layer above and
			// the layer below the pair into quarters: with bottom 100 above and top 200 below, the
			// type 2 center is (300+200)/4=125 and the type 3 center is (100+600)/4=175.
			if (layer.getType() == 2) {
				if (blockgraph.getLayer(i+1).getType() == 3)
					centers[i] = (bottoms[i-1] * 3 + tops[i+2]) * 0.25;
				else
					centers[i] = (bottoms[i-1] + tops[i+1]) * 0.5;
			} else if (layer.getType() == 3) {
				if (blockgraph.getLayer(i-1).getType() == 2)
					centers[i] = (bottoms[i-2] + tops[i+1] * 3) * 0.25;
				else
					centers[i] = (bottoms[i-1] + tops[i+1]) * 0.5;
			} else {
				// Just center between the top and bottom.
				centers[i] = (tops[i] + bottoms[i]) * 0.5;
			}
		}
		// The basic step.  Go through each element and interpolate x.
		for (int i=0; i<layers; i++) {
			int top;
			int bottom;
			final Layer layer = blockgraph.getLayer(i);
			// top and bottom are the indices of the bounding layers, skipping the partner of a 2/3
			// pair so they match the centers computed above.
			if (layer.getType() == 2) {
				top = i-1;
				if (blockgraph.getLayer(i+1).getType() == 3)
					bottom = i+2;
				else
					bottom = i+1;
			} else if (layer.getType() == 3) {
				bottom = i+1;
				if (blockgraph.getLayer(i-1).getType() == 2)
					top = i-2;
				else
					top = i-1;
			} else {
				top = i-1;
				bottom = i+1;
			}
			final double center = centers[i];
			for (ListCell cell = layer.getNodes().getFirstCell(); cell != null; cell = cell.getNext()) {
				final Node2 node = (Node2) cell.getValue();
				final ElementStyle style = analysis.getNodeStyle(node);
				graph.getX(node);
				byte kind = style.getKind();
				// Basic nodes keep the position they already have.
				if (kind == 0)
					continue;
				switch (kind) {
				// Kind 6 takes the x of each incoming edge's path, between that path's first point
				// and the top of the bounding layer below, at this layer's center, and averages
				// them; x values of 10 and 30 give 20.
				case 6:
					{
						// Average the x positions of the incoming edges.
						double x = 0;
						for (Edge e = node.getFirstInEdge(); e != null; e = e.getNextInEdge()) {
							// The replacement's own flags are checked so that a replaced
							// replacement is followed one step further; a null flags entry keeps
							// the first replacement.
							Edge replacement = analysis.getEdgeFlags(e).getReplacement();
							final EdgeFlags flags = analysis.getEdgeFlags(replacement);
							if (flags != null) {
								if (flags.getReplacement() != null)
									replacement = flags.getReplacement();
							}
							final NodeList2 path = graph.getPath(replacement);
							x += interpolate(path, ((Point3) path.getFirstValue()).z, tops[bottom], center);
						}
						graph.setNodeCenterXY(node, x / node.getInDegree(), center);
					}
					break;
				// Kind 7 mirrors kind 6 over the outgoing edges, using the bottom of the bounding
				// layer above and each path's last point.
				case 7:
					{
						// Average the x positions of the outgoing edges.
						double x = 0;
						for (Edge e = node.getFirstOutEdge(); e != null; e = e.getNextOutEdge()) {
							Edge replacement = analysis.getEdgeFlags(e).getReplacement();
							final EdgeFlags flags = analysis.getEdgeFlags(replacement);
							if (flags != null) {
								if (flags.getReplacement() != null)
									replacement = flags.getReplacement();
							}
							final NodeList2 path = graph.getPath(replacement);
							x += interpolate(path, bottoms[top], ((Point3) path.getLastValue()).z, center);
						}
						graph.setNodeCenterXY(node, x / node.getOutDegree(), center);
					}
					break;
				// Kind 8 builds a path from the start of the style's first listed edge to the end
				// of the possibly replaced style edge; by default the segment runs from its first
				// to its last point.
				case 8:
					{
						Edge e = style.getEdge();
						EdgeFlags flags = analysis.getEdgeFlags(e);
						if (flags.getReplacement() != null)
							e = flags.getReplacement();
						final NodeList2 path = graph.createPath(e);
						path.setFirstCell(graph.startCell((Edge) style.getEdges().getValue()));
						path.setLastCell(graph.endCell(e));
						Point3 p2 = (Point3) path.getLastValue();
						Point3 p1 = (Point3) path.getFirstValue();
						// Backtrack to the last point that lies before both the first point
						// and the center.
						for (ListCell c = path.getLastCell().getPrev(); c != null; c = c.getPrev()) {
							final Point3 q = (Point3) c.getValue();
							if ((q.z < p1.z) && (q.z < center)) {
								p1 = q;
								p2 = (Point3) c.getNext().getValue();
								break;
							}
						}
						// With p1 at z 0 and x 20, p2 at z 100 and x 60, and center 25: t is 0.25
						// and x is 30.
						double t = (center - p1.z) / (p2.z - p1.z);
						graph.setNodeCenterXY(node, p1.x + (p2.x - p1.x) * t, center);
						continue;
					}
				// Kind 9 mirrors kind 8: the path runs from the style edge's start to the end of
				// the first listed edge, and the forward walk takes the first point above both the
				// end's z and the center.
				case 9:
					{
						Edge e = style.getEdge();
						EdgeFlags flags = analysis.getEdgeFlags(e);
						if (flags.getReplacement() != null)
							e = flags.getReplacement();
						final NodeList2 path = graph.createPath(e);
						path.setLastCell(graph.endCell((Edge) style.getEdges().getValue()));
						path.setFirstCell(graph.startCell(e));
						Point3 p2 = (Point3) path.getLastValue();
						Point3 p1 = (Point3) path.getFirstValue();
						// Move forward to the first point that lies after both the last point
						// and the center.
						for (ListCell c = path.getFirstCell().getNext(); c != null; c = c.getNext()) {
							final Point3 q = (Point3) c.getValue();
							if ((q.z > p2.z) && (q.z > center)) {
								p1 = (Point3) c.getPrev().getValue();
								p2 = q;
								break;
							}
						}
						double t = (center - p1.z) / (p2.z - p1.z);
						graph.setNodeCenterXY(node, p1.x + (p2.x - p1.x) * t, center);
						continue;
					}
				case 10:
					{
						Edge e = style.getEdge();
						BendFactory b1 = analysis.getEdgeFlags(e).getTopBend();
						BendFactory b2 = analysis.getEdgeFlags(e).getBottomBend();
						// && binds tighter than ||, so flip is set when the top bend is flipped or
						// the bottom bend is mirrored.
						boolean flip = (b1 != null) && b1.isFlipped() || (b2 != null) && b2.isMirrored();
						final NodeList2 path = graph.createPath(e);
						Point3 p1;
						Point3 p2;
						ListCell c1;
						ListCell c2;
						Edge e1 = (Edge) style.getEdges().getValue();
						Edge e2 = (Edge) style.getEdges().getNext().getValue();
						// The path is ordered to begin at the listed edge whose far end is the
						// style edge's source.
						if (e1.getOpposite(node) == e.getSource()) {
							// Search in this order -> e1 then e2.
							path.setFirstCell(graph.startCell(e1));
							path.setLastCell(graph.endCell(e2));
						} else {
							// Search in this order -> e2 then e1.
							path.setFirstCell(graph.startCell(e2));
							path.setLastCell(graph.endCell(e1));
						}
						p1 = (Point3) path.getFirstValue();
						p2 = (Point3) path.getLastValue();
						// Only segments rising in z are accepted when flip is set, and only
						// non-rising ones otherwise. Of those, the first with low end below mid
						// and high end at or above it wins; with ends at z 0 and 100, mid is 50
						// and a 40-to-70 segment qualifies.
						double mid = (p1.z + p2.z) * 0.5;
						// Find a segment in the wanted direction that spans the middle.
						c2 = path.getFirstCell().getNext();
						while (c2 != null) {
							c1 = c2;
							c2 = c2.getNext();
							Point3 q1 = (Point3) c1.getPrev().getValue();
							Point3 q2 = (Point3) c1.getValue();
							if (flip == (q2.z > q1.z)) {
								p1 = (q2.z < q1.z) ? q2 : q1;
								p2 = (q2.z > q1.z) ? q2 : q1;
								if (p1.z >= mid)
									continue;
								if (p2.z < mid)
									continue;
								break;
							}
						}
						double t = (center - p1.z) / (p2.z - p1.z);
						graph.setNodeCenterXY(node, p1.x + (p2.x - p1.x) * t, center);
						continue;
					}
				// Kind 1 decides which edge's path to read from the endpoints: a kind 3 edge uses
				// its replacement. Otherwise a kind 6 or 7 endpoint swaps in the replacement and
				// pins that end's cell.
				case 1:
					{
						Edge e = style.getEdge();
						final EdgeFlags flags = analysis.getEdgeFlags(e);
						final ElementStyle sourceStyle = analysis.getNodeStyle(e.getSource());
						final ElementStyle targetStyle = analysis.getNodeStyle(e.getTarget());
						Point3 sp = null;
						Point3 tp = null;
						Node2 sourceNode = e.getSource();
						Node2 targetNode = e.getTarget();
						if (flags.getKind() == 3) {
							Edge replacement = flags.getReplacement();
							if (replacement == null) {
								// Look for a replacement edge that joins the same two keys.
								Edge inEdge = e.getSource().getFirstInEdge();
								replacement = analysis.getEdgeFlags(inEdge).getReplacement();
								EdgeFlags flags2 = analysis.getEdgeFlags(replacement);
								// The scan stops at the first in-edge whose replacement's flags
								// carry both endpoint keys; running off the list leaves inEdge
								// null, which starts the same search over the target's out-edges.
								while ((inEdge != null) && (flags2 == null || !sourceStyle.getKey().equals(flags2.getSourceKey()) || !targetStyle.getKey().equals(flags2.getTargetKey()))) {
									inEdge = inEdge.getNextInEdge();
									if (inEdge != null) {
										replacement = analysis.getEdgeFlags(inEdge).getReplacement();
										flags2 = analysis.getEdgeFlags(replacement);
									}
								}
								if (inEdge == null) {
									Edge outEdge = e.getTarget().getFirstOutEdge();
									replacement = analysis.getEdgeFlags(outEdge).getReplacement();
									flags2 = analysis.getEdgeFlags(replacement);
									while ((outEdge != null) && (!sourceStyle.getKey().equals(flags2.getSourceKey()) || !targetStyle.getKey().equals(flags2.getTargetKey()))) {
										outEdge = outEdge.getNextOutEdge();
										replacement = analysis.getEdgeFlags(outEdge).getReplacement();
										flags2 = analysis.getEdgeFlags(replacement);
									}
								}
							}
							sourceNode = e.getSource();
							targetNode = e.getTarget();
							e = replacement;
							sp = graph.startCell(e);
							tp = graph.endCell(e);
						} else {
							if ((sourceStyle.getKind() == 6) || (sourceStyle.getKind() == 7)) {
								sourceNode = e.getSource();
								e = analysis.getEdgeFlags(e).getReplacement();
								targetNode = e.getTarget();
								sp = graph.startCell(e);
							}
							// This can apply after the source branch, and then works on the
							// already replaced edge.
							if ((targetStyle.getKind() == 6) || (targetStyle.getKind() == 7)) {
								targetNode = e.getTarget();
								e = analysis.getEdgeFlags(e).getReplacement();
								sourceNode = e.getSource();
								tp = graph.endCell(e);
							}
						}
						final NodeList2 path = graph.createPath(e);
						// Move forward until we have all of the bendpoints.
						if (sp != null) {
							path.setFirstCell(sp);
						} else {
							Edge e2 = node.getFirstInEdge();
							while (e2 != null) {
								if (e2.getSource() == sourceNode)
									break;
								e2 = e2.getSource().getFirstInEdge();
							}
							if (e2 != null) {
								path.setFirstCell(graph.startCell(e2));
							}
						}
						// The end is found the same way, following first out-edges forward to
						// targetNode.
						if (tp != null) {
							path.setLastCell(tp);
						} else {
							Edge e2 = node.getFirstOutEdge();
							while (e2 != null) {
								if (e2.getTarget() == targetNode)
									break;
								e2 = e2.getTarget().getFirstOutEdge();
							}
							if (e2 != null) {
								path.setLastCell(graph.endCell(e2));
							}
						}
						// Here the bounds are this node's own layer band.
						double x = interpolate(path, tops[i], bottoms[i], center);
						graph.setNodeCenterXY(node, x, center);
						continue;
					}
				case 12:
					{
						// Kind 12 sits at the start of its cluster's extent; kind 13 sits at its
						// end, so start 50 and length 30 give 80.
						Cluster c = data.getCluster(style.getClusterKey());
						graph.setNodeCenterXY(node, c.extent.start, center);
					}
					break;
				case 13:
					{
						Cluster c = data.getCluster(style.getClusterKey());
						graph.setNodeCenterXY(node, c.extent.start + c.extent.length, center);
					}
					break;
				}
			}
		}
		// Finish with a step that orders the nodes by their x position.
		final EdgeRouter router = new EdgeRouter();
		// Ascending x with ties as equal; the x values set above must be final before the router
		// sorts by them.
		router.setOrdering(new Comparator() {
			public int compare(Object o1, Object o2) {
				double diff = graph.getX((Node2) o1) - graph.getX((Node2) o2);
				if (diff > 0)
					return 1;
				if (diff < 0)
					return -1;
				return 0;
			}
		});
		router.route(graph, blockgraph, analysis, sink);
		this.data.release(blockgraph);
	}
	
	/**
	 * Interpolate the x-position where the center y-value falls in this path.
	 * Paths with fewer than three points are interpolated between their ends.
	 * Otherwise only points between the (y) bounds given are considered, and
	 * the segment in which the center falls determines the x value.
	 */
	private static final double interpolate(final NodeList2 path, final double low, final double high, final double center) {
		double t;
		Point3 p1;
		Point3 p2;
		Point3 q1;
		Point3 q2;
		ListCell c1;
		ListCell c2;
		// One or two points are interpolated linearly between the ends, and equal z returns the
		// midpoint x, avoiding division by zero.
		if (path.size() < 3) {
			p1 = (Point3) path.getFirstValue();
			p2 = (Point3) path.getLastValue();
			if (p2.z != p1.z) {
				t = (center - p1.z) / (p2.z - p1.z);
				return p1.x + (p2.x - p1.x) * t;
			}
			return (p1.x + p2.x) * 0.5;
		}
		// From the second point, stop at the first with z at or above low, never moving past the
		// last cell.
		c1 = path.getFirstCell().getNext();
		while (c1.getNext() != null) {
			p1 = (Point3) c1.getValue();
			if (p1.z >= low)
				break;
			c1 = c1.getNext();
		}
		// From the second-to-last point, stop at the first with z at or below high, never moving
		// before the first cell.
		c2 = path.getLastCell().getPrev();
		while (c2.getPrev() != null) {
			p1 = (Point3) c2.getValue();
			if (p1.z <= high)
				break;
			c2 = c2.getPrev();
		}
		if (c2 == c1) {
			// Both bounds lead to the same point.
			return ((Point3) c1.getValue()).x;
		}
		// Stepping back one lets the segment ending at the next reached point be the one spanning
		// the center; the scan then stops at the first point with z at or above the center, or at
		// the last cell.
		c1 = c1.getPrev();
		while (c1.getNext() != null) {
			p1 = (Point3) c1.getValue();
			if (p1.z >= center)
				break;
			c1 = c1.getNext();
		}
		// If the reached point is the path's first, no segment precedes the center, so that
		// point's x is used.
		if (c1.getPrev() == null)
			// No point lies before the center.
			return ((Point3) c1.getValue()).x;
		q1 = (Point3) c1.getPrev().getValue();
		q2 = (Point3) c1.getValue();
		// With q1 at z 10 and x 0, q2 at z 30 and x 40, and center 15: t is 0.25 and x is 10.
		if (q2.z != q1.z) {
			t = (center - q1.z) / (q2.z - q1.z);
			return q1.x + (q2.x - q1.x) * t;
		}
		return (q1.x + q2.x) * 0.5;
	}
}
