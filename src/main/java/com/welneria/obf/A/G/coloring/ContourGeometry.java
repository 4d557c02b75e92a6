package com.welneria.obf.A.G.coloring;

import com.welneria.obf.layout.graph.Edge;
import com.welneria.obf.layout.graph.Node2;
import com.welneria.obf.layout.graph.NodeList2;
import com.welneria.layout.orient.BendUtil;
import com.welneria.layout.orient.Bounds;
import com.welneria.layout.orient.ContourContext;
import com.welneria.layout.orient.ContourSampler;
import com.welneria.layout.orient.GraphModel;
import com.welneria.layout.orient.LabelGraphEdge;
import com.welneria.layout.orient.LabelShape;
import com.welneria.layout.orient.PlotContext;
import com.welneria.obf.layout.orient.Route;
import com.welneria.obf.layout.geom.BendList;
import com.welneria.obf.layout.geom.EdgeCost;
import com.welneria.obf.layout.geom.PathCursor;
import com.welneria.obf.layout.geom.Point2;
import com.welneria.obf.layout.geom.Point3;
import com.welneria.obf.layout.geom.Vector2;

/**
 * Utility class for handling geometry in contour layout
 */
class ContourGeometry {
  /** Direction code: offset to one side of the segment */
  public static final byte DIR_FORWARD = 0;

  /** Direction code: no offset, sample on the segment itself */
  public static final byte DIR_NONE = 1;

  /** Direction code: offset to the other side of the segment */
  public static final byte DIR_BACKWARD = 3;

  /** Direction code: both sides */
  public static final byte DIR_BOTH = 4;

  /** Candidates with a port cost at or above this are dropped */
  private static final double MAX_COST = 100.0;

  /**
   * Get the list of candidate points around a node
   * @param context the plot context
   * @param model the graph model
   * @return the list of suggested points
   */
  static NodeList2 nodeLabelCandidates(PlotContext context, GraphModel model) {
    return nodeLabelCandidates(context, model, 4.0);
  }

  /**
   * Get the list of candidate points around a node
   * @param context the plot context
   * @param model the graph model
   * @param padding the padding around the bounds for corners
   * @return the list of suggested points
   */
  static NodeList2 nodeLabelCandidates(PlotContext context, GraphModel model, double padding) {
    NodeList2 out = new NodeList2();

    EdgeCost initCost = context.getCost();
    ContourSampler sampler = context.getSampler();

    Node2 node = model.getNode(context);
    Bounds bounds = model.getBounds(node);
    EdgeCost nodeCost = model.getCost(node);

    // The sample caps shrink as the graph grows, to bound the number of candidates for large
    // models.
    int maxSamples = 15; 
    if (model.getNodeCount() > 500) {
      maxSamples = 5; 
    } else if (model.getNodeCount() > 100) {
      maxSamples = 10;
    }

    // Vertical bands
    int numVert = (int) Math.max(3, nodeCost.height / initCost.height);
    numVert = Math.min(numVert, maxSamples);
    // numVert is at least 3, so the divisor is never zero. Bands run from the node top to its
    // bottom minus one label height.
    double dy = (nodeCost.height - initCost.height) / (numVert - 1);

    // Left column: a full label width plus padding left of the node. Right column: padding past
    // its right edge.
    double x1 = nodeCost.getX() - padding - initCost.width;
    double x2 = nodeCost.getX() + nodeCost.width + padding;
    double y0 = nodeCost.getY();

    for(int i = 0; i < numVert; ++i) {
      Point3 pt = new Point3(x1, y0);
      Object ctx = sampler.sample(new EdgeCost(pt, initCost), bounds);
      out.add(new LabelGraphEdge(pt, initCost, ctx, context));

      pt = new Point3(x2, y0);
      ctx = sampler.sample(new EdgeCost(pt, initCost), bounds);
      out.add(new LabelGraphEdge(pt, initCost, ctx, context));

      y0 += dy;
    }

    // Horizontal bands
    int numHor = (int) Math.max(3, (nodeCost.width / initCost.width) + 2);
    numHor = Math.min(numHor, 15);
    dy = (nodeCost.width + initCost.width) / (numHor - 1);

    // In this loop x1 and x2 hold y values, the rows above and below the node, and y0 walks along
    // x.
    x1 = nodeCost.getY() - padding - initCost.height; 
    x2 = nodeCost.getY() + nodeCost.height + padding;
    y0 = nodeCost.getX() - initCost.width;
 
    for(int i = 0; i < numHor; ++i) {
      Point3 pt = new Point3(y0, x1);
      Object ctx = sampler.sample(new EdgeCost(pt, initCost), bounds);
      out.add(new LabelGraphEdge(pt, initCost, ctx, context));

      pt = new Point3(y0, x2);
      ctx = sampler.sample(new EdgeCost(pt, initCost), bounds);
      out.add(new LabelGraphEdge(pt, initCost, ctx, context));

      y0 += dy;
    }

    return out; 
  }

  /**
   * Get the direction codes of the sampling rows for a combination of side flags.
   * @param context the contour context
   * @param flag the side flags (bits 8, 16 and 32)
   * @return the direction code of each sampling row
   */
  private static byte[] pathFlags(ContourContext context, byte flag) {
    byte[] out;

    // Bit 8 means on the segment, 16 means the forward side and 32 the backward side. Any
    // combination not listed, including 56 and 0, samples both sides and the middle with five
    // rows.
    if(flag == 8) {
      out = 
        new byte[1];

      out[0] = 
        DIR_NONE;
    } else if(flag == 32) {
      out = 
        new byte[2];

      out[0] = 
        DIR_BACKWARD;

      out[1] =
        DIR_BACKWARD;

    } else if(flag == 16) {
      out = 
        new byte[2];

      out[0] = 
        DIR_FORWARD;

      out[1] =
        DIR_FORWARD;

    } else if(flag == 40) {
      out = 
        new byte[3];

      out[0] = 
        DIR_NONE;

      out[1] =
        DIR_BACKWARD;

      out[2] =
        DIR_BACKWARD;

    } else if(flag == 48) {
      out = 
        new byte[4];

      out[0] =
        DIR_FORWARD;

      out[1] =
        DIR_FORWARD;

      out[2] =
        DIR_BACKWARD;

      out[3] =
        DIR_BACKWARD;

    } else if(flag == 24) {
      out = 
        new byte[3];

      out[0] =
        DIR_NONE;

      out[1] = 
        DIR_FORWARD;

      out[2] =
        DIR_FORWARD;

    } else {
      out = 
        new byte[5];

      out[0] =
        DIR_FORWARD;

      out[1] =
        DIR_FORWARD;

      out[2] = 
        DIR_NONE;

      out[3] =
        DIR_BACKWARD;

      out[4] =
        DIR_BACKWARD;
    }

    return out;
  }

  /**
   * Get approximate weights for the direction flag combination. This will determine spacing
   * scaling.
   * @param flags the direction flags
   * @return the suggested weights
   */
  private static double[] weights(byte[] flags) {
    // Arrays longer than 5 are never produced by pathFlags. If one were passed in, the result
    // would stay all zeros.
    double[] out = new double[flags.length];

    if(flags.length < 5) {
      for(int i = 0; i < flags.length; ++i) {
        out[i] = 1.0;
      }
    } else if(flags.length == 5) { 
      // The outer rows take double weight, which halves their sample density along the segment.
      out[0] = 2.0;
      out[1] = 1.0;
      out[2] = 1.0;
      out[3] = 1.0;
      out[4] = 2.0;
    }

    return out;
  }

  /**
   * Get the extra scale of the side offset for each sampling row.
   * @param flags the direction flags
   * @return the suggested offset scales
   */
  private static int[] gaps(byte[] flags) {
    int[] out = new int[flags.length];

    if(flags.length == 1) {
      out[0] = 1;
    } else if(flags.length == 2) {
      out[0] = 40;
      out[1] = 1;
    } else if(flags.length == 3) {
      out[0] = 1;
      out[1] = 1;
      out[2] = 40;
    } else if(flags.length == 4) {
      out[0] = 40;
      out[1] = 1;
      out[2] = 1;
      out[3] = 40;
    } else if(flags.length == 5) {
      out[0] = 40;
      out[1] = 1;
      out[2] = 1;
      out[3] = 1;
      out[4] = 40;
    }

    return out;
  }

  /**
   * Get offset for points when sampling a segment
   * @param flags the direction flags
   * @return the suggested offset
   */
  private static int[] offsets(byte[] flags) {
    int[] out = new int[flags.length];

    if(flags.length < 5) {
      for(int i = 0; i < flags.length; ++i) {
        out[i] = 0;
      }
    } else if(flags.length == 5) { 
      out[0] = 0;
      out[1] = 1;
      out[2] = 0;
      out[3] = 1;
      out[4] = 0;
    }

    return out;
  }

  private static byte adjustFlags(
    ContourContext context, Point3 last, Point3 to, boolean forwardOnly
  ) {
    // Keep only the side bits 8, 16 and 32. The low bits 0 to 7 carry the port mode and are read
    // separately.
    byte out = (byte) (context.getFlags() & 0x38);

    // Swap the side bits 16 and 32
    if(forwardOnly && last.getY() <= to.getY()) {
      boolean hasLow = (0x10 & out) != 0;
      boolean hasHigh = (0x20 & out) != 0;

      if(hasLow) {
        out |= 0x20;
      } else if(hasHigh) {
        out ^= 0x20;
      }

      if(hasHigh) {
        out |= 0x10;
      } else if(hasLow) {
        out ^= 0x10;
      }
    }

    return out;
  }

  /**
   * Get the list of candidate points along an edge
   * @param context the context
   * @param model the graph model
   * @return the list of suggested points
   */
  static NodeList2 edgeLabelCandidates(ContourContext context, GraphModel model) {
    return edgeLabelCandidates(context, model, false);
  }

  /**
   * Get the list of candidate points along an edge
   * @param context the context
   * @param model the graph model
   * @param forwardOnly swap the side flags on segments whose y does not decrease
   * @return the list of suggested points
   */
  static NodeList2 edgeLabelCandidates(ContourContext context, GraphModel model, boolean forwardOnly) {
    Point2 size = context.getSize();
    double width = size.getWidth();
    double height = size.getHeight();

    Edge edge = model.getEdge(context);
    Node2 source = edge.getSource();
    Node2 target = edge.getTarget();
    Route route = model.getRoute(edge);

    Bounds sourceBounds = model.getBounds(edge.getSource());
    Bounds targetBounds = model.getBounds(edge.getTarget());

    double sep = 0; 
    BendList bends = BendUtil.computeBends(
      route, sourceBounds, targetBounds, sep
    );

    NodeList2 out = new NodeList2();

    PathCursor cursor = bends.cursor();
    if(!cursor.hasNext()) {
      return out;
    }

    // The sample budget of 30, 15 or 10 is shared across segments. Here bends.size() - 1 is the
    // segment count, and a two-point route with one bend yields a division by 1. The result never
    // drops below 5 per segment.
    int numSteps = (int)Math.floor(30.0 / (bends.size() - 1));
    
    if(model.getEdgeCount() > 500) { 
      numSteps = (int)Math.floor(10.0 / (bends.size() - 1));
    } else if(model.getEdgeCount() > 100) { 
      numSteps = (int)Math.floor(15.0 / (bends.size() - 1));
    }
      
    numSteps = Math.max(numSteps, 5);

    Point3 last;
    Point3 to = cursor.next();

    // The cursor alternates between points and skip steps. Removing either skip() call misaligns
    // the segment endpoints.
    cursor.skip();
    while(cursor.hasNext()) {
      last = to; 
      to = cursor.next();
      double dx = to.getX() - last.getX();
      double dy = to.getY() - last.getY();

      byte[] sources = 
        pathFlags(context, adjustFlags(context, last, to, forwardOnly));

      double[] weights = weights(sources);
      int[] gaps = gaps(sources);
      int[] offsets = offsets(sources);
      // Low bits select the node whose port cost limits the candidates
      int mode = context.getFlags() & 7;

      for(int i = 0; i < sources.length; ++i) {
        double[] steps = sampleParams(
          dx, dy, width, height, weights[i], offsets[i], numSteps
        );
        Vector2 offset = Vector2.of(offsetVector(dx, dy, width, height, sources[i]));
        // Rows with gap 40 are pushed 41 offsets out, while gap 1 doubles the base offset. This
        // spreads the outer rows far from the edge.
        offset.scale(1.0 + gaps[i]);
        for(int j = 0; j < steps.length; ++j) {
          Point3 pos = interpolate(steps[j], last, to, size, sources[i]);
          // The sampled position is relative to the segment start, so it is translated back by
          // last.
          pos = Point3.translate(Vector2.add(pos, offset), last);

          EdgeCost pointCost = new EdgeCost(
            pos.getX(), pos.getY(), context.getSize().getWidth(), 
            context.getSize().getHeight()
          );

          double portCost = 0;;
       
          if(mode == 1) {
            portCost = PortCost.cost(model.getCost(source), pointCost);
          } else if(mode == 2) {
            portCost = PortCost.cost(model.getCost(target), pointCost);
          }

          // Candidates whose port cost reaches MAX_COST are dropped. Mode 0, and any mode above 2,
          // applies no limit.
          if(portCost < MAX_COST) {
            Object cost = context.getPolicy().evaluate(
              pointCost, route, sourceBounds, targetBounds
            );

            out.add(new LabelShape(pos, size, cost, context, false));
          }
        }
      }

      cursor.skip();  
    }

    return out;
  }

  /**
   * Get vector for offset given segment direction and flags
   * @param dx the x delta
   * @param dy the y delta
   * @param clientWidth the width
   * @param clientHeight the height
   * @param outside the direction code
   * @return the offset vector
   */
  private static Vector2 offsetVector(
    double dx, double dy, double clientWidth, double clientHeight, byte outside
  ) {
    if(outside == DIR_NONE) {
      return new Vector2(0, 0);
    }

    double adx = Math.abs(dx);
    double ady = Math.abs(dy);
    // Zero divided by zero yields NaN for a zero-length segment, and 1.0 is used in its place.
    // Division by zero otherwise yields ±Infinity, which only matters in the branch that divides
    // by slope again.
    double slope = dy/dx;
    if(Double.isNaN(slope)) {
      slope = 1.0;
    }
     
    // Clamp the label size so that sh and the offsets stay finite for a zero-sized label.
    clientWidth = Math.max(0.01, clientWidth);
    clientHeight = Math.max(0.01, clientHeight);

    double sh = clientHeight / clientWidth;

    double hw2 = clientWidth * 0.5;
    double hh2 = clientHeight * 0.5;
    Vector2 offset;

    if(ady < adx * sh) {
      // The perpendicular shift is half the label height plus the rise of the segment across half
      // the label width. This keeps the whole label off the line.
      double amount = hh2 + Math.abs(hw2 * slope);

      if(positiveDirection(outside, dx, dy)) {
        offset = new Vector2(0, -amount);
      } else {
        offset = new Vector2(0, amount);
      }
    } else {
      double amount = hw2 + Math.abs(hh2 / slope);

      if(negativeDirection(outside, dx, dy)) {
        offset = new Vector2(-amount, 0);
      } else {
        offset = new Vector2(amount, 0);
      }
    }

    return offset;
  }

  private static Point3 interpolate(
    double t, Point3 a, Point3 b, Point2 size, byte outside
  ) {
    double dx = b.getX() - a.getX();
    double dy = b.getY() - a.getY();

    double adx = Math.abs(dx);
    // Keep adx away from zero so a vertical segment cannot pass the horizontal test ady < adx *
    // sh.
    adx = Math.max(1e-7, adx);
    double ady = Math.abs(dy);

    double slope = dy/dx;
    if(Double.isNaN(slope)) {
      slope = 1.0;
    }
   
    double clientWidth = Math.max(0.01, size.getWidth());
    double clientHeight = Math.max(0.01, size.getHeight());

    double sh = clientHeight / clientWidth;

    double hw2 = clientWidth * 0.5;
    double hh2 = clientHeight * 0.5;

    // Start and end of the sampled range, relative to a
    double ax;
    double bx;
    double ay;
    double by;

    // The segment counts as mostly horizontal when its slope is flatter than the label's own
    // height/width ratio. The range is then trimmed along x and y follows the slope.
    if(ady < adx * sh) {
      if(dx > 0) {
        // Start one unit plus half a label width in from point a, so the label clears the bend.
        ax = 1 + hw2;
      } else {
        ax = -(1 + hw2);
      }

      bx = dx - ax;
      ay = slope * ax;
      by = dy - ay;

      if(outside != DIR_NONE) {
        double amount = hh2 + Math.abs(hw2 * slope);

        if(positiveDirection(outside, dx, dy)) {
          ay -= amount;
          by -= amount;
        } else {
          ay += amount;
          by += amount;
        }
      }
    } else {
      // For a horizontal segment invSlope is infinite. That branch is only reached when ady >= adx
      // * sh, so dy is nonzero there.
      double invSlope = 1 / slope;

      if(dy > 0) {
        ay = 1 + hh2;
      } else {
        ay = -(1 + hh2);
      }

      by = dy - ay;
      ax = ay / slope;
      bx = dx - ax;

      if(outside != DIR_NONE) {
        double amount = hw2 + Math.abs(hh2 * invSlope);

        if(negativeDirection(outside, dx, dy)) {
          ax -= amount;
          bx -= amount;
        } else {
          ax += amount;
          bx += amount;
        }
      }
    }

    double lenX = bx - ax;
    double lenY = by - ay;

    // If the padded start and end cross over, the segment is shorter than the label and its
    // clearance. In that case lenX or lenY opposes dx or dy, and a single centred sample is used.
    if(!(lenX * dx < 0) && !(lenY * dy < 0)) {
      // Subtracting hw2 and hh2 turns the label centre into its top-left corner.
      return new Point3(ax + lenX * t - hw2, ay + lenY * t - hh2);
    }

    // Range runs against the segment: use its middle
    return new Point3((ax + bx) * 0.5 - hw2, (ay + by) * 0.5 - hh2);
  }

  private static boolean positiveDirection(byte outside, double dx, double dy) {
    if(dx > 0 && outside == DIR_FORWARD) {
      return true;
    } else if(dx < 0 && outside == DIR_BACKWARD) {
      return true;
    } else {
      return false;
    }
  }

  private static boolean negativeDirection(byte outside, double dx, double dy) {
    if(dy > 0 && outside == DIR_BACKWARD) {
      return true;
    } else if(dy < 0 && outside == DIR_FORWARD) {
      return true;
    } else {
      return false;
    }
  }

  private static double[] sampleParams(
    double dx, double dy, double clientWidth, double clientHeight, double weight,
    int offset, int maxSteps

  ) {
    double adx = Math.abs(dx);
    double ady = Math.abs(dy);

    clientWidth = Math.max(0.01, clientWidth);

    int numSteps;
    // Taking floor(adx / width) gives the label widths that fit along the dominant axis, never
    // fewer than 2. For example, adx=100 with width=20 and weight=1 gives 5 steps.
    if(ady < adx * clientHeight / clientWidth) {
      numSteps = Math.max(2, (int)Math.floor(adx / (clientWidth * weight)));
    } else {
      numSteps = Math.max(2, (int)Math.floor(ady / (clientHeight * weight)));
    }
    numSteps = Math.min(numSteps, maxSteps);

    // With offset 1 the step is widened by two slots, so samples start one step in from the ends.
    // For example, 3 steps give inc=1/4 and t values 0.25, 0.5 and 0.75, which stay clear of the
    // bends.
    double inc = 1.0 / ( (numSteps - 1) + 2 * offset);

    double[] out = new double[numSteps];

    int p = 0;
    for(int i = offset; i < numSteps + offset; ++i) {
      out[p++] = inc * i;
    }

    // Snap the last sample to exactly 1.0 so floating-point accumulation cannot leave the segment
    // end unsampled.
    if(offset == 0) {
      out[numSteps - 1] = 1.0;
    }

    return out;
  }
}
