package com.zendeno.integrations.protocol;

/**
 * Told when ZendeNo cancels a profiling request that the IDE sent.
 */
public interface CancelHandler
{
  /**
   * @param profilingRequestId the id of the canceled request, see AbstractProfilingRequest.getId()
   */
  void canceled(String profilingRequestId);
}
