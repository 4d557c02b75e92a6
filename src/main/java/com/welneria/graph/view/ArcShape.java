package com.welneria.graph.view;

import com.welneria.obf.graphio.ConfigurationException;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Edge drawn as one quadratic curve between the port anchors, shaped by a single handle.
 * Fixed-height mode keeps height and derives ratio; fixed-ratio mode keeps ratio and derives
 * height.
 */
public class ArcShape extends EdgeModel
{
  private float x1, y1, x2, y2;
  private float ratio, height;
  private float mpx, mpy, dx, dy, ox, oy, cx, cy;
  private byte mode;
  Handle handle;
  public final static byte MODE_FIXED_HEIGHT = 0;
  public final static byte MODE_FIXED_RATIO = 1;

  /**
   * Constructs an arc shape edge model in the fixed ratio mode.
   */
  public ArcShape()
  {
    this( MODE_FIXED_RATIO );
  }

  /**
   * Constructs an arc shape edge model with the specified mode.
   * @param mode the shape mode, either <code>MODE_FIXED_HEIGHT</code> or <code>MODE_FIXED_RATIO</code>
   */
  public ArcShape( byte mode )
  {
    // reset forces fixed-ratio mode, so the requested mode must be assigned after it.
    reset();
    this.mode = mode;
  }

  /**
   * Constructs a arc edge shape model from an existing edge model
   * @param e the edge model to copy
   */
  public ArcShape( EdgeModel e )
  {
    super( e );
    if ( e instanceof ArcShape )
    {
      ArcShape a = ( ArcShape )e;
      this.mode = a.getMode();
      this.ratio = a.getRatio();
      this.height = a.getHeight();
      // Cached geometry is copied only from a source with exactly one point; otherwise the handle
      // starts at the origin until the next geometry update.
      if ( a.getPointCount() != 1 )
        handle = new Handle( this, 0.0d, 0.0d );
      else
      {
        handle = new Handle( this, a.handle.getX(), a.handle.getY() );
        x1 = a.x1;
        x2 = a.x2;
        y1 = a.y1;
        y2 = a.y2;
        mpx = a.mpx;
        mpy = a.mpy;
        dx = a.dx;
        dy = a.dy;
        ox = a.ox;
        oy = a.oy;
        cx = a.cx;
        cy = a.cy;
      }
      handles.clear();
      handles.add( handle );
    }
    else
      reset();
  }

  public EdgeModel copy( EdgeModel o )
  {
    return new ArcShape( o );
  }

  private void reset()
  {
    ratio = 1;
    height = 30.0f;
    handle = new Handle( this, 0.0d, 0.0d );
    handles.clear();
    handles.add( handle );
    this.mode = MODE_FIXED_RATIO;
  }

  /**
   * Sets the arc shaping mode and recomputes the geometry when it changes.
   * @param mode the shape mode, either <code>MODE_FIXED_HEIGHT</code> or <code>MODE_FIXED_RATIO</code>
   */
  public void setMode( byte mode )
  {
    if ( this.mode != mode )
    {
      this.mode = mode;
      updateGeometry();
      refresh();
    }
  }

  /**
   * Returns the current shaping mode
   * @return the shape mode, either <code>MODE_FIXED_HEIGHT</code> or <code>MODE_FIXED_RATIO</code>
   */
  public byte getMode()
  {
    return mode;
  }

  /**
   * Returns the ratio that relates the arc height to the edge length.
   * @return The ratio of height to edge width
   */
  public float getRatio()
  {
    return ratio;
  }

  /**
   * Sets the ratio that relates the arc height to the edge length.
   * @param ratio The ratio of height to edge width
   */
  public void setRatio( float ratio )
  {
    this.ratio = ratio;
    refresh();
  }

  /**
   * Sets the height of the arc.
   * @param h The height of the arc
   */
  public void setHeight( float h )
  {
    height = h;
    refresh();
  }

  /**
   * Returns the height of the arc
   * @return The height of the arc
   */
  public float getHeight()
  {
    return height;
  }

  public Handle getHandleAt( double x, double y, Handle fromHandle,
      int modifiers )
  {
    return null;
  }

  public void moveHandle( Handle from, Handle to, int mod )
  {
  }

  public Handle findHandle( double x, double y )
  {
    return null;
  }

  public Handle handleOf( Handle h )
  {
    return null;
  }

  public int getHandleCount()
  {
    return 1;
  }

  public void dragHandle( Handle h, double x, double y )
  {
    // Dragging is ignored unless the handle is selected, and while either end node is highlighted.
    if ( !h.isSelected() )
      return;
    else if ( getTargetNode().isHighlighted()
        || getSourceNode().isHighlighted() )
      return;
    double d = Line2D.ptLineDist( x1, y1, x2, y2, handle.getX(), handle
        .getY() );
    // Falls back to the distance from the source anchor.
    if ( Double.isNaN( d ) ) // coinciding end points
      d = ( float )Math.sqrt( ( x1 - handle.getX() ) * ( x1 - handle.getX() )
          + ( y1 - handle.getY() ) * ( y1 - handle.getY() ) );
    int i = Line2D.relativeCCW( x1, y1, x2, y2, handle.getX(), handle.getY() );
    // Example: handle 10 from the line, edge length 40, left side gives ratio 1 * 4 * 10 / 40 = 1.
    double len = ( float )Math.sqrt( dx * dx + dy * dy );
    switch ( mode )
    {
    case MODE_FIXED_HEIGHT:
      // relativeCCW gives the side of the line as -1 or 1, and 0 only when the handle lies on the
      // segment, where d is 0.
      if ( i != 0 )
        height = i * ( float )d;
      else
        height = ( float )d;
      break;
    case MODE_FIXED_RATIO:
      // A zero-length edge keeps the old ratio rather than dividing by zero.
      if ( len > 0 )
        ratio = i * ( float )( 4.0d * d / len );
      break;
    }
    updateGeometry();
  }

  private void updateGeometry()
  {
    Figure v1 = getSourceNode(), v2 = getTargetNode();
    Port p1 = getSourcePort(), p2 = getTargetPort();
    x1 = ( float )p1.getAnchorX( v1 );
    y1 = ( float )p1.getAnchorY( v1 );
    x2 = ( float )p2.getAnchorX( v2 );
    y2 = ( float )p2.getAnchorY( v2 );
    dx = x2 - x1;
    dy = y2 - y1;
    mpx = x1 + dx / 2.0f;
    mpy = y1 + dy / 2.0f;
    switch ( mode )
    {
    case MODE_FIXED_HEIGHT:
      double len = Math.sqrt( dx * dx + dy * dy );
      if ( len > 0 )
      {
        // The offset is the edge vector turned a quarter and scaled to the height. The ratio is
        // stored times 4 to match the fixed-ratio rule. Example: length 100, height 30 gives ratio
        // 0.3, offset length 30, stored ratio 1.2.
        ratio = ( float )( height / len );
        ox = dy * ratio;
        oy = -dx * ratio;
        ratio *= 4;
      }
      else
        ox = oy = 0;
      break;
    case MODE_FIXED_RATIO:
      // Example: edge (0,0)-(100,0) with ratio 1 gives ox 0, oy -25, height 25. A negative ratio
      // yields a negative height.
      ox = dy * ratio / 4.0f;
      oy = -dx * ratio / 4.0f;
      height = ( float )Math.sqrt( ox * ox + oy * oy );
      if ( ratio < 0 )
        height = -height;
      break;
    }
    // The handle sits at midpoint plus offset and the control point at midpoint plus twice the
    // offset. The quadratic curve therefore passes through the handle at its middle: 0.25*x1 +
    // 0.5*cx + 0.25*x2 = mpx + ox.
    handle.x = mpx + ox;
    handle.y = mpy + oy;
    cx = ( float )( handle.getX() + ox );
    cy = ( float )( handle.getY() + oy );
  }

  /**
   * Geometry is recomputed on every outline so the ends follow moved nodes. The curve is flattened
   * to line segments with flatness 1.0; the first segment is the moveTo.
   */
  protected byte computeOutline( Point2D sp, Point2D tp )
  {
    updateGeometry();
    GeneralPath gp = new GeneralPath( GeneralPath.WIND_NON_ZERO, 5 );
    gp.moveTo( x1, y1 );
    gp.quadTo( cx, cy, x2, y2 );
    PathIterator it = gp.getPathIterator( null, 1.0d );
    float[] coords = PathBuffers.get().coords;
    it.currentSegment( coords );
    it.next();
    shapePath.reset();
    shapePath.moveTo( coords[0], coords[1] );
    while ( !it.isDone() )
    {
      it.currentSegment( coords );
      it.next();
      shapePath.lineTo( coords[0], coords[1] );
    }
    // the flattened curve is passed along with a fresh path that replaces it
    return ShapeUtils.fitPath( this, shapePath,
        shapePath = new GeneralPath( GeneralPath.WIND_NON_ZERO,
            this.getPointCount() + 4 ), sp, tp );
  }

  /**
   * Returns a map of all available modes for this shape, with the key as a Byte and
   * the value as the name of the mode.
   * @return A map of all available modes
   */
  public static Map modeNames()
  {
    Map h = new HashMap( 5 );
    h.put( new Byte( MODE_FIXED_RATIO ), "Fixed Ratio" );
    h.put( new Byte( MODE_FIXED_HEIGHT ), "Fixed Height" );
    return h;
  }

  /**
   * Layout: format byte 1, base state, mode, ratio, height. readState depends on this order.
   */
  public void writeState( ObjectOutputStream out ) throws IOException
  {
    out.writeByte( 1 );
    super.writeState( out );
    out.writeByte( mode );
    out.writeFloat( ratio );
    out.writeFloat( height );
  }

  public void readState( ObjectInputStream in ) throws IOException,
      ClassNotFoundException
  {
    // Format 1 is the current layout. Format 0 has one extra byte before the base state, which is
    // skipped. Any other value throws.
    switch ( in.readByte() )
    {
    case 1:
      super.readState( in );
      byte mode = in.readByte();
      ratio = in.readFloat();
      height = in.readFloat();
      // setMode recomputes only when the mode differs from the current one, hence the
      // unconditional update after the switch.
      setMode( mode );
      break;
    case 0:
      in.readByte(); // dummy
      super.readState( in );
      mode = in.readByte();
      ratio = in.readFloat();
      height = in.readFloat();
      setMode( mode );
      break;
    default:
      throw new ConfigurationException();
    }
    updateGeometry();
    refresh();
  }
}
