package com.welneria.obf.graph.util;

import com.welneria.obf.graph.base.Adjacency;
import com.welneria.obf.graph.base.HashDataMap;

/**
 * Makes the tables that hold values per node and edge outside of any graph.
 */
public class TableFactory {

  private TableFactory() {
  }

  /** Returns a new empty table. */
  public static Adjacency createTable() {
    // Each call gives a new, separate table.
    return new HashDataMap();
  }
}
