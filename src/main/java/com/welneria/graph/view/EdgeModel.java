package com.welneria.graph.view;

import com.welneria.layout.orient.EdgeGeometry;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.obf.graph.view.EdgeLabel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Draws an edge of a view graph: a line from the source node to the target node through the
 * edge's bends ({@link Handle}s). The ends sit at ports ({@link Port}), which are offsets from the
 * centers of the end nodes; the line is cut where it leaves the source node and where it enters
 * the target node, and arrows may be drawn at both cut points. Subclasses decide how the line
 * runs between the points ({@link #calculatePath}).
 */
public abstract class EdgeModel implements EdgeGeometry {

  /** The edge this realizer draws, or null while it is not attached. */
  protected Edge edge;
  private final ArrayList bends = new ArrayList();
  private final ArrayList labels = new ArrayList();
  private final Port sourcePort;
  private final Port targetPort;
  private Color lineColor = Color.black;
  private Style lineType = Style.DEFAULT;
  private ArrowStyle sourceArrow = ArrowStyle.NONE;
  private ArrowStyle targetArrow = ArrowStyle.NONE;
  private boolean selected;
  private boolean visible = true;
  private byte layer;

  private GeneralPath path;
  private Point2D.Double sourceEnd;
  private Point2D.Double targetEnd;
  private Point2D.Double sourceDir;
  private Point2D.Double targetDir;
  private boolean dirty = true;

  public EdgeModel() {
    sourcePort = new Port(this, 0, 0);
    targetPort = new Port(this, 0, 0);
  }

  /** Creates a realizer with the settings, bends and ports of another one. */
  public EdgeModel(EdgeModel r) {
    this();
    lineColor = r.lineColor;
    lineType = r.lineType;
    sourceArrow = r.sourceArrow;
    targetArrow = r.targetArrow;
    visible = r.visible;
    layer = r.layer;
    sourcePort.setOffset(r.sourcePort.getOffsetX(), r.sourcePort.getOffsetY());
    targetPort.setOffset(r.targetPort.getOffsetX(), r.targetPort.getOffsetY());
    for (int i = 0; i < r.bends.size(); i++) {
      Handle h = (Handle) r.bends.get(i);
      bends.add(new Handle(this, h.getX(), h.getY()));
    }
    for (int i = 0; i < r.labels.size(); i++) {
      EdgeLabel l = (EdgeLabel) r.labels.get(i);
      EdgeLabel c = new EdgeLabel(l.getText());
      c.copyFrom(l);
      addLabel(c);
    }
  }

  /** Returns a copy of this realizer that is not attached to an edge. */
  public abstract EdgeModel createCopy();

  //---------------------------------------------------------------- edge and graph

  /** Binds the realizer to the edge it draws. */
  public void attach(Edge e) {
    edge = e;
    invalidate();
  }

  public Edge getEdge() {
    return edge;
  }

  /** Returns the view graph of the edge, or null while the edge is in none. */
  public com.welneria.obf.graph.view.Graph getGraph() {
    if (edge != null && edge.getGraph() instanceof com.welneria.obf.graph.view.Graph) {
      return (com.welneria.obf.graph.view.Graph) edge.getGraph();
    }
    return null;
  }

  /** Returns the realizer of the edge's source node. */
  public Figure getSourceRealizer() {
    com.welneria.obf.graph.view.Graph g = getGraph();
    return g == null ? null : g.nodeRealizerOf(edge.source());
  }

  /** Returns the realizer of the edge's target node. */
  public Figure getTargetRealizer() {
    com.welneria.obf.graph.view.Graph g = getGraph();
    return g == null ? null : g.nodeRealizerOf(edge.target());
  }

  /** Called by the graph when the edge got new end nodes. */
  public void edgeChanged() {
    invalidate();
  }

  /** Marks the drawn path as out of date. */
  public void invalidate() {
    dirty = true;
    for (int i = 0; i < labels.size(); i++) {
      ((EdgeLabel) labels.get(i)).invalidate();
    }
  }

  /** Called when a bend moved. */
  protected void onHandleMoved(Handle h, double oldX, double oldY) {
  }

  /** Brings the path up to date after a change. */
  public void update() {
    invalidate();
  }

  //---------------------------------------------------------------- look

  public Color getLineColor() {
    return lineColor;
  }

  public void setLineColor(Color c) {
    lineColor = c;
  }

  public void setColor(Color c) {
    lineColor = c;
  }

  public Color getColor() {
    return lineColor;
  }

  public void setLineType(Style s) {
    lineType = s;
  }

  public ArrowStyle getSourceArrow() {
    return sourceArrow;
  }

  public void setSourceArrow(ArrowStyle a) {
    sourceArrow = a;
  }

  public ArrowStyle getTargetArrow() {
    return targetArrow;
  }

  public void setTargetArrow(ArrowStyle a) {
    targetArrow = a;
  }

  /** Sets the arrow at the target end. */
  public void setArrow(ArrowStyle a) {
    setTargetArrow(a);
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public byte getLayer() {
    return layer;
  }

  public void setLayer(byte layer) {
    this.layer = layer;
  }

  /** Sets the layer; an edge has no status of its own, so status and layer are one value. */
  public void setStatus(byte status) {
    this.layer = status;
  }

  //---------------------------------------------------------------- ports

  public Port getSourcePort() {
    return sourcePort;
  }

  public Port getTargetPort() {
    return targetPort;
  }

  public Point3 getStartOffset() {
    return new Point3(sourcePort.getOffsetX(), sourcePort.getOffsetY());
  }

  public Point3 getEndOffset() {
    return new Point3(targetPort.getOffsetX(), targetPort.getOffsetY());
  }

  public void setStartOffset(Point3 p) {
    if (p == null) {
      sourcePort.setOffset(0, 0);
    } else {
      sourcePort.setOffset(p.getX(), p.getY());
    }
  }

  public void setEndOffset(Point3 p) {
    if (p == null) {
      targetPort.setOffset(0, 0);
    } else {
      targetPort.setOffset(p.getX(), p.getY());
    }
  }

  /** Puts both ports back to the centers of their nodes. */
  public void resetPorts() {
    sourcePort.setOffset(0, 0);
    targetPort.setOffset(0, 0);
  }

  //---------------------------------------------------------------- bends

  public int getBendCount() {
    return bends.size();
  }

  public Handle getBend(int i) {
    return (Handle) bends.get(i);
  }

  public BendCursor bends() {
    return new BendCursor(new ArrayList(bends));
  }

  /** Appends a bend at (x, y). */
  public Handle addBend(double x, double y) {
    Handle h = new Handle(this, x, y);
    bends.add(h);
    invalidate();
    return h;
  }

  public void removeBend(Handle h) {
    bends.remove(h);
    invalidate();
  }

  public void clearBends() {
    bends.clear();
    invalidate();
  }

  public int pointCount() {
    return bends.size();
  }

  public Point3 getPoint(int index) {
    Handle h = getBend(index);
    return new Point3(h.getX(), h.getY());
  }

  public void addPoint(double x, double y) {
    addBend(x, y);
  }

  public void clearPoints() {
    clearBends();
  }

  //---------------------------------------------------------------- labels

  public int getLabelCount() {
    return labels.size();
  }

  public EdgeLabel getLabelAt(int i) {
    return (EdgeLabel) labels.get(i);
  }

  public EdgeLabel getLabel() {
    if (labels.isEmpty()) {
      addLabel(new EdgeLabel(""));
    }
    return getLabelAt(0);
  }

  public void addLabel(EdgeLabel l) {
    labels.add(l);
    l.setOwner(this);
  }

  public void removeLabel(EdgeLabel l) {
    labels.remove(l);
  }

  public String getLabelText() {
    return labels.isEmpty() ? "" : getLabelAt(0).getText();
  }

  public void setLabelText(String text) {
    getLabel().setText(text);
  }

  //---------------------------------------------------------------- path

  /** Returns the absolute position of the source port. */
  public Point2D.Double getSourcePoint2D() {
    Figure s = getSourceRealizer();
    return new Point2D.Double(s.getCenterX() + sourcePort.getOffsetX(), s.getCenterY() + sourcePort.getOffsetY());
  }

  /** Returns the absolute position of the target port. */
  public Point2D.Double getTargetPoint2D() {
    Figure t = getTargetRealizer();
    return new Point2D.Double(t.getCenterX() + targetPort.getOffsetX(), t.getCenterY() + targetPort.getOffsetY());
  }

  /**
   * Returns the points the line runs through: the source port, the bends and the target port,
   * with the first and last point moved to where the line crosses the border of its node.
   */
  public Point2D.Double[] getControlPoints() {
    int n = bends.size();
    Point2D.Double[] p = new Point2D.Double[n + 2];
    p[0] = getSourcePoint2D();
    for (int i = 0; i < n; i++) {
      Handle h = getBend(i);
      p[i + 1] = new Point2D.Double(h.getX(), h.getY());
    }
    p[n + 1] = getTargetPoint2D();
    Figure s = getSourceRealizer();
    Figure t = getTargetRealizer();
    Point2D.Double r = new Point2D.Double();
    if (s.findBoundaryPoint(p[0].x, p[0].y, p[1].x, p[1].y, r)) {
      p[0] = new Point2D.Double(r.x, r.y);
    }
    if (t.findBoundaryPoint(p[n + 1].x, p[n + 1].y, p[n].x, p[n].y, r)) {
      p[n + 1] = new Point2D.Double(r.x, r.y);
    }
    return p;
  }

  /** Builds the drawn line through the control points; the default joins them straight. */
  protected void calculatePath(GeneralPath path, Point2D.Double[] points) {
    path.moveTo((float) points[0].x, (float) points[0].y);
    for (int i = 1; i < points.length; i++) {
      path.lineTo((float) points[i].x, (float) points[i].y);
    }
  }

  private void validate() {
    if (!dirty && path != null) {
      return;
    }
    Point2D.Double[] p = getControlPoints();
    path = new GeneralPath();
    calculatePath(path, p);
    int n = p.length;
    sourceEnd = p[0];
    targetEnd = p[n - 1];
    sourceDir = new Point2D.Double(p[0].x - p[1].x, p[0].y - p[1].y);
    targetDir = new Point2D.Double(p[n - 1].x - p[n - 2].x, p[n - 1].y - p[n - 2].y);
    dirty = false;
  }

  /** Returns the drawn line. */
  public GeneralPath getPath() {
    validate();
    return path;
  }

  /** Returns whether (x, y) lies within 3 units of the line. */
  public boolean contains(double x, double y) {
    if (edge == null || getGraph() == null) {
      return false;
    }
    Point2D.Double[] p = getControlPoints();
    for (int i = 0; i + 1 < p.length; i++) {
      if (Line2D.ptSegDistSq(p[i].x, p[i].y, p[i + 1].x, p[i + 1].y, x, y) <= 9) {
        return true;
      }
    }
    return false;
  }

  /** Returns the box around the line, its arrows and its labels. */
  public Rectangle2D getBounds() {
    Rectangle2D r = new Rectangle2D.Double(0, 0, -1, -1);
    expandBounds(r);
    return r;
  }

  /**
   * Grows the box to take in the line, its arrows and its labels; a box of negative width counts
   * as empty and is replaced.
   */
  public void expandBounds(Rectangle2D box) {
    if (edge == null || getGraph() == null) {
      return;
    }
    Rectangle2D b = getPath().getBounds2D();
    double a = Math.max(sourceArrow.getLength(), targetArrow.getLength()) / 2;
    b = new Rectangle2D.Double(b.getX() - a, b.getY() - a, b.getWidth() + 2 * a, b.getHeight() + 2 * a);
    if (box.getWidth() < 0) {
      box.setFrame(b);
    } else {
      Rectangle2D.union(box, b, box);
    }
    for (int i = 0; i < labels.size(); i++) {
      getLabelAt(i).unionBounds(box);
    }
  }

  public void getBoundsInto(Rectangle2D box) {
    expandBounds(box);
  }

  //---------------------------------------------------------------- painting

  /** Draws the edge: the line, the arrows, then the labels; a selected edge gets bend markers. */
  public void paint(Graphics2D g) {
    if (!visible || edge == null || getGraph() == null) {
      return;
    }
    validate();
    Color oldColor = g.getColor();
    java.awt.Stroke oldStroke = g.getStroke();
    g.setColor(lineColor);
    g.setStroke(lineType);
    g.draw(path);
    g.setStroke(Style.DEFAULT);
    sourceArrow.paint(g, sourceEnd.x, sourceEnd.y, sourceDir.x, sourceDir.y);
    targetArrow.paint(g, targetEnd.x, targetEnd.y, targetDir.x, targetDir.y);
    if (selected) {
      for (int i = 0; i < bends.size(); i++) {
        getBend(i).draw(g);
      }
    }
    g.setColor(oldColor);
    g.setStroke(oldStroke);
    paintLabels(g);
  }

  public void paintLabels(Graphics2D g) {
    for (int i = 0; i < labels.size(); i++) {
      getLabelAt(i).paint(g);
    }
  }
}
