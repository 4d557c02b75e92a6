/*
 * Places labels for nodes and edges by building one Block per label with its candidate positions,
 * flagging candidates that overlap nodes or edge segments, and handing the blocks to a subclass's
 * placeLabels. The three entry points (label, labelSelected, labelSubset) follow the same order.
 * First they check node sizes unless the graph supplies the marker key. They create a NodeFilter
 * only when group data exists, then call createLabels, placeLabels and collectResults, and
 * optionally a spacing pass. layoutContext is per-call instance state: createLabels' node-overlap
 * pass reads it, and a finally block disposes it.
 */
package com.welneria.obf.A.G.coloring;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.DataGraph;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.Node2Cursor;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.base.PathCursor;
import com.welneria.obf.graph.geom.ConflictSorter;
import com.welneria.obf.graph.geom.EdgeCost;
import com.welneria.obf.graph.geom.LabelMath;
import com.welneria.obf.graph.geom.PathEdge;
import com.welneria.layout.orient.BendUtil;
import com.welneria.layout.orient.Bounds;
import com.welneria.layout.orient.ColorOptimizer;
import com.welneria.layout.orient.ContourContext;
import com.welneria.obf.graph.layout.DefaultColorOptimizer;
import com.welneria.obf.graph.layout.FixedLabel;
import com.welneria.obf.graph.layout.FixedNode;
import com.welneria.layout.orient.GraphGeometry;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.Instruction;
import com.welneria.layout.orient.LabelGraphEdge;
import com.welneria.layout.orient.LabelShape;
import com.welneria.layout.orient.LayoutKeys2;
import com.welneria.layout.orient.PlotContext;
import com.welneria.obf.graph.layout.PortSide;
import com.welneria.layout.orient.Router;
import com.welneria.obf.graph.layout.multioptioneditor.LabelKeys;
import com.welneria.obf.graph.layout.multioptioneditor.NodeFilter;
import com.welneria.obf.graph.util.ArcArrayFunction;
import com.welneria.obf.graph.util.Logger2;
import com.welneria.obf.graph.util.Predicate;
import com.welneria.obf.graph.util.Stopwatch;

import java.util.Hashtable;
import java.util.Iterator;

public abstract class AbstractLabeler extends Router {

  /**
   * A node's box tagged with its node, so the overlap sweep can put nodes and candidates in one
   * list and still recover the node.
   */
  static final class NodeItem extends EdgeCost {
    Node2 node;

    public NodeItem(EdgeCost ec, Node2 node) {
      super(ec.x, ec.y, ec.width, ec.height);
      this.node = node;
    }
  }
  /**
   * Callback for pairs reported by ConflictSorter; only a pair of one candidate Instruction and
   * one EdgeItem can set the edge penalty, and edgeFlag enables the shared-endpoint exemption
   * below.
   */
  static class EdgeOverlapHandler implements ConflictSorter.EdgeComparator {
    GraphModel graph;
    boolean edgeFlag;

    EdgeOverlapHandler(GraphModel graph, boolean edge) {
      this.edgeFlag = edge;
      this.graph = graph;
    }

    public void handleOverlap(Object first, Object second) {
      Instruction instruction = null;
      EdgeItem edgeItem = null;
      if (first instanceof Instruction) instruction = (Instruction) first;
      if (first instanceof EdgeItem) edgeItem = (EdgeItem) first;
      // Two candidates overlapping each other are not an edge overlap, so the pair is dropped
      // here.
      if (second instanceof Instruction) {
        if (instruction != null) return;
        else instruction = (Instruction) second;
      }
      // Two segments overlapping each other carry no candidate and are ignored.
      if (instruction == null) return;
      if (second instanceof EdgeItem) edgeItem = (EdgeItem) second;
      // an edge sharing the source or target key value of the label's edge does not count as overlap
      if (edgeFlag && edgeItem.getTarget() instanceof Edge) {
        Edge adjacentEdge = edgeItem.getTarget();
        CostFunction sourceKey = graph.getDataProvider(LayoutKeys2.SOURCE_KEY);
        Object adjacent = sourceKey.get(adjacentEdge);
        if (adjacent != null && adjacent.equals(sourceKey.get(graph.getLabeledEdge((ContourContext) instruction.getLabel())))) return;
        CostFunction targetKey = graph.getDataProvider(LayoutKeys2.TARGET_KEY);
        adjacent = targetKey.get(adjacentEdge);
        if (adjacent != null && adjacent.equals(targetKey.get(graph.getLabeledEdge((ContourContext) instruction.getLabel())))) return;
      }
      // An internal candidate of an edge label is never penalized against segments of its own
      // edge.
      if (instruction.isInternal() && instruction.getLabel() instanceof ContourContext) {
        if (graph.getLabeledEdge((ContourContext) instruction.getLabel()) == edgeItem.getTarget()) return;
      }
      // The penalty is set only when the segment itself intersects the candidate box, and it is a
      // flag value of 1 rather than a count of crossings.
      if (edgeItem.intersects(instruction.getBox())) {
        instruction.setEdgeOverlapPenalty(1);
      }
    }
  }

  /**
   * One straight segment of an edge path, tagged with its edge so overlaps can be compared against
   * the labeled edge.
   */
  static class EdgeItem extends PathEdge {
    Edge target;

    EdgeItem(PathEdge pb, Edge edge) {
      super(pb.getStart(), pb.getEnd());
      this.target = edge;
    }

    Edge getTarget() {
      return target;
    }
  }

  /**
   * Callback for candidate/node pairs; layoutHelper is null when the graph has no group data, and
   * then no group exemption applies.
   */
  static class NodeOverlapHandler implements ConflictSorter.EdgeComparator {
    NodeFilter layoutHelper;
    GraphModel graph;

    public NodeOverlapHandler(GraphModel graph,NodeFilter layoutHelper) {

      this.layoutHelper = layoutHelper;
      this.graph = graph;
    }

    /**
     * Candidate/candidate and node/node pairs return early; a candidate paired with a node keeps
     * the penalty unless an exemption below returns first.
     */
    public void handleOverlap(Object first, Object second) {
      Instruction instruction = null;
      Node2 node = null;
      if (first instanceof Instruction) instruction = (Instruction) first;
      else if (first instanceof NodeItem) {
        node = ((NodeItem) first).node;
      }
      if (second instanceof Instruction) {
        if (instruction != null) return;
        else instruction = (Instruction) second;
      } else
      if (second instanceof NodeItem) {
        if (node != null) return;
        else node = ((NodeItem) second).node;
      }
      if (instruction == null) return;
      // a label lying completely inside a group node that contains its owner does not overlap it
      if (instruction instanceof LabelGraphEdge) {
        LabelGraphEdge ctxt = (LabelGraphEdge) instruction;
        // Internal node label candidates never receive a node penalty.
        if (ctxt.isInternal()) return;
        if (layoutHelper != null && node != null) {
          if (layoutHelper.isGroupNode(node)) {
            Bounds nodeBounds = graph.getBounds(node);
            // The walk starts at the labeled node itself and climbs parents. A node's own label
            // lying inside that node is therefore exempt. Example: a label at (10,10) of size 20x5
            // inside group bounds (0,0,100,50) passes 0<=10, 0<=10, 100>=30 and 50>=15 and
            // returns.
            for (Node2 n = graph.getLabeledNode((PlotContext) ctxt.getLabel()); n != null; n = layoutHelper.getParent(n)) {
              if (n == node) {
                if (nodeBounds.getX() <= ctxt.getX() &&
                    nodeBounds.getY() <= ctxt.getY() &&
                    nodeBounds.getX() + nodeBounds.getWidth() >= ctxt.getX() + ctxt.getWidth() &&
                    nodeBounds.getY() + nodeBounds.getHeight() >= ctxt.getY() + ctxt.getHeight()) return;
              }
            }
          }
        }
      } else if (instruction instanceof LabelShape) {
        if (layoutHelper != null && node != null) {
          if (layoutHelper.isGroupNode(node)) {
            LabelShape ctxt = (LabelShape) instruction;
            Edge edge = graph.getLabeledEdge((ContourContext) ctxt.getLabel());
            Bounds nodeBounds = graph.getBounds(node);
            // For edge labels the walk starts at the parent of the source, so only groups
            // containing the endpoint are considered, not the endpoint node itself.
            for (Node2 n = layoutHelper.getParent(edge.source()); n != null; n = layoutHelper.getParent(n)) {
              if (n == node) {
                if (nodeBounds.getX() <= ctxt.getX() &&
                    nodeBounds.getY() <= ctxt.getY() &&
                    nodeBounds.getX() + nodeBounds.getWidth() >= ctxt.getX() + ctxt.getWidth() &&
                    nodeBounds.getY() + nodeBounds.getHeight() >= ctxt.getY() + ctxt.getHeight()) return;
              }
            }
            // Same containment test for the ancestors of the target node.
            for (Node2 n = layoutHelper.getParent(edge.target()); n != null; n = layoutHelper.getParent(n)) {
              if (n == node) {
                if (nodeBounds.getX() <= ctxt.getX() &&
                    nodeBounds.getY() <= ctxt.getY() &&
                    nodeBounds.getX() + nodeBounds.getWidth() >= ctxt.getX() + ctxt.getWidth() &&
                    nodeBounds.getY() + nodeBounds.getHeight() >= ctxt.getY() + ctxt.getHeight()) return;
              }
            }
          }
        }
      }

      // Reached by every candidate/node pair that no exemption returned from, including
      // instruction types other than the two handled above.
      instruction.setNodeOverlapPenalty(1);
    }
  }
  // data provider key that marks a graph whose node sizes need no check
  private static final String LABELING_KEY =
      "y.layout.labeling.ABSTRACT_LABELING_ALGORITHM_NODE_SIZE_CHECKED_DPKEY";

  /**
   * When non-null, getLabelCost delegates to it entirely; the constructor installs a default so
   * the built-in fallback is only used after setCostModel(null).
   */
  private ColorOptimizer costModel = null;

  /**
   * When true, candidates with a non-zero edge penalty are removed from their block before
   * placement.
   */
  private boolean edgeOverlapRemoval = false;
  /**
   * When true, candidates with a non-zero node penalty are removed from their block before
   * placement.
   */
  private boolean nodeOverlapRemoval = false;
  /**
   * Passed to EdgeOverlapHandler to skip segments of edges whose source or target key value
   * matches the labeled edge's.
   */
  private boolean edgeOverlapHint = false;
  /**
   * When true, configureSpacing runs after placement.
   */
  private boolean debugOutput = false;

  /**
   * When false, createLabels marks as ignored any node label whose current box already lies inside
   * its node box and whose label is not a FixedNode; when true that check is skipped.
   */
  private boolean ignoreEdges = false;
  private boolean labelNodes = true;
  private boolean labelEdges = true;
  /**
   * Passed to edge candidate generation for FixedLabel models.
   */
  private boolean mirrorEdges = false;
  /**
   * Key used only by label() to fetch a selection provider; null means no selection filter.
   */
  private Object selectionKey = null;

  /**
   * Non-null only during a labeling call on a graph with a LabelKeys.RouterKeys provider; read by
   * handleNodeOverlaps.
   */
  NodeFilter layoutContext;

  /**
   * Reused between runs: cleared rather than reallocated once created.
   */
  NodeList2 resultItems;
  boolean storeResults = false;

  protected AbstractLabeler() {
    setCostModel(new DefaultColorOptimizer());
  }

  public ColorOptimizer getCostModel() {
    return costModel;
  }

  public boolean isIgnoreEdges() {
    return ignoreEdges;
  }

  public void setIgnoreEdges(boolean ignoreEdges) {
    this.ignoreEdges = ignoreEdges;
  }

  public boolean isDebugOutput() {
    return debugOutput;
  }

  public void setDebugOutput(boolean debugOutput) {
    this.debugOutput = debugOutput;
  }

  public boolean isMirrorEdges() {
    return mirrorEdges;
  }

  public void setMirrorEdges(boolean mirrorEdges) {
    this.mirrorEdges = mirrorEdges;
  }

  public void setNodeOverlapRemoval(boolean nodeOverlapRemoval) {
    this.nodeOverlapRemoval = nodeOverlapRemoval;
  }

  public void setEdgeOverlapRemoval(boolean edgeOverlapRemoval) {
    this.edgeOverlapRemoval = edgeOverlapRemoval;
  }

  public boolean isNodeOverlapRemoval() {
    return nodeOverlapRemoval;
  }

  public boolean isEdgeOverlapRemoval() {
    return edgeOverlapRemoval;
  }

  public void setLabelNodes(boolean value) {
    labelNodes = value;
  }

  public void setLabelEdges(boolean value) {
    labelEdges = value;
  }

  public boolean isLabelNodes() {
    return labelNodes;
  }

  public boolean isLabelEdges() {
    return labelEdges;
  }

  public void setSelectionKey(Object selectionKey) {
    this.selectionKey = selectionKey;
  }

  public Object getSelectionKey() {
    return selectionKey;
  }

  /**
   * Reports a zero-sized node as false instead of throwing, then defers to the core layouter if
   * present.
   */
  public boolean canLabel(GraphModel graph) {
    if (graph.getDataProvider(LABELING_KEY) == null) {
      try {
        checkNodeSizes(graph);
      } catch (IllegalArgumentException e) {
        return false;
      }
    }
    if (getCoreLayouter() != null) return getCoreLayouter().canLabel(graph);
    return true;
  }

  /**
   * The core layouter runs first, so labeling uses the geometry it leaves behind.
   */
  public void labelAndDelegate(GraphModel graph) {
    if (getCoreLayouter() != null) getCoreLayouter().labelAndDelegate(graph);
    label(graph);
  }

  private void checkNodeSizes(GraphModel graph) {
    checkAllNodeSizes(graph, graph);
  }

  /**
   * Nodes flagged true by the RouterKeys provider are checked as group nodes. Without the
   * provider, a constant false treats every node as ordinary. Both checks are overridable.
   */
  private void checkAllNodeSizes(DataGraph dpi,
                                 GraphGeometry nr) {
    CostFunction dpRK = dpi.getDataProvider(LabelKeys.RouterKeys);
    if (dpRK == null) dpRK = ArcArrayFunction.createConstant(Boolean.FALSE);
    Iterator nodeit = dpi.nodeObjects();
    while (nodeit.hasNext()) {
      Object node = nodeit.next();
      if (!dpRK.getBool(node)) {
        checkNodeSize(nr, node);
      } else {
        checkGroupNodeSize(nr, node);
      }
    }
  }

  /**
   * Throws only when width or height is exactly 0; a 30x0 node throws, while any other size
   * returns.
   */
  protected void checkNodeSize(GraphGeometry nr, Object node)
          throws IllegalArgumentException {
    Bounds nb = nr.getBounds(node);
    if (!(nb.getWidth() == 0.0 || nb.getHeight() == 0.0)) return;
    throw new IllegalArgumentException(
            "Graph contains nodes with zero width/height. Please enlarge those nodes manually or by using LayoutStage y.layout.MinNodeSizeStage.");
  }

  protected void checkGroupNodeSize(GraphGeometry nr, Object node)
          throws IllegalArgumentException {
    Bounds nb = nr.getBounds(node);
    if (!(nb.getWidth() == 0.0 || nb.getHeight() == 0.0)) return;
    throw new IllegalArgumentException(
            "Graph contains group nodes with zero width/height. Please enlarge those nodes manually or by using LayoutStage y.layout.MinNodeSizeStage.");
  }

  public void label(GraphModel graph) {
    // The check runs outside the try, so a failure propagates before any NodeFilter is created.
    if (graph.getDataProvider(LABELING_KEY) == null) {
      checkNodeSizes(graph);
    }
    try {
      Logger2.log(AbstractLabeler.this, "Start labeling");

      if (graph.getDataProvider(LabelKeys.RouterKeys) != null) {
        layoutContext = new NodeFilter(graph);
      }
      Stopwatch timer = new Stopwatch();

      CostFunction selection = null;

      if (selectionKey != null) {
        selection = graph.getDataProvider(selectionKey);
      }
      Block[] list = createLabels(graph, selection);

      Logger2.log(AbstractLabeler.this, ("Label Number: " + list.length));

      placeLabels(graph, list);

      collectResults(list);

      // The spacing pass gets a null selection here, so it is not limited to the selected labels.
      if (debugOutput) {
        configureSpacing(graph, null, list.length);
      }
      Logger2.log(AbstractLabeler.this, ("Time: " + timer));
    } finally {
      if (layoutContext != null) {
        layoutContext.dispose();
        layoutContext = null;
      }
    }
  }

  /**
   * Same sequence as label(), but the selection comes from the key argument instead of the
   * selectionKey field.
   */
  public void labelSelected(GraphModel graph, Object selectionKey) {
    if (graph.getDataProvider(LABELING_KEY) == null) {
      checkNodeSizes(graph);
    }
    try {
      Stopwatch timer = new Stopwatch();
      if (graph.getDataProvider(LabelKeys.RouterKeys) != null) {
        layoutContext = new NodeFilter(graph);
      }

      CostFunction selection = graph.getDataProvider(selectionKey);

      Block[] list = createLabels(graph, selection);

      Logger2.log(AbstractLabeler.this, ("Label Number: " + list.length));

      placeLabels(graph, list);

      collectResults(list);

      if (debugOutput) {
        configureSpacing(graph, selection, list.length);
      }
      Logger2.log(AbstractLabeler.this, ("Time: " + timer));
    } finally {
      if (layoutContext != null) {
        layoutContext.dispose();
        layoutContext = null;
      }
    }
  }

  /**
   * Restricts labeling to the labels in the two lists: node labels in nodes, edge labels in edges.
   */
  public void labelSubset(GraphModel graph,
                          final NodeList2 nodes,
                          final NodeList2 edges) {
    if (graph.getDataProvider(LABELING_KEY) == null) {
      checkNodeSizes(graph);
    }
    try {
      Stopwatch timer = new Stopwatch();
      if (graph.getDataProvider(LabelKeys.RouterKeys) != null) {
        layoutContext = new NodeFilter(graph);
      }

      // Labels are keys mapped to one shared marker object, so the predicate only tests
      // membership. Every element must be a PlotContext or ContourContext as cast below.
      final Hashtable selection = new Hashtable();
      final Object value = new Object();

      PathCursor pc = nodes.cursor();
      while (pc.ok()) {
        selection.put((PlotContext) pc.current(), value);
        pc.next();
      }

      pc = edges.cursor();
      while (pc.ok()) {
        selection.put((ContourContext) pc.current(), value);
        pc.next();
      }
      final Predicate selectionFcn = new Predicate() {
        public boolean getBool(Object val) {
          return selection.get(val) != null;
        }
      };
      Block[] list = createLabels(graph, selectionFcn);
      // The blocks' ignored flags are already set by createLabels at this point.
      selection.clear();

      placeLabels(graph, list);

      collectResults(list);

      if (debugOutput) {
        configureSpacing(graph, selectionFcn, list.length);
      }
      Logger2.log(AbstractLabeler.this, ("Time: " + timer));
    } finally {
      if (layoutContext != null) {
        layoutContext.dispose();
        layoutContext = null;
      }
    }

  }

  /**
   * Spacing grows with graph size, counting nodes, edges and labels together: above 5000 gives 20,
   * above 1000 gives 10, otherwise 5. Example: 800 nodes, 300 edges and 200 labels total 1300,
   * giving 10. Nodes are kept fixed.
   */
  void configureSpacing(GraphModel graph, CostFunction selection, int labelCount) {
    SpacingConfig sc = new SpacingConfig();
    int nodes = graph.nodeCount() + graph.edgeCount();
    if (nodes + labelCount > 5000) {
      sc.setSpacing(20);
    } else if (nodes + labelCount > 1000) {
      sc.setSpacing(10);
    } else {
      sc.setSpacing(5);
    }
    sc.setMaxSpacing(35);
    sc.setMinSpacing(5);
    sc.setNodeLabelsEnabled(true);
    sc.setEdgeLabelsEnabled(true);
    sc.setNodesMovable(false);
    sc.apply(graph, selection);
  }

  /**
   * True when the node box already contains the label's current box and the label is not a
   * FixedNode.
   */
  private boolean canPlaceOn(EdgeCost ec,
                             PlotContext src) {
    return ec.contains(src.getBox()) && !(src instanceof FixedNode);
  }

  /**
   * The array is sized by countLabels. Node labels fill the first indices in getNodeArray order,
   * then edge labels in edge cursor order; each block's index equals its array position. Ignored
   * blocks still get candidates, so they take part in overlap detection and in collectResults.
   */
  private Block[] createLabels(GraphModel graph,
                               CostFunction selection) {
    Block[] list = new Block[countLabels(graph)];
    int index = 0;
    Node2[] nodes = graph.getNodeArray();
    for (int i = 0; i < nodes.length; i++) {
      EdgeCost ec = graph.getNodeBox(nodes[i]);
      PlotContext[] ctxta = graph.getNodeLabels(nodes[i]);
      for (int j = 0; j < ctxta.length; j++) {
        list[index] = new NodeBlock(index, ctxta[j]);
        // The selection is consulted only for labels not already ignored by the node-labeling
        // switch or the containment check.
        if (!labelNodes || (!ignoreEdges && canPlaceOn(ec, ctxta[j]))) {
          list[index].setIgnored(true);
        } else if (selection != null) {
          if (!selection.getBool(ctxta[j])) {
            list[index].setIgnored(true);
          }
        }
        // FixedNode models get candidates from ContourGeometry; other models generate their own.
        if (ctxta[j].getLabelModel() instanceof FixedNode) {
          NodeList2 il = ContourGeometry.nodeLabelCandidates(ctxta[j], graph);
          list[index].setCandidates(il);
        } else {
          list[index].createCandidates(graph);
        }
        ++index;
      }
    }
    EdgeCursor ec = graph.edges();
    while (ec.ok()) {
      ContourContext[] ctxta = graph.getEdgeLabels(ec.edge());
      for (int j = 0; j < ctxta.length; j++) {
        list[index] = new EdgeBlock(index, ctxta[j]);
        if (!labelEdges) {
          list[index].setIgnored(true);
        } else if (selection != null) {
          if (!selection.getBool(ctxta[j])) {
            list[index].setIgnored(true);
          }
        }
        // FixedLabel models get candidates from ContourGeometry, honoring mirrorEdges.
        if (ctxta[j].getLabelModel() instanceof FixedLabel) {
          NodeList2 il = ContourGeometry.edgeLabelCandidates(ctxta[j], graph, mirrorEdges);
          list[index].setCandidates(il);
        } else {
          list[index].createCandidates(graph);
        }
        ++index;
      }
      ec.next();
    }

    // Node overlaps run first; with nodeOverlapRemoval on, removed candidates are no longer in the
    // lists the edge pass collects.
    handleNodeOverlaps(graph, list);

    handleEdgeOverlaps(graph, list);

    return list;
  }

  /**
   * One sweep over all node boxes plus every candidate of every block; penalties are written into
   * the candidates themselves.
   */
  void handleNodeOverlaps(GraphModel cddi, Block[] list) {
    Stopwatch timer = new Stopwatch();
    Logger2.log(AbstractLabeler.this, "Handle Node Overlaps !");
    NodeList2 pl = new NodeList2();
    Node2Cursor nc = cddi.nodes();
    while (nc.ok()) {
      NodeItem nip = new NodeItem(cddi.getNodeBox(nc.node()), nc.node());
      pl.add(nip);
      nc.next();
    }
    for (int i = 0; i < list.length; i++) {
      PathCursor pc = list[i].getCandidates().cursor();
      while (pc.ok()) {
        pl.add(pc.current());
        pc.next();
      }
    }
    ConflictSorter.findOverlaps(pl, new NodeOverlapHandler(cddi, layoutContext));

    // Removal happens after the sweep, so every candidate was tested before any is dropped.
    if (nodeOverlapRemoval) {
      for (int i = 0; i < list.length; i++) {
        NodeList2 il = list[i].getCandidates();
        ListCell it = il.firstCell();
        while (it != null) {
          Instruction ins = (Instruction) it.getValue();
          if (ins.getNodeOverlapPenalty() > 0) il.removeCell(it);
          it = it.getNext();
        }
      }
    }

    Logger2.log(AbstractLabeler.this, ("Time: " + timer));
  }

  /**
   * Each edge's path is split into segments, each wrapped as an EdgeItem and swept together with
   * all candidates.
   */
  void handleEdgeOverlaps(GraphModel cddi, Block[] list) {
    Stopwatch timer = new Stopwatch();
    Logger2.log(AbstractLabeler.this, "Handle Edge Overlaps !");

    NodeList2 pl = new NodeList2();
    for (int i = 0; i < list.length; i++) {
      PathCursor pc = list[i].getCandidates().cursor();
      while (pc.ok()) {
        pl.add(pc.current());
        pc.next();
      }
    }
    EdgeCursor ec = cddi.edges();
    while (ec.ok()) {
      LabelMath labels = BendUtil.getPath(cddi, ec.edge()).segments();
      while (labels.ok()) {
        PathEdge pb = labels.segment();
        pl.add(new EdgeItem(pb, ec.edge()));
        labels.next();
      }
      ec.next();
    }

    ConflictSorter.findOverlaps(pl, new EdgeOverlapHandler(cddi, edgeOverlapHint));

    if (edgeOverlapRemoval) {
      for (int i = 0; i < list.length; i++) {
        NodeList2 il = list[i].getCandidates();
        ListCell it = il.firstCell();
        while (it != null) {
          Instruction ins = (Instruction) it.getValue();
          if (ins.getEdgeOverlapPenalty() > 0) il.removeCell(it);
          it = it.getNext();
        }
      }
    }

    Logger2.log(AbstractLabeler.this, ("Time: " + timer));
  }

  /**
   * Must visit the same node and edge labels as createLabels, since its result sizes that array
   * exactly.
   */
  private static int countLabels(GraphModel cddi) {
    int index = 0;
    Node2Cursor nc = cddi.nodes();
    while (nc.ok()) {
      Node2 node = nc.node();
      index += cddi.getNodeLabels(node).length;
      nc.next();
    }
    EdgeCursor ec = cddi.edges();
    while (ec.ok()) {
      Edge edge = ec.edge();
      index += cddi.getEdgeLabels(edge).length;
      ec.next();
    }
    return index;
  }

  public void setCostModel(ColorOptimizer plc) {
    costModel = plc;
  }

  /**
   * Without a cost model, an offset ratio r maps to 1 - |(0.5 - r) * 2|: r=0.5 gives 1, r=0 or 1
   * gives 0, r=0.25 gives 0.5. Any other parameter costs 1.
   */
  public double getLabelCost(Instruction info) {
    double cost = 0;
    if (costModel != null) return costModel.getCost(info);
    Object pd = info.getParameter();
    if (pd instanceof PortSide.Offset) {
      return 1 - Math.abs((.5 - ((PortSide.Offset) pd).getRatio()) * 2);
    }
    return 1;
  }

  /**
   * Receives every block with its candidates and overlap penalties already set; blocks flagged
   * ignored are part of the array too.
   */
  abstract void placeLabels(GraphModel graph, Block[] list);

  public NodeList2 getResultItems() {
    return resultItems;
  }

  public void setStoreResults(boolean show) {
    storeResults = show;
  }

  public boolean isStoreResults() {
    return storeResults;
  }

  /**
   * Stores every remaining candidate of every block, including ignored ones, not only the
   * positions chosen by placeLabels.
   */
  private void collectResults(Block[] list) {
    if (!storeResults) return;
    if (resultItems == null) {
      resultItems = new NodeList2();
    } else {
      resultItems.clear();
    }
    for (int i = 0; i < list.length; i++) {
      PathCursor pc = list[i].getCandidates().cursor();
      while (pc.ok()) {
        resultItems.add(pc.current());
        pc.next();
      }
    }
  }

  public boolean isEdgeOverlapHint() {
    return edgeOverlapHint;
  }

  public void setEdgeOverlapHint(boolean edgeOverlapHint) {
    this.edgeOverlapHint = edgeOverlapHint;
  }
}
