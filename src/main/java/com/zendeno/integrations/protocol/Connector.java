package com.zendeno.integrations.protocol;

import com.zendeno.integrations.launcher.ZendeNoLauncher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Starts a local ZendeNo, talks to it over a loopback socket with Java serialization, and runs the
 * arguments helper that reports profiling VM arguments.
 */
public class Connector
{
  /** the protocol version supported by this implementation of the Connector class */
  public static int PROTOCOL_VERSION = 5;

  /** the command line parameter that passes the connection port to ZendeNo */
  public static final String CONNECT_PARAMETER = "-connect";

  /**
   * port range for dynamic allocation - this is the range that is used for the connection
   * between the IDE plugin and a locally started ZendeNo
   */
  private static final int PORT_RANGE_START = 31000;
  /**
   * This range is for the ZendeNo this class starts itself. It is kept apart from the external
   * range so the two never hand out the same port.
   */
  private static final int PORT_RANGE_END = 32999;

  /**
   * port range used by the public findUnusedPort()
   */
  private static final int PORT_RANGE_START_EXTERNAL = 33000;
  private static final int PORT_RANGE_END_EXTERNAL = 34999;

  /**
   * The arguments helper prints a line with this prefix. The rest of that line is the VM
   * arguments.
   */
  private static final String VMARGS_MARKER = "VMARGS: ";
  private static final String SHELL_EXECUTABLE = "/bin/sh";
  private static final String ARGUMENTS_EXECUTABLE_NAME = "arguments";

  private static final Random portRandom = new Random(System.currentTimeMillis());

  private String zendenoExecutable;
  private String argumentsExecutable;
  private ZendeNoErrorHandler errorHandler;
  private Socket socket;
  private ObjectInputStream socketIn;
  private ObjectOutputStream socketOut;

  private Process process;
  private boolean connecting;
  private final List pendingRequests = new ArrayList();
  private NavigationHandler navigationHandler;
  private BytecodeNavigationHandler bytecodeNavigationHandler;
  private CancelHandler cancelHandler;

  /**
   * Returns a randomly chosen unused port number from the external port range,
   * or -1 if none could be found.
   */
  public static int findUnusedPort()
  {
    return findUnusedPort(true);
  }

  /**
   * Makes up to 100 random tries and returns -1 if all of them fail.
   */
  private static int findUnusedPort(boolean external)
  {
    int portRangeStart, portRangeEnd;
    if (external) {
      portRangeStart = PORT_RANGE_START_EXTERNAL;
      portRangeEnd = PORT_RANGE_END_EXTERNAL;
    } else {
      portRangeStart = PORT_RANGE_START;
      portRangeEnd = PORT_RANGE_END;
    }
    for (int i = 0; i < 100; i++) {
      ServerSocket serverSocket = null;
      // nextFloat() is in [0,1), so the result runs from start to end-1. For the internal range
      // that is 31000..32998, and 32999 is never picked.
      int port = (int)(portRandom.nextFloat() * (portRangeEnd - portRangeStart)) + portRangeStart;
      try {
        if (ZendeNoLauncher.isWindows()) {
          // bind to the loopback address only
          serverSocket = new ServerSocket();
          serverSocket.bind(new InetSocketAddress("127.0.0.1", port));
          return serverSocket.getLocalPort();
        } else {
          // Off Windows, the probe binds all interfaces.
          serverSocket = new ServerSocket(port);
          return port;
        }
      } catch(IOException e) {
        // ignore, probably the port was in use
      } finally {
        // The probe socket is closed on every path, including after a return, so the caller can
        // bind the port again.
        if (serverSocket != null) {
          try {
            serverSocket.close();
          } catch(IOException e) {
            // ignore
          }
        }
      }
    }
    return -1;
  }

  /**
   * Constructor.
   * @param navigationHandler handles navigation events coming from ZendeNo. May be
   *                          <code>null</code>.
   * @param bytecodeNavigationHandler handles navigation to bytecode events coming from ZendeNo.
   *                                  May be <code>null</code>.
   * @param cancelHandler handles CancelRequest events.
   *                      May be <code>null</code>.
   * @param errorHandler handles errors throw by the connector. Must not be <code>null</code>.
   */
  public Connector(ZendeNoErrorHandler errorHandler, NavigationHandler navigationHandler, BytecodeNavigationHandler bytecodeNavigationHandler, CancelHandler cancelHandler)
  {
    setErrorHandler(errorHandler);
    setNavigationHandler(navigationHandler);
    setBytecodeNavigationHandler(bytecodeNavigationHandler);
    setCancelHandler(cancelHandler);
  }

  /**
   * Constructor with navigation handler and without cancel handlers.
   * @param navigationHandler handles navigation events coming from ZendeNo. May be
   *                          <code>null</code>.
   * @param errorHandler handles errors throw by the connector. Must not be <code>null</code>.
   */
  public Connector(ZendeNoErrorHandler errorHandler, NavigationHandler navigationHandler)
  {
    this(errorHandler, navigationHandler, null, null);
  }

  /**
   * Constructor without navigation and cancel handlers.
   * @param errorHandler handles errors throw by the connector. Must not be <code>null</code>.
   */
  public Connector(ZendeNoErrorHandler errorHandler)
  {
    this(errorHandler, null, null, null);
  }

  /** gets the local ZendeNo launcher executable. */
  public String getZendenoExecutable()
  {
    return zendenoExecutable;
  }

  /**
   * Sets the ZendeNo executable to launch local sessions.
   * @param zendenoExecutable may be <code>null</code>
   */
  public void setZendenoExecutable(String zendenoExecutable)
  {
    // Also derives the arguments helper path. A null executable clears both.
    this.zendenoExecutable = zendenoExecutable;

    if (zendenoExecutable == null) {
      argumentsExecutable = null;
    } else {
      // ".exe" is carried over to the helper only when the executable ends with it, ignoring case
      // and surrounding spaces.
      String extension = "";
      if (zendenoExecutable.trim().toLowerCase().endsWith(".exe")) {
        extension = ".exe";
      }
      File zendenoLauncherDir = new File(zendenoExecutable).getParentFile();
      // On Mac the helper sits one directory higher. "/a/bin/zendeno" gives "/a/arguments" there
      // and "/a/bin/arguments" elsewhere.
      if (ZendeNoLauncher.isMac()) {
        zendenoLauncherDir = zendenoLauncherDir.getParentFile();
      }
      argumentsExecutable = new File(zendenoLauncherDir, ARGUMENTS_EXECUTABLE_NAME + extension).getPath();
    }
  }

  /** gets the application specific error handler. */
  public ZendeNoErrorHandler getErrorHandler()
  {
    return errorHandler;
  }

  /**
   * Sets the application specific error handler.
   * @param errorHandler must not be <code>null</code>.
   */
  public void setErrorHandler(ZendeNoErrorHandler errorHandler)
  {
    if (errorHandler == null) {
      throw new IllegalArgumentException("errorHandler must not be null");
    }
    this.errorHandler = errorHandler;
  }

  /** gets the application specific navigation handler or <code>null</code> if none is defined. */
  public NavigationHandler getNavigationHandler()
  {
    return navigationHandler;
  }

  /** sets the application specific navigation handler or <code>null</code> if none is defined. */
  public void setNavigationHandler(NavigationHandler navigationHandler)
  {
    this.navigationHandler = navigationHandler;
  }

  /** gets the application specific bytecode navigation handler or <code>null</code> if none is defined. */
  public BytecodeNavigationHandler getBytecodeNavigationHandler()
  {
    return bytecodeNavigationHandler;
  }

  /** sets the application specific bytecode navigation handler or <code>null</code> if none is defined. */
  public void setBytecodeNavigationHandler(BytecodeNavigationHandler bytecodeNavigationHandler)
  {
    this.bytecodeNavigationHandler = bytecodeNavigationHandler;
  }

  /** gets the application specific cancel handler or <code>null</code> if none is defined. */
  public CancelHandler getCancelHandler()
  {
    return cancelHandler;
  }

  /** sets the application specific cancel handler or <code>null</code> if none is defined. */
  public void setCancelHandler(CancelHandler cancelHandler)
  {
    this.cancelHandler = cancelHandler;
  }

  /** returns the last started process, if any. */
  public Process getProcess()
  {
    return process;
  }

  /**
   * Sends a request to ZendeNo, starting ZendeNo first if it is not connected.
   * If an error occurs the error handler will be called.
   */
  public void sendProfilingRequest(AbstractProfilingRequest profilingRequest)
  {
    sendProfilingRequest(profilingRequest, true);
  }

  /**
   * Checks if the plugin is connected to ZendeNo
   */
  public boolean isConnected()
  {
    // A failed write of a ping counts as not connected.
    if (socket != null) {
      try {
        socketOut.writeObject(new PingRequest());
        return true;
      } catch (IOException e) {
        // ignore
      }
    }
    return false;
  }

  /**
   * Runs the ZendeNo arguments helper to obtain the VM arguments that
   * enable profiling from within an IDE.
   *
   * <p>If the return value is null, error message will already have been displayed.
   *
   * @param javaExecutable the java executable
   * @param localVMRunningPossible true if the returned VM arguments must allow for a local VM on
   *                               the same machine to be run concurrently
   * @param builtInEnabled true if the returned VM parameters must leave the built-in functions enabled
   * @return the VM arguments
   */
  public String queryProfilingParameters(String javaExecutable, boolean localVMRunningPossible, boolean builtInEnabled)
  {
    return invokeArgumentsHelper(new String[] {"local", javaExecutable, getBooleanString(localVMRunningPossible), getBooleanString(builtInEnabled)});
  }

  /**
   * Runs the ZendeNo arguments helper to obtain the VM arguments that
   * enable profiling from within an IDE for a remote JVM.
   *
   * <p>If the return value is null, error message will already have been displayed.
   *
   * @param sessionName the session name
   * @param host the host running the remote JVM
   * @param port the port on the remote host
   * @param useSsh if the JVM can be started through ssh
   * @param useJmx true if JMX should be used
   * @param localVMRunningPossible true if the returned VM arguments must allow for a local VM on
   *                               the same machine to be run concurrently
   * @param builtInEnabled true if the returned VM parameters must leave the built-in functions enabled
   * @return the VM arguments
   */
  public String queryProfilingParameters(String sessionName, String host, String port,
                                         boolean useSsh, boolean useJmx, boolean localVMRunningPossible,
                                         boolean builtInEnabled)
  {
    return invokeArgumentsHelper(new String[] {"remote", sessionName, host, port, useSsh ? "true" : "false", useJmx ? "true" : "false", getBooleanString(localVMRunningPossible), getBooleanString(builtInEnabled)});
  }

  /**
   * Returns null after reporting an error when the executable is missing, cannot start, exits
   * non-zero, or prints no marker line.
   */
  private String invokeArgumentsHelper(String arguments[])
  {
    if (!checkZendeNoExecutable()) {
      return null;
    }

    process = startProcess(argumentsExecutable, arguments, "ZendeNo VM parameters helper");

    if (process == null) {
      return null;
    }

    List inputLines = new ArrayList();
    List errorLines = new ArrayList();

    // Both streams are drained on their own threads so the helper cannot block on a full pipe
    // while waitFor() waits.
    Thread errorThread = redirectOutput(errorLines, process.getErrorStream());
    Thread inputThread = redirectOutput(inputLines, process.getInputStream());
    try {
      process.waitFor();
      // Joined after waitFor() so every output line is collected before the lines are inspected.
      inputThread.join();
      errorThread.join();
    } catch (InterruptedException ex) {
      // ignore
    }

    if (process.exitValue() != 0) {
      // The error text prefers stdout and falls back to stderr only when stdout is empty.
      List lines = inputLines.isEmpty() ? errorLines : inputLines;

      StringBuffer buffer = new StringBuffer();
      buffer.append("An error occurred when trying to obtain information about the selected JVM:\n\n");

      for (Iterator it = lines.iterator(); it.hasNext();) {
        buffer.append(it.next());
        buffer.append('\n');
      }

      showError(buffer.toString(), null);
      return null;
    }

    for (Iterator it = inputLines.iterator(); it.hasNext();) {
      String line = (String)it.next();
      // The first matching line wins. "VMARGS: -Xfoo" returns "-Xfoo".
      if (line.startsWith(VMARGS_MARKER)) {
        return line.substring(VMARGS_MARKER.length());
      }
    }

    showError("Error when reading output of ZendeNo VM parameters helper", new Exception());
    return null;
  }

  private Thread redirectOutput(final List lines, final InputStream stream)
  {
    Thread thread = new Thread() {
      public void run()
      {
        BufferedReader lineReader = new BufferedReader(new InputStreamReader(stream));
        String line;
        try {
          while ((line = lineReader.readLine()) != null) {
            if (lines != null) {
              lines.add(line);
            }
          }
        } catch (IOException e) {
          // may happen when destroying the process
        }
      }
    };
    thread.start();
    return thread;
  }

  /**
   * initial=true allows one reconnect-and-resend when a write fails. false reports the failure
   * instead.
   */
  private synchronized void sendProfilingRequest(AbstractProfilingRequest profilingRequest, boolean initial)
  {
    // A connection is still being set up, so the request is queued until the communication thread
    // takes it.
    if (connecting) {
      pendingRequests.add(profilingRequest);
      return;
    }
    if (socket == null) {
      // Uses the internal range. ZendeNo gets this port through -connect, and connect() then binds
      // and accepts on it.
      int port = findUnusedPort(false);
      if (port == -1) {
        showError("Could not find an unused local port", new Exception());
        return;
      }
      if (!startZendeNo(port)) {
        return;
      }
      connecting = true;
      startCommunicationLoop(profilingRequest, initial, port);
    } else {
      writeRequest(profilingRequest, initial);
    }
  }

  /**
   * Runs on its own thread because accept() and the handshake block until ZendeNo connects.
   */
  private void startCommunicationLoop(final AbstractProfilingRequest profilingRequest,
                                      final boolean initial, final int port)
  {
    new Thread() {
      public void run()
      {
        boolean connected = initCommunication(port);
        synchronized (Connector.this) {
          // Cleared before any write so that resending the queued requests below writes them
          // directly instead of queueing them again.
          connecting = false;
          List requests = new ArrayList(pendingRequests);
          pendingRequests.clear();
          // When the connection fails, the queued requests are dropped.
          if (!connected) {
            return;
          }
          // The request that started the connection is written before the queued ones, which keeps
          // their order.
          boolean written = writeRequest(profilingRequest, initial);
          for (Iterator it = requests.iterator(); it.hasNext();) {
            sendProfilingRequest((AbstractProfilingRequest)it.next(), true);
          }
          // A failed write has already handed the request to a new connection attempt, so this
          // thread stops.
          if (!written) {
            return;
          }
        }
        // Runs outside the lock so other threads can send while this one blocks in readObject().
        readZendeNoRequests();
      }
    }.start();
  }

  private boolean checkZendeNoExecutable()
  {
    if (zendenoExecutable == null) {
      showError("ZendeNo executable is null", new NullPointerException());
      return false;
    }
    if (!new File(zendenoExecutable).exists()) {
      showError("ZendeNo executable not found.", new FileNotFoundException(zendenoExecutable));
      return false;
    }
    return true;
  }

  private Process startProcess(String executable, String[] arguments, String text)
  {
    String launchCommand[];
    // A name ending in ".exe" runs directly. Anything else is passed to /bin/sh as a script.
    if (executable.endsWith(".exe")) {
      launchCommand = new String[1 + arguments.length];
      launchCommand[0] = executable;
      System.arraycopy(arguments, 0, launchCommand, 1, arguments.length);
    } else {
      // not a Windows executable: run it through the shell
      if (!new File(SHELL_EXECUTABLE).exists()) {
        showError("Shell executable not found.", new FileNotFoundException(SHELL_EXECUTABLE));
        return null;
      }
      launchCommand = new String[2 + arguments.length];
      launchCommand[0] = SHELL_EXECUTABLE;
      launchCommand[1] = executable;
      System.arraycopy(arguments, 0, launchCommand, 2, arguments.length);
    }
    // The helper or ZendeNo runs with its own directory as the working directory.
    File zendenoLauncherDir = new File(executable).getParentFile();
    try {
      return Runtime.getRuntime().exec(launchCommand, null, zendenoLauncherDir);
    } catch(IOException e) {
      showError("Could not start " + text, e);
      return null;
    }
  }

  private boolean startZendeNo(int port)
  {
    if (!checkZendeNoExecutable()) {
      return false;
    }
    process = startProcess(zendenoExecutable, new String[] {CONNECT_PARAMETER, String.valueOf(port)}, "ZendeNo");
    if (process == null) {
      return false;
    }
    // Output is drained and discarded so the process cannot block on full pipes.
    redirectOutput(null, process.getInputStream());
    redirectOutput(null, process.getErrorStream());
    return process != null;
  }

  private boolean connect(int port)
  {
    ServerSocket serverSocket;
    try {
      // ZendeNo is started on this machine, so bind to the loopback address only
      serverSocket = new ServerSocket();
      // Binds the same port that was passed to ZendeNo, on loopback only.
      serverSocket.bind(new InetSocketAddress("127.0.0.1", port));
    } catch(IOException e) {
      showError("Could not create server socket on port " + port, e);
      return false;
    }
    try {
      socket = serverSocket.accept();
      // The output stream is created first because the ObjectInputStream constructor blocks until
      // it reads the peer's stream header.
      socketOut = new ObjectOutputStream(socket.getOutputStream());
      socketIn = new ObjectInputStream(socket.getInputStream());
    } catch(IOException e) {
      showError("Error accepting socket", e);
      return false;
    }
    return true;
  }

  /** Starts communication with ZendeNo. */
  final boolean initCommunication(int port)
  {
    // The handshake order must match the ZendeNo side: protocol version, then its Boolean answer,
    // then the two handler flags.
    if (!connect(port)) {
      return false;
    }
    try {
      socketOut.writeObject(new Integer(PROTOCOL_VERSION));
      boolean versionOK = ((Boolean)socketIn.readObject()).booleanValue();
      // A rejected version ends the handshake without an error message.
      if (!versionOK) {
        return false;
      }
      // Tells ZendeNo whether navigation and bytecode navigation requests will be handled.
      socketOut.writeObject(navigationHandler != null ? Boolean.TRUE : Boolean.FALSE);
      socketOut.writeObject(bytecodeNavigationHandler != null ? Boolean.TRUE : Boolean.FALSE);
    } catch(Exception e) {
      // IOException, ClassNotFoundException
      showError("Could not connect to ZendeNo", e);
      return false;
    }
    return true;
  }

  /** Sends a request to ZendeNo. */
  final boolean writeRequest(AbstractProfilingRequest profilingRequest, boolean initial)
  {
    // On failure the socket is closed and set to null, so the next send starts a new ZendeNo.
    try {
      socketOut.writeObject(profilingRequest);
    } catch(IOException e) {
      // probably because socket is dead - needs to reconnect
      try {
        socket.close();
      } catch(IOException ex) {
        // ignore
      }
      socket = null;
      if (initial) {
        sendProfilingRequest(profilingRequest, false);
      } else {
        showError("Could not connect to ZendeNo", e);
      }
      return false;
    }
    return true;
  }

  /** Reads navigation and cancel requests from ZendeNo. the reader and writer are kept open. */
  final void readZendeNoRequests()
  {
    // Loops until reading fails. Objects of other types are ignored.
    try {
      while (true) {
        Object object = socketIn.readObject();
        if (object instanceof NavigationRequest) {
          NavigationRequest navigationRequest = (NavigationRequest)object;
          boolean success;
          if (navigationRequest.isBytecode()) {
            success = navigateToBytecode(navigationRequest);
          } else {
            success = navigateTo(navigationRequest);
          }
          // Failed navigation, including the case of no handler, is reported back to ZendeNo as an
          // error request.
          if (!success) {
            socketOut.writeObject(new ShowErrorRequest("The IDE could not locate the selected class."));
          }
        } else if (object instanceof CancelRequest) {
          cancel((CancelRequest)object);
        }
      }
    } catch(InvalidClassException ex) {
      showError("ZendeNo version does not match plugin version", ex);
    } catch(ClassNotFoundException ex) {
      showError("Could not deserialize request class", ex);
    } catch(IOException ex) {
      // ignore, probably the socket has been shut down from the other side
    }
  }

  /**
   * Exceptions from the error handler are swallowed so they cannot end the communication thread.
   */
  private void showError(String error, Exception exception)
  {
    try {
      errorHandler.showError(error, exception);
    } catch(Exception e) {
      // ignore
    }
  }

  private boolean navigateTo(NavigationRequest navigationRequest)
  {
    if (navigationHandler != null) {
      try {
        return navigationHandler.navigateTo(navigationRequest);
      } catch(Exception exception) {
        showError("Internal error", exception);
        return false;
      }
    } else {
      return false;
    }
  }

  private boolean navigateToBytecode(NavigationRequest navigationRequest)
  {
    if (bytecodeNavigationHandler != null) {
      try {
        return bytecodeNavigationHandler.navigateToBytecode(navigationRequest);
      } catch(Exception exception) {
        showError("Internal error", exception);
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * With no cancel handler, cancel requests are ignored.
   */
  private void cancel(CancelRequest cancelRequest)
  {
    if (cancelHandler != null) {
      try {
        cancelHandler.canceled(cancelRequest.getProfilingRequestId());
      } catch(Exception exception) {
        showError("Internal error", exception);
      }
    }
  }

  private String getBooleanString(boolean b)
  {
    return b ? "true" : "false";
  }
}
