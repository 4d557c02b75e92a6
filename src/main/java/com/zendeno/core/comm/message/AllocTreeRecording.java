/*
 * Enumerates the allocation recording choices, each with a numeric wire id and a display label
 * that toString returns.
 */
package com.zendeno.core.comm.message;

public enum AllocTreeRecording {

  LIVE_ONLY(1, "Live objects"),
  LIVE_AND_GCED_WO_CLASS_RES(2, "Live and GCed objects without class-resolution"),
  LIVE_AND_GCED(3, "Live and GCed objects");

  private int id;
  private String label;

  public static AllocTreeRecording fromId(int id) {
    for (AllocTreeRecording value : values()) {
      if (value.getId() == id) {
        return value;
      }
    }
    // Unlike a lookup that returns null, an unknown id such as 0 throws AssertionError.
    throw new AssertionError("no alloc tree collection type with id " + id + " found");
  }

  AllocTreeRecording(int id, String label) {
    this.id = id;
    this.label = label;
  }

  public int getId() {
    return id;
  }

  @Override
  public String toString() {
    return label;
  }
}
