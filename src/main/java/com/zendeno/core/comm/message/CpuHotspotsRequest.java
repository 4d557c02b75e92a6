/*
 * Extends the shared configuration message with query options and a detail flag for CPU hot spot
 * queries; no node values list is passed to the parent.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.heapdump.CallTreeNode;

import java.io.IOException;
import java.util.Set;

public class CpuHotspotsRequest extends ConfigurationMessage {

  private QueryOptions options;
  private boolean detailed;

  public CpuHotspotsRequest(boolean inclusive, GroupingMode grouping, Set<Long> excludedGroups, CallTreeNode nodeFilter, ThreadStatus2 statusFilter, QueryOptions options, boolean detailed) {
    super(inclusive, grouping, excludedGroups, nodeFilter, null, statusFilter);
    this.options = options;
    this.detailed = detailed;
  }

  @Override
  public void write(DataWriter output) throws IOException {
    // After the parent fields come the include-all flag, the sort code as an int and the detailed
    // flag, in that order, and options must not be null when writing.
    super.write(output);
    output.writeBoolean(options.isIncludeAll());
    output.writeInt(options.getSort().getCode());
    output.writeBoolean(detailed);
  }
}
