package com.welneria.obf.graph.anim;

/**
 * Something that changes over time: it is started, moved on to a progress between 0 and 1, and
 * finished.
 */
public interface Animatable {

  /** Called before the first step. */
  public void captureStart();

  /** Moves the animation to the progress (0 start, 1 end). */
  public void interpolate(double progress);

  /** Called after the last step. */
  public void finish();

  /** Returns how long the animation should take, in milliseconds. */
  public long getDuration();
}
