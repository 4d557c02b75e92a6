package com.zendeno.integrations.protocol;

import java.io.File;

/** A request to be sent to ZendeNo for profiling a JVM that waits for a connection on a port. */
public class RemoteProfilingRequest extends AbstractProfilingRequest
{
  private static final long serialVersionUID = 7153022418669524408L;

  private String host;
  private int port;

  /**
   * @param newWindow whether the session should be opened in a separate window
   * @param sessionName the desired session name, must not be null
   * @param sourcePath the java source path, may be null
   * @param classPath the class path, may be null
   * @param host the host of the profiled JVM, null for this machine
   * @param port the port that the profiling agent listens on
   * @param externalKey an external key, may be null
   */
  public RemoteProfilingRequest(boolean newWindow, String sessionName, File[] sourcePath, File[] classPath,
                                String host, int port, String externalKey)
  {
    // The superclass keeps the fields shared by all profiling requests. Only the target address is
    // kept here.
    super(newWindow, sessionName, sourcePath, classPath, externalKey);
    // A null host means this machine.
    this.host = host;
    // The port is not range-checked here and is sent as given.
    this.port = port;
  }

  /**
   * @return the host of the profiled JVM, <code>null</code> for this machine.
   */
  public String getHost()
  {
    return host;
  }

  public int getPort()
  {
    return port;
  }
}
