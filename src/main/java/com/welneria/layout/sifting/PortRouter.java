/*
 * Routes stored edges into the ports of their source nodes in stages: addEdges/addEdge take edges
 * out of the graph and keep them in a list, assignPorts files each edge into its source node's
 * PortGroup segments, layoutPorts gives each edge end points and routes them per node while that
 * node sits at the origin, and translateBends shifts bends back by the source node location. The
 * stored edge list and the node-to-PortGroup map are the shared state. layoutPorts handles only
 * nodes that already have a group, so it relies on groups made earlier, as assignPorts does. Ports
 * are chosen by Analysis, and a free end takes its side from a fixed one.
 */
package com.welneria.layout.sifting;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import com.welneria.obf.graph.geom.BorderLine;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.layout.orient.BendFactory;
import com.welneria.obf.graph.layout.BendList;
import com.welneria.layout.orient.Bounds;
import com.welneria.layout.orient.GraphModel;
import com.welneria.model.ArcList;
import com.welneria.model.Edge;
import com.welneria.model.EdgeCursor;
import com.welneria.model.ListCell;
import com.welneria.model.Node2;
import com.welneria.obf.graph.util.DataFilter;

/**
 * Routes edges into node ports.
 *
 * Edges are assigned to their respective port groups by comparing
 * the sides of the endpoints to each other.
 */
class PortRouter
{
  /**
   * Edges taken over by the router, in the order added; assignPorts, ensureAllInserted and
   * translateBends walk this list whether or not each edge is currently in the graph.
   */
  private ArcList edges;
  /**
   * Fallback size for the width, label width and node width providers when metrics are missing;
   * the providers read the field on each call, so a later setDefaultWidth takes effect.
   */
  private double defaultWidth = 15;
  private double defaultHeight = 10;
  
  // maps nodes to their port groups
  private Map groupsByNode;
  
  public PortRouter()
  {
    groupsByNode = new HashMap();
    edges = new ArcList();
  }
  
  /**
   * Adds all flagged edges of the graph to the stored list.
   */
  public void addEdges(GraphModel graph)
  {
    // Every edge is visited, but only flagged ones are taken over, and addEdge removes each of
    // them from the graph.
    EdgeCursor ec = graph.edges();
    while (ec.ok()) {
      Edge e = ec.edge();
      if (e.isFlagged()) {
        addEdge(graph, e);
      }
      ec.next();
    }
  }
  
  /**
   * Adds a particular edge to the port router.  Removes it
   * from the graph if it is already there.
   */
  public void addEdge(GraphModel graph, Edge edge)
  {
    // The edge leaves the graph but stays in the list, so it can be reinserted later with
    // reinsertEdge.
    if (graph.containsEdge(edge)) {
      graph.removeEdge(edge);
    }
    edges.add(edge);
  }
  
  /**
   * Ensures that an inserted edge remains inserted.
   */
  public void ensureInserted(GraphModel graph, Edge edge)
  {
    // Reinserts only when absent, so calling this on an edge already in the graph does nothing.
    if (!graph.containsEdge(edge))
      graph.reinsertEdge(edge);
  }
  
  /**
   * Ensures that all edges which we know about remain
   * inserted in the graph.
   * 
   * @see #ensureInserted
   */
  public void ensureAllInserted(GraphModel graph)
  {
    ListCell lc = edges.firstCell();
    while (lc != null) {
      ensureInserted(graph, (Edge)lc.getValue());
      lc = lc.next();
    }
  }
  
  /**
   * Groups are made lazily, one per node, from the node's bounds at the time of the first call;
   * every later call returns that same group.
   */
  public PortGroup getOrCreateGroup(GraphModel graph, Node2 node)
  {
    PortGroup pg = (PortGroup) groupsByNode.get(node);
    if (pg == null) {
      pg = new PortGroup(new PortCoordinates(graph.getBounds(node)));
      groupsByNode.put(node, pg);
    }
    return pg;
  }
  
  /**
   * Never creates a group; layoutPorts uses it to skip nodes that no assigned edge starts from.
   */
  public boolean hasGroup(Node2 node)
  {
    return groupsByNode.containsKey(node);
  }
  
  /**
   * Assigns all edges to their associated port groups.
   */
  public void assignPorts(GraphModel graph, Analysis analysis)
  {
    ListCell lc = edges.firstCell();
    while (lc != null) {
      Edge e = (Edge) lc.getValue();
      // Remembered so the edge's membership in the graph is restored at the end of this iteration.
      boolean inserted = graph.containsEdge(e);
      
      // the edge is inserted temporarily while it is processed
      if (!inserted) graph.reinsertEdge(e);
      
      // Groups are keyed by the source node only, so the target end of the edge is also filed into
      // the source node's group below.
      PortGroup pg = getOrCreateGroup(graph, e.source());
      pg.addEdge(e);
      
      BendFactory snode = computeSourceSide(graph, analysis, e);
      BendFactory tnode = computeTargetSide(graph, analysis, e);
      boolean sconnect = !snode.isDisconnected();
      boolean tconnect = !tnode.isDisconnected();

      int sside = SideIndex.toIndex(snode.getSide(), 2);
      int tside = SideIndex.toIndex(tnode.getSide(), 0);

      // The target side minus the source side, modulo 4; the added 4 keeps the value non-negative
      // before masking. For example sside 3, tside 0 gives (4+0-3)&3 = 1, sside 0, tside 3 gives
      // 7&3 = 3, equal sides give 0 and sides two apart give 2.
      int index = (4 + tside - sside) & 3;
      
      // An edge with both ends disconnected stays in the group's edge list but joins no segment.
      if (sconnect || tconnect)
      {
        // The source end goes to the middle segment when both sides are equal, the leading one for
        // rotations 1 and 2, the trailing one for 3; the target end below takes trailing for 1 and
        // 2 and leading for 3.
        if (sconnect)
        {
          switch (index) {
            case 0:
              pg.getMiddleSegment(sside).addEdge(e);
              break;
            case 1:
            case 2:
              pg.getLeadingSegment(sside).addEdge(e);
              break;
            case 3:
              pg.getTrailingSegment(sside).addEdge(e);
              break;
          }
        }
        if (tconnect)
        {
          switch (index) {
            case 0:
              pg.getMiddleSegment(tside).addEdge(e);
              break;
            case 1:
            case 2:
              pg.getTrailingSegment(tside).addEdge(e);
              break;
            case 3:
              pg.getLeadingSegment(tside).addEdge(e);
              break;
          }
        }
      }
      
      if (!inserted) {
        graph.removeEdge(e);
      }
      lc = lc.next();
    }
  }
  
  /**
   * Layout all of the ports of all nodes.
   */
  public void layoutPorts(GraphModel graph, final BlockGraph blockGraph, final Analysis analysis)
  {
    final GraphModel fgraph = graph;
    
    // The source and target filters are not registered on the graph; they go straight to
    // PortLayout.layoutEdges.
    DataFilter sourceFilter = new DataFilter() 
    {
      public Object get(Object o) {
        return PortRouter.this.computeSourceSide(fgraph, analysis, (Edge)o);
      }
    };
    DataFilter targetFilter = new DataFilter()
    {
      public Object get(Object o) {
        return PortRouter.this.computeTargetSide(fgraph, analysis, (Edge) o);
      }
    };
    
    // Width and label width both fall back to defaultWidth, height to defaultHeight, when the edge
    // has no label metrics.
    DataFilter labelWidthFilter = new DataFilter()
    {
      public double getDouble(Object o) {
        LabelMetrics lm = analysis.getEdgePortData((Edge)o).getLabelMetrics();
        if (lm != null) {
          return lm.getLabelWidth();
        }
        return defaultWidth;
      }
    };
    DataFilter widthFilter = new DataFilter()
    {
      public double getDouble(Object o) {
        LabelMetrics lm = analysis.getEdgePortData((Edge)o).getLabelMetrics();
        if (lm != null) {
          return lm.getWidth();
        }
        return defaultWidth;
      }
    };
    DataFilter heightFilter = new DataFilter()
    {
      public double getDouble(Object o) {
        LabelMetrics lm = analysis.getEdgePortData((Edge)o).getLabelMetrics();        
        if (lm != null) {
          return lm.getHeight();
        }
        return defaultHeight;
      }
    };
    
    // Node width comes from the node's element metrics, with defaultWidth when there are none.
    DataFilter nodeWidthFilter = new DataFilter()
    {
      public double getDouble(Object o) {
        ElementMetrics em = analysis.getNodePortData((Node2)o).getMetrics();
        if (em != null) {
          return em.getWidth();
        }
        return defaultWidth;
      }
    };
    
    // The four providers exist only during this call; the finally block removes them even if
    // layout throws.
    fgraph.addDataProvider(PortLayout.HEIGHT_KEY, heightFilter);
    fgraph.addDataProvider(PortLayout.WIDTH_KEY, widthFilter);
    fgraph.addDataProvider(PortLayout.NODE_WIDTH_KEY, nodeWidthFilter);
    fgraph.addDataProvider(PortLayout.LABEL_WIDTH_KEY, labelWidthFilter);
    
    try
    {
      // One array is reused for every node; both branches below overwrite all four entries, so no
      // border line carries over from an earlier node.
      BorderLine[] bll = new BorderLine[4];
      PortLayout pl = new PortLayout(defaultWidth, defaultHeight);
      PortOrderComparator poc = new PortOrderComparator(fgraph, analysis);
      
      // go through each block sequentially ...
      for (int i = 0; i < blockGraph.blockCount(); ++i)
      {
        // go through each node in each block
        ListCell lc = blockGraph.getBlock(i).getNodes().firstCell();
        while (lc != null)
        {
          Node2 n = (Node2) lc.getValue();
          Bounds nb = fgraph.getBounds(n);
          if (hasGroup(n))
          {
            PortGroup pgrp = getOrCreateGroup(fgraph, n);
            // Sorting with PortOrderComparator before reading segment points fixes the order in
            // which edges reach each side.
            pgrp.getEdgeList().sortBy(poc);
            if (pgrp.getEdgeList().size() >= 1)
            {  
              // Saved so the node can be put back after its ports and bends are computed relative
              // to the origin.
              double nx = nb.getX();
              double ny = nb.getY();
              
              // move the node to the origin while its ports are laid out
              nb.setLocation(0,0);
  
              ElementStyle nodePortData = analysis.getNodePortData(n);
              
              // Only shape type 0 gets border lines from the node style; otherwise every entry is
              // null and applyEdgeSegment skips it.
              if (nodePortData.getShapeType() == 0)
              {
                for (int i2 = 0; i2 < 4; ++i2) {
                  bll[i2] = nodePortData.getBorderLine(i2, nb);
                }
              }
              else
              {
                for (int i2 = 0; i2 < 4; ++i2) {
                  bll[i2] = null;
                }
              }

              ListCell lc2 = pgrp.firstEdgeCell();
              
              while (lc2 != null) { 
                Edge e = (Edge) lc2.getValue();
                boolean inserted = graph.containsEdge(e);
                
                // Temporary insertion, undone below, as in assignPorts.
                if (!inserted) graph.reinsertEdge(e);
                
                BendFactory snode = computeSourceSide(fgraph, analysis, e);
                BendFactory tnode = computeTargetSide(fgraph, analysis, e);
                
                int sside = SideIndex.toIndex(snode.getSide(), 2);
                int tside = SideIndex.toIndex(tnode.getSide(), 0);
                Point3 sp = null;
                Point3 tp = null;
                
                // The same segment choice as in assignPorts, so each end reads its point from the
                // segment it was added to there.
                int index = (4 + tside - sside) & 3;
                
                if (!snode.isDisconnected())
                {
                  SegmentCoordinates pg1 = null;                 
                  switch (index) 
                  {
                    case 0:
                      pg1 = pgrp.getMiddleSegment(sside);
                      sp = pg1.getPoint(pg1.getOffset(), 0);
                      break;
                    case 1: 
                    case 2:
                      pg1 = pgrp.getLeadingSegment(sside);
                      sp = pg1.getPoint(pg1.getOffset(), 0);
                      break;
                    case 3:
                      pg1 = pgrp.getTrailingSegment(sside);
                      sp = pg1.getPoint(pg1.getOffset(), 0);
                      break;
                  }
                  
                  // sp is set in every case, because the mask keeps index within 0 to 3.
                  fgraph.setSourcePoint(e, sp);
                }
                if (!tnode.isDisconnected())
                {
                  SegmentCoordinates pg1 = null;
                  switch (index) 
                  {
                    case 0:
                      pg1 = pgrp.getMiddleSegment(tside);
                      tp = pg1.getPoint(pg1.getOffset(), 0);
                      break;
                    case 1:
                    case 2:
                      pg1 = pgrp.getTrailingSegment(tside);
                      tp = pg1.getPoint(pg1.getOffset(), 0);
                      break;
                    case 3:
                      pg1 = pgrp.getLeadingSegment(tside);
                      tp = pg1.getPoint(pg1.getOffset(), 0);
                      break;
                  }
                  
                  fgraph.setTargetPoint(e, tp);
                }
               
                if (!inserted)
                {
                  // remove from inserted status.
                  graph.removeEdge(e);
                }
               
                lc2 = lc2.next();
              }
              
              // All edges of this node's group are routed in one call, using the side filters and
              // the border lines gathered above.
              pl.layoutEdges(fgraph, n, pgrp.firstEdgeCell(), sourceFilter, targetFilter, bll);
              
              // record the routed segments of the port edges in the border lines
              lc2 = pgrp.firstEdgeCell();
              while (lc2 != null)
              {
                Edge e = (Edge) lc2.getValue();
                BendList bl = fgraph.getBends(e);
                // Walks source point, each bend in order, then target point, so every consecutive
                // pair of the polyline is merged into the border lines.
                Point3 lp = fgraph.getSourcePoint(e);
                
                for (int i2 = 0; i2 < bl.size(); ++i2) {
                  Point3 bp = bl.getPoint(i2);
                  applyEdgeSegment(bll, lp, bp);
                  lp = bp;
                }
                
                Point3 ep = fgraph.getTargetPoint(e);
                applyEdgeSegment(bll, lp, ep);
                lc2 = lc2.next();
              }
              // set node location back to original.
              nb.setLocation(nx, ny);
            }
          }
          lc = lc.next();
        }
      }
    }
    finally {
      fgraph.removeDataProvider(PortLayout.HEIGHT_KEY);
      fgraph.removeDataProvider(PortLayout.WIDTH_KEY);
      fgraph.removeDataProvider(PortLayout.NODE_WIDTH_KEY);
      fgraph.removeDataProvider(PortLayout.LABEL_WIDTH_KEY);
    }
  }
  
  /**
   * Merges one segment into the border lines by its bounding box. A segment wider than tall widens
   * entries 0 and 2 over its x range at its lowest and highest y; otherwise entries 3 and 1 over
   * its y range at its lowest and highest x. For example (0,5) to (10,7) is 10 wide and 2 tall, so
   * entry 0 gets mergeMin(0, 10, 5) and entry 2 mergeMax(0, 10, 7). A zero-length or exactly
   * diagonal segment falls into the left and right branch.
   */
  private static final void applyEdgeSegment(BorderLine[] bll, Point3 lp, Point3 bp)
  {
    double mix = Math.min(lp.x, bp.x);
    double max = Math.max(lp.x, bp.x);
    double miy = Math.min(lp.y, bp.y);
    double may = Math.max(lp.y, bp.y);
    
    // top and bottom
    if (max - mix > may - miy)
    {
      if (bll[0] != null)
        bll[0].mergeMin(mix, max, miy);
      if (bll[2] != null)
        bll[2].mergeMax(mix, max, may);
    }
    // left and right
    else
    {
      if (bll[3] != null)
        bll[3].mergeMin(miy, may, mix);
      if (bll[1] != null)
        bll[1].mergeMax(miy, may, max);
    }
  }
  
  /**
   * Translate all of the bends of the edges by the location of
   * their source node.
   */
  public void translateBends(GraphModel graph, BlockGraph blockgraph, Analysis analysis)
  {
    // Edges not currently in the graph are skipped and keep their bends unchanged.
    ListCell lc = edges.firstCell();
    while (lc != null) {
      Edge e = (Edge) lc.getValue();
      // if the edge currently exists in the graph...
      if (graph.containsEdge(e)) {
        BendList bl = graph.getBends(e);
        Bounds nodeBounds = graph.getBounds(e.source());
        double dx = nodeBounds.getX();
        double dy = nodeBounds.getY();
        
        // translate bends
        for (int i = 0; i < bl.size(); ++i) 
        {
          Point3 bp = bl.getPoint(i);
          // Bends were produced with the source node moved to the origin, so its location is added
          // back; a bend (5, -3) with the source at (100, 40) becomes (105, 37).
          bl.setPoint(i, bp.x + dx, bp.y + dy);
        }
      }
      lc = lc.next();
    }
  }
  
  /**
   * A fixed source side is returned unchanged. A null or flexible one takes its side from the
   * target side, with the same mapping of bottom, top, left and right to creation bytes as
   * computeTargetSide; when both ends are free it uses the byte that top maps to. If the target is
   * fixed but none of the four tests holds, the original source side is returned.
   */
  final static BendFactory computeSourceSide(GraphModel graph, Analysis analysis, Edge edge)
  {
    BendFactory snode = analysis.getEdgePortData(edge).getSourceSide();
    
    // if we are not fixed ...
    if (snode == null || snode.isFlexible())
    { 
      BendFactory tnode = analysis.getEdgePortData(edge).getTargetSide();
    
      if (tnode == null || tnode.isFlexible())
      {
        snode = BendFactory.create((byte) 1);
      }
      else { 
        if (tnode.isBottom()) {
          snode = BendFactory.create((byte) 8);
        }
        else if (tnode.isTop()) {
          snode = BendFactory.create((byte) 1);
        }
        else if (tnode.isLeft()) {
          snode = BendFactory.create((byte) 4);
        }
        else if (tnode.isRight()) {
          snode = BendFactory.create((byte) 2);
        }
      }
    }
    
    return snode;
  }
  
  /**
   * Mirrors computeSourceSide for the target end; when both ends are free it uses the byte that
   * bottom maps to, so such an edge gets different default sides at its two ends.
   */
  final static BendFactory computeTargetSide(GraphModel graph, Analysis analysis, Edge edge)
  {
      BendFactory tnode = analysis.getEdgePortData(edge).getTargetSide();
    if (tnode == null || tnode.isFlexible())
    {
      BendFactory snode = analysis.getEdgePortData(edge).getSourceSide();
  
  
      if (snode == null || snode.isFlexible())
      {
        tnode = BendFactory.create((byte) 8);
      }
      else
      { 
        if (snode.isBottom()) {
          tnode = BendFactory.create((byte) 8);
        }
        else if (snode.isTop()) {
          tnode = BendFactory.create((byte) 1);
        }
        else if (snode.isLeft()) {
          tnode = BendFactory.create((byte) 4);
        }
        else if (snode.isRight()) {
          tnode = BendFactory.create((byte) 2);
        }
      }
    }

    return tnode;
  }

  /**
   * Used to compare edges on sides so that segment end points on
   * each side come out sorted properly.
   */
  static final class PortOrderComparator implements Comparator
  {
    GraphModel graph;
    Analysis provider;
    
    /**
     * Indexed by the side rotation; only rotation 2 (opposite sides) costs 1, so those edges sort
     * after all others.
     */
    static final int[] sideCost = { 0, 0, 1, 0 };

    PortOrderComparator(GraphModel graph, Analysis provider)
    {
      this.graph = graph;
      this.provider = provider;
    }

    public int compare(Object o1, Object o2)
    {
      BendFactory snode1 = computeSourceSide(graph, provider, (Edge) o1);
      BendFactory snode2 = computeSourceSide(graph, provider, (Edge) o2);
      BendFactory tnode1 = computeTargetSide(graph, provider, (Edge) o1);
      BendFactory tnode2 = computeTargetSide(graph, provider, (Edge) o2);
      
      int sside1 = SideIndex.toIndex(snode1.getSide(), 2);
      int sside2 = SideIndex.toIndex(snode2.getSide(), 2);
      int tside1 = SideIndex.toIndex(tnode1.getSide(), 0);
      int tside2 = SideIndex.toIndex(tnode2.getSide(), 0);
      
      int index1 = (4 + tside1 - sside1) & 3;
      int index2 = (4 + tside2 - sside2) & 3;

      // Edges on opposite sides are ordered by the smaller of their two side indices, larger
      // first: e1 with sides 2 and 0 (min 0) against e2 with 3 and 1 (min 1) gives 1, so e1 comes
      // after e2.
      if (index1 == 2 && index2 == 2)
      {
        int s1 = Math.min(sside1, tside1);
        int s2 = Math.min(sside2, tside2);
        
        return -s1 + s2;
      }
      
      int cost1 = sideCost[index1];
      int cost2 = sideCost[index2];
      
      // Equal costs fall back to ascending source side index.
      if (cost1 == cost2) {
        // return positive if sside1 is greater.
        return sside1 - sside2;
      }
      
      return cost1 - cost2;
    }
  }

  /**
   * Affects the fallbacks of providers already registered, but not the PortLayout of a layoutPorts
   * call in progress, which was built with the earlier value.
   */
  public void setDefaultWidth(double defaultWidth) 
  {
    this.defaultWidth = defaultWidth;
  }

  public double getDefaultHeight() 
  {
    return defaultHeight;
  }

  public void setDefaultHeight(double defaultHeight) 
  {
    this.defaultHeight = defaultHeight;
  }
}
