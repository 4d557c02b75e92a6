/*
 * Kinds of value a card can show, each with a display label returned by toString and a unit
 * string, empty for plain counts.
 */
package com.zendeno.frontend.views.card;

public enum ValueFormat {
  COUNT("Count", ""),
  SIZE("Size", "bytes"),
  TIME("Time", "microseconds");

  private String label;
  private String unit;

  ValueFormat(String label, String unit) {
    this.label = label;
    this.unit = unit;
  }

  /**
   * Get the unit of the values.
   */
  public String getUnit() {
    return unit;
  }

  @Override
  public String toString() {
    return label;
  }

}
