/*
 * Generic editor contract: read and write a value, expose its Swing component.
 */
package com.zendeno.frontend.ui;

import javax.swing.JComponent;

public interface ValueEditor<E> {
  E getValue();
  void setValue(E value);

  JComponent getComponent();
}
