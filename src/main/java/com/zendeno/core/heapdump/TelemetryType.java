package com.zendeno.core.heapdump;

public enum TelemetryType {

  MEMORY_HEAP_USED      (1, "Heap Memory Used"     ),
  MEMORY_HEAP_COMMITED  (2, "Heap Memory Commited" ),
  MEMORY_NON_HEAP_USED  (4, "Non-Heap Memory Used" ),
  MEMORY_NON_HEAP_COMMITED(5, "Non-Heap Memory Commited"),
  CPU_USAGE             (7, "CPU usage"            ),
  GC_ACTIVITY           (8, "GC activity"          );

  /**
   * Linear scan over all constants; ids are sparse (1, 2, 4, 5, 7, 8), so the id is not the
   * ordinal.
   */
  public static TelemetryType fromId(int id) {
    for (TelemetryType type : values()) {
      if (type.getId() == id) return type;
    }
    // An unknown id is treated as a broken invariant, not as recoverable input; callers get an
    // Error, not an exception.
    throw new AssertionError("no additional telemetry type with id " + id + " found");
  }


  private int id;
  private String label;

  /**
   * Constructor
   * @param id a int
   * @param label a String
   */
  TelemetryType(int id, String label) {
    this.id = id;
    this.label = label;
  }

  /**
   * Returns the field <code>id</code>.
   * @return int
   */
  public int getId() {
    return id;
  }

  /**
   * Formats the label for screen output.
   * @return String
   */
  public String toString() {
    return label;
  }
}
