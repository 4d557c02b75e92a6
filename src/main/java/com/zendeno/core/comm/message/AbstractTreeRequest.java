/*
 * Serializes the settings shared by tree and hot spot queries in a fixed field order. Subclasses
 * extend it by calling writeTo first and then appending their own fields. Reading is not
 * supported, so instances are only ever written. Absent parts become empty markers: a zero byte
 * for no filter node, a short 0 for no values, an int 0 for no classes, and an empty string for no
 * pattern.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.HeapObjectRef;

import java.io.IOException;
import java.util.List;

public abstract class AbstractTreeRequest implements Request {

  private boolean inclusive;
  private CallTreeNode filter;
  private GroupingMode grouping;
  private ObjectScope options;
  private boolean sorted;
  private ClassFilter classFilter;
  List<CallTreeNode.NodeValues> values;

  public AbstractTreeRequest(boolean inclusive, GroupingMode grouping, ObjectScope options, CallTreeNode filter, List<CallTreeNode.NodeValues> values, boolean sorted, ClassFilter classFilter) {
    this.inclusive = inclusive;
    this.grouping = grouping;
    this.options = options;
    this.filter = filter;
    this.values = values;
    this.sorted = sorted;
    this.classFilter = classFilter;
  }

  public void readFrom(DataInputStream2 input) throws IOException {
    throw new UnsupportedOperationException();
  }

  public void writeTo(DataWriter output) throws IOException {
    output.writeBoolean(inclusive);
    output.writeInt(grouping.getId());
    output.writeInt(options.getOrder());
    // A null filter becomes a single zero byte; otherwise the node writes itself.
    if (filter == null) {
      output.writeByte(0);
    } else {
      filter.write(output);
    }
    if (values == null) {
      output.writeShort(0);
    } else {
      output.writeShort(values.size());
      for (CallTreeNode.NodeValues value : values) {
        value.write(output);
      }
    }
    output.writeBoolean(sorted);
    HeapObjectRef[] classes = null;
    // Classes are sent only when the filter reports having some, so a filter without classes and a
    // missing filter both give a count of 0 and no entries.
    if (classFilter != null && classFilter.hasClasses()) {
      classes = classFilter.getClasses();
    }
    if (classes == null) {
      output.writeInt(0);
    } else {
      output.writeInt(classes.length);
      for (HeapObjectRef heapObjectRef : classes) {
        heapObjectRef.write(output);
      }
    }
    String pattern = "";
    if (classFilter != null && classFilter.hasPattern()) {
      pattern = classFilter.getPattern();
    }
    // getPattern may still return null, so it is turned into an empty string and null never
    // reaches writeUTF.
    if (pattern == null) {
      pattern = "";
    }
    output.writeUTF(pattern);
  }
}
