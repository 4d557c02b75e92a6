package com.zendeno.core.heapdump;

public enum ReferenceKind {

  /**
   * Ids are protocol bytes starting at 50; they are not ordinals.
   */
  INSTANCES                   ( 50),
  UNKNOWN                     ( 51 ) ,
  JNI_GLOBAL                  ( 52 ) ,
  JNI_LOCAL                   ( 53 ) ,
  JAVA_FRAME                  ( 54 ) ,
  NATIVE_STACK                ( 55 ) ,
  STICKY_CLASS                ( 56 ) ,
  THREAD_BLOCK                ( 57 ) ,
  MONITOR_USED                ( 58 ) ,
  CONSTANT                    ( 59 ) ,
  STATIC_FIELD                ( 60 ) ,
  INSTANCE_FIELD              ( 61 ) ,
  CLASS_ARRAY_CONTENT         ( 62 ) ,
  CLASS_LOADER                ( 63 ) ,
  INTERFACES                  ( 64 ) ;

  public static ReferenceKind fromId(int id) {
    for (ReferenceKind type : values()) {
      if (type.getId() == id) return type;
    }
    throw new AssertionError("no reference type with id " + id + " found");
  }

  /**
   * the byte used in the communication protocol
   */
  private int id;

  /**
   * Constructor
   * @param id an int
   */
  ReferenceKind(int id) {
    this.id = id;
  }

  /**
   * Returns the field <code>id</code>.
   * @return int
   */
  public int getId() {
    return id;
  }

  /**
   * Checks if this reference type denotes a 'GC root object'.
   * @return boolean
   */
  public boolean isGcRoot() {
    // Root kinds, including UNKNOWN and INSTANCES; the rest are object-to-object references.
    switch (this) {
      case INSTANCES:
      case UNKNOWN:
      case JNI_GLOBAL:
      case JNI_LOCAL:
      case JAVA_FRAME:
      case NATIVE_STACK:
      case STICKY_CLASS:
      case THREAD_BLOCK:
      case MONITOR_USED:
        return true;
      default:
        return false;
    }
  }

  /**
   * Kinds whose objectId names a heap object or class, matching ObjectReference.hasObjectId.
   */
  public boolean isObjectLike() {
    switch (this) {
      case INSTANCES:
      case CONSTANT:
      case STATIC_FIELD:
      case INSTANCE_FIELD:
      case CLASS_ARRAY_CONTENT:
      case CLASS_LOADER:
      case INTERFACES:
        return true;

      default:
        return false;
    }
  }

  /**
   * References of these kinds are held by objects, whose own referrers can be followed further.
   */
  public boolean hasReferences() {
    return isObjectLike();
  }

  /**
   * GC roots end a chain of references; every other kind can be expanded.
   */
  public boolean isExpandable() {
    return !isGcRoot();
  }

  /**
   * Kinds tied to a class rather than an instance; isSameTarget relies on this.
   */
  public boolean isClassScoped() {
    switch (this) {
      case CONSTANT:
      case STATIC_FIELD:
      case CLASS_LOADER:
      case INTERFACES:
        return true;

      default:
        return false;
    }
  }

  public boolean isFieldReference() {
    switch (this) {
      case CONSTANT:
      case STATIC_FIELD:
      case INSTANCE_FIELD:
      case CLASS_LOADER:
      case INTERFACES:
        return true;

      default:
        return false;
    }
  }

  /**
   * Roots whose objectId is a thread id.
   */
  public boolean isThreadBound() {
    switch (this) {
      case JNI_LOCAL:
      case JAVA_FRAME:
      case NATIVE_STACK:
        return true;

      default:
        return false;
    }
  }
}
