package com.zendeno.core.heapdump;

import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.comm.DataInputStream2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ArrayRecord extends HeapItem {

  /**
   * Cap on primitive elements kept per array; object arrays are always read in full.
   */
  protected static final int MAX_BATCH_SIZE = 10000;

  public ArrayRecord(ClassLookup<ClassInfo> classLoadersLookup, HeapObjectRef objectIt) {
    super(classLoadersLookup, objectIt);
  }

  public boolean hasLiveReferences() {
    if (getKind() == ObjectKind.OBJECT_ARRAY) {
      // Zero ids are null references; only a non-zero element counts as live.
      for (Long id : (ArrayList<Long>)(ArrayList)fieldValues) {
        if (id.longValue() != 0) return true;
      }
    }
    return false;
  }

  public String getReferrerName(ObjectReference outbound) {
    return "element";
  }

  public String getReferrerDescription(ObjectReference outbound, boolean showClassName) {
    return "element of " + getLabel();
  }

  public String getReferrerLabel(ObjectReference outboundReference, boolean boldContent, boolean fullForm) {
    return "element";
  }

  public String getDisplayLabel(boolean bold) {
    if (bold)
    return "{" + getLabel() + ":bold}";
    else return getLabel();
  }

  /**
   * Returns how much space one element of this array type takes in the dump.
   * Will be one of: the id size (object arrays), 1 (boolean, byte), 2 (char, short), 4 (int, float), 8 (long, double).
   */
  protected final int elementSize() {
    switch (kind) {
      case OBJECT_ARRAY:
        return dumpReader.getIdSize();
      case BOOLEAN_ARRAY:
      case BYTE_ARRAY:
        return 1;
      case CHAR_ARRAY:
      case SHORT_ARRAY:
        return 2;
      case INT_ARRAY:
      case FLOAT_ARRAY:
        return 4;
      case LONG_ARRAY:
      case DOUBLE_ARRAY:
        return 8;
    }
    throw new RuntimeException("unknown type " + kind);
  }

  /**
   * Adds a reference for every element of an object array that points to the given heap id.
   */
  public void addReferencesTo(long heapId, List<HoldingReference> result) {
    if (kind == ObjectKind.OBJECT_ARRAY) {
      // Called for its side effect: makes sure fieldValues is loaded before the scan.
      getFieldValues();
      for (int j = 0; j < fieldValues.size(); ++j) {
        if (((Long)fieldValues.get(j)).longValue() == heapId) {
          // One reference per matching slot, so duplicates in the array give several results.
          result.add(new HoldingReference(ReferenceKind.CLASS_ARRAY_CONTENT, Long.valueOf(this.objectId), j, this));
        }
      }
    }
  }

  /**
   * Reads array elements from a data stream. For primitive arrays at most 10000
   * elements are read and, if there were more, a String counting the remaining
   * elements is appended as the last list element.
   */
  public static int readElements(DataInputStream2 in, ArrayList<Object> result, ObjectKind arrayKind, int number) throws IOException {
    int batchSize = number;

    if (batchSize > MAX_BATCH_SIZE && arrayKind != ObjectKind.OBJECT_ARRAY) {
      batchSize = MAX_BATCH_SIZE;
    }
    for (int i = 0; i < batchSize; ++i) {
      Object val = null;
      switch (arrayKind) {
        case OBJECT_ARRAY:
          val = in.readId();
          break;
        case BOOLEAN_ARRAY:
          val = Boolean.valueOf(in.readBoolean());
          break;
        case BYTE_ARRAY:
          val = Byte.valueOf(in.readByte());
          break;
        case CHAR_ARRAY:
          val = Character.valueOf(in.readChar());
          break;
        case SHORT_ARRAY:
          val = Short.valueOf(in.readShort());
          break;
        case INT_ARRAY:
          val = Integer.valueOf(in.readInt());
          break;
        case FLOAT_ARRAY:
          val = Float.valueOf(in.readFloat());
          break;
        case LONG_ARRAY:
          val = Long.valueOf(in.readLong());
          break;
        case DOUBLE_ARRAY:
          val = Double.valueOf(in.readDouble());
          break;
      }
      result.add(val);
    }
    // The marker string makes the list mixed-type, e.g. 15000 ints give 10000 values plus "5000
    // more elements".
    if (number > batchSize) {
      result.add((number - batchSize) + " more elements");
    }
    // Returns the count actually read, not number; the caller must skip any remaining bytes.
    return batchSize;
  }
}
