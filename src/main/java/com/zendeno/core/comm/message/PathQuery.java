/*
 * Sends a query for one object given as a pointer, with an int depth and two flags, and exposes
 * the same values through getters; reading is not supported.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

public class PathQuery implements Request {

  /**
   * Held as a boxed Long, so unlike the int and boolean fields it can be null.
   */
  private Long obj;
  private int depth;
  private boolean includeSubclasses;
  private boolean includeFields;

  public PathQuery(Long obj, int depth, boolean includeSubclasses, boolean includeFields) {
    this.obj = obj;
    this.depth = depth;
    this.includeSubclasses = includeSubclasses;
    this.includeFields = includeFields;
  }

  public void readFrom(DataInputStream2 input) throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * The order on the wire is pointer, depth as an int, includeSubclasses, then includeFields, and
   * the reader must follow the same order.
   */
  public void writeTo(DataWriter output) throws IOException {
    output.writePointer(obj);
    output.writeInt(depth);
    output.writeBoolean(includeSubclasses);
    output.writeBoolean(includeFields);
  }

  public Long getObj() {
    return obj;
  }

  public int getDepth() {
    return depth;
  }

  public boolean isIncludeSubclasses() {
    return includeSubclasses;
  }

  public boolean isIncludeFields() {
    return includeFields;
  }
}
