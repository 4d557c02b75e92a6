package com.zendeno.integrations.protocol;

import java.io.Serializable;

/**
 * Super-class of all objects that the IDE plugin and ZendeNo send each other over the
 * protocol's socket.
 */
public abstract class AbstractRequest implements Serializable
{
  /**
   * Both sides must use the same value, or deserializing any request fails.
   */
  private static final long serialVersionUID = 6519361725084447641L;
}
