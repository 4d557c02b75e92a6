package com.welneria.layout.orient;

import java.awt.Rectangle;

/**
 * Gives the geometry of the nodes, edges and labels of a graph. Each accessor goes by several
 * names; an implementation provides one name of each and the others lead to it.
 */
public interface GraphGeometry {

  /**
   * getNodeGeometry, getNodeLayout and getNodeBounds lead around in a ring. An implementation has
   * to override at least one of them, or a call never reaches a result.
   */
  public default Bounds getNodeGeometry(Object node) {
    return getNodeLayout(node);
  }

  public default Bounds getNodeLayout(Object node) {
    return getNodeBounds(node);
  }

  public default Bounds getNodeBounds(Object node) {
    return getNodeGeometry(node);
  }

  /**
   * getEdgeGeometry and getEdgeLayout lead to each other, so one of them has to be overridden.
   */
  public default EdgeGeometry getEdgeGeometry(Object edge) {
    return getEdgeLayout(edge);
  }

  public default EdgeGeometry getEdgeLayout(Object edge) {
    return getEdgeGeometry(edge);
  }

  /**
   * Node labels form the same ring: contexts, then ports, then labels, then back to contexts.
   */
  public default PlotContext[] getNodeContexts(Object node) {
    return getNodePorts(node);
  }

  public default PlotContext[] getNodePorts(Object node) {
    return getNodeLabels(node);
  }

  public default PlotContext[] getNodeLabels(Object node) {
    return getNodeContexts(node);
  }

  /**
   * Edge labels form the same ring: contexts, then ports, then labels, then back to contexts.
   */
  public default ContourContext[] getEdgeContexts(Object edge) {
    return getEdgePorts(edge);
  }

  public default ContourContext[] getEdgePorts(Object edge) {
    return getEdgeLabels(edge);
  }

  public default ContourContext[] getEdgeLabels(Object edge) {
    return getEdgeContexts(edge);
  }

  /** Returns the box around all nodes and edges. */
  public default Rectangle getBounds() {
    // getBounds, getBoundingBox and getBounds2 form a ring as well, so one of them has to be
    // overridden.
    return getBoundingBox();
  }

  public default Rectangle getBoundingBox() {
    return getBounds2();
  }

  public default Rectangle getBounds2() {
    return getBounds();
  }
}
