package com.welneria.obf.graph.anim;

import java.awt.EventQueue;
import java.util.ArrayList;

import javax.swing.Timer;

/**
 * Plays an animation on the Swing event thread, about 25 steps per second, and tells its
 * listeners after each step and at the end. Outside the event thread, or for an animation
 * without duration, the animation jumps to its end at once.
 */
public class Animator {

  private final ArrayList listeners = new ArrayList();
  private Timer timer;

  public void add(AnimationListener l) {
    listeners.add(l);
  }

  public void setTarget(AnimationListener l) {
    // Adds the listener; listeners added earlier keep hearing events.
    add(l);
  }

  public void remove(AnimationListener l) {
    listeners.remove(l);
  }

  public boolean isActive() {
    return timer != null && timer.isRunning();
  }

  /** An animator plays each animation once. */
  public boolean isRepeating() {
    return false;
  }

  public void play(Animatable a) {
    start(a);
  }

  public void start(final Animatable a) {
    a.captureStart();
    final long duration = a.getDuration();
    // The immediate path sends the same sequence as the timed one: progress 1, STEP, finish, END.
    if (duration <= 0 || !EventQueue.isDispatchThread()) {
      a.interpolate(1.0);
      fire(AnimationEvent.STEP);
      a.finish();
      fire(AnimationEvent.END);
      return;
    }
    // The start time is taken before the timer is made, so the first tick already counts elapsed
    // time.
    final long start = System.currentTimeMillis();
    // 40 ms between steps gives about 25 steps per second.
    timer = new Timer(40, null);
    timer.addActionListener(e -> {
      // Clamped to 1, so the last step lands exactly on the end. For example, 1000 ms into an 800
      // ms animation gives progress 1.
      double t = Math.min(1.0, (System.currentTimeMillis() - start) / (double) duration);
      a.interpolate(t);
      fire(AnimationEvent.STEP);
      // The timer stops before finish, so END is sent once and no step follows it.
      if (t >= 1.0) {
        ((Timer) e.getSource()).stop();
        a.finish();
        fire(AnimationEvent.END);
      }
    });
    timer.start();
  }

  private void fire(int type) {
    AnimationEvent ev = new AnimationEvent(this, type);
    // Listeners are copied first, so one may remove itself while an event is being sent.
    Object[] ls = listeners.toArray();
    for (int i = 0; i < ls.length; i++) {
      ((AnimationListener) ls[i]).onEvent(ev);
    }
  }
}
