package com.welneria.obf.graph.util;

import java.io.PrintStream;

/**
 * Debug output of the graph library. It is silent unless the system property
 * "welneria.debug" is set to true; messages then go to the standard error stream.
 */
public class Logger2 {

  /**
   * Read once when the class loads. It is true only for the property value "true", in any case,
   * and setEnabled can change it later.
   */
  private static boolean enabled = Boolean.getBoolean("welneria.debug");
  /**
   * Starts at 0, so numbered messages above 0 stay silent until logLevel raises it.
   */
  private static int level;
  private static final PrintStream out = System.err;

  private Logger2() {
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public static void setEnabled(boolean on) {
    enabled = on;
  }

  /** Sets the level below which numbered messages are shown. */
  public static void logLevel(int l) {
    level = l;
  }

  public static void log(Object message) {
    if (enabled) {
      out.println(message);
    }
  }

  public static void log(Object source, Object message) {
    if (enabled) {
      out.println(name(source) + message);
    }
  }

  public static void log(int l, Object message) {
    // A numbered message prints when its number is at most the level, e.g. with level 2 messages
    // 0, 1 and 2 print and 3 does not.
    if (enabled && l <= level) {
      out.println(message);
    }
  }

  public static void logNoNewline(Object message) {
    if (enabled) {
      out.print(message);
    }
  }

  public static void debug(Object message) {
    log(message);
  }

  public static void debug(Object source, Object message) {
    log(source, message);
  }

  public static void debug(int l, Object message) {
    log(l, message);
  }

  public static void print(Object message) {
    logNoNewline(message);
  }

  public static void println(Object message) {
    log(message);
  }

  public static void println() {
    log("");
  }

  public static void trace(Object message) {
    log(message);
  }

  public static void logException(Throwable t) {
    if (enabled) {
      t.printStackTrace(out);
    }
  }

  private static String name(Object source) {
    // A null or Number source adds no prefix. Any other source is prefixed with its class name and
    // ": ".
    if (source == null) {
      return "";
    }
    if (source instanceof Number) {
      return "";
    }
    return source.getClass().getName() + ": ";
  }
}
