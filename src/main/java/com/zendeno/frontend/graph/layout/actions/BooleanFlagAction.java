/*
 * Layout action carrying two boolean flags, passed unchanged, with or without a graph view, to its
 * base class.
 */
package com.zendeno.frontend.graph.layout.actions;

public class BooleanFlagAction extends BooleanFlagsBase {

  public BooleanFlagAction(boolean newFirst, boolean newSecond) {
    super(newFirst, newSecond);
  }

  public BooleanFlagAction(GraphView graphLayoutBase, boolean newFirst, boolean newSecond) {
    super(graphLayoutBase, newFirst, newSecond);
  }
}
