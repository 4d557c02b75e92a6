/*
 * A two-valued answer whose toString gives the display label Yes or No.
 */
package com.ui.widgets;

public enum YesNo {

  YES("Yes"), NO("No");

  private String label;

  YesNo(String label) {
    this.label = label;
  }

  public boolean isYes() {
    return this == YES;
  }

  @Override
  public String toString() {
    return label;
  }
}
