package com.ui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * An icon that displays a square(rectangle) color.
 * <p/>
 * The ColorIcon could get a color or colors array. If the latter property is set, the color get lightening gradually.
 */
public class ColorIcon extends ExportableIcon {

    private static final int DEFAULT_WIDTH = 14;
    private static final int DEFAULT_HEIGHT = 6;

    private Color color;
    private Color[] colors;
    private Color borderColor;

    private int width = DEFAULT_WIDTH, height = DEFAULT_HEIGHT;

    private Rectangle2D rect = new Rectangle2D.Double();
    private boolean striped = false;

    /**
     * Creates an instance of this class.
     *
     * @param color       color to paint
     * @param borderColor border color
     */
    public ColorIcon(final Color color, final Color borderColor) {
        this.color = color;
        this.borderColor = borderColor;
    }

    /**
     * Creates an instance of this class.
     *
     * @param color color to paint
     */
    public ColorIcon(final Color color) {
        this(color, null);
    }

    /**
     * A setter method.
     *
     * @param borderColor border color
     */
    public void setBorderColor(final Color borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * A getter method.
     *
     * @return color
     */
    public Color getColor() {
        return color;
    }

    /**
     * A getter method.
     *
     * @return colors
     */
    public Color[] getColors() {
        return colors;
    }

    /**
     * A setter method.
     *
     * @param color color
     */
    public void setColor(final Color color) {
        this.color = color;
    }

    /**
     * A setter method.
     *
     * @param colors colors
     */
    public void setColors(final Color[] colors) {
        this.colors = colors;
        // Clearing color switches painting and key generation to the colors path; a later setColor
        // switches back.
        this.color = null;
    }

    /**
     * A setter method.
     *
     * @param width width
     */
    public void setWidth(final int width) {
        this.width = width;
    }

    /**
     * A setter method.
     *
     * @param height height
     * @see {@link javax.swing.Icon#getIconHeight()}
     */
    public void setHeight(final int height) {
        this.height = height;
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }

    /**
     * Sets whether the icon paints a bar with parallel stripes of colors.
     *
     * @param striped <b>true</b> for striped; <b>false</b> for uniform color.
     */
    public void setStriped(final boolean striped) {
        this.striped = striped;
    }

    /**
     * Overridden to generate an image key based on
     * the fill color values.
     *
     * @return the image key
     */
    protected String getImageKey() {
        StringBuffer key = new StringBuffer();
        if (color != null) {
            key.append(Integer.toHexString(color.getRGB()));
        } else {
            // If both color and colors are null, this loop and paintIcon throw
            // NullPointerException.
            for (Color c : colors) {
                key.append(Integer.toHexString(c.getRGB()));
                key.append('_');
            }
        }
        if (borderColor != null) {
            key.append("_b");
            key.append(Integer.toHexString(borderColor.getRGB()));
        }

        if (striped) {
            key.append("_d");
        }
        return key.toString();
    }

    @Override
    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
        Graphics2D g2d = (Graphics2D) g;

        Color oldColor = g2d.getColor();
        if (color != null) {
            if (striped) {
                this.paintStripes(g2d, x, y);
            } else {
                this.paintBand(color, 1F, g2d, x, y);
            }
        } else {
            // lighten colors gradually
            for (int i = 0; i < colors.length; i++) {
                // Bands shrink in width and are painted over one another; with 4 colors the
                // portions are 1, 0.75, 0.5 and 0.25 of the width.
                paintBand(colors[i], 1F * (colors.length - i) / colors.length, g2d, x, y);
            }
        }
        g2d.setColor(oldColor);
    }

    /**
     * Paints alternating stripes, two pixels wide, of the color and white.
     *
     * @param g graphics context
     * @param x position x
     * @param y position y
     */
    private void paintStripes(final Graphics g, final int x, final int y) {
        // The stripe count is based on DEFAULT_WIDTH, not width, so a custom width does not change
        // how many stripes are drawn. Every pair of pixel columns alternates between color and
        // white.
        for (int i = 0; i < DEFAULT_WIDTH; i += 2) {
            if (i % 4 == 0) {
                g.setColor(color);
            } else {
                g.setColor(Color.WHITE);
            }
            g.drawLine(x + i, y, x + i, y + height - 1);
            g.drawLine(x + i + 1, y, x + i + 1, y + height - 1);
        }
    }

    private void paintBand(final Color color, final float portion, final Graphics2D g2d, final int x, final int y) {
        // The +1 makes the rectangle outline, which is drawn on its right edge, reach the full
        // width.
        rect.setRect(x, y, portion * width + 1, height);
        g2d.setColor(color);
        g2d.fill(rect);
        g2d.setColor(borderColor == null ? color : borderColor);
        g2d.draw(rect);
    }
}
