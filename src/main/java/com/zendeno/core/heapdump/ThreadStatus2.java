package com.zendeno.core.heapdump;

import java.awt.Color;

public enum ThreadStatus2 implements Palette {

  /**
   * The ids are sparse on the wire; the gap from 2 to 62 has no status.
   */
  NO_INFO ( 0, "[no information]", WHITE    ),
  DEAD    ( 1, "Dead"           , GRAY     ),
  RUNNABLE(63, "Runnable"       , GREEN    ),
  BLOCKED (64, "Blocked"        , RED      ),
  WAITING (65, "Waiting"        , ORANGE   ),
  NET_IO  (66, "Net I/O"        , CYAN     );

  public static ThreadStatus2 fromId(int id) {
    for (ThreadStatus2 type : values()) {
      if (type.getId() == id) return type;
    }
    // Unknown ids throw an Error instead of mapping to NO_INFO.
    throw new AssertionError("no thread status type with id " + id + " found");
  }


  private int id;
  private String label;
  /**
   * Palette color used when drawing this state.
   */
  private Color color;

  /**
   * Constructor
   * @param id a int
   * @param label a String
   * @param color a Color
   */
  ThreadStatus2(int id, String label, Color color) {
    this.id = id;
    this.label = label;
    this.color = color;
  }

  /**
   * @return the field <code>id</code>.
   */
  public int getId() {
    return id;
  }

  /**
   * Color indicating this status.
   * @return Color
   */
  public Color getColor() {
    return color;
  }

  /**
   * Returns the field <code>label</code>.
   * @return String
   */
  public String toString() {
    return label;
  }
}
