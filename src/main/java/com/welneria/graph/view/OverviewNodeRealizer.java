package com.welneria.graph.view;

import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.io.ConfigurationException;
import com.welneria.obf.tree.AreaIndex;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A NodeRealizer that renders an overview of a graph inside its bounds.
 * @see #setGraph(Graph)
 * @see #paintOverview(Graphics2D)
 */
public class OverviewNodeRealizer extends NodeRealizer {

  private Graph graph;

  private boolean overviewEnabled;

  private boolean clipToBounds;

  private boolean fitToBounds;

  /**
   * Creates and initializes a new instance.
   */
  public OverviewNodeRealizer() {
    initDefaults();
  }

  /**
   * Creates and initializes a new instance.
   * @param r
   *           the figure to copy.
   */
  public OverviewNodeRealizer(Figure r) {
    super(r);
    // Only another overview realizer carries these settings; any other figure leaves the defaults
    // in place. The graph reference is shared, not copied.
    if (r instanceof OverviewNodeRealizer) {
      OverviewNodeRealizer r2 = (OverviewNodeRealizer)r;
      this.graph = r2.graph;
      this.overviewEnabled = r2.overviewEnabled;
      this.clipToBounds = r2.clipToBounds;
      this.fitToBounds = r2.fitToBounds;
    } else
      initDefaults();
  }

  private void initDefaults() {
    overviewEnabled = true;
    clipToBounds = false;
    fitToBounds = true;
  }

  /**
   * Sets whether the overview graph will be clipped to the bounds of this
   * instance.
   * @param b
   *           if <code>true</code>, the overview graph will be clipped to the
   *           bounds of this instance.
   */
  public void setClipToBounds(boolean b) {
    clipToBounds = b;
  }

  /**
   * Determines if the overview graph is scaled to fit the bounds of this
   * instance.
   * @param b
   *           if <code>true</code>, the overview graph will be scaled to fit
   *           the bounds of this instance.
   */
  public void setFitToBounds(boolean b) {
    fitToBounds = b;
  }

  /**
   * Determines if the overview graph is scaled to fit the bounds of this
   * instance.
   */
  public boolean isFitToBounds() {
    return fitToBounds;
  }

  /**
   * Determines whether the overview graph will be clipped to the bounds of this
   * instance.
   */
  public boolean isClipToBounds() {
    return clipToBounds;
  }

  /**
   * Specifies whether the overview of the graph will be rendered by
   * this instance.
   * @param b
   *           if <code>true</code>, the overview of the graph will
   *           be rendered by this instance.
   * @see #setGraph(Graph)
   * @see #setClipToBounds(boolean)
   * @see #setFitToBounds(boolean)
   */
  public void setOverviewEnabled(boolean b) {
    // Only the stored flag changes; no repaint is requested here, so the new value shows on the
    // next paint.
    if (b != overviewEnabled) {
      this.overviewEnabled = b;
    }
  }

  /**
   * Determines whether the overview of the graph will be rendered
   * by this instance.
   * @see #setOverviewEnabled(boolean)
   */
  public boolean isOverviewEnabled() {
    return overviewEnabled;
  }

  /**
   * Specifies a specific graph for this instance to render as an overview.
   * @param graph
   *           the graph to be rendered as an overview.
   * @see #getGraph()
   * @see #setOverviewEnabled(boolean)
   */
  public void setGraph(Graph graph) {
    this.graph = graph;
  }

  /**
   * Returns the graph that is rendered as an overview.
   * <p>
   * If no graph is explicitly specified, the graph is looked up for this
   * instance's diagram.
   * @return the graph that is rendered as an overview. May be <code>null</code>.
   * @see #setGraph(Graph)
   */
  public Graph getGraph() {
    // An explicitly set graph always wins over the lookup through the diagram.
    if (graph != null)
      return graph;
    // Any failure of the lookup, including a missing diagram or a result that is not a Graph,
    // yields null, which makes paintOverview draw nothing.
    try {
      return (Graph)AreaIndex.of(getDiagram().getKey()).lookup(getDiagram());
    } catch (Exception e) {
      return null;
    }
  }

  protected void paintBody(Graphics2D g) {
    // Both branches paint the body; when the overview is enabled it is drawn on top of it.
    if (!isOverviewEnabled())
      super.paintBody(g);
    else {
      super.paintBody(g);
      paintOverview(g);
    }
  }

  public void paint(Graphics2D g) {
    super.paint(g);
    if (isOverviewEnabled()) {
      // The overview is drawn here only when the rendering hint holds a finite zoom value; without
      // the hint only the plain figure is painted.
      Double zoom = (Double)g.getRenderingHint(RenderHintKeys.doubleKey);
      if ((zoom != null) && (zoom < Double.MAX_VALUE)) paintOverview(g);
    }
  }

  /**
   * Renders the overview graph.
   * @param g
   *           the graphics context to render into.
   * @see #setOverviewEnabled(boolean)
   * @see #setGraph(Graph)
   */
  protected void paintOverview(Graphics2D g) {
    Graph graph = getGraph();
    if (graph == null) return;

    // The overview keeps a 10-unit margin on every side. A 100 x 60 figure, for example, leaves a
    // 80 x 40 area before the label is taken off.
    final double inset = 10;

    double h = getHeight() - 2d * inset;
    double w = getWidth() - 2d * inset;
    double x = getCenterX();
    double y = getCenterY();

    Label2 labelRealizer = getLabel();
    // Only model type 1 reserves label space. The label takes its full height or width off the
    // area, and the centre moves half that amount away from the label's side.
    switch (labelRealizer.getModelType()) {
      case 1:
        // leave out the space taken by the label on its side
        switch (labelRealizer.getPosition()) {
          case 101:
            h -= labelRealizer.getLabelHeight();
            y -= labelRealizer.getLabelHeight() / 2.;
            break;
          case 102:
            h -= labelRealizer.getLabelHeight();
            y += labelRealizer.getLabelHeight() / 2.;
            break;
          case 115:
            w -= labelRealizer.getLabelWidth();
            x += labelRealizer.getLabelWidth() / 2.;
            break;
          case 116:
            w -= labelRealizer.getLabelWidth();
            x -= labelRealizer.getLabelWidth() / 2.;
            break;
        }
        break;
      default:
    }

    // Areas of 5 units or less in either direction are too small to draw into, and this also
    // guards against negative sizes after the label is taken off.
    if (w <= 5 || h <= 5) return;

    Shape oldClip = null;
    double scaleX = 1.0, scaleY = 1.0, zoom = 1d;
    AffineTransform oldTransform = g.getTransform();
    // The old clip is saved only when clipping is on, and it is restored only under the same flag
    // at the end.
    if (isClipToBounds()) {
      oldClip = g.getClip();
      g.clip(new Rectangle2D.Double(x - w / 2d, y - h / 2d, w, h));
    }
    g.translate(x, y);
    // Scales uniformly by the smaller factor so the whole graph fits while keeping its aspect
    // ratio. With an 80 x 40 area and 400 x 100 graph bounds, scaleX is 0.2 and scaleY is 0.4, so
    // the zoom is 0.2. Empty graph bounds give an infinite or NaN factor.
    if (isFitToBounds()) {
      Rectangle r = graph.getBounds2();
      scaleX = w / r.getWidth();
      scaleY = h / r.getHeight();
      zoom = Math.min(scaleX, scaleY);
      g.scale(zoom, zoom);
      // Moves the graph's centre onto the figure centre that was set up by the earlier translate.
      g.translate(-r.getCenterX(), -r.getCenterY());
    }

    // compare the effective zoom of the overview graph with the rendering hint
    double realZoom = zoom * oldTransform.getScaleX();
    Double doubleHint = (Double)g.getRenderingHint(RenderHintKeys.doubleKey);
    // Full rendering is used when the effective zoom is at or below the hint, but only while four
    // times that zoom still exceeds it. Otherwise nothing is drawn. Above the hint, or when there
    // is no hint, the cheaper box and outline rendering is used.
    if ((doubleHint != null) && !(realZoom > doubleHint)) {
      // at or below the hint: nothing is drawn once four times the zoom
      // does not exceed the hint either
      if ((doubleHint == null) || (4d * realZoom > doubleHint)) {
        NodeIterator nodes = graph.getNodes();
        while (nodes.hasNext()) {
          graph.nodeRealizerOf(nodes.current()).paint(g);
          nodes.next();
        }

        EdgeCursor edges = graph.getEdges();
        while (edges.hasNext()) {
          graph.edgeRealizerOf(edges.current()).paintSimple(g);
          edges.next();
        }
      }
    } else {
      NodeIterator nodes = graph.getNodes();
      while (nodes.hasNext()) {
        graph.nodeRealizerOf(nodes.current()).paintBox(g);
        nodes.next();
      }

      EdgeCursor edges = graph.getEdges();
      while (edges.hasNext()) {
        graph.edgeRealizerOf(edges.current()).paintOutline(g);
        edges.next();
      }
    }
    // The transform is restored in every case, because translate and scale above change it whether
    // or not fitting is on.
    if (isClipToBounds()) g.setClip(oldClip);
    g.setTransform(oldTransform);
  }

  public Figure copy(Figure r) {
    return new OverviewNodeRealizer(r);
  }

  /**
   * The stream layout is a version byte, the superclass data, then the three flags. readData must
   * read the fields in exactly this order.
   */
  public void writeData(ObjectOutputStream out) throws IOException {
    int version = 0;
    out.writeByte(version);
    super.writeData(out);
    out.writeBoolean(overviewEnabled);
    out.writeBoolean(clipToBounds);
    out.writeBoolean(fitToBounds);
  }

  public void readData(ObjectInputStream in)
      throws IOException, ClassNotFoundException {
    // Only version 0 is understood. Any other version byte fails with a ConfigurationException
    // before the superclass data is read.
    int version = in.readByte();
    switch (version) {
      case 0:
        super.readData(in);
        overviewEnabled = in.readBoolean();
        clipToBounds = in.readBoolean();
        fitToBounds = in.readBoolean();
        break;
      default:
        throw new ConfigurationException();
    }
  }

}
