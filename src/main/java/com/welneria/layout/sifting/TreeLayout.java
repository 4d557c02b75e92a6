/*
 * Arranges the graph's top-level lane nodes as full-height columns around a layout that the core
 * layouter computes for all other nodes. layoutTree hides the lanes and temporarily replaces the
 * parent-id provider with a filter. It also installs a descriptor map that assigns every remaining
 * node to its lane or to a virtual lane. It then runs the core layouter, restores the providers
 * and hidden nodes, and sizes each lane from its descriptor. Without the three key providers it
 * defers wholly to the core layouter.
 */
package com.welneria.layout.sifting;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import com.welneria.layout.orient.BendUtil;
import com.welneria.layout.orient.Bounds;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.Router;
import com.welneria.obf.graph.layout.keys.LabelKeys;
import com.welneria.layout.hierarchic.align.PlacementKeys;
import com.welneria.model.CostFunction;
import com.welneria.model.EdgeCursor;
import com.welneria.model.Node2;
import com.welneria.model.NodeIntMap;
import com.welneria.model.NodeIterator;
import com.welneria.model.NodeList;
import com.welneria.obf.graph.util.DataFilter;
import com.welneria.obf.graph.util.GraphPruner;

/**
 * Places the top-level group nodes of a graph side by side as lanes and lets
 * the core layouter arrange the remaining nodes inside them.  Optional insets
 * widen the lanes.
 */
public class TreeLayout extends Router
{
  
  /**
   * Gap between lanes; it is also added to each lane descriptor's width and subtracted again when
   * lane bounds are computed.
   */
  private double spacing;
  /**
   * Enables the descriptors, sorts lanes before placement and fits lanes without contents between
   * their neighbours; otherwise those lanes go to the far right.
   */
  private boolean vertical;
  
  public double getSpacing()
  {
    return spacing;
  }
  
  public void setSpacing(double spacing)
  {
    this.spacing = spacing;
  }
  
  public boolean isVertical()
  {
    return vertical;
  }
  
  public void setVertical(boolean vertical)
  {
    this.vertical = vertical;
  }
  
  public boolean accepts(GraphModel graph)
  {
    return getCoreLayouter() != null && getCoreLayouter().accepts(graph);
  }
  
  public void layoutTree(GraphModel graph)
  {
    //  make sure there are some nodes to layout
    if(graph.isEmpty())
      return;
    // If any one of the three providers is missing, lanes cannot be found, so the core layouter
    // handles the whole graph unchanged.
    CostFunction layoutKey = graph.getProvider(LabelKeys.RouterKeys);
    CostFunction idKey = graph.getProvider(LabelKeys.NodeIdKey);
    CostFunction parentKey = graph.getProvider(LabelKeys.ParentIdKey);
    if(layoutKey == null || idKey == null || parentKey == null)
    {
      getCoreLayouter().layoutTree(graph);
      return;
    }
    //  collect the ids of all nodes
    Node2 node;
    // Holds the id of every node, so a parent id absent from this set marks a top-level node.
    HashSet parentIds = new HashSet();
    for(NodeIterator i = graph.nodes(); i.isValid(); i.next())
      parentIds.add(idKey.get(i.node()));
    //  create roots and parents structures
    NodeList roots = new NodeList();
    final Map descriptors = new HashMap();
    final Map idToNode = new HashMap();
    int order = 0;
    AdjustedBox box;
    Insets insets;
    CostFunction insetsKey = graph.getProvider(LabelKeys.InsetsKey);
    for(NodeIterator i = graph.nodes(); i.isValid();)
    {
      node = i.node();
      idToNode.put(idKey.get(node), node);
      // A lane is a node flagged by the router key whose parent is not in the graph; the contains
      // check prevents registering it twice.
      if(
         layoutKey.getBool(node) &&
         !parentIds.contains(parentKey.get(node)) &&
         !roots.contains(node)
      ){
        roots.add(node);
        // The insets' left and right values become the descriptor's maximum and width; without
        // insets both stay 0.
        box = new AdjustedBox(new SiblingOrder(graph, node, order++));
        box.setWidth(0);
        box.setMaximum(0);
        if(insetsKey != null)
        {
          Object object = insetsKey.get(node);
          if(object instanceof Insets)
          {
            insets = (Insets)object;
            box.setMaximum(insets.left);
            box.setWidth(insets.right);
          }
        }
        // baseX and baseY keep the inset-only values for later subtraction; for example, a right
        // inset of 5 with spacing 10 gives width 15 and baseY 5.
        box.baseX = box.getMaximum();
        box.baseY = box.getWidth();
        box.setWidth(box.getWidth() + spacing);
        box.setEnabled(vertical);
        descriptors.put(node, box);
      }
      i.next();
    }
    //  hide the roots and reset their edges
    GraphPruner pruner = new GraphPruner(graph);
    Comparator rootOrder;
    rootOrder = new Comparator() {
      public int compare(Object o1, Object o2)
      {
        return ((Comparable)descriptors.get(o1)).compareTo(
          descriptors.get(o2)
        );
      }
    }; 
    // Hiding the lanes leaves only their contents for the core layouter, and each edge hidden with
    // them has its path reset.
    pruner.hide(roots);
    for(EdgeCursor c = pruner.hiddenEdges(); c.isValid(); c.next())
      BendUtil.resetPath(graph, c.edge());
    //  if nodes remain besides the roots, lay them out inside the lanes
    Bounds bounds;
    if(!graph.isEmpty())
    {
      //  create virtual root and fixup parent key
      Node2 parent;
      // Nodes outside every lane are assigned here; its order index exceeds every lane's, and its
      // width is one spacing.
      OrderedItem virtualRoot = new OrderedItem(
        new SiblingOrder(graph, null, ++order)
      );
      virtualRoot.setEnabled(false);
      virtualRoot.setMaximum(0);
      virtualRoot.setWidth(spacing);
      //  a node whose parent is a root reports the root's parent instead
      DataFilter filter = new DataFilter() {
        public Object get(Object object)
        {
          object = parentKey.get(object);
          Object current = object;
          Object newObject = idToNode.get(current);
          if(roots.contains(newObject))
            current = parentKey.get(newObject);
          return current;
        }
      };
      graph.removeProvider(LabelKeys.ParentIdKey);
      graph.addProvider(LabelKeys.ParentIdKey, filter);
      //  map each node to the descriptor of its enclosing root, or to the
      //  virtual root if it has none
      NodeIntMap parents = graph.createNodeMap();
      Set hasParent = new HashSet();
      for(NodeIterator i = graph.nodes(); i.isValid();)
      {
        node = i.node();
        Object current;
        // Walks up parents through the original provider; the first lane met becomes the node's
        // descriptor, and a parent outside the graph means the virtual lane.
        for(
          current = parentKey.get(node);
          parentIds.contains(current);
        ){
          parent = (Node2)idToNode.get(current);
          if(roots.contains(parent))
          {
            parents.set(node, (OrderedItem)descriptors.get(parent));
            hasParent.add(parent);
            break;
          }
          current = parentKey.get(parent);
        }
        if(!parentIds.contains(current))
          parents.set(node, virtualRoot);
        i.next();
      }
      //  reserve room for roots that contain no nodes next to their sorted
      //  neighbours
      if(hasParent.size() != roots.size() && vertical)
      {
        // Lanes without contents get room next to a populated neighbour in sorted order. For
        // example, with lanes A (empty, 50 wide), B and C (empty, 30 wide) and spacing 10, B's
        // maximum rises by 60 and its width by 40.
        double parentlessOffset = 0.0;
        OrderedItem current, previous = null;
        roots.sort(rootOrder);
        for(NodeIterator i = roots.nodes(); i.isValid();)
        {
          node = i.node();
          current = (OrderedItem)descriptors.get(node);
          if(!hasParent.contains(node))
          {
            double width = graph.getBounds(node).getWidth();
            if(previous == null)
              parentlessOffset += width + spacing;
            else
              previous.setWidth(previous.getWidth() + width + spacing);
          }else{
            current.setMaximum(current.getMaximum() + parentlessOffset);
            parentlessOffset = 0.0;
            previous = current;
          }
          i.next();
        }
      }
      //  install the descriptors, run the core layouter and restore the
      //  previous providers
      CostFunction previousDescriptors = graph.getProvider(PlacementKeys.DescriptorKey);
      if(previousDescriptors != null) graph.removeProvider(previousDescriptors);
      graph.addProvider(PlacementKeys.DescriptorKey, parents);
      getCoreLayouter().layoutTree(graph);
      graph.removeProvider(LabelKeys.ParentIdKey);
      graph.addProvider(LabelKeys.ParentIdKey, parentKey);
      graph.removeProvider(PlacementKeys.DescriptorKey);
      if(previousDescriptors != null) graph.addProvider(PlacementKeys.DescriptorKey, previousDescriptors);
      graph.disposeNodeMap(parents);
      //  get layout bounds and restore the hidden elements
      Rectangle boundsY = graph.getBoundingBox();
      pruner.unhideAll();
      double minY = boundsY.y;
      double maxY = boundsY.y + boundsY.height;
      if(insetsKey != null)
      {
        for(NodeIterator i = roots.nodes(); i.isValid();)
        {
          Object object = insetsKey.get(i.node());
          if(object instanceof Insets)
          {
            insets = (Insets)object;
            minY = Math.min(boundsY.y - insets.top, minY);
            maxY = Math.max(boundsY.y + boundsY.height + insets.bottom, maxY);
          }
          i.next();
        }
      }else{
        minY -= 10;
        maxY += 10;
      }
      //  size each root to its lane over the full height and place the roots
      //  that contain no nodes
      double last = Double.NaN, maxX = -Double.MAX_VALUE, left;
      boolean placed = false;
      // If no lane has contents, placement starts at the virtual lane's offset plus limit.
      if(hasParent.isEmpty())
      {
        placed = true;
        maxX = last = virtualRoot.getOffset() + virtualRoot.getLimit();
      }
      for(NodeIterator i = roots.nodes(); i.isValid();)
      {
        node = i.node();
        OrderedItem current = (OrderedItem)descriptors.get(node);
        bounds = graph.getLayout(node);
        // Reserved room is cut from both sides: offset 100, limit 200, maximum 65 over baseX 5,
        // and width 55 over baseY 5 give a lane 90 wide at x 160.
        if(current.getIndex() >= 0)
        {
          double correction = 0, correctionY = 0;
          if(current instanceof AdjustedBox)
          {
            AdjustedBox adjusted = (AdjustedBox)current;
            correction = current.getMaximum() - adjusted.baseX;
            correctionY = current.getWidth() - adjusted.baseY;
          }
          bounds.setSize(
            current.getLimit() - (correction + correctionY), maxY - minY
          );
          bounds.setLocation(current.getOffset() + correction, minY);
          last = bounds.getX() + bounds.getWidth();
          maxX = Math.max(last, maxX);
          // The first sized lane places every lane listed before it leftwards, one spacing apart.
          if(!placed && vertical)
          {
            //  place the preceding roots leftwards of this one
            NodeIterator j = roots.nodes();
            Bounds bounds2;
            while(j.isValid() && j.current() != node)
              j.next();
            j.prev();
            for(left = bounds.getX(); j.isValid();)
            {
              bounds2 = graph.getLayout(j.node());
              bounds2.setSize(bounds2.getWidth(), maxY - minY);
              bounds2.setLocation(left - bounds2.getWidth() - spacing, minY);
              left -= bounds2.getWidth() + spacing;
              j.prev();
            }
          }
          placed = true;
        }else if(placed && vertical){
          bounds.setSize(bounds.getWidth(), maxY - minY);

          bounds.setLocation(last + spacing, minY);
          last = bounds.getX() + bounds.getWidth();
        }
        i.next();
      }
      // The main loop skipped these lanes, so they are stacked rightwards after the rightmost
      // lane.
      if(!vertical)
      {
        for(NodeIterator i = roots.nodes(); i.isValid();)
        {
          node = i.node();
          OrderedItem current = (OrderedItem)descriptors.get(node);
          if(current.getIndex() < 0)
          {
            bounds = graph.getLayout(node);
            bounds.setSize(bounds.getWidth(), maxY - minY);
            bounds.setLocation(maxX + spacing, minY);
            maxX = bounds.getX() + bounds.getWidth();
          }
          i.next();
        }
      }
    }else{
      // Only lanes remained, so they are lined up from x 0, all as tall as the tallest lane.
      pruner.unhideAll();
      if(vertical)
        roots.sort(rootOrder);
      double height = 0.0;
      for(NodeIterator i = roots.nodes(); i.isValid();)
      {
        height = Math.max(height, graph.getBounds(i.node()).getHeight());
        i.next();
      }
      double left = 0.0;
      for(NodeIterator i = roots.nodes(); i.isValid();)
      {
        bounds = graph.getBounds(i.node());
        bounds.setSize(bounds.getWidth(), height);
        bounds.setLocation(left, 0.0);
        left += bounds.getWidth() + spacing;
        i.next();
      }
    }
  }
  
  /**
   * Orders roots by the horizontal centre of their bounds, then by creation
   * order; an entry without a node comes first.
   */
  private static class SiblingOrder implements Comparable
  {
    
    public SiblingOrder(GraphModel graph, Node2 node, int index)
    {
      this.graph = graph;
      this.node = node;
      this.index = index;
    }
    
    private final GraphModel graph;
    private final Node2 node;
    private int index;
    
    /**
     * For example, a lane at x 0 that is 100 wide (centre 50) sorts before one at x 40 that is 40
     * wide (centre 60); equal centres fall back to creation order.
     */
    public int compareTo(Object o)
    {
      SiblingOrder other = (SiblingOrder)o;
      if(node == null)
        return o == this ? 0 : -1;
      if(other.node == null)
        return 1;
      Bounds bounds1 = graph.getBounds(node);
      Bounds bounds2 = graph.getBounds(other.node);
      double diffX =
        (bounds1.getX() + bounds1.getWidth() * 0.5) -
        (bounds2.getX() + bounds2.getWidth() * 0.5);
      return (
        diffX < 0.0 ? -1 : (diffX > 0.0 ? 1 : index - other.index)
      );
    }
    
  }
  
  
  /**
   * Descriptor that remembers its values from before the spacing was added.
   */
  private static class AdjustedBox extends OrderedItem
  {
    
    private AdjustedBox(Comparable index)
    {
      super(index);
    }
    
    /**
     * layoutTree subtracts these from the final maximum and width to cut spacing and reserved room
     * out of the lane's bounds.
     */
    double baseX, baseY;
    
  }
  
}
