/*
 * Builds a transparent Swing panel of navigation controls for a NavigableView: a cross of scroll
 * buttons with a fit-content toggle, zoom-in and zoom-out buttons, and a zoom slider whose value
 * is log10(zoom) times 100. rebuildLayout discards all children and places new ones in GridBag
 * cells chosen by position, and most setters call it when their value changes. The nested actions
 * read this component's settings and change the view, then call updateView. The slider and the
 * canvas "Zoom" property update each other, with the updatingSlider flag stopping each from
 * echoing the other's change. ButtonRepeatHandler fires a button's action repeatedly while the
 * mouse is held.
 */
package com.welneria.graph.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NavigationComponent
  extends JPanel
{
  /**
   * Placement codes for setPosition. rebuildLayout and createZoomSlider compare position against
   * the raw values 0 to 3.
   */
  public static final byte POSITION_TOP = 0;
  public static final byte POSITION_RIGHT = 1;
  public static final byte POSITION_BOTTOM = 2;
  public static final byte POSITION_LEFT = 3;
  
  /**
   * Client property keys read by ButtonRepeatHandler on each press. Their values must be Numbers,
   * used as Swing Timer delays in milliseconds.
   */
  public static final String SCROLL_TIMER_DELAY_KEY = "NavigationComponent.ScrollTimerDelay";
  public static final String SCROLL_TIMER_INITIAL_DELAY_KEY = "NavigationComponent.ScrollTimerInitialDelay";
  
  public static final String ZOOM_TIMER_DELAY_KEY = "NavigationComponent.ZoomTimerDelay";
  public static final String ZOOM_TIMER_INITIAL_DELAY_KEY = "NavigationComponent.ZoomTimerInitialDelay";
  
  /**
   * Scroll direction codes passed to createDirectionButton. Each button uses exactly one code.
   */
  protected static final byte DIRECTION_UP = 1;
  protected static final byte DIRECTION_DOWN = 2;
  protected static final byte DIRECTION_RIGHT = 4;
  protected static final byte DIRECTION_LEFT = 8;
  protected final NavigableView view;
  private boolean directionButtonsVisible = true;
  private boolean zoomButtonsVisible = true;
  private boolean sliderVisible = true;
  private boolean sliderLabelsVisible;
  private boolean fitButtonVisible = true;
  /**
   * Distance per scroll step. When scaleScrollByZoom is set, NavigateAction divides it by the
   * canvas scale. Example: step 10 at scale 2.0 moves the view location by 5.
   */
  private double scrollStep = 10.0D;
  private boolean scaleScrollByZoom = true;
  private byte position = 0;
  /**
   * True while one side of the slider and view zoom sync is writing to the other, so the resulting
   * event is ignored.
   */
  private boolean updatingSlider;
  /**
   * Bounds that ZoomAction clamps to and that set the slider range.
   */
  private double maxZoom = 15.0D;
  private double minZoom = 0.1D;
  /**
   * Factor used by the zoom buttons. setZoomFactor keeps it greater than 1.
   */
  private double zoomFactor = 1.1D;
  private final int sliderScale = 100;
  /**
   * The slider from the latest rebuildLayout. It stays null until a rebuild runs with the slider
   * visible, which setMinZoom and setMaxZoom rely on.
   */
  private JSlider zoomSlider;
  
  public NavigationComponent(NavigableView view)
  {
    this.view = view;
    setCursor(Cursor.getDefaultCursor());
    
    setLayout(new GridBagLayout());
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    setOpaque(false);
    
    Color c = getBackground();
    // Alpha 0 keeps the fill in paintComponent invisible unless a caller sets a background color
    // that is not fully transparent.
    setBackground(new Color(c.getRed(), c.getGreen(), c.getBlue(), 0));
    
    rebuildLayout();
  }
  
  protected void paintComponent(Graphics g)
  {
    // Because the panel is not opaque, the superclass does not clear the area. The fill below is
    // the only background drawn.
    super.paintComponent(g);
    
    if (getBackground() != null)
    {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
  }
  
  protected void rebuildLayout()
  {
    // All children are replaced, so buttons, actions and the slider are created again with the
    // current settings.
    removeAll();
    
    byte pos = getPosition();
    
    GridBagConstraints gbc = new GridBagConstraints();
    if (this.directionButtonsVisible)
    {
      // Cells for position TOP: up (1,0), right (2,1), down (1,2), left (0,1), with fit in the
      // middle at (1,1). LEFT shifts the cross four columns right and BOTTOM shifts it four rows
      // down.
      gbc.gridx = (pos == 3 ? 5 : 1);
      gbc.gridy = (pos == 2 ? 4 : 0);
      add(createDirectionButton((byte)1), gbc);
      
      gbc.gridx = (pos == 3 ? 6 : 2);
      gbc.gridy = (pos == 2 ? 5 : 1);
      add(createDirectionButton((byte)4), gbc);
      
      gbc.gridx = (pos == 3 ? 5 : 1);
      gbc.gridy = (pos == 2 ? 6 : 2);
      add(createDirectionButton((byte)2), gbc);
      
      gbc.gridx = (pos == 3 ? 4 : 0);
      gbc.gridy = (pos == 2 ? 5 : 1);
      add(createDirectionButton((byte)8), gbc);
      
      if (this.fitButtonVisible)
      {
        gbc.gridx = (pos == 3 ? 5 : 1);
        gbc.gridy = (pos == 2 ? 5 : 1);
        add(createFitButton(), gbc);
      }
    }
    if (this.zoomButtonsVisible)
    {
      // Empty transparent panel in the cell between the cross and the zoom controls.
      gbc.gridx = ((pos == 3) || (pos == 1) ? 3 : 1);
      gbc.gridy = ((pos == 2) || (pos == 0) ? 3 : 4);
      JPanel panel = new JPanel();
      panel.setOpaque(false);
      panel.setBackground(null);
      add(panel, gbc);
      
      // With TOP, zoom-in sits at (1,4), the slider at (1,5) and zoom-out at (1,6), forming a
      // column under the cross. With LEFT, the same controls form a row at x = 2, 1 and 0.
      gbc.gridx = (pos == 3 ? 2 : pos == 1 ? 6 : 1);
      gbc.gridy = (pos == 0 ? 4 : pos == 2 ? 0 : 1);
      add(createZoomButton(true), gbc);
      
      gbc.gridx = (pos == 3 ? 0 : pos == 1 ? 4 : 1);
      gbc.gridy = (pos == 0 ? 6 : pos == 2 ? 2 : 1);
      add(createZoomButton(false), gbc);
    }
    if (this.sliderVisible)
    {
      gbc.gridx = (pos == 3 ? 1 : pos == 1 ? 5 : 1);
      gbc.gridy = (pos == 0 ? 5 : 1);
      // The shared constraints object is reused. The slider block sets weights, spans and fill
      // last, so any component added after it would inherit them.
      gbc.weighty = ((pos == 0) || (pos == 2) ? 1.0D : 0.0D);
      gbc.weightx = ((pos == 1) || (pos == 3) ? 1.0D : 0.0D);
      // A vertical slider (TOP/BOTTOM) spans three columns and a horizontal one (LEFT/RIGHT) three
      // rows when labels are shown, which leaves room for the labels.
      gbc.gridwidth = ((pos == 1) || (pos == 3) ? 1 : this.sliderLabelsVisible ? 3 : 1);
      gbc.gridheight = ((pos == 0) || (pos == 2) ? 1 : this.sliderLabelsVisible ? 3 : 1);
      // The value 1 is GridBagConstraints.BOTH.
      gbc.fill = 1;
      
      this.zoomSlider = createZoomSlider(pos);
      add(this.zoomSlider, gbc);
    }
  }
  
  protected JButton createDirectionButton(byte direction)
  {
    Action action = createScrollAction(direction);
    JButton b = new JButton(action);
    // Pressing and holding repeats the scroll through ButtonRepeatHandler. A plain click runs the
    // action once through the button itself.
    b.addMouseListener(new ButtonRepeatHandler(action, "NavigationComponent.ScrollTimerDelay", "NavigationComponent.ScrollTimerInitialDelay"));
    
    // Only the icon is drawn, so the panel's background shows around the button.
    b.setContentAreaFilled(false);
    b.setMargin(new Insets(0, 0, 0, 0));
    
    return b;
  }
  
  protected Action createScrollAction(byte direction)
  {
    Icon icon = createScrollIcon(direction);
    
    return new NavigateAction(this, 
      direction, icon);
  }
  
  /**
   * Loads the arrow image from the system class path. If the resource is missing, it draws a 16x16
   * white square with a black triangle. Any code other than 2, 4 or 8 is treated as up.
   */
  protected Icon createScrollIcon(final byte direction)
  {
    String iconPath = "";
    switch (direction)
    {
    case 4: 
      iconPath = "y/view/resource/nav_right.png";
      break;
    case 2: 
      iconPath = "y/view/resource/nav_down.png";
      break;
    
    case 8: 
      iconPath = "y/view/resource/nav_left.png";
      break;
    case 1: 
    default: 
      iconPath = "y/view/resource/nav_up.png";
    }
    URL url = ClassLoader.getSystemResource(iconPath);
    if (url != null) {
      return new ImageIcon(url);
    }
    return new Icon()
    {
      public void paintIcon(Component component, Graphics graphics, int x, int y)
      {
        // Drawing on a copy of the Graphics keeps the color and antialiasing changes from reaching
        // the caller. The copy is disposed at the end.
        Graphics g2d = graphics.create();
        g2d.setColor(Color.white);
        g2d.fillRect(x + 1, y + 1, 14, 14);
        
        g2d.setColor(Color.black);
        ((Graphics2D)g2d).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        Polygon polygon = new Polygon();
        switch (direction)
        {
        case 2: 
          polygon.addPoint(x + 4, y + 4);
          polygon.addPoint(x + 12, y + 4);
          polygon.addPoint(x + 8, y + 14);
          break;
        case 4: 
          polygon.addPoint(x + 4, y + 4);
          polygon.addPoint(x + 4, y + 12);
          polygon.addPoint(x + 14, y + 8);
          break;
        
        case 8: 
          polygon.addPoint(x + 12, y + 4);
          polygon.addPoint(x + 12, y + 12);
          polygon.addPoint(x + 2, y + 8);
          break;
        case 1: 
        default: 
          polygon.addPoint(x + 4, y + 12);
          polygon.addPoint(x + 12, y + 12);
          polygon.addPoint(x + 8, y + 2);
        }
        g2d.fillPolygon(polygon);
        g2d.dispose();
      }
      
      public int getIconWidth()
      {
        return 16;
      }
      
      public int getIconHeight()
      {
        return 16;
      }
    };
  }
  
  protected JButton createFitButton()
  {
    Action action = createFitAction();
    JButton b = new JButton(action);
    
    b.setContentAreaFilled(false);
    b.setMargin(new Insets(0, 0, 0, 0));
    
    return b;
  }
  
  protected Action createFitAction()
  {
    Icon icon = createFitIcon();
    return new FitContentAction(this, icon);
  }
  
  /**
   * Same lookup as createScrollIcon, and the fallback draws a black disc.
   */
  protected Icon createFitIcon()
  {
    URL url = ClassLoader.getSystemResource("y/view/resource/nav_fit.png");
    if (url != null) {
      return new ImageIcon(url);
    }
    return new Icon()
    {
      public void paintIcon(Component component, Graphics graphics, int x, int y)
      {
        Graphics g2d = graphics.create();
        g2d.setColor(Color.white);
        g2d.fillRect(x + 1, y + 1, 14, 14);
        
        g2d.setColor(Color.black);
        ((Graphics2D)g2d).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        g2d.fillOval(x + 2, y + 2, 12, 12);
        g2d.dispose();
      }
      
      public int getIconWidth()
      {
        return 16;
      }
      
      public int getIconHeight()
      {
        return 16;
      }
    };
  }
  
  protected JButton createZoomButton(boolean zoomIn)
  {
    Action action = createZoomAction(zoomIn);
    JButton b = new JButton(action);
    b.addMouseListener(new ButtonRepeatHandler(action, "NavigationComponent.ZoomTimerDelay", "NavigationComponent.ZoomTimerInitialDelay"));
    
    b.setContentAreaFilled(false);
    b.setMargin(new Insets(0, 0, 0, 0));
    
    return b;
  }
  
  /**
   * Zoom-out uses the reciprocal: with factor 1.1, each step multiplies the scale by about 0.909.
   * The factor is fixed when the action is built, which is why setZoomFactor rebuilds the layout.
   */
  protected Action createZoomAction(boolean zoomIn)
  {
    double zoom = getZoomFactor();
    double factor = zoomIn ? zoom : 1.0D / zoom;
    Icon icon = createZoomIcon(zoomIn);
    
    return new ZoomAction(this, factor, icon);
  }
  
  /**
   * Fallback icon draws a plus or minus sign without antialiasing.
   */
  protected Icon createZoomIcon(final boolean zoomIn)
  {
    String iconPath = "";
    if (zoomIn) {
      iconPath = "y/view/resource/nav_plus.png";
    } else {
      iconPath = "y/view/resource/nav_minus.png";
    }
    URL url = ClassLoader.getSystemResource(iconPath);
    if (url != null) {
      return new ImageIcon(url);
    }
    return new Icon()
    {
      public void paintIcon(Component component, Graphics graphics, int x, int y)
      {
        Graphics g2d = graphics.create();
        g2d.setColor(Color.white);
        g2d.fillRect(x + 1, y + 1, 14, 14);
        
        g2d.setColor(Color.black);
        if (zoomIn)
        {
          g2d.drawLine(x + 8, y + 4, x + 8, y + 12);
          g2d.drawLine(x + 4, y + 8, x + 12, y + 8);
        }
        else
        {
          g2d.drawLine(x + 4, y + 8, x + 12, y + 8);
        }
        g2d.dispose();
      }
      
      public int getIconWidth()
      {
        return 16;
      }
      
      public int getIconHeight()
      {
        return 16;
      }
    };
  }
  
  protected JSlider createZoomSlider(final byte position)
  {
    double min = getMinZoom();
    double max = getMaxZoom();
    // slider values are log10(zoom) * 100
    int minValue = (int)Math.floor(Math.log(min) / 
      Math.log(10.0D) * 100.0D);
    int maxValue = (int)Math.ceil(Math.log(max) / 
      Math.log(10.0D) * 100.0D);
    // The JSlider arguments are orientation, minimum, maximum and initial value. Orientation 1 is
    // SwingConstants.VERTICAL, and LEFT/RIGHT change it to horizontal below.
    JSlider zoomSlider = new JSlider(1, minValue, maxValue, minValue <= 1 ? 1 : minValue);
    zoomSlider.setOpaque(false);
    zoomSlider.setBackground(null);
    zoomSlider.setMajorTickSpacing(1000);
    // With 100 units per power of ten, a minor tick marks each tenfold change in zoom.
    zoomSlider.setMinorTickSpacing(100);
    zoomSlider.setSnapToTicks(false);
    zoomSlider.setOpaque(false);
    
    zoomSlider.setPaintTicks(this.sliderLabelsVisible);
    zoomSlider.setPaintLabels(this.sliderLabelsVisible);
    if (this.sliderLabelsVisible)
    {
      // Slider value 0 is zoom 1.0. The end labels show the raw min and max, although floor and
      // ceil can put the ends just past their exact logs.
      Hashtable labeltable = new Hashtable();
      labeltable.put(new Integer(0), new JLabel("1.0"));
      labeltable.put(new Integer(minValue), new JLabel(String.valueOf(min)));
      labeltable.put(new Integer(maxValue), new JLabel(String.valueOf(max)));
      zoomSlider.setLabelTable(labeltable);
    }
    if ((position == 1) || (position == 3))
    {
      zoomSlider.setOrientation(0);
      zoomSlider.setPreferredSize(new Dimension(100, (int)zoomSlider.getPreferredSize().getHeight()));
    }
    else
    {
      zoomSlider.setPreferredSize(new Dimension((int)zoomSlider.getPreferredSize().getWidth(), 100));
    }
    // Two directions of sync: this listener sets the view's zoom from the slider, and the listener
    // below moves the slider when the canvas reports a "Zoom" change.
    zoomSlider.addChangeListener(new ZoomSliderListener());
    
    ZoomPropertyListener zoomListener = new ZoomPropertyListener(zoomSlider);
    this.view.getCanvas().addPropertyChangeListener("Zoom", zoomListener);
    
    return zoomSlider;
  }
  
  public boolean isDirectionButtonsVisible()
  {
    return this.directionButtonsVisible;
  }
  
  public void setDirectionButtonsVisible(boolean visible)
  {
    // Like the other setters that change the layout, it rebuilds only when the value actually
    // changes.
    if (this.directionButtonsVisible != visible)
    {
      this.directionButtonsVisible = visible;
      
      rebuildLayout();
    }
  }
  
  public boolean isFitButtonVisible()
  {
    return this.fitButtonVisible;
  }
  
  public void setFitButtonVisible(boolean visible)
  {
    if (this.fitButtonVisible != visible)
    {
      this.fitButtonVisible = visible;
      
      rebuildLayout();
    }
  }
  
  public boolean isZoomButtonsVisible()
  {
    return this.zoomButtonsVisible;
  }
  
  public void setZoomButtonsVisible(boolean visible)
  {
    if (this.zoomButtonsVisible != visible)
    {
      this.zoomButtonsVisible = visible;
      
      rebuildLayout();
    }
  }
  
  public boolean isSliderVisible()
  {
    return this.sliderVisible;
  }
  
  public void setSliderVisible(boolean visible)
  {
    if (this.sliderVisible != visible)
    {
      this.sliderVisible = visible;
      
      rebuildLayout();
    }
  }
  
  public double getScrollStep()
  {
    return this.scrollStep;
  }
  
  public void setScrollStep(double step)
  {
    if (step != this.scrollStep)
    {
      this.scrollStep = step;
      
      rebuildLayout();
    }
  }
  
  public void setZoomFactor(double factor)
  {
    // Checked before any change is made. Zoom-out buttons rely on a factor above 1 so that its
    // reciprocal shrinks the scale.
    if (factor <= 1.0D) {
      throw new IllegalArgumentException("zoom factor must be greater than 1");
    }
    if (this.zoomFactor != factor)
    {
      this.zoomFactor = factor;
      
      rebuildLayout();
    }
  }
  
  public double getZoomFactor()
  {
    return this.zoomFactor;
  }
  
  public void setSliderLabelsVisible(boolean visible)
  {
    if (this.sliderLabelsVisible != visible)
    {
      this.sliderLabelsVisible = visible;
      
      rebuildLayout();
    }
  }
  
  public boolean isSliderLabelsVisible()
  {
    return this.sliderLabelsVisible;
  }
  
  public void setMaxZoom(double maxZoom)
  {
    if (this.maxZoom != maxZoom)
    {
      this.maxZoom = maxZoom;
      
      // An existing slider only needs a new range. Otherwise the rebuild creates a slider only if
      // sliderVisible is set.
      if (this.zoomSlider == null) {
        rebuildLayout();
      } else {
        updateSliderRange(getMinZoom(), maxZoom);
      }
    }
  }
  
  public double getMaxZoom()
  {
    return this.maxZoom;
  }
  
  public void setMinZoom(double minZoom)
  {
    if (this.minZoom != minZoom)
    {
      this.minZoom = minZoom;
      
      if (this.zoomSlider == null) {
        rebuildLayout();
      } else {
        updateSliderRange(minZoom, getMaxZoom());
      }
    }
  }
  
  public double getMinZoom()
  {
    return this.minZoom;
  }
  
  private void updateSliderRange(double min, double max)
  {
    // Same log10 times 100 mapping and rounding as createZoomSlider. Labels are replaced only when
    // they are shown.
    int minValue = (int)Math.floor(Math.log(min) / 
      Math.log(10.0D) * 100.0D);
    int maxValue = (int)Math.ceil(Math.log(max) / 
      Math.log(10.0D) * 100.0D);
    
    this.zoomSlider.setMinimum(minValue);
    this.zoomSlider.setMaximum(maxValue);
    if (this.sliderLabelsVisible)
    {
      Hashtable labeltable = new Hashtable();
      labeltable.put(new Integer(0), new JLabel("1.0"));
      labeltable.put(new Integer(minValue), new JLabel(String.valueOf(min)));
      labeltable.put(new Integer(maxValue), new JLabel(String.valueOf(max)));
      this.zoomSlider.setLabelTable(labeltable);
    }
  }
  
  public byte getPosition()
  {
    return this.position;
  }
  
  public void setPosition(byte position)
  {
    if (this.position != position)
    {
      this.position = position;
      
      rebuildLayout();
    }
  }
  
  public boolean isScaleScrollByZoom()
  {
    return this.scaleScrollByZoom;
  }
  
  public void setScaleScrollByZoom(boolean scale)
  {
    // No rebuild is needed because NavigateAction reads the flag on every step.
    this.scaleScrollByZoom = scale;
  }
  
  /**
   * Scrolls by moving the view location one scroll step in its direction. Example: step 10 at
   * scale 0.5 with scaling on moves 20 units. Any code other than 1, 4 or 8 scrolls down.
   */
  private static class NavigateAction
    extends AbstractAction
  {
    final Timer timer;
    private final byte direction;
    private final NavigationComponent navigation;
    
    public NavigateAction(NavigationComponent navigation, byte direction, Icon icon)
    {
      this.navigation = navigation;
      
      this.direction = direction;
      if (icon != null) {
        putValue("SmallIcon", icon);
      }
      switch (direction)
      {
      case 1: 
        putValue("ShortDescription", "Navigate Up");
        break;
      case 4: 
        putValue("ShortDescription", "Navigate Right");
        break;
      
      case 8: 
        putValue("ShortDescription", "Navigate Left");
        break;
      default: 
        putValue("ShortDescription", "Navigate Down");
      }
      this.timer = new Timer(30, this);
      this.timer.setRepeats(true);
      this.timer.setInitialDelay(300);
    }
    
    public void actionPerformed(ActionEvent e)
    {
      // The current location is read on each firing, so repeated firings add up.
      Point2D p = this.navigation.view.getViewLocation();
      double x = 0.0D;
      double y = 0.0D;
      double step = this.navigation.getScrollStep();
      switch (this.direction)
      {
      case 1: 
        y = -step;
        break;
      case 4: 
        x = step;
        break;
      
      case 8: 
        x = -step;
        break;
      default: 
        y = step;
      }
      if (this.navigation.scaleScrollByZoom)
      {
        x /= this.navigation.view.getCanvasScale();
        y /= this.navigation.view.getCanvasScale();
      }
      this.navigation.view.scrollTo(p.getX() + x, p.getY() + y);
      this.navigation.view.updateView();
    }
    
    public byte getDirection()
    {
      return this.direction;
    }
    
    public Timer getTimer()
    {
      return this.timer;
    }
  }
  
  /**
   * Multiplies the current canvas scale by a fixed factor and clamps the result to the component's
   * min and max zoom. Example: scale 14 with factor 1.1 gives 15.4, which is clamped to 15.
   */
  private static class ZoomAction
    extends AbstractAction
  {
    final Timer timer;
    private final double factor;
    private final NavigationComponent navigation;
    
    public ZoomAction(NavigationComponent navigation, double factor, Icon icon)
    {
      this.navigation = navigation;
      
      this.factor = factor;
      if (icon != null) {
        putValue("SmallIcon", icon);
      }
      // Zero or a negative factor is rejected, since multiplying by it would not give a valid
      // scale.
      if (factor <= 0.0D) {
        throw new IllegalArgumentException("Zoom factor must be greater than 0. Factors between 0 and 1 will cause a zoom out, a factor greater than 1 will lead to a zoom in..");
      }
      if (factor > 1.0D) {
        putValue("ShortDescription", "Zoom In");
      } else {
        putValue("ShortDescription", "Zoom Out");
      }
      this.timer = new Timer(60, this);
      this.timer.setInitialDelay(300);
    }
    
    public void actionPerformed(ActionEvent e)
    {
      double zoom = this.navigation.view.getCanvasScale() * this.factor;
      double max = this.navigation.getMaxZoom();
      if (zoom > max) {
        zoom = max;
      }
      double min = this.navigation.getMinZoom();
      if (zoom < min) {
        zoom = min;
      }
      this.navigation.view.setCanvasScale(zoom);
      this.navigation.view.updateView();
    }
  }
  
  /**
   * Toggles fit-content. The first action saves the scale and view center, then fits. The next
   * action zooms back to the saved state. Any "Zoom", "ViewPoint" or "Bounds" change from the
   * canvas view outside its own actionPerformed clears fitActive, so the next press fits again
   * instead of restoring an outdated state.
   */
  private static class FitContentAction
    extends AbstractAction
    implements PropertyChangeListener
  {
    private boolean fitActive;
    private double savedZoom;
    private Point2D savedViewPoint;
    private boolean updating;
    private boolean animate;
    private final NavigationComponent navigation;
    
    public FitContentAction(NavigationComponent navigation, Icon icon)
    {
      this.navigation = navigation;
      if (icon != null) {
        putValue("SmallIcon", icon);
      }
      putValue("ShortDescription", "Toggle Fit Content");
      
      navigation.view.getCanvasView().addPropertyChangeListener(this);
    }
    
    public void actionPerformed(ActionEvent event)
    {
      this.updating = true;
      // The client property is read on each press. If it is absent, the previous animate value is
      // kept, which starts as false.
      Object o = this.navigation.getClientProperty("NavigationComponent.AnimateFitContent");
      if (o != null) {
        this.animate = "True".equalsIgnoreCase(String.valueOf(o));
      }
      if (this.fitActive)
      {
        // restore the zoom and view point saved before fitting
        this.navigation.view.zoomTo(this.savedZoom, new Point2D.Double(this.savedViewPoint.getX(), this.savedViewPoint.getY()), this.animate);
        
        this.fitActive = false;
        this.navigation.view.updateView();
      }
      else
      {
        this.fitActive = true;
        // Saved only when fitting starts, so the restore branch always has a state saved by an
        // earlier press.
        this.savedZoom = this.navigation.view.getCanvasScale();
        this.savedViewPoint = this.navigation.view.getViewCenter();
        this.navigation.view.fitContent(this.animate);
        this.navigation.view.updateView();
      }
      this.updating = false;
    }
    
    public void propertyChange(PropertyChangeEvent event)
    {
      String name = event.getPropertyName();
      if (("Zoom".equals(name)) || ("ViewPoint".equals(name)) || ("Bounds".equals(name))) {
        // Changes made by this action's own zoomTo or fitContent happen while updating is true, so
        // they do not end the fit state.
        if (!this.updating) {
          this.fitActive = false;
        }
      }
    }
  }
  
  /**
   * Turns the slider value into a zoom of 10 to the power value/100. Example: 50 gives about 3.16.
   */
  private class ZoomSliderListener
    implements ChangeListener
  {
    public void stateChanged(ChangeEvent event)
    {
      if (!NavigationComponent.this.updatingSlider)
      {
        NavigationComponent.this.updatingSlider = true;
        JSlider s = (JSlider)event.getSource();
        double zoom = Math.pow(10.0D, s.getValue() / 100.0D);
        NavigationComponent.this.view.setCanvasScale(zoom);
        NavigationComponent.this.view.updateView();
        NavigationComponent.this.updatingSlider = false;
      }
    }
  }
  
  /**
   * Turns a new canvas zoom into slider units and clamps it to the slider range. Values inside the
   * range are truncated toward zero. Example: zoom 2.0 gives 30.1, so the slider is set to 30.
   */
  private class ZoomPropertyListener
    implements PropertyChangeListener
  {
    private final JSlider slider;
    
    public ZoomPropertyListener(JSlider slider)
    {
      this.slider = slider;
    }
    
    public void propertyChange(PropertyChangeEvent event)
    {
      if ("Zoom".equals(event.getPropertyName()))
      {
        double newZoom = ((Double)event.getNewValue()).doubleValue();
        double newValue = Math.log(newZoom) / 
          Math.log(10.0D) * 100.0D;
        // Without this guard, setValue would make the slider listener set the scale back to
        // 10^(30/100), about 1.995, instead of the exact 2.0.
        if (!NavigationComponent.this.updatingSlider)
        {
          NavigationComponent.this.updatingSlider = true;
          if (newValue < this.slider.getMaximum()) {
            if (newValue > this.slider.getMinimum()) {
              this.slider.setValue((int)newValue);
            } else {
              this.slider.setValue(this.slider.getMinimum());
            }
          } else {
            this.slider.setValue(this.slider.getMaximum());
          }
          
          NavigationComponent.this.updatingSlider = false;
        }
      }
    }
  }
  
  /**
   * While the mouse is held, the timer fires the action after the initial delay and then at each
   * repeat delay. Release stops it.
   */
  private class ButtonRepeatHandler
    implements MouseListener
  {
    Timer repeatTimer;
    private final Action action;
    private final String delayKey;
    private final String initialDelayKey;
    private final int repeatDelay = 60;
    private final int initialDelay = 300;
    
    public ButtonRepeatHandler(Action action)
    {
      // No keys are given, so the timer keeps its 60 ms repeat and 300 ms initial delays.
      this(action, null, null);
    }
    
    public ButtonRepeatHandler(Action action, String delayKey, String initialDelayKey)
    {
      this.action = action;
      this.delayKey = delayKey;
      this.initialDelayKey = initialDelayKey;
      
      this.repeatTimer = new Timer(60, action);
      this.repeatTimer.setInitialDelay(300);
    }
    
    public void mouseEntered(MouseEvent e) {}
    
    public void mouseExited(MouseEvent e) {}
    
    public void mousePressed(MouseEvent e)
    {
      // A blank or missing key, or a client property value that is not a Number, leaves the
      // timer's previous delay in place.
      if ((this.delayKey != null) && (this.delayKey.trim().length() > 0))
      {
        Object value = NavigationComponent.this.getClientProperty(this.delayKey);
        if ((value != null) && ((value instanceof Number))) {
          this.repeatTimer.setDelay(((Number)value).intValue());
        }
      }
      if ((this.initialDelayKey != null) && (this.initialDelayKey.trim().length() > 0))
      {
        Object value = NavigationComponent.this.getClientProperty(this.initialDelayKey);
        if ((value != null) && ((value instanceof Number))) {
          this.repeatTimer.setInitialDelay(((Number)value).intValue());
        }
      }
      this.repeatTimer.start();
    }
    
    public void mouseClicked(MouseEvent e)
    {
      // A click on a component that does not already carry the action runs it once with a null
      // event. A press held past the initial delay also repeats through the timer.
      if ((e.getSource() instanceof JButton) && (((JButton)e.getSource()).getAction() == this.action)) {
        return;
      }
      this.action.actionPerformed(null);
    }
    
    public void mouseReleased(MouseEvent e)
    {
      this.repeatTimer.stop();
    }
  }
}
