/*
 * Builds a message that carries a request id, a type byte of 3, a detail flag and a list of class
 * heap statistics. It can only be written, not read, and exposes its list and flag through
 * getters.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.heapdump.ClassHeapStats;

import java.io.IOException;
import java.util.List;

public class FilterRequest extends Message {

  private static final int TYPE_ID = 3;

  private List<ClassHeapStats> entries;
  private boolean detailed;

  public FilterRequest(int requestId, List<ClassHeapStats> entries, boolean detailed) {
    super(requestId);
    this.entries = entries;
    this.detailed = detailed;
  }

  @Override
  public void read(DataInputStream2 input) throws IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void write(DataWriter output) throws IOException {
    // The parent header goes first and then TYPE_ID, so the detail flag and the list follow the
    // type byte.
    super.write(output);
    output.writeByte(TYPE_ID);
    output.writeBoolean(detailed);
    // A null list is sent the same way as an empty one, as a short count of 0 with no entries.
    if (entries == null) {
      output.writeShort(0);
    } else {
      output.writeShort(entries.size());
      for (ClassHeapStats stats : entries) {
        stats.write(output);
      }
    }
  }

  public List<ClassHeapStats> getEntries() {
    return entries;
  }

  public boolean isDetailed() {
    return detailed;
  }
}
