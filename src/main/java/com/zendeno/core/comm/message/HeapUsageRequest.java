/*
 * Sends one detail flag, encoded as the base packet's single boolean.
 */
package com.zendeno.core.comm.message;

public class HeapUsageRequest extends BasePacket {

  public HeapUsageRequest(boolean detailed) {
    super(detailed);
  }
}
