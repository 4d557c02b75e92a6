/*
 * Declares one method, refresh(), that implementing classes must supply.
 */
package com.zendeno.frontend.tree.view;

public interface Disposable {
  public void refresh();

}
