package com.zendeno.integrations.protocol;

import java.io.File;

/** A request for opening a snapshot file to be sent to ZendeNo. */
public class LoadSnapshotRequest extends AbstractProfilingRequest
{
  private static final long serialVersionUID = 2401159403078607153L;

  private File snapshotFile;

  /**
   * The session name is "" to satisfy the superclass non-null rule. There are no paths and no
   * external key.
   */
  public LoadSnapshotRequest(File snapshotFile, boolean newWindow)
  {
    super(newWindow, "", null, null, null);
    this.snapshotFile = snapshotFile;
  }

  public File getSnapshotFile()
  {
    return snapshotFile;
  }
}
