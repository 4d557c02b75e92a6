package com.zendeno.core.heapdump;

import java.awt.Color;

/**
 * Colors of the thread and monitor states.
 */
public interface Palette {
    /**
     * java.awt.Color is immutable, so these instances can be shared freely.
     */
    Color WHITE = Color.WHITE;
    Color GRAY = new Color(160, 160, 160);
    Color GREEN = new Color(0, 180, 0);
    Color RED = new Color(220, 40, 40);
    Color ORANGE = new Color(250, 170, 0);
    Color CYAN = new Color(0, 170, 220);
}
