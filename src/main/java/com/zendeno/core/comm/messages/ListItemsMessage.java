/*
 * Reads a count and then that many TaggedId records after the SingleDetailReply header. When the
 * count is zero or negative, entries stays null, so getEntries can return null instead of an empty
 * list.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.TaggedId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListItemsMessage extends SingleDetailReply {
  private List<TaggedId> entries;

  public boolean isCompressed() {
    return true;
  }

  public boolean hasCallTree() {
    return true;
  }

  public void read(DataInputStream2 in) throws IOException {
    super.read(in);
    int entryCount = in.readInt();
    if (entryCount > 0) {
      entries = new ArrayList<TaggedId>(entryCount);
      for (int i = 0; i < entryCount; i++) {
        final TaggedId methodInfo = new TaggedId();
        methodInfo.read(in);
        entries.add(methodInfo);
      }
    }
  }

  public List<TaggedId> getEntries() {
    return entries;
  }
}
