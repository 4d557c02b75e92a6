package com.welneria.obf.A.G.G.A;

/**
 * Makes the hints that mark nodes and edges as new for an incremental layered layout.
 */
public class W {

  /** Hint that marks a new node. */
  public Object createNodeHint(Object node) {
    // The flag tells a node hint from an edge hint; isNode() reads it back.
    return new Hint(node, true);
  }

  /** Hint that marks a new edge. */
  public Object createEdgeHint(Object edge) {
    return new Hint(edge, false);
  }

  /** Marks one element as new. */
  public static final class Hint {
    /**
     * Element and kind are fixed when the hint is made. The constructor is package-private, so
     * hints come only from W.
     */
    private final Object element;
    private final boolean node;

    Hint(Object element, boolean node) {
      this.element = element;
      this.node = node;
    }

    public Object getElement() {
      return element;
    }

    public boolean isNode() {
      return node;
    }
  }
}
