package com.welneria.graph.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * Arrow head drawn at an end of an edge. The shape is given pointing to the right with its tip
 * at the origin; it is turned into the direction of the edge when drawn.
 */
public class ArrowStyle {

  /**
   * NONE has no shape and a length of 0, so paint draws nothing.
   */
  public static final ArrowStyle NONE = new ArrowStyle("none", null, false, 0);
  /**
   * The length is how far the shape reaches back from its tip: standard reaches x = -10, delta
   * -12, short -6, diamond -16.
   */
  public static final ArrowStyle STANDARD = new ArrowStyle("standard", standardShape(), true, 10);
  public static final ArrowStyle DELTA = new ArrowStyle("delta", deltaShape(), true, 12);
  /**
   * The white styles share the shape of the filled ones but are filled white and outlined in the
   * current color.
   */
  public static final ArrowStyle WHITE_DELTA = new ArrowStyle("white_delta", deltaShape(), false, 12);
  public static final ArrowStyle SHORT = new ArrowStyle("short", shortShape(), true, 6);
  public static final ArrowStyle DIAMOND = new ArrowStyle("diamond", diamondShape(), true, 16);
  public static final ArrowStyle WHITE_DIAMOND = new ArrowStyle("white_diamond", diamondShape(), false, 16);

  /**
   * forName searches in this order, and the first match wins.
   */
  private static final ArrowStyle[] ALL = {NONE, STANDARD, DELTA, WHITE_DELTA, SHORT, DIAMOND, WHITE_DIAMOND};

  private final String name;
  private final GeneralPath shape;
  private final boolean filled;
  private final double length;

  protected ArrowStyle(String name, GeneralPath shape, boolean filled, double length) {
    this.name = name;
    this.shape = shape;
    this.filled = filled;
    this.length = length;
  }

  private static GeneralPath standardShape() {
    GeneralPath p = new GeneralPath();
    p.moveTo(0, 0);
    p.lineTo(-10, -5);
    // The inner point at -7 makes the notch in the back of the standard arrow.
    p.lineTo(-7, 0);
    p.lineTo(-10, 5);
    p.closePath();
    return p;
  }

  private static GeneralPath deltaShape() {
    GeneralPath p = new GeneralPath();
    p.moveTo(0, 0);
    p.lineTo(-12, -5);
    p.lineTo(-12, 5);
    p.closePath();
    return p;
  }

  private static GeneralPath shortShape() {
    GeneralPath p = new GeneralPath();
    p.moveTo(0, 0);
    p.lineTo(-6, -4);
    p.lineTo(-6, 4);
    p.closePath();
    return p;
  }

  private static GeneralPath diamondShape() {
    GeneralPath p = new GeneralPath();
    p.moveTo(0, 0);
    p.lineTo(-8, -5);
    p.lineTo(-16, 0);
    p.lineTo(-8, 5);
    p.closePath();
    return p;
  }

  /** Returns the arrow of that name, or NONE for an unknown name. */
  public static ArrowStyle forName(String name) {
    for (int i = 0; i < ALL.length; i++) {
      // equalsIgnoreCase is false for null, so a null name also gives NONE.
      if (ALL[i].name.equalsIgnoreCase(name)) {
        return ALL[i];
      }
    }
    return NONE;
  }

  public String getName() {
    return name;
  }

  /** Returns how far the arrow reaches back from its tip along the edge. */
  public double getLength() {
    return length;
  }

  /**
   * Draws the arrow with its tip at (x, y), pointing in the direction (dx, dy); the line color of
   * the edge fills it, a white arrow is filled white and outlined.
   */
  public void paint(Graphics2D g, double x, double y, double dx, double dy) {
    // A zero direction has no angle, so nothing is drawn.
    if (shape == null || (dx == 0 && dy == 0)) {
      return;
    }
    AffineTransform t = AffineTransform.getTranslateInstance(x, y);
    // Turns the +x axis toward (dx, dy); the vector need not have length 1. The tip stays at (x,
    // y) because the shape's tip sits at the origin.
    t.rotate(dx, dy);
    java.awt.Shape s = t.createTransformedShape(shape);
    if (filled) {
      g.fill(s);
    } else {
      // The color is restored so the outline below uses the edge color.
      Color c = g.getColor();
      g.setColor(Color.white);
      g.fill(s);
      g.setColor(c);
    }
    g.draw(s);
  }

  public String toString() {
    return name;
  }
}
