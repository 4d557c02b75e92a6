/*
 * Sends the identity of one heap item: its heap id and class descriptor id as pointers, and its
 * kind code as an int.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;
import com.zendeno.core.heapdump.HeapItem;

import java.io.IOException;

public class SnapshotInfoRequest implements Request {

  private HeapItem heapItem;

  public SnapshotInfoRequest(HeapItem heapItem) {
    this.heapItem = heapItem;
  }

  public void readFrom(DataInputStream2 input) throws IOException {
    throw new UnsupportedOperationException();
  }

  public void writeTo(DataWriter output) throws IOException {
    // The heap item, its kind and its class descriptor must all be non-null, since each one is
    // dereferenced; the order is pointer, int, pointer.
    output.writePointer(heapItem.getHeapId());
    output.writeInt(heapItem.getKind().getCode());
    output.writePointer(heapItem.getClassDescriptor().getId());
  }
}
