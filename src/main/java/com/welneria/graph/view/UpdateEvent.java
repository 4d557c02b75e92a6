package com.welneria.graph.view;

/**
 * Tells a view that what it shows changed.
 */
public class UpdateEvent {

  /**
   * Stored as given; the constructor does not check for null.
   */
  private final Object source;

  public UpdateEvent(Object source) {
    this.source = source;
  }

  public Object getSource() {
    return source;
  }
}
