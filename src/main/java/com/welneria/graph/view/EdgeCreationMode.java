package com.welneria.graph.view;

import com.welneria.obf.graph.geom.Point3;
import com.welneria.obf.graph.model.Edge;
import com.welneria.obf.graph.model.Extent;
import com.welneria.obf.graph.model.GraphListener;
import com.welneria.obf.graph.model.Node2;
import com.welneria.obf.graph.model.PathCursor;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Interactive edge creation: a press on a node starts a preview edge, mouse moves update it, and
 * moving onto a node or releasing either completes the edge or cancels it.
 */
public class EdgeCreationMode extends EditMode
{

  // private graph editing mode //--------------------------------------
  private Node2 startNode;
  private boolean hovering;
  /**
   * Cleared while a creation is running and set again by finish(), so a second press cannot start
   * another preview over the current one.
   */
  private boolean canStart = true;
  /**
   * True while the preview edge is a loop on the source dummy; the final edge then ends on
   * startNode instead of the node under the cursor.
   */
  private boolean snapToSource = false;
  private boolean bendsEnabled = true;
  private boolean allowSelfLoop = true;
  private boolean pressed = false;

  // constructors --------------
  public EdgeCreationMode( ViewContext context )
  {
    super( context );
  }


  public EdgeCreationMode()
  {
    super();
  }


  private KeyListener escapeListener;
  private GraphListener cancelListener;
  private int cancelKeyCode = KeyEvent.VK_ESCAPE;

  public void enable()
  {
    canStart = true;
  }


  /**
   * Allow/Disallow bendpoints;
   */
  public void setBendsEnabled( boolean bendsEnabled )
  {
    this.bendsEnabled = bendsEnabled;
  }

  public boolean getBendsEnabled()
  {
    return this.bendsEnabled;
  }

  /**
   if allowSelfLoop is false creating an edge starting on
   startNode and ending on startNode is not allowed
   */
  public void setAllowSelfLoop( boolean allowSelfLoop )
  {
    this.allowSelfLoop = allowSelfLoop;
  }

  public boolean getAllowSelfLoop()
  {
    return this.allowSelfLoop;
  }


  public void press( double x, double y )
  {
    this.pressed = true;
    startCreation( x, y, false );
  }

  
  public void pressWithFlag( double x, double y )
  {
    this.pressed = true;
    startCreation( x, y, true );
  }


  /**
   * Starts the creation of an edge at the node under the given coordinates.
   */
  void startCreation( double x, double y, boolean keepOffset )
  {
    if ( canStart )
    {
      Graph graph = getGraph();
      final HitInfo hitInfo = locate( x, y );

      // Returns before any listener or preview is set up, and canStart stays true, so a press on
      // empty space has no side effects.
      startNode = hitInfo.getNode();
      if (startNode == null)
        return;
      if ( !canStart( startNode, x, y ) )
      {
        onInvalidStart( startNode, x, y );
        return;
      }

      // Registered only once per creation; a negative cancel key code turns key cancelling off.
      if( this.escapeListener == null && cancelKeyCode >= 0 )
      {
        this.escapeListener = new KeyListener()
        {
          public void keyTyped( KeyEvent e )
          {
          }

          public void keyPressed( KeyEvent e )
          {
          }

          public void keyReleased( KeyEvent e )
          {
            // Key cancelling only works while no button is held, so releasing the key mid-drag
            // leaves the gesture alone.
            if( !pressed && creating && e.getKeyCode() == cancelKeyCode)
              cancelCreation();
            if( !creating )
            {
              view.removeKeyListener( this );
              escapeListener = null;
            }
          }
        };
        view.getCanvas().addKeyListener( this.escapeListener );
      }

      if( this.cancelListener == null )
      {
        this.cancelListener = new GraphListener()
        {
          public void onEvent( Extent e )
          {
            // An event of type 3 on the start node cancels the creation so the preview does not
            // point at that node any longer.
            if( e.getType() == 3 && e.getNode().equals( startNode ) )
              cancelCreation();
          }
        };
        graph.addGraphListener( this.cancelListener );
      }

      // The preview graph is reused across creations, so leftovers from the previous gesture are
      // removed first.
      previewGraph.clear();
      view.addElement( previewGraph );

      setPreviewing( true );

      // The source dummy gets a copy of the start node's layout, so the preview never changes the
      // real node.
      sourceDummy = previewGraph.createNodeFromRealizer( cloneLayout( graph.nodeRealizerOf( startNode ) ) );
      cursorNode = previewGraph.createNodeFromRealizer( createDummyNode( x, y ) );
      previewEdge = previewGraph.createEdgeWithRealizer( sourceDummy, cursorNode, createDefaultRealizer() );
      snapToSource = false;

      graph.setLayer( ( byte ) 1 );
      view.setSelectionMode( 3 );
      hovering = true;
      // From here on the gesture is running: canStart blocks new starts until finish() sets it
      // again.
      canStart = false;

      creating = true;
      targetChanged = false;

      // relative moves of the cursor
      Figure sourceFig = previewGraph.nodeRealizerOf( sourceDummy );
      // Press offset from the source centre, e.g. press at (110, 52) on a node centred at (100,
      // 50) gives dx 10, dy 2.
      double dx = x - sourceFig.getCenterX();
      double dy = y - sourceFig.getCenterY();

      Point3 offset = computeOffset( keepOffset, startNode, dx, dy );
      Port port = previewGraph.edgeRealizerOf( previewEdge ).getSourcePort();
      port.setOffset( offset.x, offset.y );
    }
  }

  /**
   * Returns the source port offset relative to the node centre, snapped through snapX/snapY;
   * without keepOffset the port sits at the centre. E.g. centre x 100, dx 13 and snapX(113) = 110
   * gives offset x 10.
   */
  protected Point3 computeOffset( boolean keepOffset, Node2 node, double dx, double dy )
  {
    Point3 offset;
    if ( keepOffset )
    {
      Graph graph = getGraph();
      Figure fig = graph.nodeRealizerOf( node );
      // compute the new location and then snap to the grid
      double x = fig.getCenterX() + dx;
      double y = fig.getCenterY() + dy;
      x = snapX( x ) - fig.getCenterX();
      y = snapY( y ) - fig.getCenterY();
      offset = new Point3( x, y );
    }
    else
    {
      offset = Point3.ZERO;
    }
    return offset;
  }

  /**
   * Creates a new edge realizer by copying the default edge realizer
   * of the graph.
   * Subclasses may override this method to chose other realizers to it.
   *
   * @return the new edge realizer instance
   */
  protected EdgeModel createDefaultRealizer()
  {
    return getGraph().getDefaultEdgeRealizer().copy();
  }


  /**
   * Returns the edge realizer of the preview edge.
   * Clients may override this method to work on other instances.
   */
  protected EdgeModel getEdgeRealizer()
  {
    // The preview edge only exists after startCreation, so calls outside a running creation fail
    // here.
    if ( previewGraph == null || previewGraph.getEdgeCount() < 1 )
      throw new IllegalStateException( "EdgeRealizer not yet created!" );

    return previewGraph.edgeRealizerOf( previewEdge );
  }


  /**
   * Creates the layout of the source dummy node in the preview graph
   * as a copy of the start node's layout.
   */
  protected Figure cloneLayout( Figure sample )
  {
    Figure copy = sample.copy();
    return copy;
  }


  /**
   * Used by the creation events to create the cursor highlighted node.
   * Subclasses may override this behavior.
   */
  protected Figure createDummyNode( double x, double y )
  {
    DummyFigure dummyLayout = new DummyFigure();
    // A tiny invisible node that follows the cursor, so the loose end of the preview edge tracks
    // the mouse.
    dummyLayout.setSize( 0.1, 0.1 );
    dummyLayout.setVisible( false );
    dummyLayout.setLocation( x, y );
    dummyLayout.setFlags((byte) 0);
    return dummyLayout;
  }


  /**
   * Returns the layout of the preview edge's source node.
   */
  protected Figure getPreviewSource()
  {
    if ( previewGraph == null || previewGraph.getEdgeCount() < 1 )
      throw new IllegalStateException( "Edge not yet created!" );

    return previewGraph.nodeRealizerOf( previewEdge.getSource() );
  }

  /**
   * Returns the layout of the preview edge's target node.
   */
  protected Figure getPreviewTarget()
  {
    if ( previewGraph == null || previewGraph.getEdgeCount() < 1 )
      throw new IllegalStateException( "Edge not yet created!" );

    return previewGraph.nodeRealizerOf( previewEdge.getTarget() );
  }


  // mousebuttonreleased-----------------------------------------------

  public void release( double x, double y )
  {
    this.pressed = false;
    if ( !creating )
      return;

    Graph graph = getGraph();
    EdgeModel er = previewGraph.edgeRealizerOf( this.previewEdge );
    int handleCount = er.getHandleCount();
    // More handles than bends means a handle is still moving; releasing drops that last handle and
    // the gesture goes on. With no such handle, release cancels the whole creation.
    if ( handleCount > er.getBendCount() )
    {
      removeBend( er, handleCount - 1 );
      view.updateView();
    }
    else
    {
      cancelCreation();
      graph.disposePainters();
      finish();
    }
  }


  /**
   * Removes the specified handle. Cancels the creation if the first handle
   * of an orthogonal edge is removed.
   */
  protected void removeBend( EdgeModel er, int i )
  {
    er.removeHandle( er.getHandle( i ) );
    // In orthogonal mode removing the first handle leaves no axis-aligned first segment, so the
    // creation is cancelled. Otherwise the new last segment is realigned.
    if ( i == 0 && isOrthogonal() )
    {
      cancelCreation();
    }
    else
    {
      adjustLastBend( er );
    }
  }


  private void adjustLastBend( EdgeModel er )
  {
    // Align the last segment with the target port
    Figure fig = er.getTargetFigure();
    Port port = er.getTargetPort();
    double currentX = port.getX( fig );
    double currentY = port.getY( fig );
    snapToAxis( currentX, currentY, er );
  }

  // mousemoved--------------------------

  public void moveWithFlag( double x, double y )
  {
    this.pressed = false;
    this.moveBend( x, y, true );
  }


  public void moveToWithFlag( double x, double y )
  {
    this.pressed = false;
    this.moveBend( x, y, false );
  }

  void moveBend( double x, double y, boolean keepOffset )
  {
    if ( !creating )
      return;

    Point2D.Double point = new Point2D.Double( x, y );
    double snappedX = snapX( point.x );
    double snappedY = snapY( point.y );

    Graph graph = getGraph();
    Node2 target = getHitSpec( x, y ).getNode();

    // Over free space the move adds or moves a bend; over a node it tries to complete the edge.
    if ( isFreeSpace( startNode, target, point.x, point.y ) )
    {
      // no node under the mousecursor
      // -> add bendpoint (if allowed)
      if ( bendsEnabled )
      {
        EdgeModel er = previewGraph.edgeRealizerOf( this.previewEdge );

        moveBendTo( er, snappedX, snappedY );

        refresh( x, y );
        graph.disposePainters();
      }
    }
    else
    {
      // A node hit before the cursor ever left the start node is not taken as a target; moves over
      // the start node itself are ignored, for other nodes with cancelOnFail set the creation ends.
      if ( !targetChanged )
      {
        if ( target != startNode && isCancelOnFail() )
          cancelCreation();
        return;
      }
      // Self loops are refused here without ending the gesture, so the user can move on to another
      // node.
      if ( startNode == target && !allowSelfLoop )
        return;

      // Create Final edge with actual target
      Node2 realTarget = ( snapToSource ) ? startNode : target;

      if ( !isTargetAllowed( realTarget, point.x, point.y ) )
      {
        onInvalidTarget( realTarget, point.x, point.y );
        return;
      }

      // The preview is taken out of the view and its edge removed before the realizer is handed to
      // the real edge below.
      view.removeElement( previewGraph );

      EdgeModel er = previewGraph.edgeRealizerOf( this.previewEdge );

      if ( isOrthogonal() )
      {
        // Normalize the path so we always have an orthogonal edge
        CurveEditTool.normalizePath( er );
      }

      previewGraph.removeEdge( this.previewEdge );

      // Restores the layer and selection mode that startCreation changed.
      graph.setLayer( ( byte ) 0 );
      view.setSelectionMode( 0 );

      // Subclasses may return null from createEdge; the preview is still closed and the mode
      // finished.
      Edge addedEdge = createEdge( graph, startNode, realTarget, er );
      if ( addedEdge != null )
      {
        EdgeModel realizer = graph.edgeRealizerOf( addedEdge );
        Figure targetFigure = graph.nodeRealizerOf( realTarget );

        // Determine the offset of the final edge's target port
        double x1 = point.x - targetFigure.getCenterX();
        double y1 = point.y - targetFigure.getCenterY();
        Point3 offset = computeLocalOffset( keepOffset, realTarget, x1, y1 );

        Port port = realizer.getTargetPort();
        port.setOffset( offset.x, offset.y );
        // Runs after the port offset is set, because the last segment is aligned to the final port
        // position.
        snapTargetEnd( addedEdge );
        onEdgeCreated( addedEdge );
      }
      setPreviewing( false );

      graph.disposePainters();
      finish();
    }
  }

  protected HitInfo getHitSpec( double x, double y )
  {
    return pick( x, y, 4, true );
  }

  private void snapTargetEnd( Edge finalEdge )
  {
    Graph graph = getGraph();
    // Ensure that the last segment of the edge is orthogonal
    EdgeModel er = graph.edgeRealizerOf( finalEdge );
    Port port = er.getTargetPort();
    Figure fig = er.getTargetFigure();

    double currentX = port.getX( fig );
    double currentY = port.getY( fig );
    snapToAxis( currentX, currentY, er );
  }


  /**
   * Moves the end of the edge <code>er</code> to the given coordinates.
   */
  protected void moveBendTo( EdgeModel er, double x, double y )
  {
    er.moveTail( x, y );
  }

  protected Point3 computeLocalOffset( boolean keepOffset, Node2 node, double dx, double dy )
  {
    if ( keepOffset )
    {
      Graph graph = getGraph();
      Figure fig = graph.nodeRealizerOf( node );
      // compute the new location and then snap to the grid
      double x = fig.getCenterX() + dx;
      double y = fig.getCenterY() + dy;
      x = snapX( x ) - fig.getCenterX();
      y = snapY( y ) - fig.getCenterY();
      return new Point3( x, y );
    }
    else
    {
      return Point3.ZERO;
    }
  }

  /**
   * Creates a real edge using the given coordinates.
   * The edge realizer <code>er</code> is the one of the edge that
   * was interactively created during mouse gesture feedback.
   *
   * @param sourceHandle source handle for the new edge
   * @param targetHandle target handle for the new edge
   * @param er the edge realizer used for the new edge
   */
  protected Edge createEdge( Graph graph, Node2 sourceHandle, Node2 targetHandle, EdgeModel er )
  {
    Edge addedEdge = graph.createEdgeWithRealizer( sourceHandle, targetHandle, er );
    return addedEdge;
  }

  /**
   * By default only a position with no node counts as free space; subclasses may widen this.
   */
  protected boolean isFreeSpace( Node2 start, Node2 node, double x, double y )
  {
    return node == null;
  }

  public void updateCreation( double x, double y )
  {
    if ( !creating )
      return;

    Graph graph = getGraph();
    Point2D.Double point = new Point2D.Double( x, y );

    // is there a node under the cursor?
    Node2 node = findNodeAt( graph, point.x, point.y );

    // Set once the cursor has left the start node and never cleared during the gesture; it lets
    // the start node count as a loop target.
    if ( node != startNode )
      targetChanged = true;

    // feedback configuration
    point.x = snapX( point.x );
    point.y = snapY( point.y );

    EdgeModel er = getEdgeRealizer();

    // Loop feedback is shown only when self loops are allowed and the cursor is over the start
    // node.
    boolean shouldHover = (node == startNode && allowSelfLoop);
    if (shouldHover) {
      // hover over start node
      if (!hovering) {
        hovering = true;
        // The edge is snapped onto the source only when no extra moving handle exists, so placed
        // bends are kept.
        if (er.getHandleCount() == er.getBendCount()) {
          previewGraph.removeEdge(previewEdge);
          previewEdge = previewGraph.createEdgeWithRealizer(sourceDummy, sourceDummy, er);
          snapToSource = true;
        }
      }
    } else {
      // regular edge move
      if (hovering) {
        hovering = false;
        if (snapToSource) {
          // edge was attached to start node
          // unsnap it and move it back to cursor node
          previewGraph.removeEdge(previewEdge);
          // Undoing the loop also clears its path before the edge is attached back to the cursor
          // node.
          er.reset();
          previewEdge = previewGraph.createEdgeWithRealizer(sourceDummy, cursorNode, er);
          snapToSource = false;
        }
      }
    }

    Figure targetRealizer = previewGraph.nodeRealizerOf( cursorNode );
    targetRealizer.setLocation( point.x, point.y );

    // move edge targetpoint to right position (to add subsequent bendpoints to end)
    snapLastSegment( point );

    onPointMoved( point.x, point.y );

    view.updateView();
  }

  private void snapLastSegment( Point2D.Double point )
  {
    EdgeModel er = getEdgeRealizer();

    snapToAxis( point.x, point.y, er );
  }

  /**
   * Returns the start node if it is hit at the specified coordinates, <code>null</code> otherwise.
   */
  protected Node2 findNodeAt( Graph graph, double x, double y )
  {
    Node2 hitNode = null;

    HitInfo hitInfo = new HitInfo( view, x, y, false, 4 );
    PathCursor cursor = hitInfo.getCursor();
    cursor.reset();
    while ( cursor.hasNext() )
    {
      final Object element = cursor.current();
      if ( element == startNode )
        hitNode = startNode;
      cursor.advance();
    }
    return hitNode;
  }

  public void refresh( double x, double y )
  {
    updateCreation( x, y );
  }

  /**
   * Removes the listeners of this mode and resets the creation state.
   */
  public void finish()
  {
    removeListeners();
    this.creating = false;
    this.canStart = true;
    super.finish();
  }


  // view/controller helper data--------------------------------------
  private boolean orthogonal;
  private boolean creating;
  private PreviewGraph previewGraph = new PreviewGraph();

  private Node2 sourceDummy;
  private Node2 cursorNode;
  private Edge previewEdge;

  private boolean targetChanged;
  private boolean cancelOnFail = true;

  public boolean isOrthogonal()
  {
    return orthogonal;
  }

  public void setOrthogonal( boolean orthogonal )
  {
    this.orthogonal = orthogonal;
  }


  public boolean isCancelOnFail()
  {
    return cancelOnFail;
  }

  public void setCancelOnFail( boolean cancelOnFail )
  {
    this.cancelOnFail = cancelOnFail;
  }

  
  /**
   * Hook for subclasses that are aware of the cursor position.
   * This is called with the snapped cursor position after the preview has been updated.
   *
   * @param x the current x coordinate
   * @param y the current y coordinate
   */
  protected void onPointMoved( double x, double y )
  {
  }

  /**
   * Axis-parallel edge feedback.
   * This implementation inserts an additional bend if no handles have been placed.
   * Otherwise, the moving handle is repositioned.
   * <p/>
   * The decision whether to align the last segment to the x or y axis depends on the major
   * axis of the cursor delta vector or, after the second handle, on the previous segment.
   */
  private void snapToAxis( double x, double y, EdgeModel er )
  {
    // Axis alignment applies only in orthogonal mode; otherwise the path follows the cursor
    // freely.
    if ( !isOrthogonal() )
      return;

    Point2D.Double point = new Point2D.Double();
    point.x = x;
    point.y = y;

    // With no handles yet, one bend is inserted at the corner of an L from the source port to the
    // cursor.
    if ( er.getHandleCount() == 0 )
    {
      Figure fig = er.getSourceFigure();
      double xAC = er.getSourcePort().getX( fig );
      double yAC = er.getSourcePort().getY( fig );

      double deltaX = 0;
      double deltaY = 0;
      boolean majorDelta = false;

      // Determine which event was more recent because
      // the lastPress event may continue to exist while starting a new drag action.

      MouseEvent relevantEvent = null;
      // The newer of the last press and move events decides whether the toggle modifier flips the
      // chosen axis.
      if ( this.lastPressEvent != null && this.lastMoveEvent != null )
      {
        if ( this.lastMoveEvent.getWhen() > this.lastPressEvent.getWhen() )
          relevantEvent = this.lastMoveEvent;
        else
          relevantEvent = this.lastPressEvent;
        majorDelta = isToggleEvent( relevantEvent );
      }

      // align non-attached end of query edge with cursor
      deltaX = point.x - xAC;
      deltaY = point.y - yAC;

      // The larger delta picks the axis, and the toggle flips it: delta (30, 10) runs horizontally
      // first, or vertically with the toggle.
      if ( (Math.abs ( deltaX ) > Math.abs ( deltaY )) ^ majorDelta )
      {
        // Move handle along axis
        point.x = xAC + deltaX;
        point.y = yAC;
      }
      else
      {
        // Move handle along axis
        point.x = xAC;
        point.y = yAC + deltaY;
      }

      // No bend is inserted when the cursor already lies on an axis through the source port, since
      // the segment is straight.
      if ( x != point.x || y != point.y )
        er.insertPointAt( point.x, point.y, er.getMovingHandle(), 0 );
    }
    else
    {
      Handle movingHandle = er.getMovingHandle();

      double xAC;
      double yAC;
      // The anchor is the point before the moving one, or the source port when the path has only
      // one point.
      if ( er.getPointCount() > 1 )
      {
        Point3 p = er.getPoint( er.getPointCount() - 2 );
        xAC = p.x;
        yAC = p.y;
      }
      else
      {
        Figure fig = er.getSourceFigure();
        xAC = er.getSourcePort().getX( fig );
        yAC = er.getSourcePort().getY( fig );
      }

      double deltaX = 0;
      double deltaY = 0;
      boolean majorDelta = false;

      {
        // Determine which event was more recent because
        // the lastPress event may continue to exist while starting a new drag action.

        MouseEvent relevantEvent = null;
        if ( er.getSelectedHandle() == movingHandle && this.lastPressEvent != null && this.lastMoveEvent != null )
        {
          if ( this.lastMoveEvent.getWhen() > this.lastPressEvent.getWhen() )
            relevantEvent = this.lastMoveEvent;
          else
            relevantEvent = this.lastPressEvent;
          majorDelta = isToggleEvent( relevantEvent );
        }
      }
      deltaX = point.x - xAC;
      deltaY = point.y - yAC;

      // After the 2nd bend the new segment alignment follows the previous one:
      if ( er.getHandleCount() > 1 )
      {
        Handle prevHandle = er.getHandle( er.getHandleCount() - 2 );
        double dx = movingHandle.getX() - prevHandle.getX();
        double dy = movingHandle.getY() - prevHandle.getY();
        if ( Math.abs( dx ) > Math.abs( dy ) )
        {
          // Move handle along axis
          point.x = xAC + deltaX;
          point.y = yAC;
        }
        else
        {
          // Move handle along axis
          point.x = xAC;
          point.y = yAC + deltaY;
        }
      }
      else if ( (Math.abs ( deltaX ) > Math.abs ( deltaY )) ^ majorDelta )
      {
        // Move handle along axis
        point.x = xAC + deltaX;
        point.y = yAC;
      }
      else
      {
        // Move handle along axis
        point.x = xAC;
        point.y = yAC + deltaY;
      }
      movingHandle.setPosition( point.x, point.y );
    }
  }


  protected void onEdgeCreated( Edge finalEdge )
  {
  }


  /**
   * Clears the preview, drops the listeners and restores layer and selection mode; no edge is
   * added to the graph.
   */
  protected void cancelCreation()
  {
    this.previewGraph.clear();
    this.removeListeners();
    Graph graph = this.getGraph();
    graph.setLayer( ( byte ) 0 );
    this.view.setSelectionMode( 0 );

    view.removeElement( previewGraph );

    view.updateView();

    this.setPreviewing( false );
    this.finish();
  }


  protected boolean canStart( Node2 start, double x, double y )
  {
    return true;
  }

  protected void onInvalidTarget( Node2 start, double x, double y )
  {
  }

  protected boolean isTargetAllowed( Node2 target, double x, double y )
  {
    return true;
  }

  /**
   * By default an invalid start ends the mode at once.
   */
  protected void onInvalidStart( Node2 start, double x, double y )
  {
    this.finish();
  }

  public int getCancelKeyCode()
  {
    return cancelKeyCode;
  }

  public void setCancelKeyCode( int cancelKeyCode )
  {
    this.cancelKeyCode = cancelKeyCode;
  }

  public void abort() throws UnsupportedOperationException
  {
    if ( this.isCreating() )
      this.cancelCreation();
  }

  private void removeListeners()
  {
    if( this.escapeListener != null )
    {
      view.getCanvas().removeKeyListener( this.escapeListener );
      this.escapeListener = null;
    }
    if( this.cancelListener != null )
    {
      getGraph().removeGraphListener( this.cancelListener );
      this.cancelListener = null;
    }
  }


  /**
   * Graph containing the visualization of the edge to create.
   */
  static class PreviewGraph extends Graph implements Paintable
  {
    /**
     * Paints the preview edge.
     */
    public void paint( Graphics2D gfx )
    {
      EdgeModel er = edgeRealizerOf( getEdge() );
      er.paint( gfx );

    }

    public Rectangle getBounds()
    {
      Rectangle bn = getBounds2();
      return bn;
    }
  }

}
