/*
 * Lists the grouping choices, each with a numeric id sent on the wire, a display label with a
 * trailing space that toString returns, and a string key used for lookup.
 */
package com.zendeno.core.comm.message;

public enum GroupingMode implements Labeled {

  METHOD(0, "Methods ", "method"),
  CLASS(1, "Classes ", "class"),
  PACKAGE(2, "Packages ", "package"),
  J2EE_COMPONENTS(3, "Java EE Components ", "component");

  /**
   * The defaults leave out METHOD, and getDefaults returns this same array each time, so changing
   * its contents changes it for every caller.
   */
  private static final GroupingMode[] DEFAULT_TYPES = new GroupingMode[] {CLASS, PACKAGE, J2EE_COMPONENTS};
  private int id;
  private String label;
  private String key;

  public static GroupingMode[] getDefaults() {
    return DEFAULT_TYPES;
  }

  public static GroupingMode fromKey(String key) {
    // A null key maps to METHOD, while an unknown non-null key such as "thread" returns null, so
    // callers must check the result.
    if (key == null) {
      return METHOD;
    }
    for (GroupingMode groupingType : values()) {
      if (groupingType.getKey().equals(key)) {
        return groupingType;
      }
    }
    return null;
  }

  GroupingMode(int id, String label, String key) {
    this.id = id;
    this.label = label;
    this.key = key;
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

  @Override
  public String toString() {
    return label;
  }
}
