/*
 * Cuts a StyledLabel's text into consecutive segments, each unstyled or covered by one StyleRange,
 * by walking the ranges in start order with a cursor into the text; null or empty text yields an
 * empty list.
 */
package com.ui.widgets;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class StyledTextSplitter {

  public static class Segment {

    private StyleRange range;
    private String text;

    public Segment(String s) {
      this.text = s;
    }

    public Segment(String s, StyleRange r) {
      this.text = s;
      this.range = r;
    }

    public StyleRange getRange() {
      return range;
    }

    public String getText() {
      return text;
    }

  }

  private static class StyleRangeComparator implements Comparator<StyleRange> {

    public int compare(StyleRange r1, StyleRange r2) {
      if (r1.getStart() < r2.getStart()) {
        return -1;
      } else if (r1.getStart() > r2.getStart()) {
        return 1;
      }
      return 0;
    }

  }
  public static final StyleRangeComparator BY_START = new StyleRangeComparator();

  public static List<Segment> splitByStyles(StyledLabel c, StyleRange[] ranges) {
    List<Segment> list = new ArrayList();
    // Sorts the caller's array in place; the object sort is stable, so ranges with equal starts
    // keep their given order.
    Arrays.sort(ranges, BY_START);
    String text = c.getText();

    int pos = 0;
    if (text != null && text.length() > 0) {
      for (StyleRange in : ranges) {
        if (in.getStart() > pos) {

          list.add(new Segment(text.substring(pos, in.getStart())));
          pos = in.getStart();
        }
        // Length -1 styles the rest of the text. "Hello world" with one range at 6, length 5 gives
        // "Hello " unstyled, then "world" styled; a range starting before the cursor overlaps an
        // earlier one and is skipped.
        if (in.getStart() == pos) {
          if (in.getLength() == -1) {
            list.add(new Segment(text.substring(pos), in));
            pos = text.length();
          } else {
            list.add(new Segment(text.substring(pos, pos + in.getLength()), in));
            pos = pos + in.getLength();
          }
        } else if (in.getStart() < pos) {
        }
      }
      if (pos < text.length()) {
        list.add(new Segment(text.substring(pos, text.length())));
      }
    }
    return list;
  }

  public static String escape(String s) {
    // Backslashes are doubled first so those added before ":" and "{" are not doubled again: "a:b"
    // becomes "a\:b".
    return s.replace("\\", "\\\\").replace(":", "\\:").replace("{", "\\{");
  }

}
