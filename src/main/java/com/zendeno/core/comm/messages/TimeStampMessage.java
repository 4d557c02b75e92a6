/*
 * Holds an index and two long values, set either by the constructor for local use or by read from
 * the stream after the reply header.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;

import java.io.IOException;

public class TimeStampMessage extends BaseReply {
  private int index;
  private long firstValue;
  private long secondValue;

  public TimeStampMessage(int index, long firstValue, long secondValue) {
    this.index = index;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
  }

  public TimeStampMessage() {
  }

  public int getIndex() {
    return index;
  }

  public long getFirstValue() {
    return firstValue;
  }

  public long getSecondValue() {
    return secondValue;
  }

  public boolean isCompressed() {
    return false;
  }

  public boolean hasCallTree() {
    return false;
  }

  @Override
  public void read(DataInputStream2 in) throws IOException {
    super.read(in);

    // Fields are read in the order int, long, long, which must match the sender.
    index = in.readInt();
    firstValue = in.readLong();
    secondValue = in.readLong();
  }
}
