package com.zendeno.integrations.protocol;

import java.io.File;

/**
 * A class representing the super-class for all classes sent to the JVM to start an
 * integrated profiling session.
 */
public abstract class AbstractProfilingRequest extends AbstractRequest
{
  /**
   * Both ends deserialize this class, so changing this value makes them reject each other's
   * requests.
   */
  private static final long serialVersionUID = 3407759900073608157L;
  /**
   * Static, so it is not serialized. Ids count up from 1 within this JVM.
   */
  private static int nextId = 1;

  private boolean newWindow;
  private String sessionName;
  private File[] sourcePath;
  private File[] classPath;
  private String externalKey;
  private String id;

  /**
   * sessionName must not be null. Null source or class paths become empty arrays, so the getters
   * never return null.
   */
  protected AbstractProfilingRequest(boolean newWindow, String sessionName, File[] sourcePath, File[] classPath, String externalKey)
  {
    this.newWindow = newWindow;
    if (sessionName == null) {
      throw new IllegalArgumentException("sessionName may not be null");
    }
    this.sessionName = sessionName;
    if (sourcePath == null) {
      this.sourcePath = new File[0];
    } else {
      this.sourcePath = sourcePath;
    }
    if (classPath == null) {
      this.classPath = new File[0];
    } else {
      this.classPath = classPath;
    }
    this.externalKey = externalKey;

    // Class lock so that requests built on different threads never get the same id.
    synchronized (AbstractProfilingRequest.class) {
      id = String.valueOf(nextId++);
    }
  }

  /**
   * @return whether the launched JVM will profile in a separate window.
   */
  public boolean isNewWindow()
  {
    return newWindow;
  }

  /**
   * @return the session name.
   */
  public String getSessionName()
  {
    return sessionName;
  }

  /**
   * @return the java source path.
   */
  public File[] getSourcePath()
  {
    return sourcePath;
  }

  /**
   * @return user class path.
   */
  public File[] getClassPath()
  {
    return classPath;
  }

  /**
   * @return an external key, may be <code>null</code>.
   */
  public String getExternalKey()
  {
    return externalKey;
  }

  /**
   * @return an id attaching this profiling request to a CancelRequest.
   */
  public String getId()
  {
    return id;
  }

  /**
   * Replaces the generated id. CancelRequest matching then uses this value.
   */
  public void setId(String id)
  {
    this.id = id;
  }
}
