/*
 * Layout option action holding two boolean flags; both constructors forward the flags, and the
 * view when given, to the shared base.
 */
package com.zendeno.frontend.graph.layout.actions;

public class BooleanFlagOptionAction extends BooleanFlagsBase {

  public BooleanFlagOptionAction(boolean newFirst, boolean newSecond) {
    super(newFirst, newSecond);
  }

  public BooleanFlagOptionAction(GraphView graphLayoutBase, boolean newFirst, boolean newSecond) {
    super(graphLayoutBase, newFirst, newSecond);
  }
}
