package com.welneria.graph.view;
import com.welneria.obf.graph.view.Graph;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.base.PathCursor;
import com.welneria.obf.graph.util.CursorIterators;
import com.welneria.obf.graph.util.FilteredIterator;
import com.welneria.obf.tree.AreaIndex;

import java.util.Iterator;

/**
 * Object that contains all graph related objects that correspond with a
 * specified point in world coordinates.
 * Instances of this class are basically used to use the same hit-test algorithm
 * to retrieve graph relevant data to a specific location in world coordinates
 * for various entity types at once.
 */
public class Context2{

  //~ Static/Instance fields -------------------------------------------------

  /**
   * Lookup kind used for retrieving {@link Port} hits.
   */
  public static final int HANDLE                       = 0x0;

  /**
   * Lookup kind used for retrieving {@link Handle} hits.
   */
  public static final int LABEL                        = 0x1;

  /**
   * Lookup kind used for retrieving {@link GroupNode} hits.
   */
  public static final int PORT                         = 0x2;

  /**
   * Lookup kind used for retrieving {@link Edge} hits.
   */
  public static final int NODE                         = 0x3;

  /**
   * Lookup kind used for retrieving {@link Node2} hits.
   */
  public static final int EDGE                         = 0x4;

  /**
   * Lookup kind used for retrieving {@link Label2} hits.
   */
  public static final int EDGE_LABEL                         = 0x5;
  /**
   * Accepted kind constants in the order the caller gave them, with -1 and any other value outside
   * HANDLE..EDGE_LABEL dropped and duplicates kept. When only the first hit is kept, position
   * decides priority: the kind at index 0 wins.
   */
  int                     kinds[];
  /**
   * Hit lists, one per entity type. Every constructor runs initKinds first and it creates all six,
   * so none of them is null afterwards.
   */
  private NodeList2               nodes;
  private NodeList2               edges;
  private NodeList2               labels;
  private NodeList2               ports;
  private NodeList2               edgeLabels;
  private NodeList2               bends;

  //~ Constructors -----------------------------------------------------------

  /**
   * Creates a new Context2 object that contains all relevant objects at the
   * given location in world coordinates.
   * @param graph the graph to perform hit detection on
   * @param x the x coordinate in world coordinates
   * @param y the y coordinate in world coordinates
   * @param firstHitOnly whether hit detection stops after the first hit.
   */
  public Context2( Graph graph, double x, double y, boolean firstHitOnly ){
    // All six kinds in constant order. With firstHitOnly, a HANDLE hit therefore ends the search
    // before LABEL, PORT or any later kind is looked at.
    this.initKinds( Context2.HANDLE, LABEL, PORT, NODE, EDGE, EDGE_LABEL);
    this.collectHits( graph, x, y, firstHitOnly, true, true,
                                   true, true );
  }

  /**
   * Creates a new Context2 object that contains the first object of a
   * specific entity kind at the given location in world coordinates.
   * @param graph the graph to perform hit detection on
   * @param x the x coordinate in world coordinates
   * @param y the y coordinate in world coordinates
   * @param kind lookup kind. For example Context2.NODE.
   */
  public Context2( Graph graph, double x, double y, int kind ){
    // This overload always stops at the first hit, and visibility is checked for every type.
    this.initKinds( kind, -1, -1, -1, -1, -1);
    this.collectHits( graph, x, y, true, true, true,
                                   true, true );
  }

  /**
   * Creates a new Context2 object that contains relevant objects of a
   * specific entity kind at the given location in world coordinates.
   * @param graph the graph to perform hit detection on
   * @param x the x coordinate in world coordinates
   * @param y the y coordinate in world coordinates
   * @param kind lookup kind. For example Context2.NODE.
   * @param firstHitOnly whether hit detection stops after the first hit.
   */
  public Context2( Graph graph, double x, double y, int kind, boolean firstHitOnly ){
    this.initKinds( kind, -1, -1, -1, -1, -1);
    this.collectHits( graph, x, y, firstHitOnly, true, true,
                                   true, true);
  }

  /**
   * Creates a new Context2 object that contains relevant objects of specified
   * types at the given location in world coordinates.
   * @param graph the graph to perform hit detection on
   * @param x the x coordinate in world coordinates
   * @param y the y coordinate in world coordinates
   * @param firstHitOnly whether hit detection stops after the first hit.
   * @param kind1 a predefined kind constant or -1
   * @param kind2 a predefined kind constant or -1
   * @param kind3 a predefined kind constant or -1
   * @param kind4 a predefined kind constant or -1
   * @param kind5 a predefined kind constant or -1
   * @param kind6 a predefined kind constant or -1
   */
  public Context2( Graph graph, double x, double y, boolean firstHitOnly,
                   int kind1, int kind2, int kind3, int kind4, int kind5, int kind6 ){
    this.initKinds( kind1, kind2, kind3, kind4, kind5, kind6 );
    this.collectHits( graph, x, y, firstHitOnly, true, true,
                                   true, true );
  }

  /**
   * Creates a new Context2 object that contains relevant objects of the specified
   * type at the given location in world coordinates from the given Graph2DView.
   * @param view the view to perform hit detection on
   * @param x the x coordinate in world coordinates
   * @param y the y coordinate in world coordinates
   * @param firstHitOnly whether hit detection stops after the first hit.
   * @param kind a predefined kind constant that specify the kind of
   *        entity that one is interested in
   */
  public Context2( Graph2DView view, double x, double y, boolean firstHitOnly, int kind ){
    this(view, x, y, firstHitOnly, kind, -1, -1, -1, -1, -1);
  }

  /**
   * Creates a new Context2 object that contains relevant objects of specified
   * types at the given location in world coordinates from the given Graph2DView.
   * @param view the view to perform hit detection on
   * @param x the x coordinate in world coordinates
   * @param y the y coordinate in world coordinates
   * @param firstHitOnly whether hit detection stops after the first hit.
   * @param kind1 a predefined kind constant or -1
   * @param kind2 a predefined kind constant or -1
   * @param kind3 a predefined kind constant or -1
   * @param kind4 a predefined kind constant or -1
   * @param kind5 a predefined kind constant or -1
   * @param kind6 a predefined kind constant or -1
   */
  public Context2( Graph2DView view, double x, double y, boolean firstHitOnly,
                   int kind1, int kind2, int kind3, int kind4, int kind5, int kind6 ){

    this.initKinds( kind1, kind2, kind3, kind4, kind5, kind6 );
    // An empty kind list (all -1 or unknown values) leaves the context empty without touching the
    // view.
    if( this.kinds.length == 0 )
      return;

    // Invisible elements are included only when the client property is exactly Boolean.TRUE. Null
    // or any other value restricts hits to visible ones.
    boolean visibleOnly = !Boolean.TRUE.equals( view.getClientProperty( "Graph2DView.hitTestInvisibleElements" ) );

    Graph graph = view.getGraph();
    CanvasStyle viewMode = view.getStyle();
    if (viewMode instanceof Renderer){
      ObjectSource source;
      // A scale equal to the threshold already selects the detailed source.
      if (view.getCanvasScale() >= view.getDetailThreshold()){
        source = ((Renderer)viewMode).getDetailedSource();
      }
      else{
        source = ((Renderer)viewMode).getOverviewSource();
      }
      // object type mask understood by the object source
      int flags = 0;
      for (int i = 0; i < this.kinds.length; i++) {
        switch (this.kinds[i]){
          // These bit values must match the mask built in collectIterated. Example: kinds {NODE,
          // EDGE} give flags 2 | 1 = 3.
          case HANDLE: flags |= 4; break;
          case LABEL: flags |= 8; break;
          case PORT: flags |= 0x20; break;
          case NODE: flags |= 2; break;
          case EDGE: flags |= 1; break;
          case EDGE_LABEL: flags |= 0x10; break;
        }
      }
      // Comes from the same property: 1 when only visible elements count, -1 otherwise. The same
      // value is passed in all four positions.
      int visible = visibleOnly ? 1 : -1;
      // singleKind is true only for exactly one kind. With several kinds and firstHitOnly, the
      // kind order decides which hit is kept.
      this.collectIterated(graph, new FilteredIterator(source.getObjects( graph, flags ),
                                          new VisibilityRule(graph, visible, visible, visible, visible)), x, y, firstHitOnly, this.kinds.length==1);
    }
    else{
      // Without a Renderer the graph is scanned directly, and the one property value drives all
      // four visibility checks.
      this.collectHits( graph, x, y, firstHitOnly,
              visibleOnly, visibleOnly, visibleOnly, visibleOnly );
    }

  }

  /**
   * Creates a new Context2 object that contains the objects found at the
   * given location in world coordinates, if the view's style is a renderer.
   * @param view the view to perform hit detection on
   * @param x the x coordinate in world coordinates
   * @param y the y coordinate in world coordinates
   * @param firstHitOnly whether hit detection stops after the first hit.
   */
  public Context2( Graph2DView view, double x, double y, boolean firstHitOnly ){
    // No kinds are recorded here. collectIterated with singleKind true never reads this.kinds, so
    // hits of every recognized type are kept. With a style that is not a Renderer, nothing is
    // collected.
    this.initKinds( -1, -1, -1, -1, -1, -1);
    Graph graph = view.getGraph();
    CanvasStyle viewMode = view.getStyle();
    if (viewMode instanceof Renderer){
      ObjectSource source;
      if (view.getCanvasScale() >= view.getDetailThreshold()){
        source = ((Renderer)viewMode).getDetailedSource();
      }
      else{
        source = ((Renderer)viewMode).getOverviewSource();
      }
      // Same rule as the other view constructor: -1 only when the property is exactly
      // Boolean.TRUE.
      int visible = Boolean.TRUE.equals( view.getClientProperty( "Graph2DView.hitTestInvisibleElements" ) ) ? -1 : 1;
      this.collectIterated(graph,
              new FilteredIterator(source.getObjects( graph, -1 ),
                      new VisibilityRule(graph, visible, visible, visible, visible)), x, y, firstHitOnly, true);
    }
  }

  /**
   * This context's iterators will only return objects from the specific
   * kinds that were found in the given iterator.
   * @param graph the graph to perform hit detection on
   * @param iterator Iterator for retrieval of hits.
   * @param x the x coordinate in world coordinates
   * @param y the y coordinate in world coordinates
   * @param firstHitOnly whether hit detection stops after the first hit.
   * @param kind1 a predefined kind constant or -1
   * @param kind2 a predefined kind constant or -1
   * @param kind3 a predefined kind constant or -1
   * @param kind4 a predefined kind constant or -1
   * @param kind5 a predefined kind constant or -1
   * @param kind6 a predefined kind constant or -1
   */
  public Context2( Graph graph, Iterator iterator, double x, double y, boolean firstHitOnly,
                   int kind1, int kind2, int kind3, int kind4, int kind5, int kind6 ){

    this.initKinds( kind1, kind2, kind3, kind4, kind5, kind6 );
    if( this.kinds.length == 0 )
      return;

    // The iterator is used as given. With one kind, the singleKind path tests every recognized
    // type the iterator yields, not only that kind.
    this.collectIterated(graph, iterator, x, y, firstHitOnly, this.kinds.length==1);

  }

  /**
   * This context's iterators will only return objects
   * that were found in the given iterator.
   * @param graph the graph to perform hit detection on
   * @param iterator Iterator for retrieval of hits.
   * @param x the x coordinate in world coordinates
   * @param y the y coordinate in world coordinates
   * @param firstHitOnly whether hit detection stops after the first hit.
   */
  public Context2( Graph graph, Iterator iterator, double x, double y, boolean firstHitOnly ){

    // Empty kinds with singleKind true: every object from the iterator that contains the point is
    // recorded, or only the first one with firstHitOnly.
    this.initKinds( -1, -1, -1, -1, -1, -1);

    this.collectIterated(graph, iterator, x, y, firstHitOnly, true);

  }

  /**
   * Creates a new, empty Context2 object.
   */
  protected Context2(){
    // The lists are created here too, so subclasses can call the add methods on an empty context.
    this.initKinds( -1, -1, -1, -1, -1, -1);
  }

  
  //~ Methods ----------------------------------------------------------------

  protected void addLabel( Handle label ){
    this.labels.add(label);
  }

  protected void addNode(Edge edge){
    this.nodes.add(edge);
  }

  protected void addPort( GroupNode node ){
    this.ports.add(node);
  }

  protected void addEdge( Node2 edge ){
    this.edges.add(edge);
  }

  protected void addEdgeLabel( Label2 edgeLabel ){
    this.edgeLabels.add(edgeLabel);
  }

  protected void addBend( Port edgePort ){
    this.bends.add(edgePort);
  }
  
  /**
   * Scans the graph once per entry in this.kinds, in that order. A false visibility flag disables
   * the isVisible checks it controls, and true keeps only visible elements. With firstHitOnly the
   * method returns on the first match, so earlier kinds and earlier elements win.
   */
  private void collectHits(Graph graph, double x, double y, boolean firstHitOnly, boolean nodesVisible, boolean labelsVisible, boolean edgesVisible, boolean portsVisible)
  {
    for (int j=0; j<this.kinds.length; ++j) {
      switch (this.kinds[j])
      {
          case HANDLE:
          {
              EdgeCursor ec = graph.getEdgeCursor();
              ec.reset();
              while( ec.valid() )
              {
                  Edge e = ec.edge();
                  EdgeModel edgeModel = graph.edgeRealizerOf(e);
                  if( !edgesVisible || edgeModel.isVisible() ) {
                      // The source port is tested before the target port, so with firstHitOnly the
                      // source port wins when both contain the point.
                      if ( edgeModel.getSourcePort().contains( x, y ) ) {
                          addBend(edgeModel.getSourcePort());
                          if (firstHitOnly) { return; }
                      }
                      if ( edgeModel.getTargetPort().contains( x, y ) ) {
                          addBend(edgeModel.getTargetPort());
                          if (firstHitOnly) { return; }
                      }
                  }
                  ec.next();
              }
              break;
          }
          case LABEL:
          {
              BendCursor bendCursor = graph.getNodeCursor();
              bendCursor.reset();
              while( bendCursor.valid() )
              {
                  Handle cur = bendCursor.current();
                  // The visibility gate here uses edgesVisible and the realizer returned for
                  // cur.getNode().
                  if( (!edgesVisible || graph.edgeRealizerOf(cur.getNode()).isVisible()) && cur.isNear( x, y ) ) {
                      addLabel(cur);
                      if (firstHitOnly) { return; }
                  }
                  bendCursor.next();
              }
              break;
          }
          case PORT:
          {
              EdgeCursor ec = graph.getEdgeCursor();
              ec.reset();
              while( ec.valid() )
              {
                  EdgeModel edgeModel = graph.edgeRealizerOf(ec.edge());
                  // portsVisible gates both the owning edge's realizer and each bend.
                  if (!portsVisible || edgeModel.isVisible()) {
                      // Bends are scanned from the highest index down, so with firstHitOnly the
                      // highest-index hit is the one returned.
                      for (int i = edgeModel.getBendCount()-1; i >= 0; i--) {
                          GroupNode node  = edgeModel.getBend(i);
                          if( (!portsVisible || node.isVisible()) && node.getBounds().contains( x, y ) )
                          {
                              addPort(node);
                              if (firstHitOnly) { return; }
                          }
                      }
                  }
                  ec.next();
              }
              break;
          }
          case NODE:
          {
              EdgeCursor ec = graph.getEdgeCursor();
              ec.reset();
              while( ec.valid() )
              {
                  EdgeModel edgeModel = graph.edgeRealizerOf(ec.edge());
                  if( (!edgesVisible || edgeModel.isVisible()) && edgeModel.contains( x, y ) )
                  {
                      addNode(ec.edge());
                      if (firstHitOnly) { return; }
                  }
                  ec.next();
              }
              break;
          }
          case EDGE:
          {
              AreaIndex tree = AreaIndex.of( graph );
              // Without an AreaIndex, every node from the node iterator is tested. With one, only
              // the nodes the index lists under the root of this graph are tested.
              Iterator nit = tree == null ? CursorIterators.fromCursor(graph.getNodeIterator() ) : tree.nodesIn( tree.rootOf( graph ) );
              while ( nit.hasNext() ) {
                Node2 node = (Node2)nit.next();
                Figure nodeModel = graph.nodeRealizerOf(node);
                if( (!nodesVisible || nodeModel.isVisible()) && nodeModel.contains( x, y ) )
                {
                    addEdge(node);
                    if (firstHitOnly) { return; }
                }
              }
              break;
          }
          case EDGE_LABEL:
          {
              NodeIterator ni = graph.getNodeIterator();
              ni.reset();
              while( ni.valid() )
              {
                  Figure figure = graph.nodeRealizerOf(ni.node());
                  if( !labelsVisible || figure.isVisible() )
                  {
                      // Labels are scanned from the highest index down, so the last label that
                      // contains the point is found first.
                      for (int i = figure.getLabelCount()-1; i >= 0; i--) {
                          Label2 label = figure.getLabelAt(i);
                          if( (!labelsVisible || label.isVisible()) && label.getBounds().contains(x, y) ) {
                              addEdgeLabel(label);
                              if (firstHitOnly) { return; }
                          }
                      }
                  }
                  ni.next();
              }
              break;
          }
      }
    }
  }
  
  /**
   * Hit tests objects taken from an iterator, in one of three modes. Without firstHitOnly it keeps
   * all hits. With firstHitOnly and a single kind it keeps the first hit of any type. With several
   * kinds it keeps one hit per kind and records only the one whose kind comes first in this.kinds.
   */
  private void collectIterated(Graph graph, Iterator it, double x, double y, boolean firstHitOnly, boolean singleKind)
  {
    if (firstHitOnly) {
      if (!singleKind)
      {
        // Bits match the flags built in the view constructor, e.g. {EDGE_LABEL, NODE} gives 0x10 |
        // 2 = 0x12. Entries of indices for kinds outside the mask stay 0, but each branch tests
        // the mask bit first, so those entries are never read.
        int mask = 0;
        // indexed by kind constant, holds the position of that kind in this.kinds
        int[] indices = new int[6];
        for (int l=0; l<this.kinds.length; ++l) {
          switch (this.kinds[l])
          {
              case PORT:
                  mask |= 0x20; indices[PORT] = l;
                  break;
              case HANDLE:
                  mask |= 4; indices[HANDLE] = l;
                  break;
              case LABEL:
                  mask |= 8; indices[LABEL] = l;
                  break;
              case NODE:
                  mask |= 2; indices[NODE] = l;
                  break;
              case EDGE:
                  mask |= 1; indices[EDGE] = l;
                  break;
              case EDGE_LABEL:
                  mask |= 0x10; indices[EDGE_LABEL] = l;
                  break;
          }
        }    
        // One slot per position in this.kinds. Each slot is filled at most once, by the first
        // matching object of that kind.
        Object[] hits = new Object[this.kinds.length];
        while (it.hasNext())
        {
          Object o =  it.next();
          // Each branch needs the type's bit, an empty slot and a matching instance. If any of
          // these fails, the object falls through to the later branches.
          if ((mask & 2) != 0 && hits[indices[NODE]] == null && o instanceof Edge) {
              Edge ledge = (Edge) o;
              if (graph.edgeRealizerOf(ledge).contains(x, y)) {
                  hits[indices[NODE]] = o;
                  // Only the kind at position 0 stops the scan early, since nothing can outrank
                  // it. A hit for a later position may still be displaced by one for an earlier
                  // kind found later. Example: with kinds {EDGE, NODE}, an Edge hit fills hits[1]
                  // and the scan goes on until a Node2 hit fills hits[0].
                  if (indices[NODE] == 0)
                    { break; }
              }
          }
          else if ((mask & 1) != 0 && hits[indices[EDGE]] == null && o instanceof Node2) {
              Node2 lnode = (Node2) o;
              if (graph.nodeRealizerOf(lnode).contains(x, y)) {
                  hits[indices[EDGE]] = o;
                  if (indices[EDGE] == 0)
                    { break; }
              }
          }
          else if ((mask & 4) != 0 && hits[indices[HANDLE]] == null && o instanceof Port)
          {
            if (((Port)o).contains(x, y)) {
                hits[indices[HANDLE]] = o;
                if (indices[HANDLE] == 0)
                  { break; }
            }
          }
          else if ((mask & 8) != 0 && hits[indices[LABEL]] == null && o instanceof Handle)
          {
              if (((Handle)o).isNear(x, y)) {
                  hits[indices[LABEL]] = o;
                  if (indices[LABEL] == 0)
                    { break; }
              }
          }
          else if ((mask & 0x20) != 0 && hits[indices[PORT]] == null && o instanceof GroupNode)
          {
              if (((GroupNode)o).getBounds().contains(x, y)) {
                  hits[indices[PORT]] = o;
                  if (indices[PORT] == 0)
                    { break; }
              }
          }
          else if ((mask & 0x10) != 0 && hits[indices[EDGE_LABEL]] == null && o instanceof Label2)
          {
              if (((Label2)o).contains(x, y)) {
                  hits[indices[EDGE_LABEL]] = o;
                  if (indices[EDGE_LABEL] == 0)
                    { break; }
              }
          }
        }
        // Records only the lowest-position non-null hit and returns. If no slot is filled, nothing
        // is added.
        for (int j = 0; j < hits.length; j++) {
          if (hits[j] != null) {
            switch (this.kinds[j]) {
              case HANDLE: {
                this.addBend((Port)hits[j]);
                break;
              }
              case EDGE_LABEL: {
                this.addEdgeLabel((Label2)hits[j]);
                break;
              }
              case NODE: {
                this.addNode((Edge)hits[j]);
                break;
              }
              case PORT: {
                this.addPort((GroupNode)hits[j]);
                break;
              }
              case LABEL: {
                this.addLabel((Handle)hits[j]);
                break;
              }
              case EDGE: {
                this.addEdge((Node2)hits[j]);
                break;
              }
            }
            return;
          }
        }
      }
      else
      {
        // No type filtering here: the first object of any recognized type that contains the point
        // is recorded, in iterator order.
        while( it.hasNext() )
        {
            Object o =  it.next();
            if( o instanceof Edge) {
                Edge ledge = (Edge) o;
                if (graph.edgeRealizerOf(ledge).contains(x, y)) {
                    addNode(ledge);
                    return;
                }
            } else if( o instanceof Node2) {
                Node2 lnode = (Node2) o;
                if (graph.nodeRealizerOf(lnode).contains(x, y)) {
                    addEdge(lnode);
                    return;
                }
            } else if( o instanceof Port)
            {
              if (((Port)o).contains(x, y)) {
                  addBend((Port)o);
                  return;
              }
            }
            else if( o instanceof Handle)
            {
                if (((Handle)o).isNear(x, y)) {
                    addLabel((Handle)o);
                    return;
                }
            }
            else if( o instanceof GroupNode)
            {
                if (((GroupNode)o).getBounds().contains(x, y)) {
                    addPort((GroupNode)o);
                    return;
                }
            }
            else if( o instanceof Label2)
            {
                if (((Label2)o).contains(x, y)) {
                    addEdgeLabel((Label2)o);
                    return;
                }
            }
        }
      }
    }
    else
    {
        // Every object of a recognized type that contains the point is recorded, and this.kinds is
        // not consulted.
        while( it.hasNext() )
        {
            Object o =  it.next();
            if( o instanceof Edge) {
                Edge ledge = (Edge) o;
                if (graph.edgeRealizerOf(ledge).contains(x, y)) {
                    addNode(ledge);
                }
            } else if( o instanceof Node2) {
                Node2 lnode = (Node2) o;
                if (graph.nodeRealizerOf(lnode).contains(x, y)) {
                    addEdge(lnode);
                }
            } else if( o instanceof Port)
            {
              if (((Port)o).contains(x, y)) {
                  addBend((Port)o);
              }
            }
            else if( o instanceof Handle)
            {
                if (((Handle)o).isNear(x, y)) {
                    addLabel((Handle)o);
                }
            }
            else if( o instanceof GroupNode)
            {
                if (((GroupNode)o).getBounds().contains(x, y)) {
                    addPort((GroupNode)o);
                }
            }
            else if( o instanceof Label2)
            {
                if (((Label2)o).contains(x, y)) {
                    addEdgeLabel((Label2)o);
                }
            }
        }
    }
  }

  /**
   * Specifies whether this Context2 contains graph entities of any kind
   * that is related to the searched location. 
   * @return false if this object contains no hit at all.
   */
  public boolean hasHits(){
    // True as soon as any of the six lists has an entry.
    return !(this.nodes.isEmpty() && this.edges.isEmpty() && this.labels.isEmpty() && this.edgeLabels.isEmpty() && this.ports.isEmpty() && this.bends.isEmpty());
  }

  /**
   * Specifies whether this Context2 contains more than one hit.
   * @return if this object contains more than one hits.
   */
  public boolean hasMultipleHits(){
    // Sums all six lists. Example: one Edge and one Node2 hit give 2, so this is true even when
    // each type holds a single hit.
    return this.nodes.size() + this.edges.size() +this.labels.size() +this.edgeLabels.size() +this.ports.size() +this.bends.size() > 1;
  }

  /**
   * Returns a cursor that iterates over all Node2 hits contained in this
   * context object.
   * @return a cursor that iterates over all Node2 hits contained in this
   * context object.
   */
  public PathCursor edgeHitIterator(){
    return this.edges.cursor();
  }

  /**
   * Returns a cursor that iterates over all Handle hits contained in this
   * context object.
   * @return a cursor that iterates over all Handle hits contained in this
   * context object.
   */
  public PathCursor labelHitIterator(){
    return this.labels.cursor();
  }

  /**
   * Returns a cursor that iterates over all Edges contained in this object.
   * @return a cursor that iterates over all Edges contained in this object.
   */
  public PathCursor nodeHitIterator(){
    return this.nodes.cursor();
  }

  /**
   * Returns a cursor that iterates over all Ports contained in this object.
   * @return a cursor that iterates over all Ports contained in this object.
   */
  public PathCursor bendHitIterator(){
    return this.bends.cursor();
  }

  /**
   * Returns a cursor that iterates over all Label2 hits contained in this object.
   * @return a cursor that iterates over all Label2 hits contained in this object.
   */
  public PathCursor edgeLabelHitIterator(){
    return this.edgeLabels.cursor();
  }

  /**
   * Returns a cursor that iterates over all GroupNode hits contained in this object.
   * @return a cursor that iterates over all GroupNode hits contained in this object.
   */
  public PathCursor portHitIterator(){
    return this.ports.cursor();
  }

  /**
   * Returns the first Node2 of this object or null if this object does not
   * contain a Node2.
   * @return the first Node2 of this object or null if this object does not
   * contain a Node2.
   */
  public Node2 firstEdge(){
    // Returns null on an empty list instead of calling first().
    if (this.edges.isEmpty()){
      return null;
    }
    else{
      return (Node2)this.edges.first();
    }
  }

  /**
   * Returns the first Handle of this context object or null if this
   * context object does not contain a Handle.
   * @return the first Handle of this context object or null if this
   * context object does not contain a Handle.
   */
  public Handle firstLabel(){
    if (this.labels.isEmpty()){
      return null;
    }
    else{
      return (Handle)this.labels.first();
    }
  }

  /**
   * Returns the first Edge of this object or null if this object does not
   * contain an Edge.
   * @return the first Edge of this object or null if this object does not
   * contain an Edge.
   */
  public Edge firstNode(){
    if (this.nodes.isEmpty()){
      return null;
    }
    else{
      return (Edge)this.nodes.first();
    }
  }

  /**
   * Returns the first Label2 of this context object or null if this
   * context object does not contain a Label2.
   * @return the first Label2 of this context object or null if this
   * context object does not contain a Label2.
   */
  public Label2 firstEdgeLabel(){
    if (this.edgeLabels.isEmpty()){
      return null;
    }
    else{
      return (Label2)this.edgeLabels.first();
    }
  }

  /**
   * Returns the first GroupNode of this context object or null if this
   * context object does not contain a GroupNode.
   * @return the first GroupNode of this context object or null if this
   * context object does not contain a GroupNode.
   */
  public GroupNode firstPort(){
    if (this.ports.isEmpty()){
      return null;
    }
    else{
      return (GroupNode)this.ports.first();
    }
  }

  /**
   * Returns the first Port of this context object or null if this
   * context object does not contain a Port.
   * @return the first Port of this context object or null if this
   * context object does not contain a Port.
   */
  public Port firstBend(){
    if (this.bends.isEmpty()){
      return null;
    }
    else{
      return (Port)this.bends.first();
    }
  }

  /**
   * Whether this context contains a Port.
   * @return Whether this context contains a Port.
   */
  public boolean hasBends(){
    return !this.bends.isEmpty();
  }

  /**
   * Whether this context contains a GroupNode.
   * @return Whether this context contains a GroupNode.
   */
  public boolean hasPorts(){
    return !this.ports.isEmpty();
  }

  /**
   * Whether this context contains a Label2.
   * @return Whether this context contains a Label2.
   */
  public boolean hasEdgeLabels(){
    return !this.edgeLabels.isEmpty();
  }

  /**
   * Whether this context contains a Node2.
   * @return Whether this context contains a Node2.
   */
  public boolean hasEdges(){
    return !this.edges.isEmpty();
  }

  /**
   * Whether this context contains an Edge.
   * @return Whether this context contains an Edge.
   */
  public boolean hasNodes(){
    return !this.nodes.isEmpty();
  }

  /**
   * Whether this context contains a Handle.
   * @return Whether this context contains a Handle.
   */
  public boolean hasLabels(){
    return !this.labels.isEmpty();
  }

  /**
   * Recreates all six hit lists, discarding earlier hits, then keeps only the recognized kind
   * values in argument order. Example: (NODE, -1, EDGE, 7, -1, -1) gives kinds {3, 4}, and six -1
   * values give a zero-length array.
   */
  private void initKinds( int kind1, int kind2, int kind3, int kind4, int kind5, int kind6 ) {
    this.bends = new NodeList2();
    this.nodes = new NodeList2();
    this.edges = new NodeList2();
    this.labels = new NodeList2();
    this.ports = new NodeList2();
    this.edgeLabels = new NodeList2();
    int[] newKinds = { kind1, kind2, kind3, kind4, kind5, kind6 };
    int len = 0;
    for( int i = 0; i < newKinds.length; i++ )
      switch( newKinds[ i ] ) {
        case Context2.HANDLE:
        case Context2.LABEL:
        case Context2.PORT:
        case Context2.NODE:
        case Context2.EDGE:
        case Context2.EDGE_LABEL:
          len++;
          break;
      }
    // Two passes: the first one counts the accepted values so that the array has exactly that
    // length.
    this.kinds = new int[ len ];
    len = 0;
    for( int i = 0; i < newKinds.length; i++ )
      switch( newKinds[ i ] ) {
        case Context2.HANDLE:
        case Context2.LABEL:
        case Context2.PORT:
        case Context2.NODE:
        case Context2.EDGE:
        case Context2.EDGE_LABEL:
          this.kinds[ len++ ] = newKinds[ i ];
          break;
      }
  }
  
}
