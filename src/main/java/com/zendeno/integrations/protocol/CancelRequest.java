package com.zendeno.integrations.protocol;

/** Sent by ZendeNo when the session of a profiling request was canceled. */
public class CancelRequest extends AbstractRequest
{
  /**
   * The plugin and ZendeNo must agree on this value to read each other's objects.
   */
  private static final long serialVersionUID = 4176925403911262877L;

  private String profilingRequestId;

  public CancelRequest(String profilingRequestId)
  {
    this.profilingRequestId = profilingRequestId;
  }

  public String getProfilingRequestId()
  {
    return profilingRequestId;
  }
}
