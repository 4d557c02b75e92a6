/*
 * Component kinds carried as integer codes with a managed flag. fromCode maps a code back by a
 * linear scan of values() and throws AssertionError for any code not among the seven listed.
 */
package com.zendeno.core.comm.messages;

public enum ComponentType {

  NONE(0, false),
  SERVLET(1, false),
  JSP(2, true),
  EJB_OBJECT(3, true),
  EJB_HOME(4, true),
  ANNOTATION_CLASS(50, false),
  CUMULATION_CLASS(80, false);

  private int code;
  private boolean managed;

  public static ComponentType fromCode(int code) {
    for (ComponentType type : values()) {
      if (type.getCode() == code) return type;
    }
    throw new AssertionError("no component type with id " + code + " found");
  }

  ComponentType(int code, boolean managed) {
    this.code = code;
    this.managed = managed;
  }

  public int getCode() {
    return code;
  }

  public boolean isManaged() {
    return managed;
  }
}
