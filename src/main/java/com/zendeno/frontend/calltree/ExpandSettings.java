package com.zendeno.frontend.calltree;

/**
 * How far a call tree node is expanded when it is opened in a live session: the number of levels
 * and the share of the parent's time, in per mille, that a child needs to be expanded as well.
 */
public class ExpandSettings {
  private static final int DEFAULT_DEPTH = 1;
  private static final int DEFAULT_RATIO = 0;

  private int depth;
  private int ratio;

  public ExpandSettings(int depth, int ratio) {
    this.depth = depth;
    this.ratio = ratio;
  }

  public static ExpandSettings create(AbstractCallTreeView view) {
    // The view is not used; every node starts with depth 1 and ratio 0.
    return new ExpandSettings(DEFAULT_DEPTH, DEFAULT_RATIO);
  }

  public int getDepth() {
    return depth;
  }

  public void setDepth(int depth) {
    this.depth = depth;
  }

  public int getRatio() {
    return ratio;
  }

  public void setRatio(int ratio) {
    this.ratio = ratio;
  }
}
