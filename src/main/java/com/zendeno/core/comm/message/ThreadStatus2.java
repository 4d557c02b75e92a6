/*
 * Lists thread states, each with a wire id, a display label, a lookup key and a flag saying
 * whether the state is sampled. Ids do not follow declaration order: ALL is declared first but has
 * id 4, and NET_IO has 5. For that reason ordinal cannot stand in for the id.
 */
package com.zendeno.core.comm.message;

public enum ThreadStatus2 implements Labeled {

  /**
   * Only ALL and RUNNING are marked as sampled.
   */
  ALL(4, "All states ", "all", true),
  RUNNING(1, "Runnable ", "running", true),
  SLEEPING(2, "Waiting ", "waiting", false),
  BLOCKING(3, "Blocked ", "blocking", false),
  NET_IO(5, "Net IO ", "netio", false);

  /**
   * Holds every state except ALL.
   */
  public static ThreadStatus2[] ACTIVE_STATES = new ThreadStatus2[] {RUNNING, SLEEPING, BLOCKING, NET_IO};

  private int id;
  private String label;
  private String key;
  private boolean sampled;

  public static ThreadStatus2 fromKey(String key) {
    // A null key gives RUNNING, while a key that matches no state gives null.
    if (key == null) {
      return RUNNING;
    }
    for (ThreadStatus2 state : values()) {
      if (state.getKey().equals(key)) {
        return state;
      }
    }
    return null;
  }

  public static ThreadStatus2 fromId(int id) {
    // Unlike AllocTreeRecording.fromId, an unknown id such as 0 returns null instead of throwing.
    for (ThreadStatus2 state : values()) {
      if (state.getId() == id) {
        return state;
      }
    }
    return null;
  }

  ThreadStatus2(int id, String label, String key, boolean sampled) {
    this.id = id;
    this.label = label;
    this.key = key;
    this.sampled = sampled;
  }

  public int getId() {
    return id;
  }

  public String getLabel() {
    return label;
  }

  public String getKey() {
    return key;
  }

  public boolean isSampled() {
    return sampled;
  }

  @Override
  public String toString() {
    return label;
  }
}
