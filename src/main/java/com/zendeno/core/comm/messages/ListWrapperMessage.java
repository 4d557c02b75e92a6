/*
 * Reply built locally around the HoldingReference list given to the constructor, which is stored
 * as passed. It adds nothing to reading beyond BaseReply.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.heapdump.HoldingReference;

import java.util.List;

public class ListWrapperMessage extends BaseReply {
  private List<HoldingReference> entries;

  public ListWrapperMessage(List<HoldingReference> entries) {
    this.entries = entries;
  }

  public List<HoldingReference> getEntries() {
    return entries;
  }

  public boolean isCompressed() {
    return false;
  }

  public boolean hasCallTree() {
    return false;
  }
}
