package com.zendeno.frontend.graph.layout.actions;

/**
 * Layout action that carries two boolean flags.
 */
public class BooleanFlagsBase extends AbstractLayoutAction {
  /**
   * Both flags are set only in the constructors and have no setters, so they never change after
   * construction.
   */
  private boolean first;
  private boolean second;

  public BooleanFlagsBase(boolean newFirst, boolean newSecond) {
    first = newFirst;
    second = newSecond;
  }

  public BooleanFlagsBase(GraphView graphLayoutBase, boolean newFirst, boolean newSecond) {
    super(graphLayoutBase);
    first = newFirst;
    second = newSecond;
  }

  public boolean getFirst() {
    return first;
  }

  public boolean getSecond() {
    return second;
  }

  /** The first flag, read as "applies to the left side" (e.g. the incoming references). */
  public boolean isLeft() {
    return first;
  }

  /** The second flag, read as "applies to the right side" (e.g. the outgoing references). */
  public boolean isRight() {
    return second;
  }

}
