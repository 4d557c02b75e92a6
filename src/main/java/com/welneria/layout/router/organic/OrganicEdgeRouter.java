package com.welneria.layout.router.organic;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.DataGraph;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeCursor;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.geom.BendList;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.layout.orient.BendUtil;
import com.welneria.layout.orient.Bounds;
import com.welneria.obf.graph.layout.EdgeLayout;
import com.welneria.layout.orient.EdgeRouter;
import com.welneria.layout.orient.GraphGeometry;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.layout.RouterStage;
import com.welneria.obf.graph.layout.grouping.LabelKeys;
import com.welneria.obf.graph.util.ArcArrayFunction;
import com.welneria.obf.graph.util.GraphPruner;
import com.welneria.obf.graph.util.Random2;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

/******************************************************************************
 * A router stage that routes the edges of a graph organically around the nodes.
 * 
 * <p>
 * Every node is represented by a repelling circle which is stored in a grid.
 * The edge paths are subdivided and moved step by step by spring and
 * repulsion forces, starting at a coarse scale which is refined afterwards.
 * </p><p>
 * Optionally nodes which share the same center are clustered before routing.
 * </p>
 */
public class OrganicEdgeRouter implements RouterStage
{
	private static final String NODE_SIZE_CHECKED_KEY = "y.layout.router.ORGANIC_EDGE_ROUTER_NODE_SIZE_CHECKED_DPKEY";
		
  /**
   *  Specifies whether or not component clustering should be done.
   */
  private boolean clusterNodes	       	= true;  

  
  /**
   *  Specifies the router which is called before this OrganicEdgeRouter 
   *  and provides the initial paths.
   */
  private EdgeRouter router	       	= null;

  /**
   *  Specifies the rectangle which captures the graph's nodes.
   */
  private Rectangle2D.Double bounds = null;

  /**
   *  Keeps track of the overall remaining &quot;energy&quot;.
   */
  private double energy       	    = 0;


  /**
   *  Grid cells lists for grid access in order to find nearby nodes
   */
  private ArrayList [][]	grid	= null;


  /**
   *  List which keeps the focused edge's shape points
   */
  private NodeList2 		path;


  /**
   *  point pool
   */
  private NodeList2 		pointPool;

  /**
   *  the cell size of the grid
   */
  private double		cellWidth;
  
  /**
   *  squared node margin (twice the spacing)
   */
  private double		nodeMarginSq;

  /**
   *  squared minimal distance (half the spacing)
   */
  private double		minSqDist;

  /**
   *  the cell size of the grid
   */
  private double		cellHeight;

  /**
   *  grid columns
   */
  private int		columns;
  
  /**
   *  grid rows
   */
  private int		rows;

  /**
   *  visitation for multiple cell occurrence on circle search
   */
  private int		visitStamp;

  /**
   * random source for the force jitter
   */
  private Random2 	random;

   
  /**
   *  initial step limit of the path points
   */	
  private double	repulsion;
  
  /**
   *  the largest step length of a path point
   */
  private double	maxStep;

  /**
   *  the smallest step length for modifications
   */
  private double	minStep;

  /**
   *  the margin around a segment in which nodes are taken into account
   */
  private double	searchRange;

  /**
   *  the index of the routed edge's source node
   */
  private int			sourceId;

  /**
   *  the index of the routed edge's target node
   */
  private int			targetId;

  /**
   *  energy factor per scale level above which the iterations continue
   */
  private static final double STRETCH_FACTOR = 1.2;

  /**
   * The key for identifying which edges are to be actually rerouted.
   * By default, all edges are rerouted.
   */
  public static final Object ROUTE_EDGE_KEY 
	  = "y.layout.router.OrganicEdgeRouter.ROUTE_EDGE_DPKEY";


  
  
  /**
   *  The base value for spacing between the created edges and graph elements
   */
  private double 	spacing;

  
  /**
   *  pre-computed squared spacing
   */
  private double 	spacingSq;

  
  
  /**
   *  Specifies whether or not to keep the bends which are already present.
   */
  private boolean keepBends      = false;
  
  
  /**
   *  Specifies whether or not to force routing even edges which have
   *  straight line paths.
   */
  private boolean forceRouting    = false;
  
  
  
  /**
   *  the graph model
   */
  private GraphModel 	graph;
  
  private ArrayList		nodeCircles;
  
  
  
  private static final double CLEARANCE = 3;
  
  
  /**
   *  construct a new OrganicEdgeRouter
   */
  public OrganicEdgeRouter()
  {
	  this( 10 );
  }
  
  
  /**
   *  construct a new OrganicEdgeRouter
   */
  public OrganicEdgeRouter( double spacing )
  {
	  this.spacing = spacing;
  }


  
  
  public boolean canRoute( GraphModel graph )
  {
	  if( graph.getData( NODE_SIZE_CHECKED_KEY ) == null ) {
		try {
			ensureNodeSizes( graph );	  
	    } catch (IllegalArgumentException ex) {
	    	return false;
	    }
	  }
	  // A graph with a zero-sized node cannot be routed; the thrown exception is turned into false
	  // here.
	  return router == null || router.canRoute( graph );
  }

  /**
   *  indicates whether or not component clustering is done.
   *  @return true or false
   */
  public boolean isClusterNodes()
  {
    return clusterNodes;
  }
  


  /**
   *  specifies whether or not component clustering should be done.
   *  @param clusterNodes if true, component clustering is enabled, else not
   */
  public void setClusterNodes( boolean clusterNodes )
  {
    this.clusterNodes = clusterNodes;
  }

  /**
   *  Performs the router algorithm with the previously set node positions
   *  and routes the edges.
   *  
   *  @param graph whose edge shall be routed
   */
  public void route( final GraphModel graph )
  {
	  	// The checked mark is added only when absent and removed only by the call that added it.
	  	// This way a nested call does not clear an outer caller's mark.
	  	boolean markNodeSizesChecked = false;
	    if (graph.getData( NODE_SIZE_CHECKED_KEY ) == null) {
	      ensureNodeSizes( graph );
	      graph.putData( NODE_SIZE_CHECKED_KEY, ArcArrayFunction.constant( Boolean.TRUE ) );
	      markNodeSizesChecked = true;
	    }
      // route the edges preliminarily
      if( router != null ) {
          router.route( graph );
      }      
      
      NodeList clusters = null;
      final GraphPruner pruner = new GraphPruner( graph );
      final EdgeMap map = graph.createEdgeMap();
      
      if( clusterNodes ) {
          clusters = buildClusters( graph, map, pruner );
      }

      nodeCircles = new ArrayList(graph.nodeCount());
      
      // initialize structures
      if( initGrid( graph ) ) {

		  CostFunction costFunction = graph.getData( ROUTE_EDGE_KEY );
		  final EdgeCursor ec = graph.edges();
		  while( ec.valid() ) {
			  Edge ce = ec.edge();

			  if (costFunction != null) {
				if( !costFunction.accepts( ce ) ) {
					ec.next();
					continue;
				}
			  }
		  
		      // remove all existing bends
		      if( !keepBends ) BendUtil.clear( graph, ce );
		      
	          routeEdge( ce );
	          
			  ec.next();
		  }
		  
		  releaseGraph();
      }
      
      if( clusterNodes ) {
          applyRoutes( clusters, graph, map, pruner );
      }
      
      graph.disposeEdgeMap( map );
      
      if (markNodeSizesChecked) {
        graph.removeData( NODE_SIZE_CHECKED_KEY );
      }
  }
  
  private void ensureNodeSizes(GraphModel graph) {
	    checkNodeSizes( graph, graph );
  }
  
  private void checkNodeSizes(final DataGraph data, final GraphGeometry geo) {
	  CostFunction dynamicGroupNodeMapping = data.getData(LabelKeys.RouterKeys);
      if (dynamicGroupNodeMapping == null) {
        // there is no dynamic group node style mapping
        dynamicGroupNodeMapping = ArcArrayFunction.constant( Boolean.FALSE ); 
      }
      
      final Iterator nodeIterator = data.iterateNodes();
      while (nodeIterator.hasNext()) {
    	final Object node = nodeIterator.next();
        if (!dynamicGroupNodeMapping.accepts( node )) {
          checkNodeSize( geo, node);
        } else {
        	checkGroupNodeSize( geo, node);
        }
      }
  }

  /**
   * This method checks the size of the given node. If the node's bounds have a 0 dimension an IllegalArgumentException
   * is thrown indicating that the graph contains at least one node with 0 size.
   * 
   * @param geo the graph geometry that provides the node bounds.
   * @param node the node whose bounds are to be checked for zero size.
   * @exception IllegalArgumentException if the specified node has 0 width or height.
   */
  protected void checkNodeSize(final GraphGeometry geo, final Object node) throws IllegalArgumentException {
	final Bounds r = geo.getBounds(node);
    if( r.getWidth() == 0 || r.getHeight() == 0 ) {
        throw new IllegalArgumentException( "Graph contains nodes with zero width/height. " +
            "Please enlarge those nodes manually or by using LayoutStage y.layout.MinNodeSizeStage." );
    }
  }
  
  protected void checkGroupNodeSize(final GraphGeometry geo, final Object node)
  																throws IllegalArgumentException {
    final Bounds r = geo.getBounds(node);
    if( r.getWidth() == 0 || r.getHeight() == 0 ) {
        throw new IllegalArgumentException( "Graph contains group nodes with zero width/height. " +
            "Please enlarge those nodes manually or by using LayoutStage y.layout.MinNodeSizeStage." );
    }	  
  }


  
  /**
   *  Copies the routes of the cluster edges back to the original edges
   *  and removes the cluster nodes.
   */
  private void applyRoutes( NodeList clusters, GraphModel graph, EdgeMap map, GraphPruner pruner )
  {
      if( clusters == null ) return;
      
      // Pruned nodes and edges must be restored before the copied bends can be written back
      // through map.
      pruner.removePending();
      
      NodeCursor cit = clusters.nodeIterator();
      while( cit.valid() ) {
          Node2 node = cit.node();
          
          EdgeCursor ec = node.edges();
          while( ec.valid() ) {
              Edge e = ec.edge();
              
              BendList bl = graph.getBends( e );

              // Each supernode edge maps back to exactly one original, so the routed bends replace
              // that edge's path.
              graph.setBends( (Edge)map.get( e ), bl );
              
              ec.next();
          }
          
          graph.removeNode( node );
          
          cit.next();
      }

  }
  
  /**
   *  Replaces the nodes of the given cluster by a single new node.
   */
  private Node2 collapseCluster( NodeList cluster, GraphModel graph, EdgeMap map, GraphPruner pruner )
  {
      if( cluster.size() < 2 ) return null;

      // create a new artificial supernode at the cluster's center which
      // takes over the edges of the clustered nodes
      Node2 supernode = graph.createNode();
      
      double maxw = 0;
      double maxh = 0;
      NodeCursor it = cluster.nodeIterator();
      while( it.valid() ) {
          Node2 node = it.node();
          maxw = Math.max( maxw, graph.getNodeWidth( node ) );
          maxh = Math.max( maxh, graph.getNodeHeight( node ) );
          it.next();
      }
      
      graph.setNodeSize( supernode, maxw, maxh );
      // The supernode takes the shared center and the largest width and height in the cluster.
      // Edges between two cluster members each get a copy per member; map keeps the original edge
      // for each copy.
      graph.setNodeCenter( supernode, graph.getCenter( cluster.firstNode() ) );

      NodeCursor cit = cluster.nodeIterator();
      while( cit.valid() ) {
          Node2 node = cit.node();
          
          EdgeCursor ec = node.edges();
          while( ec.valid() ) {
              Edge e = ec.edge();
              
              BendList bl = graph.getBends( e );

              Edge ne = null;
              if( e.source() == node ) {
                  ne = graph.createEdge( supernode, e.target() );   
              } else {
                  ne = graph.createEdge( e.source(), supernode );
              } 
              
              // attach back old bendpath
              graph.setBends( ne, bl );
              map.set( ne, e );
              pruner.removeEdge( e );

              ec.next();
          }
          
          // mark node for pruning
          pruner.removeNode( node );

          cit.next();
      }
      
      return supernode;
  }
    
  
  
  /**
   *  Collapses all nodes that share the same center into cluster nodes.
   *  
   *  @return the created cluster nodes
   */
  private NodeList buildClusters( GraphModel graph, EdgeMap map, GraphPruner pruner )
  {
      NodeList clusters = new NodeList();

      if( graph.nodeCount() < 2 ) return clusters;

      // create an array of the nodes that are sorted ascending
      // according to the node's x and y values
      Node2[] nodes = graph.nodeArray();
      Arrays.sort( nodes, new PositionComparator( graph ) );

      Point3 last = graph.getCenter( nodes[0] );
      NodeList cluster = new NodeList( nodes[0] );
      for( int i = 1; i < nodes.length; i++ ) {
          Node2 node = nodes[i];
          Point3 cur = graph.getCenter( node );
          
          // Sorting by x then y puts nodes with equal centers next to each other, so one linear
          // pass finds every group.
          if( last.equals( cur ) ) {
              cluster.add( node );
          } else {
              if( cluster.size() > 1 ) {
                  // do apply cluster nodes
                  clusters.add( collapseCluster( cluster, graph, map, pruner ) );
              }

              last = cur;              
              cluster.clear();
              cluster.add( node );
          }
      }
      
      if( cluster.size() > 1 ) {
          clusters.add( collapseCluster( cluster, graph, map, pruner ) );
      }
      
      return clusters;
  }
  
  /**
   *  initialize helper structures for the algorithm: the grids
   * 
   *  @param graph the GraphModel
   */
  private boolean initGrid( GraphModel graph )
  {
    this.graph = graph;
    
    path	     = new NodeList2();
    pointPool    = new NodeList2();

    
    bounds       = new Rectangle2D.Double();
    Rectangle rect = graph.getBounds2();
    bounds.setFrame( rect.x, rect.y, rect.width, rect.height );
    random       = new Random2( 42 );

    // determine grid dimensions
    int amount   = 1 + graph.numNodes();
    
    // Roughly sqrt(n+1) cells per side, stretched to the aspect ratio of the bounds. For example,
    // 15 nodes with bounds 400x100 give 16 cells, ceil(4*4) = 16 columns and 1 row. A bounds
    // height of zero yields an infinite or NaN column count.
    columns 	 = Math.max(1, (int) Math.ceil(Math.sqrt(amount) * bounds.width / bounds.height));

    rows    	 = Math.max(1, (int) Math.ceil((double) amount / columns));

    cellWidth    = bounds.width / (double) columns;
    cellHeight   = bounds.height / (double) rows;
    
    // allocate grid arrays
    grid = new ArrayList[ rows ][ columns ];
    
    // allocate grid cells
    final int baseCapacity = 5 + (graph.numNodes() / (4*rows*columns));
    for( int i = rows-1; i >= 0; i-- ) {
    	ArrayList [] gridRow = grid[i];
    	for( int j = columns-1; j >= 0; j-- ) {
    		gridRow[j] = new ArrayList(baseCapacity);
    	}
	}
    
	NodeCursor nc = graph.nodes();
	while( nc.valid() ) {
		Node2 theNode = nc.node();
		Bounds theNodeBounds = graph.getBounds(theNode);
		
		addNodeCircle( theNode.index(), 
						theNodeBounds.getX(), theNodeBounds.getY(), 
							theNodeBounds.getWidth(), theNodeBounds.getHeight(), spacing );
		
		nc.next();
	}

	if( clusterNodes ) {
		separateCircles();
	}
	
	updateParameters( spacing );

    // initialize search stamp
    visitStamp = 0;

    // all done
    return graph != null;

  }

  /**
   *  Shrinks the circles of nodes that are too close to each other.
   */
  private void separateCircles() 
  {
	  CircleNode a, b;
	  for( int index = 0; index < nodeCircles.size(); index++ ) {
		  a = (CircleNode)nodeCircles.get(index);
		  for( int inner = index+1; inner < nodeCircles.size(); inner++ ) {
			  b = (CircleNode)nodeCircles.get(inner);
			
		      double distance = Point3.distance(a.cx, a.cy, b.cx, b.cy );
		      double sumRadii = a.baseRadius + b.baseRadius + CLEARANCE;
			  // Overlapping circles (with CLEARANCE 3) shrink by their distance ratio.
			  // currentRadius is only lowered, never raised, so with many neighbours the smallest
			  // result wins.
			  if( distance < sumRadii ) {
				  double ratio = distance / sumRadii;
				  double aReduction = a.baseRadius * ratio;
				  double bReduction = b.baseRadius * ratio;
				
			      a.currentRadius = Math.min( a.currentRadius, aReduction );
			      b.currentRadius = Math.min( b.currentRadius, bReduction );
			  }
		  } 
	  }
  }
  
  
  private void addNodeCircle(int index, double x, double y, double w, double h, double clearance)
  {
	  // Half the node diagonal plus the clearance, so the circle encloses the whole node
	  // rectangle.
	  double radius = Math.sqrt( w*w + h*h )*0.5 + clearance;
	  
	  CircleNode circle = new CircleNode(index, x+w/2, y+h/2, radius, 2.0);
	  
	  nodeCircles.add(circle);
	  addToGrid(circle);
  }
  
  
  private void addToGrid(CircleNode circle)
  {
      // compute grid indices, which are clamped to the grid
      int minc = Math.max(0, (int) ((circle.cx - circle.currentRadius - bounds.x) / cellWidth));
      int minr = Math.max(0, (int) ((circle.cy - circle.currentRadius - bounds.y) / cellHeight));
      int maxc = Math.min(columns - 1, (int) ((circle.cx + circle.currentRadius - bounds.x) / cellWidth));
      int maxr = Math.min(rows - 1, (int) ((circle.cy + circle.currentRadius - bounds.y) / cellHeight));

      for (int i = minr; i <= maxr; i++) {
    	  ArrayList[] gridRow = grid[i];
          for (int k = minc; k <= maxc; k++) {
        	  gridRow[k].add(circle);
          }
      }
  }
  
  
  /**
   *  tests whether or not a line segment is blocked:
   *  Using a uniform grid circle sections are considered whenever
   *  they are near the line between the given points.
   */
  private boolean isBlocked(double px, double py, double qx, double qy, int sourceId, int targetId)
  {
      double diffx = qx - px;
      double diffy = qy - py;
      double length = Math.sqrt(diffx * diffx + diffy * diffy);

      // compute grid indices, which are clamped to the grid
      int minc = (int) Math.floor((Math.min(px, qx) - bounds.x-searchRange) / cellWidth);
      int minr = (int) Math.floor((Math.min(py, qy) - bounds.y-searchRange) / cellHeight);
      int maxc = (int) Math.floor((Math.max(px, qx) - bounds.x+searchRange) / cellWidth) + 1;
      int maxr = (int) Math.floor((Math.max(py, qy) - bounds.y+searchRange) / cellHeight) + 1;

      minc = Math.max(0, minc);
      minr = Math.max(0, minr);
      // Upper limits are exclusive; the +1 at maxc and maxr keeps the last overlapped cell.
      maxc = Math.min(maxc, grid[0].length);
      maxr = Math.min(maxr, grid.length);

      // get next search stamp
      visitStamp++;

      for (int i = minr; i < maxr; i++) {
    	  ArrayList[] gridRow = grid[i];
          for (int k = minc; k < maxc; k++) {
        	  ArrayList list = gridRow[k];
              for (int j = list.size() - 1; j >= 0; j--) {
          		  CircleNode circle = (CircleNode)list.get(j);
          		  
                  // check whether node was previously considered 
                  if (circle.stamp != visitStamp) {
                      // not considered -> mark as considered
                      circle.stamp = visitStamp;
                      // skip source and target node
                      if ((circle.index != sourceId) && (circle.index != targetId)) {
                          // node is neither source nor target
                          // create relative node coordinates
                          double centerx = circle.cx - px;
                          double centery = circle.cy - py;
                          // compute dot product using edge direction diffx,diffy
                          double dot = (centerx * diffx + centery * diffy) / length;
                          // compute points closest to circle center
                          double closex = -dot / length*diffx;
                          double closey = -dot / length*diffy;

                          // compute height, i.e. (perpendicular) distance to center
                          double heightx = centerx + closex;
                          double heighty = centery + closey;
                          
                          // compute square norm for height vector
                          double heightSq = heightx * heightx + heighty * heighty;
                          double height = Math.sqrt(heightSq);
                          
                          // prune nodes with too large distance
                          if (height > circle.currentRadius) continue;

                          
	                      // start point test
	                      if( Math.sqrt( centerx * centerx + centery * centery ) < circle.currentRadius ) {
	                    	  return true;
	                      }
                    	  // end point test
	                      double px2 = 0.0;
	                      double py2 = 0.0;
	                      px2 = circle.cx - qx;
	                      py2 = circle.cy - qy;
	                      if( Math.sqrt( px2*px2 + py2*py2 ) < circle.currentRadius ) {
	                    	  return true;
	                      }
	                      
	                      // distance to segment test
	                      if( dot >= 0.0 && dot < length && height < circle.currentRadius ) {
	                    	  return true;
	                      }
                      }
                  }
              }
          }
      }

      // the line does not touch any circle's boundary
      return false;
  }

  
  
  /**
   *  Derives the step, repulsion and search parameters from the given spacing.
   */
  private void updateParameters( double spacing ) 
  {
	// repulsion is the initial step limit: 1.5 + 5% of spacing. For example, spacing 10 gives 2.0
	// and maxStep 6.
	final double mRelMul = 1.5f;
	  
    // set the importances and/or the spacing parameters
    repulsion	 = mRelMul + spacing*0.05;
    this.spacing = spacing;
    maxStep      = spacing * 0.6;
    minStep      = 0.1;
    
    // Despite the name this holds (2*spacing)^2, not twice the spacing. minSqDist likewise holds
    // (spacing/2)^2.
    nodeMarginSq = 2.0f * spacing;
    nodeMarginSq *= nodeMarginSq;
    minSqDist    = spacing * 0.5f;
    minSqDist    *= minSqDist;
    spacingSq    = spacing * spacing;
    searchRange	 = 2.0f * spacing + 100f;
  }

  
  /**
   *  called after all edges have been (re-)routed
   */
  private void releaseGraph()
  {
    graph = null;
    path = null;
    grid = null;
    pointPool = null;
  }
  

  
  
  
  /**
   *  used if an edge has been selected for rerouting
   */
  private void routeEdge( Edge e )
  {
      Node2 source = e.source();
      Node2 target = e.target();
      
	  sourceId = source.index();
	  targetId = target.index();
	  
      final EdgeLayout layout = graph.getEdgeLayout( e );


      // used endpoints for the node's sides from which
      // the current edge is routed away
      double px;
      double py;

      path.clear();
      
      // node center plus port offset
      final Bounds sourceBounds = graph.getBounds( source );
      // The path runs from source to target, in the order the bends are counted and written back.
      px = sourceBounds.getX() + sourceBounds.getWidth() * 0.5f;
      py = sourceBounds.getY() + sourceBounds.getHeight() * 0.5f;
      
      // considers the source port offset
      Point3 conn = layout.getSourcePoint();
      Point3 start = new Point3(px + conn.x, py + conn.y);

      // node center plus port offset
      final Bounds targetBounds = graph.getBounds( target );
      px = targetBounds.getX() + targetBounds.getWidth() * 0.5f;
      py = targetBounds.getY() + targetBounds.getHeight() * 0.5f;
      
      // considers the target port offset
      conn = layout.getTargetPoint();
      Point3 end = new Point3(px + conn.x, py + conn.y);
      
      // current available grid search scale
      int scale = 6;
      // the spacing is scaled while routing every edge
      // and restored afterwards
      final double saved_spacing = spacing; 
      // Routing starts at 64 times the spacing; all derived parameters are rescaled with it and
      // the field is restored at the end.
      spacing *= 1<<scale;
      updateParameters( spacing );

      // clear energy
      energy = 0;
      OrganicNode start_node = newPoint( start.x, start.y );
      start_node.cell = path.insertFirst( start_node );
      
      // integrate existing bends into the path if they are
      // far enough away from the previously added point
      if( layout.bendCount() > 0 ) {
          Point3 lastBend = new Point3(start.x, start.y);
          for( int i = 0; i < layout.bendCount(); i++ ) {
              Point3 pt = layout.getBend( i );

              // append only if bends are not too close to the previous point
              if (!clusterNodes || Point3.distance(lastBend, pt) >= saved_spacing + (20f))  {
            	  OrganicNode cur = newPoint( pt.x, pt.y );
            	  cur.cell = path.insertLast(cur);
            	  lastBend = pt;
              }
          }
      }
      
      // add end point
      OrganicNode end_node = newPoint( end.x, end.y );
      end_node.cell = path.insertLast( end_node );

      // use the unchanged direct route (if possible)
      boolean needRouting = false;
      
      if( !forceRouting ) {
	      
    	  // test wether at least one edge segment is blocked
	      ListCell end_cell = path.end(); 
	      // Walks consecutive point pairs; this relies on path.end() being the last cell, so that
	      // cell.next() is always valid inside the loop.
	      for (ListCell cell = path.first(); cell != end_cell; cell = cell.next())  {
	          OrganicNode pt1 = (OrganicNode) cell.getInfo();
	          OrganicNode pt2 = (OrganicNode) cell.next().getInfo();
	          
	          // test in blocked and "stop at first hit"
	          if( isBlocked( pt1.px, pt1.py, pt2.px, pt2.py, sourceId, targetId ) ) {
	        	  needRouting = true;
	        	  break;
	          }
	      }  
      } else {
      	needRouting = true;
      }
      
      if( needRouting ) {
          // subdivide at least several times since on a coarser grid the resolution might be too low
          while( (path.size() < 8) && (scale > 0) ) {
              scale--;
              spacing = saved_spacing*(1 << scale);
              updateParameters( spacing );
              subdividePath( spacing );
          }
    	  
          Vector2 gradient = new Vector2();

          initForces( repulsion );
          
          final int MIN_SUBDIV = 1;
          
          int localScale = Math.max( scale, MIN_SUBDIV );
          
          boolean localFirstRun    = true;
          final double stopSpacing = Math.max( 10, saved_spacing*0.2 );
          // Each level halves the working spacing until it reaches stopSpacing, which is at least
          // 10 or 20% of the spacing. With spacing 10 and localScale 6 the levels are 640, 320,
          // ... and 20; 10 is not greater than 10, so the loop stops there.
          for( ; (saved_spacing*(1 << localScale) > stopSpacing) && (localScale >= 0); ) {
          	  if( !localFirstRun ) {
          		  spacing = saved_spacing*(1 << localScale);
          		  updateParameters( spacing );
                  // subdivide and reset forces
                  subdividePath( spacing );
                  initForces( repulsion );
          	  }

              localFirstRun = false;
          	
              localScale--;
              // Coarser levels allow fewer extra iterations: for example, localScale 3 gives 90
              // and localScale 0 gives 150.
              int loopGuard1 = 150 - (localScale * 20);
              
              // run 30 iterations, then continue while the energy is high
              // and the guard allows it
              int i = 30;
              while( true ) {
                  if( i-- <= 0 ) {
                      // After the first 30 iterations, continue only while the mean energy per
                      // point is at least STRETCH_FACTOR*(localScale+2) and the guard is positive.
                      // For example, at localScale 2 that is 1.2*4 = 4.8, with at most 150-40 =
                      // 110 extra iterations.
                      if( loopGuard1-- <= 0 || !((energy / path.size()) >= STRETCH_FACTOR * (localScale + 2)) ) {
                          break;
                      }
                  }
                  if( path.size() > 2 ) {
                      ListCell end_cell = path.end();
                      
                      OrganicNode first = (OrganicNode) path.first().getInfo();
                      first.pending = 0;
                      first.dispY = 0;
                      first.dispX = 0;

                      // compute repulsive forces for all points
                      for( ListCell cell = path.first().next(); cell != null; cell = cell.next() ) {
						  computeRepulsion((OrganicNode) cell.getInfo());
                      }
					
                      
                      // compute forces
                      for( ListCell cell = path.first().next(); cell != end_cell; cell = cell.next() ) {
                          OrganicNode pt = (OrganicNode)cell.getInfo();
                          // set coordinate displacements and total force
                          applyForce( pt, gradient, computeForce( pt, gradient ) );                          
                          
                      }

                      // modify geometry
                      for (ListCell cell = path.first().next(); cell != end_cell; cell = cell.next())  {
                          movePoint((OrganicNode) cell.getInfo());
                      }
                  }

                  // reached minimal path length ?
                  if( (path.size() < 3) ) {
                      loopGuard1 = 0;
                  }    
              }
          }
      }

      // clear bends at this edge before adding new ones
      layout.clearBends();
      if( path.size() > 2 ) {
          // remove points on straight lines after routing
          simplifyPath();

          ListCell end_cell = path.end();
          for (ListCell cell = path.first().next(); cell != end_cell; cell = cell.next())  {
              OrganicNode pt = (OrganicNode) cell.getInfo();
              layout.addBend(pt.px, pt.py);
          }
      }

      releasePoints();
      spacing = saved_spacing;
  }
  
  /**
   * Removes all points which lie on a line between their two 
   * neighbours in the path. 
   */
  private void simplifyPath()
  {
      if (path.size() < 3) {
          return;
      }
      
	  double last1X = 0.0f;
	  double last1Y = 0.0f;
	  double last2X = 0.0f;
	  double last2Y = 0.0f;

	  double elenx = 0, eleny = 0;
	  double centerx = 0, centery = 0;
	  double dot = 0;
	  double closex = 0, closey = 0;

      ListCell start_cell = path.first();
      OrganicNode pt = (OrganicNode) start_cell.getInfo();

	  last1X = ( pt.px );
	  last1Y = ( pt.py );
	  
      ListCell cell = start_cell.next();
      pt = (OrganicNode) cell.getInfo();

	  last2X = ( pt.px );
	  last2Y = ( pt.py );

      for( cell = cell.next(); cell != null; cell = cell.next() ) {
    	  pt = (OrganicNode) cell.getInfo();

    	  // create edge vector from last1 to last2 nodes
    	  elenx = last2X - last1X;
    	  eleny = last2Y - last1Y;
    	  
    	  // create relative node coordinates of next2
    	  centerx = ( pt.px ) - last1X;
    	  centery = ( pt.py ) - last1Y;

    	  // compute dot product again
    	  dot = (centerx * elenx + centery * eleny) / (elenx * elenx + eleny * eleny);

    	  // get perpendicular segment to center
    	  closex = -dot*elenx + centerx;
    	  closey = -dot*eleny + centery;

    	  // The middle point is dropped when the next point lies within 0.5 of the line through
    	  // the previous two points. The anchor last1 stays in place, so consecutive nearly
    	  // collinear points all collapse.
    	  if( (closex*closex + closey*closey) < 0.5f * 0.5f )
    	  {
    		  // remove the preceding point and recycle it
    		  recyclePoint( (OrganicNode) path.removeCell( cell.prev() ) );
    		  
    		  last2X = ( pt.px );
    		  last2Y = ( pt.py );
    	  } else {
    		  
    		  last1X = last2X;
    		  last1Y = last2Y;

    		  last2X = ( pt.px );
    		  last2Y = ( pt.py );
    	  }
      }
  }
  
  
  /**
   *  Retrieves a node point (creates a new one if required).
   *  
   *  @param tx x coord
   *  @param ty y coord
   *  
   *  @return reused or newely created NodePoint
   */
  private OrganicNode newPoint( double tx, double ty ) 
  { 
      OrganicNode tp;
      // Pooled points are reused. reset() clears force state left over from earlier edges before
      // the new coordinates are set.
      if (pointPool.size() > 0)  {
      	// reuse unused node point instance
          tp = (OrganicNode) pointPool.pop();
          // reset values
          tp.reset();
          tp.px = tx;
          tp.py = ty;
      } else {
      	// create a new node point instance
          tp = new OrganicNode(tx, ty);
      }
      
      return tp;
  }
  
  /**
   *  returns a point to the pool
   */
  private void recyclePoint( OrganicNode op ) 
  { 
      pointPool.push( op );
  }

  
  /**
   *  all point's attributes can be reused to hold stuff for
   *  the computation
   */
  private void releasePoints()
  {
      // release used points
      pointPool.addAll( path );
  }

  
  /**
   *  resets the inner path points and the energy
   */
  private void initForces( double stretching )
  {
      // reset prepare for route's segments
      ListCell end_cell = path.end();
      for( ListCell cell = path.first().next(); cell != end_cell; cell = cell.next() ) {
          OrganicNode node = (OrganicNode) cell.getInfo();
          node.reset();
          node.stepLimit = stretching;
      }
      
      // set estimated energy value
      energy = 2.4 + ((path.size()-2)*(stretching * stretching));
  }

  
  /**
   *  subdivides all path segments longer than the given spacing
   */
  private void subdividePath( double probeSpacing ) 
  {
      // The loop starts at the second cell and uses its predecessor. New points go before the
      // current cell, so they are never split again in the same pass.
      for( ListCell cell = path.first().next(); cell != null; cell = cell.next() ) {
          insertPoints( (OrganicNode)cell.prev().getInfo(), (OrganicNode)cell.getInfo(), probeSpacing );
      }
  }

  
  /**
   *  inserts evenly spaced points between the two given points
   */
  private void insertPoints(OrganicNode fp, OrganicNode tp, double subdiv) 
  {
	  double diffx = tp.px - fp.px;
	  double diffy = tp.py - fp.py;

      double elen = Math.sqrt((diffx * diffx + diffy * diffy));
      // Only segments longer than subdiv are split, into ceil(elen/subdiv) equal parts, capped at
      // 11 parts. For example, elen 25 with subdiv 10 inserts 2 points at 8.33 spacing.
      if (!(elen > subdiv)) return;

      int level = (int) Math.ceil(elen / subdiv) - 1;
      // limit: use not more than ten intersegments
      level = Math.min(10, level);

      diffx /= level+1;
      diffy /= level+1;

      OrganicNode subdDifPoint;

      double xh = fp.px + diffx;
      double yh = fp.py + diffy;
      for (; level > 0; level--) {
          subdDifPoint = newPoint( xh, yh );
          subdDifPoint.cell = path.insertBefore( subdDifPoint, tp.cell );
          xh += diffx;
          yh += diffy;
      }
      // done ...
  }
  
  
  
  /**
   *  compute repulsive forces from neighbored elements
   */
  private void computeRepulsion( OrganicNode current )
  {
      // visit current grid cell
      visitStamp++;

      OrganicNode pred = (OrganicNode) current.cell.prev().getInfo();

      double force_x = 0f;
      double force_y = 0f;
      
		double len, len_recip, ex, ey;
		
		ex = current.px - pred.px;
		ey = current.py - pred.py;
		
		len = Math.sqrt( ex*ex + ey*ey );
		
	    final double eps = 1E-6;
	      
	      if( len > eps) {

	          len_recip = 1.0 / len;
	          // normalized edge direction
	          double dirx = ex * len_recip;
	          double diry = ey * len_recip;
	          
	          int minc = (int) Math.floor((Math.min(current.px, pred.px) - bounds.x-searchRange) / cellWidth);
	          int minr = (int) Math.floor((Math.min(current.py, pred.py) - bounds.y-searchRange) / cellHeight);
	          int maxc = (int) Math.floor((Math.max(current.px, pred.px) - bounds.x+searchRange) / cellWidth) + 1;
	          int maxr = (int) Math.floor((Math.max(current.py, pred.py) - bounds.y+searchRange) / cellHeight) + 1;

	          // create grid access limit (clipped with grid bounds)
	          minc = Math.max(0, minc);
	          minr = Math.max(0, minr);
	          maxc = Math.min(maxc, grid[0].length);
	          maxr = Math.min(maxr, grid.length);

	          // for all nn nodes in nearby grid cells
	          for (int i = minr; i < maxr; i++) {
	        	  ArrayList[] gridRow = grid[i];
	              for (int k = minc; k < maxc; k++) {
	            	  ArrayList list = gridRow[k];
	                  for (int j = list.size() - 1; j >= 0; j--) {
	              		  CircleNode circle = (CircleNode)list.get(j);
	              		  
	                      // check whether node was previously considered 
	                      if (circle.stamp != visitStamp) {
	                          // not considered -> mark as considered
	                          circle.stamp = visitStamp;
	                          // skip source and target node
	                          if ((circle.index != sourceId) && (circle.index != targetId)) {
	                              // node is neither source nor target
	                	          double px2 = circle.cx - pred.px;
	                	          double py2 = circle.cy - pred.py;
	                    		  double dotPred = Math.sqrt( px2*px2 + py2*py2 );

	                	          double qx2 = circle.cx - current.px;
	                	          double qy2 = circle.cy - current.py;
	                    		  double dotCurrent = Math.sqrt( qx2*qx2 + qy2*qy2 );
	                    		  
	                    		  // Short segments skip circles whose centers lie beyond
	                    		  // searchRange plus radius from both endpoints. A segment at
	                    		  // least searchRange long keeps every circle in its cells because
	                    		  // its middle may still pass close.
	                    		  if( (len < searchRange) && (dotPred > searchRange + (circle.currentRadius)) && (dotCurrent > searchRange + (circle.currentRadius)) ) {
	                    			  continue;
	                    		  }
	                    		  
	                              // create relative node coordinates
	                              double centerx = circle.cx - pred.px;
	                              double centery = circle.cy - pred.py;
	                              
	                              // compute dot product using edge vector ex,ey
	                              double dot = (centerx * ex + centery * ey) / len;
	                              // compute points closest to circle center
	                              double closex = -dot/len * ex;
	                              double closey = -dot/len * ey;

	                              final double closest_param = 0.999999;
	                              
	                              // compute height, i.e. (perpendicular) distance to center
	                              double heightx = (centerx + closex);
	                              double heighty = (centery + closey);
	                              // compute square norm for height vector
	                              double height2 = heightx * heightx + heighty * heighty;
	                              double height = Math.sqrt( height2 );
	                              
	                              double ux = 0f, uy = 0f;

	                              // revert vector and normalize it (already computed)
	                              if( height == 0.0 ) {
	                                  // the center has exactly hit the line, so we use the normal
	                                  ux = diry; 
	                                  uy = -dirx;
	                                  // and adjust small height to center circle
	                                  height = 1E-5;
	                              } else {
	                                  double ir_height = -1.0f / height;
	                                  ux = heightx * ir_height;
	                                  uy = heighty * ir_height;
	                              }
	                              
	                              // creating a new coordinate system whose x-axis lies along the center and the height vector
	                              // thus the 2D translation vector becomes: (0,-height)

	                              double K_star;
	                              double d;

	                              if( height > 0.0 ) {
	                                  // height is greater 0, so distance to line segment can be
	                                  // distance to line or end point

	                                  if( dot < 0.0 ) {
	                                      // The nearest point is the start point p of the line
	                                      if( circle.currentRadius < dotPred ) {

	                                    	  // Nearest segment point is the start p; d is
	                                    	  // measured so the force integral runs from the
	                                    	  // circle boundary toward p, shrinking by
	                                    	  // radius/distance. When the circle already covers p,
	                                    	  // closest_param keeps d and K_star off zero so the
	                                    	  // later divisions by K_star2 stay finite.
	                                    	  d = -dot + dot * circle.currentRadius / dotPred;
			                                  // compute the radius for which curvatures joins
			                                  K_star = height * (1.0 - circle.currentRadius / dotPred);
	                                      } else {
	                                    	  d = -dot + dot * closest_param; 
	                                    	  K_star = height * (1.0 - closest_param);
	                                      }
	                                  } else if( dot > len ) {
	                                      // The nearest point is the end point q of the line
	                                      if( circle.currentRadius < dotCurrent ) {
			                                  d = -dot + (dot - len) * circle.currentRadius / dotCurrent;
			                                  K_star = height * (1.0 - circle.currentRadius / dotCurrent);
	                                      } else {
	                                    	  d = -dot + (dot - len) * closest_param; 
	                                    	  K_star = height * (1.0 - closest_param);
	                                      }
	                                  } else {
	                                      // The nearest point located on the line
	                                      d = -dot; 

	                                      if( circle.currentRadius < height ) {
	                                          K_star = (height - circle.currentRadius);
	                                      } else  {
	                                    	  K_star = height * (1.0 - closest_param);
	                                      }
	                                  }
	                              } else {
	                                  // Zero height never reaches here because the block above
	                                  // replaces it with 1E-5; this branch only keeps K_star tiny
	                                  // but non-zero.
	                                  K_star = (1E-7 * (height + circle.currentRadius));
	                                  d = -dot;
	                              }

	                              double K = d + len;
	                              
	                              double K_star2 =  K_star * K_star;
	                              double C2 = d * d;
	                              double K2 = K * K;

	                              double a = Math.sqrt( C2 + K_star2 );
	                              double b = Math.sqrt( K2 + K_star2 );
	                              // Closed-form integral of the circle's repulsion along the
	                              // segment: t is the component along the segment direction, h the
	                              // component along the unit height vector u. Both grow without
	                              // bound as K_star approaches zero.
	                              double t = circle.weight * ( 1.0/a - 1.0/b );
	                              double h = circle.weight * ( K_star * (K/(K_star2 * b) - d/(K_star2 * a)) );
	                              
	                              double ux2 = dirx * t + ux * h;
	                              double uy2 = diry * t + uy * h;
	                              
	                              force_x = force_x + ux2;
	                              force_y = force_y + uy2;
	                              
	                          }
	                      }
	                  }
	              }
	          }
	          
	          // The force on the segment is also given to the predecessor, so both endpoints of a
	          // segment feel the circle. The first point's share is discarded because its
	          // displacement was zeroed and it is never moved.
	          pred.dispX += force_x; 
	          pred.dispY += force_y; 
	      }

      // set displacement for the current point
      current.dispX = force_x;
      current.dispY = force_y;
	      
  }

  
  /**
   *  compute total forces
   *  @return length of force vector
   */
  private double computeForce( OrganicNode current, Vector2 force )
  {
      // use predecessor point
      OrganicNode old_pt = (OrganicNode) current.cell.prev().getInfo();
  
      // spring between predecessor and current point
      double force_x = 3.0 * (old_pt.px - current.px); 
      double force_y = 3.0 * (old_pt.py - current.py);

      // use successor point
      old_pt = (OrganicNode) current.cell.next().getInfo();
      force_x += 3.0 * (old_pt.px - current.px); 
      force_y += 3.0 * (old_pt.py - current.py);

      // update forces of point
      force_x += (current.dispX);
      force_y += (current.dispY);
      
      // add a small random jitter
      force_x += random.nextDouble(-0.5f, 0.5f);
      force_y += random.nextDouble(-0.5f, 0.5f);

      force.dx = force_x;
      force.dy = force_y;
      
      // compute direction and length
      return Math.sqrt(force_x*force_x + force_y*force_y);
  }
  
  /**
   *  apply computed global force vector
   *  specified by the <code>force</code> vector
   */
  private void applyForce( OrganicNode current, Vector2 force, double len ) 
  {
      // movement exists ?
      if (len > 1E-05) {
          // save last values for calculation of length and cosin
          current.prevLength = current.length;
          current.prevDx = current.lastDx;
          current.prevDy = current.lastDy;
          // store last values
          current.lastDx = force.dx;
          current.lastDy = force.dy;
          current.length = len;

          // compute argument, that is the angle between current and previous direction
          double argument = current.lastDx * current.prevDx + current.lastDy * current.prevDy;
          // divided by product of the vector lengths (cosin)
          double frac = 1f;
          // length and prevLength are initialised to 1E-6 by reset, so on the first move the
          // product is tiny but not zero.
          frac = (current.length * current.prevLength);
          
          argument = argument / frac;
          // remove current stepLimit from overall energy
          energy -= (current.stepLimit * current.stepLimit);
          // the stepLimit changes with the cosine, faster when
          // it has the same sign as before
          final double fmul = 0.45;
          // The step grows by 0.45*cosine when the direction agrees with the previous turn's sign,
          // otherwise by 0.15*cosine. It is then clamped to [minStep, maxStep]. Energy tracks the
          // sum of squared step limits, so the old square is removed before the new one is added.
          if( (current.cosine * argument) > 0.0f )
              current.stepLimit += fmul * argument;
          else
              current.stepLimit += 0.15 * argument;
          
          if( current.stepLimit > maxStep ) {
              current.stepLimit = maxStep; 
          } else if( current.stepLimit < minStep )  {
              current.stepLimit = minStep;
          }
          
          // back to overall energy
          energy += (current.stepLimit * current.stepLimit);
          current.cosine = argument;
      }
  }

  
  /**
   *  moves the point along its last force direction
   */
  private void movePoint( OrganicNode current ) 
  {
      if( current.length > 0 ) {
          // The point moves stepLimit units along its last force direction, whatever the force's
          // magnitude.
          double scale = current.stepLimit / current.length;
          if( scale > 0 ) {
              current.px += scale * current.lastDx;
              current.py += scale * current.lastDy;
          }
      }
  }

  
  /**
   *  little helper structure for computing forces
   */
  static class Vector2
  {
      public double dx;
      public double dy;
  }
  
  
  /**
   *  a point of the routed path
   */
  static class OrganicNode
  {
    public double stepLimit;
    public double px;
    public double py;

    public double cosine;
    
    public double dispX;
    public double dispY;
    
    public double lastDx;
    public double lastDy;
    
    public ListCell cell;
    public double length;
    public double prevLength;
    public double prevDx;
    public double prevDy;
    
    public double pending;

    
    public OrganicNode( double tx, double ty ) 
    { 
        reset();
        px = tx;
        py = ty;
    }

    
    public void reset()
    {
        dispX = dispY = pending = lastDx = lastDy = 0f;
        // The y components start at 1E-6, so the first cosine computed after a reset is well
        // defined.
        lastDy = 1E-06;
        prevDx = 0f;
        prevDy = 1E-06;
        prevLength = 1E-06;
        length = 1E-06;
        stepLimit = 0f;
        cosine = 0.1;
    }
  }


  /**
   *  Returns the inner router stage if there's any.
   *  @return the inner router stage
   */
  public EdgeRouter getRouter()
  {
    return router;
  }

  /**
   *  Sets an inner edge router stage.
   *  @param router the inner router stage. Can be <code>null</code>.
   */
  public void setRouter( final EdgeRouter router ) 
  {
    this.router = router;
  }


  /**
   * @return Returns the spacing.
   */
  public double getSpacing() 
  {
    return spacing;
  }


  /**
   * @param spacing The spacing to set.
   */
  public void setSpacing( double spacing ) 
  {
    this.spacing = spacing;
  }


  /**
   * @return Returns the keepBends.
   */
  public boolean isKeepBends() 
  {
    return keepBends;
  }


  /**
   * @param keepBends The keepBends to set.
   */
  public void setKeepBends( boolean keepBends ) 
  {
    this.keepBends = keepBends;
  }


  /**
   * @return Returns the forceRouting.
   */
  public boolean isForceRouting() 
  {
    return forceRouting;
  }


  /**
   * @param forceRouting The forceRouting to set.
   */
  public void setForceRouting( boolean forceRouting ) 
  {
    this.forceRouting = forceRouting;
  }
  
  public RouterStage createRouterStage() {
    return new NodeScalingStage();
  }
  
  /**
   *  Enlarges all nodes while the inner router runs and restores their sizes afterwards.
   */
  private final class NodeScalingStage implements RouterStage {
    private EdgeRouter innerRouter;

    public NodeScalingStage() {}

    public boolean canRoute(final GraphModel graph) {
      return innerRouter == null || innerRouter.canRoute( graph );
    }

    public void route(final GraphModel graph) {
      EdgeRouter r = getRouter();
      if (r != null) {
        // scale up nodes
        final double[] sizes = new double[graph.numNodes() * 2];
        {
          NodeCursor nodes = graph.nodes();
          while (nodes.valid()) {
            // store old sizes
            int i = nodes.node().index() << 1;
            final Bounds nb = graph.getBounds( nodes.node() );
            sizes[i++] = nb.getWidth();
            sizes[i] = nb.getHeight();
            // scale up
            double size = Math.sqrt( nb.getWidth()*nb.getWidth() + nb.getHeight()*nb.getHeight() ) + spacing * 2.5;
            final double centerX = nb.getX() + nb.getWidth()*0.5;
            final double centerY = nb.getY() + nb.getHeight()*0.5;
            nb.setSize( size, size );
            nb.setLocation( centerX - size*0.5, centerY - size*0.5 );
            // proceed with next node
            nodes.next();
          }
        }
        
        // apply concrete router
        r.route( graph );
        
        // scale down nodes
        {
          NodeCursor nodes = graph.nodes();
          while (nodes.valid()) {
            // scale down
            int i = nodes.node().index() << 1;
            final Bounds nb = graph.getBounds( nodes.node() );
            final double centerX = nb.getX() + nb.getWidth()*0.5;
            final double centerY = nb.getY() + nb.getHeight()*0.5;
            nb.setSize( sizes[i], sizes[i+1] );
            nb.setLocation( centerX - sizes[i]*0.5, centerY - sizes[i+1]*0.5 );
            // proceed with next node
            nodes.next();
          }
        }
      }
    }

    /**
     *  Returns the inner router stage if there's any.
     *  @return the inner router stage
     */
    public EdgeRouter getRouter() {
      return innerRouter;
    }

    /**
     *  Sets an inner edge router stage.
     *  @param router the inner router stage. Can be <code>null</code>.
     */
    public void setRouter(final EdgeRouter router) {
      this.innerRouter = router;
    }
  }
  
  class PositionComparator implements Comparator
  {
      private GraphModel graph;
      
      public PositionComparator( GraphModel graph )
      {
          this.graph = graph;
      }
      
      public int compare( Object o1, Object o2 )
      {
      	Node2 n1 = (Node2)o1;
      	Node2 n2 = (Node2)o2;
      	final Point3 c1 = graph.getCenter( n1 );
      	final Point3 c2 = graph.getCenter( n2 );
          if( c1.getX() < c2.getX() ) return -1;
          else if( c1.getX() > c2.getX() ) return 1;
          if( c1.getY() < c2.getY() ) return -1;
          else if( c1.getY() > c2.getY() ) return 1;
          
          return 0;
      }      
  }
  
  static class CircleNode {
	    /** The x-coordinate of the center of the node's circle. */ 
	    public  double cx;
	    /** The y-coordinate of the center of the node's circle. */ 
	    public  double cy;
	    /** The node index. */
	    public  int    index;
	    /** The radius of the node's inclusion circle. */
	    public double currentRadius;
	    public double baseRadius;
	    /** The repulsion weight of the node. */
	    public double weight;
	    /** A stamp used to identify considered nodes and avoid doubly considered of nodes. */
	    public int    stamp;
	    
		public CircleNode(int index, double cx, double cy, double radius, double weight) {
		    this.cx = cx;
		    this.cy = cy;
		    this.index = index;
		    this.currentRadius = radius;
		    this.baseRadius = radius;
		    this.weight = weight;
		    this.stamp = -1;
		}
  }

  class RadiusComparator implements Comparator
  {
      public int compare( Object o1, Object o2 )
      {
      	CircleNode n1 = (CircleNode)o1;
      	CircleNode n2 = (CircleNode)o2;
          // Sorts circles by descending current radius.
          if( n1.currentRadius < n2.currentRadius ) return 1;
          else if( n1.currentRadius > n2.currentRadius ) return -1;
          
          return 0;
      }      
  }


}
