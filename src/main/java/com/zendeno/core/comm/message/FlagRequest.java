/*
 * Builds a message that sends a collection of object ids as pointers, together with an inclusive
 * flag and a class descriptor flag, after the parent header and type byte 5. Reading is
 * unsupported, and the constructor rejects one combination of flags.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;

import java.io.IOException;
import java.util.Collection;

public class FlagRequest extends Message {

  private static final int TYPE_ID = 5;

  private Collection<Long> objectIds;
  private boolean inclusive;
  private boolean classDescs;

  public FlagRequest(int requestId, Collection<Long> objectIds, boolean inclusive, boolean classDescs) {
    super(requestId);
    this.objectIds = objectIds;
    this.inclusive = inclusive;
    this.classDescs = classDescs;
    // Passing true for both flags throws IllegalArgumentException; every other pair of values is
    // accepted.
    if (inclusive && classDescs) {
      throw new IllegalArgumentException("classDescs can only be used in inclusive mode");
    }
  }

  @Override
  public void read(DataInputStream2 input) throws IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void write(DataWriter output) throws IOException {
    super.write(output);
    output.writeByte(TYPE_ID);
    output.writeBoolean(inclusive);
    output.writeBoolean(classDescs);
    // every id is preceded by a marker byte 1, a 0 ends the list
    for (Long objectId : objectIds) {
      output.writeByte(1);
      output.writePointer(objectId);
    }
    output.writeByte(0);
  }

  public Collection<Long> getObjectIds() {
    return objectIds;
  }

  public boolean isInclusive() {
    return inclusive;
  }

  public boolean isClassDescs() {
    return classDescs;
  }
}
