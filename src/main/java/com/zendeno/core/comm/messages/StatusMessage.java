/*
 * Status of an object set, filled either locally from a HeapObjectList through loadFrom or by
 * read, which supplies a set of ids and an error flag. Counts are kept as instance and reference
 * parts. The total getters add the two parts, while the live and array getters return one part
 * each. The constructors cover the empty, error-flag, list and throwable cases.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.collection.base.set.IdBitmap;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heap.HeapObjectList;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.primitive.LongStoreFactory;

import java.io.IOException;

public class StatusMessage extends BaseReply {

  private int mode;
  private int instanceCount;
  private long instanceSize;
  private int nonArrayClassCount;
  private Long singleClassId;
  private int referenceCount;
  private long referenceSize;
  private HeapObjectRef singleType;
  private boolean singleAllocTime;
  /**
   * Both times stay -1 until setStartTime or setEndTime is called.
   */
  private long startTime = -1;
  private long endTime = -1;

  public StatusMessage() {}

  public StatusMessage(boolean error) {
    this.error = error;
  }

  public StatusMessage(HeapObjectList objList) {
    // A null list leaves every count at zero and the value and snapshot fields null.
    if (objList != null) loadFrom(objList);
  }

  public StatusMessage(Throwable throwable) {
    this.throwable = throwable;
    error = true;
  }

  public void loadFrom(HeapObjectList objList) {
    mode = objList.getMode();
    instanceCount = objList.getInstanceCount();
    instanceSize = objList.getInstanceSize();
    referenceCount = objList.getReferenceCount();
    referenceSize = objList.getReferenceSize();
    singleClassId = objList.getSingleClassId();
    singleAllocTime = objList.hasSingleAllocTime();
    singleType = objList.getSingleType();
    nonArrayClassCount = objList.countNonArrayClasses();
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public long getEndTime() {
    return endTime;
  }

  /**
   * The id of the object set this status describes.
   */
  public int getSetId() {
    return mode;
  }

  /**
   * For example, 10 instances and 4 references give a total count of 14.
   */
  public int getTotalCount() {
    return instanceCount + referenceCount;
  }

  public long getTotalSize() {
    return instanceSize + referenceSize;
  }

  public int getLiveCount() {
    return instanceCount;
  }

  public long getLiveSize() {
    return instanceSize;
  }

  public int getNonArrayClassCount() {
    return nonArrayClassCount;
  }

  public boolean hasValue() {
    // A null and a zero singleClassId both mean no value; the Long is unboxed for the zero test
    // only after the null check passes.
    return singleClassId != null && singleClassId != 0;
  }

  public Long getValue() {
    return singleClassId;
  }

  public int getArrayCount() {
    return referenceCount;
  }

  public long getArraySize() {
    return referenceSize;
  }

  private IdBitmap data;
  private boolean error;

  public boolean hasSnapshot() {
    return singleType != null;
  }

  public HeapObjectRef getSnapshot() {
    return singleType;
  }

  public boolean isComplete() {
    return singleAllocTime;
  }

  private Throwable throwable;

  public boolean isError() {
    return error;
  }

  public Throwable getError() {
    return throwable;
  }

  public IdBitmap getData() {
    return data;
  }

  @Override
  public void read(DataInputStream2 in) throws IOException {
    super.read(in);
    // The id set is created for the stream's pointer size, then filled while a leading boolean is
    // true. The error flag follows the ids.
    data = LongStoreFactory.createLongSet(in.getPointerSize());
    while (in.readBoolean()) {
      data.add(in.readId());
    }
    // read overwrites error but never touches throwable.
    error = in.readBoolean();
  }

  @Override
  public boolean isCompressed() {
    return false;
  }

  @Override
  public boolean hasCallTree() {
    return true;
  }
}
