/*
 * Paints a horizontal time axis and gives tooltips for it, all driven by the scale, units, modes
 * and bookmark manager of the GraphComponent it is given. paintTo clears the clip area to white,
 * then passes drawTicks the start and end values that the timeline derives from the clip bounds,
 * which it treats as times. drawTicks walks the major ticks, calling drawMinorTicks and
 * drawTickLabel for each, then draws bookmark markers once. Labels come from formatTime, which
 * writes counted seconds, a clock form or a value with a unit.
 */
package com.zendeno.frontend.chart;

import com.zendeno.core.heapdump.EdgeStyle;
import com.nortatec.view.BufferedComponent;
import com.nortatec.view.SizedPainter;
import com.nortatec.view.TooltipProvider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.Iterator;

import javax.swing.JLabel;

public class TimeRuler implements SizedPainter, TooltipProvider
{
  /**
   * Length of the major tick marks.
   */
  private static final int TICK_LENGTH = 8;

  /**
   * Length of the minor tick marks.
   */
  private static final int MINOR_TICK_LENGTH = 3;

  /**
   * Color of the grid lines.
   */
  private static final Color TICK_COLOR = GraphComponent.GRID_COLOR;

  private GraphComponent timeline;

  /**
   * The view height. Depends on the default component font.
   */
  private int height;


  public TimeRuler(GraphComponent timeline)
  {
    this.timeline = timeline;
    // The height fits one line of label text below a major tick. The next line always adds
    // something: a height of 23 becomes 24, and 24 becomes 28, because a remainder of zero still
    // adds four.
    height = new JLabel(" ").getPreferredSize().height + TICK_LENGTH;

    // raise to the next multiple of four
    height += 4 - height % 4;
  }


  /**
   * Return the preferred height of this view.
   */
  public int getHeight()
  {
    return height;
  }


  public String getTooltipText(Point point)
  {
    BookmarkManager bookmarkManager = timeline.getContext().getBookmarkManager();
    // Returns null when there is no bookmark manager. Otherwise point.x is handed over as it is.
    return (bookmarkManager == null) ? null : bookmarkManager.bookmarkTextAt(point.x);
  }


  public void paintTo(BufferedComponent component, Graphics2D g)
  {
    // Everything below is drawn 35 pixels to the right. The clip bounds are read after the shift,
    // so the white fill covers the shifted clip.
    g.translate(35, 0);

    Rectangle clipBounds = g.getClipBounds();
    // The colour is saved and restored so that the ticks are drawn in the caller's colour, not
    // white.
    Color color = g.getColor();
    g.setColor(Color.white);
    g.fill(clipBounds);
    g.setColor(color);

    drawTicks(g, timeline.getStartPixel(clipBounds, true), timeline.getEndPixel(clipBounds, true));
  }


  public Dimension getPreferredContentSize()
  {
    // Only the height follows the font; the width is fixed.
    return new Dimension(100, height);
  }


  /**
   * Format a time value as a string.
   *
   * @param time         the time value (in the time unit which is currently active in the timeline) to format
   * @param maxDecimals  limits the number of decimals shown
   * @return  the formatted string
   */
  protected String formatTime(int time, int maxDecimals)
  {
    StringBuffer buffer = new StringBuffer();
    // Exactly one of three label forms is used, checked in this order.
    if (timeline.usesNumberLabels())
    {
      // Rounds to the nearest thousand before adding one, so 0 gives "1" and 1499 gives "2".
      long offsetSeconds = Math.round(time / 1000d);

      // make the start of the timeline second "1" (not "0")
      offsetSeconds++;

      buffer.append(offsetSeconds);
    }
    else if (timeline.isClockMode())
    {
      // This is a digit position, not a time. drawTickLabel passes zero decimals, so it equals
      // getLabelDigits().
      int startTime = timeline.getLabelDigits() - maxDecimals;
      appendClockTime(buffer, time, startTime);
    }
    else
    {
      appendUnitTime(buffer, time, maxDecimals);
    }

    return buffer.toString();
  }


  private void appendClockTime(StringBuffer buffer, int time, int startTime)
  {
    // With units of 60000, 1000 and 1, time 83456 splits into 1 minute, then 23456, then 23
    // seconds, then 456. The 1l forces long multiplication before the subtraction.
    int minutes = (int)(time / timeline.getXLargeUnit());
    int minuteSeconds = (int)(time - 1l * minutes * timeline.getXLargeUnit());
    int seconds = (int)(minuteSeconds / timeline.getLargeUnit());
    int milliSeconds = (int)(minuteSeconds - seconds * timeline.getLargeUnit());
    int milliSecs = (int)(milliSeconds / timeline.getUnit());

    buffer.append(minutes);

    // Coarse positions show only whole minutes, for example "3 min".
    if (startTime > timeline.getBaseExponent() + 4)
    {
      buffer.append(" min");
    }
    else
    {
      buffer.append(':');
      if (seconds < 10) buffer.append('0');
      buffer.append(seconds);

      // For example, with base exponent 0 and startTime 1, two decimals are shown.
      int decimals = timeline.getBaseExponent() + 3 - startTime;
      if (decimals > 0)
      {
        // Left-pads the value to three digits, so 7 becomes "007" and 45 becomes "045".
        char[] digits = String.valueOf(milliSecs).toCharArray();
        char[] triple = {'0', '0', '0'};
        int numDigits = Math.min(digits.length, 3);
        System.arraycopy(digits, 0, triple, 3 - numDigits, numDigits);

        buffer.append('.');
        // At most three padded digits are shown, cut off rather than rounded, so 456 with two
        // decimals gives ".45".
        for (int i = 0, count = Math.min(3, decimals); i < count; i++) {
          buffer.append(triple[i]);
        }
      }
    }
  }


  private void appendUnitTime(StringBuffer buffer, int time, int maxDecimals)
  {
    String unit;
    int offsetValue;
    int quotient;

    // The unit is chosen from the tick spacing, not from the time. It is the largest unit not
    // above the spacing, and anything smaller falls to microseconds.
    int tickStep = timeline.getTickSpacing();
    if (tickStep >= timeline.getXLargeUnit())
    {
      offsetValue = (int)(time / timeline.getXLargeUnit());
      quotient = (int)(time - 1l * offsetValue * timeline.getXLargeUnit());
      unit = "min";
    }
    else if (tickStep >= timeline.getLargeUnit())
    {
      offsetValue = (int)(time / timeline.getLargeUnit());
      quotient = (int)(time - 1l * offsetValue * timeline.getLargeUnit());
      unit = "s";
    }
    else if (tickStep >= timeline.getUnit())
    {
      offsetValue = (int)(time / timeline.getUnit());
      quotient = (int)(time - 1l * offsetValue * timeline.getUnit());
      unit = "ms";
    }
    else
    {
      offsetValue = (int)(time / timeline.getSmallUnit());
      quotient = (int)(time - 1l * offsetValue * timeline.getSmallUnit());
      unit = "\u00b5s"; // Micro Sign
    }

    buffer.append(offsetValue);

    // maxDecimals counts all digits. Offset 12 with maxDecimals 5 allows 3 decimals, and 1234
    // allows 1. Zero, as passed by drawTickLabel, gives no fraction.
    int decimals = Math.min(3, maxDecimals - buffer.length());
    if (decimals > 0)
    {
      char[] digits = String.valueOf(quotient).toCharArray();
      char[] triple = {'0', '0', '0'};
      int numDigits = Math.min(digits.length, 3);
      System.arraycopy(digits, 0, triple, 3 - numDigits, numDigits);

      buffer.append('.');
      for (int i = 0; i < decimals; i++) {
        buffer.append(triple[i]);
      }
    }

    // Yields labels such as "12.345 s".
    buffer.append(' ');
    buffer.append(unit);
  }


  /**
   * Draw the ticks and labels of a view range.
   */
  private void drawTicks(Graphics2D g, int startTime, int endTime)
  {
    int tickStep = timeline.getTickSpacing();
    // A zero spacing would divide by zero below and never advance the loop.
    if (tickStep == 0) return;

    double scale = timeline.getScale();

    // Rounds down to a tick multiple, so that a label starting left of the clip still shows. For
    // example, start 1234 with step 500 gives 1000.
    int startIndex = startTime - startTime % tickStep;

    Line2D line = new Line2D.Double();

    for (int i = startIndex; i <= endTime; i += tickStep)
    {
      // Time becomes x by dividing by the scale: tick 1000 at scale 2.5 lands at x 400.
      int tickX = (int)(1d * i / scale);
      line.setLine(tickX, 0, tickX, TICK_LENGTH);

      // In number-label mode the major tick line is left out, but the label is still drawn.
      if (!timeline.usesNumberLabels())
      {
        g.draw(line);
      }

      // Minor ticks reuse the same Line2D object, which drawMarkers also reuses later.
      drawMinorTicks(g, tickX, line);
      drawTickLabel(g, tickX, i);
    }

    // draw markers only if they are enabled and a bookmark manager is present
    if (timeline.isShowingMarkers() && timeline.getContext().getBookmarkManager() != null)
    {
      drawMarkers(g, startTime, endTime, line);
    }
  }


  /**
   * Draw the label of a tick annotation.
   */
  private void drawTickLabel(Graphics2D g, int tickX, int offsetValue)
  {
    String string = formatTime(offsetValue, 0);
    FontMetrics fontMetrics = g.getFontMetrics();
    int tagWidth = fontMetrics.stringWidth(string);
    int capHeight = fontMetrics.getAscent();

    // The label is centred on the tick, with its baseline one ascent below the tick's end.
    g.drawString(string, tickX - tagWidth/2, TICK_LENGTH + capHeight);
  }


  /**
   * Draw the minor ticks and grid lines.
   */
  private void drawMinorTicks(Graphics2D g, int tickX, Line2D line)
  {
    int tickStep = timeline.getTickSpacing();
    int minorTickStep = timeline.getMinorTickSpacing();
    // A zero minor spacing would also make the loop below never advance.
    if (timeline.usesNumberLabels() || minorTickStep == 0)
    {
      return;
    }

    boolean showGridLines = timeline.hasMinorTicks();
    double scale = timeline.getScale();

    // check if sub-ticks are hidden
    if (1d * minorTickStep / scale < 5d) return;

    // Minor ticks are drawn only strictly inside the major interval. A step of 1000 with minor 200
    // gives offsets 200, 400, 600 and 800. They are skipped when they would be less than five
    // pixels apart.
    for (int j = minorTickStep; j < tickStep; j += minorTickStep)
    {
      int offset = (int)(1d * j / scale);
      int minorTickX = tickX + offset;
      line.setLine(minorTickX, 0, minorTickX, MINOR_TICK_LENGTH);
      g.draw(line);

      if (showGridLines)
      {
        // Grid lines run from y 4 to the full ruler height in the grid colour, and the previous
        // colour is restored afterwards.
        line.setLine(minorTickX, 4, minorTickX, height);
        Color color = g.getColor();
        g.setColor(TICK_COLOR);
        g.draw(line);
        g.setColor(color);
      }
    }
  }


  /**
   * Draw bookmark markers.
   */
  private void drawMarkers(Graphics2D g, int startTime, int endTime, Line2D line)
  {
    // Only bookmarks between the visible start and end times are drawn.
    Iterator markers = timeline.getContext().getBookmarkManager().bookmarksInRange(startTime, endTime).iterator();

    double scale = timeline.getScale();

    for (Iterator i = markers; i.hasNext();)
    {
      EdgeStyle marker = (EdgeStyle)i.next();
      // Unlike the ticks, marker x subtracts the timeline's time offset before scaling.
      int offset = (int)((marker.getIndex() - timeline.getTimeOffset()) / scale);
      line.setLine(offset, 0, offset, height);

      // Colour and stroke are restored so that each marker's own style does not leak into later
      // drawing.
      Color color = g.getColor();
      Stroke stroke = g.getStroke();
      g.setColor(marker.getColor());
      g.setStroke(marker.getStroke());
      g.draw(line);
      g.setColor(color);
      g.setStroke(stroke);
    }
  }
}
