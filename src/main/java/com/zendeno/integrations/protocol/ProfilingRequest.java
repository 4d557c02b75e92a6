package com.zendeno.integrations.protocol;

import java.io.File;

/** A request to be sent to ZendeNo. */
public class ProfilingRequest extends AbstractProfilingRequest
{
  /**
   * Both ends deserialize this class, so changing this value makes them reject each other's
   * requests.
   */
  private static final long serialVersionUID = 1223245941835009235L;

  private File[] bootclassPath;
  private String mainClassOrJar;
  private String arguments;
  private String jvmArguments;
  private File workingDirectory;
  private File javaHome;

  /**
   * Constructor.
   * @param newWindow whether the launched JVM should profile in a separate window
   * @param sessionName the desired session name, must not be null
   * @param sourcePath the java source path, may be null
   * @param classPath the class path, may be null
   * @param bootclassPath the bootclass path, may be null
   * @param mainClassOrJar the full class name or path to a runnable jar to start the application
   * @param arguments the arguments passed to the application
   * @param jvmArguments additional JVM arguments
   * @param workingDirectory the working directory for the application
   * @param javaHome the Java home directory, must not be null
   * @param externalKey an external key, may be null
   */
  public ProfilingRequest(boolean newWindow, String sessionName, File[] sourcePath, File[] classPath,
                          File[] bootclassPath, String mainClassOrJar, String arguments, String jvmArguments,
                          File workingDirectory, File javaHome, String externalKey)
  {
    // The superclass runs first, so a null sessionName is reported before the checks below. An id
    // is consumed even if a later check throws.
    super(newWindow, sessionName, sourcePath, classPath, externalKey);

    // A null bootclassPath becomes an empty array, and null arguments or JVM arguments become "".
    // The getters never return null for these.
    if (bootclassPath == null) {
      this.bootclassPath = new File[0];
    } else {
      this.bootclassPath = bootclassPath;
    }
    if (mainClassOrJar == null) {
      throw new IllegalArgumentException("mainClassOrJar may not be null");
    }
    this.mainClassOrJar = mainClassOrJar;
    if (arguments == null) {
      this.arguments = "";
    } else {
      this.arguments = arguments;
    }
    if (jvmArguments == null) {
      this.jvmArguments = "";
    } else {
      this.jvmArguments = jvmArguments;
    }
    // workingDirectory may be null. mainClassOrJar and javaHome are required.
    this.workingDirectory = workingDirectory;
    if (javaHome == null) {
      throw new IllegalArgumentException("javaHome may not be null");
    }
    this.javaHome = javaHome;
  }

  /**
   * @return the bootclass path, may be empty but not <code>null</code>.
   */
  public File[] getBootclassPath()
  {
    return bootclassPath;
  }

  /**
   * @return the full class name or path to a runnable jar to start the application.
   */
  public String getMainClassOrJar()
  {
    return mainClassOrJar;
  }

  /**
   * @return the arguments passed to the application.
   */
  public String getArguments()
  {
    return arguments;
  }

  /**
   * @return additional JVM arguments.
   */
  public String getJVMArguments()
  {
    return jvmArguments;
  }

  /**
   * @return the working directory for the application.
   */
  public File getWorkingDirectory()
  {
    return workingDirectory;
  }

  /**
   * @return the Java home directory.
   */
  public File getJavaHome()
  {
    return javaHome;
  }
}
