package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataWriter;

import java.io.IOException;

public class RecursiveDepthRequest extends BasePacket {

  private boolean recordFiltered;
  private int maxTraces;

  public RecursiveDepthRequest(boolean enabled, boolean recordFiltered, int maxTraces) {
    super(enabled);
    this.recordFiltered = recordFiltered;
    this.maxTraces = maxTraces;
  }

  @Override
  public void writeTo(DataWriter output) throws IOException {
    // Wire order is BasePacket's enabled flag, then recordFiltered, then maxTraces as an int.
    super.writeTo(output);
    output.writeBoolean(recordFiltered);
    output.writeInt(maxTraces);
  }
}
