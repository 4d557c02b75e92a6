/*
 * Icon that draws a bar as wide as the absolute value of getValue(), with a base-coloured segment
 * of getScaledLength(value) pixels at its right end, and writes a matching bar to HTML as
 * stretched one-pixel images. Subclasses supply both numbers, the icon height is fixed and the bar
 * is drawn 4 pixels below the given y.
 */
package com.zendeno.frontend.tree.view;

import com.app.ui.html.HtmlRenderable;
import com.app.ui.html.HtmlWriter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.Icon;

public abstract class BarIcon implements Icon, HtmlRenderable {

  protected static final int BAR_WIDTH = 50;

  protected static final int ICON_HEIGHT = 16;

  private static final Color NEGATIVE_COLOR = new Color(0x99, 0x00, 0x00);

  private static final Color POSITIVE_COLOR = new Color(0x00, 0x99, 0x00);

  private static final Color BASE_COLOR = new Color(0xff, 0x33, 0x00);

  private static final int BAR_HEIGHT = 7;

  public int getIconHeight() {
    return ICON_HEIGHT;
  }

  public int getIconWidth() {
    return Math.abs(getValue());
  }

  protected abstract int getValue();

  protected abstract int getScaledLength(int len);

  public void paintIcon(Component c, Graphics g, int x, int y) {
    paintBar(g, x, y);
  }

  protected void paintBar(Graphics g, int x, int y) {
    if (g == null) {
      return;
    }

    int leftX = x;
    int upperY = y + 4;

    int value = getValue();
    int scaledLength = getScaledLength(value);

    Color oldColor = g.getColor();

    // Positive values are drawn in the negative colour, and zero or negative values in the
    // positive colour.
    g.setColor(value > 0 ? NEGATIVE_COLOR : POSITIVE_COLOR);

    int valueAbs = Math.abs(value);
    // Example: value 30 and scaled length 10 fill 30 pixels in the first colour, then overpaint
    // the last 10 of them in the base colour.
    g.fillRect(leftX, upperY, valueAbs, BAR_HEIGHT);

    g.setColor(BASE_COLOR);
    g.fillRect(leftX + valueAbs - scaledLength, upperY, scaledLength, BAR_HEIGHT);

    g.setColor(oldColor);
  }

  @Override
  public void writeHtml(PrintWriter out, File base) {
    int value = getValue();
    int scaledLength = getScaledLength(value);
    // Example: value 30 and scaled length 10 give a 20-pixel negative-coloured image followed by a
    // 10-pixel base image, while a difference of zero writes only the base image.
    int negativePartWidth = value - scaledLength;
    if (negativePartWidth > 0) {
      String file = HtmlWriter.writePixelImage(NEGATIVE_COLOR, base);
      HtmlWriter.writeImgTag(out, file, negativePartWidth, BAR_HEIGHT, false);
    } else if (negativePartWidth < 0) {
      String file = HtmlWriter.writePixelImage(POSITIVE_COLOR, base);
      HtmlWriter.writeImgTag(out, file, -negativePartWidth, BAR_HEIGHT, false);
    }
    String file = HtmlWriter.writePixelImage(BASE_COLOR, base);
    HtmlWriter.writeImgTag(out, file, scaledLength, BAR_HEIGHT, true);
  }

}
