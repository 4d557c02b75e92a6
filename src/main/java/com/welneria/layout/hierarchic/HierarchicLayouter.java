package com.welneria.layout.hierarchic;

import com.welneria.layout.orient.Bounds;
import com.welneria.layout.orient.EdgeGeometry;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.Layout;
import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.geom.Point3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Layered layout: the edges are made to point one way (edges that close a cycle are taken as
 * pointing back), every node is put in a layer below all nodes it has edges from, an edge that
 * spans several layers gets one bend per layer it passes, the nodes of each layer are ordered to
 * keep edge crossings low, and each node is placed near the average position of its neighbours.
 * Layers run from top to bottom or, turned, from left to right. Edges leave their source at the
 * side facing the target layer; they run straight between bends or, with orthogonal routing, in
 * horizontal and vertical pieces.
 */
public class HierarchicLayouter extends Layout {

  public static final byte TOP_TO_BOTTOM = 0;
  public static final byte LEFT_TO_RIGHT = 1;

  /** Lay out everything anew. */
  public static final byte MODE_FROM_SCRATCH = 1;
  /**
   * Keep the order of the nodes that are not marked new in the incremental hints; new nodes go
   * where they fit best.
   */
  public static final byte MODE_INCREMENTAL = 0;

  /**
   * Key of a data provider whose value for a node or edge is non-null when that element is new,
   * for the incremental mode.
   */
  public static final Object INCREMENTAL_HINTS_KEY = "com.welneria.layout.hierarchic.HierarchicLayouter.INCREMENTAL_HINTS";

  /**
   * Fixed round counts bound the running time regardless of graph size.
   */
  private static final int SWEEPS = 12;
  private static final int PLACEMENT_ROUNDS = 8;

  private byte orientation = TOP_TO_BOTTOM;
  private byte layoutMode = MODE_FROM_SCRATCH;
  private double layerDistance = 50;
  private double nodeDistance = 30;
  private double edgeDistance = 15;
  private boolean orthogonalRouting;

  public byte getOrientation() {
    return orientation;
  }

  public void setOrientation(byte orientation) {
    this.orientation = orientation;
  }

  public byte getLayoutMode() {
    return layoutMode;
  }

  public void setLayoutMode(byte layoutMode) {
    this.layoutMode = layoutMode;
  }

  /** Sets the free space between two neighbouring layers. */
  public void setMinimumLayerDistance(double d) {
    layerDistance = d;
  }

  /** Sets the free space between two neighbouring nodes of a layer. */
  public void setNodeToNodeDistance(double d) {
    nodeDistance = d;
  }

  /** Sets the space between edges that pass a layer next to each other. */
  public void setEdgeToEdgeDistance(double d) {
    edgeDistance = d;
  }

  public void setOrthogonalRouting(boolean orthogonal) {
    orthogonalRouting = orthogonal;
  }

  /** An element of a layer: a node, or the point where a long edge passes the layer. */
  static final class Item {
    final Node2 node;
    final Edge edge;
    final int layer;
    /** Extent across the layer and along it (width and height in top to bottom layout). */
    final double across;
    final double along;
    final ArrayList up = new ArrayList();
    final ArrayList down = new ArrayList();
    double x;
    double pos;
    double key;
    /** Set for a node whose order among the other such nodes stays (incremental mode). */
    boolean fixed;

    Item(Node2 node, Edge edge, int layer, double across, double along) {
      this.node = node;
      this.edge = edge;
      this.layer = layer;
      this.across = across;
      this.along = along;
    }
  }

  protected void layoutCore(GraphModel g) {
    Node2[] nodes = g.getNodeArray();
    Edge[] edges = g.getEdgeArray();
    int n = nodes.length;
    // An empty graph is left untouched; there would be no layers to build.
    if (n == 0) {
      return;
    }
    boolean turned = orientation == LEFT_TO_RIGHT;

    // 1. point every edge one way: edges that close a cycle are reversed
    boolean[] reversed = findBackEdges(nodes, edges.length);

    // 2. layers by longest path
    int[] layer = assignLayers(nodes, edges, reversed);
    // Layers are numbered from 0, so their count is the highest layer plus one.
    int layerCount = 0;
    for (int i = 0; i < n; i++) {
      layerCount = Math.max(layerCount, layer[i] + 1);
    }

    // 3. items per layer, with one item per layer that a long edge passes
    ArrayList[] layers = new ArrayList[layerCount];
    for (int i = 0; i < layerCount; i++) {
      layers[i] = new ArrayList();
    }
    Item[] nodeItem = new Item[n];
    for (int i = 0; i < n; i++) {
      Node2 v = nodes[i];
      double w = g.getWidth(v);
      double h = g.getHeight(v);
      // In a turned layout width and height swap roles.
      nodeItem[i] = new Item(v, null, layer[i], turned ? h : w, turned ? w : h);
      layers[layer[i]].add(nodeItem[i]);
    }
    Item[][] chains = new Item[edges.length][];
    for (int i = 0; i < edges.length; i++) {
      Edge e = edges[i];
      // Self-loops get no chain; chains[i] stays null and they are routed on their own.
      if (e.isSelfLoop()) {
        continue;
      }
      // Reversed edges are walked from target to source, so every chain runs downward. Layering
      // puts the target strictly lower, so span is at least 1.
      Node2 from = reversed[i] ? e.target() : e.source();
      Node2 to = reversed[i] ? e.source() : e.target();
      Item a = nodeItem[from.index()];
      Item b = nodeItem[to.index()];
      int span = b.layer - a.layer;
      Item[] chain = new Item[span + 1];
      chain[0] = a;
      chain[span] = b;
      for (int l = 1; l < span; l++) {
        // A pass point is edgeDistance wide across the layer and takes no room along it.
        chain[l] = new Item(null, e, a.layer + l, edgeDistance, 0);
        layers[a.layer + l].add(chain[l]);
      }
      // Parallel edges add the same neighbour again, giving it more weight in barycenters.
      for (int l = 0; l < span; l++) {
        chain[l].down.add(chain[l + 1]);
        chain[l + 1].up.add(chain[l]);
      }
      chains[i] = chain;
    }

    // 4. order the layers
    initialOrder(g, layers, turned);
    orderLayers(layers);

    // 5. positions across the layers
    placeAcross(layers);

    // 6. positions along the layer direction
    double[] layerStart = new double[layerCount];
    double[] layerExtent = new double[layerCount];
    double at = 0;
    // A layer is as deep as its deepest item; layers are stacked with layerDistance between them.
    // Depths 40 and 20 with distance 50 start at 0 and 90.
    for (int l = 0; l < layerCount; l++) {
      double ext = 0;
      for (int k = 0; k < layers[l].size(); k++) {
        ext = Math.max(ext, ((Item) layers[l].get(k)).along);
      }
      layerStart[l] = at;
      layerExtent[l] = ext;
      at += ext + layerDistance;
    }

    for (int i = 0; i < n; i++) {
      Item it = nodeItem[i];
      // Nodes are centred within their layer's depth.
      double along = layerStart[it.layer] + layerExtent[it.layer] / 2;
      if (turned) {
        g.setNodeCenterXY(nodes[i], along, it.x);
      } else {
        g.setNodeCenterXY(nodes[i], it.x, along);
      }
    }

    // 7. routes
    for (int i = 0; i < edges.length; i++) {
      Edge e = edges[i];
      EdgeGeometry geo = g.getEdgeGeometry(e);
      // Old points are removed before every route so no earlier bends remain.
      geo.clearPoints();
      if (e.isSelfLoop()) {
        routeSelfLoop(g, e, geo, turned);
        continue;
      }
      Item[] chain = chains[i];
      routeChain(g, e, geo, chain, reversed[i], layerStart, layerExtent, turned);
    }
  }

  /** Marks the edges that close a cycle in a depth first search in node order. */
  private boolean[] findBackEdges(Node2[] nodes, int edgeCount) {
    // Relies on e.index() and v.index() being positions in the arrays from getEdgeArray and
    // getNodeArray. layoutCore reads reversed by that position.
    boolean[] reversed = new boolean[edgeCount];
    // 0 unvisited, 1 on the search stack, 2 finished. An edge to a node in state 1 closes a cycle.
    int[] state = new int[nodes.length];
    for (int r = 0; r < nodes.length; r++) {
      if (state[r] != 0) {
        continue;
      }
      ArrayList stack = new ArrayList();
      // Explicit stacks instead of recursion keep deep graphs from overflowing the call stack;
      // iter holds each frame's next out-edge.
      ArrayList iter = new ArrayList();
      state[r] = 1;
      stack.add(nodes[r]);
      iter.add(nodes[r].firstOutEdge());
      while (!stack.isEmpty()) {
        int top = stack.size() - 1;
        Edge e = (Edge) iter.get(top);
        if (e == null) {
          state[((Node2) stack.get(top)).index()] = 2;
          stack.remove(top);
          iter.remove(top);
          continue;
        }
        // Advanced before the edge is followed, so the frame resumes with the next edge when it is
        // on top again.
        iter.set(top, e.nextOutEdge());
        if (e.isSelfLoop()) {
          continue;
        }
        Node2 w = e.target();
        if (state[w.index()] == 1) {
          // Reversing all such edges leaves the graph without cycles, so the layering below
          // reaches every node.
          reversed[e.index()] = true;
        } else if (state[w.index()] == 0) {
          state[w.index()] = 1;
          stack.add(w);
          iter.add(w.firstOutEdge());
        }
      }
    }
    return reversed;
  }

  /** Puts every node one layer below the lowest node it has an edge from. */
  private int[] assignLayers(Node2[] nodes, Edge[] edges, boolean[] reversed) {
    int n = nodes.length;
    int[] indeg = new int[n];
    ArrayList[] out = new ArrayList[n];
    for (int i = 0; i < n; i++) {
      out[i] = new ArrayList();
    }
    for (int i = 0; i < edges.length; i++) {
      Edge e = edges[i];
      if (e.isSelfLoop()) {
        continue;
      }
      Node2 from = reversed[i] ? e.target() : e.source();
      Node2 to = reversed[i] ? e.source() : e.target();
      out[from.index()].add(to);
      indeg[to.index()]++;
    }
    int[] layer = new int[n];
    int[] queue = new int[n];
    int head = 0;
    int tail = 0;
    for (int i = 0; i < n; i++) {
      if (indeg[i] == 0) {
        queue[tail++] = i;
      }
    }
    // Longest path layering: each node ends one below its lowest predecessor. With a→b, a→c and
    // b→c, c gets layer 2.
    while (head < tail) {
      int v = queue[head++];
      for (int k = 0; k < out[v].size(); k++) {
        int w = ((Node2) out[v].get(k)).index();
        layer[w] = Math.max(layer[w], layer[v] + 1);
        if (--indeg[w] == 0) {
          queue[tail++] = w;
        }
      }
    }
    return layer;
  }

  /**
   * Starting order: from scratch, the order in which a breadth first walk down the layers meets
   * the items; in incremental mode, the nodes that are not new keep the order of their current
   * positions.
   */
  private void initialOrder(GraphModel g, ArrayList[] layers, boolean turned) {
    // Hints are read only in incremental mode.
    CostFunction hints = layoutMode == MODE_INCREMENTAL ? g.getDataProvider(INCREMENTAL_HINTS_KEY) : null;
    for (int l = 0; l < layers.length; l++) {
      ArrayList items = layers[l];
      for (int k = 0; k < items.size(); k++) {
        Item it = (Item) items.get(k);
        // A node without a hint is old: its current coordinate becomes its key, and it is marked
        // fixed.
        if (hints != null && it.node != null && hints.get(it.node) == null) {
          it.key = turned ? g.getCenterY(it.node) : g.getCenterX(it.node);
          it.fixed = true;
        } else if (!it.up.isEmpty()) {
          // Layers are done top down, so the positions of the layer above are already final here.
          it.key = barycenter(it.up);
          if (hints != null) {
            // Moves new items behind every fixed node.
            it.key = Double.MAX_VALUE / 2 + it.key;
          }
        } else {
          // Items with nothing above keep their list order.
          it.key = k;
        }
      }
      sortByKey(items);
    }
  }

  private static double barycenter(ArrayList neighbours) {
    double s = 0;
    for (int k = 0; k < neighbours.size(); k++) {
      s += ((Item) neighbours.get(k)).pos;
    }
    // Callers pass only non-empty lists; an empty one would give NaN.
    return s / neighbours.size();
  }

  private static void sortByKey(ArrayList items) {
    Item[] a = (Item[]) items.toArray(new Item[items.size()]);
    Arrays.sort(a, new Comparator() {
      public int compare(Object o1, Object o2) {
        // Arrays.sort on objects is stable, so equal keys keep their current order.
        return Double.compare(((Item) o1).key, ((Item) o2).key);
      }
    });
    items.clear();
    for (int k = 0; k < a.length; k++) {
      // pos is the index after sorting; barycenters and crossing counts read it.
      a[k].pos = k;
      items.add(a[k]);
    }
  }

  /** Barycenter sweeps down and up; the order with the fewest crossings is kept. */
  private void orderLayers(ArrayList[] layers) {
    Item[][] best = snapshot(layers);
    int bestCrossings = crossings(layers);
    // Stops early once an order without crossings is found.
    for (int s = 0; s < SWEEPS && bestCrossings > 0; s++) {
      for (int l = 1; l < layers.length; l++) {
        reorder(layers[l], true);
      }
      for (int l = layers.length - 2; l >= 0; l--) {
        reorder(layers[l], false);
      }
      int c = crossings(layers);
      if (c < bestCrossings) {
        bestCrossings = c;
        best = snapshot(layers);
      }
    }
    // pos is rewritten because the sweeps left the values of the last order, not of the best one.
    for (int l = 0; l < layers.length; l++) {
      layers[l].clear();
      for (int k = 0; k < best[l].length; k++) {
        best[l][k].pos = k;
        layers[l].add(best[l][k]);
      }
    }
  }

  private static Item[][] snapshot(ArrayList[] layers) {
    Item[][] s = new Item[layers.length][];
    for (int l = 0; l < layers.length; l++) {
      s[l] = (Item[]) layers[l].toArray(new Item[layers[l].size()]);
    }
    return s;
  }

  /** Sorts a layer by the mean position of the neighbours above (or below); lone items stay put. */
  private static void reorder(ArrayList items, boolean byUpper) {
    ArrayList fixedOrder = new ArrayList();
    for (int k = 0; k < items.size(); k++) {
      Item it = (Item) items.get(k);
      ArrayList nb = byUpper ? it.up : it.down;
      // Items without neighbours on that side keep their position as key and so stay roughly in
      // place.
      it.key = nb.isEmpty() ? it.pos : barycenter(nb);
      if (it.fixed) {
        fixedOrder.add(it);
      }
    }
    sortByKey(items);
    int f = 0;
    // The slots the fixed items land in after sorting are refilled in their earlier order. Fixed
    // nodes thus never change order among themselves.
    for (int k = 0; k < items.size() && f < fixedOrder.size(); k++) {
      if (((Item) items.get(k)).fixed) {
        Item it = (Item) fixedOrder.get(f++);
        it.pos = k;
        items.set(k, it);
      }
    }
  }

  /** Counts the crossings between the edges of neighbouring layers. */
  private static int crossings(ArrayList[] layers) {
    int total = 0;
    for (int l = 0; l + 1 < layers.length; l++) {
      ArrayList seg = new ArrayList();
      for (int k = 0; k < layers[l].size(); k++) {
        Item a = (Item) layers[l].get(k);
        for (int j = 0; j < a.down.size(); j++) {
          seg.add(new double[] {a.pos, ((Item) a.down.get(j)).pos});
        }
      }
      for (int i = 0; i < seg.size(); i++) {
        double[] s1 = (double[]) seg.get(i);
        for (int j = i + 1; j < seg.size(); j++) {
          double[] s2 = (double[]) seg.get(j);
          // Two segments cross when their ends lie in opposite order; a shared end gives 0 and is
          // not counted.
          if ((s1[0] - s2[0]) * (s1[1] - s2[1]) < 0) {
            total++;
          }
        }
      }
    }
    return total;
  }

  private double gap(Item a, Item b) {
    // Node to node uses nodeDistance, pass point to pass point uses edgeDistance, mixed uses their
    // mean. Node width 40 beside a pass point 15 wide, with 30 and 15, gives 20 + 22.5 + 7.5 = 50.
    double space = (a.node == null && b.node == null) ? edgeDistance : (a.node == null || b.node == null) ? (nodeDistance + edgeDistance) / 2 : nodeDistance;
    return a.across / 2 + space + b.across / 2;
  }

  /**
   * Places the items of each layer across it: first packed side by side, then moved toward the
   * mean position of their neighbours while keeping the order and the distances.
   */
  private void placeAcross(ArrayList[] layers) {
    for (int l = 0; l < layers.length; l++) {
      double x = 0;
      Item prev = null;
      for (int k = 0; k < layers[l].size(); k++) {
        Item it = (Item) layers[l].get(k);
        // The first item's left edge starts at 0.
        x = prev == null ? it.across / 2 : x + gap(prev, it);
        it.x = x;
        prev = it;
      }
    }
    for (int r = 0; r < PLACEMENT_ROUNDS; r++) {
      for (int l = 1; l < layers.length; l++) {
        align(layers[l], true);
      }
      for (int l = layers.length - 2; l >= 0; l--) {
        align(layers[l], false);
      }
    }
    // shift the whole drawing so that it starts at 0
    double min = Double.MAX_VALUE;
    for (int l = 0; l < layers.length; l++) {
      for (int k = 0; k < layers[l].size(); k++) {
        Item it = (Item) layers[l].get(k);
        min = Math.min(min, it.x - it.across / 2);
      }
    }
    for (int l = 0; l < layers.length; l++) {
      for (int k = 0; k < layers[l].size(); k++) {
        ((Item) layers[l].get(k)).x -= min;
      }
    }
  }

  /**
   * Moves the items of a layer toward their wished positions: the mean of their neighbours in the
   * layer above (or below), or, for both directions, of all neighbours. The result keeps every
   * two neighbouring items at least their distance apart.
   */
  private void align(ArrayList items, boolean byUpper) {
    int m = items.size();
    if (m == 0) {
      return;
    }
    double[] wish = new double[m];
    for (int k = 0; k < m; k++) {
      Item it = (Item) items.get(k);
      // Copied so the fallback below does not add to the item's own list.
      ArrayList nb = new ArrayList(byUpper ? it.up : it.down);
      if (nb.isEmpty()) {
        // With no neighbours on that side, the other side is used; with none at all, the item
        // wishes to stay.
        nb.addAll(byUpper ? it.down : it.up);
      }
      if (nb.isEmpty()) {
        wish[k] = it.x;
      } else {
        double s = 0;
        for (int j = 0; j < nb.size(); j++) {
          s += ((Item) nb.get(j)).x;
        }
        wish[k] = s / nb.size();
      }
    }
    // left to right: no item left of its wish only because of the one before it
    double[] fwd = new double[m];
    for (int k = 0; k < m; k++) {
      fwd[k] = wish[k];
      if (k > 0) {
        fwd[k] = Math.max(fwd[k], fwd[k - 1] + gap((Item) items.get(k - 1), (Item) items.get(k)));
      }
    }
    // right to left
    double[] bwd = new double[m];
    for (int k = m - 1; k >= 0; k--) {
      bwd[k] = wish[k];
      if (k < m - 1) {
        bwd[k] = Math.min(bwd[k], bwd[k + 1] - gap((Item) items.get(k), (Item) items.get(k + 1)));
      }
    }
    for (int k = 0; k < m; k++) {
      double x = (fwd[k] + bwd[k]) / 2;
      if (k > 0) {
        Item p = (Item) items.get(k - 1);
        // The mean can break a gap, so the distance to the item already placed is enforced again.
        x = Math.max(x, p.x + gap(p, (Item) items.get(k)));
      }
      ((Item) items.get(k)).x = x;
    }
  }

  /** Adds a bend in layout coordinates, turned for left to right layouts. */
  private static void bend(EdgeGeometry geo, double across, double along, boolean turned) {
    if (turned) {
      geo.addPoint(along, across);
    } else {
      geo.addPoint(across, along);
    }
  }

  private static Point3 offset(double across, double along, boolean turned) {
    return turned ? new Point3(along, across) : new Point3(across, along);
  }

  /**
   * Routes an edge through the points of its chain. The chain runs from the upper layer down; a
   * reversed edge walks it from the bottom.
   */
  private void routeChain(GraphModel g, Edge e, EdgeGeometry geo, Item[] chain, boolean reversed, double[] layerStart,
      double[] layerExtent, boolean turned) {
    int last = chain.length - 1;
    Item top = chain[0];
    Item bottom = chain[last];
    // ports: on the lower side of the upper node, on the upper side of the lower node
    Point3 topPort = offset(0, top.along / 2, turned);
    Point3 bottomPort = offset(0, -bottom.along / 2, turned);
    // A reversed edge starts at the lower node, so the port offsets swap.
    if (reversed) {
      geo.setStartOffset(bottomPort);
      geo.setEndOffset(topPort);
    } else {
      geo.setStartOffset(topPort);
      geo.setEndOffset(bottomPort);
    }
    // points from the top of the chain down
    ArrayList pts = new ArrayList();
    double topCenterAlong = layerStart[top.layer] + layerExtent[top.layer] / 2;
    pts.add(new double[] {top.x, topCenterAlong + top.along / 2});
    for (int l = 1; l < last; l++) {
      Item d = chain[l];
      double a0 = layerStart[d.layer];
      double a1 = a0 + layerExtent[d.layer];
      // A layer of zero depth gets one point instead of two equal ones, except for orthogonal
      // routing.
      if (orthogonalRouting || a1 > a0) {
        pts.add(new double[] {d.x, a0});
        pts.add(new double[] {d.x, a1});
      } else {
        pts.add(new double[] {d.x, a0});
      }
    }
    double bottomCenterAlong = layerStart[bottom.layer] + layerExtent[bottom.layer] / 2;
    pts.add(new double[] {bottom.x, bottomCenterAlong - bottom.along / 2});
    ArrayList bends = new ArrayList();
    if (orthogonalRouting) {
      // The end points become ports, not bends. A change across is stepped at the middle along, so
      // every piece is horizontal or vertical.
      for (int k = 0; k + 1 < pts.size(); k++) {
        double[] p = (double[]) pts.get(k);
        double[] q = (double[]) pts.get(k + 1);
        if (k > 0) {
          bends.add(p);
        }
        if (p[0] != q[0]) {
          double mid = (p[1] + q[1]) / 2;
          bends.add(new double[] {p[0], mid});
          bends.add(new double[] {q[0], mid});
        }
      }
    } else {
      for (int k = 1; k + 1 < pts.size(); k++) {
        bends.add(pts.get(k));
      }
    }
    // Bends are built top down; a reversed edge runs from the bottom, so they are added in
    // reverse.
    if (reversed) {
      for (int k = bends.size() - 1; k >= 0; k--) {
        double[] p = (double[]) bends.get(k);
        bend(geo, p[0], p[1], turned);
      }
    } else {
      for (int k = 0; k < bends.size(); k++) {
        double[] p = (double[]) bends.get(k);
        bend(geo, p[0], p[1], turned);
      }
    }
  }

  /** Routes a self-loop around the corner of its node that points away from the next layer. */
  private void routeSelfLoop(GraphModel g, Edge e, EdgeGeometry geo, boolean turned) {
    Node2 v = e.source();
    double w = g.getWidth(v);
    double h = g.getHeight(v);
    double cx = g.getCenterX(v);
    double cy = g.getCenterY(v);
    // The loop keeps at least 10 units from the node, even with a small edge distance.
    double d = Math.max(10, edgeDistance);
    double ac = turned ? cy : cx;
    double al = turned ? cx : cy;
    double aw = turned ? h : w;
    double ah = turned ? w : h;
    geo.setStartOffset(offset(aw / 2, 0, turned));
    geo.setEndOffset(offset(0, -ah / 2, turned));
    // Out of the side that faces across, around the corner, into the upper side, three bends at
    // distance d.
    bend(geo, ac + aw / 2 + d, al, turned);
    bend(geo, ac + aw / 2 + d, al - ah / 2 - d, turned);
    bend(geo, ac, al - ah / 2 - d, turned);
  }
}
