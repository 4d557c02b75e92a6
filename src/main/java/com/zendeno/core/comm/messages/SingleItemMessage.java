/*
 * Reads at most one CallTreeNode after the reply header: a marker byte of 1 means an item follows,
 * and any other value leaves item null. Subclasses override useAlternateItem to build an
 * AnnotatedPayloads instead.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.AnnotatedPayloads;
import com.zendeno.core.heapdump.CallTreeNode;

import java.io.IOException;

public class SingleItemMessage extends BaseReply {

  private CallTreeNode item;

  public SingleItemMessage() {

  }

  public CallTreeNode getItem() {
    return item;
  }

  public boolean isCompressed() {
    return false;
  }

  public boolean hasCallTree() {
    return false;
  }

  public void read(DataInputStream2 in) throws IOException {
    super.read(in);

    if (in.readByte() == 1) {
      if (useAlternateItem()) {
        item = new AnnotatedPayloads();
      } else {
        item = new CallTreeNode();
      }
      item.read(in);
    }
  }

  protected boolean useAlternateItem() {
    return false;
  }
}
