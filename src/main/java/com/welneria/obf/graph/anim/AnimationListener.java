package com.welneria.obf.graph.anim;

/**
 * Hears the events of an {@link Animator}; an implementation provides one of the two methods.
 */
public interface AnimationListener {

  /**
   * Each default forwards to the other, so an implementation must override at least one of the
   * two.
   */
  public default void onEvent(AnimationEvent e) {
    handleEvent(e);
  }

  public default void handleEvent(AnimationEvent e) {
    onEvent(e);
  }
}
