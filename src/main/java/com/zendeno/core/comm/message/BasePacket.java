/*
 * Serializes a request carrying one boolean and serves as a base that subclasses extend by writing
 * their own fields after it; reading throws UnsupportedOperationException.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

public class BasePacket implements Request {

  private boolean enabled;

  public BasePacket(boolean enabled) {
    this.enabled = enabled;
  }

  public void readFrom(DataInputStream2 input) throws IOException {
    throw new UnsupportedOperationException();
  }

  public void writeTo(DataWriter output) throws IOException {
    output.writeBoolean(enabled);
  }

}
