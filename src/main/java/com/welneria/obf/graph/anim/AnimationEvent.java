package com.welneria.obf.graph.anim;

import java.util.EventObject;

/**
 * Sent by an {@link Animator}: type 0 after each step, 4 when the animation ended.
 */
public class AnimationEvent extends EventObject {

  public static final int STEP = 0;
  /**
   * Animator sends only these two types.
   */
  public static final int END = 4;

  private final int type;

  public AnimationEvent(Object source, int type) {
    super(source);
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
