package com.zendeno.core.comm.message;

import com.zendeno.core.comm.messages.ComponentType;

/**
 * Query settings read by hotspot requests. CpuHotspots sends sort and include-all; PayloadHotspots
 * sends depth.
 */
public interface QueryOptions {

  ComponentType getSort();

  boolean isIncludeAll();

  boolean isCollapsed();

  int getDepth();

  /**
   * True when the options ask for a hot spot tree of methods rather than payload sections.
   */
  boolean isTreeMode();
}
