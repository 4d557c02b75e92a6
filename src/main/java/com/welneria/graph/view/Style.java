package com.welneria.graph.view;

import java.awt.BasicStroke;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Line style of figures and edges: a stroke of a given width with one of a few dash patterns
 * (0 solid, 1 dashed, 2 dotted, 3 dash-dotted).
 */
public class Style extends BasicStroke {

  public static final byte SOLID = 0;
  public static final byte DASHED = 1;
  public static final byte DOTTED = 2;
  public static final byte DASH_DOT = 3;

  /**
   * Indexed by the type constants. A null dash array makes BasicStroke draw solid; the others
   * alternate dash and gap lengths in user units.
   */
  private static final float[][] DASHES = {null, {6f, 4f}, {2f, 3f}, {6f, 3f, 2f, 3f}};

  public static final Style DEFAULT = new Style((byte) 1, SOLID);
  public static final Style LINE_1 = DEFAULT;
  public static final Style LINE_2 = new Style((byte) 2, SOLID);
  public static final Style DASHED_1 = new Style((byte) 1, DASHED);
  public static final Style DOTTED_1 = new Style((byte) 1, DOTTED);
  /** Thin solid stroke for selection markers. */
  public static final Style MARKER_STROKE = DEFAULT;

  private final byte lineWidth;
  private final byte type;

  public Style(byte width, byte type) {
    // A type outside 0 to 3 throws here. Only read maps unknown types to solid.
    super(width, CAP_SQUARE, JOIN_MITER, 10f, DASHES[type], 0f);
    this.lineWidth = width;
    this.type = type;
  }

  public byte getType() {
    return type;
  }

  /** Returns the style of the given width and dash pattern. */
  public static Style read(byte width, byte type) {
    // Width 1 solid returns the shared instance instead of a new stroke.
    if (type == SOLID && width == 1) {
      return DEFAULT;
    }
    // An unknown dash type, for instance from a stream, falls back to solid instead of failing in
    // the constructor.
    if (type < 0 || type >= DASHES.length) {
      type = SOLID;
    }
    return new Style(width, type);
  }

  /** Reads a style written by {@link #write}. */
  public static Style read(ObjectInputStream in) throws IOException {
    // Java evaluates arguments left to right, so the width byte is read first, matching the order
    // in write.
    return read(in.readByte(), in.readByte());
  }

  public static void write(ObjectOutputStream out, Style style) throws IOException {
    out.writeByte(style.lineWidth);
    out.writeByte(style.type);
  }

  /**
   * Only width and type are compared; the BasicStroke settings follow from them. hashCode uses the
   * same two fields.
   */
  public boolean equals(Object o) {
    return o instanceof Style && ((Style) o).lineWidth == lineWidth && ((Style) o).type == type;
  }

  public int hashCode() {
    return lineWidth * 31 + type;
  }
}
