package com.zendeno.frontend.ui;

import java.util.EventObject;

/**
 * Tells an ItemChangeListener that the state of the item given as source has changed.
 */
public class ValueItem extends EventObject {
  /**
   * EventObject rejects a null source with an IllegalArgumentException.
   */
  public ValueItem(Object source) {
    super(source);
  }
}
