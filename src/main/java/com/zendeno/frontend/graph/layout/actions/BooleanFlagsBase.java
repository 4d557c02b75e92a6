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

}
