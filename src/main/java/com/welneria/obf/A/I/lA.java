package com.welneria.obf.A.I;

import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.view.DefaultFigure;

/**
 * Node realizer of the graph {@link I}; its copies are of the same class.
 */
public class lA extends DefaultFigure {

  public lA() {
  }

  public lA(Figure r) {
    super(r);
  }

  public Figure duplicate(Figure r) {
    return new lA(r);
  }
}
