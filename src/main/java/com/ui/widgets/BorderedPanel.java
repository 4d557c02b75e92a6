/*
 * Paints a Swing panel as usual, then draws a one-pixel line along each edge enabled at
 * construction, in the look and feel's "ScrollBar.darkShadow" color, or black when that key yields
 * null.
 */
package com.ui.widgets;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class BorderedPanel extends JPanel {

  private boolean drawTop;
  private boolean drawLeft;
  private boolean drawBottom;
  private boolean drawRight;
  private Color shadowColor;

  public BorderedPanel(boolean drawTop, boolean drawLeft, boolean drawBottom, boolean drawRight) {
    this.drawTop = drawTop;
    this.drawLeft = drawLeft;
    this.drawBottom = drawBottom;
    this.drawRight = drawRight;
    shadowColor = UIManager.getColor("ScrollBar.darkShadow");
    if (shadowColor == null) {
      shadowColor = Color.black;
    }
  }

  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    super.paintComponent(g2);

    Color c = g2.getColor();
    g2.setColor(shadowColor);

    // Edges sit on the last pixel inside the bounds: a 100x40 panel draws its right line at x=99
    // and its bottom line at y=39.
    int maxX = getWidth() - 1;
    int maxY = getHeight() - 1;

    if (drawTop) {
      g2.drawLine(0, 0, maxX, 0);
    }
    if (drawLeft) {
      g2.drawLine(0, 0, 0, maxY);
    }
    if (drawBottom) {
      g2.drawLine(0, maxY, maxX, maxY);
    }
    if (drawRight) {
      g2.drawLine(maxX, 0, maxX, maxY);
    }

    g2.setColor(c);
  }

}
