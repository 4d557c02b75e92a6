/*
 * Supplies the number a row shows in place of its child count.
 */
package com.zendeno.frontend.cpu.tracer.rows;

public interface Countable {
  int getCount();
}
