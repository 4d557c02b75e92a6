/*
 * Animates a graph view from its current node and bend placement toward the placement described by
 * a GraphGeometry. captureStart must run first: it records each node's starting top-left corner,
 * works out a per-bend displacement for every edge (matching bends to layout points when their
 * counts differ), copies labels and picks a view target. interpolate then blends node corners
 * directly and moves bends by the change in progress times their displacement, and at full
 * progress hands the final placement to BendUtil.layoutAll. startAnimation drives interpolate
 * through an Animator, and finish restores the unit increments saved by captureStart.
 */
package com.welneria.graph.view;

import com.welneria.obf.graph.anim.AnimationEvent;
import com.welneria.obf.graph.anim.AnimationListener;
import com.welneria.obf.graph.anim.Animatable;
import com.welneria.obf.graph.anim.Animations;
import com.welneria.obf.graph.anim.Animator;
import com.welneria.obf.graph.base.BaseGraph;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.geom.EdgeCost;
import com.welneria.obf.graph.geom.GeometryUtil;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.layout.orient.BendUtil;
import com.welneria.layout.orient.Bounds;
import com.welneria.layout.orient.ContourContext;
import com.welneria.layout.orient.ContourSampler;
import com.welneria.layout.orient.EdgeLabelPlacer;
import com.welneria.obf.graph.layout.EdgeLayout;
import com.welneria.layout.orient.GraphGeometry;
import com.welneria.layout.orient.PlotContext;
import com.welneria.obf.graph.util.Logger2;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

public class LayoutAnimation implements Animatable {

  final Graph graph;

  /**
   * Wrapped in OverlayGeometry by the constructor, so nodes and edges added after construction
   * fall back to the graph's own geometry.
   */
  final GraphGeometry geometry;

  /** center of graph view canvas */
  Point2D viewOrigin;

  /**
   * Canvas scale before a fit-to-content animation, blended toward targetZoom in interpolate.
   */
  double savedZoom;

  /** x positions before animation */
  double startX[];

  /** y positions before animation */
  double startY[];

  /** change in x position of each bend of each edge */
  double deltaX[][];

  /** change in y position of each bend of each edge */
  double deltaY[][];

  /**
   * Set only when rootNode is non-null or fitToContent is true, the same cases in which
   * interpolate reads it.
   */
  Point2D targetCenter;

  double targetZoom;

  /**
   * Last value passed to interpolate; bends move by the difference from it, not by the absolute
   * value.
   */
  double progress;

  Node2 rootNode;

  Graph2DView view;

  boolean fitToContent = false;

  /** index of the matched counterpart of each point, -1 where unmatched */
  int bendIndex[][];

  long duration;

  private boolean animated = true;
  /**
   * Unit increments saved by captureStart and restored by finish, since captureStart may overwrite
   * them with fixed values.
   */
  int homeX;
  int homeY;
  private boolean keepView = false;

  /**
   * The overlay snapshots the graph's current nodes and edges here, so only those read from the
   * given geometry.
   */
  public LayoutAnimation(Graph2DView view, GraphGeometry geometry) {
    this.graph = view.getGraph();
    this.view = view;
    this.geometry = new OverlayGeometry(graph, geometry);
    duration = 300;
  }

  public boolean getAnimated() {
    return animated;
  }
  public void setAnimated(boolean animated) {
    this.animated = animated;
  }
  public long getDuration() {
    return duration;
  }
  public void setDuration(long duration) {
    this.duration = duration;
  }
  public void setRootNode(Node2 rootNode) {
    this.rootNode = rootNode;
  }

  public void setFitToContent(boolean fitToContent) {
    this.fitToContent = fitToContent;
  }

  /**
   * Save starting state of all layout values.
   */
  public void captureStart() {
    viewOrigin = view.getViewCenter();

    progress = 0;
    homeX = view.getUnitIncrementX();
    homeY = view.getUnitIncrementY();

    // Indexed in node iteration order; interpolate walks the nodes in the same order and assumes
    // the count has not changed since.
    startX = new double[graph.getNodeCount()];
    startY = new double[graph.getNodeCount()];
    int index = 0;
    for(NodeIterator iter = graph.nodes(); iter.valid(); iter.next(), ++index) {
      Node2 node = iter.node();
      Bounds bounds = geometry.getNodeBounds(node);
      double w = graph.getNodeWidth(node);
      double h = graph.getNodeHeight(node);
      // The node is resized to its target size first, so only position animates. The start corner
      // is taken from the unchanged center: center (100, 50) with new size 40 by 20 gives start
      // (80, 40).
      if(bounds.getWidth() != w || bounds.getHeight() != h) {
        graph.setNodeSize(node, bounds.getWidth(), bounds.getHeight());
      }
      startX[index] = graph.getNodeCenterX(node) - graph.getNodeWidth(node) * 0.5;
      startY[index] = graph.getNodeCenterY(node) - graph.getNodeHeight(node) * 0.5;

      // Only the first layout label's value is copied onto the node's label.
      PlotContext[] labels = geometry.getNodeLabels(node);
      if(labels != null && labels.length > 0) {
        graph.nodeRealizerOf(node).getLabel().setValue(labels[0].getValue());
      }
    }
    // An edge skipped for a null layout keeps null rows here, and interpolate skips such edges.
    deltaX = new double[graph.getEdgeCount()][];
    deltaY = new double[graph.getEdgeCount()][];
    bendIndex = new int[graph.getEdgeCount()][];
    index = 0;
    Rectangle2D.Double rect = new Rectangle2D.Double();
    for(EdgeCursor iter = graph.edges(); iter.valid(); iter.next(), ++index) {
      Edge edge = iter.edge();

      EdgeModel model = graph.edgeRealizerOf(edge);
      model.getBoundsInto(rect);

      EdgeLayout layout = geometry.getEdgeLayout(edge);
      if(layout == null) {
        Logger2.log("edgelayout is null! " + edge);
        continue;
      }

      // sIndex is the edge's current fixed bend count and dIndex the layout's point count;
      // comparing them picks one of three matching strategies.
      final int sIndex = model.getFixedBendCount();
      final int dIndex = layout.getPointCount();
      Point3 pt = layout.getSourcePoint();
      model.getSourceLabelPoint().set(pt.getX(), pt.getY());
      pt = layout.getTargetPoint();
      model.getTargetLabelPoint().set(pt.getX(), pt.getY());

      BendCursor bends;
      int b;
      // Each model point is matched to the nearest layout point at or after b, with n-i-1 slots
      // reserved so every later model point still finds a distinct slot. With 2 model points and 4
      // layout points, the first searches slots 0 to 2 and the second searches from just past the
      // first match to slot 3.
      if(dIndex > sIndex) { // extra bends!
        deltaX[index] = new double[dIndex];
        deltaY[index] = new double[dIndex];
        bendIndex[index] = new int[dIndex];
        Arrays.fill(bendIndex[index], -1);
        //fill in the bendIndex array so we know which bends don't match original
        b = 0;
        for(int i = 0, n = model.getPointCount(); i < n; i++) {
          b = findNearestIndex(model.getPoint(i), layout, b, n-i-1);
          bendIndex[index][b++] = i;
        }
        // set the unmatched segments in sequence
        b = -1;
        // b starts at -1 to stand for the source end, so each gap between matched slots, including
        // the leading one, goes to layoutBendRange.
        for(int i = 0; i < bendIndex[index].length; i++) {
          if(bendIndex[index][i] > -1) {
            layoutBendRange(model, layout, index, b, i);
            b = i;
          }
        }
        // Closes the trailing gap between the last matched slot and the target end.
        layoutBendRange(model, layout, index, b, dIndex);

        // calculate deltas once all are in place
        int lPtIndex = 0;
        // Bends are paired with layout points by position here, after the gaps have been handled.
        for(bends = model.getBendCursor(); bends.valid(); bends.next()) {
          pt = layout.getPoint(lPtIndex);
          deltaX[index][lPtIndex] = pt.x - bends.current().getX();
          deltaY[index][lPtIndex] = pt.y - bends.current().getY();
          ++lPtIndex;
        }
        // The mapping is dropped because the deltas for this edge are complete.
        bendIndex[index] = null;
      } else if(dIndex < sIndex) { // missing bends
        deltaX[index] = new double[sIndex];
        deltaY[index] = new double[sIndex];
        bendIndex[index] = new int[sIndex];
        Arrays.fill(bendIndex[index], -1);
        //fill in the reverse bendIndex array
        b = 0;
        for(int i = 0; i < dIndex; i++) {
          pt = layout.getPoint(i);
          b = findNearestIndex(pt, model, b, dIndex-i-1);
          bendIndex[index][b++] = i;
          // b has already been incremented, so b-1 is the bend just matched.
          Handle handle = model.getBendHandle(b-1);
          deltaX[index][b-1] = pt.getX() - handle.getX();
          deltaY[index][b-1] = pt.getY() - handle.getY();
        }

        // Unmatched bends between matched ones get their deltas by projection in
        // layoutBendRangeEnds, with -1 again meaning the source end.
        b = -1;
        for(int i = 0; i < bendIndex[index].length; i++) {
          if(bendIndex[index][i] > -1) {
            layoutBendRangeEnds(layout, model, index, b, i);
            b = i;
          }
        }
        layoutBendRangeEnds(layout, model, index, b, model.getPointCount());
      } else { // dIndex == sIndex
        deltaX[index] = new double[sIndex];
        deltaY[index] = new double[sIndex];
        //skip the bendIndex array, bends already match
        b = 0;
        for(bends = model.getBendCursor(); bends.valid(); ++b) {
          pt = layout.getPoint(b);
          deltaX[index][b] = pt.getX() - bends.current().getX();
          deltaY[index][b] = pt.getY() - bends.current().getY();
          // The cursor advances at the end of the body, after the current bend has been read.
          bends.next();
        }
      }
      ContourContext[] realLabels = graph.getEdgeLabels(edge);
      ContourContext[] layLabels = geometry.getEdgeLabels(edge);
      if(realLabels != null && layLabels != null) {
        for(int i = 0; i < realLabels.length; i++) {
          // Offsets are copied index by index, so the layout's label array needs at least as many
          // entries as the graph's.
          realLabels[i].setOffset(layLabels[i].getOffset());
        }
      }
    }

    // The view target is chosen in priority order: root node center, fit to content, keep the
    // current view, otherwise zoom to the layout bounds at once.
    if(rootNode != null) {
      // Scroll to root position
      Bounds bounds = this.geometry.getNodeBounds(rootNode);
      targetCenter = new Point2D.Double(
        bounds.getX() + bounds.getWidth() * 0.5,
        bounds.getY() + bounds.getHeight() * 0.5);
    } else if(fitToContent) {
      view.setUnitIncrements(21, 31);
      view.updateLayout();
      Rectangle rect2 = geometry.getBounds();
      // expandBounds grows rect2 in place and returns it, so the zoom below also uses the expanded
      // bounds.
      Rectangle2D expanded = expandBounds(graph, geometry, rect2);
      targetCenter = new Point2D.Double(
        expanded.getX() + expanded.getWidth() * 0.5,
        expanded.getY() + expanded.getHeight() * 0.5);
      // The target zoom is found by actually zooming to the bounds and reading the scale, then the
      // saved visible rectangle and scale are put back so the animation starts from the current
      // view.
      Rectangle rectSave = view.getVisibleRect();
      savedZoom = view.getCanvasScale();

      view.zoomToRect(rect2);
      targetZoom = view.getCanvasScale();

      // scroll back to original position
      view.zoomToRect(rectSave);
      view.setCanvasScale(savedZoom);
    } else if(keepView) {
      view.setUnitIncrements(21, 31);
      view.updateLayout();
    } else {
      // No target center is set here; the view jumps to the bounds now and interpolate leaves it
      // alone.
      Rectangle rect2 = this.geometry.getBounds();

      if(rect2 != null) {
        // The return value is ignored because rect2 itself is grown.
        expandBounds(graph, geometry, rect2);

        // Scroll to bounding rectangle
        view.setUnitIncrements(21, 31);
        view.updateLayout();
        view.zoomToRect(rect2);
      }
    }

  }

  /**
   * Places the layout points between the given matched bends onto the edge,
   * projected onto the segment between those bends.
   */
  private void layoutBendRange(EdgeModel model, EdgeLayout layout, int index,
      int startBend, int endBend) {
    // Returns at once when no unmatched layout points lie between the two matched slots.
    if(startBend >= endBend - 1) {
      return;
    }
    Point3 start;
    // -1 marks the source end: the segment starts at the source port, taken as an offset from the
    // source figure's center.
    if(startBend == -1) {
      Figure fig = model.getSourceFigure();
      Point3 pt = model.getSourcePoint();
      start = new Point3(pt.getX() + fig.getCenterX(),
        pt.getY() + fig.getCenterY());
    } else {
      start = model.getPoint(bendIndex[index][startBend]);
    }
    Point3 end;
    // An end equal to the layout point count marks the target end, built the same way from the
    // target figure.
    if(layout.getPointCount() == endBend) {
      Figure fig = model.getTargetFigure();
      Point3 pt = model.getTargetPoint();
      end = new Point3(pt.getX() + fig.getCenterX(),
        pt.getY() + fig.getCenterY());
    } else {
      end = model.getPoint(bendIndex[index][endBend]);
    }
    Handle nextBend = null;
    // A neighbouring bend to test against exists only when the edge has fixed bends and the range
    // does not end at the target.
    if(model.getFixedBendCount() != 0 && layout.getPointCount() != endBend) {
      nextBend = model.getBendHandle(bendIndex[index][endBend]);
    }
    if(model.getFixedBendCount() != 0 && layout.getPointCount() != endBend) {
      // Each unmatched layout point is projected onto the start-end segment and probed with
      // hitBend against the next matched bend; the loop stops at the first miss.
      for(int i = startBend + 1; i < endBend; i++) {
        Point3 pt = interpolatePoint(layout.getPoint(i), start, end);
        if(model.hitBend(pt.getX(), pt.getY(), nextBend, 1) == null) {
          break;
        }
      }
    } else {
      // Without a next bend the projected points are probed with hitLabel instead, again stopping
      // at the first miss.
      for(int i = startBend + 1; i < endBend; i++) {
        Point3 pt = interpolatePoint(layout.getPoint(i), start, end);
        if(model.hitLabel(pt.getX(), pt.getY()) == null) {
          break;
        }
      }
    }
  }

  /**
   * Computes the deltas of the bends between the given matched points by
   * projecting them onto the segment between those layout points.
   */
  private void layoutBendRangeEnds(
      EdgeLayout layout, EdgeModel model, int index, int startBend, int endBend) {
    if(startBend >= endBend - 1) {
      return;
    }
    Point3 start;
    // Here the segment runs between layout points, and the source end is the layout source port
    // offset from the center of the source node's bounds in the geometry.
    if(-1 == startBend) {
      Bounds rect = geometry.getNodeBounds(model.getEdge().source());
      Point3 pt = layout.getSourcePoint();
      start = new Point3(
        pt.getX() + rect.getX() + rect.getWidth() * 0.5,
          pt.getY() + rect.getY() + rect.getHeight() * 0.5);
    } else {
      start = layout.getPoint(bendIndex[index][startBend]);
    }
    Point3 end;
    if(model.getPointCount() == endBend) {
      Bounds rect = geometry.getNodeBounds(model.getEdge().target());
      Point3 pt = layout.getTargetPoint();
      end = new Point3(
        pt.getX() + rect.getX() + rect.getWidth() * 0.5,
          pt.getY() + rect.getY() + rect.getHeight() * 0.5);
    } else {
      end = layout.getPoint(bendIndex[index][endBend]);
    }
    // Each unmatched bend's current position is projected onto the new segment, and the delta to
    // that projection is stored, so the bend slides onto the straight line between its matched
    // neighbours.
    for(int i = startBend + 1; i < endBend; i++) {
      Handle handle = model.getBendHandle(i);
      Point3 pt = blendPoint(handle.getX(), handle.getY(), start, end);
      deltaX[index][i] = pt.getX() - handle.getX();
      deltaY[index][i] = pt.getY() - handle.getY();
    }
  }

  /**
   * Returns the layout point index, from searchStart up to lPtCount-reserved-1, with the smallest
   * squared distance to point; ties keep the earlier index, and an empty range returns
   * searchStart. For point (0, 0) against (3, 4) and (1, 1), the distances 25 and 2 select the
   * second.
   */
  private int findNearestIndex(Point3 point, EdgeLayout layout,
      int searchStart, int reserved) {
    double lowest = Double.MAX_VALUE;
    int result_ = searchStart;
    int lPtCount = layout.getPointCount();
    Point3 pt;
    double d;
    double dX, dY;
    for(int i = searchStart; i + reserved < lPtCount; i++) {
      if(i >= lPtCount) {
        break;
      }
      pt = layout.getPoint(i);
      dX = point.getX() - pt.getX();
      dY = point.getY() - pt.getY();
      d = dX * dX + dY * dY;
      if(lowest > d) {
        lowest = d;
        result_ = i;
      }
    }
    return result_;
  }

  /**
   * Expands the given rectangle so that it contains all of the nodes, edges
   * and labels of the given graph as placed by the given geometry.
   */
  protected Rectangle2D expandBounds(BaseGraph graph, GraphGeometry geometry,
      Rectangle2D result) {
    Bounds rect;

    PlotContext[] labels;

    for(NodeIterator nodes = graph.nodes(); nodes.valid(); nodes.next()) {
      rect = geometry.getNodeBounds(nodes.node());

      // A negative width is treated as an empty rectangle, so it is reset to the first node's
      // bounds instead of being grown from its old corner.
      if(result.getWidth() < 0) {
        result.setFrame(rect.getX(), rect.getY(), rect.getWidth(),
            rect.getHeight());
      }

      result.add(rect.getX(), rect.getY());
      result.add(rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight());

      labels = geometry.getNodeLabels(nodes.node());
      if(labels != null && labels.length > 0) {
        for(int i = 0; i < labels.length; ++i) {
          ContourSampler sampler = labels[i].getSampler();
          EdgeCost cost = labels[i].getCost();
          // A label's sampled point is its corner and cost dx/dy its size, so both corners are
          // added.
          Point3 pt = sampler.samplePoint(cost, rect, labels[i].getValue());
          result.add(pt.x, pt.y);
          result.add(pt.x + cost.dx, pt.y + cost.dy);
        }
      }
    }

    EdgeLayout layout;
    for(EdgeCursor edges = graph.edges(); edges.valid(); edges.next()) {
      ContourContext[] eLabels = geometry.getEdgeLabels(edges.edge());
      layout = geometry.getEdgeLayout(edges.edge());
      if(layout == null) {
        continue;
      }
      Bounds sBounds = geometry.getNodeBounds(edges.edge().source());
      Bounds tBounds = geometry.getNodeBounds(edges.edge().target());
      // Edge ports are offsets from node centers, so each is added to its node's center before
      // growing the result.
      result.add(sBounds.getX() + (sBounds.getWidth() * 0.5)
          + layout.getSourcePoint().x,
      sBounds.getY() + (sBounds.getHeight() * 0.5)
          + layout.getSourcePoint().y);
      result.add(tBounds.getX() + (tBounds.getWidth() * 0.5)
          + layout.getTargetPoint().x,
      tBounds.getY() + (tBounds.getHeight() * 0.5)
          + layout.getTargetPoint().y);
      for(int i = 0; i < layout.getPointCount(); i++) {
        Point3 pt = layout.getPoint(i);
        result.add(pt.x, pt.y);
      }
      if(eLabels != null && eLabels.length > 0) {
        for(int i = 0; i < eLabels.length; ++i) {
          EdgeLabelPlacer placer = eLabels[i].getPlacer();
          EdgeCost cost = eLabels[i].getCost();
          Point3 pt = placer.place(cost, layout, sBounds, tBounds,
              eLabels[i].getOffset());
          result.add(pt.x, pt.y);
          result.add(pt.x + cost.dx, pt.y + cost.dy);
        }
      }
    }
    return result;
  }

  /**
   * Update the node and edge positions based on the given progress. Relative
   * progress is the value of progress just since the previous call to
   * interpolate occurred.
   */
  public void interpolate(double newProgress) {
    // Bends move incrementally, so only the step since the last call is applied: progress 0.25
    // then 0.6 moves each bend by 0.35 times its delta.
    double relativeProgress = newProgress - progress;
    double inverseProgress = 1.0 - newProgress;
    progress = newProgress;

    if(newProgress < 1.0) { // skip math when progress is 100%
      int index = 0;
      Bounds bounds;
      for(NodeIterator iter = graph.nodes(); iter.valid(); iter.next(), ++index) {
        bounds = geometry.getNodeBounds(iter.node());
        Figure fig = graph.nodeRealizerOf(iter.node());
        // Node corners are blended absolutely: start x 80, target x 200 at progress 0.5 gives 140.
        fig.setLeft(inverseProgress * startX[index]
          + newProgress * bounds.getX());
        fig.setTop(inverseProgress * startY[index]
          + newProgress * bounds.getY());
      }

      index = 0;
      for(EdgeCursor iter = graph.edges(); iter.valid(); iter.next(), ++index) {
        EdgeModel re = graph.edgeRealizerOf(iter.edge());
        if(deltaX[index] == null) {
          continue;
        }
        int i = 0;
        for(BendCursor bends = re.getBendCursor(); bends.valid(); bends.next(), ++i) {
          bends.current().moveBy(relativeProgress * deltaX[index][i],
              relativeProgress * deltaY[index][i]);
        }
      }
    } else {
      // At full progress the final placement is applied from the geometry instead of adding the
      // last increment to the bends.
      BendUtil.layoutAll(graph, geometry);
    }

    // The view center is blended from viewOrigin to targetCenter only in the root node and
    // fit-to-content cases, matching where captureStart set targetCenter.
    if(rootNode != null) {
      view.translateView(
        inverseProgress * viewOrigin.getX() + newProgress * targetCenter.getX(),
        inverseProgress * viewOrigin.getY() + newProgress * targetCenter.getY());
    } else if(fitToContent) {
      // Adjust view translation and canvas zoom
      view.translateView(
          inverseProgress * viewOrigin.getX()
            + newProgress * targetCenter.getX(),
          inverseProgress * viewOrigin.getY()
            + newProgress * targetCenter.getY());
      // Zoom is blended linearly from the scale captured in captureStart to the measured target
      // scale.
      view.setCanvasScale(inverseProgress * savedZoom
          + newProgress * targetZoom);
    }
  }

  public void finish() {
    view.setUnitIncrements(homeX, homeY);
    view.updateScrollBars();
    view.updateLayout();
  }

  public void startAnimation() {
    Animator animator = new Animator();
    animator.add(view);
    animator.add(new AnimationListener() {
      @Override
      public void onEvent(AnimationEvent ev) {
        if(ev.getType() == 4) {
          graph.disposePainters();
        }
      }
    });
    // When animated is false this object itself is started; otherwise it is wrapped by
    // Animations.of.
    if(animated) {
      animator.start(Animations.of(this));
    } else {
      animator.start(this);
    }
  }

  /**
   * Applies the geometry in one step: node corners, edge ports, then bends paired with layout
   * points by position until either runs out, leaving any extra bends untouched.
   */
  protected static void applyGeometry(Graph graph, GraphGeometry geometry) {
    Bounds rect;
    NodeIterator niterator = graph.nodes();
    while(niterator.valid()) {
      Figure ren = graph.nodeRealizerOf(niterator.node());
      rect = geometry.getNodeBounds(niterator.node());
      ren.setLeft(rect.getX());
      ren.setTop(rect.getY());
      niterator.next();
    }
    EdgeLayout layout;
    EdgeCursor eiterator = graph.edges();
    while(eiterator.valid()) {
      layout = geometry.getEdgeLayout(eiterator.edge());
      EdgeModel ren = graph.edgeRealizerOf(eiterator.edge());
      ren.setSourcePoint(layout.getSourcePoint());
      ren.setTargetPoint(layout.getTargetPoint());
      // copy the layout's point positions onto the bends
      BendCursor bends = ren.getBendCursor();
      for(int i = 0; bends.valid() && i < layout.getPointCount(); i++) {
        Point3 pt = layout.getPoint(i);
        bends.current().setPosition(pt.getX(), pt.getY());
        bends.next();
      }
      eiterator.next();
    }
  }

  /**
   * Both helpers project a point onto the segment from start to end through
   * GeometryUtil.projectPoint.
   */
  private static Point3 interpolatePoint(Point3 point, Point3 start, Point3 end) {
    return GeometryUtil.projectPoint(
      point.getX(), point.getY(), start.getX(), start.getY(), end.getX(), end.getY());
  }

  private static Point3 blendPoint(double x, double y, Point3 start, Point3 end) {
    return GeometryUtil.projectPoint(x, y, start.getX(), start.getY(), end.getX(), end.getY());
  }

  public boolean getKeepView() {
    return keepView;
  }

  public void setKeepView(boolean keepView) {
    this.keepView = keepView;
  }

  /**
   * Answers each query from the wrapped geometry for nodes and edges present when it was built,
   * and from the graph for all others. The maps hold only keys with null values and are weak, so a
   * removed node or edge does not stay reachable through them.
   */
  private static final class OverlayGeometry implements GraphGeometry {
    private final Map overriddenNodes;
    private final Map overriddenEdges;
    private final Graph baseGraph;
    private final GraphGeometry overlay;
    OverlayGeometry(Graph baseGraph, GraphGeometry overlay) {
       this.baseGraph = baseGraph;
       this.overlay = overlay;
       this.overriddenNodes = new WeakHashMap();
       for(NodeIterator iter = baseGraph.nodes(); iter.valid(); iter.next()) {
         overriddenNodes.put(iter.node(), null);
       }
       this.overriddenEdges = new WeakHashMap();
       for(EdgeCursor iter = baseGraph.edges(); iter.valid(); iter.next()) {
         overriddenEdges.put(iter.edge(), null);
       }
    }
    @Override
    public Bounds getNodeBounds(Object nodeKey) {
      if(overriddenNodes.containsKey(nodeKey)) {
        return overlay.getNodeBounds(nodeKey);
      } else {
        return baseGraph.getNodeBounds(nodeKey);
      }
    }
    @Override
    public EdgeLayout getEdgeLayout(Object edgeKey) {
      if(overriddenEdges.containsKey(edgeKey)) {
        return overlay.getEdgeLayout(edgeKey);
      } else {
        return baseGraph.getEdgeLayout(edgeKey);
      }
    }
    @Override
    public PlotContext[] getNodeLabels(Object nodeKey) {
      if(overriddenNodes.containsKey(nodeKey)) {
        return overlay.getNodeLabels(nodeKey);
      } else {
        return baseGraph.getNodeLabels(nodeKey);
      }
    }
    @Override
    public ContourContext[] getEdgeLabels(Object edgeKey) {
      if(overriddenEdges.containsKey(edgeKey)) {
        return overlay.getEdgeLabels(edgeKey);
      } else {
        return baseGraph.getEdgeLabels(edgeKey);
      }
    }
    @Override
    public Rectangle getBounds() {
      // Starts from the wrapped geometry's bounds and lets the realizer of each element not in the
      // snapshot add to the same rectangle.
      Rectangle ret = overlay.getBounds();
      for(NodeIterator iter = baseGraph.nodes(); iter.valid(); iter.next()) {
        if(!overriddenNodes.containsKey(iter.node())) {
          baseGraph.nodeRealizerOf(iter.node()).expandBounds(ret);
        }
      }
      for(EdgeCursor iter = baseGraph.edges(); iter.valid(); iter.next()) {
        if(!overriddenEdges.containsKey(iter.edge())) {
          baseGraph.edgeRealizerOf(iter.edge()).getBoundsInto(ret);
        }
      }
      return ret;
    }
  }
}
