package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataWriter;

import java.io.IOException;

public class RecursiveDepthRequest extends BasePacket {

  private boolean recursive;
  private int depth;

  public RecursiveDepthRequest(boolean enabled, boolean recursive, int depth) {
    super(enabled);
    this.recursive = recursive;
    this.depth = depth;
  }

  @Override
  public void writeTo(DataWriter output) throws IOException {
    // Wire order is BasePacket's enabled flag, then recursive, then depth as an int.
    super.writeTo(output);
    output.writeBoolean(recursive);
    output.writeInt(depth);
  }
}
