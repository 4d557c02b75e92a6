/*
 * Delegates path calculation to a wrapped calculator, then passes the path it built through
 * EdgePathUtil.adjustPath before returning the side value. The wrapped calculator can be replaced
 * at any time through setInner, and calculateSide fails while none is set.
 */
package com.welneria.graph.view;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class ChainedPathCalculator implements PathEdgeModel.PathCalculator
{
// constructors
//-----------------------------------------------------------------
  public ChainedPathCalculator( PathEdgeModel.PathCalculator inner )
  {
    this.inner = inner;
  }

// calculation
//---------------------------------------------------------
  public byte calculateSide( EdgeModel edge, NodeList segmentedList,
                              GeneralPath path,
                              Point2D markPoint, Point2D newExtremePoint )
  {
    if ( this.inner != null )
    {
      // The inner calculator fills path first, so adjustPath only ever sees a completed path.
      byte s = this.inner.calculateSide( edge, segmentedList, path, markPoint, newExtremePoint );

      // post-process the path calculated by the inner calculator
      EdgePathUtil.adjustPath( edge, path );
      return s;
    }
    // Reached when the constructor got null or setInner(null) cleared the calculator.
    throw new IllegalStateException( "Inner PathCalculator is null." );
  }

  /**
   * May be null, and it can change between calls through setInner.
   */
  private PathEdgeModel.PathCalculator inner;

  public PathEdgeModel.PathCalculator getInner()
  {
    return this.inner;
  }

  public void setInner( PathEdgeModel.PathCalculator pathCalculator )
  {
    this.inner = pathCalculator;
  }
}
