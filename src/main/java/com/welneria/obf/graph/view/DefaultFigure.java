package com.welneria.obf.graph.view;

import com.welneria.graph.view.Figure;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Node realizer that draws the node as a rectangle filled with its background color, framed by
 * its border color, with its labels on top; the default node realizer of a view graph.
 */
public class DefaultFigure extends Figure {

  public DefaultFigure() {
  }

  public DefaultFigure(Figure r) {
    super(r);
  }

  public Figure duplicate(Figure r) {
    // The duplicate is a DefaultFigure built from r, so it paints the same way.
    return new DefaultFigure(r);
  }

  protected void paintContent(Graphics2D g) {
    Rectangle2D.Double r = new Rectangle2D.Double(left, top, width, height);
    // A highlighted node is filled with the selection color instead of its background color.
    Color fill = isHighlighted() ? getSelectionColor() : getBackgroundColor();
    // A null color skips the fill, and below, a null border color skips the frame.
    if (fill != null) {
      g.setColor(fill);
      g.fill(r);
    }
    if (getBorderColor() != null) {
      g.setColor(getBorderColor());
      g.setStroke(getStyle());
      g.draw(r);
    }
    // Labels come last so they lie on top of the fill and the frame.
    paintLabels(g);
  }
}
