package com.welneria.graph.view;

import com.welneria.obf.A.I.F;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.geom.EdgeCost;
import com.welneria.obf.graph.view.Graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * The component a {@link Graph2DView} draws its graph on. The canvas shows the part of the world
 * (graph coordinates) that starts at its view point, scaled by its zoom factor: a world point p
 * appears at pixel (p - viewPoint) * zoom. The world rectangle is the area the view's scroll bars
 * cover.
 */
class Canvas extends JComponent {

  /**
   * The lower bound on every zoom that is set, so dividing by zoom never divides by zero or by a
   * negative value.
   */
  private static final double MIN_ZOOM = 1.0E-4;

  private final Graph2DView view;

  /** World coordinates of the upper left corner of the canvas. */
  Point2D.Double viewPoint = new Point2D.Double(0, 0);
  /** Box drawn while a selection is dragged; empty when there is none. */
  Rectangle selectionBox = new Rectangle(0, 0, -1, -1);
  /** Box drawn around a label being edited; empty when there is none. */
  Rectangle labelBox = new Rectangle(0, 0, -1, -1);

  private double zoom = 1.0;
  private Rectangle worldRect = new Rectangle(0, 0, 0, 0);
  private double margin = 10;
  private Color canvasColor = Color.white;
  private boolean antialiased = true;
  private boolean textAntialiased = true;
  private int renderQuality;
  private boolean updateDeferred;
  private boolean bufferingEnabled;
  private boolean panEnabled = true;
  private boolean scrollingEnabled = true;
  private boolean selectionEnabled = true;
  private int selectionMode = Graph2DView.SELECTION_MULTIPLE;
  private boolean fitPending;
  private Rectangle clipRect;
  private CanvasStyle style = new DefaultStyle();
  private Painter backgroundStyle;
  private final ArrayList elements = new ArrayList();
  private final ArrayList selectedElements = new ArrayList();
  private final ArrayList viewListeners = new ArrayList();

  Canvas(Graph2DView view) {
    this.view = view;
    setOpaque(true);
    setDoubleBuffered(true);
    setFocusable(true);
  }

  //---------------------------------------------------------------- coordinates

  public int getPixelX(double worldX) {
    // e.g. view point (100, 50) and zoom 2: world x 110 gives pixel 20, rounded to the nearest
    // pixel.
    return (int) Math.round((worldX - viewPoint.x) * zoom);
  }

  public int getPixelY(double worldY) {
    return (int) Math.round((worldY - viewPoint.y) * zoom);
  }

  public double getWorldX(int pixelX) {
    // The inverse of getPixelX: pixel 20 at zoom 2 and view point x 100 gives 110.
    return pixelX / zoom + viewPoint.x;
  }

  public double getWorldY(int pixelY) {
    return pixelY / zoom + viewPoint.y;
  }

  public double getZoom() {
    return zoom;
  }

  public double getCanvasScale() {
    return zoom;
  }

  /** Sets the zoom factor, keeping the world point at the center of the canvas in place. */
  public void setZoom(double z) {
    // The center is read before the zoom changes and set again after. e.g. width 400, view x 0,
    // zoom 1 gives center 200; at zoom 2 the view x becomes 200 - 400/4 = 100.
    Point2D c = getViewCenter();
    zoom = Math.max(MIN_ZOOM, z);
    setCenter(c.getX(), c.getY());
    repaintView();
  }

  public void setCanvasScale(double z) {
    setZoom(z);
  }

  public Point getViewPoint() {
    // Cast truncates toward zero, e.g. -0.5 gives 0, unlike the floor in getVisibleRect.
    return new Point((int) viewPoint.x, (int) viewPoint.y);
  }

  public Point2D getViewLocation() {
    return new Point2D.Double(viewPoint.x, viewPoint.y);
  }

  public void setViewPoint(double x, double y) {
    viewPoint.setLocation(x, y);
    repaintView();
  }

  /** Moves the view so that the canvas shows (x, y) at its upper left corner. */
  public void scrollTo(double x, double y) {
    // Unlike setViewPoint this does not repaint, and it is ignored while scrolling is disabled.
    if (scrollingEnabled) {
      viewPoint.setLocation(x, y);
    }
  }

  public void scrollTo(int x, int y) {
    scrollTo((double) x, (double) y);
  }

  public void translateView(double dx, double dy) {
    viewPoint.setLocation(viewPoint.x + dx, viewPoint.y + dy);
    repaintView();
  }

  /** Returns the world point at the center of the canvas. */
  public Point2D getViewCenter() {
    // Half the canvas size is turned into world units by dividing by the zoom.
    return new Point2D.Double(viewPoint.x + getWidth() / (2 * zoom), viewPoint.y + getHeight() / (2 * zoom));
  }

  private void setCenter(double x, double y) {
    viewPoint.setLocation(x - getWidth() / (2 * zoom), y - getHeight() / (2 * zoom));
  }

  /** Returns the part of the world the canvas shows. */
  public Rectangle getVisibleRect() {
    // The origin is floored and the size ceiled, e.g. 301 pixels at zoom 2 give 151 world units.
    return new Rectangle((int) Math.floor(viewPoint.x), (int) Math.floor(viewPoint.y), (int) Math.ceil(getWidth() / zoom),
        (int) Math.ceil(getHeight() / zoom));
  }

  /** Returns the world rectangle united with the shown part of the world. */
  public Rectangle getVisibleBounds() {
    Rectangle r = new Rectangle(worldRect);
    r.add(getVisibleRect());
    return r;
  }

  public Rectangle getWorldRect() {
    return new Rectangle(worldRect);
  }

  /** Sets the world rectangle, the area the scroll bars reach. */
  public void setViewport(int x, int y, int w, int h) {
    worldRect = new Rectangle(x, y, w, h);
  }

  /** Grows the world rectangle so it takes in the content; returns whether it grew. */
  public boolean updateWorldRect() {
    Rectangle c = view.getContentBounds();
    // A negative width or height means no content; the rectangle stays.
    if (c.width < 0 || c.height < 0) {
      return false;
    }
    Rectangle old = new Rectangle(worldRect);
    // An empty rectangle is replaced, not united. Otherwise its corner at (0, 0) would pull the
    // union toward the origin.
    if (worldRect.width <= 0 || worldRect.height <= 0) {
      worldRect = new Rectangle(c);
    } else {
      worldRect.add(c);
    }
    // The rectangle only grows, never shrinks.
    return !old.equals(worldRect);
  }

  /** Shows the world area (x, y, w, h), zoomed to fit the canvas. */
  public void setViewBounds(double x, double y, double w, double h) {
    if (getWidth() <= 0 || getHeight() <= 0 || w <= 0 || h <= 0) {
      return;
    }
    // The smaller ratio, so the area fits both ways: canvas 800x600 and area 400x100 give min(2,
    // 6) = 2.
    zoom = Math.max(MIN_ZOOM, Math.min(getWidth() / w, getHeight() / h));
    setCenter(x + w / 2, y + h / 2);
    repaintView();
  }

  public void setViewArea(Rectangle2D r) {
    setViewBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  public void setViewRect(Rectangle r) {
    setViewBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  /** Sets view point and zoom so that the world area (vx, vy, w, h) fills the canvas. */
  public void setCanvasBounds(double vx, double vy, double w, double h) {
    // Unlike setViewBounds, the area's corner goes to the top left, so spare canvas shows right of
    // or below it. With a size of zero or less, only the view point moves.
    viewPoint.setLocation(vx, vy);
    if (w > 0 && h > 0 && getWidth() > 0 && getHeight() > 0) {
      zoom = Math.max(MIN_ZOOM, Math.min(getWidth() / w, getHeight() / h));
    }
    repaintView();
  }

  /**
   * Fits the content into the canvas: the zoom is chosen so the content and a margin fit (at most
   * 1, so a small graph is shown at its natural size) and the content is centered. A canvas that
   * has no size yet does this as soon as it gets one.
   */
  public void resetFit() {
    // The fit is deferred to setBounds.
    if (getWidth() <= 0 || getHeight() <= 0) {
      fitPending = true;
      return;
    }
    fitPending = false;
    Rectangle c = view.getContentBounds();
    // With no content, the world origin is centered and the zoom stays.
    if (c.width < 0 || c.height < 0) {
      setCenter(0, 0);
      repaintView();
      return;
    }
    double w = c.getWidth() + 2 * margin;
    double h = c.getHeight() + 2 * margin;
    // e.g. content 180x80 with margin 10 gives 200x100. A 400x300 canvas gives min(1, 2, 3) = 1; a
    // 100x100 canvas gives 0.5.
    zoom = Math.max(MIN_ZOOM, Math.min(1.0, Math.min(getWidth() / w, getHeight() / h)));
    setCenter(c.getCenterX(), c.getCenterY());
    view.updateScrollBars();
    repaintView();
  }

  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    // A pending fit runs once the canvas gets a positive size.
    if (fitPending && w > 0 && h > 0) {
      resetFit();
    }
  }

  /**
   * Zooms to the factor and moves the view so that the label's box lies at the canvas center,
   * shifted right by xOff pixels; the listener hears of the new zoom if fire is set.
   */
  public void zoomAt(Label l, double f, double xOff, PropertyChangeListener listener, boolean fire) {
    double old = zoom;
    zoom = Math.max(MIN_ZOOM, f);
    // Only an F label moves the view; for any other label only the zoom changes, and the view
    // point stays.
    if (l instanceof F) {
      EdgeCost b = ((F) l).getBounds();
      // xOff is divided by the zoom to turn pixels into world units, e.g. 40 at zoom 2 is 20.
      // Moving the center left puts the label right of it.
      setCenter(b.getX() + b.getWidth() / 2 - xOff / zoom, b.getY() + b.getHeight() / 2);
    }
    repaintView();
    if (fire && listener != null) {
      // The listener hears of the change even when the zoom did not change.
      listener.propertyChange(new PropertyChangeEvent(view, "Zoom", Double.valueOf(old), Double.valueOf(zoom)));
    }
  }

  public Dimension getCanvasSize() {
    return getSize();
  }

  public int getCanvasWidth() {
    return getWidth();
  }

  public int getCanvasHeight() {
    return getHeight();
  }

  //---------------------------------------------------------------- settings

  public double getMargin() {
    return margin;
  }

  public void setMargin(double margin) {
    this.margin = margin;
  }

  public Color getCanvasColor() {
    return canvasColor;
  }

  public void setCanvasColor(Color c) {
    canvasColor = c;
    repaintView();
  }

  public boolean isAntialiased() {
    return antialiased;
  }

  public void setAntialiased(boolean b) {
    antialiased = b;
  }

  public boolean isTextAntialiased() {
    return textAntialiased;
  }

  public void setTextAntialiased(boolean b) {
    textAntialiased = b;
  }

  public int getRenderQuality() {
    return renderQuality;
  }

  public void setRenderQuality(int q) {
    renderQuality = q;
  }

  public boolean isUpdateDeferred() {
    return updateDeferred;
  }

  public void setUpdateDeferred(boolean b) {
    updateDeferred = b;
  }

  public void setBufferingEnabled(boolean b) {
    bufferingEnabled = b;
    // Also switches Swing's double buffering for this component.
    setDoubleBuffered(b);
  }

  public void setPanEnabled(boolean b) {
    panEnabled = b;
  }

  public void setScrollingEnabled(boolean b) {
    scrollingEnabled = b;
  }

  public boolean isSelectionEnabled() {
    return selectionEnabled;
  }

  public void setSelectionEnabled(boolean b) {
    selectionEnabled = b;
  }

  public void setSelectionMode(int mode) {
    selectionMode = mode;
  }

  public int getSelectionMode() {
    return selectionMode;
  }

  /** Returns whether the canvas is shown on screen and takes input. */
  public boolean isInteractive() {
    return isShowing() && isEnabled();
  }

  public void setClipRect(Rectangle r) {
    clipRect = r;
  }

  public CanvasStyle getStyle() {
    return style;
  }

  public void setStyle(CanvasStyle style) {
    this.style = style;
    repaintView();
  }

  public Painter getBackgroundStyle() {
    return backgroundStyle;
  }

  public void setBackgroundStyle(Painter p) {
    backgroundStyle = p;
  }

  public JComponent getCanvasComponent() {
    return this;
  }

  //---------------------------------------------------------------- elements and listeners

  public void addElement(Paintable e) {
    elements.add(e);
    repaintView();
  }

  public void removeElement(Paintable e) {
    elements.remove(e);
    // A removed element also leaves the selection.
    selectedElements.remove(e);
    repaintView();
  }

  public Collection getElements() {
    // Returns a copy; changing it leaves the canvas unchanged.
    return new ArrayList(elements);
  }

  public void selectElement(Paintable e) {
    // The selection keeps no duplicates.
    if (!selectedElements.contains(e)) {
      selectedElements.add(e);
    }
  }

  public void deselectElement(Paintable e) {
    selectedElements.remove(e);
  }

  public Collection getSelectedElements() {
    return new ArrayList(selectedElements);
  }

  /** Lets the mode receive the mouse events of the canvas. */
  public void addViewListener(EditMode mode) {
    // The mode also becomes a mouse and motion listener; removeViewListener undoes all three.
    viewListeners.add(mode);
    addMouseListener(mode);
    addMouseMotionListener(mode);
  }

  public void removeViewListener(EditMode mode) {
    viewListeners.remove(mode);
    removeMouseListener(mode);
    removeMouseMotionListener(mode);
  }

  public java.util.List getViewListeners() {
    return new ArrayList(viewListeners);
  }

  //---------------------------------------------------------------- painting

  public void refresh() {
    repaint();
  }

  /** Repaints the canvas unless updates are deferred. */
  public void repaintView() {
    // refresh() repaints even while updates are deferred.
    if (!updateDeferred) {
      repaint();
    }
  }

  public void validateCanvas() {
    validate();
  }

  protected void paintComponent(Graphics g) {
    paintComponent((Graphics2D) g);
  }

  /** Paints the background, the graph, the extra elements and the overlay. */
  public void paintComponent(Graphics2D g) {
    // Filled in pixel coordinates before the transform, so the whole canvas is covered at any
    // zoom.
    g.setColor(canvasColor);
    g.fillRect(0, 0, getWidth(), getHeight());
    // The view's hints go first; the two antialiasing settings below override those keys.
    RenderingHints hints = view.getRenderingHints();
    if (hints != null) {
      g.addRenderingHints(hints);
    }
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        antialiased ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
        textAntialiased ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    if (clipRect != null) {
      // clipRect is in pixel coordinates, since it is applied before the scale.
      g.clip(clipRect);
    }
    AffineTransform saved = g.getTransform();
    // Scale, then translate: a world point p lands at (p - viewPoint) * zoom, like getPixelX. The
    // other order would give p * zoom - viewPoint.
    g.scale(zoom, zoom);
    g.translate(-viewPoint.x, -viewPoint.y);
    paintBackgroundLayer(g);
    if (style != null) {
      style.paint(g, view.getGraph());
    }
    paintForegroundLayer(g);
    paintOverlayLayer(g);
    // Restored so later painting on the same graphics is in pixels again.
    g.setTransform(saved);
  }

  /** Paints the background painter; the graphics is set up in world coordinates. */
  public void paintBackgroundLayer(Graphics2D g) {
    if (backgroundStyle != null) {
      // The visible rectangle is in world units, which matches the transform set up at this point.
      Rectangle r = getVisibleRect();
      backgroundStyle.paint(g, r.x, r.y, r.width, r.height);
    }
  }

  /** Paints the extra elements. */
  public void paintForegroundLayer(Graphics2D g) {
    for (int i = 0; i < elements.size(); i++) {
      ((Paintable) elements.get(i)).paint(g);
    }
  }

  /** Paints the selection box and the label box, if any. */
  public void paintOverlayLayer(Graphics2D g) {
    // A negative width or height means no box; a box of zero size is still drawn. Both boxes are
    // in world coordinates.
    if (selectionBox.width >= 0 && selectionBox.height >= 0) {
      view.paintSelectionBox(g, selectionBox);
    }
    if (labelBox.width >= 0 && labelBox.height >= 0) {
      g.setColor(Color.gray);
      g.draw(labelBox);
    }
  }

  /** Returns an image of what the canvas shows. */
  public Image getCanvasImage() {
    // At least 1x1, since BufferedImage rejects sizes of zero.
    int w = Math.max(1, getWidth());
    int h = Math.max(1, getHeight());
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    paintComponent(g);
    g.dispose();
    return img;
  }

  public void print(Graphics g) {
    // Paints directly, leaving out Swing's border and child painting.
    paintComponent((Graphics2D) g);
  }

  /** Paints the edges of a graph, then its nodes, each with its labels. */
  static class DefaultStyle implements CanvasStyle {
    public void paint(Graphics2D g, Graph graph) {
      // Edges go first, so the nodes are painted over them.
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        graph.edgeRealizerOf(ec.edge()).paint(g);
      }
      for (NodeIterator nc = graph.nodes(); nc.ok(); nc.next()) {
        graph.nodeRealizerOf(nc.node()).paint(g);
      }
    }
  }
}
