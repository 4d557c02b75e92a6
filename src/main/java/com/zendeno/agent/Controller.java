/*
 * Static entry points that let application code drive the profiling agent. They start and stop the
 * various recordings, add bookmarks, take thread and heap dumps, save snapshots and install JMS
 * and HTTP resolvers. Most wrappers call Agent.initFromController() and then a native method. They
 * catch UnsatisfiedLinkError and NoClassDefFoundError, so when the native side or agent classes
 * are absent the call only prints ERROR_MESSAGE and returns. Heap dumps and snapshots run on a
 * worker thread that the caller joins. The exit snapshot uses one shutdown hook that reads the
 * shared shutdownSnapshotFile field.
 */
package com.zendeno.agent;

import java.awt.Color;
import java.io.File;

public class Controller
{
  /**
   * Printed to System.err for every caught link or class-loading failure; no exception reaches the
   * caller in those cases.
   */
  private static final String ERROR_MESSAGE = "ZendeNo> Native library not found. Ignoring controller call.";

  /**
   * Target of the exit snapshot; it stays null until saveSnapshotOnExit first receives a file,
   * which is also when the shutdown hook is registered.
   */
  private static File shutdownSnapshotFile = null;

  /**
   * These native methods are bound by the agent's native library; calling one while it is not
   * loaded raises UnsatisfiedLinkError, which the public wrappers catch.
   */
  private static native void startCPURecording0(boolean reset);

  private static native void stopCPURecording0();

  private static native void startAllocRecording0(boolean reset);

  private static native void stopAllocRecording0();

  static native void triggerHeapDump0(boolean fullGc, boolean onlyRecorded, boolean primitiveData, boolean calculateRetainedSizes);

  private static native void triggerThreadDump0();

  static native void saveSnapshot0(String path, Object javaCollector);

  private static native void startThreadProfiling0();

  private static native void stopThreadProfiling0();

  private static native void startVMTelemetryRecording0();

  private static native void stopVMTelemetryRecording0();

  private static native void startCallTracer0(int limit, boolean includeFiltered, boolean reset);

  private static native void stopCallTracer0();

  private static native void startMethodStatsRecording0();

  private static native void stopMethodStatsRecording0();

  private static native void startMonitorRecording0(int blockedThreshold, int waitingThreshold);

  private static native void stopMonitorRecording0();

  /**
   * Synchronized on the class, like the allocation, bookmark, dump and snapshot wrappers, so those
   * calls reach the native side one at a time.
   */
  public static synchronized void startCPURecording(boolean reset)
  {
    try
    {
      Agent.initFromController();
      // With reset, AnnotationHandler is reset first and the native call then receives the same
      // flag; without it, neither is reset here.
      if (reset) AnnotationHandler.reset();
      startCPURecording0(reset);
    } catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  public static synchronized void stopCPURecording()
  {
    try {
      Agent.initFromController();
      stopCPURecording0();
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  public static synchronized void startAllocRecording(boolean reset)
  {
    try {
      Agent.initFromController();
      startAllocRecording0(reset);
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  public static synchronized void stopAllocRecording()
  {
    try {
      Agent.initFromController();
      stopAllocRecording0();
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  public static synchronized void addBookmark(String description)
  {
    addBookmark(description, null, false);
  }

  /**
   * Builds the string for Agent.addBookmark: an optional style prefix, then the description.
   * Example: Color.RED, dashed=false and "GC" give "{#ff0000,solid,}GC". No color with dashed=true
   * gives "{#none,dashed,}GC". A null color, no dashing and a null description give an empty
   * string.
   */
  public static synchronized void addBookmark(String description, Color color, boolean dashed)
  {
    StringBuffer buffer = new StringBuffer();
    if ((color != null) || (dashed)) {
      buffer.append("{#");
      if (color != null) {
        // The mask drops the alpha byte; toHexString does not zero-pad, so Color.BLUE yields "ff",
        // not "0000ff".
        buffer.append(Integer.toHexString(color.getRGB() & 0xFFFFFF));
      }
      else {
        buffer.append("none");
      }
      buffer.append(',');
      buffer.append(dashed ? "dashed" : "solid");
      buffer.append(',');
      buffer.append("}");
    }
    if (description != null) buffer.append(description);
    try {
      Agent.initFromController();
      Agent.addBookmark(buffer.toString());
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  /**
   * Calls the native method directly, without Agent.initFromController() or any catch, so a
   * missing native library reaches the caller as UnsatisfiedLinkError.
   */
  public static synchronized void triggerThreadDump()
  {
    triggerThreadDump0();
  }

  /**
   * Overload chain defaults: fullGc=false, onlyRecorded=false, then primitiveData=true and
   * calculateRetainedSizes=true.
   */
  public static synchronized void triggerHeapDump()
  {
    triggerHeapDump(false, false);
  }

  public static synchronized void triggerHeapDump(boolean fullGc)
  {
    triggerHeapDump(fullGc, false);
  }

  public static synchronized void triggerHeapDump(boolean fullGc, boolean onlyRecorded)
  {
    triggerHeapDump(fullGc, onlyRecorded, true, true);
  }

  /**
   * Runs the native dump on a new thread named "_zendeno_offline_comm" and blocks in join() until
   * it ends, holding the class lock throughout. Errors thrown inside run() stay on that thread;
   * the catches here only see failures from initFromController(), start() and join().
   */
  public static synchronized void triggerHeapDump(final boolean fullGc, final boolean onlyRecorded, final boolean primitiveData, final boolean calculateRetainedSizes)
  {
    try
    {
      Agent.initFromController();
      Thread thread = new Thread("_zendeno_offline_comm")
      {
        public void run() {
          Controller.triggerHeapDump0(fullGc, onlyRecorded, primitiveData, calculateRetainedSizes);
        }
      };
      thread.start();
      thread.join();
    } catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  public static synchronized void saveSnapshot(final File file)
  {
    // A null file is ignored silently.
    if (file == null) return;
    try {
      Agent.initFromController();
      Thread thread = new Thread("_zendeno_offline_comm")
      {
        public void run() {
          // The collector is fetched inside the worker thread, right before the native save, and
          // passed along with the absolute path.
          Controller.saveSnapshot0(file.getAbsolutePath(), AnnotationHandler.getJavaCollector());
        }
      };
      thread.start();
      thread.join();
    } catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Not synchronized and no initFromController(); wraps the caller's resolver in the API's
   * JMSResolver type, whose getMessageDescription forwards to getMessageDescription2.
   */
  public static void registerJMSResolver(final JmsMessageResolver resolver)
  {
    try
    {
      JmsInterceptor.setMessageResolver(new com.zendeno.api.agent.Controller.JMSResolver()
      {
        public String getMessageDescription(Object message)
        {
          return resolver.getMessageDescription2(message);
        }
      });
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  /**
   * Same adapter as registerJMSResolver, for ServletInterceptor: getSignificantPart forwards the
   * raw URI and query string to getSignificantPart2.
   */
  public static void registerHTTPRequestResolver(final HttpRequestResolver resolver)
  {
    try
    {
      ServletInterceptor.setRequestResolver(new com.zendeno.api.agent.Controller.HTTPRequestResolver()
      {
        public String getSignificantPart(String requestUri, String queryString)
        {
          return resolver.getSignificantPart2(requestUri, queryString);
        }
      });
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  /**
   * This wrapper and the ones down to stopVMTelemetryRecording use the same init-then-native
   * pattern but are not synchronized.
   */
  public static void startCallTracer(int limit, boolean includeFiltered, boolean reset) {
    try {
      Agent.initFromController();
      startCallTracer0(limit, includeFiltered, reset);
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  public static void stopCallTracer() {
    try {
      Agent.initFromController();
      stopCallTracer0();
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  public static void startMethodStatsRecording() {
    try {
      Agent.initFromController();
      startMethodStatsRecording0();
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  public static void stopMethodStatsRecording() {
    try {
      Agent.initFromController();
      stopMethodStatsRecording0();
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  public static void startThreadProfiling() {
    try {
      Agent.initFromController();
      startThreadProfiling0();
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  public static void stopThreadProfiling() {
    try {
      Agent.initFromController();
      stopThreadProfiling0();
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  public static void startMonitorRecording(int blockedThreshold, int waitingThreshold) {
    try {
      Agent.initFromController();
      startMonitorRecording0(blockedThreshold, waitingThreshold);
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  /**
   * Passes the fixed values 100 and 100000 unchanged to the two-argument form.
   */
  public static void startMonitorRecording() {
    startMonitorRecording(100, 100000);
  }

  public static void stopMonitorRecording() {
    try {
      Agent.initFromController();
      stopMonitorRecording0();
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  public static void startVMTelemetryRecording() {
    try {
      Agent.initFromController();
      startVMTelemetryRecording0();
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  public static void stopVMTelemetryRecording() {
    try {
      Agent.initFromController();
      stopVMTelemetryRecording0();
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println(ERROR_MESSAGE);
    } catch (NoClassDefFoundError e) {
      System.err.println(ERROR_MESSAGE);
    }
  }

  /**
   * Only the first call with a non-null file registers a shutdown hook; later calls just replace
   * shutdownSnapshotFile. The hook reads the field at shutdown, so the last file set wins.
   * Example: calls with a.snap then b.snap register one hook, which saves b.snap through
   * saveSnapshot.
   */
  public static void saveSnapshotOnExit(File file)
  {
    if (file == null) return;
    if (shutdownSnapshotFile == null) {
      shutdownSnapshotFile = file;
      Runtime.getRuntime().addShutdownHook(new Thread("_zendeno_offline_comm")
      {
        public void run() {
          Controller.saveSnapshot(Controller.shutdownSnapshotFile);
        }
      });
    } else {
      shutdownSnapshotFile = file;
    }
  }

  /**
   * Private constructor; every member is static.
   */
  private Controller()
  {
  }

  /**
   * Implemented by application code and passed to registerHTTPRequestResolver, which adapts it to
   * the interceptor's own resolver type.
   */
  public static abstract interface HttpRequestResolver
  {
    public abstract String getSignificantPart2(String requestUri, String queryString);
  }

  public static abstract interface JmsMessageResolver
  {
    public abstract String getMessageDescription2(Object message);
  }
}
