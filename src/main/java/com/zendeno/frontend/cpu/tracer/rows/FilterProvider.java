/*
 * Gives a row the filter that selects the entries it stands for.
 */
package com.zendeno.frontend.cpu.tracer.rows;

import com.zendeno.frontend.tree.filter.RowFilter;

public interface FilterProvider {
  RowFilter getFilter();
}
