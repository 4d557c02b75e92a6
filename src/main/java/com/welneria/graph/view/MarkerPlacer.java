/*
 * Places a width-by-height marker box along an edge route and reports the box's position, its
 * rotation angle, or a series of sample placements. placeOnPath turns the route into a bend list
 * and picks a point and direction on it. setPose shifts that point sideways by the offset and
 * records the direction angle. computeBox rotates the box by that angle plus the configured angle
 * and returns its axis-aligned bounds. sampleStamps walks the bend list's edges and emits one
 * Instruction per placement, each carrying the Params that reproduce it.
 */
package com.welneria.graph.view;

import com.welneria.layout.orient.BendUtil;
import com.welneria.layout.orient.Bounds;
import com.welneria.layout.orient.ContourContext;
import com.welneria.layout.orient.EdgeLabelPlacer;
import com.welneria.layout.orient.Instruction;
import com.welneria.obf.graph.layout.Route;
import com.welneria.model.NodeList2;
import com.welneria.obf.graph.geom.BendList;
import com.welneria.obf.graph.geom.EdgeCost;
import com.welneria.obf.graph.geom.LabelMath;
import com.welneria.obf.graph.geom.PathCursor;
import com.welneria.obf.graph.geom.PathEdge;
import com.welneria.obf.graph.geom.Point2;
import com.welneria.obf.graph.geom.Point3;

public class MarkerPlacer implements EdgeLabelPlacer {

  //- Places a stamp along the route of an edge.
  private double offset = 0.0;
  public double getOffset() {
    return offset;
  }
  public void setOffset(double offset) {
    this.offset = offset;
  }

  /**
   * Fraction of the box width that sits at the placed point, so the default 0.5 centres the box
   * horizontally on the path.
   */
  private double width = 0.5;
  public double getWidth() {
    return width;
  }
  public void setWidth(double widthIn) {
    this.width = widthIn;
  } 

  /**
   * Fraction of the box height that sits at the placed point, default 0.5.
   */
  private double height = 0.5;
  public double getHeight() {
    return height;
  }
  public void setHeight(double hl) {
    this.height = hl;
  }

  /**
   * Extra rotation in radians, added to the path direction in computeBox and computeAngle; it
   * starts at 0.
   */
  private double angle;
  public double getAngle() {
    return angle;
  }
  public void setAngle(double ang) {
    this.angle = ang;
  }

  //- The flatness is passed on when the route's segments are built.
  private double flatness = 0.0;

  /**
   * Multiplies each segment length in sampleStamps, so larger values pack in more interior stamps.
   */
  private double scale = 1.0;
  public double getScale() {
    return scale;
  }
  public void setScale(double s) {
    this.scale = s;
  }

  /**
   * Default placement has index -1 and fraction 0.5, which placeOnPath reads as halfway along the
   * whole path by arc length.
   */
  public Object createParams() {
    return new Params(0.5, -1);
  }

  public Point3 outlineAt
      (Point2 size, Route route, Bounds source, Bounds target, Object params)
  {
    // instanceof is false for null too, so a null or foreign params object falls back to the
    // defaults.
    if (!(params instanceof Params))
      params = createParams();
    Params mParams = (Params) params;
    //- place the marker
    Pose pose = new Pose();
    placeOnPath(route, source, target, mParams, pose);
    EdgeCost box = computeBox(size.width, size.height, pose);
    return box.origin();
  }

  /**
   * Rotates the four box corners about the anchor point given by the width and height fractions.
   * With wd=10, hl=4, both fractions 0.5 and theta=0, the corners are (-5,-2), (5,-2), (5,2) and
   * (-5,2), giving min (-5,-2) and size 10x4. With theta=pi/2 they become (2,-5), (2,5), (-2,5)
   * and (-2,-5), giving min (-2,-5) and size 4x10.
   */
  EdgeCost computeBox(double wd, double hl, Pose pose) {
    //- the combined angle...
    double theta = pose.angle
                 + getAngle();
    // xcomb and ycomb stay 0, so the rotation is about the anchor, and the pose position is added
    // only at the end.
    double xcomb = 0, ycomb = 0, width = wd, height = hl;

    //- rotate the origin
    double x = -width * getWidth(), y = -height * getHeight();
    double dx = xcomb + x * Math.cos(theta) + y * -Math.sin(theta);
    double dy = ycomb + x * Math.sin(theta) + y * Math.cos(theta);
    double miX = dx, miY = dy, maX = dx, maY = dy;

    // Stepping x and y in turn visits the corners in order around the rectangle, and the min/max
    // tracking covers all four.
    x += width;
    //- rotate the next corner
    dx = xcomb + x * Math.cos(theta) + y * -Math.sin(theta);
    dy = ycomb + x * Math.sin(theta) + y * Math.cos(theta);
    miX = Math.min(miX, dx);
    miY = Math.min(miY, dy);
    maX = Math.max(maX, dx);
    maY = Math.max(maY, dy);

    y += height;
    //- rotate the next corner
    dx = xcomb + x * Math.cos(theta) + y * -Math.sin(theta);
    dy = ycomb + x * Math.sin(theta) + y * Math.cos(theta);
    miX = Math.min(miX, dx);
    miY = Math.min(miY, dy);
    maX = Math.max(maX, dx);
    maY = Math.max(maY, dy);

    x -= width;
    //- rotate the next corner
    dx = xcomb + x * Math.cos(theta) + y * -Math.sin(theta);
    dy = ycomb + x * Math.sin(theta) + y * Math.cos(theta);
    miX = Math.min(miX, dx);
    miY = Math.min(miY, dy);
    maX = Math.max(maX, dx);
    maY = Math.max(maY, dy);

    // The rotated bounds are shifted by the pose position, so the box origin is in route
    // coordinates.
    return new EdgeCost(pose.posX + miX,
                        pose.posY + miY,
                        maX - miX,
                        maY - miY);
  }

  protected BendList createSegments(Route route, Bounds source, Bounds target) {
    return BendUtil.createBends(route, source, target, flatness);
  }

  /**
   * Chooses from three cases: an empty bend list, a negative index (arc length over the whole
   * path), or an explicit edge index. Each case writes the result into pose through setPose.
   */
  void placeOnPath(Route route, Bounds source, Bounds target, final Params params, Pose pose) {
    int prevlin = params.getIndex();
    BendList grbnd = createSegments( route, source, target );
    //- position alng path
    if (grbnd.size() <= 0) {
      //- place alng route
      Point3 p = route.startPoint(), q = route.endPoint();
      double px = p.x * (1 - params.getFraction()) + q.x * params.getFraction();
      double py = p.y * (1 - params.getFraction()) + q.y * params.getFraction();
      double dx = q.x - p.x, dy = q.y - p.y;
      double mu = Math.sqrt(dx * dx + dy * dy);
      //- compute unit vector components
      double xval, yval;
      // A zero-length line has no direction, so (1,0), an angle of 0, is used instead.
      if (mu > 0) {
        xval = dx / mu;
        yval = dy / mu;
      } else {
        //- arbitrary
        xval = 1;
        yval = 0;
      }
      setPose(pose, px, py, xval, yval);
    } else if (prevlin < 0) {
      //- place arc length along path
      double len = grbnd.length();
      // Target arc length. For segments of length 3 and 4 with fraction 0.5, locn is 3.5. The
      // first segment ends at sum 3, short of locn. The second reaches 7 >= 3.5, giving fract =
      // 0.5/4 = 0.125 on it.
      double locn = len * params.getFraction();
      double sum = 0;

      PathCursor cur = grbnd.cursor();
      Point3 prvp = cur.point();
      cur.advance();
      while (cur.hasNext()) {
        Point3 p = cur.point();
        //- length of this segment
        double dx = p.x - prvp.x, dy = p.y - prvp.y;
        double mu = Math.sqrt(dx * dx + dy * dy);
        // With >=, a target that falls exactly on a joint is placed at the end of the earlier
        // segment.
        if (sum + mu >= locn) {
          //- place proportionately on this segment
          double fract = (locn - sum) / mu;
          double px = (1 - fract) * prvp.x + fract * p.x;
          double py = (1 - fract) * prvp.y + fract * p.y;

          //- compute unit vector components
          double xval, yval;
          if (mu > 0) {
            xval = dx / mu;
            yval = dy / mu;
          } else {
            //- arbitrary
            xval = 1;
            yval = 0;
          }
          setPose(pose, px, py, xval, yval);
          return;
        }

        prvp = p;
        sum += mu;
        cur.advance();
      }
     //- place all the way at the end
      Point3 finOrg = prvp;
      setPose( pose, finOrg.x, finOrg.y, 1, 0);
    } else {  //- place on original line
      //- limit linear segment number to within range
      prevlin = Math.min(prevlin, grbnd.size() - 2);
      PathEdge ln = grbnd.edge(prevlin);
      Point3 p = ln.start(), q = ln.end();
      double px = p.x * (1 - params.getFraction()) + q.x * params.getFraction();
      double py = p.y * (1 - params.getFraction()) + q.y * params.getFraction();
      double dx = q.x - p.x, dy = q.y - p.y;
      double mu = Math.sqrt(dx * dx + dy * dy);
      //- compute unit vector components
      double xval, yval;
      if (mu > 0) {
        xval = dx / mu;
        yval = dy / mu;
      } else {
        //- arbitrary
        xval = 1;
        yval = 0;
      }
      setPose(pose, px, py, xval, yval);
    }
  }

  //- referenced by placeOnPath
  void setPose
      (Pose pose, double x, double y, double xval, double yval)
  {
    // The offset is applied along the direction rotated by +90 degrees, (-yval, xval). Direction
    // (1,0) with offset 3 moves the point to y+3.
    pose.posX = x - yval * getOffset();  //offset perpendicular to the direction
    pose.posY = y + xval * getOffset();
    pose.angle = angleOf( xval, yval);
  }

  protected double angleOf( double nx, double ny) {
    // atan2 gives an angle in the range -pi to pi, measured from the +x axis.
    return Math.atan2(ny, nx);
  }

  /**
   * For each edge longer than 0.1, adds a stamp at fraction 0, evenly spaced interior stamps, and
   * a stamp at fraction 1, all tagged with the edge's index. If no edge qualifies, one default
   * placement is returned.
   */
  public NodeList2 sampleStamps(
      ContourContext stamp, Route route, Bounds source, Bounds target)
  {
    NodeList2 result = new NodeList2();
    EdgeCost componentBox = stamp.getBox();
    Pose pose = new Pose();

    BendList grbnd = createSegments( route, source, target );

    // Counts every edge visited, short ones included, so the stored index follows the edge order
    // of the iteration.
    int prevlin = 0;
    double wd = componentBox.width(), hl = componentBox.height();
    for (LabelMath it = grbnd.edges(); it.hasNext();) {
      Point3 source2 = it.current().start(), target2 = it.current().end();
      double fLen = it.current().length();
      if (fLen > 0.1) {
        //- construct a unit of motion along segment
        double dx = target2.x - source2.x, dy = target2.y - source2.y;
        double mu = fLen;
        //- compute unit vector components
        double xval, yval;
        xval = dx / mu;
        yval = dy / mu;

        //- plot the beginning
        setPose(pose, source2.x, source2.y, xval, yval);
        Params mParams = new Params(0, prevlin);
        EdgeCost box = computeBox(wd, hl, pose);
        result.add(
            new Instruction(
                box.origin(), new Point2(box.width(), box.height()), mParams, stamp));

        double fract;
        int limit;
        double step;
          // Spacing between stamps follows the box width plus the slant caused by the extra angle.
          // At angle 0, xMin is 0, so mMn = wd. With fLen 50, wd 10 and scale 1, limit = floor(5)
          // - 1 = 4 and step = 0.25.
          double xMin = Math.abs( Math.tan( getAngle() ) ) * wd, yMin=hl;
          double mMn;
          if( xMin <= yMin ){
            mMn = Math.sqrt( xMin*xMin + wd * wd );
            // Capped at 100. When scale*fLen is below twice mMn, limit is 0 or less, and no
            // interior stamps are added.
            limit = Math.min( 100, (int)Math.floor( scale * fLen / mMn ) - 1 );  // plot the interconnecting parts
            step = 1.0 / limit;
            fract = step;
          } else {
            // When the slant exceeds the height, the spacing is derived from hl/xMin instead.
            double hxo = 1.0/xMin * yMin;
            mMn = Math.sqrt( hxo*hxo + yMin * yMin );
            limit = Math.min( 100, (int)Math.floor( scale * fLen / mMn ) -1 );
            step = 1.0 / limit;
            fract = step;
          }

        for (int i = 0; i < limit; ++i) {
          double px = (1 - fract) * source2.x + fract * target2.x;
          double py = (1 - fract) * source2.y + fract * target2.y;
          setPose(pose, px, py, xval, yval);
          Params parm = new Params(fract, prevlin);
          EdgeCost box2 = computeBox( wd, hl, pose );
          result.add(
              new Instruction(
                  box2.origin(), new Point2(box2.width(), box2.height()), parm, stamp));
          fract += step;
        }
        //- plot the ending
        setPose(pose, target2.x, target2.y, xval, yval);
        Params mP2 = new Params(1, prevlin);
        EdgeCost box3 = computeBox(wd, hl, pose);
        result.add(
            new Instruction(
                box3.origin(), new Point2(box3.width(), box3.height()), mP2, stamp));
      }
      // Advancing and incrementing outside the length test keeps prevlin aligned with the edge
      // order even for skipped edges.
      it.advance();
      ++prevlin;
    }
    if (result.isEmpty()) {
      //- fall back to the default placement along the path
      Params marker = (Params) createParams();
      placeOnPath(route, source, target, marker, pose);
      EdgeCost box2 = computeBox(wd, hl, pose);
      result.add(
          new Instruction(
              box2.origin(), new Point2(box2.width(), box2.height()), marker, stamp));
    }

    return result;
  }

  public Object paramsFor
      (EdgeCost componentBox, Route route, Bounds source, Bounds target)
  {
    // The arguments are ignored, and the default placement is always returned.
    return createParams();
  }

  public double angleOfSpot(GroupNode ua) {
    // A null node throws, while a missing model, source or target yields angle 0 instead of
    // failing.
    if (ua == null)
      throw new NullPointerException();
    EdgeModel er = ua.getModel();
    if (er == null)
      return 0;
    Figure src = er.getSource();
    if (src == null)
      return 0;
    Figure tgt = er.getTarget();
    if (tgt == null)
      return 0;
    // The model and both of its ends are passed on, with the node's data serving as the placement
    // parameters.
    return computeAngle(er, src, tgt, ua.getData());
  }

  //- computeAngle -- Return the orientation at the placed position.
  public double computeAngle(Route r, Bounds sb, Bounds tb, Object parm) {
    // The result is the path direction plus the extra angle, not normalized, so it can fall
    // outside -pi to pi.
    if (!(parm instanceof Params))
      parm = createParams();
    Params mParam = (Params) parm;
    Pose pos = new Pose();
    placeOnPath(r, sb, tb, mParam, pos);
    return pos.angle
        + getAngle();
  }

  //- Parameters that specify the placement: segment index and fraction.
  final static class Params {
    /**
     * A negative index selects placement by arc length over the whole path. Otherwise it names the
     * edge used by placeOnPath.
     */
    int index;
    /**
     * Position on the chosen line, where 0 is its start and 1 its end. It is not clamped.
     */
    double fraction;

    /**
     * The fraction comes first and the index second, the reverse of the field order.
     */
    public Params(double start, int prevlin) {
      super();
      this.index = prevlin;
      this.fraction = start;
    }

    public int getIndex() {
      return index;
    }

    public void setIndex(int i) {
      index = i;
    }

    public double getFraction() {
      return fraction;
    }

    public void setFraction(double fraction) {
      this.fraction = fraction;
    }
  }

  //- Pose -- composite of location and angle.
  final static class Pose {
    /**
     * The position already includes the perpendicular offset applied by setPose.
     */
    double posX, posY;
    double angle;
  }
}
