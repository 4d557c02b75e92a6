/*
 * Two dialog outcomes, each returning its display label from toString; isCancel is true only for
 * CANCEL.
 */
package com.ui.widgets;

public enum DialogResult {
  OK("OK"), CANCEL("Cancel");

  private String label;

  private DialogResult(String label) {
    this.label = label;
  }

  public boolean isCancel() {
    return this == CANCEL;
  }

  @Override
  public String toString() {
    return label;
  }
}
