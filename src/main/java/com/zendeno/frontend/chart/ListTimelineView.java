package com.zendeno.frontend.chart;

import com.zendeno.core.timeline.NamedBuffer;
import com.zendeno.core.timeline.ThreadSeries;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendView;
import com.nortatec.view.RowHeader;
import com.nortatec.view.ScrollPane;
import com.nortatec.view.ScrollViewport;
import com.ui.widgets.FillLayeredPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Timeline chart whose rows are the elements of a list model, one fixed-height row per element.
 */
public abstract class ListTimelineView<F extends FrontendView> extends ChartPanel<F> implements ListDataListener
{
  public static final Color STRIPE_COLOR = new Color(210, 210, 210);

  private static final Color SEPARATOR_COLOR = new Color(64, 64, 64);
  private static final Color EMPTY_SEPARATOR_COLOR = LIGHT_GRID_COLOR;

  /**
   * Maximum fraction of the view width that can be used by the labels: 0.33 = 33%
   */
  private static final double MAX_WIDTH_RATIO = 0.33;

  private ListModel model;
  private int unitIncrement;
  private int blockIncrement;
  private Rectangle2D cellRect;
  private JPanel overlayPanel;
  private JLabel headerLabel;


  protected ListTimelineView(ChartPanel2<F, ?> holder, ListModel model)
  {
    super(holder);
    this.model = model;
    // The view registers itself on the model; the listener callbacks below do nothing.
    model.addListDataListener(this);

    cellRect = new Rectangle2D.Double();
  }


  protected abstract int getRowHeight();

  protected boolean isZoomable()
  {
    return true;
  }

  protected int getInitialSpan()
  {
    return 0;
  }

  protected int getMaxLabelDigits()
  {
    return getBaseExponent() + 3;
  }

  protected int getLeftPadding()
  {
    return 5;
  }

  protected int getRightPadding()
  {
    return 10;
  }

  protected abstract boolean isStriped();

  protected abstract boolean isShowingSeparators();

  protected abstract void paintItem(Graphics2D g, NamedBuffer item, int startTime, int endTime);


  /**
   * Whether there is anything to show in the rows.
   */
  protected boolean hasData()
  {
    return true;
  }


  /**
   * Width of the row labels when no label asks for more.
   */
  protected int getDefaultWidth()
  {
    return 100;
  }


  /**
   * Height of the top left corner above the row labels.
   */
  protected int getTotalHeight()
  {
    return getHeaderHeight();
  }


  protected int getHeaderHeight()
  {
    return getFormatter().getHeight();
  }


  /**
   * The time that x position 0 of the chart stands for.
   */
  public int getOffsetX()
  {
    return 0;
  }


  protected double getMillisPerPixel()
  {
    return getScale();
  }


  /**
   * Builds the chart; subclasses call this from their constructor once their fields are set.
   */
  protected void initLayout()
  {
    headerLabel = new JLabel();
    initHeader();
    init();
  }


  protected void initHeader()
  {
  }


  protected void setHeaderTitle(String title)
  {
    headerLabel.setText(title);
  }


  @Override
  protected JComponent createLegendComponent(int vertical, int horizontal)
  {
    if (vertical == TOP && horizontal == LEFT && headerLabel != null)
    {
      JPanel corner = new JPanel(new BorderLayout());
      corner.setBackground(Color.white);
      corner.add(headerLabel, BorderLayout.WEST);
      corner.setPreferredSize(new java.awt.Dimension(getDefaultWidth(), getTotalHeight()));
      return corner;
    }
    return super.createLegendComponent(vertical, horizontal);
  }


  /**
   * Adds a legend line to an HTML export.
   */
  protected void writeRow(String label, Color color, PrintWriter out, File file)
  {
    writeLegendEntry(label, color, out, file);
  }


  /**
   * A transparent panel above the chart where components can be placed in chart coordinates.
   */
  public JPanel getOverlayPanel()
  {
    return overlayPanel;
  }


  @Override
  protected void layoutComponents()
  {
    super.layoutComponents();
    // The scroll pane and the overlay fill the same layered pane, so that overlay components use
    // the coordinates of the scroll pane.
    remove(getGraph());
    overlayPanel = new JPanel(null);
    overlayPanel.setOpaque(false);
    FillLayeredPane layers = new FillLayeredPane();
    layers.add(getGraph(), JLayeredPane.DEFAULT_LAYER);
    layers.add(overlayPanel, JLayeredPane.PALETTE_LAYER);
    add(layers, BorderLayout.CENTER);
  }


  public void contentsChanged(ListDataEvent e) { }

  public void intervalAdded(ListDataEvent e) { }

  public void intervalRemoved(ListDataEvent e) { }


  @Override
  public int blockIncrement(int direction)
  {
    return (direction == SwingConstants.VERTICAL) ? blockIncrement : super.blockIncrement(direction);
  }


  @Override
  public int unitIncrement(int direction)
  {
    return (direction == SwingConstants.VERTICAL) ? unitIncrement : super.unitIncrement(direction);
  }


  /**
   * Scroll a row into view.
   */
  public void positionRow(int row)
  {
    int rowHeight = getRowHeight();

    ScrollPane scrollPane = getGraph();
    // Converts the row's content position to a position relative to the current vertical scroll
    // value.
    int y = row * rowHeight - scrollPane.getVerticalValue();

    ScrollViewport viewport = scrollPane.getViewport();
    viewport.scrollRectToVisible(new Rectangle(0, y, viewport.getWidth(), rowHeight));
  }


  public void refreshLayout()
  {
    updateBounds();
    updateScrollSizes();
    updateSizes();
  }


  private void updateBounds()
  {
    getGraph().updateScrollBars();
  }


  private void updateSizes()
  {
    refreshView();
  }


  private void setScrollHeight(int height)
  {
    setViewHeight(height);
  }


  /**
   * The latest time with data.
   */
  protected int getMaxCount()
  {
    return getTotalSpan();
  }


  private void paintBookmarks(Graphics2D g, int startTime, int endTime, int rowHeight)
  {
    paintBoundaryLines(g, startTime, endTime, rowHeight);
  }


  private void paintRowContent(Graphics2D g, int startTime, int endTime, int rowHeight)
  {
    paintSelectionLayer(g, startTime, endTime, rowHeight);
  }


  public ListModel getModel()
  {
    return model;
  }


  public NamedBuffer getItem(int idx)
  {
    // Elements are cast to ThreadSeries, so the model must hold only that type.
    return (ThreadSeries)model.getElementAt(idx);
  }


  /**
   * Get the index of the row under the point, or -1 if there's no row there.
   */
  public int rowAt(Point point)
  {
    ScrollPane scrollPane = getGraph();
    int rowHeight = getRowHeight();
    // Rows are found by integer division of the scrolled y by the row height; no check is made for
    // negative rows.
    int row = (point.y + scrollPane.getVerticalValue()) / rowHeight;

    // check if there's a row at this point
    if (model.getSize() <= row) return -1;

    return row;
  }


  /**
   * Return the GraphCanvas to use for displaying the timeline graphics.
   */
  @Override
  protected GraphCanvas createModel()
  {
    return new ListItemRenderer(this);
  }


  @Override
  protected int computeLabelWidth()
  {
    Graphics g = getGraphics();
    try
    {
      FontMetrics fontMetrics = g.getFontMetrics();

      double maxWidth = 0d;
      for (int i = 0, n = model.getSize(); i < n; i++)
      {
        NamedBuffer buffer = (NamedBuffer)model.getElementAt(i);
        Rectangle2D bounds = fontMetrics.getStringBounds(buffer.getName(), g);
        maxWidth = Math.max(maxWidth, bounds.getWidth());
      }
      maxWidth = Math.max(maxWidth, getDefaultWidth());

      if (!FrontendApplication.getInstance().isExportMode())
      {
        // Outside export mode labels are capped at a third of the view width, e.g. 300 pixels for
        // a 900 pixel view.
        maxWidth = Math.min(maxWidth, getSize().width * MAX_WIDTH_RATIO);
      }
      return (int)maxWidth;
    }
    finally
    {
      // The graphics obtained here is disposed even when measuring throws.
      g.dispose();
    }
  }


  protected int firstVisibleRow(Rectangle bounds)
  {
    int rowHeight = getRowHeight();
    return Math.max(bounds.y / rowHeight, 0);
  }


  protected int lastVisibleRow(Rectangle bounds)
  {
    int rowHeight = getRowHeight();

    // exclusive end index, including one spare row below the visible area
    return (bounds.y + bounds.height) / rowHeight + 2;
  }


  @Override
  protected void paintContent(Graphics2D g, int startTime, int endTime)
  {
    Rectangle bounds = g.getClipBounds();
    int width = bounds.width;
    int x = bounds.x;
    int rowHeight = getRowHeight();

    int firstRow = firstVisibleRow(bounds);
    int lastRow = lastVisibleRow(bounds);

    // the items are painted no further than getMaxCount()
    int itemEndTime = Math.min(endTime, getMaxCount());

    for (int i = firstRow; i < lastRow; i++)
    {
      // Each row paints in local coordinates with its top at y 0; the translation is undone at the
      // end of the loop.
      g.translate(0, i * rowHeight);

      // Rows past the model size are still painted as empty rows with the inactive separator
      // color.
      boolean isValidRow = i < model.getSize();
      NamedBuffer buffer = isValidRow ? (NamedBuffer)model.getElementAt(i) : null;
      paintRow(g, i, width, x, startTime, endTime, isValidRow, buffer != null && buffer.isSelected());

      if (buffer != null && hasData()) paintItem(g, buffer, startTime, itemEndTime);

      if (getContext().getBookmarkManager() != null)
      {
        paintBookmarks(g, startTime, endTime, rowHeight);
      }
      
      g.translate(0, -i * rowHeight);
    }

    super.paintContent(g, startTime, endTime);
  }


  protected void paintRow(Graphics2D g, int idx, int width, int x, int translation, int endTime, boolean isValidRow, boolean rowIsSelected)
  {
    int rowHeight = getRowHeight();

    if (rowIsSelected)
    {
      // select row background
      fillRowBackground(x, width, rowHeight, g, UIManager.getColor("List.selectionBackground"));
    }
    else if (isStriped() && idx % 2 == 1)
    {
      // striped row background
      fillRowBackground(x, width, rowHeight, g, STRIPE_COLOR);
    }

    // only draw content if not selected
    if (!rowIsSelected)
    {
      paintRowContent(g, translation, endTime, rowHeight);
    }

    if (isShowingSeparators())
    {
      // separator between rows
      int y2 = rowHeight - 2;

      Color color = g.getColor();
      g.setColor(isValidRow ? SEPARATOR_COLOR : EMPTY_SEPARATOR_COLOR);

      Line2D line = getSelectionLine();
      line.setLine(x, y2, x + width, y2);
      g.draw(line);

      g.setColor(color);
    }
  }


  private void fillRowBackground(int x, int width, int rowHeight, Graphics2D g, Color color)
  {
    cellRect.setRect(x, 0D, width, rowHeight);

    Color previousColor = g.getColor();
    g.setColor(color);

    g.fill(cellRect);

    g.setColor(previousColor);
  }


  @Override
  protected void onHover(Point point)
  {
    String statusText = null;
    String position = formatHoverLabel(point);
    if (position != null) statusText = "time: " + position;
    
    getFrontend().getStatusBar().setText(statusText);
  }


  private void updateScrollSizes()
  {
    int rowHeight = getRowHeight();
    // The scrollable height covers every model row, e.g. 50 rows of 18 pixels give 900.
    setScrollHeight(model.getSize() * rowHeight);

    // unit scrolling moves the view by one row
    unitIncrement = rowHeight;

    // block scrolling moves the view by 10 rows
    blockIncrement = unitIncrement * 10;
  }
}
