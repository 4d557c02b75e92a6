/*
 * Sends a paged allocation tree query: the shared tree request fields followed by a limit and an
 * offset as two ints.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.heapdump.CallTreeNode;

import java.io.IOException;
import java.util.List;

public class AllocationTreeRequest extends AbstractTreeRequest {

  private int limit;
  private int offset;

  public AllocationTreeRequest(boolean inclusive, GroupingMode grouping, ObjectScope options, CallTreeNode filter, List<CallTreeNode.NodeValues> values, boolean sorted, ClassFilter classFilter, int offset, int limit) {
    super(inclusive, grouping, options, filter, values, sorted, classFilter);
    this.limit = limit;
    this.offset = offset;
  }

  public AllocationTreeRequest(boolean inclusive, GroupingMode grouping, ObjectScope options, CallTreeNode filter, List<CallTreeNode.NodeValues> values, boolean sorted, ClassFilter classFilter, boolean collectAll) {
    // With collectAll true the request asks for offset 0 and limit 10000; with false the limit is
    // 0.
    this(inclusive, grouping, options, filter, values, sorted, classFilter, 0, collectAll ? 10000 : 0);
  }

  @Override
  public void writeTo(DataWriter output) throws IOException {
    super.writeTo(output);
    // Limit is written before offset, the reverse of the constructor's parameter order, so the
    // receiver must read them in this order.
    output.writeInt(limit);
    output.writeInt(offset);
  }
}
