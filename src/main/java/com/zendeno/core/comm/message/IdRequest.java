/*
 * Sends a single int id as the whole request body; reading throws UnsupportedOperationException.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

public class IdRequest implements Request {

  private int id;

  public IdRequest(int id) {
    this.id = id;
  }

  public void readFrom(DataInputStream2 input) throws IOException {
    throw new UnsupportedOperationException();
  }

  public void writeTo(DataWriter output) throws IOException {
    // Nothing else is written, so the receiver sees only the id with no header or type tag.
    output.writeInt(id);
  }
}
