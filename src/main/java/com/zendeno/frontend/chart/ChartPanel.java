/*
 * Abstract chart view that draws grid lines, minor ticks, bookmark lines and selected time
 * intervals over a scrollable graph whose painter the subclass supplies through createModel. When
 * the context's interval mode is not NONE, the viewport's mouse events build a selection. Press
 * records the start x and scroll offset, drag tracks the current x and scrolls it into view, and
 * release converts both ends to time and adds a merged interval. Scroll changes during a drag
 * shift the stored x positions. The context's renderer is enabled exactly when addInterval,
 * clearIntervals or setIntervals leave intervals stored.
 */
package com.zendeno.frontend.chart;

import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.frontend.FrontendView;
import com.nortatec.view.RowHeader;
import com.nortatec.view.ScrollListener;
import com.nortatec.view.ScrollPane;
import com.nortatec.view.ScrollViewport;
import com.nortatec.view.SizedPainter;
import com.ui.widgets.BorderedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class ChartPanel<Window extends FrontendView> extends GraphComponent<Window> {
  protected static final int SELECTION_OFFSET = 5;
  /**
   * Each fill colour is XOR-ed with white, so painting black in XOR mode over a white background
   * yields the intended light green; ACTIVE is used for stored intervals and INTERVAL for the drag
   * preview.
   */
  private static final Color INTERVAL_XOR_COLOR = new Color(new Color(196, 255, 196).getRGB() ^ Color.WHITE.getRGB());
  private static final Color ACTIVE_XOR_COLOR = new Color(new Color(128, 255, 128).getRGB() ^ Color.WHITE.getRGB());

  private JLabel label;
  private JPanel labelPanel;
  /**
   * Viewport x positions in pixels; dragStartOffset is the horizontal scroll value they were
   * measured against.
   */
  private int dragStartX;
  private int dragCurrentX;
  private int dragStartOffset;
  /**
   * Set on the first drag event, not on press, and cleared on release.
   */
  private boolean dragging;
  /**
   * Interval ends are in time units from xToTime; addInterval folds overlapping ranges together.
   */
  private List<IntRange> intervals = new ArrayList<IntRange>();
  private JButton clearButton;

  /**
   * One Line2D reused by every line-drawing step and exposed to subclasses, so its coordinates are
   * overwritten on each paint.
   */
  private Line2D selectionLine = new Line2D.Double();

  protected ChartPanel(ChartPanel2<Window, ?> owner) {
    super(owner);
  }

  protected abstract GraphCanvas createModel();

  protected abstract int getLeftPadding();

  protected abstract int getRightPadding();

  /**
   * Width of the labels in the row header; charts without a row header need none.
   */
  protected int computeLabelWidth() {
    return 0;
  }

  protected void paintSelectionLayer(Graphics2D g, int clipX, int clipWidth, int height) {
    boolean majorTicks = hasMajorTicks();
    boolean minorTicks = hasMinorTicks();
    // Negative clip values skip the grid entirely.
    if((majorTicks || minorTicks) && clipX > -1 && clipWidth > -1) {
      paintSelection(g, clipX, clipWidth, minorTicks, height);
    }
  }

  protected void paintBoundaryLines(Graphics2D g, int clipX, int clipWidth, int height) {
    if(isEntireView() && clipX > -1 && clipWidth > -1) {
      // Elements are read as EdgeStyle, as the BookmarkManager contract states for this raw list.
      List<EdgeStyle> styles = getContext().getBookmarkManager().bookmarksInRange(clipX, clipWidth);
      double scale = getScale();
      for(EdgeStyle style : styles) {
        // Bookmark time is shifted by the time offset and divided by scale; e.g. index 5000,
        // offset 1000, scale 20 gives x = 200.
        int x = (int) ((style.getIndex() - getTimeOffset()) / scale);
        selectionLine.setLine(x, 0, x, height);
        // Colour and stroke are saved and restored per bookmark, so each bookmark's style doesn't
        // leak into later painting.
        Color prevColor = g.getColor();
        Stroke prevStroke = g.getStroke();
        g.setColor(style.getColor());
        g.setStroke(style.getStroke());
        g.draw(selectionLine);
        g.setColor(prevColor);
        g.setStroke(prevStroke);
      }
    }
  }

  @Override
  protected void createComponents() {
    // Created first so it already exists when createLegendComponent adds it to labelPanel.
    label = new JLabel();
    super.createComponents();
    if(hasIntervalMode()) {
      clearButton = createToolButton(getContext().getRenderer(), BUTTON_SIZE);
    }
  }

  @Override
  protected void addListeners() {
    super.addListeners();
    RowHeader rowHeader = getGraph().getRowHeader();
    // Charts without a row header return null here.
    if(rowHeader != null) {
      rowHeader.addMouseListener(getContext().getSecondaryMouseListener());
    }
    if(hasIntervalMode()) {
      final ScrollPane scrollPane = getGraph();
      scrollPane.getViewport().installDragHandler();
      scrollPane.addScrollListener(new ScrollListener() {
        public void scrollChanged(ScrollPane source) {
          // scrolling only matters while dragging
          if(dragging) {
            onScrollChanged(source.getHorizontalValue());
          }
        }
      });
      ScrollViewport viewport = scrollPane.getViewport();
      viewport.addMouseMotionListener(new MouseMotionAdapter() {
        @Override
        public void mouseDragged(MouseEvent e) {
          int prevX;
          // On the first drag event the previous point is the press point; setDragging(true)
          // discards old intervals in SINGLE_INTERVAL mode and repaints.
          if(!dragging) {
            prevX = dragStartX;
            setDragging(true);
            dragging = true;
          }
          else {
            prevX = dragCurrentX;
          }
          dragCurrentX = e.getX();
          // Keeps the span from the previous to the current x visible, so dragging past an edge
          // scrolls the view; that scroll then reaches onScrollChanged.
          scrollSelectionIntoView(prevX, dragCurrentX);
        }
      });
      viewport.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          onChartClicked(e);
        }

        @Override
        public void mousePressed(MouseEvent e) {
          // A press alone starts nothing; a click without motion leaves dragging false, so release
          // adds no interval.
          dragStartX = e.getX();
          dragStartOffset = getGraph().getHorizontalValue();
        }
        
        @Override
        public void mouseReleased(MouseEvent e) {
          if(dragging) {
            // Both pixel ends are converted to time before the drag state is reset and the
            // viewport refreshed.
            addInterval(xToTime(dragStartX), xToTime(dragCurrentX));
            dragStartX = 0;
            dragCurrentX = 0;
            dragging = false;
            getGraph().getViewport().refresh();
          }
        }
      });
    }
  }

  protected void onChartClicked(MouseEvent event) {
  }

  /**
   * Only SINGLE_INTERVAL mode discards intervals here; addInterval passes false because it
   * refreshes the graph itself.
   */
  private void setDragging(boolean repaint) {
    if(getIntervalMode() == AbstractGraphPanel.IntervalMode.SINGLE_INTERVAL) {
      clearIntervals();
      if(repaint) {
        getGraph().refreshAll();
      }
    }
  }

  @Override
  public AbstractGraphPanel getContext() {
    return (AbstractGraphPanel) super.getContext();
  }

  /**
   * Ends are normalised first, e.g. (80, 30) becomes IntRange(30, 80). Each stored range that
   * overlaps the new one is folded into it through include and removed, then the combined range is
   * added.
   */
  public void addInterval(int start, int end) {
    setDragging(false);
    IntRange r;
    if(start < end) {
      r = new IntRange(start, end);
    }
    else {
      r = new IntRange(end, start);
    }
    // Removing through the iterator avoids a ConcurrentModificationException while scanning the
    // list.
    for(Iterator it = intervals.iterator(); it.hasNext();) {
      IntRange range = (IntRange) it.next();
      if(r.overlaps(range)) {
        r.include(range);
        it.remove();
      }
    }
    intervals.add(r);
    getGraph().refreshAll();
    getContext().getRenderer().setEnabled(true);
  }

  private void onScrollChanged(int newValue) {
    // correct selection 
    int delta = newValue - dragStartOffset;
    dragStartX -= delta;
    dragCurrentX -= delta;
    dragStartOffset = newValue;
    // The follow-up scroll runs after the current scroll event has been handled.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        scrollSelectionIntoView(dragStartX, dragCurrentX);
      }
    });
  }

  private void scrollSelectionIntoView(int fromX, int toX) {
    ScrollViewport viewport = getGraph().getViewport();
    // Padded by one pixel on each side over the full height; from 120 to 80 gives x 79 and width
    // 42.
    Rectangle rect = new Rectangle(Math.min(fromX, toX) - 1, 0, Math.abs(toX - fromX) + 2, viewport.getHeight());
    viewport.scrollRectToVisible(rect);
  }

  @Override
  protected SizedPainter createGraphModel() {
    return createModel();
  }

  @Override
  protected JComponent createLegendComponent(int row, int cellCol) {
    // Cell (1, 2) holds the text label set through setLabelText; cells (3, 2) and (1, 4) get
    // bordered panels.
    if(row == 1 && cellCol == 2) {
      labelPanel = new JPanel(new BorderLayout());
      labelPanel.setBackground(Color.white);
      labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 16));
      labelPanel.add(label, BorderLayout.WEST);
      return labelPanel;
    }
    else if(row == 3 && cellCol == 2) {
      return new BorderedPanel(true, false, false, true);
    }
    else if(row == 1 && cellCol == 4) {
      return new BorderedPanel(false, true, true, false);
    }
    else {
      return super.createLegendComponent(row, cellCol);
    }
  }

  protected void setLabelText(String text) {
    label.setText(text);
  }

  protected Line2D getSelectionLine() {
    return selectionLine;
  }

  private void paintSelection(Graphics2D g, int clipX, int clipWidth, boolean showMinorTicks, int height) {
    int tickSpacing = getTickSpacing();
    if(tickSpacing == 0) {
      return;
    }

    // Starts at clipX rounded down to a tick multiple, so the grid line left of the clip is drawn
    // too; clipX 130 with spacing 50 starts at 100. The tickSpacing check above prevents a modulo
    // by zero.
    for(int x = clipX - clipX % tickSpacing; x <= clipWidth; x += tickSpacing) {
      double scale = getScale();
      int offset = (int) (x / scale);
      Color pc = g.getColor();
      g.setColor(GRID_COLOR);
      selectionLine.setLine(offset, 0, offset, height);
      g.draw(selectionLine);
      if(showMinorTicks) {
        paintTicks(g, offset, height);
      }
      // Also restores the colour that paintTicks changed.
      g.setColor(pc);
    }
  }

  private void paintTicks(Graphics2D g, int offset, int height) {
    int tickSpacing = getTickSpacing();
    int minorTickSpacing = getMinorTickSpacing();

    if(usesNumberLabels() || minorTickSpacing == 0) {
      return;
    }
    g.setColor(LIGHT_GRID_COLOR);
    double scale = getScale();
    // Minor ticks narrower than 5 pixels are skipped; spacing 10 at scale 4 gives 2.5 pixels and
    // draws nothing.
    if(minorTickSpacing / scale < 5) {
      // cancel for small width per minor tick
      return;
    }
    // Minor lines fill the gap after each major line, e.g. spacing 10 inside 50 at scale 1 draws
    // at offset + 10, 20, 30 and 40.
    for(int dx = minorTickSpacing; dx < tickSpacing; dx += minorTickSpacing) {
      int xMinor = offset + (int) (dx / scale);
      selectionLine.setLine(xMinor, 0, xMinor, height);
      g.draw(selectionLine);
    }
  }

  public void clearIntervals() {
    // Doesn't repaint; setDragging refreshes when asked, other callers must refresh.
    intervals.clear();
    getContext().getRenderer().setEnabled(false);
  }

  public JButton getClearButton() {
    return clearButton;
  }

  public List<IntRange> getIntervals() {
    // Returns the live list, so changes made through it don't update the renderer's enabled state.
    return intervals;
  }

  public void setIntervals(List<IntRange> intervals) {
    // Keeps the given list itself rather than copying it.
    this.intervals = intervals;
    getContext().getRenderer().setEnabled(intervals.size() > 0);
  }

  public void addIntervalFromStart(int start) {
    // Adds the range from time 0 to the time at x, only when that time is positive.
    if(xToTime(start) > 0) {
      addInterval(0, xToTime(start));
    }
  }

  public void addIntervalToEnd(int start) {
    int x1 = xToTime(start);
    int x2 = getTotalSpan();
    // Adds the range from the time at x to the total span, only when x lies before the span's end.
    if(x1 < x2) {
      addInterval(x1, x2);
    }
  }

  private boolean hasIntervalMode() {
    return getIntervalMode() != AbstractGraphPanel.IntervalMode.NONE;
  }

  private AbstractGraphPanel.IntervalMode getIntervalMode() {
    return getContext().getIntervalMode();
  }

  @Override
  protected Box createToolbar() {
    Box box = super.createToolbar();
    if(clearButton != null) {
      box.add(Box.createHorizontalStrut(5));
      box.add(clearButton);
    }
    return box;
  }

  @Override
  protected void paintContent(Graphics2D g, int mappedClipX, int scaledClipWidth) {
    if(hasIntervalMode()) {
      paintIntervals(g, mappedClipX, scaledClipWidth);
    }
  }

  private void paintIntervals(Graphics2D g, int clipX, int clipWidth) {
    double scale = getScale();
    for(IntRange range : intervals) {
      // A range is painted only when it reaches into [clipX, clipWidth]; range 2000 to 5000 at
      // scale 10 fills pixels 200 to 500.
      if(range.getMin() <= clipWidth && range.getMax() >= clipX) {
        int x1 = (int) (range.getMin() / scale);
        int x2 = (int) (range.getMax() / scale);
        g.setColor(Color.BLACK);
        g.setXORMode(ACTIVE_XOR_COLOR);
        g.fillRect(x1, 0, x2 - x1, getViewHeight());
      }
    }

    if(dragging) {
      g.setColor(Color.BLACK);
      g.setXORMode(INTERVAL_XOR_COLOR);
      int x1 = (int) (xToTime(dragStartX) / scale);
      int x2 = (int) (xToTime(dragCurrentX) / scale);
      // Min and abs handle drags that move left of the press point.
      g.fillRect(Math.min(x1, x2), 0, Math.abs(x2 - x1), getViewHeight());
    }
  }

}
