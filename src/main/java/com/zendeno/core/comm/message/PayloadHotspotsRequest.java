/*
 * Sends a payload hot spot query: the configuration message fields with no node filter and no
 * values, followed by a depth taken from the options and a counted list of thread ids.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;

public class PayloadHotspotsRequest extends ConfigurationMessage {

  private QueryOptions options;
  private Collection<Integer> threadIds;

  public PayloadHotspotsRequest(boolean inclusive, GroupingMode grouping, Set<Long> excludedGroups, ThreadStatus2 statusFilter, QueryOptions options, Collection<Integer> threadIds) {
    super(inclusive, grouping, excludedGroups, null, null, statusFilter);
    this.options = options;
    this.threadIds = threadIds;
  }

  /**
   * Thread ids can be replaced after construction, so the list written is whichever one was set
   * last before write runs.
   */
  public void setThreadIds(Collection<Integer> threadIds) {
    this.threadIds = threadIds;
  }

  @Override
  public void write(DataWriter output) throws IOException {
    super.write(output);
    output.writeInt(options.getDepth());
    // A null collection is sent like an empty one, as an int count of 0 followed by no ids.
    if (threadIds == null) {
      output.writeInt(0);
    } else {
      output.writeInt(threadIds.size());
      for (Integer threadId : threadIds) {
        output.writeInt(threadId);
      }
    }
  }
}
