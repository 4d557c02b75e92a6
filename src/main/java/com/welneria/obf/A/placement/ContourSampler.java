package com.welneria.obf.A.placement;

import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.geom.EdgeCost;
import com.welneria.obf.graph.geom.Point2;
import com.welneria.obf.graph.geom.Point3;

/**
 * Model that places a node label: a value of the model stands for one position relative to the
 * node.
 */
public interface ContourSampler {

  /** Returns the value of the position a new label takes. */
  public Object getDefaultValue();

  /** Returns the upper left corner (world coordinates) of a label of the size at the value. */
  public Point3 computePosition(Point2 labelSize, Figure node, Object value);

  /** Returns the value that comes closest to the label box. */
  public Object computeValue(EdgeCost labelBounds, Figure node);
}
