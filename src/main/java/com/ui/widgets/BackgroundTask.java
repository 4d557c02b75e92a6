/*
 * Runs compute() once on its own worker thread, which the constructor creates but only start()
 * launches, and stores the value it returns. Once compute() has returned, onFinished() is
 * scheduled on the Swing event thread. A ThreadHolder shares the worker with every caller and is
 * cleared when compute() returns or throws, or when cancel() runs. await() treats a cleared holder
 * as a finished task.
 */
package com.ui.widgets;

import javax.swing.SwingUtilities;

/**
 * This task performs a background computation with safe launching of the
 * thread and clean up upon completion.
 *
 *
 */
public abstract class BackgroundTask {
  private Object result;
  private ThreadHolder threadRef;

  protected synchronized Object getResult() {
    return result;
  }

  private synchronized void setResult(Object result) {
    this.result = result;
  }

  public abstract Object compute();

  public void onFinished() {
  }

  public void cancel() {
    Thread active = threadRef.getThread();
    if (active != null)
      active.interrupt();
    threadRef.clearThread();
  }

  public Object await() {
    Thread thread;
    // Re-reads the holder on each pass. A worker that was never started has state NEW, so the
    // current result, null unless it was set, is returned instead of joining.
    while ((thread = threadRef.getThread()) != null) {
      try {
        if (thread.getState() == Thread.State.NEW)
          return getResult();
        thread.join();
      } catch (InterruptedException e) {
        // Restores the interrupt flag so the caller can still see it, and returns null instead of
        // whatever result is stored.
        Thread.currentThread().interrupt();
        return null;
      }
    }
    return getResult();
  }

  public BackgroundTask() {
    final Runnable finishCallback = new Runnable() {
      public void run() {
        onFinished();
      }
    };
    Runnable runner = new Runnable() {
      public void run() {
        try {
          // If compute() throws, the finally block still clears the holder, but onFinished() is
          // not scheduled and the exception ends the worker thread.
          setResult(compute());
        } finally {
          threadRef.clearThread();
        }
        SwingUtilities.invokeLater(finishCallback);
      }
    };
    Thread thread = new Thread(runner);
    threadRef = new ThreadHolder(thread);
  }

  public void start() {
    Thread thread = threadRef.getThread();
    if (thread != null)
      thread.start();
  }

  private static class ThreadHolder {
    private Thread thread;

    ThreadHolder(Thread thread) {
      this.thread = thread;
    }

    synchronized Thread getThread() {
      return thread;
    }

    synchronized void clearThread() {
      thread = null;
    }
  }
}
