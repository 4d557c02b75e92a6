/*
 * Adds one child inclusion flag after whatever the parent message writes for its start and end.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataWriter;

import java.io.IOException;

public class FilteredRangeRequest extends ObjectStatsMessage {

  private boolean includeChildren;

  public FilteredRangeRequest(int start, int end, boolean includeChildren) {
    super(start, end);
    this.includeChildren = includeChildren;
  }

  @Override
  public void write(DataWriter output) throws IOException {
    // The parent fields are written first, so the flag is the last value written.
    super.write(output);
    output.writeBoolean(includeChildren);
  }
}
