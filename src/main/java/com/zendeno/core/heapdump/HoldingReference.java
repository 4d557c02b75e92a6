package com.zendeno.core.heapdump;

import com.zendeno.core.comm.Request;

/**
 * An object reference that also knows the heap item holding it.
 */
public class HoldingReference extends ObjectReference implements Request, Copyable {

  /**
   * The heap item that holds this reference; it takes part in equality.
   */
  private HeapItem holder;

  /**
   * Default Constructor
   */
  public HoldingReference() {
  }

  /**
   * Constructor
   * @param holder a HeapItem
   * @param type a ReferenceKind
   * @param index an int
   */
  public HoldingReference(HeapItem holder, ReferenceKind type, int index) {
    super(type, index);
    this.holder = holder;
  }

  /**
   * Constructor
   * @param type a ReferenceKind
   * @param objectId a Long
   * @param index an int
   * @param holder a HeapItem
   */
  public HoldingReference(ReferenceKind type, Long objectId, int index, HeapItem holder) {
    super(type, objectId, index);
    this.holder = holder;
  }

  /**
   * Returns the field <code>holder</code>.
   * @return HeapItem
   */
  public HeapItem getHolder() {
    return holder;
  }

  /**
   * A reference without a holder stands for a chain of references that a path leaves out.
   */
  public boolean isTransitive() {
    return holder == null && getType() != null && !isRootReference();
  }

  /**
   * True when the holder was recorded by the allocation recording, which gives it an allocation
   * time.
   */
  public boolean isAllocated() {
    return holder != null && holder.getDepth() > 0;
  }

  /**
   * Shallow copy; holder stays shared with the clone.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public boolean equals(Object o) {
    if (!super.equals(o)) return false;
    // The cast is safe because super.equals already checked that the classes are the same.
    HoldingReference that = (HoldingReference)o;

    if (holder != null ? !holder.equals(that.holder) : that.holder != null) return false;

    return true;
  }

  public int hashCode() {
    int result = super.hashCode();

    result = 29 * result + (holder != null ? holder.hashCode() : 0);

    return result;
  }

  @Override
  public String toString() {
    // Appends the holder's class name and heap id when a holder is present.
    return super.toString() + (holder == null ? "" : ", hi: " +
            (holder.getClassDescriptor() == null ? "" : holder.getClassDescriptor().getClassName() + ", ") +
            holder.getHeapId());
  }
}
