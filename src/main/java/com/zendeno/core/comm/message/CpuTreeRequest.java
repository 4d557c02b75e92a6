/*
 * Sends a paged CPU tree query: the shared configuration fields, then limit and offset as two
 * ints.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.heapdump.CallTreeNode;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public class CpuTreeRequest extends ConfigurationMessage {

  private int limit;
  private int offset;

  public CpuTreeRequest(boolean inclusive, GroupingMode grouping, Set<Long> excludedGroups, CallTreeNode filter, List<CallTreeNode.NodeValues> values, ThreadStatus2 statusFilter, boolean limited) {
    // In this boolean form limited true gives offset 0 with limit 10000, and false gives offset 0
    // with limit 0.
    this(inclusive, grouping, excludedGroups, filter, values, statusFilter, 0, limited ? 10000 : 0);
  }

  public CpuTreeRequest(boolean inclusive, GroupingMode grouping, Set<Long> excludedGroups, CallTreeNode filter, List<CallTreeNode.NodeValues> values, ThreadStatus2 statusFilter, int offset, int limit) {
    super(inclusive, grouping, excludedGroups, filter, values, statusFilter);
    this.limit = limit;
    this.offset = offset;
  }

  @Override
  public void write(DataWriter output) throws IOException {
    super.write(output);
    // Limit precedes offset on the wire, even though the constructor takes offset first.
    output.writeInt(limit);
    output.writeInt(offset);
  }
}
