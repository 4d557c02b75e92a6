/*
 * Matches entries whose second id equals the given call id without consulting the reply, and two
 * such filters are equal when their ids are.
 */
package com.zendeno.frontend.tree.filter;

import com.zendeno.core.heapdump.ObjectSizeEntry;
import com.zendeno.core.comm.messages.EntryProvider;

public class CallIdFilter implements RowFilter {
  private long callId;

  public CallIdFilter(long l) {
    callId = l;
  }

  public long getCallId() {
    return callId;
  }

  public boolean matches(ObjectSizeEntry objectSizeEntry, EntryProvider replyMarker) {
    return objectSizeEntry.getSecond() == callId;
  }

  public boolean equals(Object o) {
    if (!(o instanceof CallIdFilter)) return false;
    return callId == ((CallIdFilter) o).callId;
  }
}
