/*
 * Places a rooted tree radially, so that each node's children fan out around the direction that
 * points away from that node's parent, and each subtree is packed into a convex hull. layoutTree
 * turns the edges so they run from parent to child, then gives each node a NodeInfo slot indexed
 * by node index. It then runs two recursive passes. layoutSubtree works bottom-up: it measures the
 * angle each child's hull needs as seen from the parent, pushes the children outward until they
 * fit, rotates each child hull into place around the parent, and merges them into the parent's
 * hull. placeNodes then works top-down from the root at the origin and turns each stored offset
 * into an absolute center.
 */
package com.welneria.obf.graph.layout;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.GraphException;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.base.PathCursor;
import com.welneria.obf.graph.geom.GeometryUtil;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.layout.orient.BendUtil;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.Layout;
import com.welneria.obf.paths.PathDecomposer;
import com.welneria.obf.graph.util.Logger2;

public class RadialTreeLayouter extends Layout {

	public static final byte ROOT_POLICY_DEFAULT = 0;

	public static final byte ROOT_POLICY_LEAF = 1;

	public static final byte ROOT_POLICY_CENTER = 2;

	/**
	 * Degrees of arc that a non-root node's children may span; the gap left over faces the node's
	 * parent. The setter keeps it within 1..359.
	 */
	private double interiorAngle = 340;

	/**
	 * Degrees of arc available to the root's children, since getSubtreeAngle uses it when inDegree
	 * is 0; the default of 360 is above what setLeafAngle accepts.
	 */
	private double leafAngle = 360;

	/**
	 * Added to the parent's radius to give each child's starting distance in layoutTree; it is
	 * also the root's own starting value.
	 */
	private double nodeSpacing = 40;

	private boolean useAverageSize = false;

	/**
	 * Growth step for spreadChildren: each pass multiplies every child radius by 1 + spreadFactor,
	 * so 0.5 gives ×1.5.
	 */
	private double spreadFactor = 0.50;

	private byte rootPolicy = ROOT_POLICY_DEFAULT;

	private boolean sortByAngle = false;

	/**
	 * Per-node layout state indexed by Node2.index(); layoutTree sizes it to nodeCount, so every
	 * index must stay below that count.
	 */
	private NodeInfo[] nodeInfos;

	protected GraphModel graph;

	/**
	 * Used by orderChildren only when sortByAngle is false; it is handed to sortEdges, so it
	 * compares Edge objects.
	 */
	private java.util.Comparator childComparator;

	public java.util.Comparator getChildComparator() {
		return childComparator;
	}

	public void setChildComparator(java.util.Comparator c) {
		this.childComparator = c;
	}

	public boolean isSortByAngle() {
		return sortByAngle;
	}

	public void setSortByAngle(boolean sortByAngle) {
		this.sortByAngle = sortByAngle;
	}

	public void setRootPolicy(byte rootPolicy) {
		this.rootPolicy = rootPolicy;
	}

	public byte getRootPolicy() {
		return this.rootPolicy;
	}

	/**
	 * Out-of-range values are clamped, e.g. 400 becomes 359 and 0 becomes 1.
	 */
	public void setInteriorAngle(int angle) {
		if (angle < 1) {
			angle = 1;
		} else if (angle > 359) {
			angle = 359;
		}
		this.interiorAngle = angle;
	}

	public void setLeafAngle(int angle) {
		if (angle < 1) {
			angle = 1;
		} else if (angle > 359) {
			angle = 359;
		}
		this.leafAngle = angle;
	}

	public int getLeafAngle() {
		return (int) this.leafAngle;
	}

	public int getInteriorAngle() {
		return (int) this.interiorAngle;
	}

	public void setUseAverageSize(boolean useAverageSize) {
		this.useAverageSize = useAverageSize;
	}

	public boolean isUseAverageSize() {
		return this.useAverageSize;
	}

	/**
	 * Non-positive values become 0.05 and values above 1 become 1, so each spreadChildren pass
	 * multiplies radii by a factor between 1.05 and 2.
	 */
	public void setSpreadFactor(double spreadFactor) {
		if (spreadFactor <= 0) {
			spreadFactor = 0.05;
		}
		if (spreadFactor > 1) {
			spreadFactor = 1;
		}
		this.spreadFactor = spreadFactor;
	}

	public double getSpreadFactor() {
		return this.spreadFactor;
	}

	public void setNodeSpacing(int nodeSpacing) {
		this.nodeSpacing = nodeSpacing;
	}

	public int getNodeSpacing() {
		return (int) this.nodeSpacing;
	}

	/**
	 * Throws GraphException if the graph is not a rooted tree. The edges that orientTowards turned
	 * away from the chosen root are turned back once placement is done.
	 */
	public void layoutTree(GraphModel g) {
		if (!PathDecomposer.isRootedTreeByTraversal(g)) {
			throw new GraphException("Graph is not a tree");
		}

		// Kept in the field because selectRoot, getNodeRadius, placeAlternating and placeNodes
		// read it.
		graph = g;

		Node2 root = selectRoot();

		// From here on, out-edges lead from parent to child and the root has inDegree 0;
		// children(), outEdges() and parentArc() below rely on this.
		ArcList arcList = PathDecomposer.orientTowards(g, root);

		BendUtil.initBends(g);

		// Must exist before any getNodeInfo call.
		nodeInfos = new NodeInfo[g.nodeCount()];

		NodeIterator iter = g.nodes();
		while (iter.hasNext()) {
			Node2 node = iter.node();
			if (node != root) {
				// A child starts at its parent's radius plus nodeSpacing, e.g. a 40×20 parent
				// under the default sizing has radius 1.41 × 20 = 28.2, so the child starts at
				// 68.2.
				setNodeInfo(node, new NodeInfo(nodeSpacing + getNodeRadius(node.parentArc().node())));
			} else {
				setNodeInfo(node, new NodeInfo(nodeSpacing));
			}
			iter.next();
		}

		// Bottom-up pass; afterwards each child's offset is relative to its parent's center.
		layoutSubtree(root);

		// The root is pinned at the origin before placeNodes adds offsets down the tree, so this
		// step must come first.
		g.setNodeCenterXY(root, 0, 0);

		placeNodes(root);

		// Restores the direction of the edges that orientTowards turned.
		while (!arcList.isEmpty()) {
			g.reverseEdge(arcList.pop());
		}
	}

	public boolean canLayout(GraphModel g) {
		return PathDecomposer.isRootedTreeByTraversal(g);
	}

	protected NodeInfo getNodeInfo(Node2 node) {
		return nodeInfos[node.index()];
	}

	/**
	 * LEAF roots the layout at the tree's endpoint (findEndpoint, the source of a rooted tree) and
	 * CENTER at its center (findCenter). Unknown values fall back to findEndpoint.
	 */
	protected Node2 selectRoot() {
		switch (rootPolicy) {
		case ROOT_POLICY_DEFAULT:
		default:
			return PathDecomposer.findEndpoint(graph);
		case ROOT_POLICY_LEAF:
			return PathDecomposer.findEndpoint(graph);
		case ROOT_POLICY_CENTER:
			return PathDecomposer.findCenter(graph);
		}
	}

	/**
	 * Makes the children's summed hull angles fit the parent's available arc, then shares out the
	 * leftover.
	 */
	protected void spreadChildren(Node2 parent) {
		double available = getSubtreeAngle(parent);
		double required = computeAngularOffset(parent);

		// push the children outwards until they fit into the available angle
		while (required > available) {
			NodeIterator iter = parent.children();
			while (iter.hasNext()) {
				Node2 child = iter.node();
				NodeInfo ni = getNodeInfo(child);
				NodeInfo childNodeInfo = getNodeInfo(child);
				// Only the radii change here; computeAngularOffset reads them again, and a child
				// farther from the parent spans a smaller angle.
				childNodeInfo.radius *= 1 + spreadFactor;
				iter.next();
			}

			required = computeAngularOffset(parent);
		}

		double remaining = available - required;
		// The leftover is cut into 2·degree pieces, one added on each side of each child, e.g.
		// available 340, required 240, degree 4 gives extra 12.5, so each child gains 25 degrees.
		double extra = remaining / (2 * parent.degree());

		double offset = extra;

		double totalOffset = 0;

		NodeIterator iter = parent.children();
		while (iter.hasNext()) {
			Node2 child = iter.node();
			NodeInfo ni = getNodeInfo(child);
			ni.angleLeft += offset;
			ni.angleRight += offset;

			totalOffset += ni.angleLeft + ni.angleRight;

			iter.next();
		}
		// Reordering comes after the angles are set, so the placement loop in layoutSubtree walks
		// the children in the new order.
		orderChildren(parent);
	}

	/**
	 * sortByAngle takes precedence over childComparator; with neither set, placeAlternating is
	 * used.
	 */
	protected void orderChildren(Node2 parent) {
		if (this.sortByAngle) {
			sortByAngle(parent);
		} else if (childComparator != null) {
			parent.sortEdges(childComparator);
		} else {
			placeAlternating(parent);
		}
	}

	/**
	 * Direction from pt1 to pt2 in radians, within the atan2 range −π..π.
	 */
	static double angleBetween(final Point3 pt1, final Point3 pt2) {
		final double val1 = pt2.x - pt1.x;
		final double val2 = pt2.y - pt1.y;
		return Math.atan2(val2, val1);
	}

	/**
	 * Orders child edges by the direction of each child's current center as seen from parent,
	 * counting from the direction toward parent's own parent, or from π at the root.
	 */
	private void sortByAngle(final Node2 parent) {
		final GraphModel graph = (GraphModel) parent.graph();
		final Point3 parentCenter = graph.getCenter(parent);
		final Point3 rootCenter = parent.inDegree() > 0 ? graph.getCenter(parent.parentEdge().source()) : null;
		final double rootAngle = rootCenter == null ? Math.PI : angleBetween(parentCenter, rootCenter);
		parent.sortEdges(new java.util.Comparator() {

			public int compare(Object obj1, Object obj2) {
				final Point3 c1 = graph.getCenter(((Edge) obj1).target());
				final Point3 c2 = graph.getCenter(((Edge) obj2).target());

				double angle1 = angleBetween(parentCenter, c1);
				// Angles below rootAngle are raised by 2π, so each child angle lies in
				// rootAngle..rootAngle+2π; e.g. with rootAngle 0, a child at −π/2 ranks as 3π/2.
				if (angle1 < rootAngle) {
					angle1 += Math.PI + Math.PI;
				}
				double angle2 = angleBetween(parentCenter, c2);
				if (angle2 < rootAngle) {
					angle2 += Math.PI + Math.PI;
				}

				// The larger angle sorts first, so the order is descending.
				return angle1 < angle2 ? 1 : angle1 > angle2 ? -1 : 0;
			}
		});
	}

	/**
	 * Sorts child edges by total angle in ascending order, then reorders them so the widest sit in
	 * the middle and the narrowest at both ends.
	 */
	private void placeAlternating(Node2 parent) {
		Edge[] edgeArray = new Edge[parent.outDegree()];

		int n = 0;

		for (EdgeCursor iter = parent.outEdges(); iter.hasNext();) {
			edgeArray[n] = iter.edge();
			iter.next();
			n++;
		}

		java.util.Arrays.sort(edgeArray, new InAngleComparator());

		for (int i = 0; i < edgeArray.length; i++) {
			graph.moveLast(edgeArray[i]);
		}

		// If moveFirst places an edge at the front, five edges 0..4 become 4,2,0,1,3 after this
		// loop, and the odd loop below turns them into 1,3,4,2,0.
		for (int i = 0; i < edgeArray.length; i += 2) {
			graph.moveFirst(edgeArray[i]);
		}

		// Starts from the highest odd index: for five edges 4 drops to 3, while for six edges 5
		// stays.
		int last = edgeArray.length - 1;
		if (last % 2 == 0) {
			--last;
		}
		for (int i = last; i > 0; i -= 2) {
			graph.moveFirst(edgeArray[i]);
		}
	}

	/**
	 * The root (inDegree 0) uses leafAngle, a node of degree 2 is capped at 180 degrees, and every
	 * other node uses interiorAngle.
	 */
	protected double getSubtreeAngle(Node2 node) {
		if (node.inDegree() == 0) {
			return leafAngle;
		} else if (node.degree() == 2) {
			return Math.min(180, interiorAngle);
		} else {
			return interiorAngle;
		}
	}

	/**
	 * Sums, in degrees, the angle each child's hull spans as seen from the parent. In the child's
	 * shape frame the parent sits at (−radius, offsetY), and angleLeft and angleRight are the
	 * angles from that point to the hull's two tangent points.
	 */
	protected double computeAngularOffset(Node2 node) {
		double totalSpread = 0;

		final double nodeRadius = getNodeRadius(node);

		for (EdgeCursor iter = node.outEdges(); iter.hasNext();) {
			Edge e = iter.edge();
			Node2 child = e.target();
			NodeInfo ni = getNodeInfo(child);
			double xTrans = -ni.radius;
			double yTrans = ni.offsetY;
			NodeList2 path = ni.shape;

			// m1 is a hull edge's slope and m2 the slope from the parent to the current hull
			// point; starting with m2 above m1 forces at least one step.
			double m1 = 0;
			double m2 = m1 + 1;

			ListCell cell = path.head();
			Point3 prev = null;
			Point3 next = (Point3) cell.value();

			// walk forward along the hull until the tangent from the parent is reached
			while (m2 > m1) {
				prev = next;
				cell = path.next(cell);
				next = (Point3) cell.value();
				final double dx = next.getX() - prev.getX();
				final double ddy = next.getY() - prev.getY();
				// A vertical hull edge has dx = 0, so m1 becomes ±Infinity rather than raising an
				// exception.
				m1 = ddy / dx;

				double newM2 = (prev.getY() - yTrans) / (prev.getX() - xTrans);
				m2 = newM2;
			}

			// For a leaf square of side 20 (offsetY 10) at radius 50, the first step reaches
			// (0,20), giving m1 = +∞ and m2 = (0−10)/50 = −0.2; the loop stops and angleLeft =
			// 11.31.
			double angle = GeometryUtil.toDegrees(Math.atan(m2));
			ni.angleLeft = -angle;

			m1 = 0;
			m2 = m1 - 1;

			cell = path.head();
			prev = (Point3) cell.value();
			next = prev;

			// skip the points sharing the first point's x
			while (((Point3) cell.next().value()).getX() == next.getX()) {
				cell = cell.next();
				prev = (Point3) cell.value();
				next = prev;
			}

			// walk backward along the hull until the other tangent is reached
			while (m2 < m1) {
				next = prev;
				cell = path.prev(cell);
				prev = (Point3) cell.value();
				final double ddy = (prev.getY() - next.getY());
				final double dx = (prev.getX() - next.getX());
				m1 = ddy / dx;

				final double newM2 = (next.getY() - yTrans) / (next.getX() - xTrans);
				m2 = newM2;
			}

			// For the same square, stepping back from (0,20) to (0,0) gives m1 = −∞ and m2 =
			// (20−10)/50 = 0.2, so angleRight = 11.31 and the child adds 22.62 in all.
			angle = GeometryUtil.toDegrees(Math.atan(m2));
			ni.angleRight = angle;

			totalSpread += ni.angleLeft + ni.angleRight;

			iter.next();
		}

		return totalSpread;
	}

	void setNodeInfo(Node2 node, NodeInfo info) {
		nodeInfos[node.index()] = info;
	}

	/**
	 * A leaf hull is an axis-aligned square whose side is twice the node radius, with its corner
	 * at the origin; the offsets mark its center.
	 */
	void initLeafShape(Node2 node) {
		NodeInfo info = getNodeInfo(node);

		NodeList2 rect = new NodeList2();

		double dim = 2 * getNodeRadius(node);

		rect.add(new Point3(0, 0));
		rect.add(new Point3(0, dim));
		rect.add(new Point3(dim, dim));
		rect.add(new Point3(dim, 0));
		info.shape = rect;
		info.offsetX = dim / 2;
		info.offsetY = dim / 2;
	}

	/**
	 * Builds the node's hull in its own frame from its square around its center plus each child
	 * hull, which layoutSubtree has already rotated into this frame. The hull is then shifted so
	 * its bounding-box minimum is at (0,0), and offsetX/offsetY record where the node's center
	 * landed.
	 */
	void buildNodeShape(Node2 node) {
		if (node.degree() == 0) {
			initLeafShape(node);
			return;
		}

		NodeInfo info = getNodeInfo(node);

		double rad = getNodeRadius(node);
		NodeList2 nodeShape = new NodeList2();
		nodeShape.add(new Point3(-rad, -rad));
		nodeShape.add(new Point3(-rad, rad));
		nodeShape.add(new Point3(rad, -rad));
		nodeShape.add(new Point3(rad, rad));

		for (NodeIterator iter = node.children(); iter.hasNext();) {
			Node2 child = iter.node();
			NodeInfo ni = getNodeInfo(child);
			nodeShape.appendAll(ni.shape);

			iter.next();
		}

		NodeList2 convexHull = GeometryUtil.convexHull(nodeShape);

		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (PathCursor iter = convexHull.cursor(); iter.hasNext();) {
			Point3 pt = (Point3) iter.value();
			if (pt.getX() < minX) {
				minX = pt.getX();
			}
			if (pt.getX() > maxX) {
				maxX = pt.getX();
			}
			if (pt.getY() < minY) {
				minY = pt.getY();
			}
			if (pt.getY() > maxY) {
				maxY = pt.getY();
			}
			iter.next();
		}

		double width = maxX - minX;
		double height = maxY - minY;

		NodeList2 diamond = new NodeList2();

		for (PathCursor iter = convexHull.cursor(); iter.hasNext();) {
			Point3 pt = (Point3) iter.value();
			diamond.add(new Point3(pt.getX() - minX, pt.getY() - minY));
			iter.next();
		}

		info.shape = diamond;
		// Negating the minimum gives the center's position after the shift, e.g. minX −30 puts the
		// center at x 30.
		info.offsetX = -minX;
		info.offsetY = -minY;
	}

	/**
	 * Post-order: the children's hulls must exist before spreadChildren measures them.
	 */
	void layoutSubtree(Node2 node) {
		if (node.degree() == 0) {
			buildNodeShape(node);
			return;
		}
		NodeIterator iter = node.children();
		while (iter.hasNext()) {
			layoutSubtree(iter.node());
			iter.next();
		}
		spreadChildren(node);
		double angleTotal = 0;
		for (iter = node.children(); iter.hasNext();) {
			Node2 child = iter.node();
			NodeInfo childInfo = getNodeInfo(child);

			// The start angle makes the children's arc symmetric about 0 degrees, e.g.
			// interiorAngle 340 gives 180 − 10 = 170; each child then steps down by the total
			// angles of the children before it.
			double angle = 180 - (360 - getSubtreeAngle(node)) / 2;

			angle -= angleTotal;

			// Aims at the child's own center line: a first child with angleRight 20 and no extra
			// sits at 150 degrees.
			angle -= (childInfo.angleRight + childInfo.angleExtra);

			angleTotal += childInfo.getTotalAngle();

			angle = GeometryUtil.toRadians(angle);

			double sina = Math.sin(angle);
			double cosa = Math.cos(angle);
			for (ListCell pathCell = childInfo.shape.head(); pathCell != null; pathCell = pathCell.next()) {
				Point3 point = (Point3) pathCell.value();
				// Shifts the hull so the parent point (−radius, offsetY) used by
				// computeAngularOffset becomes the origin, then rotates about that point.
				double x = point.getX() + childInfo.radius;
				double y = point.getY() - childInfo.offsetY;
				double xPrime = x * cosa - sina * y;
				double yPrime = x * sina + cosa * y;
				point = new Point3(xPrime, yPrime);
				pathCell.setValue(point);
			}

			// The child center is (offsetX, offsetY) in its hull, which is (offsetX + radius, 0)
			// after the shift, so only x is rotated; the result is the child's center relative to
			// this node's center.
			double x = childInfo.offsetX + childInfo.radius;
			double y = childInfo.offsetY;
			y = 0;
			double xPrime = x * cosa;
			double yPrime = x * sina;

			childInfo.offsetX = xPrime;
			childInfo.offsetY = yPrime;
			iter.next();
		}

		// Merges the rotated child hulls into this node's hull, which its own parent will measure.
		buildNodeShape(node);
	}

	/**
	 * Top-down: the local offsets are built with the node's parent toward −x, so they are turned
	 * by the direction pointing away from the parent before they become absolute centers.
	 */
	void placeNodes(Node2 node) {
		Point3 center = graph.getCenter(node);

		double trans = 0;
		if (node.inDegree() > 0) {
			Node2 pred = node.parentArc().node();

			Point3 predCenter = graph.getCenter(pred);

			// The opposite of the direction to the parent, e.g. a parent straight to the left
			// (atan2 = π) gives 2π, which is an identity turn.
			double angle = Math.PI + Math.atan2(predCenter.getY() - center.getY(), predCenter.getX() - center.getX());

			trans = angle;
		}

		double cosa = 0;
		double sina = 0;
		// At the root trans stays 0, so its children's offsets are used unrotated.
		if (trans != 0) {
			cosa = Math.cos(trans);
			sina = Math.sin(trans);
		}

		for (NodeIterator iter = node.children(); iter.hasNext();) {
			Node2 child = iter.node();
			NodeInfo childInfo = getNodeInfo(child);

			if (trans != 0) {
				double x = childInfo.offsetX * cosa - sina * childInfo.offsetY;
				double y = childInfo.offsetX * sina + cosa * childInfo.offsetY;
				childInfo.offsetX = x;
				childInfo.offsetY = y;
			}

			// A child's center must be set before recursing, because placeNodes reads it for the
			// next level.
			graph.setNodeCenterXY(child, center.getX() + childInfo.offsetX, center.getY() + childInfo.offsetY);

			placeNodes(child);

			iter.next();
		}
	}

	/**
	 * Average mode gives (w + h)/4, e.g. 12.5 for a 30×20 node; the other mode gives 1.41 × half
	 * the larger side, 21.15 for the same node.
	 */
	double getNodeRadius(Node2 node) {
		if (useAverageSize) {
			double width = graph.nodeWidth(node);
			double height = graph.nodeHeight(node);
			double size = (width + height);
			return size / 4;
		} else {
			double factor = 1.41;
			double radius = Math.max(graph.nodeWidth(node), graph.nodeHeight(node)) / 2;
			return factor * radius;
		}
	}

	/**
	 * Debug output listing every node with its value in inDegMap and every out-edge with its value
	 * in outMap.
	 */
	void dumpTree(Graph g, Object header, EdgeMap outMap, NodeIntMap inDegMap) {
		Logger2.log(header);
		Logger2.log("nodes: " + g.nodeCount());

		for (NodeIterator niter = g.nodes(); niter.hasNext();) {
			Node2 node = niter.node();
			Logger2.log(node + " inAngle: " + inDegMap.get(node));

			for (EdgeCursor iter = node.outEdges(); iter.hasNext();) {
				Edge e = iter.edge();
				Node2 child = e.target();
				Logger2.log(" >edge to " + child + " outAngle: " + outMap.get(e));
				iter.next();
			}
			niter.next();
		}
	}

	/**
	 * Orders edges in ascending order of the target's total angle.
	 */
	class InAngleComparator implements java.util.Comparator {
		public int compare(Object obj1, Object obj2) {

			Node2 c1 = ((Edge) obj1).target();
			Node2 c2 = ((Edge) obj2).target();

			final double a1 = getNodeInfo(c1).getTotalAngle();
			final double a2 = getNodeInfo(c2).getTotalAngle();

			final double angle = a1 - a2;

			if (angle > 0) {
				return 1;
			} else if (angle < 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Per-node state written by the layout passes; all angles are in degrees.
	 */
	public static class NodeInfo {
		/**
		 * The hull in the node's own frame, with its minimum corner at the origin.
		 */
		NodeList2 shape;

		public double angleLeft;

		public double angleRight;

		/**
		 * Counted in getTotalAngle and in the placement angle that layoutSubtree computes.
		 */
		public double angleExtra;

		/**
		 * Distance from the parent point to the child's hull frame; set in layoutTree and enlarged
		 * by spreadChildren.
		 */
		public double radius;

		/**
		 * Before layoutSubtree rotates the node, this is its center within its hull; afterwards it
		 * is its center relative to the parent's center, which placeNodes may rotate again.
		 */
		double offsetX;

		double offsetY;

		NodeInfo(double radius) {
			this.radius = radius;
			this.shape = new NodeList2();
		}

		public double getTotalAngle() {
			return angleLeft + angleRight + angleExtra;
		}

	}

}
