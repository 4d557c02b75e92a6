package com.welneria.obf.A.I;

import com.welneria.graph.view.Label;
import com.welneria.obf.graph.geom.EdgeCost;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the labels drawn for graph elements. A label holds a text of one or more lines, which
 * is measured with the label's font and drawn in a box whose upper left corner lies at an offset
 * from the element's upper left corner. Where the box goes is left to the subclass
 * ({@link #needsUpdate()}, {@link #updateBounds()}); how the text is measured, cut, wrapped and
 * aligned is decided by the policies of the label's {@link PolicySet}, looked up by the policy
 * interfaces {@link _H} (cropping), {@link _D} (wrapping), {@link _G} (sizing and hit testing)
 * and {@link _E} (alignment).
 */
public abstract class F implements Label {

  /** Size the label to its text. */
  public static final byte SIZE_CONTENT = 0;
  /**
   * Alignment values: any value other than ALIGN_LEFT or ALIGN_RIGHT is drawn centered.
   */
  public static final byte ALIGN_CENTER = 0;
  public static final byte ALIGN_LEFT = 1;
  public static final byte ALIGN_RIGHT = 2;

  /**
   * Identity transform with antialiasing and fractional metrics. It is used to measure outside of
   * painting, so sizes can differ slightly from those on a given Graphics2D.
   */
  private static final FontRenderContext DEFAULT_FRC = new FontRenderContext(null, true, true);
  private static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);

  private String text = "";
  private Font font = DEFAULT_FONT;
  private Color textColor = Color.black;
  private Color backgroundColor;
  private Color lineColor;
  private boolean visible = true;
  private boolean selected;
  private byte alignment = ALIGN_CENTER;
  private double distance = 4.0;
  private PolicySet policies;

  /** Placement of the label as a position constant of the subclass. */
  protected byte placement;
  /** The kind of label model the subclass uses. */
  protected byte modelType;
  /** How the box is sized: 0 to the text, 1..3 to the element's width, height or both. */
  protected byte sizeMode = SIZE_CONTENT;
  /** Offset of the box from the element's upper left corner. */
  protected double offsetX;
  protected double offsetY;
  /** Size of the box. */
  protected double boundsWidth;
  protected double boundsHeight;
  /** Size of the measured text. */
  protected double contentWidth;
  protected double contentHeight;
  /** Set when the text or font changed and the label has to be measured again. */
  protected boolean sizeDirty = true;
  /** Set when the box has to be placed again. */
  protected boolean positionDirty = true;
  /** The text lines as they are drawn, after cropping and wrapping. */
  protected String[] lines = new String[] {""};

  protected F() {
  }

  //---------------------------------------------------------------- policies

  /** Returns the policies that apply when the label has none of its own. */
  protected PolicySet getDefaultPolicy() {
    return PolicySet.DEFAULT;
  }

  public PolicySet getPolicySet() {
    // The label's own set wins. Without one, the subclass default applies.
    return policies != null ? policies : getDefaultPolicy();
  }

  public void setPolicySet(PolicySet set) {
    // New policies can change the wrapping and sizing, so both size and position are redone.
    this.policies = set;
    invalidate();
  }

  /** Uses the configuration registered under the name in the registry. */
  public void setConfiguration(PolicyRegistry registry, String name) {
    setPolicySet(registry.getPolicySet(name));
  }

  //---------------------------------------------------------------- text and style

  public String getText() {
    return text;
  }

  public void setText(String text) {
    // A null text is measured as empty, is not painted and is written as an empty string.
    this.text = text;
    invalidate();
  }

  public Font getFont() {
    return font;
  }

  public void setFont(Font font) {
    this.font = font;
    invalidate();
  }

  public void setFontSize(int size) {
    // The cast picks deriveFont(float), which sets the size. deriveFont(int) would set the style
    // instead.
    setFont(font.deriveFont((float) size));
  }

  public void setFontStyle(int style) {
    setFont(font.deriveFont(style));
  }

  public Color getTextColor() {
    return textColor;
  }

  public void setTextColor(Color c) {
    // Colors do not change the size, so the label is not invalidated here.
    textColor = c;
  }

  public void setForeground(Color c) {
    textColor = c;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(Color c) {
    backgroundColor = c;
  }

  public void setBackground(Color c) {
    backgroundColor = c;
  }

  public Color getLineColor() {
    return lineColor;
  }

  public void setLineColor(Color c) {
    lineColor = c;
  }

  public byte getAlignment() {
    return alignment;
  }

  public void setAlignment(byte alignment) {
    // Alignment is used only when painting, so size and position stay valid.
    this.alignment = alignment;
  }

  public byte getPlacement() {
    return placement;
  }

  public void setPlacement(byte placement) {
    this.placement = placement;
    // Only the place changes; the measured size stays valid.
    positionDirty = true;
  }

  public byte getModelType() {
    return modelType;
  }

  public byte getSizeMode() {
    return sizeMode;
  }

  public void setSizeMode(byte sizeMode) {
    // The size mode decides whether lines are cropped, so the label is measured again.
    this.sizeMode = sizeMode;
    invalidate();
  }

  public void setDistance(double distance) {
    this.distance = distance;
    positionDirty = true;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isEnabled() {
    return visible;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /** Takes over text, style and placement of another label. */
  public void copyFrom(F other) {
    // selected and modelType are not taken over.
    text = other.text;
    font = other.font;
    textColor = other.textColor;
    backgroundColor = other.backgroundColor;
    lineColor = other.lineColor;
    visible = other.visible;
    alignment = other.alignment;
    distance = other.distance;
    placement = other.placement;
    sizeMode = other.sizeMode;
    policies = other.policies;
    offsetX = other.offsetX;
    offsetY = other.offsetY;
    // The next read measures and places again, using the copied values.
    invalidate();
  }

  //---------------------------------------------------------------- geometry

  /** Marks size and position as out of date. */
  public void invalidate() {
    sizeDirty = true;
    positionDirty = true;
  }

  /** Tells the element the label belongs to that the label changed; subclasses forward it. */
  public void notifyParent() {
  }

  public boolean isSizeDirty() {
    return sizeDirty;
  }

  /** Returns whether the box has to be placed again before it is used. */
  public boolean needsUpdate() {
    return positionDirty;
  }

  /** Places the box; subclasses compute the offset from their model. */
  public abstract void updateBounds();

  /** Returns the box in world coordinates. */
  public abstract EdgeCost getBounds();

  /** Measures the text with the label's sizing policy. */
  public void measure() {
    measure(DEFAULT_FRC);
  }

  public void measure(FontRenderContext frc) {
    // sizeDirty is cleared only after the sizer has finished.
    getPolicySet().getSizer().apply(this, frc);
    sizeDirty = false;
  }

  private void ensureValid() {
    // Measures before placing, so updateBounds sees the current size.
    if (sizeDirty) {
      measure();
    }
    if (needsUpdate()) {
      updateBounds();
    }
  }

  /** Sets the offset of the box from the element's upper left corner. */
  public void setBounds(double x, double y) {
    offsetX = x;
    offsetY = y;
    // Only this clears positionDirty, so updateBounds has to end up here or the label is placed
    // again on every read.
    positionDirty = false;
  }

  /** Sets the size of the box. */
  public void setSize(double width, double height) {
    // Leaves both dirty flags as they are; the sizer calls it while measuring.
    boundsWidth = width;
    boundsHeight = height;
  }

  public double getOffsetX() {
    ensureValid();
    return offsetX;
  }

  public double getOffsetY() {
    ensureValid();
    return offsetY;
  }

  public double getWidth() {
    // Measures if needed, but does not place the box.
    if (sizeDirty) {
      measure();
    }
    return boundsWidth;
  }

  public double getHeight() {
    if (sizeDirty) {
      measure();
    }
    return boundsHeight;
  }

  public double getTextWidth() {
    if (sizeDirty) {
      measure();
    }
    return contentWidth;
  }

  public double getTextHeight() {
    if (sizeDirty) {
      measure();
    }
    return contentHeight;
  }

  /** Returns whether the point (world coordinates) lies on the label. */
  public boolean contains(double x, double y) {
    // Brings the box up to date before the hit test, so the test uses the current place.
    ensureValid();
    return getPolicySet().getSizer().contains(this, x, y);
  }

  //---------------------------------------------------------------- painting

  /** Draws the label, if it is visible and has text. */
  public void paint(Graphics2D g) {
    // Nothing is drawn, not even the box, when the label is invisible or its text is empty.
    if (!visible || text == null || text.length() == 0) {
      return;
    }
    // Size and place have to be current before getBounds is read.
    ensureValid();
    EdgeCost b = getBounds();
    paintBox(g, b.getX(), b.getY(), b.getWidth(), b.getHeight());
    paintContent(g, b.getX(), b.getY(), b.getWidth(), b.getHeight());
  }

  /** Draws background and border of the box. */
  protected void paintBox(Graphics2D g, double x, double y, double w, double h) {
    Rectangle2D.Double r = new Rectangle2D.Double(x, y, w, h);
    if (backgroundColor != null) {
      g.setColor(backgroundColor);
      g.fill(r);
    }
    if (lineColor != null) {
      g.setColor(lineColor);
      g.draw(r);
    }
  }

  /** Draws the text lines into the box, aligned by the label's alignment policy. */
  protected void paintContent(Graphics2D g, double x, double y, double w, double h) {
    Object oldHint = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setFont(font);
    // A selected label draws its text in red instead of its text color.
    g.setColor(selected ? Color.red : textColor);
    FontRenderContext frc = g.getFontRenderContext();
    // "Xg" has both an ascender and a descender, so its metrics give the height of a full line.
    double lineHeight = font.getLineMetrics("Xg", frc).getHeight();
    double ascent = font.getLineMetrics("Xg", frc).getAscent();
    // The lines are centered vertically in the box. Example: a box 40 high with 2 lines of 15
    // starts them 5 below the top.
    double top = y + (h - lines.length * lineHeight) / 2;
    _E aligner = getPolicySet().getAligner();
    for (int i = 0; i < lines.length; i++) {
      double lw = font.getStringBounds(lines[i], frc).getWidth();
      double lx = aligner.alignX(this, x, w, lw);
      // drawString takes the baseline, so the ascent is added below the top of each line.
      g.drawString(lines[i], (float) lx, (float) (top + i * lineHeight + ascent));
    }
    if (oldHint != null) {
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldHint);
    }
  }

  //---------------------------------------------------------------- persistence

  public void writeState(ObjectOutputStream out) throws IOException {
    // Format byte first. The fields must be read in the same order as they are written here.
    out.writeByte(1);
    out.writeUTF(text == null ? "" : text);
    // Only name, style and integer size are stored, so a fractional font size comes back rounded.
    out.writeUTF(font.getName());
    out.writeInt(font.getStyle());
    out.writeInt(font.getSize());
    // Colors are written as objects, so null colors go through as null.
    out.writeObject(textColor);
    out.writeObject(backgroundColor);
    out.writeObject(lineColor);
    out.writeBoolean(visible);
    out.writeByte(alignment);
    out.writeByte(placement);
    out.writeByte(sizeMode);
    out.writeDouble(distance);
  }

  public void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // The format byte is read so that the stream stays in step.
    in.readByte();
    text = in.readUTF();
    font = new Font(in.readUTF(), in.readInt(), in.readInt());
    textColor = (Color) in.readObject();
    backgroundColor = (Color) in.readObject();
    lineColor = (Color) in.readObject();
    visible = in.readBoolean();
    alignment = in.readByte();
    placement = in.readByte();
    sizeMode = in.readByte();
    distance = in.readDouble();
    invalidate();
  }

  public String toString() {
    return text;
  }

  //---------------------------------------------------------------- policy interfaces

  /** Cuts the text lines to a width. */
  public interface _H {
    public String[] crop(F label, String[] lines, double maxWidth, FontRenderContext frc);
  }

  /** Breaks the text into lines. */
  public interface _D {
    public String[] wrap(F label, String text, FontRenderContext frc);
  }

  /** Sizes the label and tests hits on it. */
  public interface _G {
    public void apply(F label, FontRenderContext frc);

    public boolean contains(F label, double x, double y);
  }

  /** Places a text line horizontally in the box. */
  public interface _E {
    public double alignX(F label, double boxX, double boxWidth, double lineWidth);
  }

  /**
   * The default behaviour: lines break at line feeds only, nothing is cropped, the text is
   * measured line by line and the box takes the size of the text.
   */
  public static class Strategy implements _H, _D, _G {
    public static final Strategy DEFAULT = new Strategy();

    public String[] crop(F label, String[] lines, double maxWidth, FontRenderContext frc) {
      return lines;
    }

    public String[] wrap(F label, String text, FontRenderContext frc) {
      // The limit -1 keeps trailing empty strings. So "a\n" gives two lines, the last one empty,
      // and "" gives one empty line.
      return text.split("\n", -1);
    }

    /** Measures the text and sizes the box to it. */
    public void apply(F label, FontRenderContext frc) {
      // The wrapper comes from the policy set, so a registered wrapper is used even with the
      // default sizer. A null text is wrapped as an empty string.
      label.lines = label.getPolicySet().getWrapper().wrap(label, label.text == null ? "" : label.text, frc);
      measureLines(label, frc);
      // The box takes exactly the size of the text including its margin.
      label.setSize(label.contentWidth, label.contentHeight);
    }

    public boolean contains(F label, double x, double y) {
      EdgeCost b = label.getBounds();
      // Edges count as inside: a point on the border is a hit.
      return x >= b.getX() && y >= b.getY() && x <= b.getX() + b.getWidth() && y <= b.getY() + b.getHeight();
    }

    /** Sets the content size from the current lines, with a small margin around the text. */
    static void measureLines(F label, FontRenderContext frc) {
      double w = 0;
      for (int i = 0; i < label.lines.length; i++) {
        w = Math.max(w, label.font.getStringBounds(label.lines[i], frc).getWidth());
      }
      double lineHeight = label.font.getLineMetrics("Xg", frc).getHeight();
      // The margin is 2 on each side, matching the 2 unit inset of the aligner. Example: a widest
      // line of 50 and 3 lines of height 15 give 54 x 49.
      label.contentWidth = w + 4;
      label.contentHeight = label.lines.length * lineHeight + 4;
    }
  }

  /**
   * Sizing that cuts lines which do not fit the element: the text is wrapped, then every line is
   * cropped with "..." to the width the label may take.
   */
  public static class Sizer implements _H {
    public static final Sizer INSTANCE = new Sizer();

    public String[] crop(F label, String[] lines, double maxWidth, FontRenderContext frc) {
      String[] out = new String[lines.length];
      for (int i = 0; i < lines.length; i++) {
        String s = lines[i];
        // A line is kept as it is if it fits together with the 4 unit margin.
        if (label.font.getStringBounds(s, frc).getWidth() + 4 <= maxWidth) {
          out[i] = s;
          continue;
        }
        int n = s.length();
        // Drops one character at a time until the prefix plus "..." fits, measuring again at every
        // step.
        while (n > 0 && label.font.getStringBounds(s.substring(0, n) + "...", frc).getWidth() + 4 > maxWidth) {
          n--;
        }
        // If not even one character fits, the line becomes "..." alone, even where that is wider
        // than maxWidth.
        out[i] = s.substring(0, n) + "...";
      }
      return out;
    }

    /**
     * Measures the label whose box will be given the element's width (sizeMode 1 or 3): the lines
     * are cropped to that width before the content size is taken.
     */
    public void apply(F label, FontRenderContext frc, byte sizeMode) {
      // Unlike Strategy.apply, this leaves the box size as it is. Only the lines and the content
      // size change.
      label.lines = label.getPolicySet().getWrapper().wrap(label, label.text == null ? "" : label.text, frc);
      double maxWidth = label.getAvailableWidth();
      // A width of 0 means no limit, so nothing is cropped. The modes 0 and 2 never crop.
      if ((sizeMode == 1 || sizeMode == 3) && maxWidth > 0) {
        label.lines = label.getPolicySet().getCropper().crop(label, label.lines, maxWidth, frc);
      }
      Strategy.measureLines(label, frc);
    }
  }

  /** Returns the width the label may take, or 0 for no limit; subclasses know their element. */
  protected double getAvailableWidth() {
    // Returning 0 turns cropping off.
    return 0;
  }

  /** Alignment after the label's alignment setting. */
  public static class Aligner implements _E {
    public static final Aligner DEFAULT = new Aligner();

    public double alignX(F label, double boxX, double boxWidth, double lineWidth) {
      switch (label.alignment) {
        case ALIGN_LEFT:
          return boxX + 2;
        case ALIGN_RIGHT:
          return boxX + boxWidth - lineWidth - 2;
        default:
          // Any other alignment value is centered.
          return boxX + (boxWidth - lineWidth) / 2;
      }
    }
  }

  /**
   * The policies a label uses, looked up by policy interface. A policy missing from the first
   * map is taken from the second, then from the defaults.
   */
  public static class PolicySet {
    /**
     * Its map is empty, so every getter falls back to the built-in policies.
     */
    static final PolicySet DEFAULT = new PolicySet(new HashMap(), null, null);

    private final Map policies;
    private final Map fallback;
    private final PolicySet parent;

    public PolicySet(Map policies, Map fallback, PolicySet parent) {
      this.policies = policies;
      this.fallback = fallback;
      this.parent = parent;
    }

    /** Returns the policy registered for the policy interface, or null. */
    public Object getPolicy(Class type) {
      // Lookup order is the own map, then the fallback map, then the parent. Keys are the policy
      // interface classes such as _H.class, not the implementing classes. The own map must not be
      // null.
      Object p = policies.get(type);
      if (p == null && fallback != null) {
        p = fallback.get(type);
      }
      if (p == null && parent != null) {
        p = parent.getPolicy(type);
      }
      return p;
    }

    _H getCropper() {
      Object p = getPolicy(_H.class);
      // A missing policy, or one that does not implement the interface, gives the built-in one.
      return p instanceof _H ? (_H) p : Strategy.DEFAULT;
    }

    _D getWrapper() {
      Object p = getPolicy(_D.class);
      return p instanceof _D ? (_D) p : Strategy.DEFAULT;
    }

    _G getSizer() {
      Object p = getPolicy(_G.class);
      return p instanceof _G ? (_G) p : Strategy.DEFAULT;
    }

    _E getAligner() {
      Object p = getPolicy(_E.class);
      return p instanceof _E ? (_E) p : Aligner.DEFAULT;
    }
  }

  /**
   * Named label configurations: each name stands for a set of policies that override the
   * defaults the registry was made with.
   */
  public static class PolicyRegistry {
    private final Map defaults;
    private final Map configurations = new HashMap();
    private final ArrayList names = new ArrayList();

    public PolicyRegistry(Map defaults) {
      this.defaults = defaults;
    }

    /** Registers the policies under the name; policies not given stay the defaults. */
    public void register(String name, Map policies) {
      // Registering a name again replaces its set, while the name stays at the place of its first
      // registration.
      configurations.put(name, new PolicySet(policies, defaults, null));
      if (!names.contains(name)) {
        names.add(name);
      }
    }

    /** Returns the policy set registered under the name, or the defaults for an unknown name. */
    public PolicySet getPolicySet(String name) {
      PolicySet s = (PolicySet) configurations.get(name);
      // An unknown name gets a new set over the defaults on every call; the defaults map must not
      // be null here.
      return s != null ? s : new PolicySet(defaults, null, null);
    }

    public String[] getNames() {
      // Returns a new array, with the names in the order of their first registration.
      return (String[]) names.toArray(new String[names.size()]);
    }

    /** Sets the text of the label. */
    public void applyText(F label, String text) {
      label.setText(text);
    }
  }
}
