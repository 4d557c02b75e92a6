/*
 * Matches entries whose first id equals the given thread id without using the reply, and filters
 * with the same id are equal.
 */
package com.zendeno.frontend.tree.filter;

import com.zendeno.core.heapdump.ObjectSizeEntry;
import com.zendeno.core.comm.messages.EntryProvider;

public class ThreadIdFilter implements RowFilter {
  private long threadId;

  public ThreadIdFilter(long threadId) {
    this.threadId = threadId;
  }

  public long getThreadId() {
    return threadId;
  }

  public boolean matches(ObjectSizeEntry objectSizeEntry, EntryProvider replyMarker) {
    return objectSizeEntry.getFirst() == threadId;
  }

  public boolean equals(Object o) {
    if (!(o instanceof ThreadIdFilter)) return false;
    return threadId == ((ThreadIdFilter) o).threadId;
  }
}
