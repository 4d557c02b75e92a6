/*
 * Keeps a drawable graph whose nodes and edges each carry a realizer object holding their
 * geometry, labels and selection flags. New nodes and edges are built from a copy of the graph's
 * default realizer unless a realizer is passed in. Most methods walk nodes() and edges(), fetch
 * each realizer and read or change it, so selection, bounds, moving and label handling all come
 * from realizer state rather than from the graph. Batch changes are bracketed by firePreEvent and
 * firePostEvent. Creation, data changes, node events and removal notices go to separate listener
 * lists and an optional change handler, and painters are held in a list with an optional active
 * one.
 */
package com.welneria.obf.graph.view;
import com.welneria.graph.view.Label;
import com.welneria.graph.view.BendCursor;
import com.welneria.graph.view.Context2;
import com.welneria.graph.view.DataListener;
import com.welneria.graph.view.Graph2DView;
import com.welneria.graph.view.Handle;
import com.welneria.graph.view.Link;
import com.welneria.graph.view.NodeEventListener;
import com.welneria.graph.view.SelectionEvent;
import com.welneria.obf.A.I.F;
import com.welneria.obf.tree.ViewListener;
import com.welneria.graph.view.EdgeModel;
import com.welneria.graph.view.Figure;
import com.welneria.graph.view.Label2;
import com.welneria.graph.view.Painter2;

import com.welneria.layout.orient.Bounds;
import com.welneria.layout.orient.ContourContext;
import com.welneria.layout.orient.EdgeGeometry;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.PlotContext;
import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.GraphEvent;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.base.PathCursor;
import com.welneria.obf.graph.util.GraphCopier;
import com.welneria.obf.tree.AreaIndex;

import java.awt.Rectangle;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class Graph extends GraphModel {
	
	/**
	 * Templates for new elements: createNode, createNodeAt, createNodeWithLabel,
	 * createNodeWithSize, createEdge and createEdgeWithPorts call createCopy() on these rather
	 * than handing them out directly.
	 */
	private Figure defaultNodeRealizer;
	private EdgeModel defaultEdgeRealizer;
	
	private NodeList2 painters;
	private NodeList2 viewListeners;
	/**
	 * Explicitly chosen painter; while null, getActivePainter falls back to the first entry of
	 * painters.
	 */
	private Painter2 activePainter;
	private URL url;
	
	/**
	 * Only stored and returned; no other method here reads it.
	 */
	private AreaIndex hierarchy;
	
	protected GraphCopier.CopyFactory createCopyFactory() {
		return new ViewCopier.Factory();
	}
	
	public Graph() {
		// New empty graphs start with a DefaultFigure for nodes and a LayoutBox for edges as
		// default realizers.
		initialize(new DefaultFigure(), new LayoutBox());
	}
	
	public Graph(Graph graph) {
		this(graph, graph.nodes());
	}
	/**
	 * The superclass copies the given nodes of the source graph, then this graph's templates are
	 * taken from createCopy() on the source graph's default realizers.
	 */
	public Graph(Graph graph, PathCursor ee) {
		super(graph, ee);
		initialize(graph.defaultNodeRealizer.createCopy(), 
				graph.defaultEdgeRealizer.createCopy());
	}
	
	/**
	 * Also creates the node and data listener lists, which are declared further down without
	 * initializers; both constructor paths run through here, so those lists are non-null
	 * afterwards.
	 */
	private void initialize(Figure defaultNodeRealizer, EdgeModel defaultEdgeRealizer) {
		this.defaultNodeRealizer = defaultNodeRealizer;
		this.defaultEdgeRealizer = defaultEdgeRealizer;
		painters = new NodeList2();
		viewListeners = new NodeList2();
		nodeListeners = new ArrayList();
		dataListeners = new ArrayList();
	}
	
	public com.welneria.obf.graph.base.Graph createCopy() {
		return new Graph(this);
	}
	
	public com.welneria.obf.graph.base.Graph createGraph() {
		return new Graph();
	}
	
	//----------------------------------------------------------------
	// Graph structure

	public void changeEdge(Edge e, Node2 sn, Edge os, int si, 
			Node2 tn, Edge it, int ti) {
		// The realizer is told only after the superclass has rewired the edge; the null check
		// skips edges whose realizer field is unset.
		super.changeEdge(e, sn, os, si, tn, it, ti);
		EdgeModel re = edgeRealizerOf(e);
		if (re != null)
			re.edgeChanged();
	}

	public void relinkEdge(Edge a, Node2 s, Node2 t) {
		super.relinkEdge(a, s, t);
		EdgeModel re = edgeRealizerOf(a);
		if (re != null)
			re.edgeChanged();
	}
	
	public void setHierarchy(AreaIndex h) {
		hierarchy = h;
	}
	
	public AreaIndex getHierarchy() {
		return hierarchy;
	}

	/**
	 * Returns whether the node is shown: it is in this graph, not removed or folded away.
	 */
	public boolean isExpanded(Node2 v) {
		return contains(v);
	}
	
	public Edge createEdge(Node2 s, Node2 t) {
		EdgeModel er = defaultEdgeRealizer.createCopy();
		return createEdgeWithRealizer(s, t, er);
	}
	
	public Edge createEdgeWithRealizer(Node2 s, Node2 t, EdgeModel er) {
		return createEdgeFull(s, null, t, null, 0, 0, er);
	}
	
	public Edge createEdgeWithPorts(Node2 s, Edge os, Node2 t, Edge it, int si, int ti) {
		EdgeModel er = defaultEdgeRealizer.createCopy();
		return createEdgeFull(s, os, t, it, si, ti, er);
	}
	
	public Edge createEdgeFull(Node2 s, Edge os, Node2 t, Edge it, int si, int ti, EdgeModel er) {
		// The Link receives this graph; the creation event, with type code 1 here and 0 in
		// createNodeFromRealizer, is only built when a listener exists.
		Link e = new Link(this, s, os, t, it, si, ti, er);
		if (hasListeners())
			fireGraphEvent(new GraphEvent(this, (byte) 1, e));
		return e;
	}
	
	public Node2 createNode() {
		Figure nr = defaultNodeRealizer.createCopy();
		return createNodeFromRealizer(nr);
	}
	
	public Node2 createNodeAt(double x, double y) {
		Figure nr = defaultNodeRealizer.createCopy();
		nr.setLocation(x, y);
		return createNodeFromRealizer(nr);
	}
	
	public Node2 createNodeWithLabel(double x, double y, String label) {
		Figure nr = defaultNodeRealizer.createCopy();
		nr.setLocation(x, y);
		nr.setText(label);
		return createNodeFromRealizer(nr);
	}
	
	public Node2 createNodeWithSize(double x, double y, 
			double w, double h, String label) {
		Figure nr = defaultNodeRealizer.createCopy();
		nr.setSize(w, h);
		nr.setLocation(x, y);
		nr.setText(label);
		return createNodeFromRealizer(nr);
	}
	
	public Node2 createNodeFromRealizer(Figure nr) {
		NodeImpl n = new NodeImpl(this, nr);
		if (hasListeners())
			fireGraphEvent(new GraphEvent(this, (byte) 0, n));
		return n;
	}
	
	public Rectangle getBounds2() {
		// Width and height -1 mark an empty AWT rectangle; with no nodes or edges the loops do
		// nothing and (0, 0, -1, -1) is returned. Otherwise each realizer widens the rectangle in
		// turn, nodes first, then edges.
		Rectangle areaV = new Rectangle(0, 0, -1, -1);
		Figure b;
		NodeIterator ee = nodes();
		while (ee.ok()) {
			b = nodeRealizerOf(ee.node());
			b.expandBounds(areaV);
			ee.next();
		}
		EdgeCursor ae = edges();
		EdgeModel g;
		while (ae.ok()) {
			g = edgeRealizerOf(ae.edge());
			g.expandBounds(areaV);
			ae.next();
		}
		return areaV;
	}
	
	/**
	 * Returns the bounds of the nodes and edges that belong to the given layer.
	 */
	public Rectangle getBoundsOfType(byte layer) {
		// Node realizers decide membership inside expandBoundsIfStatus, while edges are filtered
		// here by getLayer(); an element in another layer leaves the rectangle untouched.
		Rectangle areaV = new Rectangle(0, 0, -1, -1);
		Figure b;
		NodeIterator ee = nodes();
		while (ee.ok()) {
			b = nodeRealizerOf(ee.node());
			b.expandBoundsIfStatus(areaV, layer);
			ee.next();
		}
		EdgeCursor ae = edges();
		EdgeModel ee2;
		while (ae.ok()) {
			ee2 = edgeRealizerOf(ae.edge());
			if (ee2.getLayer() == layer)
				ee2.expandBounds(areaV);
			ae.next();
		}
		return areaV;
	}
	
	/**
	 * Node realizers store the layer through setStatus and edge realizers through setLayer, which
	 * is how getBoundsOfType reads it back.
	 */
	public void setLayer(byte l) {
		NodeIterator ee = nodes();
		while (ee.ok()) {
			nodeRealizerOf(ee.node()).setStatus(l);
			ee.next();
		}
		EdgeCursor ae = edges();
		EdgeModel ee2;
		while (ae.ok()) {
			ee2 = edgeRealizerOf(ae.edge());
			ee2.setLayer(l);
			ae.next();
		}
	}
	
	/**
	 * Shifts everything so the bounds' top-left reaches (x, y): bounds at (10, 20) and target
	 * (100, 50) give dx = 90 and dy = 30 for every node and bend. The returned rectangle keeps the
	 * old size, and its location is truncated to int, so a target of 100.7 gives 100.
	 */
	public Rectangle moveGraphTo(double x, double y) {
		Rectangle r = getBounds2();
		double dx = x - r.getX();
		double dy = y - r.getY();
		moveNodes(nodes(), dx, dy);
		moveBends(getNodeCursor(), dx, dy);
		r.setLocation((int)x, (int)y);
		return r;
	}
	
	/**
	 * Returns a BendCursor built over this graph; the selection and move code uses it to visit the
	 * bends of all edges.
	 */
	public BendCursor getNodeCursor() {
		return new GraphBendCursor(this);
	}
	
	//----------------------------------------------------------------
	// Realizers
	
	public void setDefaultNodeRealizer(Figure r) {
		// Used as given, so the state of r when a node is later created is what that node's copy
		// starts from.
		this.defaultNodeRealizer = r;
	}
	
	public void setDefaultEdgeRealizer(EdgeModel r) {
		this.defaultEdgeRealizer = r;
	}
	
	public Figure getDefaultNodeRealizer() {
		return defaultNodeRealizer;
	}
	
	public EdgeModel getDefaultEdgeRealizer() {
		return defaultEdgeRealizer;
	}
	
	/**
	 * Only works for NodeImpl nodes; any other Node2 causes a ClassCastException. Nearly every
	 * node method in this class reaches node data through this cast.
	 */
	public Figure nodeRealizerOf(Node2 v) {
		return ((NodeImpl)v).figure;
	}
	
	/** Returns the realizer of the node: same as {@link #nodeRealizerOf(Node2)}. */
	public Figure getFigure(Node2 v) {
		return nodeRealizerOf(v);
	}

	/**
	 * Only works for Link edges; any other Edge causes a ClassCastException.
	 */
	public EdgeModel edgeRealizerOf(Edge e) {
		return ((Link)e).realizer;
	}
	
	public void setNodeRealizer(Node2 v, Figure r) {
		Figure oldData = ((NodeImpl)v).figure;
		// The new realizer is attached to the node before it is stored, and listeners receive the
		// old and new realizer under property "realizer" only after the swap.
		r.attach(v);
		((NodeImpl)v).figure = r;
		fireDataChanged(v, "realizer", oldData, r);
	}
	
	public void setEdgeRealizer(Edge e, EdgeModel r) {
		EdgeModel oldData = ((Link)e).realizer;
		r.attach(e);
		((Link)e).realizer = r;
		fireDataChanged(e, "realizer", oldData, r);
	}
	
	/**
	 * Returns the box of the node for layout algorithms. Its location is the upper left corner,
	 * while the node realizer itself places a node by its center.
	 */
	public Bounds getNodeGeometry(Node2 node) {
		// Each call wraps the node's current realizer in a new FigureBounds, so later changes to
		// that realizer show through it, but a later setNodeRealizer does not.
		return new FigureBounds(nodeRealizerOf(node));
	}

	/**
	 * The box of a node realizer, addressed by its upper left corner; a change of size keeps that
	 * corner in place.
	 */
	static class FigureBounds implements Bounds {
		/**
		 * The live realizer; every getter reads through it and nothing is cached.
		 */
		private final Figure figure;

		FigureBounds(Figure figure) {
			this.figure = figure;
		}

		public double getX() {
			return figure.getLeft();
		}

		public double getY() {
			return figure.getTop();
		}

		public double getWidth() {
			return figure.getWidth();
		}

		public double getHeight() {
			return figure.getHeight();
		}

		public void setLocation(double x, double y) {
			figure.moveTo(x, y);
		}

		/**
		 * Left and top are read before resizing and restored afterward, so that corner stays put
		 * whatever setSize does to the location: a box at left 10, top 20 resized to 30 by 40
		 * still starts at (10, 20).
		 */
		public void setSize(double width, double height) {
			double left = figure.getLeft();
			double top = figure.getTop();
			figure.setSize(width, height);
			figure.moveTo(left, top);
		}
	}
	
	public EdgeGeometry getEdgeGeometry(Edge edge) {
		return edgeRealizerOf(edge);
	}
	
	/**
	 * One entry per node label in label order; a node with no labels gives an empty array.
	 */
	public PlotContext[] getNodeContexts(Node2 node) {
		Figure r = nodeRealizerOf(node);
		PlotContext[] ia = new PlotContext[r.getLabelCount()];
		for (int i=0; i<ia.length; i++)
			ia[i] = r.getLabelAt(i);
		return ia;
	}
	
	public ContourContext[] getEdgeContexts(Edge edge) {
		EdgeModel r = edgeRealizerOf(edge);
		ContourContext[] ia = new ContourContext[r.getLabelCount()];
		for (int i=0; i<ia.length; i++)
			ia[i] = r.getLabelAt(i);
		return ia;
	}
	
	/**
	 * Casts back to Label, so p must be a node label such as those returned by getNodeContexts.
	 */
	public Node2 getNodeOf(PlotContext p) {
		return ((Label)p).getHost();
	}
	
	/**
	 * Casts back to EdgeLabel, so l must be an edge label such as those returned by
	 * getEdgeContexts.
	 */
	public Edge getEdgeOf(ContourContext l) {
		return ((EdgeLabel)l).getOwner();
	}
	
	//----------------------------------------------------------------
	// Selection
	
	/** 
	 * Returns true if no nodes, edges, labels, 
	 * or bends are selected.
	 */
	public boolean isEmpty() {
		// Tests selection, not content: returns false at the first highlighted node, selected node
		// label, selected edge, bend or edge label, and true for a graph with no elements at all.
		NodeIterator ee = nodes();
		while (ee.ok()) {
			Figure r = nodeRealizerOf(ee.node());
			if (r.isHighlighted())
				return false;
			if (r.getLabelCount() > 0) {
				for (int i=0; i<r.getLabelCount(); i++)
					if (r.getLabelAt(i).isSelected())
						return false;
			}
			ee.next();
		}
		EdgeCursor ae = edges();
		while (ae.ok()) {
			EdgeModel r = edgeRealizerOf(ae.edge());
			if (r.isSelected())
				return false;
			if (r.getBendCount() > 0) {
				BendCursor bc = r.bends();
				Handle b;
				while (bc.ok()) {
					b = bc.bend();
					if (b.isSelected())
						return false;
					bc.next();
				}
			}
			if (r.getLabelCount() > 0) {
				for (int i=0; i<r.getLabelCount(); i++)
					if (r.getLabelAt(i).isSelected())
						return false;
			}
			ae.next();
		}
		// A further pass over bends through the graph-wide bend cursor.
		BendCursor bc = getNodeCursor();
		while (bc.ok()) {
			if (bc.bend().isSelected())
				return false;
			bc.next();
		}
		return true;
	}
	
	/**
	 * Counts selected bends plus highlighted nodes only; selected edges and labels are not
	 * counted, so one node and one edge selected still yields true.
	 */
	public boolean hasSingleSelection() {
		BendCursor bc = getSelectedBends();
		int i = bc.size();
		NodeIterator ne = getSelectedNodes();
		i += ne.size();
		return i == 1;
	}
	
	public NodeIterator getSelectedNodes() {
		// Builds a fresh list, so the returned cursor reflects the selection at call time.
		NodeList selectedSp = new NodeList();
		NodeIterator nodes = nodes();
		while (nodes.ok()) {
			if (nodeRealizerOf(nodes.node()).isHighlighted())
				selectedSp.append(nodes.node());
			nodes.next();
		}
		return selectedSp.nodes();
	}
	
	/**
	 * returns a cursor for selected edges.
	 */
	public EdgeCursor getSelectedEdges() {
		ArcList selectedE = new ArcList();
		EdgeCursor edges = edges();
		while (edges.ok()) {
			if (edgeRealizerOf(edges.edge()).isSelected())
				selectedE.append(edges.edge());
			edges.next();
		}
		return selectedE.edges();
	}
	
	public PathCursor getSelectedLabels() {
		// Edge labels are gathered first, then node labels, into one list of mixed label types.
		NodeList2 selectedL = new NodeList2();
		EdgeCursor edges = edges();
		while (edges.ok()) {
			EdgeModel r = edgeRealizerOf(edges.edge());
			if (r.getLabelCount() > 0) {
				for (int i=0; i<r.getLabelCount(); i++) {
					EdgeLabel lb = r.getLabelAt(i);
					if (lb.isSelected())
						selectedL.add(lb);
				}
			}
			edges.next();
		}
		NodeIterator nodes = nodes();
		while (nodes.ok()) {
			Figure r = nodeRealizerOf(nodes.node());
			if (r.getLabelCount() > 0) {
				for (int i=0; i<r.getLabelCount(); i++) {
					Label lb = r.getLabelAt(i);
					if (lb.isSelected())
						selectedL.add(lb);
				}
			}
			nodes.next();
		}
		return selectedL.cursor();
	}
	
	public BendCursor getSelectedBends() {
		BendList selectedEa = new BendList();
		BendCursor bc = getNodeCursor();
		while (bc.ok()) {
			if (bc.bend().isSelected())
				selectedEa.append(bc.bend());
			bc.next();
		}
		return selectedEa.bends();
	}
	
	/**
	 * unselect all nodes, edges, bends, and labels of the graph.
	 */
	public void clearSelection() {
		// The pre/post pair lets listeners treat all the flag changes as one batch; bends are
		// cleared through each edge realizer here rather than through getNodeCursor.
		firePreEvent();
		NodeIterator ne = nodes();
		while (ne.ok()) {
			Figure r = nodeRealizerOf(ne.node());
			r.setHighlighted(false);
			if (r.getLabelCount() > 0) {
				for (int i=0; i<r.getLabelCount(); i++)
					r.getLabelAt(i).setSelected(false);
			}
			ne.next();
		}
		EdgeCursor ec = edges();
		EdgeModel r;
		while (ec.ok()) {
			r = edgeRealizerOf(ec.edge());
			r.setSelected(false);
			if (r.getLabelCount() > 0) {
				for (int i=0; i<r.getLabelCount(); i++)
					r.getLabelAt(i).setSelected(false);
			}
			Handle hi;
			BendCursor bc = r.bends();
			while (bc.ok()) {
				hi = bc.bend();
				hi.setSelected(false);
				bc.next();
			}
			ec.next();
		}
		firePostEvent();
	}
	
	/**
	 * Set all nodes unselected.
	 */
	public void clearNodeSelection() {
		firePreEvent();
		NodeIterator ne = nodes();
		while (ne.ok()) {
			nodeRealizerOf(ne.node()).setHighlighted(false);
			ne.next();
		}
		firePostEvent();
	}
	
	/**
	 * Set all edges unselected.
	 */
	public void clearEdgeSelection() {
		firePreEvent();
		EdgeModel r;
		EdgeCursor ec = edges();
		while (ec.ok()) {
			r = edgeRealizerOf(ec.edge());
			r.setSelected(false);
			ec.next();
		}
		firePostEvent();
	}
	
	public void clearBendSelection() {
		firePreEvent();
		Handle hi;
		BendCursor bc = getNodeCursor();
		while (bc.ok()) {
			hi = bc.bend();
			hi.setSelected(false);
			bc.next();
		}
		firePostEvent();
	}
	
	public void clearLabelSelection() {
		firePreEvent();
		NodeIterator ne = nodes();
		while (ne.ok()) {
			Figure r = nodeRealizerOf(ne.node());
			if (r.getLabelCount() > 0) {
				for (int i=0; i<r.getLabelCount(); i++)
					r.getLabelAt(i).setSelected(false);
			}
			ne.next();
		}
		EdgeCursor ec = edges();
		EdgeModel r;
		while (ec.ok()) {
			r = edgeRealizerOf(ec.edge());
			if (r.getLabelCount() > 0) {
				for (int i=0; i<r.getLabelCount(); i++)
					r.getLabelAt(i).setSelected(false);
			}
			ec.next();
		}
		firePostEvent();
	}
	
	/** 
	 * Method for moving NodeIterator nodes.
	 */
	public void moveNodes(NodeIterator nodes, double offsetX, double offsetY) {
		// The cursor is rewound first, so a partly consumed cursor still moves all its nodes; it
		// is left exhausted on return.
		nodes.toFirst();
		while (nodes.ok()) {
			nodeRealizerOf(nodes.node()).translate(offsetX, offsetY);
			nodes.next();
		}
	}
	
	/** 
	 * Method for moving the bends of edges.
	 */
	public void moveBends(BendCursor breaks, double offsetX, double offsetY) {
		Handle hi;
		// Rewound for the same reason as in moveNodes.
		breaks.toFirst();
		while (breaks.ok()) {
			hi = breaks.bend();
			hi.moveBy(offsetX, offsetY);
			breaks.next();
		}
	}

	/**
	 * Method for cleaning up selected nodes, edges, bends, and labels.
	 */
	public void cleanUpSelection() {
		// Selected bends and labels are removed from their edge or node, then selected edges and
		// highlighted nodes are removed outright. Events fire only when listeners exist, and the
		// finally block keeps the post event paired with the pre event even if a removal throws.
		if (hasListeners())
			firePreEvent();
		try {
			EdgeCursor ec = edges();
			Edge e;
			EdgeModel r;
			EdgeLabel lb;
			while (ec.ok()) {
				e = ec.edge();
				r = edgeRealizerOf(e);
				boolean bends = false;
				BendCursor brks = r.bends();
				while (brks.ok()) {
					if (brks.bend().isSelected()) {
						bends = true;
						break;
					}
					brks.next();
				}
				boolean labels = false;
				if (r.getLabelCount() > 0) {
					for (int i=0; i<r.getLabelCount(); i++) {
						lb = r.getLabelAt(i);
						if (lb.isSelected()) {
							labels = true;
							break;
						}
					}
				}
				if (bends || labels) {
					// The change handler hears about this single edge before its bends or labels
					// are altered.
					EdgeCursor ea = new ArcList(e).edges();
					notifyEdgesRemoving(ea);
					r = edgeRealizerOf(e);
					brks = r.bends();
					while (brks.ok()) {
						if (brks.bend().isSelected())
							r.removeBend(brks.bend());
						brks.next();
					}
					// i advances only when nothing was removed, because removing a label shifts
					// later ones down: with labels [a selected, b], a goes, b moves to index 0 and
					// is checked next.
					for (int i=0; i<r.getLabelCount();) {
						EdgeLabel d = r.getLabelAt(i);
						if (d.isSelected())
							r.removeLabel(d);
						else
							i++;
					}
				}
				// Edge removal comes after its parts were handled, so a selected edge with
				// selected bends or labels also triggers the handler call above.
				if (r.isSelected())
					removeEdge(e);
				ec.next();
			}
			Node2 v;
			Figure nr;
			NodeIterator vi = nodes();
			while (vi.ok()) {
				v = vi.node();
				nr = nodeRealizerOf(v);
				boolean labels = false;
				if (nr.getLabelCount() > 0) {
					for (int i=0; i<nr.getLabelCount(); i++)
						if (nr.getLabelAt(i).isSelected()) {
							labels = true;
							break;
						}
				}
				if (labels) {
					// A one-node cursor, so the handler hears only about this node before its
					// labels change.
					NodeList ni = new NodeList(v);
					notifyNodesRemoving(ni.nodes());
					Label2 label;
					for (int i=0; i<nr.getLabelCount();) {
						label = nr.getLabelAt(i);
						if (label.isSelected())
							nr.removeLabel(label);
						else
							i++;
					}
				}
				if (nr.isHighlighted())
					removeNode(v);
				vi.next();
			}
		} finally {
			if (hasListeners())
				firePostEvent();
		}
	}
	
	/**
	 * Selects all nodes and bends which are located within the rectangle.
	 */ 
	public void selectInRectangle(Rectangle r) {
		selectInArea(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}
	
	/**
	 * Only adds to the selection: nodes accepted by isWithin go through Selections.selectNode, and
	 * bends accepted by isInside are flagged directly. Nothing outside is deselected, and no
	 * pre/post events are fired.
	 */
	public void selectInArea(double x, double y, double w, double h) {
		Node2 v;
		NodeIterator ne = nodes();
		while (ne.ok()) {
			v = ne.node();
			if (nodeRealizerOf(v).isWithin(x, y, w, h))
				Selections.selectNode(this, v);
			ne.next();
		}
		Handle hi;
		BendCursor breaks = getNodeCursor();
		while (breaks.ok()) {
			hi = breaks.bend();
			if (hi.isInside(x, y, w, h))
				hi.setSelected(true);
			breaks.next();
		}
	}
	
	
	//----------------------------------------------------------------
	// Edit mode
	
	public Context2 createEditMode(double srcx, double srcy, boolean useDefault) {
		Context2 mode = new Context2(this, srcx, srcy, useDefault,
				0, 1, 2, 3, 4, 5);
		return mode;
	}
	
	public Context2 createEditModeAt(double x, double y) {
		return createEditMode(x, y, true);
	}
	
	//----------------------------------------------------------------
	// Labels, selection state and geometry
	
	public void setNodeLabel(Node2 node, String label) {
		nodeRealizerOf(node).setText(label);
	}
	
	public String getNodeLabel(Node2 node) {
		return nodeRealizerOf(node).getText();
	}
	
	public void setEdgeLabel(Edge edge, String label) {
		edgeRealizerOf(edge).setLabelText(label);
	}
	
	public String getEdgeLabel(Edge edge) {
		return edgeRealizerOf(edge).getLabelText();
	}
	
	public void setEdgeSelected(Edge edge, boolean select) {
		edgeRealizerOf(edge).setSelected(select);
	}
	
	public void setLabelSelected(F label, boolean select) {
		label.setSelected(select);
	}
	
	public void setEdgesSelected(EdgeCursor edges, boolean select) {
		// An empty cursor returns before any event, so listeners see no empty batch; the cursor is
		// consumed, not rewound, unlike in moveNodes.
		if (!edges.ok())
			return;
		firePreEvent();
		EdgeModel r;
		while (edges.ok()) {
			r = edgeRealizerOf(edges.edge());
			r.setSelected(select);
			edges.next();
		}
		firePostEvent();
	}
	
	public void setNodeSelected(Node2 node, boolean select) {
		nodeRealizerOf(node).setHighlighted(select);
	}
	
	public void setNodesSelected(NodeIterator nodes, boolean select) {
		if (!nodes.ok())
			return;
		firePreEvent();
		while (nodes.ok()) {
			nodeRealizerOf(nodes.node()).setHighlighted(select);
			nodes.next();
		}
		firePostEvent();
	}
	
	public void setBendsSelected(BendCursor breaks, boolean select) {
		if (!breaks.ok())
			return;
		firePreEvent();
		while (breaks.ok()) {
			breaks.bend().setSelected(select);
			breaks.next();
		}
		firePostEvent();
	}
	
	public void setEdgeBendsSelected(Edge edge, boolean select) {
		// Delegates to setBendsSelected, which fires its own pre/post pair only when the edge has
		// bends.
		setBendsSelected(edgeRealizerOf(edge).bends(), select);
	}
	
	public void setEdgesBendsSelected(EdgeCursor edges, boolean select) {
		if (!edges.ok())
			return;
		firePreEvent();
		while (edges.ok()) {
			setEdgeBendsSelected(edges.edge(), select);
			edges.next();
		}
		firePostEvent();
	}
	
	public void setAllSelected(boolean select) {
		// The outer pair encloses the inner pairs fired by setNodesSelected and
		// setEdgesBendsSelected. Only node flags and edge bends change; the edges' own selected
		// flag is not touched.
		firePreEvent();
		setNodesSelected(nodes(), select);
		setEdgesBendsSelected(edges(), select);
		firePostEvent();
	}
	
	public boolean isEdgeSelected(Edge edge) {
		return edgeRealizerOf(edge).isSelected();
	}
	
	public boolean isLabelSelected(F label) {
		return label.isSelected();
	}
	
	public boolean isNodeSelected(Node2 node) {
		return nodeRealizerOf(node).isHighlighted();
	}
	
	public double getNodeX(Node2 node) {
		return nodeRealizerOf(node).getLeft();
	}
	
	public double getNodeY(Node2 node) {
		return nodeRealizerOf(node).getTop();
	}
	
	public double getNodeWidth(Node2 node) {
		return nodeRealizerOf(node).getWidth();
	}
	
	public double getNodeHeight(Node2 node) {
		return nodeRealizerOf(node).getHeight();
	}
	
	public double getNodeCenterX(Node2 node) {
		return nodeRealizerOf(node).getCenterX();
	}
	
	public double getNodeCenterY(Node2 node) {
		return nodeRealizerOf(node).getCenterY();
	}
	
	public void setNodeCenterXY(Node2 node, double x, double y) {
		// Both this and setNodeCenter call setLocation on the realizer, whereas getNodeX and
		// getNodeY read left and top.
		nodeRealizerOf(node).setLocation(x, y);
	}
	
	public void setNodeCenter(Node2 node, double cx, double cy) {
		nodeRealizerOf(node).setLocation(cx, cy);
	}
	
	public void setNodeSize(Node2 node, double w, double h) {
		nodeRealizerOf(node).setSize(w, h);
	}
	
	//----------------------------------------------------------------
	// URL

	public void setURL(URL url) {
		// The graph itself is both the event source and the changed object, under property "URL".
		URL old = this.getURL();
		this.url = url;
		fireDataChanged(Graph.this, "URL", old, url);
	}
	
	public URL getURL() {
		return url;
	}

	//----------------------------------------------------------------
	// Painters and view listeners
	
	public void addViewListener(ViewListener listener) {
		viewListeners.append(listener);
	}
	public PathCursor getViewListeners() {
		return viewListeners.cursor();
	}
	public void removeViewListener(ViewListener listener) {
		viewListeners.remove(listener);
	}
	
	public PathCursor getPainters() {
		return painters.cursor();
	}
	
	public Painter2 getActivePainter() {
		// An explicit choice wins; otherwise the first registered painter, or null when there are
		// none.
		if (activePainter != null)
			return activePainter;
		if (painters.size() > 0)
			return (Painter2)painters.first();
		return null;
	}
	
	public void setActivePainter(Painter2 v) {
		activePainter = v;
	}
	
	/** 
	 * Adds a painter.
	 */
	public void addPainter(Painter2 v) {
		painters.append(v);
	}
	
	/** 
	 * Removes a painter; if it is the active painter, the active painter is reset.
	 */
	public void removePainter(Painter2 v) {
		// Compares against getActivePainter, which may be the fallback first painter; after
		// removal the fallback moves to the next painter in the list.
		if (getActivePainter() == v)
			setActivePainter(null);
		painters.remove(v);
	}
	
	/**
	 * calls dispose on all painters.
	 */
	public void disposePainters() {
		PathCursor pe = painters.cursor();
		while (pe.ok()) {
			((Painter2)pe.current()).dispose();
			pe.next();
		}
	}
	
	public void paintPainters(double x, double y, double w, double h) {
		PathCursor pe = painters.cursor();
		while (pe.ok()) {
			((Painter2)pe.current()).repaint(x, y, w, h);
			pe.next();
		}
	}
	
	public void commitActivePainter() {
		// instanceof is false for null, so with no painter this returns without doing anything.
		if (!(getActivePainter() instanceof Graph2DView))
			return;
		((Graph2DView) getActivePainter()).fitContent();
	}
	
	//----------------------------------------------------------------
	// Removal notifications
	
	private GraphChangeHandler changeHandler;
	
	public void setChangeHandler(GraphChangeHandler ph) {
		changeHandler = ph;
	}
	public GraphChangeHandler getChangeHandler() {
		return changeHandler;
	}
	
	public void removeSelected() {
		// Passes cursors over all nodes and then all edges to the change handler inside one
		// pre/post pair; this method itself removes nothing.
		firePreEvent();
		notifyNodesRemoving(nodes());
		notifyEdgesRemoving(edges());
		firePostEvent();
	}
	
	public void notifyEdgesRemoving(EdgeCursor edges) {
		// Without a handler the notice is dropped.
		if (changeHandler != null)
			changeHandler.onEdgesRemoving(this, edges);
	}
	
	public void notifyNodesRemoving(NodeIterator nodes) {
		if (changeHandler != null)
			changeHandler.onNodesRemoving(this, nodes);
	}
	
	/**
	 * Called by removeSelected and cleanUpSelection with this graph and a cursor over the nodes or
	 * edges concerned; cleanUpSelection calls it before changing those elements.
	 */
	public interface GraphChangeHandler {
		public void onEdgesRemoving(Graph g, EdgeCursor edges);
		public void onNodesRemoving(Graph g, NodeIterator nodes);
	}
	
	//----------------------------------------------------
	// Node event listeners
	
	private ArrayList nodeListeners;
	
	public void addNodeListener(NodeEventListener l) {
		nodeListeners.add(l);
	}
	
	public void removeNodeListener(NodeEventListener l) {
		nodeListeners.remove(l);
	}
	
	public Iterator getNodeListeners() {
		return nodeListeners.iterator();
	}
	
	public void fireNodeEvent(Object src) {
		// One event wraps src with the graph as source and goes to each listener in registration
		// order.
		SelectionEvent event = new SelectionEvent(Graph.this, src);
		for (int i=0; i<nodeListeners.size(); i++)
			((NodeEventListener)nodeListeners.get(i)).onEvent(event);
	}
	
	//----------------------------------------------------
	// Data listeners
	
	private ArrayList dataListeners;
	
	public void addDataListener(DataListener l) {
		dataListeners.add(l);
	}
	
	public void removeDataListener(DataListener l) {
		dataListeners.remove(l);
	}
	
	public Iterator getDataListeners() {
		return dataListeners.iterator();
	}
	
	public void fireDataChanged(Object src, String prop, Object oldV, Object newV) {
		// A single event carries the graph, the changed object, the property name and the old and
		// new values to each listener in order; it fires even when old and new are equal.
		DataChangedEvent event = new DataChangedEvent(
				Graph.this, src, prop, oldV, newV);
		for (int i=0; i<dataListeners.size(); i++)
			((DataListener)dataListeners.get(i)).dataChanged(event);
	}
}
