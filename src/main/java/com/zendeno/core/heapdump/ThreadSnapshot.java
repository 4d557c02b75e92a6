/*
 * Holds one thread's record: identity, names, start and end times, CPU time, parallel state and
 * duration arrays, a parent id and a list of TaggedId extras. readFrom fills every field from the
 * stream in a fixed order, and writeTo is not supported. equals and hashCode depend only on the
 * thread id. offsetTimes shifts the start and end times onto a new zero point.
 */
package com.zendeno.core.heapdump;

import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThreadSnapshot implements Request, ThreadInfo {
  /**
   * Each duration read as a long is divided by this and truncated to int, so 25000 becomes 2.
   */
  public static final long TIME_UNIT_DIVISOR = 10000;



  private Long threadId;
  private String threadName;
  private String groupName;
  private String parentName;

  private String displayName;

  private long startTime;
  private long endTime;

  private long cpuTime;

  /**
   * states[i] and durations[i] describe the same interval; readFrom always gives both arrays the
   * same length.
   */
  private int states[];
  private int durations[];
  private Long parentId;

  private List<TaggedId> extras = new ArrayList<TaggedId>();

  public ThreadSnapshot() {
  }

  public ThreadSnapshot(Long threadId, String threadName) {
    // Starts with empty names and arrays, so toString shows "name []".
    this(threadId, threadName, "", "", 0, 0, 0, new int[0], new int[0], 0);
  }

  public ThreadSnapshot(String threadName, String groupName) {
    this(Long.valueOf(0L), threadName, groupName, "", 0, 0, 0, new int[0], new int[0], 0);
  }

  private ThreadSnapshot(Long threadId,
                         String threadName,
                         String groupName,
                         String parentName,
                         long startTime,
                         long endTime,
                         long cpuTime,
                         int[] states,
                         int[] durations,
                         long parentId) {
    this.threadId = threadId;
    this.threadName = threadName;
    this.groupName = groupName;
    this.parentName = parentName;
    this.startTime = startTime;
    this.endTime = endTime;
    this.states = states;
    this.durations = durations;
    this.cpuTime = cpuTime;
    this.parentId = parentId;
  }

  public Long getThreadId() {
    return threadId;
  }

  public String getThreadName() {
    return threadName;
  }

  public String getGroupName() {
    return groupName;
  }

  public String getParentName() {
    return parentName;
  }

  public long getThreadStartTime() {
    return startTime;
  }

  public long getThreadEndTime() {
    return endTime;
  }

  public long getThreadCPUTime() {
    return cpuTime;
  }

  public int[] getStates() {
    return states;
  }

  public int[] getDurations() {
    return durations;
  }

  public Long getParentId() {
    return parentId;
  }

  /**
   * Subtracts the offset and clamps at zero, so start 300 with offset 500 becomes 0. cpuTime is
   * left unchanged.
   */
  public void offsetTimes(long offset) {
    startTime -= offset;
    if (startTime < 0) startTime = 0;

    endTime -= offset;
    if (endTime < 0) endTime = 0;
  }

  public List<TaggedId> getExtras() {
    return extras;
  }

  public boolean equals(Object other) {
    if (other == null || !(other instanceof ThreadSnapshot)) return false;

    // Two snapshots with the same thread id are equal, whatever their names or times.
    return ((ThreadSnapshot)other).getThreadId().equals(threadId);
  }

  /**
   * Needs a non-null thread id, which the default constructor leaves unset until readFrom runs.
   */
  public int hashCode() {
    return threadId.hashCode();
  }

  /**
   * Sets the field <code>endTime</code>.
   * @param endTime a long
   */
  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }



  public void writeTo(DataWriter out) throws IOException {
    throw new UnsupportedOperationException();
  }

  public void readFrom(DataInputStream2 in) throws IOException {
    threadId = in.readId();
    threadName = in.readUTF();
    groupName = in.readUTF();
    parentName = in.readUTF();
    startTime = in.readLong();
    endTime = in.readLong();
    cpuTime = in.readLong();

    int nr = in.readInt();
    states = new int[nr];
    durations = new int[nr];
    for (int i = 0; i < nr ; ++i) {
      // The byte is sign-extended into the int.
      states[i] = in.readByte();
      durations[i] = (int)(in.readLong() / TIME_UNIT_DIVISOR);
    }

    parentId = in.readId();

    int extrasCount = in.readInt();
    // Extras are appended to the existing list, so a second readFrom call adds to the first call's
    // entries.
    for (int i = 0; i < extrasCount; ++i) {
      TaggedId extra = new TaggedId();
      extra.read(in);
      extras.add(extra);
    }
  }

  public String toString() {
    if (displayName == null) {
      // A null group returns the bare name without caching it; otherwise the combined form is
      // built once and reused.
      if (groupName == null) {
        return threadName;
      }
      else {
        displayName = threadName + " [" + groupName + ']';
      }
    }

    return displayName;
  }
}
