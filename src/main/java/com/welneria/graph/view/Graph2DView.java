package com.welneria.graph.view;
import com.welneria.obf.graph.view.Graph;

import com.welneria.obf.graph.base.PathCursor;
import com.welneria.obf.graph.anim.Animatable;
import com.welneria.obf.graph.anim.AnimationEvent;
import com.welneria.obf.graph.anim.AnimationListener;
import com.welneria.obf.graph.anim.Animations;
import com.welneria.obf.graph.anim.Animator;
import com.welneria.obf.graph.geom.GeometryUtil;
import com.welneria.obf.graph.util.Logger2;
import com.welneria.obf.graph.util.Points;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Swing component that displays a {@link Graph} on a canvas, together with
 * a horizontal and a vertical scroll bar and a transparent glass pane.
 * <p>
 * An instance of <tt>java.awt.RenderingHints</tt> is kept for the rendering
 * of the graph.
 */
public class Graph2DView extends JComponent implements Painter2, ViewContext,
    ScrollPaneConstants, ViewHolder, AnimationListener {

  public static final int SELECTION_NONE = 0;

  public static final int SELECTION_SINGLE = 1;

  public static final int SELECTION_MULTIPLE = 2;

  public static final int SELECTION_BOX = 3;

  public static final int SELECTION_EXTEND = 4;

  public static final byte PAN_NONE = 0;

  public static final byte PAN_DEFAULT = 1;

  /**
   * Content bounds flag: no additional content.
   */
  public static final int CONTENT_NONE = 0;

  /**
   * Content bounds flag: the bounds of the graph's elements are included.
   */
  public static final int CONTENT_ELEMENTS = 1;

  /**
   * Content bounds flag: the bounds of the canvas' selection box are included.
   */
  public static final int CONTENT_OVERLAY = 2;

  /**
   * Content bounds flag: the bounds of the canvas' label box are included.
   */
  public static final int CONTENT_LABELS = 4;

  /**
   * The mode controller attached to this view.
   */
  private ModeController mode;

  /**
   * The component the graph is drawn on.
   */
  private Canvas canvas;

  /**
   * Convenience reference to the graph displayed by this view.
   */
  private Graph graph;

  /**
   * The scroll bar component that handles vertical scrolling.
   */
  private JScrollBar verticalScrollBar;

  /**
   * The scroll bar component that handles horizontal scrolling.
   */
  private JScrollBar horizontalScrollBar;

  /**
   * The horizontal unit increment.
   */
  private int unitIncrementX = 20;

  /**
   * The vertical unit increment.
   */
  private int unitIncrementY = 30;

  /**
   * The layout manager for this container.
   */
  private ViewLayout layout;

  /**
   * Set while the scroll bars are being updated, so that their adjustment
   * events are ignored.
   */
  private boolean updatingScrollBars;

  /**
   * The auto-fit flag.
   */
  private boolean autoFit;

  /**
   * Provides a transparent area on top of the canvas.
   */
  private JPanel glassPane;

  /**
   * Combination of content flags.
   * It specifies which additional content is taken into account to compute
   * the content bounds of the view.
   *
   * @see #getContentBounds()
   * @see #setContentBoundsFlags(int)
   * @see #CONTENT_ELEMENTS
   * @see #CONTENT_OVERLAY
   * @see #CONTENT_LABELS
   */
  private int contentBoundsFlags;

  /**
   * The rendering hints used for graphic operations.
   */
  private RenderingHints renderingHints;

  /**
   * Creates a Graph2DView instance for a new graph
   * using the default <tt>ModeController</tt>.
   */
  public Graph2DView() {
    this(new Graph());
  }

  /**
   * Creates an Graph2DView instance
   * using the default <tt>ModeController</tt>.
   *
   * @param graph The Graph instance that will be displayed by this view.
   */
  public Graph2DView(Graph graph) {
    initialize(graph);
    setMode(new ModeController(this));
  }

  /**
   * Creates a Graph2DView instance
   * using a specified <tt>ModeController</tt>.
   *
   * @param graph The Graph instance that will be displayed by this view.
   * @param mode The ModeController instance; ignored if <code>null</code>.
   */
  public Graph2DView(Graph graph, ModeController mode) {
    initialize(graph);
    if (mode != null) setMode(mode);
  }

  /**
   * Performs basic initialization.
   */
  private void initialize(Graph g) {
    // This value drives the scroll bars' unit increment in updateScrollBars, divided by the canvas
    // scale.
    putClientProperty("UnitIncrementPixels", new Integer(20));
    this.graph = g;
    // The view registers itself as a painter of the graph. setGraph moves this registration to the
    // new graph.
    graph.addPainter(this);
    canvas = createCanvas();

    ScrollBarListener scrollBarListener = new ScrollBarListener();

    horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
    horizontalScrollBar.addAdjustmentListener(scrollBarListener);
    verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL);
    verticalScrollBar.addAdjustmentListener(scrollBarListener);
    layout = new ViewLayout();
    setLayout(layout);
    // The glass pane paints nothing, so components added to it float over the canvas.
    glassPane = new JPanel() {
      protected void paintComponent(Graphics g) {
        // do nothing
      }
    };
    glassPane.setOpaque(false);
    glassPane.setBackground(null);

    // The glass pane is added first so it lies above the canvas in the z-order. While it holds no
    // children, optimized drawing stays enabled.
    add(glassPane, "GLASS_PANE");
    add(canvas, "CANVAS");
    add(verticalScrollBar, "VERTICAL_SCROLLBAR");
    add(horizontalScrollBar, "HORIZONTAL_SCROLLBAR");
    JPanel p = new JPanel();
    add(p, "CORNER_COMPONENT");
    glassPane.setPreferredSize(layout.preferredLayoutSize(this));

    // The view is opaque only if every child that fills it is opaque.
    setOpaque(
        verticalScrollBar.isOpaque() && horizontalScrollBar.isOpaque() &&
        p.isOpaque() && canvas.isOpaque());
    // preferred size of this component is 480x480
    setPreferredSize(new Dimension(480, 480));

    // Stroke normalization is on by default. These hints are replaced as a whole by
    // setRenderingHints.
    renderingHints = new RenderingHints(new HashMap());
    renderingHints.put(RenderingHints.KEY_STROKE_CONTROL,
                       RenderingHints.VALUE_STROKE_NORMALIZE);
  }

  public boolean isOptimizedDrawingEnabled() {
    // Overlapping children on the glass pane rule out optimized drawing, because Swing must then
    // paint them in order.
    return (glassPane == null) || (glassPane.getComponentCount() == 0);
  }

  /**
   * Creates the canvas of this view.
   * It is invoked during the construction of <tt>this</tt>.
   *
   * @return An instance of <tt>Canvas</tt>.
   */
  Canvas createCanvas() {
    return new Canvas(this);
  }

  /**
   * Provides access to the glass pane component, a transparent panel
   * on top of the canvas component. It is created if missing.
   *
   * @return The JPanel that holds additional components.
   */
  public JPanel getGlassPane() {
    // The pane is recreated lazily, but it is not added to the container here.
    if (glassPane == null) {
      glassPane = new JPanel() {
        protected void paintComponent(Graphics g) {
          // do nothing
        }
      };
      glassPane.setOpaque(false);
      glassPane.setBackground(null);
    }
    return glassPane;
  }

  /**
   * Refreshes the canvas of this view.
   */
  public void refreshCanvas() {
    canvas.refresh();
  }

  /**
   * Sets the auto-fit flag.
   *
   * @param b the new value of the flag.
   * @see #isAutoFit()
   */
  public void setAutoFit(boolean b) {
    autoFit = b;
  }

  /**
   * Returns the auto-fit flag.
   *
   * @see #setAutoFit(boolean)
   */
  public boolean isAutoFit() {
    return autoFit;
  }

  public void setBounds(int x, int y, int w, int h) {
    Logger2.log(this, ">>>setBounds");
    super.setBounds(x, y, w, h);
    Logger2.log(this, "<<<setBounds");
  }

  /**
   * Sets the ModeController instance for this Graph2DView.
   * The previous one is detached.
   *
   * @param mode the ModeController instance for this Graph2DView.
   */
  public void setMode(ModeController mode) {
    // The previous controller is detached before the new one is attached. A null mode throws here,
    // which is why the two-argument constructor skips null.
    if (this.mode != null) this.mode.detachModel();
    this.mode = mode;
    this.mode.setModel(this);
  }

  /**
   * Returns the mode controller for this Graph2DView.
   *
   * @return the mode controller for this Graph2DView.
   */
  public ModeController getMode() {
    return mode;
  }

  /**
   * Records the mode controller; called by the controller when it is attached to this view.
   */
  public void setController(ModeController controller) {
    this.mode = controller;
  }

  /**
   * Returns the unit increment along the vertical axis.
   *
   * @return the unit increment along the vertical axis.
   * @see #setUnitIncrementY(int)
   */
  public int getUnitIncrementY() {
    return this.unitIncrementY;
  }

  /**
   * Returns the unit increment along the horizontal axis.
   *
   * @return the unit increment along the horizontal axis.
   * @see #setUnitIncrementX(int)
   */
  public int getUnitIncrementX() {
    return this.unitIncrementX;
  }

  /**
   * Sets the unit increment along the vertical axis.
   *
   * @param i the unit increment along the vertical axis.
   */
  public void setUnitIncrementY(final int i) {
    this.unitIncrementY = i;
  }

  /**
   * Sets the unit increment along the horizontal axis.
   *
   * @param i the unit increment along the horizontal axis.
   *
   * @see #getUnitIncrementX()
   */
  public void setUnitIncrementX(final int i) {
    this.unitIncrementX = i;
  }

  /**
   * Sets the unit increments along both axes.
   *
   * @param x the unit increment along the horizontal axis.
   * @param y the unit increment along the vertical axis.
   */
  public void setUnitIncrements(final int x, final int y) {
    this.unitIncrementX = x;
    this.unitIncrementY = y;
  }

  /**
   * Updates the settings of the scroll bars from the canvas' visible bounds,
   * view point and scale.
   *
   * @see #getVisibleBounds()
   */
  void updateScrollBars() {
    // Setting the values below fires adjustment events. This flag makes ScrollBarListener ignore
    // them instead of scrolling the canvas back.
    updatingScrollBars = true;

    // Horizontal ScrollBar
    Rectangle visbox = canvas.getVisibleBounds();
    final int minX = visbox.x, maxX = minX + visbox.width;

    // The visible amount is the canvas size in world units. At scale 2, for example, a 600-pixel
    // canvas covers 300 world units.
    int visibleX = (int) (canvas.getWidth() / getCanvasScale());
    int valueX = (int) canvas.viewPoint.x;
    horizontalScrollBar.setValues(valueX, visibleX, minX, maxX);

    // Vertical ScrollBar
    final int minY = visbox.y, maxY = minY + visbox.height;

    int visibleY = (int) (canvas.getHeight() / getCanvasScale());
    int valueY = (int) canvas.viewPoint.y;
    verticalScrollBar.setValues(valueY, visibleY, minY, maxY);

    // A page step scrolls half of the visible amount.
    verticalScrollBar.setBlockIncrement(verticalScrollBar.getVisibleAmount() / 2);
    horizontalScrollBar.setBlockIncrement(horizontalScrollBar.getVisibleAmount() /
                                          2);

    Object o = getClientProperty("UnitIncrementPixels");
    if (o instanceof Number) {
      // Keeps a constant 20-pixel step on screen: at scale 2 the unit is 10 world units. Results
      // below 1 leave the old increment in place.
      int i = (int) (((Number)o).intValue() / getCanvasScale());
      if (i > 0) {
        verticalScrollBar.setUnitIncrement(i);
        horizontalScrollBar.setUnitIncrement(i);
      }
    }

    updatingScrollBars = false;
  }

  /**
   * Forces an update of the layout.
   * The layout will be applied if necessary.
   * If layout was applied recalculate all component sizes.
   * @return <code>true</code> if layout was applied
   */
  public boolean updateLayout() {
    // doLayout runs only when the layout reports that it was applied.
    boolean b = layout.apply(this);
    if (b) {
      doLayout();
    }
    return b;
  }

  /**
   * Always returns <tt>false</tt>.
   */
  public boolean isValidateRoot() {
    return false;
  }

  protected ViewState createEventContext() {
    ViewState evtCtx = new ViewState();
    evtCtx.setModel(this);
    // Events are locked while the view is not inside a window hierarchy.
    evtCtx.setLocked(SwingUtilities.getRoot(this) == null);
    return evtCtx;
  }

  /**
   * Adds an EditMode instance to this Graph2DView instance.
   *
   * @param editMode the edit Mode that should be added
   * @throws NullPointerException if <code>editMode</code> is <code>null</code>
   * @see #removeViewListener(EditMode)
   * @see #iterateViewListeners()
   */
  public void addViewListener(EditMode editMode) {
    if (editMode != null) {
      getCanvasView().addViewListener(editMode);
    } else {
      throw new NullPointerException();
    }
  }

  /**
   * Removes the specified EditMode instance from the list of
   * EditModes of this Graph2DView.
   *
   * @param editMode the EditMode instance that should be removed.
   * @throws NullPointerException if <code>editMode</code> is <code>null</code>
   * @see #addViewListener(EditMode)
   * @see #iterateViewListeners()
   */
  public void removeViewListener(EditMode editMode) {
    if (editMode != null) {
      getCanvasView().removeViewListener(editMode);
    } else {
      throw new NullPointerException();
    }
  }

  /**
   * Returns an unmodifiable <code>Iterator</code> over all EditModes in
   * this Graph2DView.
   *
   * @return An <code>Iterator</code> over all EditModes in
   * this Graph2DView.
   *
   * @see #addViewListener(EditMode)
   * @see #removeViewListener(EditMode)
   */
  public Iterator iterateViewListeners() {
    // The list is wrapped, so callers cannot change the listeners through the iterator.
    return Collections.unmodifiableList(getCanvasView().getViewListeners()).iterator();
  }

  /**
   * Turns anti alias mode of the canvas on or off.
   * @param antialiased whether the graph is antialiased at all.
   * @see #setTextAntialiased(boolean)
   */
  public void setAntialiased(boolean antialiased) {
    canvas.setAntialiased(antialiased);
  }

  /**
   * Turns text anti alias mode of the canvas on or off.
   * @param antialiased whether the text is antialiased at all.
   * @see #setAntialiased(boolean)
   */
  public void setTextAntialiased(boolean antialiased) {
    canvas.setTextAntialiased(antialiased);
  }

  /**
   * Determines whether the graph is antialiased.
   * @return whether the graph is antialiased.
   * @see #setAntialiased(boolean)
   */
  public boolean isAntialiased() {
    return canvas.isAntialiased();
  }

  /**
   * Determines whether the text is text antialiased.
   * @return whether the text is text antialiased.
   * @see #setTextAntialiased(boolean)
   */
  public boolean isTextAntialiased() {
    return canvas.isTextAntialiased();
  }

  /**
   * Sets the zoom factor of the canvas.
   *
   * @see #getZoom()
   */
  public void setZoom(double zoom) {
    canvas.setZoom(zoom);
  }

  /**
   * Returns the zoom factor.
   */
  public double getZoom() {
    return canvas.getZoom();
  }

  /**
   * Sets the quality for rendering operations.
   * @see #getRenderQuality()
   */
  public void setRenderQuality(int quality) {
    canvas.setRenderQuality(quality);
  }

  /**
   * Returns the quality for rendering operations.
   * @see #setRenderQuality(int)
   */
  public int getRenderQuality() {
    return canvas.getRenderQuality();
  }

  /**
   * Sets the color used to paint the background of the view.
   *
   * @see #getCanvasColor()
   */
  public void setCanvasColor(Color color) {
    canvas.setCanvasColor(color);
  }

  /**
   * Gets the background color of the view.
   *
   * @see #setCanvasColor(java.awt.Color)
   */
  public Color getCanvasColor() {
    return canvas.getCanvasColor();
  }

  /**
   * Sets the position of the view.
   *
   * @see #getViewPoint()
   */
  public void setViewPoint(double x, double y) {
    canvas.setViewPoint(x, y);
  }

  /**
   * Enables or disables mouse panning on the canvas.
   */
  public void setPanEnabled(boolean enabled) {
    canvas.setPanEnabled(enabled);
  }

  /**
   * Sets the viewport of the canvas.
   *
   * @see #getVisibleBounds()
   */
  public void setViewport(int x, int y, int w, int h) {
    canvas.setViewport(x, y, w, h);
  }

  public Rectangle getVisibleBounds() {
    return canvas.getVisibleBounds();
  }

  /**
   * Returns the canvas component of this graph view.
   * @return the canvas component of this graph view.
   */
  public JComponent getCanvas() {
    return this.canvas;
  }

  /**
   * Returns the canvas component as a <code>Canvas</code>.
   *
   * @return the canvas of this view.
   * @see #getCanvas
   */
  Canvas getCanvasView() {
    return this.canvas;
  }

  /**
   * Returns an Image of the canvas.
   */
  public Image getCanvasImage() {
    return canvas.getCanvasImage();
  }

  /**
   * Fits the content of this view without animation.
   *
   * @see #fitContent(boolean)
   */
  public void fitContent() {
    fitContent(false);
  }

  /**
   * Zooms to the content of this view.
   * If <code>animate</code> is <code>true</code> the fitting takes place
   * in an animated way, else the canvas resets its fit.
   *
   * @param animate whether the fitting takes place in an animated way.
   * @see #fitContent()
   */
  public void fitContent(final boolean animate) {
    if (animate) {
      final int deltaX = 10, deltaY = 10;
      // While the animation is set up, the default increments 20 and 30 are bumped to 21 and 31,
      // then put back afterwards. Increments that were not the defaults are left untouched.
      int preferedXInc = getUnitIncrementX();
      int preferedYInc = getUnitIncrementY();
      if (preferedXInc == 20) setUnitIncrementX(21);
      if (preferedYInc == 30) setUnitIncrementY(31);

      double zoom = 1d;
      final Point2D tmp = new Point2D.Double(0, 0);
      Rectangle contentBB = getContentBounds();
      // The view zooms out only if the content is larger than the view in pixels. In that case a
      // 10-unit margin is added on each side and the result is fitted.
      if ((contentBB.getWidth() > getWidth()) ||
          (contentBB.getHeight() > getHeight())) {
        // compute zoom
        final double x1 = contentBB.getX() - deltaX;
        final double y1 = contentBB.getY() - deltaY;
        final double w = contentBB.getWidth() + 2 * deltaX;
        final double h = contentBB.getHeight() + 2 * deltaY;

        // the size of the view in world coordinates
        final double widthInW = ((double)getWidth()) / getCanvasScale();
        final double heightInW = getHeight() / getCanvasScale();

        // compute the zoom (in relation to the current canvasScale)
        if ((widthInW / heightInW) > (w / h)) {
          // zoom depending on the height only
          zoom = getCanvasScale() * heightInW / h;
        } else {
          // zoom depending on the width only
          zoom = getCanvasScale() * widthInW / w;
        }
        tmp.setLocation(x1 + (w * 0.5d), y1 + (h * 0.5d));
      } else if ((contentBB.getWidth() > 0) && (contentBB.getHeight() > 0)) {
        tmp.setLocation(
            contentBB.getX() + contentBB.getWidth() * .5d,
            contentBB.getY() + contentBB.getHeight() * .5d);
      }
      // now zoom

      zoomTo(zoom, tmp, true);

      refreshCanvas();

      if (preferedXInc == 20) setUnitIncrementX(20);
      if (preferedYInc == 30) setUnitIncrementY(30);
    } else {
      canvas.resetFit();
    }
  }

  /**
   * Determines which flags are used to compute the content bounds of this view.
   *
   * @return a combination of content flags. The following flags are available:
   *         Graph2DView.CONTENT_ELEMENTS
   *         Graph2DView.CONTENT_LABELS
   *         Graph2DView.CONTENT_OVERLAY
   * @see #setContentBoundsFlags(int)
   * @see #getContentBounds()
   */
  public int getBoundsFlags() {
    return this.contentBoundsFlags;
  }

  /**
   * Controls what content is considered for bounds calculations.
   *
   * @param flag a combination of
   *             CONTENT_ELEMENTS
   *             CONTENT_LABELS
   *             CONTENT_OVERLAY
   * @see #getBoundsFlags()
   * @see #getContentBounds()
   */
  public void setContentBoundsFlags(int flag) {
    contentBoundsFlags = flag;
  }

  /**
   * Returns the bounds of the graph, united with the bounds of the content
   * selected by the content flags.
   *
   * @return  the content bounds in world coordinates.
   *
   * @see #setContentBoundsFlags(int)
   * @see #getBoundsFlags()
   */
  public Rectangle getContentBounds() {

    // A copy of the graph's bounds is the result; the unions below grow the copy in place.
    Rectangle bb = new Rectangle(graph.getBounds2());


    // Each bit matches a CONTENT_* constant: 1 = elements, 2 = overlay (selection box), 4 =
    // labels.
    if ((contentBoundsFlags & 1) != 0) {
      Iterator cursor = getElements().iterator();
      while (cursor.hasNext()) {
        // Every element must be a Paintable, otherwise the cast throws.
        GeometryUtil.unionBounds(bb, ((Paintable)cursor.next()).getBounds(), bb);
      }
    }
    if ((contentBoundsFlags&2) != 0)
      GeometryUtil.unionBounds(bb, canvas.selectionBox.getBounds(), bb);

    if ((contentBoundsFlags&4) != 0)
      GeometryUtil.unionBounds(bb, canvas.labelBox.getBounds(), bb);

    return bb;
  }

  /**
   * Passes a clip rectangle to the canvas.
   * @param rect
   *           the clip rectangle.
   */
  public void setClipRect(Rectangle rect) {
    canvas.setClipRect(rect);
  }

  /**
   * Returns the dimension of the canvas in pixel.
   * @return the size of the canvas rendering.
   */
  public Dimension getCanvasSize() {
    return new Dimension(canvas.getCanvasWidth(), canvas.getCanvasHeight());
  }

  /**
   * Paints the canvas into the given graphics, clipped to the canvas size.
   * The transform and clip of the graphics are restored afterwards.
   */
  public void paintCanvas(Graphics2D g) {
    // The caller's transform and clip are saved because canvas painting changes them, and they are
    // restored in the same order afterwards.
    AffineTransform savedTransform = g.getTransform();
    Shape savedClipRegion = g.getClip();
    g.clipRect(0, 0, canvas.getCanvasWidth(), canvas.getCanvasHeight());
    canvas.paintComponent(g);
    g.setTransform(savedTransform);
    g.setClip(savedClipRegion);
  }

  /**
   * Translates the canvas view by <tt>dx, dy</tt>.
   */
  public void translateView(double dx, double dy) {
    canvas.translateView(dx, dy);
  }

  /**
   * Returns the center of the view from the canvas.
   *
   * @see #translateView(double, double)
   */
  public Point2D getViewCenter() {
    return canvas.getViewCenter();
  }

  /**
   * Returns the size of the canvas component.
   *
   * @see #getCanvasSize()
   */
  public Dimension getCanvasDimension() {
    return canvas.getSize();
  }

  /**
   * Updates the view.
   * Updates the scrollbars and the layout, then repaints the canvas.
   *
   * @see #setViewBounds(Rectangle2D)
   */
  public void updateView() {
    // Scroll bars are updated first, so the layout and repaint see the current values.
    updateScrollBars();
    updateLayout();
    canvas.repaintView();
  }

  /**
   * Sets the view area.
   * @param viewBox
   *           the view area.
   * @see #setViewBounds(double, double, double, double)
   */
  public void setViewBounds(Rectangle2D viewBox) {
    this.setViewBounds(viewBox.getX(), viewBox.getY(), viewBox.getWidth(), viewBox.getHeight());
  }

  /**
   * Sets the view area.
   * <p>
   * The scrollbars and the layout are updated afterwards.
   */
  public void setViewBounds(double x, double y, double w, double h) {
    // The canvas bounds change before the scroll bars and layout are updated, so the scroll bars
    // here reflect the new view.
    canvas.setViewBounds(x, y, w, h);
    updateScrollBars();
    updateLayout();
  }

  /**
   * Paints the background layer of the canvas into the given graphics.
   *
   * @param g the graphics to draw into.
   * @see #paintForegroundLayer(java.awt.Graphics2D)
   */
  void paintBackgroundLayer(Graphics2D g) {
    getCanvasView().paintBackgroundLayer(g);
  }

  /**
   * Paints the foreground layer of the canvas into the given graphics.
   *
   * @param g the graphics to draw into.
   * @see #paintBackgroundLayer(java.awt.Graphics2D)
   */
  void paintForegroundLayer(Graphics2D g) {
    getCanvasView().paintForegroundLayer(g);
  }

  /**
     * Paints the overlay layer of the canvas into the given graphics.
     *
     * @param g the graphics to draw into.
     * @see #paintBackgroundLayer(java.awt.Graphics2D)
     * @see #paintForegroundLayer(java.awt.Graphics2D)
     */
  void paintOverlayLayer(Graphics2D g) {
    getCanvasView().paintOverlayLayer(g);
  }

  /**
   * Draws the selection box into the given graphics.
   * This method paints the selection box based on the current client
   * properties of this view.
   * <p>
   * The property with the key <tt>selectionbox.fillcolor</tt>
   * defines the fill color of the selection box; without it the box is not filled.
   * Property with the key <tt>selectionbox.linecolor</tt> defines the color of the border of
   * the selection box (black by default) and property with the key <tt>selectionbox.stroke</tt>
   * specifies the stroke used for the border of the box.
   * <p>
   * The property with the key <tt>selectionbox.rectangularshape</tt>
   * may hold an instance of a <tt>RectangularShape</tt>
   * that will be framed to the rectangle and drawn instead of it.
   *
   * @param g the graphics to draw into.
   * @param rect the rectangle of the selection box.
   */
  protected void paintSelectionBox(Graphics2D g, Rectangle2D rect) {
    Shape s;

    Color oldColor = g.getColor();
    Stroke oldStroke = g.getStroke();
    s = rect;

    Object selectionBox = getClientProperty("selectionbox.rectangularshape");
    // The shared shape from the client property is changed in place to the rectangle's frame on
    // every paint.
    if (selectionBox instanceof RectangularShape) {
      s = (RectangularShape)selectionBox;
      ((RectangularShape)s).setFrame(rect);
    }

    Object color = getClientProperty("selectionbox.fillcolor");
    // The box is filled only when a fill color is set. The border is always drawn, with a default
    // 1-unit black stroke.
    if (color instanceof Color) {
      g.setColor((Color)color);
      g.fill(s);
    }
    Stroke stroke = new BasicStroke();
    Object o = getClientProperty("selectionbox.stroke");
    if (o instanceof Stroke) {
      stroke = (Stroke)o;
    }
    color = Color.BLACK;
    o = getClientProperty("selectionbox.linecolor");
    if (o instanceof Color) {
      color = (Color)o;
    }
    g.setStroke(stroke);
    g.setColor((Color)color);
    g.draw(s);

    g.setColor(oldColor);
    g.setStroke(oldStroke);
  }

  /**
   * Validates the canvas.
   */
  public void validateCanvas() {
    canvas.validateCanvas();
  }

  /**
   * Returns the scale factor of the canvas rendering process.
   */
  public double getCanvasScale(){
    return canvas.getCanvasScale();
  }

  /**
   * Sets the scale factor of the canvas rendering process.
   */
  public void setCanvasScale(double scale){
    canvas.setCanvasScale(scale);
  }

  /**
   * Sets the view and the canvas area.
   *
   * @param vx The x-coordinate to use for the viewPoint
   * @param vy The y-coordinate to use for the viewPoint
   * @param w The width
   * @param h The height
   */
  public void setCanvasBounds(double vx, double vy, double w, double h) {
    canvas.setCanvasBounds(vx, vy, w, h);
  }

  /**
   * Sets the cursor of the canvas and, if present, of the glass pane.
   *
   * @param cursor the new cursor.
   * @see #getCanvasCursor()
   */
  public void setCanvasCursor(Cursor cursor) {
    // Does nothing when the same cursor instance is already set.
    if (canvas.getCursor() != cursor) {
      canvas.setCursor(cursor);
      if (glassPane != null) {
        glassPane.setCursor(cursor);
      }
    }
  }

  /**
   * Retrieves the cursor set on the canvas.
   *
   * @see Component#setCursor(Cursor)
   *
   * @return the cursor for this canvas component
   */
  public Cursor getCanvasCursor() {
    return canvas.getCursor();
  }

  /**
   * Returns the graph that is associated to this view.
   *
   * @return the graph data associated to this view.
   * @see #setGraph(Graph)
   */
  public Graph getGraph() {
    return graph;
  }

  /**
   * Associates the specified graph with this view for displaying.
   * The previously associated graph instance will be replaced by the new one
   * and a "Graph2D" property change is fired.
   *
   * @param g the graph instance.
   * @see #getGraph()
   */
  public void setGraph(Graph g) {
    // The current graph must not be null, because it is unregistered first. Passing the same
    // instance does nothing and fires no event.
    if (g != this.graph){
      this.graph.removePainter(this);
      Graph old = this.graph;
      this.graph = g;
      g.addPainter(this);
      firePropertyChange("Graph2D", old, g);
    }
  }

  /**
   * Sets the selection mode of the canvas.
   *
   * @param mode One of the constants <tt>Graph2DView.SELECTION_*</tt>.
   * @see #SELECTION_NONE
   * @see #SELECTION_SINGLE
   * @see #SELECTION_MULTIPLE
   * @see #SELECTION_BOX
   * @see #SELECTION_EXTEND
   */
  public void setSelectionMode(int mode) {
    canvas.setSelectionMode(mode);
  }

  /**
   * Passes a view rectangle to the canvas.
   *
   * @param rect the rectangle.
   */
  public void setViewRect(Rectangle rect) {
    canvas.setViewRect(rect);
  }

  /**
   * Specifies the view area displayed in this view.
   *
   * @param r the viewing region.
   */
  public void setViewArea(java.awt.geom.Rectangle2D r){
    canvas.setViewArea(r);
  }

  /**
   * Shows the specified popup menu at the specified position.
   * Does nothing if the popup is <code>null</code>.
   *
   * @param popup the popup menu.
   * @param x The x-coordinate to use for the position of the window, in world coordinates.
   * @param y The y-coordinate to use for the position of the window, in world coordinates.
   */
  public void showPopup(javax.swing.JPopupMenu popup, double x, double y){
    if(popup == null) return;
    // Pixel positions are offset by one so the menu opens just beside the point.
    int _x = canvas.getPixelX(x)+1;
    int _y = canvas.getPixelY(y)+1;
    // show menu
    popup.show(canvas, _x, _y);
  }

  /**
   * Returns the parent java.awt.Frame that contains this component.
   * If this component is not located inside a java.awt.Frame instance, it
   * returns null.
   */
  public java.awt.Frame getFrame() {
    for (Container parent = getParent(); parent != null;
         parent = parent.getParent()) {
      if (parent instanceof java.awt.Frame) {
        return (java.awt.Frame)parent;
      }
    }
    return null;
  }

  /**
   * Enables or disables buffered drawing of the canvas.
   *
   * @param yes whether to use buffered drawing or not.
   */
  void setBufferingEnabled(boolean yes){
    canvas.setBufferingEnabled(yes);
  }

  public void zoomAt(Label l, double f, double xOff) {
    canvas.zoomAt(l, f, xOff, null, false);
  }

  public void zoomAt(Label l, double f, double xOff, PropertyChangeListener listener) {
    canvas.zoomAt(l, f, xOff, listener, false);
  }

  public void zoomAt(Label l, double f, double xOff, PropertyChangeListener listener, boolean fire) {
    canvas.zoomAt(l, f, xOff, listener, fire);
  }

  public Component asComponent() {
    return this;
  }

  public Rectangle getVisibleRect() {
  return canvas.getVisibleRect();
  }

  public void print(Graphics g) {
  canvas.print(g);
  }

  public void scrollTo(int x, int y){
    canvas.scrollTo(x, y);
  }

  public void scrollTo(double x, double y){
    canvas.scrollTo(x, y);
  }

  public java.awt.Point getViewPoint(){
    return canvas.getViewPoint();
  }

  public Point2D getViewLocation(){
    return canvas.getViewLocation();
  }

  public void setScrollingEnabled(boolean flag){
    canvas.setScrollingEnabled(flag);
  }

  public JComponent getCanvasComponent(){
    return canvas.getCanvasComponent();
  }

  public Painter2 getView(){
    return this;
  }

  public void onUpdate(UpdateEvent event){
    // update events are ignored
  }

  public void addElement(Paintable e){
    getCanvasView().addElement(e);
  }

  public Collection getElements(){
    return getCanvasView().getElements();
  }

  public void removeElement(Paintable e) {
  getCanvasView().removeElement(e);

  }

  public void selectElement(Paintable e) {
  getCanvasView().selectElement(e);

  }

  public Collection getSelectedElements() {
  return getCanvasView().getSelectedElements();
  }

  public void deselectElement(Paintable e) {
  getCanvasView().deselectElement(e);
  }

  public CanvasStyle getStyle() {
    return canvas.getStyle();
  }

  public void setStyle(CanvasStyle style) {
    canvas.setStyle(style);
  }

  public void setMargin(double margin) {
    canvas.setMargin(margin);
  }

  public double getMargin() {
    return canvas.getMargin();
  }

  public int getPixelX(double worldX) {
    return canvas.getPixelX(worldX);
  }

  public int getPixelY(double worldY) {
    return canvas.getPixelY(worldY);
  }

  public double getWorldX(int pixelX) {
    return canvas.getWorldX(pixelX);
  }

  public double getWorldY(int pixelY) {
    return canvas.getWorldY(pixelY);
  }

  public void setBackgroundStyle(Painter backgroundStyle) {
    canvas.setBackgroundStyle(backgroundStyle);
  }

  public Painter getBackgroundStyle(){
    return canvas.getBackgroundStyle();
  }

  public void handleEvent(AnimationEvent e) {
    switch(e.getType()){
      // update the view; canvas updates are deferred meanwhile if the
      // source is an active, repeating animator
      case 0:
        Object source = e.getSource();
        // Only an active, repeating animator defers canvas updates. The previous deferral state is
        // restored afterwards, so nested deferrals are kept.
        boolean animating = (source instanceof Animator) && (((Animator)source).isActive()) && (((Animator)source).isRepeating());
        boolean ud = getCanvasView().isUpdateDeferred();
        if (animating) getCanvasView().setUpdateDeferred(true);
        updateView();
        if (animating) getCanvasView().setUpdateDeferred(ud);
        break;
    }
  }

  /**
   * Helper class to receive change messages from scrollbars
   * and scroll the canvas accordingly.
   */
  class ScrollBarListener implements AdjustmentListener {
    public void adjustmentValueChanged(AdjustmentEvent evt) {
      // Changes caused by updateScrollBars itself are ignored.
      if (updatingScrollBars) return;
      if (evt.getAdjustable() == horizontalScrollBar) {
        canvas.scrollTo(evt.getValue(), canvas.viewPoint.y);
        // The repaint is skipped for a canvas that has no width yet. The vertical branch checks
        // the width too.
        if (canvas.getWidth() > 0){
          canvas.repaintView();
        }
      } else if (evt.getAdjustable() == verticalScrollBar) {
        canvas.scrollTo(canvas.viewPoint.x, evt.getValue());
        if (canvas.getWidth() > 0){
          canvas.repaintView();
        }
      }
    }

  }

  /**
   * Always returns <code>true</code>.
   */
  public boolean isFocusTraversable() {
    return true;
  }

  /**
   * Sets the tool tip text of the canvas.
   *
   * @param s the text to display as a tool tip
   */
  public void setToolTipText(String s) {
    canvas.setToolTipText(s);
  }

 /**
    * Zooms to a specified factor animated or unanimated.
    *
    * @param zoom the new zoom factor
    * @param origin the origin of the zoom operation in the untransformed coordinate
    * system
    * @param animate whether the zooming should be performed in an animated way.
    * @see #setZoom
    */
   public void zoomTo(final double zoom, final Point2D origin, final boolean animate){
     if (animate){
       Animatable instance = createZoomAnimation(zoom, origin);
       startAnimation(instance);
     }else{
       // Without animation the scale is set, then the view center is moved to the origin.
       setCanvasScale(zoom);
       Point2D center = getViewCenter();
       translateView(origin.getX() - center.getX(), origin.getY() - center.getY());
     }
   }

  /**
   * Creates an animation instance for zooming operation.
   */
  Animatable createZoomAnimation(final double zoom, Point2D origin){
    ZoomAnimation anim = new ZoomAnimation(this);
    // The origin is copied, so later changes to the caller's point do not affect the 500 ms
    // animation.
    return Animations.of(anim.createAnimation(zoom, Points.copy(origin), 500L));
  }

  /**
   * Plays the specified animation with this view as target.
   *
   * @param animation The animation to start
   */
  void startAnimation(Animatable animation){
    Animator a = new Animator();
    // The animator delivers events to this view's handleEvent, which updates the view on each
    // step.
    a.setTarget(this);
    a.play(animation);
  }

  /**
   * Determines whether the canvas of this view is interactive.
   */
  boolean isInteractive(){
    return canvas.isInteractive();
  }

  /**
   * Determines whether selection is enabled on the canvas.
   *
   * @see #setSelectionEnabled(boolean)
   */
  public boolean isSelectionEnabled(){
    return canvas.isSelectionEnabled();
  }

  /**
   * Enables or disables selection on the canvas.
   *
   * @see #setSelectionMode(int)
   * @see #isSelectionEnabled()
   */
  public void setSelectionEnabled(boolean b){
    canvas.setSelectionEnabled(b);
  }


  /**
   * Registers an action to take when <tt>keyStroke</tt> is
   * entered in the specified <tt>condition</tt>.
   * <p>
   * Method is delegated to the canvas.
   * @see #registerKeyboardAction(ActionListener,String,KeyStroke,int)
   */
  public void registerKeyboardAction(
      ActionListener anAction, KeyStroke aKeyStroke, int aCondition) {
    canvas.registerKeyboardAction(anAction, aKeyStroke, aCondition);
  }

  /**
   * Registers an <tt>anAction</tt> to occur when <tt>aKeyStroke</tt>
   * occurs in the specified <tt>aCondition</tt>.
   * <p>
   * Method is delegated to the canvas.
   * @see #registerKeyboardAction(ActionListener,KeyStroke,int)
   */
  public void registerKeyboardAction(ActionListener anAction, String aCommand,
      KeyStroke aKeyStroke, int aCondition) {
    canvas.registerKeyboardAction(anAction, aCommand, aKeyStroke, aCondition);
  }

  /**
   * Unregisters <tt>keyStroke</tt> from the canvas.
   * @see #registerKeyboardAction(ActionListener,KeyStroke,int)
   */
  public void unregisterKeyboardAction(KeyStroke aKeyStroke) {
    canvas.unregisterKeyboardAction(aKeyStroke);
  }

  /**
   * Requests that input focus is given to the canvas.
   * @see JComponent#requestFocus()
   */
  public void requestFocus() {
    canvas.requestFocus();
  }

  /**
   * Sets rendering hints for painting operations.
   * The given instance is stored by reference.
   * @param hints new rendering hints
   * @throws IllegalArgumentException if <code>hints</code> is <code>null</code>
   * @see #getRenderingHints()
   */
  public void setRenderingHints(RenderingHints hints){
    if (hints == null){
      throw new IllegalArgumentException("RenderingHints cannot be null");
    }
    this.renderingHints = hints;
  }


  /**
   * Returns the rendering hints that are used for painting operations.
   * @return rendering hints used for painting operations
   * @see #setRenderingHints(RenderingHints)
   */
  public RenderingHints getRenderingHints(){
    return this.renderingHints;
  }

  /**
   * Zoom factor below which the view counts as an overview: a renderer style then hands out its
   * overview order of elements instead of the detailed one.
   */
  private double detailThreshold = 0.3;

  public double getDetailThreshold() {
    return detailThreshold;
  }

  public void setDetailThreshold(double threshold) {
    detailThreshold = threshold;
  }

  /**
   * Repaints the world area (x, y, w, h).
   */
  public void repaint(double x, double y, double w, double h) {
    canvas.repaint(getPixelX(x) - 1, getPixelY(y) - 1,
        (int) Math.ceil(w * getZoom()) + 2, (int) Math.ceil(h * getZoom()) + 2);
  }

  /**
   * Called by the graph when it is done changing, such as at the end of a layout animation:
   * brings the scroll bars and the canvas up to date.
   */
  public void dispose() {
    updateView();
  }

  /**
   * Sets the world rectangle: the area of the graph's coordinate space that the scroll bars
   * reach.
   */
  public void setWorldRect(int x, int y, int w, int h) {
    setViewport(x, y, w, h);
  }

  /**
   * Grows the world rectangle so that it contains the content bounds.
   * @return whether the world rectangle changed.
   */
  public boolean updateWorldRect() {
    return canvas.updateWorldRect();
  }

  public Rectangle getWorldRect() {
    return canvas.getWorldRect();
  }

}
