package com.ui.widgets;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Derived icons: the disabled (grayed) and the hover (brightened) version of an icon.
 */
public class IconUtils {
    private IconUtils() {
    }

    /**
     * The look and feel's disabled version of the icon.
     */
    public static Icon getDisabledIcon(Icon icon, Component c) {
        if (icon == null) return null;
        // A component that is not a JComponent is replaced by a throwaway label, because the look
        // and feel needs a JComponent.
        Icon disabled = UIManager.getLookAndFeel().getDisabledIcon(c instanceof javax.swing.JComponent ? (javax.swing.JComponent) c : new JLabel(), icon);
        // Falls back to the original icon when the look and feel has no disabled version.
        return disabled != null ? disabled : icon;
    }

    public static Icon toDisabled(Icon icon, Component c) {
        return getDisabledIcon(icon, c);
    }

    public static Icon createGrayedIcon(Icon icon, Component c) {
        return getDisabledIcon(icon, c);
    }

    /**
     * A brighter version of the icon, shown while the mouse is over it.
     */
    public static Icon getHoverIcon(Icon icon, Component c) {
        // An icon with no area is returned unchanged, since a BufferedImage needs a positive width
        // and height.
        if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) return icon;
        BufferedImage image = toImage(icon, c);
        // Each colour channel becomes 1.2 × value + 20, capped at 255, and alpha is unchanged. For
        // example, 100 becomes 140, and 200 gives 260, which is capped at 255.
        BufferedImage bright = new RescaleOp(new float[]{1.2f, 1.2f, 1.2f, 1f}, new float[]{20f, 20f, 20f, 0f}, null).filter(image, null);
        return new ImageIcon(bright);
    }

    private static BufferedImage toImage(Icon icon, Component c) {
        // ARGB keeps the icon's transparent parts transparent.
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.createGraphics();
        try {
            icon.paintIcon(c, g, 0, 0);
        } finally {
            g.dispose();
        }
        return image;
    }
}
