package com.ui.widgets;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * Icons shown side by side as one icon; the list can be changed between paints.
 */
public class IconStack implements Icon {
    private static final int GAP = 1;

    private final List<Icon> icons = new ArrayList<Icon>();

    public List<Icon> getIcons() {
        // The live list: changes show on the next size query and paint.
        return icons;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        int height = getIconHeight();
        for (Icon icon : icons) {
            // Each icon is centred vertically on the tallest, rounding down. For example, an
            // 8-high icon beside a 16-high one is drawn 4 pixels lower.
            icon.paintIcon(c, g, x, y + (height - icon.getIconHeight()) / 2);
            x += icon.getIconWidth() + GAP;
        }
    }

    public int getIconWidth() {
        int width = 0;
        for (Icon icon : icons) width += icon.getIconWidth() + GAP;
        // A gap only between icons. For example, widths 16 and 8 give 16 + 1 + 8 = 25, and no
        // icons give 0.
        return Math.max(0, width - GAP);
    }

    public int getIconHeight() {
        int height = 0;
        for (Icon icon : icons) height = Math.max(height, icon.getIconHeight());
        return height;
    }
}
