package com.welneria.obf.A.I;

import com.welneria.graph.view.ArrowStyle;
import com.welneria.graph.view.EdgeModel;
import com.welneria.graph.view.Style;
import com.welneria.obf.graph.view.LayoutBox;

import java.awt.Color;

/**
 * Edge realizer with short names: ü() removes the bends, ç() puts the ports back to the node
 * centers, ċ(arrow) sets the target arrow, Ħ(style) the line style and Ĳ(color) the line color.
 */
public class $B extends LayoutBox {

  public $B() {
  }

  public $B(EdgeModel r) {
    super(r);
  }

  public EdgeModel createCopy() {
    return new $B(this);
  }

  public void ü() {
    clearBends();
  }

  public void ç() {
    resetPorts();
  }

  public void ċ(ArrowStyle a) {
    setTargetArrow(a);
  }

  public void Ħ(Style s) {
    setLineType(s);
  }

  public void Ĳ(Color c) {
    setLineColor(c);
  }
}
