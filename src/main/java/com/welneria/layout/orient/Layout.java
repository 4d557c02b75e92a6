package com.welneria.layout.orient;

/**
 * Base of the layout algorithms. {@link #layout(GraphModel)} runs the algorithm on a graph;
 * subclasses implement the algorithm in one of layoutCore, layoutGraph, layoutTree or
 * layoutNodes, each of which leads to the next by default, and may restrict the graphs they take
 * in canLayout.
 */
public abstract class Layout implements com.welneria.obf.graph.layout.EdgeRouter {

  private boolean incremental = true;

  /**
   * Sets whether the layout may start from the nodes' current places; layouts that place every
   * node anew switch it off.
   */
  public void setIncremental(boolean incremental) {
    this.incremental = incremental;
  }

  /** Lays out the graph. */
  public void layout(GraphModel graph) {
    // layoutCore leads to layoutGraph, layoutTree and layoutNodes, and layoutNodes leads back to
    // layoutCore. A subclass has to override at least one of the four.
    layoutCore(graph);
  }

  /**
   * Gives the same answer as canLayout; restrict graphs by overriding canLayout.
   */
  public boolean isApplicable(GraphModel graph) {
    return canLayout(graph);
  }

  /** Returns whether the algorithm can lay out the graph; by default it can. */
  public boolean canLayout(GraphModel graph) {
    return true;
  }

  protected void layoutCore(GraphModel graph) {
    layoutGraph(graph);
  }

  protected void layoutGraph(GraphModel graph) {
    layoutTree(graph);
  }

  protected void layoutTree(GraphModel graph) {
    layoutNodes(graph);
  }

  protected void layoutNodes(GraphModel graph) {
    layoutCore(graph);
  }
}
