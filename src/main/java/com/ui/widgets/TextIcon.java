package com.ui.widgets;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * An icon with lines of text centred below it, for large toolbar buttons. Null lines are left out;
 * a line wider than the maximum width is cut with "...".
 */
public class TextIcon implements Icon {
    /**
     * Pixels put above each text line, including the first one under the base icon.
     */
    private static final int GAP = 2;

    private Icon baseIcon;
    private String[] textLines;
    /**
     * Integer.MAX_VALUE means lines are never cut.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private final boolean disabled;

    public TextIcon(Icon baseIcon, String[] textLines) {
        this(baseIcon, textLines, false);
    }

    private TextIcon(Icon baseIcon, String[] textLines, boolean disabled) {
        this.baseIcon = baseIcon;
        // Null becomes an empty array, so the loops never test the array itself.
        this.textLines = textLines == null ? new String[0] : textLines;
        this.disabled = disabled;
    }

    public Icon getBaseIcon() {
        return baseIcon;
    }

    public void setBaseIcon(Icon baseIcon) {
        this.baseIcon = baseIcon;
    }

    public String[] getTextLines() {
        return textLines;
    }

    public void setTextLines(String[] textLines) {
        this.textLines = textLines == null ? new String[0] : textLines;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * The same icon and text, drawn disabled.
     */
    public Icon getDisabledIcon() {
        // A null base stays null. The disabled copy gets this same line array, not a copy of it.
        Icon disabledBase = baseIcon == null ? null : IconUtils.getDisabledIcon(baseIcon, null);
        TextIcon icon = new TextIcon(disabledBase, textLines, true);
        icon.setMaxWidth(maxWidth);
        return icon;
    }

    private static Font getFont() {
        Font font = UIManager.getFont("Button.font");
        if (font == null) font = new JLabel().getFont();
        // The text is 85% of the button font, e.g. 12 pt gives 10.2 pt; the style is always forced
        // to plain.
        return font.deriveFont(Font.PLAIN, font.getSize2D() * 0.85f);
    }

    private FontMetrics getMetrics() {
        // Sizes are measured with a fresh label's metrics, while painting uses the metrics of the
        // graphics it draws on.
        return new JLabel().getFontMetrics(getFont());
    }

    private String fit(String line, FontMetrics metrics) {
        // Drops one character at a time until the rest plus "..." fits. At least one character is
        // kept, so the result can still be wider than maxWidth.
        if (metrics.stringWidth(line) <= maxWidth) return line;
        String cut = line;
        while (cut.length() > 1 && metrics.stringWidth(cut + "...") > maxWidth) cut = cut.substring(0, cut.length() - 1);
        return cut + "...";
    }

    public int getIconWidth() {
        // The width is the widest of the base icon and the fitted lines; null lines count for
        // nothing.
        int width = baseIcon == null ? 0 : baseIcon.getIconWidth();
        FontMetrics metrics = getMetrics();
        for (String line : textLines) {
            if (line != null) width = Math.max(width, metrics.stringWidth(fit(line, metrics)));
        }
        return width;
    }

    public int getIconHeight() {
        int height = baseIcon == null ? 0 : baseIcon.getIconHeight();
        FontMetrics metrics = getMetrics();
        for (String line : textLines) {
            // Each non-null line adds the gap plus one line height; null lines take no space.
            if (line != null) height += GAP + metrics.getHeight();
        }
        return height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Everything is centred in the full icon width: a narrower part is moved right by half the
        // difference.
        int width = getIconWidth();
        int top = y;
        if (baseIcon != null) {
            baseIcon.paintIcon(c, g, x + (width - baseIcon.getIconWidth()) / 2, y);
            top += baseIcon.getIconHeight();
        }
        // Works on a copy so the hint, font and color changes stay off the caller's graphics; the
        // copy is disposed in finally.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(getFont());
            FontMetrics metrics = g2.getFontMetrics();
            // Disabled text uses the look-and-feel disabled color, else gray. Enabled text uses
            // the component's foreground, or the button foreground when there is no component.
            g2.setColor(disabled ? UIManager.getColor("Button.disabledText") != null ? UIManager.getColor("Button.disabledText") : java.awt.Color.GRAY
                    : c != null ? c.getForeground() : UIManager.getColor("Button.foreground"));
            for (String line : textLines) {
                if (line == null) continue;
                String text = fit(line, metrics);
                top += GAP;
                // drawString takes the baseline, so the ascent is added to the line's top.
                g2.drawString(text, x + (width - metrics.stringWidth(text)) / 2, top + metrics.getAscent());
                top += metrics.getHeight();
            }
        } finally {
            g2.dispose();
        }
    }
}
