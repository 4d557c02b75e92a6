package com.welneria.obf.graph.base;

import java.util.Collection;

/**
 * List of paths, each an {@link ArcList}.
 */
public class PathList extends NodeList2 {

  /**
   * Elements are not checked to be paths; any object can be added.
   */
  public PathList() {
  }

  public PathList(Collection paths) {
    super(paths);
  }
}
