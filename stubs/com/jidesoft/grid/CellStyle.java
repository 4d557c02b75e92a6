/* Stands in for JIDE Grids' CellStyle (commercial, served by no registry): font style and colours that a StyleModel gives a cell. */
package com.jidesoft.grid;

import java.awt.Color;

public class CellStyle {
    private int fontStyle = -1;
    private Color foreground;
    private Color background;

    /** A java.awt.Font style, or -1 to keep the renderer's font. */
    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }
}
