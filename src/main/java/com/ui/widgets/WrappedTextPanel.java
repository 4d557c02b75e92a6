package com.ui.widgets;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.text.BreakIterator;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WrappedTextPanel
    extends JPanel
{
  private String text;
  private int wrapWidth;
  private boolean fixedLines;
  private int maxLines = Integer.MAX_VALUE;

  public WrappedTextPanel(String text) {
    this(text, 0, true);
  }

  public WrappedTextPanel(String text, int wrapWidth, boolean fixedLines) {
    this.text = text;
    this.wrapWidth = wrapWidth;
    this.fixedLines = fixedLines;
    // Lines are rebuilt as labels on every layout, since wrapping depends on the current width.
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    // add a blank label initially so if layout manager does not get to layout
    // this component, it will be nonempty.
    add(new JLabel(" "));
  }

  public void setText(String text) {
    this.text = text;
    rebuildLines();
    revalidate();
    repaint();
  }

  /**
   * Rebuilds the lines before laying them out.
   */
  @Override
  public void doLayout() {
    rebuildLines();
    try {
      super.doLayout();
    } catch (Exception ex) {
      // Just skip layout for this draw event.
    }
  }

  /**
   * Paints while holding the tree lock.
   */
  @Override
  public void paint(Graphics g) {
    synchronized (getTreeLock()) {
      super.paint(g);
    }
  }

  /**
   * Adds one label for the text from start and returns where the next line begins, or -1 when no
   * text is left; getGraphics is null while the panel is not displayable, and the metrics of the
   * panel's font are measured without it then.
   */
  private int addLine(BreakIterator it, int start) {
    Graphics g = getGraphics();
    FontMetrics fmetrics = getFontMetrics(getFont());
    Insets insets = getInsets();
    // wrapWidth acts as a minimum width, so an unlaid-out panel of width 0 still wraps at
    // wrapWidth.
    int pixelWidth = Math.max(getWidth() - insets.left - insets.right,
                              wrapWidth);
    int stop = 0;
    int last;

    // Advance the break iterator so long as the bounds of the string it
    // covers is less than the pixel width.
    while (((last = it.next()) != BreakIterator.DONE) &&
           !(fmetrics.getStringBounds(text, start, last, g).getWidth() >=
             pixelWidth))
      stop = last;
    // Step back from the overflowing break to stop, so the next line can end at that break.
    if ((last != BreakIterator.DONE) && (stop != 0)) it.previous();

    // If the length was less than the pixel width (possible at the very end),
    // then stop at the end of the string.
    if (last == BreakIterator.DONE) stop = text.length();

    // If we did not find a break before the requested pixel width, then there
    // is not a line that fits. We will break at the last chance.
    if ((stop == 0) && (last > start)) stop = last;

    // stop of 0 or equal to start means nothing was consumed; -1 ends the loop in rebuildLines.
    if ((stop != 0) && (start != stop)) {
      JLabel label = new JLabel(text.substring(start, stop));
      label.setFont(getFont());
      add(label);
    } else
      stop = -1;
    return stop;
  }

  private void rebuildLines() {
    synchronized (getTreeLock()) {
      removeAll();
      BreakIterator biter = BreakIterator.getLineInstance();
      biter.setText(text);
      int lineIdx = 0;
      int start = 0;
      while ((start != -1) && (lineIdx < maxLines)) {
        start = addLine(biter, start);
        ++lineIdx;
      }
      // Without fixed lines, the first build fixes the line count and later builds pad with blank
      // labels, so the panel keeps its height as text shrinks.
      if (!fixedLines) {
        if (maxLines == Integer.MAX_VALUE)
          maxLines = lineIdx;
        else {
          for (int i = lineIdx; i < maxLines; ++i)
            add(new JLabel(" "));
        }
      }
    }
  }
}
