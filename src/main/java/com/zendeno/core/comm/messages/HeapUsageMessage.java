/*
 * Reply carrying two sets of ClassHeapStats: the entries EntrySetResponse reads, exposed as live
 * values, and a second set read right after them, exposed as GC values. Each getter wraps its set
 * in a new HeapValueSet.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.api.platform.data.RecordedHeapUsage;
import com.zendeno.api.platform.structures.HeapValue;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.session.HeapValueSet;
import com.zendeno.core.heapdump.ClassHeapStats;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class HeapUsageMessage extends EntrySetResponse implements RecordedHeapUsage {

  public Set<ClassHeapStats> getHeapValues() {
    return gcHeapValues;
  }

  @Override
  public void read(DataInputStream2 in) throws IOException {
    super.read(in);
    // The GC set follows the superclass entries in the stream.
    readEntries(in, gcHeapValues);
  }

  private Set<ClassHeapStats> gcHeapValues = new HashSet<ClassHeapStats>();

  public Set<HeapValue> getHeapValuesGC() {
    return new HeapValueSet(getHeapValues());
  }

  public Set<HeapValue> getHeapValuesLive() {
    return new HeapValueSet(getEntries());
  }
}
