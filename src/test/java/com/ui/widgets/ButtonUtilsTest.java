package com.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A bar with glue at both edges centres its buttons; enhanced icons keep the transparency of the
 * icon's image.
 */
class ButtonUtilsTest {
    @TempDir
    File dir;

    @Test
    void glueAtBothEdgesCentresTheButtons() throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                for (boolean horizontal : new boolean[] {true, false}) {
                    JButton first = new JButton("OK");
                    JButton second = new JButton("Cancel");
                    Component[] buttons = {first, second};
                    Box bar = horizontal ? ButtonUtils.createHorizontalBar(buttons, ButtonUtils.GLUE_BOTH)
                            : ButtonUtils.createVerticalBar(buttons, ButtonUtils.GLUE_BOTH);
                    bar.setSize(400, 400);
                    bar.doLayout();
                    Rectangle a = first.getBounds();
                    Rectangle b = second.getBounds();
                    int before = horizontal ? a.x : a.y;
                    int after = horizontal ? 400 - b.x - b.width : 400 - b.y - b.height;
                    assertTrue(before > 0, "leading space " + before);
                    assertEquals(before, after, 1);
                }
            }
        });
    }

    @Test
    void enhancedIconsKeepTransparentPixelsTransparent() throws Exception {
        // an icon whose left half is transparent, its right half opaque red
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; y++)
            for (int x = 8; x < 16; x++)
                image.setRGB(x, y, 0xffc00000);
        File file = new File(dir, "icon_16.png");
        ImageIO.write(image, "png", file);
        JButton button = new JButton(new UrlImageIcon(file.toURI().toURL(), file.getName()));
        ButtonUtils.setEnhancedIcons(true);
        try {
            ButtonUtils.applyEnhancedIcons(button);
        } finally {
            ButtonUtils.setEnhancedIcons(false);
        }
        for (Icon icon : new Icon[] {button.getIcon(), button.getRolloverIcon()}) {
            BufferedImage painted = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            Graphics g = painted.createGraphics();
            icon.paintIcon(button, g, 0, 0);
            g.dispose();
            assertEquals(0, painted.getRGB(2, 2) >>> 24, "alpha of a transparent pixel");
            assertEquals(0xff, painted.getRGB(12, 2) >>> 24, "alpha of an opaque pixel");
        }
    }
}
