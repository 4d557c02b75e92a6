package com.zendeno.integrations.protocol;

/** Sent by the IDE plugin to check that the connection to ZendeNo is alive. */
public class PingRequest extends AbstractRequest
{
  /**
   * This has no fields; its arrival alone shows that the connection works.
   */
  private static final long serialVersionUID = 8470191375372436390L;
}
