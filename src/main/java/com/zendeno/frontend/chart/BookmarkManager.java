package com.zendeno.frontend.chart;

import com.zendeno.core.heapdump.EdgeStyle;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

/**
 * Holds chart bookmarks by time index. bookmarksInRange returns a raw List; ChartPanel reads
 * its elements as EdgeStyle.
 */
public interface BookmarkManager {
  void writeBookmarksHtml(PrintWriter writer, File mainFile);

  String bookmarkTextAt(int xPos);

  EdgeStyle findBookmark(int xPos, int seconds);

  List bookmarksInRange(int localIndex1, int localIndex2);

  void addBookmarkAt(int x);

  void addBookmark(EdgeStyle bookmark);

  void removeBookmark(EdgeStyle bookmark);

  boolean isValidIndex(int viewIndex);

  void editBookmark(EdgeStyle bookmark);
}
