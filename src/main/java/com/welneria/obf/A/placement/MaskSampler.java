package com.welneria.obf.A.placement;

import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.geom.EdgeCost;
import com.welneria.obf.graph.geom.Point2;
import com.welneria.obf.graph.geom.Point3;

/**
 * Label model with a fixed set of positions, each one bit of an int. The outer positions lie
 * around the node at the inset distance, the inner ones inside it:
 * 1 north, 2 north-west, 4 north-east, 8 east, 16 west, 32 south, 64 south-west, 128 south-east,
 * 256 center, 512 bottom, 1024 top, 2048 left, 4096 right, 8192 top left, 16384 top right,
 * 32768 bottom left, 65536 bottom right. The mask tells which of them the model offers.
 */
public class MaskSampler implements ContourSampler {

  private static final int[] BITS = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384,
      32768, 65536};

  private final int mask;
  private double inset;

  public MaskSampler(int mask, double inset) {
    this.mask = mask;
    this.inset = inset;
  }

  public double getInset() {
    return inset;
  }

  public void setInset(double inset) {
    this.inset = inset;
  }

  /** Returns whether the value is a position this model offers. */
  public boolean accepts(Object value) {
    if (!(value instanceof Integer)) {
      return false;
    }
    int v = ((Integer) value).intValue();
    // True only for a single set bit that is also in the mask. A value with two bits, such as 3,
    // is rejected.
    return v != 0 && (v & (v - 1)) == 0 && (mask & v) != 0;
  }

  /** The default is the lowest position in the mask. */
  public Object getDefaultValue() {
    // Lowest set bit, e.g. mask 40 (8 | 32) gives 8. A mask of 0 gives 0, which computePosition
    // treats as the center.
    return Integer.valueOf(mask & -mask);
  }

  public Point3 computePosition(Point2 size, Figure node, Object value) {
    // A value that is not an Integer, and any value with no case below, is centered on the node.
    int pos = value instanceof Integer ? ((Integer) value).intValue() : 256;
    double x = node.getLeft();
    double y = node.getTop();
    double w = node.getWidth();
    double h = node.getHeight();
    double lw = size.getWidth();
    double lh = size.getHeight();
    // Centered label corner. For example, with node 0,0 of size 40x20, label 10x6 and inset 4, cx
    // is 15 and north is (15, -10).
    double cx = x + (w - lw) / 2;
    double cy = y + (h - lh) / 2;
    switch (pos) {
      case 1:
        return new Point3(cx, y - lh - inset);
      case 2:
        return new Point3(x - lw - inset, y - lh - inset);
      case 4:
        return new Point3(x + w + inset, y - lh - inset);
      case 8:
        return new Point3(x + w + inset, cy);
      case 16:
        return new Point3(x - lw - inset, cy);
      case 32:
        return new Point3(cx, y + h + inset);
      case 64:
        return new Point3(x - lw - inset, y + h + inset);
      case 128:
        return new Point3(x + w + inset, y + h + inset);
      case 512:
        return new Point3(cx, y + h - lh - inset);
      case 1024:
        return new Point3(cx, y + inset);
      case 2048:
        return new Point3(x + inset, cy);
      case 4096:
        return new Point3(x + w - lw - inset, cy);
      case 8192:
        return new Point3(x + inset, y + inset);
      case 16384:
        return new Point3(x + w - lw - inset, y + inset);
      case 32768:
        return new Point3(x + inset, y + h - lh - inset);
      case 65536:
        return new Point3(x + w - lw - inset, y + h - lh - inset);
      default:
        return new Point3(cx, cy);
    }
  }

  /** Returns the offered position whose box lies closest to the given one. */
  public Object computeValue(EdgeCost bounds, Figure node) {
    Point2 size = new Point2(bounds.getWidth(), bounds.getHeight());
    double best = Double.MAX_VALUE;
    // If no listed bit is in the mask, the lowest mask bit is returned without being compared.
    int bestBit = mask & -mask;
    for (int i = 0; i < BITS.length; i++) {
      if ((mask & BITS[i]) == 0) {
        continue;
      }
      Point3 p = computePosition(size, node, Integer.valueOf(BITS[i]));
      // Compares upper-left corners only; the width and height of the box enter only through the
      // candidate positions.
      double d = Point3.distance(p.getX(), p.getY(), bounds.getX(), bounds.getY());
      // Strict test: on equal distance the lower bit is kept.
      if (d < best) {
        best = d;
        bestBit = BITS[i];
      }
    }
    return Integer.valueOf(bestBit);
  }
}
