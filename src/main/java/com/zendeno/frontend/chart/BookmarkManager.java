package com.zendeno.frontend.chart;

import com.zendeno.core.heapdump.EdgeStyle;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

/**
 * Holds chart bookmarks and ranges by level. findIntervals returns a raw List; ChartPanel reads
 * its elements as EdgeStyle.
 */
public interface BookmarkManager {
  void exportTo(PrintWriter writer, File mainFile);

  String formatLabel(int level);

  EdgeStyle getRange(int lowerLevel, int upperLevel);

  List findIntervals(int lowerLevel, int upperLevel);

  void removeIntervalAt(int level);

  void addRange(EdgeStyle style);

  void removeRange(EdgeStyle style);

  boolean isSelected(int level);

  void updateRange(EdgeStyle oldStyle);
}
