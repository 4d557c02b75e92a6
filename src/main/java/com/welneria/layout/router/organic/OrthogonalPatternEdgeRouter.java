/*
 * Computes orthogonal edge paths by trying, for every edge in scope, each pair of single-side port
 * candidates in both directions, building a fixed pattern path for each try and keeping the
 * cheapest. doLayout first builds two sorted sweep-event lists, one swept along x and one along y,
 * from node boxes and from the segments of edges left in place. crossingCost queries these lists,
 * and registerPath inserts each chosen path so later edges pay for crossing it. createPath rotates
 * the geometry so the source port always faces the smaller-y side, picks a pattern from the boxes'
 * relative position and the target side, and rotates the result back. Regular edges are routed
 * before self-loops.
 */
package com.welneria.layout.router.organic;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.DataGraph;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.geom.BendList;
import com.welneria.obf.graph.geom.LabelMath;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.layout.orient.BendFactory;
import com.welneria.layout.orient.Bounds;
import com.welneria.layout.orient.Choice;
import com.welneria.layout.orient.EdgeRouter;
import com.welneria.layout.orient.GraphGeometry;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.LayoutKeys2;
import com.welneria.obf.graph.layout.RotatedBounds;
import com.welneria.layout.orient.Router;
import com.welneria.obf.graph.layout.grouping.LabelKeys;
import com.welneria.obf.graph.util.ArcArrayFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Routes edges orthogonally. For every edge all combinations of the candidate
 * port sides at both ends are tried and the path with the lowest cost (length,
 * bends, crossings, self-loop and port costs) is chosen. Edges that are not
 * marked by the data provider registered under the affected edges key keep
 * their paths and are treated as obstacles.
 * <p>
 * Port sides are given as bit masks (1, 2, 4, 8).
 * </p>
 */
public class OrthogonalPatternEdgeRouter extends Router {
  /**
   * Marker data provider key. While a provider is registered under it, canLayout and doLayout skip
   * the zero-size node check. doLayout registers a constant true provider for the rest of the run
   * only when it did the check itself.
   */
  private static final String NODE_SIZE_CHECKED_KEY =
      "y.layout.router.ORTHOGONAL_PATTERN_EDGE_ROUTER_NODE_SIZE_CHECKED_DPKEY";

  /**
   * Default key under which doLayout looks up the provider that selects the edges to route. Edges
   * it rejects keep their bends and become obstacle segments in the sweep-event lists.
   */
  public static final Object AFFECTED_EDGES_KEY =
      "y.layout.router.OrthogonalPatternEdgeRouter.AFFECTED_EDGES";


  /**
   * Clearance used throughout createPath. Detour segments run this far outside node boxes, hasRoom
   * demands it on both sides of a channel, and self-loop candidate ports sit this far in from node
   * corners.
   */
  private double cornerDistance = 10.0d;

  /**
   * Codes returned by determineDirection for where the target box lies relative to the source box
   * in the rotated frame, with larger y meaning below: 0 below with overlapping x-ranges, 1 above,
   * 2 right with overlapping y-ranges, 3 left, 4 right-below, 5 left-below, 6 right-above, 7
   * left-above. ANGLE_8 is set only for self-loops.
   */
  private final static byte ANGLE_0 = 0;
  private final static byte ANGLE_1 = 1;
  private final static byte ANGLE_2 = 2;
  private final static byte ANGLE_3 = 3;
  private final static byte ANGLE_4 = 4;
  private final static byte ANGLE_5 = 5;
  private final static byte ANGLE_6 = 6;
  private final static byte ANGLE_7 = 7;
  private final static byte ANGLE_8 = 8;
  
  /**
   * Arguments of rotatePortMask: ROTATION_0, ROTATION_1 and ROTATION_2 shift a side one, two and
   * three steps through the cyclic order 1, 4, 2, 8.
   */
  private final static byte ROTATION_0 = 0;
  private final static byte ROTATION_1 = 1;
  private final static byte ROTATION_2 = 2;

  
  /**
   * Cost per bend. bendCost multiplies it by the number of interior path points, and selfLoopCost
   * adds it plus one for a same-side self-loop.
   */
  private double bendPenalty = 1.0d;
  /**
   * Cost per crossing with a segment running across the query segment, charged by
   * EdgeObject.crossingWith.
   */
  private double crossingPenalty = 5.0d;
  /**
   * Cost per path segment that overlaps a node box other than the edge's own end nodes, charged by
   * NodeObject.crossingWith.
   */
  private double nodeCrossingPenalty = 50.0d;
  
  
  
  /**
   * Tolerance for classifying a segment as vertical or horizontal in crossingCost and for treating
   * two port x-coordinates as aligned in createPath.
   */
  private static final double EPSILON = 0.001d;
  
  /**
   * Switches snapping on in the add*Segment helpers, snapToGrid, gridSnapOffset and offsetPort.
   */
  private boolean gridEnabled;
  private Point3 gridOrigin = new Point3(0.0, 0.0);
  private double gridSpacing = 10.0d;
  /**
   * Grid origin expressed in the rotated frame of the path currently being built. createPath sets
   * it before any snapping happens; it is null until the first createPath call.
   */
  private Point3 gridOffset;
  
  /**
   * Events of the sweep along x, sorted by SweepEvent.compareTo, which vertical query segments are
   * tested against. horizontalEvents holds the same geometry with x and y swapped, so one set of
   * sweep code serves both orientations.
   */
  private List verticalEvents;
  private List horizontalEvents;
  
  /**
   * Incremented before each segment query in crossingCost. addCrossings marks the objects whose
   * close event it passes with the current value, so a mark left by an earlier query never
   * matches.
   */
  private int sweepStamp;
  
  private static final boolean VERIFY_EVENTS = false;

  /**
   * Tuning for updateOpenCounts. Once the accumulated open count exceeds eventCountThreshold,
   * objects opened more than distanceThreshold events earlier are closed and reopened at the
   * current position. This keeps the backward scan in addCrossings short.
   */
  private int eventCountThreshold = 50;
  private int distanceThreshold = 20;
  
  
  /**
   * Four candidates without positions, one per side. They are used when an edge has no port
   * information or when expansion yields nothing. expandPortCandidates can return this list itself
   * rather than a copy.
   */
  private final ArrayList defaultPorts;
  
  private Object affectedEdgesKey = AFFECTED_EDGES_KEY;
  /**
   * Provider looked up in doLayout under affectedEdgesKey. Null means every edge is routed and
   * none stays behind as an obstacle.
   */
  private CostFunction affectedEdges;

  /**
   * Cost for a segment lying on the same line as a parallel segment with overlapping extent. It
   * defaults to 0, so such overlaps cost nothing until it is set.
   */
  private double sharedPenalty;
  
  /**
   * Returns a OrthogonalPatternEdgeRouter with the default configuration
   */
  public OrthogonalPatternEdgeRouter() {
    // The order 1, 4, 2, 8 decides which candidate wins a cost tie in doLayout, because only a
    // strictly lower cost replaces the best path found so far.
    this.defaultPorts = new ArrayList();
    this.defaultPorts.add(Choice.sides(1));
    this.defaultPorts.add(Choice.sides(4));
    this.defaultPorts.add(Choice.sides(2));
    this.defaultPorts.add(Choice.sides(8));
    
    this.verticalEvents = new ArrayList();
    this.horizontalEvents = new ArrayList();
  }
  
  /**
   * Returns false when a node or group node has zero width or height, unless the marker provider
   * shows that the check was already done. Otherwise the result comes from the core router, and
   * having no core router counts as routable.
   */
  public boolean canLayout(GraphModel m) {
    //checks for zero-sized nodes
    if (m.getDataProvider(NODE_SIZE_CHECKED_KEY) == null){
      try{
        checkNodeSizes(m);
      }catch(IllegalArgumentException e){
        return false;
      }
    }

    EdgeRouter router = getRouter();
    return router == null || router.canRoute(m);
  }

  /** 
   * Calculates an orthogonal routing using port candidates and
   * a cost function that penalizes length, bends and crossings.
   * @param m the {@link GraphModel}
   */
  public void doLayout(GraphModel m) {
    // Records whether this call registered the marker provider. Only then does this call remove it
    // at the end, so a marker set by an outer caller survives.
    boolean nodeSizesChecked = false;
    if (m.getDataProvider(NODE_SIZE_CHECKED_KEY) == null){
      // Throws IllegalArgumentException for zero-size nodes; unlike in canLayout, the exception is
      // not caught here.
      checkNodeSizes(m);
      m.setDataProvider(NODE_SIZE_CHECKED_KEY, ArcArrayFunction.constant(Boolean.TRUE));
      nodeSizesChecked = true;
    }
    prepare(m);

    if (m.nodeCount() > 0) {
      EdgeAnnotator annotator = new EdgeAnnotator();
      annotator.annotate(m);

      // The provider must be read before buildEvents, which uses it to decide which edges become
      // obstacle segments.
      affectedEdges = m.getDataProvider(affectedEdgesKey);

      Node2 source, target;
      NodeList2 path, bestPath = new NodeList2();
      double cost, bestCost;
      boolean reversed, bestReversed = false;

      Collection c1, c2;
      
      buildEvents(m);

      //the first run routes the regular edges, the second run the self-loops
      for (int run = 0; run < 2; run++) {
        
        // Self-loops are handled in the second run, so their candidate paths are priced against
        // the regular edges already inserted by registerPath.
        for (EdgeCursor ec = m.edges(); ec.hasNext(); ) {
          // Starting from Double.MAX_VALUE lets the first finite candidate cost replace the
          // initial best.
          bestCost = java.lang.Double.MAX_VALUE;
          bestPath.clear();
          Edge e = ec.edge();
          
          // Run 0 takes only non-self-loops and run 1 only self-loops. When a provider is present,
          // edges it rejects are skipped and keep their existing paths.
          if (((run != 0 || !e.isSelfLoop()) && (run != 1 || e.isSelfLoop()))
              && (affectedEdges == null || affectedEdges.test(e))) {
            source = e.source();
            target = e.target();
            // After expansion every candidate has exactly one side, so each pair fixes one side at
            // each end. For example, two source and three target candidates give six pairs and
            // twelve paths, counting both directions.
            c1 = getPortCandidates(m, e, true);
            c2 = getPortCandidates(m, e, false);
            for (Iterator it1 = c1.iterator(); it1.hasNext(); ) {
              Choice c = (Choice) it1.next();
              for (Iterator it2 = c2.iterator(); it2.hasNext(); ) {
                Choice c3 = (Choice) it2.next();
                NodeList2 nl1 = createPath(m, source, target, c, c3);
                cost = computeCost(e, nl1, c, c3);
                if (cost < bestCost) {
                  bestPath = nl1;
                  bestCost = cost;
                  bestReversed = false;
                }
                
                
                // The same pair is also tried with the path built from the target end, because
                // createPath always starts at its first node and its patterns differ by direction.
                // The cost still takes the ports in source/target order, so port costs match the
                // forward try.
                NodeList2 nl2 = createPath(m, target, source, c3, c);
                cost = computeCost(e, nl2, c, c3);
                if (cost < bestCost) {
                  bestPath = nl2;
                  bestCost = cost;
                  bestReversed = true;
                }
              }
            }
            
            
            // A path is stored only if it has at least two points; otherwise the edge keeps its
            // old path. A path built from the target end is reversed first, so that it starts at
            // the source.
            if (bestPath.size() > 1) {
              if (bestReversed) {
                bestPath.reverse();
              }
              m.setPath(e, bestPath);
              // Inserting the chosen path into both event lists makes every later edge in this
              // loop pay for crossing or overlapping it.
              registerPath(bestPath);
            }
          }
          
          
          ec.next();
        }
        
      }
    }
    
    if(nodeSizesChecked){
      m.removeDataProvider(NODE_SIZE_CHECKED_KEY);
    }
  }

  
  /**
   * The model serves both as the graph that supplies node objects and providers and as the
   * geometry that supplies bounds.
   */
  private void checkNodeSizes(GraphModel m){
    checkNodeSizes(m,m);
  }
  
  
  /**
   * Nodes that the provider under LabelKeys.RouterKeys accepts are checked by checkGroupNodeSize,
   * all others by checkNodeSize. Without that provider every node counts as a regular node. The
   * first offending node ends the loop with an IllegalArgumentException.
   */
  private void checkNodeSizes(DataGraph b, GraphGeometry al){
    CostFunction spnd = b.getDataProvider(LabelKeys.RouterKeys);
    if (spnd == null) {
      spnd = ArcArrayFunction.constant(Boolean.FALSE);
    }

    for (Iterator it = b.nodeObjects(); it.hasNext(); ) {
      Object dj = it.next();
      if (!spnd.test(dj)) {
        checkNodeSize(al, dj);
      } else{
        checkGroupNodeSize(al,dj);
      }
    }
  }

  /**
   * Throws when width or height is exactly zero; negative sizes pass. The method is protected, so
   * a subclass can override it to change which sizes are rejected.
   */
  protected void checkNodeSize(GraphGeometry al, Object dj) throws IllegalArgumentException{
    Bounds b = al.getBounds(dj);
    if (!(b.width() != 0 && b.height() != 0)) {
      throw new IllegalArgumentException("Graph contains nodes with zero width/height. Please enlarge those nodes manually or by using LayoutStage y.layout.MinNodeSizeStage.");
    }
  }
  
  /**
   * Applies the same zero-size rule as checkNodeSize, with its own message, to nodes the
   * RouterKeys provider accepts.
   */
  protected void checkGroupNodeSize(GraphGeometry al, Object dj) throws IllegalArgumentException{
    Bounds b = al.getBounds(dj);
    if (!(b.width() != 0 && b.height() != 0)) {
      throw new IllegalArgumentException("Graph contains group nodes with zero width/height. Please enlarge those nodes manually or by using LayoutStage y.layout.MinNodeSizeStage.");
    }
  }
  
  
  /**
   * Builds eight positioned candidates, two per side, as offsets from the node center with cost
   * 0.1. Side 1 lies at y = -h/2, side 4 at x = +w/2, side 2 at y = +h/2 and side 8 at x = -w/2,
   * each pair cornerDistance in from the ends of its side. For a 60 by 40 node with cornerDistance
   * 10, side 1 gets (-20, -20) and (20, -20).
   */
  private Collection createPortCandidates(Bounds b) {
    Collection ports = new HashSet();
    /*
     * two port candidates on each of the four node sides, placed
     * cornerDistance away from the corners
     */
    ports.add(Choice.at(-b.width() * 0.5 + cornerDistance, -b.height() * 0.5,
                        1, 0.100));
    ports.add(Choice.at(b.width() * 0.5 - cornerDistance, -b.height() * 0.5,
                        1, 0.100));

    ports.add(Choice.at(b.width() * 0.5, cornerDistance - b.height() * 0.5,
                        4, 0.100));
    ports.add(Choice.at(b.width() * 0.5, b.height() * 0.5 - cornerDistance,
                        4, 0.100));

    ports.add(Choice.at(b.width() * 0.5 - cornerDistance, b.height() * 0.5,
                        2, 0.100));
    ports.add(Choice.at(-b.width() * 0.5 + cornerDistance, b.height() * 0.5,
                        2, 0.100));

    ports.add(Choice.at(-b.width() * 0.5, b.height() * 0.5 - cornerDistance,
                        8, 0.100));
    ports.add(Choice.at(-b.width() * 0.5, -b.height() * 0.5 + cornerDistance,
                        8, 0.100));

    return ports;
  }

  /**
   * Returns false as soon as one segment moves more than 0.1 in both x and y; a bend list with no
   * segments counts as orthogonal.
   */
  private boolean isOrthogonal(BendList bpl) {
    double epsilon = 0.1d;

    for (LabelMath it = bpl.iterator(); it.hasNext(); ) {
      Point3 a = it.segment().start();
      Point3 b = it.segment().end();
      double delta_x = a.x() - b.x();
      double delta_y = a.y() - b.y();
      if ((Math.abs(delta_x) > Math.abs(epsilon)) &&
          (Math.abs(delta_y) > Math.abs(epsilon))) {
        return false;
      }
      it.next();
    }

    return true;
  }

  /**
   * Rebuilds both event lists from scratch. Each node adds an open and a close event to each list,
   * and each segment of an edge the affected-edges provider rejects adds an open/close pair. The
   * lists are sorted and their open counts filled in only at the end.
   */
  private void buildEvents(GraphModel m) { 
    horizontalEvents.clear();
    verticalEvents.clear();
    
    for (NodeIterator nit = m.nodes(); nit.hasNext(); ) {
      Node2 node = nit.node();

      Bounds b = ((GraphModel) node.getGraph()).getNodeGeometry(node);
      
      // first make it vertical
      NodeObject vNodeObject = new NodeObject(node, b.x(), b.y(), b.width(), b.height());
      // Vertical list: the sweep runs along x, opening at the box's left side and closing at its
      // right side, with the y-range as extent. For a box at (10, 20) of size 30 by 40, the events
      // sit at x = 10 and x = 40 and span y 20 to 60.
      SweepEvent vOpen = new SweepEvent(true, b.x(), b.y(), b.y() + b.height(), vNodeObject);
      SweepEvent vClose = new SweepEvent(false, b.x() + b.width(), b.y(), b.y() + b.height(), vNodeObject);
      
      verticalEvents.add(vOpen);
      verticalEvents.add(vClose);
      
      // then horizontal...
      NodeObject hNodeObject = new NodeObject(node, b.y(), b.x(), b.height(), b.width());
      // The horizontal list repeats this with x and y swapped, in a NodeObject built with swapped
      // coordinates, so crossingCost can test horizontal segments with the same code.
      SweepEvent hOpen = new SweepEvent(true, b.y(), b.x(), b.x() + b.width(), hNodeObject);
      SweepEvent hClose = new SweepEvent(false, b.y() + b.height(), b.x(), b.x() + b.width(), hNodeObject);
      
      horizontalEvents.add(hOpen);
      horizontalEvents.add(hClose);
      
      for (EdgeCursor ec = node.edges(); ec.hasNext(); ) {
        Edge e = ec.edge();
        // Only edges that are not being routed become obstacles. With no provider every edge is
        // routed, so no edge segment is added here.
        if (affectedEdges == null || !affectedEdges.test(e)) {
          Point3 lastPoint = null;
          
          // Consecutive bend points form the segments. For each segment, the point with the
          // smaller x opens the vertical-list pair and the point with the smaller y opens the
          // horizontal-list pair.
          for (Iterator it = m.getEdgeBends(e).iterator(); it.hasNext();){
            Point3 currentPoint = (Point3) it.next();

            if (lastPoint != null) {
              Point3 vMin, vMax;
              Point3 hMin, hMax;
              
              if (currentPoint.x() <= lastPoint.x()) {
                vMin = currentPoint;
                vMax = lastPoint;
              } else {
                vMin = lastPoint;
                vMax = currentPoint;
              }
              
              if (currentPoint.y() <= lastPoint.y()) {
                hMin = currentPoint;
                hMax = lastPoint;
              } else {
                hMin = lastPoint;
                hMax = currentPoint;
              }
              
              addEventPair(verticalEvents, vMin.x(), vMin.y(), vMax.x(), vMax.y());
              addEventPair(horizontalEvents, hMin.y(), hMin.x(), hMax.y(), hMax.x());
            }
            
            lastPoint = currentPoint;
          }
          
        }
        ec.next();
      }
      
      
      nit.next();
    }
    
    // Sorting and counting happen once, after all pairs have been appended, because addEventPair
    // appends without keeping the lists in order.
    updateOpenCounts(verticalEvents);
    updateOpenCounts(horizontalEvents);
  }
  
  /**
   * Candidates come from three sources, in order of precedence. The first is the collection
   * returned by the Choice SOURCE_KEY or TARGET_KEY provider. If that provider is absent, a single
   * Choice is built from the LayoutKeys2 port provider's BendFactory. Otherwise the four default
   * sides are used, plus eight positioned candidates for self-loops. A Choice provider that
   * returns null for the edge also leads to the defaults, without the LayoutKeys2 provider being
   * consulted.
   */
  private Collection getPortCandidates(GraphModel m, Edge e, boolean srcSide) {
    CostFunction portMap = null;
    if (srcSide) {
      portMap = m.getDataProvider(Choice.SOURCE_KEY);
    } else {
      portMap = m.getDataProvider(Choice.TARGET_KEY);
    }
    
    Collection oldPorts = null;
    if (portMap != null) {
      oldPorts = (Collection) portMap.get(e);
    } else {
      CostFunction fm = null;
      if (srcSide) {
        fm = m.getDataProvider(LayoutKeys2.SOURCE_PORT_KEY);
      } else {
        fm = m.getDataProvider(LayoutKeys2.TARGET_PORT_KEY);
      }
      if (fm != null) {
        BendFactory bFac = (BendFactory)fm.get(e);
        if (bFac != null) {
          oldPorts = new ArrayList();
          // Sides 1, 2, 4 and 8 stay single sides. 0 or any other mask becomes 15, meaning all
          // four sides, which expandPortCandidates later splits into four candidates.
          int portMask = toPortMask(bFac.sides());
          Choice choice;
          // With an offset, the edge's current start or end offset becomes the fixed port
          // position, and only the side is taken from the mask.
          if (bFac.hasOffset()) {
            Point3 offset;
            if(srcSide){
              offset = m.getEdgeStartOffset(e);
            }else{
              offset = m.getEdgeEndOffset(e);
            }
            choice = Choice.at(offset.x(), offset.y(), portMask);
          }else{
            choice = Choice.sides(portMask);
          }
          oldPorts.add(choice);
        }
      }
      
    }
    
    if (oldPorts == null) {
      // The copy keeps the added self-loop candidates out of the shared defaultPorts list.
      oldPorts = new ArrayList(defaultPorts);
      if (e.isSelfLoop()) {
        // add more port candidates
        Node2 n = srcSide?e.source():e.target();
        Bounds b = m.getBounds(n);
        oldPorts.addAll(createPortCandidates(b));
      }
    } 
    return expandPortCandidates(oldPorts);
  }
  
  private int toPortMask(byte mask) {
    int portMask = 0;
    switch (mask) {
    case 0: portMask = 15; //all four sides
      break;
    case 1: portMask = 1;
      break;
    case 2: portMask = 2;
      break;
    case 4: portMask = 4;
      break;
    case 8: portMask = 8;
      break;
    default: portMask = 15;
    }

    return portMask;
  }
  
  /**
   * Splits each candidate into one candidate per side bit, checked in the order 1, 4, 2, 8,
   * keeping its position and cost. For example, sides 5 with cost 0.3 yield a side-1 and a side-4
   * candidate, both costing 0.3. A candidate with no side bits yields nothing, and an empty result
   * falls back to defaultPorts itself.
   */
  private Collection expandPortCandidates(Collection oldPorts) {
    Collection ports = new ArrayList();
    if (oldPorts == null) {
      ports = defaultPorts;
    } else {
      for (Iterator it = oldPorts.iterator(); it.hasNext(); ) {
        Choice c = (Choice) it.next();
        if ((c.sides() & 1) == 1) {
          if(c.hasPosition()){
            ports.add(Choice.at(c.x(),c.y(),1,c.cost()));
          }else{
            ports.add(Choice.sides(1,c.cost()));
          }
        }
        if ((c.sides() & 4) == 4) {
          if(c.hasPosition()){
            ports.add(Choice.at(c.x(),c.y(),4,c.cost()));
          }else{
            ports.add(Choice.sides(4,c.cost()));
          }
        }
        if ((c.sides() & 2) == 2) {
          if(c.hasPosition()){
            ports.add(Choice.at(c.x(),c.y(),2,c.cost()));
          }else{
            ports.add(Choice.sides(2,c.cost()));
          }
        }
        if ((c.sides() & 8) == 8) {
          if(c.hasPosition()){
            ports.add(Choice.at(c.x(),c.y(),8,c.cost()));
          }else{
            ports.add(Choice.sides(8,c.cost()));
          }
        }
      }
    }
    if (ports.isEmpty()) {
      ports = defaultPorts;
    }
    return ports;
  }

  /**
   * Builds one orthogonal path from srcNode's port to tgtNode's port. Segments are appended by the
   * add*Segment helpers, each starting at the path's last point. Ports without a position are
   * centered on their side, shifted onto the grid when the grid is enabled.
   */
  private NodeList2 createPath(GraphModel m,
      Node2 srcNode, Node2 tgtNode,
      Choice srcChoice, Choice tgtChoice) {
    
    Choice choice1 = srcChoice;
    Choice choice2 = tgtChoice;

    NodeList2 nl = new NodeList2(); //new path
    Bounds b1 = m.getBounds(srcNode);
    Bounds b2 = m.getBounds(tgtNode);

    //the path is computed as if the source port were on side 1: bounds,
    //grid offset and target side are rotated accordingly and the finished
    //path is transformed back at the end

    //calculate 2x2 transformation matrix

    double[] trans = new double[] { 1, 0, 0, 1 };

    // trans maps port offsets into the rotated frame as (x*t0 + y*t2, x*t1 + y*t3) and maps path
    // points back as (x*t0 + y*t1, x*t2 + y*t3), its transpose, which inverts a rotation. For side
    // 4, trans is (0, -1, 1, 0): a right-side offset (w/2, 0) becomes (0, -w/2) on the top side
    // and maps back to (w/2, 0).
    int scChoicePosition = choice1.sides();
    int tcChoicePosition = tgtChoice.sides();
    
    switch(scChoicePosition) {
    case 2:
      trans[0] = -1;
      trans[1] = 0;
      trans[2] = 0;
      trans[3] = -1;
      break;
    case 4:
      trans[0] = 0;
      trans[1] = -1;
      trans[2] = 1;
      trans[3] = 0;
      break;
    case 8:
      trans[0] = 0;
      trans[1] = 1;
      trans[2] = -1;
      trans[3] = 0;
      break;
    default:
      //no rotation
    }

    // Each case moves the boxes the way trans moves points: side 4 maps (x, y) to (y, -x), side 2
    // to (-x, -y) and side 8 to (-y, x). Because a box flips, its new corner is taken from the
    // opposite edge; for side 4, for example, the new x is y and the new y is -(x + width), with
    // width and height swapped. The target side is shifted three, two or one steps respectively.
    switch (scChoicePosition) {
    case 4:
      b1 = new RotatedBounds(b1.y(),
          -(b1.x() + b1.width()), b1.height(), b1.width());
      b2 = new RotatedBounds(b2.y(),
          -(b2.x() + b2.width()), b2.height(), b2.width());
      gridOffset = new Point3(gridOrigin.y(), -gridOrigin.x());
      tcChoicePosition = rotatePortMask(tcChoicePosition, ROTATION_2);
      break;
    case 2:
      b1 = new RotatedBounds(-(b1.x() + b1.width()),
          -(b1.y() + b1.height()), b1.width(), b1.height());
      b2 = new RotatedBounds(-(b2.x() + b2.width()),
          -(b2.y() + b2.height()), b2.width(), b2.height());
      gridOffset = new Point3(-gridOrigin.x(), -gridOrigin.y());
      tcChoicePosition = rotatePortMask(tcChoicePosition, ROTATION_1);
      break;
    case 8:
      b1 = new RotatedBounds(-(b1.y() + b1.height()),
          b1.x(), b1.height(), b1.width());
      b2 = new RotatedBounds(-(b2.y() + b2.height()),
          b2.x(), b2.height(), b2.width());
      gridOffset = new Point3(-gridOrigin.y(), gridOrigin.x());
      tcChoicePosition = rotatePortMask(tcChoicePosition, ROTATION_0);
      break;
    default:
      // Side 1 needs no rotation, so the grid origin is used unchanged.
      gridOffset = gridOrigin;
    }

    //place ports without a position on their side, rotate given positions

    if(!srcChoice.hasPosition()){
      // In the rotated frame the source port always lies on side 1, so an unpositioned source port
      // goes to the center of the top side, nudged onto the grid when the grid is enabled.
      choice1 = offsetPort(choice1, b1, 1);
    }else{
     // A given position is an offset from the box center and is rotated like the boxes.
     choice1 = Choice.at(choice1.x()*trans[0]+choice1.y()*trans[2],
                         choice1.x()*trans[1]+choice1.y()*trans[3],
                         choice1.sides(),
                         choice1.cost());
    }
    if(!tgtChoice.hasPosition()){
      // The target's side in the rotated frame is tcChoicePosition, not the side stored in the
      // Choice.
      choice2 = offsetPort(choice2, b2, tcChoicePosition);
    }else{
      choice2 = Choice.at(choice2.x()*trans[0]+choice2.y()*trans[2],
                          choice2.x()*trans[1]+choice2.y()*trans[3],
                          choice2.sides(),
                          choice2.cost());
    }

    //self-loop or relative position of the source and target node

    byte position;

    // The identity check also catches the path built from the target end of a self-loop, because
    // both arguments are then the same node.
    if(srcNode == tgtNode){//a self-loop
      position = ANGLE_8;
    }else{
      position = determineDirection(b1, b2);
    }

    //centers of both (rotated) nodes
    double p1x = b1.x() + 0.5d * b1.width();
    double p1y = b1.y() + 0.5d * b1.height();
    double p2x = b2.x() + 0.5d * b2.width();
    double p2y = b2.y() + 0.5d * b2.height();

    // sx, sy and tx, ty are the absolute port points in the rotated frame. The path starts at the
    // source port, and the closing segments are measured from lastX and lastY toward tx and ty.
    double sx = p1x + choice1.x();
    double sy = p1y + choice1.y();
    double tx = p2x + choice2.x();
    double ty = p2y + choice2.y();

    nl.add(new Point3(p1x + choice1.x(), p1y + choice1.y()));

    // Up means smaller y here. The source port faces up in this frame, and the first segment of
    // every pattern below goes up.
    switch(position){
    // Target box below with overlapping x-ranges. bd1 and bd2 are the distances from the port to
    // the right edges of the source and target boxes, and the detours pass on the right.
    case ANGLE_0: {
      double bd1 = b1.x() + b1.width() - sx;
      double bd2 = b2.x() + b2.width() - sx;
      double dx12 = tx - sx;
      double vciL = b1.y() + b1.height(); //lower bound
      double vciU = b2.y(); //upper bound
      double vci = gridEnabled ? snapToGrid(b1.y()+b1.height() + cornerDistance, true, true) : b1.y() + b1.height() + cornerDistance; //channel between the nodes, roughly placed
      switch(tcChoicePosition){
      case 1:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);
        // The target port lies more than cornerDistance to the right of the source box, so one leg
        // right above the source box and a straight drop reach it.
        if(dx12 > bd1 + cornerDistance){
          addRightSegment(nl, dx12, false);
          addDownSegment(nl, ty - lastY(nl), false);
        } else {
          addRightSegment(nl, bd1 + cornerDistance, true);

          // For example, with source bottom 100, target top 130 and cornerDistance 10, vci 110
          // leaves gaps of 10 and 20, so the leg runs at 110. With target top 115 it runs midway,
          // at 107.5.
          if(hasRoom(vciL, vciU, vci)){
            addDownSegment(nl, b1.y() + b1.height() + cornerDistance - lastY(nl), true);
          } else { //no room for the channel: run midway between the nodes
            double h = b2.y() - (b1.y() + b1.height());
            addDownSegment(nl, b1.y() + b1.height() + 0.5d * h - lastY(nl), false);
          }

          addLeftSegment(nl, lastX(nl) - tx, false);
          addDownSegment(nl, ty - lastY(nl), false);
        }
        break;
      case 2:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);

        // The target faces down. The detour passes right of whichever box reaches further right,
        // goes cornerDistance below the target box and comes up into its port.
        if(bd2 > bd1){
          addRightSegment(nl, bd2 + cornerDistance, true);
        } else {
          addRightSegment(nl, bd1 + cornerDistance, true);
        }

        addDownSegment(nl, b2.y() + b2.height() + cornerDistance - lastY(nl), true);
        addLeftSegment(nl, lastX(nl) - tx, false);
        addUpSegment(nl, lastY(nl) - ty, false);
        break;
      case 4:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);
        addRightSegment(nl, Math.max(bd2, bd1) + cornerDistance, true);
        addDownSegment(nl, ty - lastY(nl), false);
        addLeftSegment(nl, lastX(nl) - tx, false);
        break;
      case 8:
        // The target faces left. After passing below the target box, the path swings
        // cornerDistance left of it and enters from the left.
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);

        if(bd2 > bd1){
          addRightSegment(nl, bd2 + cornerDistance, true);
        } else {
          addRightSegment(nl, bd1 + cornerDistance, true);
        }

        addDownSegment(nl, b2.y() + b2.height() + cornerDistance - lastY(nl), true);
        addLeftSegment(nl, lastX(nl) - b2.x() + cornerDistance, true);
        addUpSegment(nl, lastY(nl) - ty, false);
        addRightSegment(nl, tx - lastX(nl), false);
        break;
      default:
      }
      break;
    }
    // Target box above with overlapping x-ranges.
    case ANGLE_1: {
      boolean b1x_left = sx < b2.x();
      boolean b2x_right = sx > b2.x() + b2.width();

      switch(tcChoicePosition){
      case 1:
        // If the port lies left or right of the target box, the path rises above the target box's
        // top and goes across. Otherwise it climbs past the target box's right side.
        if(b1x_left){
          addUpSegment(nl, sy - b2.y() + cornerDistance, true);
          addRightSegment(nl, tx - sx, false);
        } else
        if(b2x_right){
          addUpSegment(nl, sy - b2.y() + cornerDistance, true);
          addLeftSegment(nl, sx - tx, false);
        } else {
          addUpSegment(nl, sy - b1.y() + cornerDistance, true);
          addRightSegment(nl, b2.x() + b2.width() - sx + cornerDistance, true);
          // Without snapping, this rise ends cornerDistance above the target box top, starting
          // from cornerDistance above the source box.
          addUpSegment(nl, b1.y() - b2.y(), true);
          addLeftSegment(nl, lastX(nl) - tx, false);
        }
        addDownSegment(nl, ty - lastY(nl), false);
        break;
      case 2:
        // startXmax and startXmin bound the x-range both boxes share, and startXmid is its middle.
        // For example, source x 0 to 100 and target x 40 to 140 give 40, 100 and 70.
        double startXmax = b1.x();
        if(b2.x() > b1.x()){
          startXmax = b2.x();
        }
        double startXmin = b2.x() + b2.width();
        if(b1.x() + b1.width() < b2.x() + b2.width()){
          startXmin = b1.x() + b1.width();
        }
        
        double startXmid = startXmax + 0.5d * (startXmin - startXmax);
        
        if(srcChoice.hasPosition() && tgtChoice.hasPosition()){
          // With both ports positioned, the path is one vertical segment when their x agree within
          // EPSILON; otherwise it steps over the source box.
          if(Math.abs(sx-tx) < EPSILON){//can align edges
            addUpSegment(nl, sy-ty, false);
          } else {
            addUpSegment(nl, sy - b1.y() + cornerDistance, true);
            addRightSegment(nl, tx - sx, false);
            addUpSegment(nl, lastY(nl) - ty, false);
          }
        } else if(srcChoice.hasPosition()){
          if(sx >= startXmax && sx <= startXmin){//can align edges
            addUpSegment(nl, sy-ty, false);
          } else {
            addUpSegment(nl, sy - b1.y() + cornerDistance, true);
            addRightSegment(nl, startXmid - sx, false);
            addUpSegment(nl, b1.y() - ty - cornerDistance, false);
          }
        } else if(tgtChoice.hasPosition()){
          if(tx >= startXmax && tx <= startXmin){//can align edges
            // The start point is replaced by a point on the source box's top edge at tx, so the
            // path is one straight segment.
            nl.clear();
            nl.add(new Point3(tx, b1.y()));
            addUpSegment(nl, sy-ty, false);
          } else {
            addUpSegment(nl, sy - b1.y() + cornerDistance, true);
            addRightSegment(nl, tx - sx, false);
            addUpSegment(nl, b1.y() - ty - cornerDistance, false);
          }
        } else {
          // With neither port positioned, the start point is replaced by the middle of the shared
          // range on the source box's top edge, and one segment runs up to the target box's bottom
          // edge.
          nl.clear();
          nl.add(new Point3(startXmid, b1.y()));
          addUpSegment(nl, b1.y() - (b2.y() + b2.height()), false);
        }
        break;
      case 4:
        // If the source port lies right of the target box, an L shape up to the port's y and then
        // left suffices. Otherwise the path goes around the target box's right side.
        if(b2x_right){
          addUpSegment(nl, sy - ty, false);
          addLeftSegment(nl, sx - tx, false);
        } else {
          addUpSegment(nl, sy - b1.y() + cornerDistance, true);
          addRightSegment(nl, b2.x() + b2.width() - sx + cornerDistance, true);
          addUpSegment(nl, lastY(nl) - ty, false);
          addLeftSegment(nl, lastX(nl) - tx, false);
        }
        break;
      case 8:
        // If the source port lies left of the target box, an L shape up and then right suffices.
        // Otherwise the path goes around the target box's left side.
        if(b1x_left){
          addUpSegment(nl, sy - ty, false);
          addRightSegment(nl, tx - sx, false);
        } else {
          addUpSegment(nl, sy - b1.y() + cornerDistance, true);
          addLeftSegment(nl, sx - b2.x() + cornerDistance, true);
          addUpSegment(nl, lastY(nl) - ty, false);
          addRightSegment(nl, tx - lastX(nl), false);
        }
        break;
      default:
      }
      break;
    }
    // Target box to the right with overlapping y-ranges. hci is a column between the boxes,
    // snapped toward the target.
    case ANGLE_2: {
      double dy1 = sy - b1.y();
      double dy2 = sy - b2.y();
      double dy12 = sy - ty;
      double hciR = b1.x() + b1.width(); //right bound
      double hciL = b2.x(); //left bound
      double hci = gridEnabled ? snapToGrid(b1.x()+b1.width() + cornerDistance, true, true) : b1.x() + b1.width() + cornerDistance; //channel between the nodes, roughly placed
      switch(tcChoicePosition){
      case 1:
        // dy1 > dy2 means the source box top is higher, so the first rise clears the higher of the
        // two tops.
        if(dy1 > dy2){
          addUpSegment(nl, sy - b1.y() + cornerDistance, true);
        } else {
          addUpSegment(nl, sy - b2.y() + cornerDistance, true);
        }
        addRightSegment(nl, tx - sx, false);
        addDownSegment(nl, ty - lastY(nl), false);
        break;
      case 2:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);

        // With room between the boxes, the path drops in that gap to below the target box and
        // comes up. Otherwise it goes around the source box's left side and under the lower of the
        // two bottoms.
        if(hasRoom(hciR, hciL, hci)){
          addRightSegment(nl, b1.x() + b1.width() - sx + cornerDistance, true);
          addDownSegment(nl, b2.y() + b2.height() + cornerDistance - lastY(nl), true);
          addRightSegment(nl, tx - lastX(nl), false);
          addUpSegment(nl, lastY(nl) - ty, false);
        } else { //no room for the channel: pass the source node on the left
          addLeftSegment(nl, sx - b1.x() + cornerDistance, true);
          if(b1.y() + b1.height() + cornerDistance > b2.y() + b2.height()){
            addDownSegment(nl, b1.y() + b1.height() + cornerDistance - lastY(nl), true);
          } else {
            addDownSegment(nl, b2.y() + b2.height() + cornerDistance - lastY(nl), true);
          }
          addRightSegment(nl, tx - lastX(nl), false);
          addUpSegment(nl, lastY(nl) - ty, false);
        }
        break;
      case 4:
        if(dy1 > dy2){
          addUpSegment(nl, sy - b1.y() + cornerDistance, true);
        } else {
          addUpSegment(nl, sy - b2.y() + cornerDistance, true);
        }
        addRightSegment(nl, b2.x() + b2.width() - sx + cornerDistance, true);
        addDownSegment(nl, ty - lastY(nl), false);
        addLeftSegment(nl, lastX(nl) - tx, false);
        break;
      case 8:
        // If the target port lies at least cornerDistance above the source box top, an L shape
        // suffices. Otherwise the path rises, crosses in the gap column or midway between the
        // boxes, drops to the port's y and enters from the left.
        if(dy12 >= dy1 + cornerDistance){
          addUpSegment(nl, dy12, false);
          addRightSegment(nl, tx - sx, false);
        } else {
          addUpSegment(nl, dy1 + cornerDistance, true);
          if(hasRoom(hciR, hciL, hci)){
            addRightSegment(nl, b1.x() + b1.width() + cornerDistance - lastX(nl), true);
          } else { //no room for the channel: run midway between the nodes
            double w = b2.x() - (b1.x() + b1.width());
            addRightSegment(nl, b2.x() - 0.5d * w - lastX(nl), false);
          }
          addDownSegment(nl, ty - lastY(nl), false);
          addRightSegment(nl, tx - lastX(nl), false);
        }
        break;
      default:
      }
      break;
    }
    // Mirror image of ANGLE_2 with the target box to the left. The gap column hci is rounded down,
    // away from the source box.
    case ANGLE_3: {
      double dy1 = sy - b1.y();
      double dy2 = sy - b2.y();
      double dy12 = sy - ty;
      double hciL = b2.x() + b2.width(); //left bound
      double hciR = b1.x(); //right bound
      double hci = gridEnabled ? snapToGrid(b1.x() - cornerDistance, false, true) : b1.x() - cornerDistance; //channel between the nodes, roughly placed
      switch(tcChoicePosition){
      case 1:
        if(dy1 > dy2){
          addUpSegment(nl, sy - b1.y() + cornerDistance, true);
        } else {
          addUpSegment(nl, sy - b2.y() + cornerDistance, true);
        }
        addLeftSegment(nl, sx - tx, false);
        addDownSegment(nl, ty - lastY(nl), false);
        break;
      case 2:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);

        // With room, the path drops in the gap left of the source box. Otherwise it goes around
        // the source box's right side and under the boxes.
        if(hasRoom(hciL, hciR, hci)){
          addLeftSegment(nl, sx - b1.x() + cornerDistance, true);
          addDownSegment(nl, b2.y() + b2.height() + cornerDistance - lastY(nl), true);
          addLeftSegment(nl, lastX(nl) - tx, false);
          addUpSegment(nl, lastY(nl) - ty, false);
        } else { //no room for the channel: pass the source node on the right
          addRightSegment(nl, b1.x() + b1.width() - sx + cornerDistance, true);
          if(b1.y() + b1.height() + cornerDistance > b2.y() + b2.height()){
            addDownSegment(nl, b1.y() + b1.height() + cornerDistance - lastY(nl), true);
            addLeftSegment(nl, lastX(nl) - tx, false);
            addUpSegment(nl, lastY(nl) - ty, false);
          } else {
            addDownSegment(nl, b2.y() + b2.height() - lastY(nl), true);
            addLeftSegment(nl, lastX(nl) - tx, false);
            addUpSegment(nl, lastY(nl) - ty, false);
          }
        }
        break;
      case 4:
        // If the target port lies at least cornerDistance above the source box top, an L shape up
        // and left suffices. Otherwise the path crosses in the gap or midway between the boxes.
        if(dy12 >= dy1 + cornerDistance){
          addUpSegment(nl, dy12, false);
          addLeftSegment(nl, sx - tx, false);
        } else {
          addUpSegment(nl, dy1 + cornerDistance, true);
          if(hasRoom(hciL, hciR, hci)){
            addLeftSegment(nl, sx - b1.x() + cornerDistance, true);
          } else { //no room for the channel: run midway between the nodes
            double w = b1.x() - (b2.x() + b2.width());
            addLeftSegment(nl, sx - (b2.x() + b2.width()) - 0.5d * w, false);
          }
          addDownSegment(nl, ty - lastY(nl), false);
          addLeftSegment(nl, lastX(nl) - tx, false);
        }
        break;
      case 8:
        if(dy1 > dy2){
          addUpSegment(nl, sy - b1.y() + cornerDistance, true);
        } else {
          addUpSegment(nl, sy - b2.y() + cornerDistance, true);
        }
        addLeftSegment(nl, sx - b2.x() + cornerDistance, true);
        addDownSegment(nl, ty - lastY(nl), false);
        addRightSegment(nl, tx - lastX(nl), false);
        break;
      default:
      }
      break;
    }
    // Target box right and below, separated on both axes. vci is a column just right of the source
    // box.
    case ANGLE_4: {
      double b1w = b1.x() + b1.width();
      double b2x = b2.x();
      double vci;
      if (gridEnabled) {
         vci = snapToGrid(b1.x()+b1.width() + cornerDistance, true, true);
      } else {
         vci = b1.x() + b1.width() + cornerDistance;
      }
      switch(tcChoicePosition){
      case 1:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);
        addRightSegment(nl, tx - sx, false);
        addDownSegment(nl, ty - lastY(nl), false);
        break;
      case 2:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);
        // When that column fits before the target box, the path drops there to below the target
        // and goes right. Otherwise it passes the target box's right side and comes back left;
        // both variants end with a rise into the port.
        if (hasRoom(b1w, b2x, vci)) {
           addRightSegment(nl, b1.x() + b1.width() + cornerDistance - sx, true);
           addDownSegment(nl, b2.y() + b2.height() + cornerDistance - lastY(nl), true);
           addRightSegment(nl, tx - lastX(nl), false);
        } else {
           addRightSegment(nl, b2.x() + b2.width() + cornerDistance - sx, true);
           addDownSegment(nl, b2.y() + b2.height() + cornerDistance - lastY(nl), true);
           addLeftSegment(nl, lastX(nl) - tx, false);
        }
        addUpSegment(nl, lastY(nl) - ty, false);
        break;
      case 4:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);
        addRightSegment(nl, b2.x() + b2.width() - sx + cornerDistance, true);
        addDownSegment(nl, ty - lastY(nl), false);
        addLeftSegment(nl, lastX(nl) - tx, false);
        break;
      case 8:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);
        // The vertical leg runs in the gap column when it fits, else around the source box's left
        // side; either way the path then drops to the port's y and enters from the left.
        if (hasRoom(b1w, b2x, vci)) {
           addRightSegment(nl, b1.x() + b1.width() + cornerDistance - sx, true);
        } else {
           addLeftSegment(nl, sx - b1.x() + cornerDistance, true);
        }
        addDownSegment(nl, ty - lastY(nl), false);
        addRightSegment(nl, tx - lastX(nl), false);
        break;
      default:
      }
      break;
    }
    // Target box left and below, separated on both axes. hci2 is a column just left of the source
    // box.
    case ANGLE_5: {
      double b2r = b2.x() + b2.width();
      double b1x = b1.x();
      double hci2;
      if (gridEnabled){
         hci2 = snapToGrid(b1.x() - cornerDistance, false, true);
      } else {
         hci2 =  b1.x() - cornerDistance;
      }
      switch(tcChoicePosition){
      case 1:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);
        addLeftSegment(nl, sx - tx, false);
        addDownSegment(nl, ty - lastY(nl), false);
        break;
      case 2:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);

        // With room between target right and source left, the path passes the source box on the
        // left. Otherwise it goes around the source box's right side; both variants then go below
        // the target box and come up.
        if(hasRoom(b2r, b1x, hci2)){
          addLeftSegment(nl, sx - b1.x() + cornerDistance, true);
          addDownSegment(nl, cornerDistance + b2.y() + b2.height() - lastY(nl), true);
          addLeftSegment(nl, lastX(nl) - tx, false);
          addUpSegment(nl, lastY(nl) - ty, false);
        } else {
          addRightSegment(nl, b1.x() + b1.width() - sx + cornerDistance, true);
          addDownSegment(nl, cornerDistance + b2.y() + b2.height() - lastY(nl), true);
          addLeftSegment(nl, lastX(nl) - tx, false);
          addUpSegment(nl, lastY(nl) - ty, false);
        }
        break;
      case 4:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);

        if(hasRoom(b2r, b1x, hci2)){
          addLeftSegment(nl, sx - b1.x() + cornerDistance, true);
        } else {
          addRightSegment(nl, b1.x() + b1.width() - sx + cornerDistance, true);
        }
        addDownSegment(nl, ty - lastY(nl), false);
        addLeftSegment(nl, lastX(nl) - tx, false);
        break;
      case 8:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);
        addLeftSegment(nl, sx - b2.x() + cornerDistance, true);
        addDownSegment(nl, ty - lastY(nl), false);
        addRightSegment(nl, tx - lastX(nl), false);
        break;
      default:
      }
      break;
    }
    // Target box right and above, separated on both axes. vci2 is a row just above the source box,
    // so hasRoom needs a gap of twice cornerDistance between the target bottom and the source top.
    case ANGLE_6: {
      double b2b = b2.y() + b2.height();
      double b1y = b1.y();
      double vci2;
      if (gridEnabled){
         vci2 = snapToGrid(b1.y() - cornerDistance, false, false);
      } else {
         vci2 = b1.y() - cornerDistance;
      }
      switch(tcChoicePosition){
      case 1:
        addUpSegment(nl, sy - b2.y() + cornerDistance, true);
        addRightSegment(nl, tx - sx, false);
        addDownSegment(nl, ty - lastY(nl), false);
        break;
      case 2:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);

        // With that row free, a step right and up reaches the bottom-facing port. Otherwise the
        // path loops around the source box's left side and bottom before coming up.
        if(hasRoom(b2b, b1y, vci2)){
          addRightSegment(nl, tx - sx, false);
          addUpSegment(nl, lastY(nl) - ty, false);
        } else {
          addLeftSegment(nl, sx - b1.x() + cornerDistance, true);
          addDownSegment(nl, b1.y() + b1.height() + cornerDistance - lastY(nl), true);
          addRightSegment(nl, tx - lastX(nl), false);
          addUpSegment(nl, lastY(nl) - ty, false);
        }
        break;
      case 4:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);

        // Without room, the path loops around the source box, passes cornerDistance beyond the
        // target box's right side and rises; both variants end with a leg left into the port.
        if(hasRoom(b2b, b1y, vci2)){
          addRightSegment(nl, b2.x() + b2.width() - sx + cornerDistance, true);
          addUpSegment(nl, lastY(nl) - ty, false);
        } else {
          addLeftSegment(nl, sx - b1.x() + cornerDistance, true);
          addDownSegment(nl, b1.y() + b1.height() + cornerDistance - lastY(nl), true);
          addRightSegment(nl, b2.x() + b2.width() + cornerDistance - lastX(nl), true);
          addUpSegment(nl, lastY(nl) - ty, false);
        }
        addLeftSegment(nl, lastX(nl) - tx, false);
        break;
      case 8:
        // The target faces left and lies right-above, so an L shape up to the port's y and then
        // right reaches it.
        addUpSegment(nl, sy - ty, false);
        addRightSegment(nl, tx - sx, false);
        break;
      default:
      }
      break;
    }
    // Mirror image of ANGLE_6 with the target box left and above.
    case ANGLE_7: {
      double b2b = b2.y() + b2.height();
      double b1y = b1.y();
      double vci2;
      if (gridEnabled){
         vci2 = snapToGrid(b1.y() - cornerDistance, false, false);
      } else {
         vci2 = b1.y() - cornerDistance;
      }
      switch(tcChoicePosition){
      case 1:
        addUpSegment(nl, sy - b2.y() + cornerDistance, true);
        addLeftSegment(nl, sx - tx, false);
        addDownSegment(nl, ty - lastY(nl), false);
        break;
      case 2:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);

        if(hasRoom(b2b, b1y, vci2)){
          addLeftSegment(nl, sx - tx, false);
          addUpSegment(nl, lastY(nl) - ty, false);
        } else {
          addRightSegment(nl, b1.x() + b1.width() + cornerDistance - lastX(nl), true);
          addDownSegment(nl, b1.y() + b1.height() + cornerDistance - lastY(nl), true);
          addLeftSegment(nl, lastX(nl) - tx, false);
          addUpSegment(nl, lastY(nl) - ty, false);
        }
        break;
      case 4:
        // The target faces right and lies left-above, so an L shape up and then left reaches it.
        addUpSegment(nl, sy - ty, false);
        addLeftSegment(nl, sx - tx, false);
        break;
      case 8:
        addUpSegment(nl, sy - b1.y() + cornerDistance, true);

        if(hasRoom(b2b, b1y, vci2)){
          addLeftSegment(nl, sx - b2.x() + cornerDistance, true);
          addUpSegment(nl, lastY(nl) - ty, false);
        } else {
          addRightSegment(nl, b1.x() + b1.width() - sx + cornerDistance, true);
          addDownSegment(nl, b1.y() + b1.height() + cornerDistance - lastY(nl), true);
          addLeftSegment(nl, lastX(nl) - b2.x() + cornerDistance, true);
          addUpSegment(nl, lastY(nl) - ty, false);
        }

        addRightSegment(nl, tx - lastX(nl), false);
        break;
      default:
      }
      break;
    }
    // len, half the node's shorter side, takes the place of cornerDistance as the loop's
    // clearance; for example, a 60 by 40 node gives len 20.
    case ANGLE_8: {
      //draw a loop around the node
      double len = Math.min(b1.height(),b1.width())/2;

      addUpSegment(nl, sy - b1.y() + len, true);
      switch (tcChoicePosition) {
      case 1 :
        double lx1 = sx - tx;
        // lx1 is zero when both ports share an x; the leg then ends at the node's left edge
        // coordinate b1.x instead.
        if (lx1 != 0){//loop at the same corner
          addLeftSegment(nl, lx1, false);
        }else{ //loop the other way around the node
          addLeftSegment(nl, sx - b1.x(), false);
        }
        addDownSegment(nl, ty - lastY(nl), false);
        break;
      case 2 :
        // A bottom port is reached over the left side and under the node, each len outside the
        // box.
        double ax = sx - b1.x() + len;
        addLeftSegment(nl, ax, true);
        addDownSegment(nl, b1.y() + b1.height() + len - lastY(nl), true);
        addRightSegment(nl, tx - lastX(nl), false);
        addUpSegment(nl, lastY(nl) - ty, false);
        break;
      case 4 :
        double rx1 = b1.x() + b1.width() - sx + len;
        addRightSegment(nl, rx1, true);
        addDownSegment(nl, ty - lastY(nl), false);
        addLeftSegment(nl, lastX(nl) - tx, false);
        break;
      case 8 :
        double ex1 = sx - b1.x() + len;
        addLeftSegment(nl, ex1, true);
        addDownSegment(nl, ty - lastY(nl), false);
        addRightSegment(nl, tx - lastX(nl), false);
        break;
      default:
      }
      
      break;
    }
    default:
      break;
    }
    
    //transform the path back according to the source port side
    for (ListCell c = nl.first(); c != null; c = c.next()) { 
      Point3 p = (Point3) c.value();
      // Applies the transpose of trans, undoing the rotation that was applied to ports and boxes;
      // for side 1, trans is the identity and points are unchanged.
      c.setValue(new Point3(p.x*trans[0] + p.y*trans[1], p.x*trans[2] + p.y*trans[3]));
    }

    return nl;
  }

  /**
   * Default cost function that combines all other cost functions.
   * Takes an edge, its path and the selected (source) and (target)
   * port candidates as parameters. The length cost is only used for
   * regular edges, the self-loop cost only for self-loops.
   */
  protected double computeCost(Edge e, NodeList2 nl, Choice sc, Choice tc) {
    // Each part is a protected method and can be overridden on its own. For a regular edge
    // selfLoopCost would be zero anyway, since its condition requires source == target.
    double lenCost = lengthCost(e, nl, sc, tc); //Cost method 1
    double bdCost = bendCost(e, nl, sc, tc); //Cost method 2
    double crCost = crossingCost(e, nl, sc, tc); //Cost method 3
    double slCost = selfLoopCost(e, nl, sc, tc); //Cost method 4
    double pCost = getPortCost(e, nl, sc, tc); //Cost method 5

    if(e.isSelfLoop()){
      return bdCost + crCost + slCost + pCost;
    }else{
      return lenCost + bdCost + crCost + pCost;
    }
  }
  
  /**
   * Cost method 5.
   * Calculates a cost value from the port candidates.
   */
  protected double getPortCost(Edge e, NodeList2 nl, Choice sc, Choice tc) {
    // Adds the costs stored in the two candidates, for example 0.1 + 0.1 for two candidates from
    // createPortCandidates.
    return sc.cost() + tc.cost();
  }
  
  /**
   * Cost method 2.
   * Calculates a cost value for bends.
   * Result: the more bends, the higher gets the value (e.g. 4 bends > 2 bends)
   */
  protected double bendCost(Edge e, NodeList2 nl, Choice sc, Choice tc) {
    // Points minus the two ends are the bends. A 4-point path has 2 bends and costs 2.0 with the
    // default penalty; a straight 2-point path costs 0.
    return this.bendPenalty * (nl.size() - 2);
  }
  
  /**
   * Cost method 4.
   * Calculates a cost value for self-loops whose ports lie on the same
   * node side.
   */
  protected double selfLoopCost(Edge e, NodeList2 nl, Choice sc, Choice tc) {
    double result = 0;
    // Both candidates share a side, so the loop leaves and re-enters through the same side.
    if(sc.sides() == tc.sides() && e.source() == e.target()){
      //plus one makes this cost higher than a single bend
      result = this.bendPenalty+1; 
    }
    
    return result;
  }

  /**
   * Cost method 1.
   * Calculates a cost value from the length of the path. A shorter
   * path gets a lower value, which stays below 1.
   */
  protected double lengthCost(Edge e, NodeList2 nl, Choice sc, Choice tc) {
    double distance = 0.0d;

    Point3 lastPoint = null;
    for (Iterator it = nl.iterator(); it.hasNext(); ) {
      Point3 currentPoint = (Point3) it.next();

      if (lastPoint != null) {
        distance += lastPoint.distanceTo(currentPoint);
      }

      lastPoint = currentPoint;
    }
    // Length maps to 1 - 1/length: 50 gives 0.98 and 200 gives 0.995. For lengths of at least 1
    // the value lies in [0, 1), so with the default bend penalty of 1 one extra bend outweighs any
    // length difference. A zero-length path scores 0.
    return distance > 0 ? 1 - (1 / distance) : 0.0d;
  }

  /**
   * Cost method 3.
   * Calculates a cost value from the node and edge crossings.
   * Result: The less crossings, the better.
   */
  protected double crossingCost(Edge e, NodeList2 nl, Choice sc, Choice tc) {
    double cost = 0.0d;
    // With all three penalties zero no crossing can cost anything, so the sweep queries are
    // skipped.
    if(getCrossingPenalty() == 0 && getSharedPenalty() == 0 && getNodeCrossingPenalty() == 0){
      return cost;
    }
    
    //traverse all segments of that path
    Point3 lastPoint = null;
    for (Iterator it = nl.iterator(); it.hasNext(); ) {
      Point3 currentPoint = (Point3) it.next();

      if (lastPoint != null) {
        // A fresh stamp for each segment keeps close marks from the previous query from hiding
        // objects in this one.
        sweepStamp++;

        if (Math.abs(currentPoint.x() - lastPoint.x()) <= EPSILON) {
          //vertical segment
          cost = addCrossings(e, cost, verticalEvents, currentPoint.x(), Math.min(currentPoint.y(), lastPoint.y()), Math.max(currentPoint.y(), lastPoint.y()));
        } else {
          if (Math.abs(currentPoint.y() - lastPoint.y()) <= EPSILON) {
            //horizontal segment
            cost = addCrossings(e, cost, horizontalEvents, currentPoint.y(), Math.min(currentPoint.x(), lastPoint.x()), Math.max(currentPoint.x(), lastPoint.x()));
          } else {
            // Any candidate path with a segment that is neither vertical nor horizontal within
            // EPSILON aborts routing with this exception.
            throw new IllegalStateException("Edge is not routed orthogonally!");
          }
        }
      }

      lastPoint = currentPoint;
    }

    return cost;

    
  }
  
  /**
   * Scans backward from the last event at or before the position. An open event whose object is
   * not yet marked belongs to an object spanning the position and is charged. A close event marks
   * its object, so that object's earlier open event is skipped. The scan stops once the start
   * event's openEventCount objects have been charged, or at the start of the list.
   */
  private double addCrossings(Edge segmentEdge, double cost, List events, double crossingPosition, double crossingStart, double crossingEnd) {
    
    // The index found lies just past the events at or before the position, so subtracting one
    // gives the start event. -1 means no event lies at or before the position, and the cost is
    // returned unchanged.
    int eventIndex = findEventIndex(crossingPosition, events) - 1;
    SweepEvent current = null;
    if (eventIndex >= 0) {
      current = (SweepEvent) events.get(eventIndex);
    }
    int remainingOpenEvents = current != null ? current.openEventCount : 0;
    
    while (remainingOpenEvents != 0 && current != null) {
      if (current.open) {
        if (current.graphicalObject.sweepIndex != sweepStamp) {//skip objects already closed before this position
          cost += current.graphicalObject.crossingWith(segmentEdge, crossingPosition, crossingStart, crossingEnd, this);
          remainingOpenEvents--;
        }
      } else if (!current.open) {
        current.graphicalObject.sweepIndex = sweepStamp;
      } else {
        throw new InternalError("Event Type undefined!");
      }
      
      if (eventIndex > 0) {
        eventIndex--;
        current = (SweepEvent) events.get(eventIndex);
      } else {
        current = null;
      }
    }
    
    return cost;
  }
  
  /**
   * Binary search for the first event after value, where an open event at exactly value counts as
   * before it and a close event at exactly value as after it. For events at x 10 open, 20 open, 20
   * close and 30, with value 20, it returns 2. It returns 0 for an empty list or a first event
   * beyond value, and the size when every event precedes value.
   */
  private int findEventIndex(double value, List events) {
    int result = 0;
    
    if (events.isEmpty()) {
      return 0;
    } else {
      if (((SweepEvent) events.get(0)).x > value) {
        return 0;
      }
    }
      
    
    int upperBound = events.size();
    int lowerBound = 0;
    
    while (true) {
      
      int eventIndex = (upperBound + lowerBound) / 2;
      
      SweepEvent event = (SweepEvent) events.get(eventIndex);
      
      if (event.x < value) {
        lowerBound = eventIndex;
      } else {
        if (event.x > value) {
          upperBound = eventIndex;
        } else {
          if (event.open) {
            lowerBound = eventIndex;
          } else {
            upperBound = eventIndex;
          }
        }
      }
      
      if ((upperBound - lowerBound) > 1) {
        
      } else {
        result = upperBound;
        break;
      }
      
    }
    
    return result;
  }
  
  /**
   * Finds the insertion point by compareTo, placing the new event after all events that compare
   * equal to it. It returns 0 before a greater first event and the size after a smaller last
   * event.
   */
  private int findSortedIndex(SweepEvent event, List events) {
    int result = 0;
    
    if (events.isEmpty()) {
      return 0;
    } else {
      if (((SweepEvent) events.get(0)).compareTo(event) > 0) {
        return 0;
      }
      
      if (((SweepEvent) events.get(events.size() - 1)).compareTo(event) < 0) {
        return events.size();
      }
    }
      
    
    
    int upperBound = events.size();
    int lowerBound = 0;
    
    while (true) {
      
      int eventIndex = (upperBound + lowerBound) / 2;
      
      SweepEvent current = (SweepEvent) events.get(eventIndex);
      
      if (current.compareTo(event) > 0) {
        upperBound = eventIndex;
      } else {
        lowerBound = eventIndex;
      }
      
      if ((upperBound - lowerBound) > 1) {
        
      } else {
        result = upperBound;
        break;
      }
      
    }
    
    return result;
  }
  
  /**
   * True when evade lies at least cornerDistance from both lower and upper. For example, with
   * lower 100, upper 130 and cornerDistance 10, evade 110 passes and 125 fails. A gap narrower
   * than twice cornerDistance never passes.
   */
  private boolean hasRoom(double lower, double upper, double evade){
    return (evade - lower >= cornerDistance) 
           && (upper - evade >= cornerDistance);
  }
  
  /**
   * Reads the end of the path built so far; the segment helpers chain each new point to it.
   */
  private double lastX(NodeList2 nl){
    return ((Point3) nl.last()).x();
  }
  
  private double lastY(NodeList2 nl){
    return ((Point3) nl.last()).y();
  }
  
  /**
   * Returns a Choice at the center of the given side, as an offset from the box center, keeping
   * the sides and cost of position. With the grid on, the coordinate along the side is shifted so
   * the absolute port point lands on the nearest grid line. Side 1 and any unlisted value share
   * the default branch.
   */
  private Choice offsetPort(Choice position, Bounds b, int side) {
    double x, y;
    switch (side) {
    case 2: {
      if (gridEnabled) {
        x = gridSnapOffset(b.x() + 0.5d * b.width(), true);
      } else {
        x = 0;
      }

      y = b.height() * 0.5d;
    }
      break;
    case 4: {
      x = b.width() * 0.5d;

      if (gridEnabled) {
        y = gridSnapOffset(b.y() + (0.5d * b.height()), false);
        break;
      }
      y = 0;
    }
      break;
    case 8: {
      x = -b.width() * 0.5d;

      if (gridEnabled) {
        y = gridSnapOffset(b.y() + (0.5d * b.height()), false);
        break;
      }
      y = 0;
    }
      break;
    default: {

      if (gridEnabled) {
        x = gridSnapOffset(b.x() + 0.5d * b.width(), true);
      } else {
        x = 0;
      }
      y = -b.height() * 0.5d;
    }
      break;
    }

    return Choice.at(x,y,position.sides(),position.cost());
  }
  
  /**
   * Snaps to grid horizontally or vertically
   * @param pos the position
   * @param isx determines whether x or y direction should be snapped
   * @return offset to grid
   */
  private double gridSnapOffset(final double pos, final boolean isx) {
    // Returns the signed distance from pos to the nearest grid line, with the higher line winning
    // a tie. For example, origin 0, spacing 10 and pos 23 give ldiff -3 and hdiff 7, so the result
    // is -3. It reads gridOffset, which createPath sets beforehand.
    if (gridEnabled && gridSpacing > 0) {
      final double origin = isx ? gridOffset.x() : gridOffset.y();
      final double ldiff = Math.floor((pos - origin) / gridSpacing)
          * gridSpacing + origin - pos;
      final double hdiff = Math.ceil((pos - origin) / gridSpacing)
          * gridSpacing + origin - pos;
      if (Math.abs(ldiff) < Math.abs(hdiff))
        return ldiff;
      else
        return hdiff;
    } else
      return 0;
  }

  /**
   * Classifies s2 relative to s1 using strict comparisons. If the x-ranges are not strictly
   * separated, the result is above or below; if they are separated only in x, it is right or left;
   * if separated on both axes, it is one of the four diagonal codes. Boxes that merely touch count
   * as overlapping.
   */
  private byte determineDirection(Bounds s1, Bounds s2){
    byte result = ANGLE_0;
    
    double s1x = s1.x();
    double s1y = s1.y();
    double s1w = s1.width();
    double s1h = s1.height();

    double s2x = s2.x();
    double s2y = s2.y();
    double s2w = s2.width();
    double s2h = s2.height();

    //are s1 and s2 separated horizontally or vertically?
    boolean hOut = s1x < s2x && s1x+s1w < s2x;
    boolean hUnder = s1x > s2x && s1x > s2x+s2w;
    
    boolean vOut = s1y < s2y && s1y+s1h < s2y;
    boolean vUnder = s1y > s2y && s1y > s2y+s2h;
    
    if(!(hOut || hUnder)){//not separated horizontally
      // For boxes overlapping on both axes, the tops decide. For example, s1 at y 0 to 50 and s2
      // at y 20 to 80 give ANGLE_0, since 0 < 20.
      if(s1y + s1h < s2y) result = ANGLE_0;
      else if(s1y > s2y + s2h) result = ANGLE_1;
      else if(s1y < s2y) result = ANGLE_0;
      else result = ANGLE_1;
    }else{//separated horizontally
      if(!(vOut || vUnder)){//not separated vertically
        if(s1x+s1w < s2x) result = ANGLE_2;
        else if(s1x > s2x + s2w) result = ANGLE_3;
        else if(s1x < s2x) result = ANGLE_2;
        else result = ANGLE_3;
      } else { //separated in both directions
        // ANGLE_4 is right-below, ANGLE_6 right-above, ANGLE_5 left-below and ANGLE_7 left-above.
        if(s1x < s2x){
          if(s1y < s2y){
            result = ANGLE_4;
          } else {
            if(s1y > s2y){
              result = ANGLE_6;
            }
          }
        } else {
          if(s1x > s2x){
            if(s1y < s2y){
              result = ANGLE_5;
            } else {
              if(s1y > s2y){
                result = ANGLE_7;
              }
            }
          }
        }
      }
    }

    return result;
  }
  
  /**
   * Maps sides to array slots 0 to 3 in the cyclic order 1, 4, 2, 8. Only the first set bit in
   * that order is kept, so a mask of 5 becomes side 1 alone.
   */
  private static boolean[] portMaskToArray(int portMask) {
    boolean[] result = new boolean[4];
    if ((portMask & 1) != 0)
      result[0] = true;
    else if ((portMask & 4) != 0)
      result[1] = true;
    else if ((portMask & 2) != 0)
      result[2] = true;
    else if ((portMask & 8) != 0)
      result[3] = true;
    return result;
  }

  /**
   * Inverse of portMaskToArray; here too only the first true slot counts.
   */
  private static int arrayToPortMask(boolean[] portArray) {
    int result = 0x0;
    if (portArray[0])
      result |= 1;
    else if (portArray[1])
      result |= 4;
    else if (portArray[2])
      result |= 2;
    else if (portArray[3])
      result |= 8;
    return result;
  }

  /**
   * rotates the port side by one (0), two (1) or three (2) quarter turns
   */
  private int rotatePortMask(int ports, byte rot) {
    // For example, side 4 sits in slot 1, and ROTATION_2 moves it to slot (1 + 3) % 4 = 0,
    // returning side 1. The loop breaks after moving the first set slot, so the moved flag is not
    // visited again; a mask of 0 returns 0.
    boolean[] pa = portMaskToArray(ports);
    for (int i = 0; i < pa.length; i++) {
      if (pa[i]) {
        int index = 0;
        switch (rot) {
        case ROTATION_0:
          index = (i + 1) % pa.length;
          break;
        case ROTATION_1:
          index = (i + 2) % pa.length;
          break;
        case ROTATION_2:
          index = (i + 3) % pa.length;
          break;
        default:
          throw new IllegalArgumentException(
              "Undefined angle given: " + rot);
        }

        pa[index] = true;
        pa[i] = false;
        break;
      }
    }

    return arrayToPortMask(pa);
  }
  
  /**
   * Rounds d to a grid line relative to the rotated gridOffset, up with ceil and otherwise down
   * with floor. With offset 0 and spacing 10, d 23 gives 30 up and 20 down. The x flag picks which
   * offset coordinate is used, and a disabled grid returns d unchanged.
   */
  private double snapToGrid(double d, boolean up, boolean x) {
    if (gridEnabled) {
      if (up) {
        if (x) {
          return Math.ceil((d - gridOffset.x()) / gridSpacing) * gridSpacing + gridOffset.x();
        } else {
          return Math.ceil((d - gridOffset.y()) / gridSpacing) * gridSpacing + gridOffset.y();
        }
      } else {
        if (x) {
         return Math.floor((d - gridOffset.x()) / gridSpacing) * gridSpacing + gridOffset.x();
        } else {
         return Math.floor((d - gridOffset.y()) / gridSpacing) * gridSpacing + gridOffset.y();
        }
      }
    } else {
      return d;
    }
  }
  
  /**
   * Appends a point length further down (larger y). When snapping is requested and the grid is on,
   * the end is rounded with ceil, away from the box being cleared. The other three helpers round
   * outward in their own direction too, so snapping never shrinks a clearance.
   */
  private void addDownSegment(NodeList2 nl, double length, boolean snap) {
    double x, y, ry;
    x = lastX(nl);
    y = lastY(nl);
    
    if (snap && gridEnabled) {
      ry = snapToGrid(y + length, true, false);
    } else {
      ry = y + length;
    }
    
    nl.add(new Point3(x, ry));
    
  }
  
  private void addLeftSegment(NodeList2 nl, double length, boolean snap) {
    double x, y, rx;
    x = lastX(nl);
    y = lastY(nl);
    
    if (snap && gridEnabled) {
      rx = snapToGrid(x - length, false, true);
    } else {
      rx = x - length;
    }
    nl.add(new Point3(rx, y));
    
  }
  
  private void addRightSegment(NodeList2 nl, double length, boolean snap) {
    double x, y, rx;
    x = lastX(nl);
    y = lastY(nl);
    
    if (snap && gridEnabled) {
      rx = snapToGrid(x + length, true, true);
    } else {
      rx = x + length;
    }
    nl.add(new Point3(rx, y));
    
  }
  
  private void addUpSegment(NodeList2 nl, double length, boolean snap) {
    double x, y, ry;
    x = lastX(nl);
    y = lastY(nl);
    
    if (snap && gridEnabled) {
      ry = snapToGrid(y - length, false, false);
    } else {
      ry = y - length;
    }
    
    nl.add(new Point3(x, ry));
    
  }
  
  /**
   * Used for obstacle segments in buildEvents. The first coordinate pair must have the smaller
   * sweep coordinate, because it gets the open event and the second pair the close event.
   */
  private void addEventPair(List events, double id1x, double id1y, double id2x, double id2y) {
    EdgeObject eo = new EdgeObject(id1x, id1y, id2x, id2y);
    SweepEvent ev1 = new SweepEvent(true, id1x, Math.min(id1y, id2y), Math.max(id1y, id2y), eo);
    SweepEvent ev2 = new SweepEvent(false, id2x, Math.min(id1y, id2y), Math.max(id1y, id2y), eo);
    events.add(ev1);
    events.add(ev2);
  }
  
  /**
   * Sorts the list and sets each event's openEventCount to the number of objects open just after
   * it. totalOpen adds the current open count at every event and drops by an object's span in
   * events when it closes, which estimates how far addCrossings would scan. When it exceeds
   * eventCountThreshold at a new x, long-open objects get a close and a reopen event inserted at
   * that x.
   */
  private void updateOpenCounts(List events) {
    Collections.sort(events);
    
    Set open = new HashSet();
    
    int currentOpen = 0;
    int totalOpen = 0;
    double lastX = -Double.MAX_VALUE;
    
    for (int i = 0; i < events.size(); i++) {
      SweepEvent current = (SweepEvent) events.get(i);
      
      if (current.x > lastX) {
        
        
        if (totalOpen > eventCountThreshold) {
          List reopenList = new ArrayList();

          //first close objects that have been open for long...
          for (Iterator oIter = open.iterator(); oIter.hasNext();) {
            GraphicalObject object = (GraphicalObject) oIter.next();

            // sweepIndex holds the index of the event that opened the object, so i minus it is how
            // many events ago the object opened.
            if ((i - object.sweepIndex) > this.distanceThreshold) {
              reopenList.add(object);
              
              SweepEvent close = object.createEvent(false, current.x);
              
              currentOpen--;
              close.openEventCount = currentOpen;
              
              // Inserting at i puts the new event ahead of the current one and shifts the current
              // one forward, so i is incremented to keep pointing at it.
              events.add(i, close);
              
              totalOpen -= i - current.graphicalObject.sweepIndex;
              i++;
            }
          }

          
          //then reopen...
          for (int j = reopenList.size() - 1; j >= 0; j--) {
            GraphicalObject object = (GraphicalObject) reopenList.get(j);
            
            SweepEvent reOpen = object.createEvent(true, current.x);
            
            currentOpen++;
            reOpen.openEventCount = currentOpen;
            
            events.add(i, reOpen);
            // The reopened object counts as opened here, so its span restarts at this index.
            object.sweepIndex = i;
            i++;
            totalOpen += currentOpen;
            
          }
          
        }
      
      }
      
      lastX = current.x;
      
      if (current.open) {
        open.add(current.graphicalObject);
        // In this pass sweepIndex holds the opening index and is reset to 0 on close, which leaves
        // it free for the stamp marks set by addCrossings.
        current.graphicalObject.sweepIndex = i;
        currentOpen++;
      } else {
        open.remove(current.graphicalObject);
        totalOpen -= i - current.graphicalObject.sweepIndex;
        current.graphicalObject.sweepIndex = 0;
        currentOpen--;
      }
      totalOpen += currentOpen;
      current.openEventCount = currentOpen;
    }
  }
  
  /**
   * Adds every segment of a chosen path to both lists: as is to verticalEvents, and with x and y
   * swapped to horizontalEvents. A vertical segment thus becomes a zero-width pair in
   * verticalEvents and a spanning pair in horizontalEvents.
   */
  private void registerPath(NodeList2 nl) {
    Point3 last = null;
    
    for (Iterator it = nl.iterator(); it.hasNext(); ) {
      Point3 current = (Point3) it.next();
      
      if (last != null) {
        insertEventPair(new Point3(current.y, current.x), new Point3(last.y, last.x), horizontalEvents);
        insertEventPair(current, last, verticalEvents);
      }
      
      last = current;
    }
  }
  
  /**
   * Inserts an open/close pair into an already sorted list and keeps every openEventCount correct
   * without re-sorting. Events between the two insertion points gain one open object, the open
   * event takes its predecessor's count plus one, and the close event takes its predecessor's
   * count from before that increase.
   */
  private void insertEventPair(Point3 one, Point3 two, List events) {
    Point3 min, max;
    if (one.x() <= two.x()) {
      min = one;
      max = two;
    } else {
      min = two;
      max = one;
    }
    EdgeObject eo = new EdgeObject(min.x(), min.y(), max.x(), max.y());
    SweepEvent ev1 = new SweepEvent(true, min.x(), min.y(), max.y(), eo);
    SweepEvent ev2 = new SweepEvent(false, max.x(), max.y(), min.y(), eo);
    
    int ev2Index = findSortedIndex(ev2, events);
    // The open event never sorts after the close event, since its x is smaller or equal and opens
    // precede closes at equal x, so ev1Index is at most ev2Index.
    int ev1Index = findSortedIndex(ev1, events);
    
    // first bump all relevant open counts
    ev2.openEventCount = events.size() > (ev2Index - 1) && ev2Index > 0 ? ((SweepEvent) events.get(ev2Index - 1)).openEventCount : 0;
    
    for (int i = ev1Index; i < ev2Index; i++) {
      ((SweepEvent) events.get(i)).openEventCount++;
    }
    
    ev1.openEventCount = (events.size() > (ev1Index - 1) && ev1Index > 0 ? ((SweepEvent) events.get(ev1Index - 1)).openEventCount : 0) + 1;
    
    // The close event is inserted first, at the higher index, so inserting the open event
    // afterwards does not shift the position computed for the close event.
    events.add(ev2Index, ev2);
    events.add(ev1Index, ev1);
  }
  
  /**
   * Throws InternalError if the list is not ordered by x, or if some openEventCount differs from
   * the running count of opens minus closes up to and including that event.
   */
  private void verifyEvents(List events) {
    for (int i = 1; i < events.size(); i++) {
      SweepEvent current = (SweepEvent) events.get(i - 1);
      SweepEvent next = (SweepEvent) events.get(i);
      
      if (current.x > next.x) {
        throw new InternalError("Ah!");
      }
      
      if (current.compareTo(next) > 0) {
      }
      
    }
    
    int open = 0;
    for (int i = 0; i < events.size(); i++) {
      SweepEvent current = (SweepEvent) events.get(i);
      
      if (current.open) {
        open++;
      } else {
        open--;
      }
      
      if (current.openEventCount != open) {
        throw new InternalError("Uh!");
      }
    
    }
  }

  
  /**
   * Sets the data provider key that marks the edges to be routed.
   * @param newKey the key of a data provider that returns true
   *               for every edge that shall be routed.
   */
  public void setAffectedEdgesKey(Object newKey) {
    this.affectedEdgesKey = newKey;
  }

  /**
   * Returns the data provider key that marks the edges to be routed.
   * @return the key of a data provider that returns true
   *         for every edge that shall be routed.
   */
  public Object getAffectedEdgesKey() {
    return this.affectedEdgesKey;
  }

  /**
   * Specifies the preferred distance between segments and nodes.
   * @param cornerDistance the preferred distance.
   * @see #getCornerDistance()
   */
  public void setCornerDistance(double cornerDistance) {
    // No range check is applied; the value feeds every clearance in createPath and the placement
    // of self-loop candidates.
    this.cornerDistance = cornerDistance;
  }

  /**
   * Gets the preferred distance between segments and nodes.
   * @return the preferred distance.
   * @see #setCornerDistance(double)
   */
  public double getCornerDistance() {
    return this.cornerDistance;
  }

  /**
   * Specifies the grid spacing.
   * @param gridWidth the grid spacing.
   * @throws IllegalArgumentException if a grid spacing of less than 2 was given.
   */
  public void setGridSpacing(double gridWidth) {
    // Values below 2 are rejected before anything is stored.
    if (gridWidth < 2)
      throw new IllegalArgumentException("Grid width must be greater than 2");
    gridSpacing = gridWidth;
  }

  /**
   * Returns the grid spacing.
   * @return the grid spacing.
   */
  public double getGridSpacing() {
    return gridSpacing;
  }

  /**
   * Specifies the origin of the grid.
   * @param gridOrigin the grid origin.
   */
  public void setGridOrigin(Point3 gridOrigin) {
    // Stored as given; createPath derives the rotated gridOffset from it for each path.
    this.gridOrigin = gridOrigin;
  }

  /**
   * Returns the origin of the grid.
   * @return the grid origin.
   */
  public Point3 getGridOrigin() {
    return gridOrigin;
  }

  /**
   * Specifies whether ports and segments are snapped to the grid.
   * @param b <code>true</code> if a grid should be used for the edge routing
   *      <code>false</code> otherwise.
   */
  public void setGridEnabled(boolean b) {
    this.gridEnabled = b;
  }

  /**
   * Returns whether ports and segments are snapped to the grid.
   * @return <code>true</code> if a grid is used for the edge routing
   *      <code>false</code> otherwise.
   */
  public boolean isGridEnabled() {
    return this.gridEnabled;
  }

  /**
   * Specifies the penalty for a crossing with another edge segment.
   * @param crossingCost a non negative value that is added to the cost
   *      of a path for each such crossing.
   */
  public void setCrossingPenalty(double crossingCost) {
    this.crossingPenalty = crossingCost;
  }

  /**
   * Returns the penalty for a crossing with another edge segment.
   * @return a non negative value that is added to the cost of a path
   *      for each such crossing.
   */
  public double getCrossingPenalty() {
    return this.crossingPenalty;
  }

  /**
   * Returns the penalty for a crossing of an edge segment and a node.
   * @return a non negative value that is added to the cost of a path
   *      for each such crossing.
   */
  public double getNodeCrossingPenalty() {
    return this.nodeCrossingPenalty;
  }

  /**
   * Specifies the penalty for a crossing of an edge segment and a node.
   * @param nodeCrossingCost a non negative value that is added to the cost
   *      of a path for each such crossing.
   */
  public void setNodeCrossingPenalty(double nodeCrossingCost) {
    this.nodeCrossingPenalty = nodeCrossingCost;
  }

  /**
   * Specifies the penalty for bends.
   * @param bendCoast a non negative value that is added to the cost of a
   *      path for each bend.
   */
  public void setBendPenalty(double bendCoast) {
    this.bendPenalty = bendCoast;
  }

  /**
   * Returns the penalty for bends.
   * @return a non negative value that is added to the cost of a path for
   *      each bend.
   */
  public double getBendPenalty() {
    return this.bendPenalty;
  }

  /**
   * Returns the penalty for overlapping segments.
   * @return a non negative value that is added to the cost of a path for
   *      each overlap.
   */
  public double getSharedPenalty() {
    return this.sharedPenalty;
  }

  /**
   * Specifies the penalty for overlapping segments.
   * @param overlapCost a non negative value that is added to the cost of a
   *      path for each overlap.
   */
  public void setSharedPenalty(double overlapCost) {
    this.sharedPenalty = overlapCost;
  }
  
  
  
  /**
   * One end of an object's extent along the sweep axis. x is the sweep coordinate, yBegin to yEnd
   * is the extent across it (normalized so yBegin is the smaller value), and openEventCount is the
   * number of objects open just after this event in its list.
   */
  static class SweepEvent implements Comparable {
    final boolean open;
    final double x;
    final double yEnd;
    final double yBegin;
    
    int openEventCount;
    final GraphicalObject graphicalObject;

    SweepEvent(boolean open, GraphicalObject graphicalObject) {
      this(open, 0, 0, 0, graphicalObject);
    }

    SweepEvent(boolean open, double x, double b, double e, GraphicalObject graphicalObject) {
      this.open = open;
      this.graphicalObject = graphicalObject;
      this.x = x;
      if (b < e) {
        this.yBegin = b;
        this.yEnd = e;
      } else {
        this.yBegin = e;
        this.yEnd = b;
      }
    }

    /**
     * Orders by x and, at equal x, puts open events before close events, so an object opening
     * where another closes overlaps it. Two opens or two closes at the same x compare equal.
     */
    public int compareTo(Object o) {
      SweepEvent se = (SweepEvent) o;

      double dx = this.x - se.x;
      if (dx > 0) {
        return 1;
      }else if( dx < 0 ) {
        return -1;
      }else if( this.open ) {
        return (se.open) ? 0 : -1;
      }else{
        return se.open ? +1 : 0;
      }
    }

    public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("Event{");
      sb.append("open=").append(open);
      sb.append(", x=").append(x);
      sb.append(", yBegin=").append(yBegin);
      sb.append(", yEnd=").append(yEnd);
      sb.append(", openEventCount=").append(openEventCount);
      sb.append(", graphicalObject=").append(graphicalObject);
      sb.append('}');
      return sb.toString();
    }
  }
  
  
  /**
   * A registered or obstacle segment in sweep coordinates from (x1, y1) to (x2, y2), where x is
   * the sweep axis of the list holding it.
   */
  static class EdgeObject extends GraphicalObject {
    private final double x1;
    private final double y1;
    private final double x2;
    private final double y2;

    EdgeObject(double x1, double y1, double x2, double y2) {
      this.x1 = x1;
      this.y1 = y1;
      this.x2 = x2;
      this.y2 = y2;
    }

    public java.lang.String toString() {
      StringBuffer stb = new StringBuffer();
      stb.append("EdgeObject");
      stb.append("{");
      stb.append("}");
      return stb.toString();
    }

    /**
     * Creates an event at a new sweep position with the segment's extent; updateOpenCounts uses it
     * to close and reopen a long-open segment.
     */
    SweepEvent createEvent(final boolean open, final double x) {
      return new SweepEvent(open, x, Math.min(y1, y2), Math.max(y1, y2), this);
      
    }
    
    /**
     * Returns 0 when the query range lies wholly before or after both endpoints. A segment with x1
     * != x2 costs the crossing penalty when its y at the query position, taken from the line
     * through its ends, falls within the query range. A segment with x1 == x2 lies on the query's
     * line and costs the shared penalty when the ranges overlap. For example, a segment at y 50
     * from x 0 to 100 crosses a query at x 40 spanning y 30 to 70.
     */
    double crossingWith(Edge edge, double x, double crossingStart, double crossingEnd, OrthogonalPatternEdgeRouter router) {
      if (crossingEnd < y1 && crossingEnd < y2) {
        return 0;
      } else if (crossingStart > y1 && crossingStart > y2) {  
        return 0;
      } else {
        double crossingPenalty = router.getCrossingPenalty();
        if (x2 != x1) {
          double m = (y2 - y1) / (x2 - x1);
          double c = y1 + (m * (x - x1));
          
          return (c > crossingEnd || c < crossingStart) ? 0 : crossingPenalty; 
          
        } else {
          double sharedPenalty = router.getSharedPenalty();
          
          if (y2 > y1) {
           if (crossingStart <= y2 && crossingEnd >= y1) {
             return sharedPenalty;
           } else {
             return 0;
           }
          } else {
           if (crossingStart <= y1 && crossingEnd >= y2) {
             return sharedPenalty;
           } else {
             return 0;
           }
          }
          
        }
      }
    }
    
  }
  
  
  /**
   * A node box in sweep coordinates; the horizontal list holds one built with x and y swapped, so
   * the same checks serve both orientations.
   */
  static class NodeObject extends GraphicalObject {
    private final Node2 node;

    private final double minX;
    private final double minY;
    private final double maxX;
    private final double maxY;

    NodeObject(Node2 aNode, double x, double y, double w, double h) {
      this.node = aNode;
      this.minX = x;
      this.minY = y;
      this.maxX = w + x;
      this.maxY = h + y;
    }

    /**
     * Returns 0 for the edge's own end nodes. It also returns 0 for a node the RouterKeys provider
     * accepts when the EDGE_GROUP_KEY value of either end node equals this node's GROUP_KEY value.
     * Otherwise the node crossing penalty applies when the query position lies within the box's
     * sweep range and the query range overlaps its extent, borders included.
     */
    double crossingWith(Edge edge, double x, double crossingStart, double crossingEnd, OrthogonalPatternEdgeRouter router) {
      Graph g = edge.getGraph();
      CostFunction ruleTest = g.getDataProvider(LabelKeys.RouterKeys);
      CostFunction parentMap = g.getDataProvider(LabelKeys.GROUP_KEY);
      CostFunction groupMap = g.getDataProvider(LabelKeys.EDGE_GROUP_KEY);
      //a group node is not penalized if it is related to one of the edge's end nodes
      if (parentMap != null && groupMap != null && ruleTest != null && ruleTest.test(node)) {
        Object parent = parentMap.get(node);
        Object srcGroup = groupMap.get(edge.source());
        Object tgtGroup = groupMap.get(edge.target());
        if((srcGroup != null && srcGroup.equals(parent)) ||
           (tgtGroup != null && tgtGroup.equals(parent))) {
          return 0.0d;
        }
      }

      if (node == edge.source() || node == edge.target()) {
        return 0;
      } else {
        if (x >= minX && x <= maxX) {
          if (crossingStart <= maxY && crossingEnd >= minY) {
            return router.getNodeCrossingPenalty();
          }
        }
      }

      return 0;
    }

    /**
     * Creates an event for the box at a new sweep position, with its full extent.
     */
    SweepEvent createEvent(final boolean open, final double x) {
      return new SweepEvent(open, x, minY, maxY, this);
    }
    
    public java.lang.String toString() {
      StringBuffer stb = new StringBuffer();
      stb.append("NodeObject");
      stb.append("{");
      stb.append("node=").append(node);
      stb.append('}');
      return stb.toString();
    }
    
  }
  
  
  /**
   * Base type for the objects in the sweep lists. sweepIndex serves two passes: updateOpenCounts
   * stores the opening event index in it, and addCrossings stores the current sweepStamp in it
   * when passing the object's close event.
   */
  static abstract class GraphicalObject {
    int sweepIndex;

    abstract SweepEvent createEvent(boolean open, double x);

    abstract double crossingWith(Edge edge, double x, double crossingStart, double crossingEnd, OrthogonalPatternEdgeRouter router);
  }
}
