/*
 * Sends an optional int range, preceded by a flag that says whether the range is present.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;

public class ConditionalRangeRequest implements Request {

  private boolean hasRange;
  private int start;
  private int end;

  public ConditionalRangeRequest(boolean hasRange, int start, int end) {
    this.hasRange = hasRange;
    this.start = start;
    this.end = end;
  }

  public void readFrom(DataInputStream2 input) throws IOException {
    throw new UnsupportedOperationException();
  }

  public void writeTo(DataWriter output) throws IOException {
    output.writeBoolean(hasRange);
    // Without a range only the flag is sent and start and end are dropped, so the receiver must
    // check the flag before reading two ints.
    if (hasRange) {
      output.writeInt(start);
      output.writeInt(end);
    }
  }
}
