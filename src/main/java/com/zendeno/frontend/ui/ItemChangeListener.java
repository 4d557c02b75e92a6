/*
 * Callback that receives the changed ValueItem.
 */
package com.zendeno.frontend.ui;

public interface ItemChangeListener {
  void onItemChanged(ValueItem valueItem);
}
