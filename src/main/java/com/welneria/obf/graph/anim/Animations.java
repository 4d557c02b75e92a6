package com.welneria.obf.graph.anim;

/**
 * Animation helpers.
 */
public class Animations {

  private Animations() {
  }

  /** Returns the animation with its progress eased: it starts and ends slowly. */
  public static Animatable of(final Animatable a) {
    return new Animatable() {
      public void captureStart() {
        a.captureStart();
      }

      public void interpolate(double t) {
        // Smoothstep easing: 0 stays 0, 0.5 stays 0.5, 1 stays 1, and 0.25 becomes 0.15625.
        a.interpolate(t * t * (3 - 2 * t));
      }

      public void finish() {
        a.finish();
      }

      public long getDuration() {
        return a.getDuration();
      }
    };
  }
}
