/*
 * Sends a request that names one monitor data type by its numeric id, written as a single int.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

public class ConfigRequest implements Request {

  private MonitorDataType kind;

  public ConfigRequest(MonitorDataType kind) {
    this.kind = kind;
  }

  public void readFrom(DataInputStream2 input) throws IOException {
    throw new UnsupportedOperationException();
  }

  public void writeTo(DataWriter output) throws IOException {
    // A null kind throws NullPointerException here, because getId is called on it directly.
    output.writeInt(kind.getId());
  }
}
