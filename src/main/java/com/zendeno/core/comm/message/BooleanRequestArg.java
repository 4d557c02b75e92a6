/*
 * Sends one boolean as a request by reusing the base packet encoding unchanged.
 */
package com.zendeno.core.comm.message;

public class BooleanRequestArg extends BasePacket {

  public BooleanRequestArg(boolean b) {
    super(b);
  }

}
