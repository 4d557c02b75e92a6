/*
 * Models one heap reference as a kind, an owning id and an index, and moves it over the protocol
 * with writeTo and readFrom in the same byte, id, int order. Descriptions are built by
 * buildDescription: class-scoped and field kinds look the id up as a class, and thread-bound roots
 * look it up in a thread map. getDescription caches the first result, but toString rebuilds the
 * text each time with no lookups. resolveTarget, isSameTarget, equals and hashCode use the same
 * three fields.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A reference in the heap, given by its kind, the id of the object it
 * belongs to and an index such as a field or array position.
 */
public class ObjectReference implements Request {
  private ReferenceKind type;
  private Long objectId;
  private int index;

  /**
   * Filled on the first getDescription call and never cleared, not even by assign or readFrom.
   */
  private Description description;

  /**
   * Default Constructor
   */
  public ObjectReference() {
  }

  /**
   * Constructor
   * @param type a ReferenceKind
   * @param index an int
   */
  public ObjectReference(ReferenceKind type, int index) {
    this.index = index;
    this.type = type;
  }

  /**
   * Constructor
   * @param type a ReferenceKind
   * @param objectId a Long
   * @param index an int
   */
  public ObjectReference(ReferenceKind type, Long objectId, int index) {
    this.type = type;
    this.objectId = objectId;
    this.index = index;
  }

  /**
   * Assigns new values to this reference.
   * @param type a ReferenceKind
   * @param objectId a Long
   * @param index an int
   * @return ObjectReference
   */
  public ObjectReference assign(ReferenceKind type, Long objectId, int index) {
    this.type = type;
    this.objectId = objectId;
    this.index = index;
    return this;
  }

  /**
   * Returns the field <code>type</code>.
   * @return ReferenceKind
   */
  public ReferenceKind getType() {
    return type;
  }

  /**
   * Returns the field <code>objectId</code>.
   * @return Long
   */
  public Long getObjectId() {
    return objectId;
  }

  /**
   * Returns the field <code>index</code>.
   * @return int
   */
  public int getIndex() {
    return index;
  }

  /**
   * Requires a type; a default-constructed reference has none until assign or readFrom sets one.
   */
  public boolean isRootReference() {
    return getType().isGcRoot();
  }

  public boolean isInstances() {
    return getType() == ReferenceKind.INSTANCES;
  }

  /**
   * The first call builds and caches the description; later lookups or thread maps are ignored.
   * toString() builds its text without caching it.
   */
  public Description getDescription(ClassLookup<ClassInfo> classLookup, Map<Long, ThreadSnapshot> threadSnapshots) {
    // Only the first call's lookup and thread map shape the text. Later calls with other maps get
    // the cached result.
    if (description == null) {
      description = buildDescription(classLookup, threadSnapshots);
    }
    return description;
  }

  public Description describe(ClassLookup<ClassInfo> classLookup, Map<Long, ThreadSnapshot> threadSnapshots) {
    return getDescription(classLookup, threadSnapshots);
  }

  public String toString() {
    // With no lookups, field kinds give just "<unknown class>" and a JAVA_FRAME with a nonzero id
    // gives "java stack of thread " with an empty name.
    return buildDescription(null, null).getText();
  }

  /**
   * @param out a DataWriter
   * @throws IOException in case of i/o problem
   */
  public void writeTo(DataWriter out) throws IOException {
    // readFrom reads these in the same order, so the order here must not change.
    out.writeByte(type.getId());
    out.writeId(objectId);
    out.writeInt(index);
  }


  /**
   * Writes a zero in each slot. readFrom cannot decode this record, because no ReferenceKind has
   * id 0 and fromId throws AssertionError for it.
   */
  public static void writeEmpty(DataWriter out) throws IOException {
    out.writeByte(0);
    out.writeId(0l);
    out.writeInt(0);
  }
  /**
   * @param in a DataInputStream2
   * @throws IOException in case of i/o problem
   */
  public void readFrom(DataInputStream2 in) throws IOException {
    // An unknown kind byte ends the read with the AssertionError from fromId.
    type = ReferenceKind.fromId(in.readByte());
    objectId = in.readId();
    index = in.readInt();
  }


  /**
   * Every kind listed here treats objectId as a class id. Other kinds, such as GC roots, return
   * null.
   */
  public ClassInfo resolveTarget(ClassLookup<ClassInfo> classLookup) {
    switch (getType()) {
      case CONSTANT:
      case STATIC_FIELD:
      case CLASS_ARRAY_CONTENT:
      case INSTANCES:
      case CLASS_LOADER:
      case INTERFACES:
        return classLookup.findClass(objectId.longValue());

      case INSTANCE_FIELD:
        ClassInfo classInfo = classLookup.findClass(objectId.longValue());
        if (classInfo == null) {
          return null;
        }
        else {
          // index counts across all instance fields, inherited ones included, so the answer is the
          // class that declares that field.
          FieldInfo fieldInfo = classInfo.getAllInstanceFields().get(index);
          return fieldInfo.getDefiningClass();
        }
    }

    return null;
  }

  public boolean isSameTarget(ObjectReference reference) {
    // Only class-scoped kinds can match. Instance fields and array contents never count as the
    // same target, even with equal fields.
    return getType().isClassScoped() &&
            type == reference.type &&
            objectId.equals(reference.objectId) &&
            index == reference.index;
  }

  private Description buildDescription(ClassLookup<ClassInfo> classLookup, Map<Long, ThreadSnapshot> threadSnapshots) {
    switch (getType()) {
      case CONSTANT:
        return new Description("constant of " + className(objectId, classLookup));
      case STATIC_FIELD:
        return describeField("static field", objectId, index, true, classLookup);
      case CLASS_ARRAY_CONTENT:
        return new Description("object array content");
      case INSTANCES:
        return new Description("live instances of classes");
      case CLASS_LOADER:
        return new Description("classloader of " + className(objectId, classLookup));
      case INTERFACES:
        return new Description("implemented interface of " + className(objectId, classLookup));
      case INSTANCE_FIELD:
        return describeField("field", objectId, index, false, classLookup);

      case JNI_GLOBAL:
        return new Description("JNI global reference");
      case JNI_LOCAL:
        // The "of thread " prefix appears only for a nonzero id, and the name part is empty when
        // there is no thread map.
        return new Description("JNI local reference " + (objectId.longValue() != 0 ? "of thread " : "") + threadNameOf(objectId, threadSnapshots));
      case JAVA_FRAME:
        return new Description("java stack " + (objectId.longValue() != 0 ? "of thread " : "") + threadNameOf(objectId, threadSnapshots));
      case NATIVE_STACK:
        return new Description("native stack " + (objectId.longValue() != 0 ? "of thread " : "") + threadNameOf(objectId, threadSnapshots));
      case STICKY_CLASS:
        return new Description("sticky class");
      case THREAD_BLOCK:
        return new Description("thread block " + (objectId.longValue() != 0 ? "of " : "") + threadNameOf(objectId, threadSnapshots));
      case MONITOR_USED:
        return new Description("monitor used");
      default:
        // UNKNOWN and any kind not listed above land here.
        return new Description("other gc root");
    }
  }

  private String className(Long classId, ClassLookup<ClassInfo> classLookup) {
    String className;
    // A null lookup or a missing class gives "<unknown class>" rather than failing.
    ClassInfo classInfo = classLookup == null ? null : classLookup.findClass(classId.longValue());
    if (classInfo == null) {
      className = "<unknown class>";
    } else {
      className = classInfo.getClassName();
    }
    return className;
  }

  /**
   * Builds two strings side by side: plain text, and details where formatted parts become
   * {part:format}. For static field x of A declared by B, the text is "static field x of A
   * (declared by B)". The details wrap x as {x:bold} and the note as {(declared by
   * B):f:(128,128,128)}.
   */
  private Description describeField(String fieldLabel, Long heapId, int fieldIndex, boolean fieldIsStatic, ClassLookup<ClassInfo> classLookup) {
    ClassInfo classInfo = classLookup == null ? null : classLookup.findClass(heapId.longValue());
    if (classInfo == null) {
      return new Description("<unknown class>");
    }

    List fields = fieldIsStatic ? classInfo.getStaticFields() : classInfo.getAllInstanceFields();
    // An index outside the field list yields "<unknown field>  of" plus the class name, with two
    // spaces before "of".
    if (fieldIndex < 0 || fieldIndex >= fields.size()) {
      return new Description("<unknown field>" + "  of " + classInfo.getClassName());
    }

    FieldInfo fieldInfo = (FieldInfo)fields.get(fieldIndex);
    StringBuffer buffer = new StringBuffer();
    StringBuffer detailedBuffer = new StringBuffer();
    appendPart(fieldLabel, buffer, detailedBuffer, null);
    appendPart(" ", buffer, detailedBuffer, null);
    appendPart(fieldInfo.getName(), buffer, detailedBuffer, "bold");
    appendPart(" of ", buffer, detailedBuffer, null);
    appendPart(classInfo.getClassName(), buffer, detailedBuffer, null);
    ClassInfo declaringClassInfo = fieldInfo.getDefiningClass();
    // The note appears when the field is inherited, meaning its declaring class differs from the
    // class the id names.
    if (!heapId.equals(declaringClassInfo.getClassId())) {
      appendPart(" ", buffer, detailedBuffer, null);
      appendPart("(declared by " + declaringClassInfo.getClassName() + ")", buffer, detailedBuffer, "f:(128,128,128)");
    }
    return new Description(buffer.toString(), detailedBuffer.toString());
  }

  /**
   * With a null format the part goes into both buffers unchanged.
   */
  private void appendPart(String part, StringBuffer text, StringBuffer detailText, String format) {
    text.append(part);
    if (format != null) detailText.append('{');
    detailText.append(part);
    if (format != null) {
      detailText.append(':').append(format).append('}');
    }
  }

  private String threadNameOf(Long objectId, Map<Long, ThreadSnapshot> threadSnapshots) {
    // A zero id or a null map gives an empty name. An id missing from the map gives "<system
    // thread>".
    if (objectId.longValue() == 0 || threadSnapshots == null) return "";
    String threadName;
    ThreadSnapshot threadSnapshot = threadSnapshots.get(objectId);
    if (threadSnapshot == null) {
      threadName = "<system thread>";
    } else {
      threadName = threadSnapshot.getThreadName();
    }
    return threadName;
  }

  public boolean hasObjectId() {
    // These are the same seven kinds for which ReferenceKind.isObjectLike returns true.
    return type == ReferenceKind.INSTANCE_FIELD ||
            type == ReferenceKind.CLASS_ARRAY_CONTENT ||
            type == ReferenceKind.CONSTANT ||
            type == ReferenceKind.STATIC_FIELD ||
            type == ReferenceKind.INSTANCES ||
            type == ReferenceKind.CLASS_LOADER ||
            type == ReferenceKind.INTERFACES;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires the exact same class, so a subclass instance never equals a plain ObjectReference.
    // A null argument throws NullPointerException here.
    if (o.getClass() != getClass()) return false;

    ObjectReference other = (ObjectReference)o;

    if (index != other.index) return false;
    if (type != other.type) return false;
    
    if (objectId != null ? !objectId.equals(other.objectId) : other.objectId != null) return false;

    return true;
  }

  public int hashCode() {
    // Needs a non-null type, the same precondition as isRootReference.
    int result = type.hashCode();
    result = 29 * result + (objectId != null ? objectId.hashCode() : 0);
    result = 29 * result + index;
    return result;
  }
}
