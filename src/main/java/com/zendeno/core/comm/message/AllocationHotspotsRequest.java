/*
 * Sends an allocation hot spot query made of the shared tree request fields, with no node values
 * list, followed by one flag for stack inclusion.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.heapdump.CallTreeNode;

import java.io.IOException;

public class AllocationHotspotsRequest extends AbstractTreeRequest {

  private boolean includeStacks;

  public AllocationHotspotsRequest(boolean inclusive, GroupingMode grouping, ObjectScope options, CallTreeNode filter, boolean sorted, ClassFilter classFilter, boolean includeStacks) {
    super(inclusive, grouping, options, filter, null, sorted, classFilter);
    this.includeStacks = includeStacks;
  }

  @Override
  public void writeTo(DataWriter output) throws IOException {
    // The parent fields go first, which makes the includeStacks boolean the last value written.
    super.writeTo(output);
    output.writeBoolean(includeStacks);
  }
}
