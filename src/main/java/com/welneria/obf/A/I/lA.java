package com.welneria.obf.A.I;

import com.welneria.graph.view.Figure;
import com.welneria.graph.view.Label2;
import com.welneria.obf.graph.view.DefaultFigure;

import java.awt.Color;

/**
 * Node realizer with short names: I(color) sets the fill, n() is the label, z() its text, B() the
 * width, Ï(w) and Ã(h) set width and height.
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

  public void I(Color c) {
    setBackgroundColor(c);
  }

  public Label2 n() {
    return getLabel();
  }

  public String z() {
    return getText();
  }

  public double B() {
    return getWidth();
  }

  public void Ï(double w) {
    setWidth(w);
  }

  public void Ã(double h) {
    setHeight(h);
  }
}
