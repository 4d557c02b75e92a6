package com.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/**
 * A bar with glue at both edges centres its buttons.
 */
class ButtonUtilsTest {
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
}
