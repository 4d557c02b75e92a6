package com.welneria.graph.view;

import com.welneria.obf.graph.io.ConfigurationException;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.Icon;

/**
 * Models a port that relies on an Icon for the visualization.<br>
 */
public class IconPort extends Port
{

  /**
   * Without an icon the port paints as a plain Port and counts as 1 by 1 in size.
   */
  Icon icon = null;

  /**
   * x Offset of the icon relative to the port location, set when the
   * icon is clipped against the edge.
   */
  float offsetX;

  /**
   * y Offset of the icon relative to the port location.
   */
  float offsetY;

  public IconPort()
  {
    super();
  }


  public IconPort( Icon icon )
  {
    super();
    this.icon = icon;
  }


  /**
   * Creates a copy instance.
   */
  public IconPort( Port p )
  {
    super( p );
    if ( p instanceof IconPort )
    {
      this.icon = ( ( IconPort ) p ).icon;
    }
  }


  /**
   * Creates a copy of this instance.
   */
  public Port copy()
  {
    return new IconPort( this );
  }


  public void setIcon( Icon icon )
  {
    this.icon = icon;
    notifyChanged();
  }


  public Icon getIcon()
  {
    return this.icon;
  }


  /**
   * Adds the corners of the icon, centered at the port location, to the given bounds.
   */
  public void addCornersTo( Rectangle2D bounds, Figure figure )
  {
    double width = this.getIconWidth();
    double height = this.getIconHeight();
    double x0 = getX( figure ) - (width / 2);
    double y0 = getY( figure ) - (height / 2);
    bounds.add( x0, y0 );
    bounds.add( x0 + width, y0 + height );
    bounds.add( x0, y0 + height );
    bounds.add( x0 + width, y0 );
  }


  public boolean clipToIcon( Figure figure, double x0, double y0, double x1, double y1, Point2D tmp )
  {
    // Compute intersection point of geometric figure for the edge
    if ( figure.findBoundaryPoint( x0, y0, x1, y1, tmp ) )
    {
      // The clip point is pushed past the figure boundary along the edge by the larger icon side.
      // E.g. boundary (100, 50), end (100, 90), 16 by 8 icon: direction (0, 40) scales to (0, 16),
      // the point becomes (100, 66) and offsetY 8.
      double deltaLength = Math.max( getIconWidth(), getIconHeight() );
      // Determine how much the icon needs to be moved
      double dX = x1 - tmp.getX();
      double dY = y1 - tmp.getY();
      double norm = dX * dX + dY * dY;
      // When the end point equals the boundary point, the clip point and the old offsets are left
      // as they are.
      if ( norm > 0 )
      {
        norm = Math.sqrt( norm );
        dX = dX * deltaLength / norm;
        dY = dY * deltaLength / norm;
        tmp.setLocation( tmp.getX() + dX, tmp.getY() + dY );
        // Inset icon by 50% of delta
        offsetX = ( float ) ( dX / 2.0 );
        offsetY = ( float ) ( dY / 2.0 );
      }
      return true;
    }
    return false;
  }


  public void paint( Graphics2D gfx, Figure fig )
  {
    if ( icon != null )
    {
      Point2D modelPt;
      if ( edge.getSourcePort() == this )
        modelPt = edge.getSourcePoint();
      else
        modelPt = edge.getTargetPoint();
      // Center icon over connection point
      icon.paintIcon( null, gfx, ( int ) ( modelPt.getX() - getIconWidth() / 2.0 - offsetX ), ( int ) ( modelPt.getY() - getIconHeight() / 2.0 - offsetY ) );

      if ( edge.isFallbackEnabled() )
        super.paint( gfx, fig );
    }
    else
    {
      // Default behavior
      super.paint( gfx, fig );
    }
  }


  double getIconWidth()
  {
    if ( icon != null )
      return icon.getIconWidth();
    else
      return 1;
  }


  double getIconHeight()
  {
    if ( icon != null )
      return icon.getIconHeight();
    else
      return 1;
  }


  /**
   * Tests whether the given point lies within the icon or, if the edge
   * has fallback painting enabled, within the icon bounds at the port location.
   */
  public boolean isHit( double x1, double y1 )
  {
    Point2D p;
    if ( edge.getSourcePort() == this )
      p = edge.getSourcePoint();
    else
      p = edge.getTargetPoint();

    // The hit box is the icon box around the edge end point, moved by the same offset as when
    // painting.
    final double dx = p.getX() - offsetX;
    final double dy = p.getY() - offsetY;
    boolean hit = dx - getIconWidth() / 2 <= x1 && dx + getIconWidth() / 2 >= x1 && dy - getIconHeight() / 2 <= y1 && dy + getIconHeight() / 2 >= y1;
    // With fallback enabled, the icon-sized box around the unclipped port location also counts as
    // a hit.
    if ( !hit && edge.isFallbackEnabled() )
    {
      Figure fig = (edge.getSourcePort() == this) ? edge.getSourceFigure() : edge.getTargetFigure();
      double cx = getX( fig );
      double cy = getY( fig );
      return (cx - getIconWidth() / 2) <= x1 && (cx + getIconWidth() / 2) >= x1 && (cy - getIconHeight() / 2) <= y1 && (cy + getIconHeight() / 2) >= y1;
    }
    return hit;
  }


  public void writeData( ObjectOutputStream out ) throws IOException
  {
    // Format version byte; readData accepts only 0 and throws ConfigurationException for any other
    // value.
    out.writeByte( 0 );
    super.writeData( out );

    // Only serializable icons are written; otherwise a false flag is written and reading leaves
    // the icon field unchanged.
    if ( icon != null && icon instanceof Serializable )
    {
      out.writeBoolean( true );
      out.writeObject( icon );
    }
    else
    {
      out.writeBoolean( false );
    }
  }

  public void readData( ObjectInputStream in ) throws IOException, ClassNotFoundException
  {
    byte version = in.readByte();
    switch ( version )
    {
      case 0:
        super.readData( in );

        if ( in.readBoolean() )
        {
          icon = ( Icon ) in.readObject();
        }

        break;
      default:
        throw new ConfigurationException();
    }
  }


  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append( "InterfacePort: (" ).append( this.getOffsetX() ).append( ',' ).append( this.getOffsetY() ).append( ')' );
    return buf.toString();
  }

}
