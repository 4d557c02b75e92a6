/*
 * Reads SlotStats records after the reply header while a leading boolean is true, keeping only
 * those that report isValid. Invalid records are still consumed from the stream, so the fields
 * after them stay aligned.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.SlotStats;

import java.io.IOException;
import java.util.ArrayList;

public class ListMessage extends BaseReply {
  private ArrayList<SlotStats> items;

  public ListMessage() {
    items = new ArrayList<SlotStats>();
  }

  public ArrayList<SlotStats> getItems() {
    return items;
  }

  public boolean isCompressed() {
    return true;
  }

  public void read(DataInputStream2 in) throws IOException {
    super.read(in);

    while (in.readBoolean()) {
      SlotStats s = new SlotStats();
      s.read(in);
      if (s.isValid()) items.add(s);
    }
  }

  public boolean hasCallTree() {
    return true;
  }
}
