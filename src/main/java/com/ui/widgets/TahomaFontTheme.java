package com.ui.widgets;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * A theme whose fonts are Tahoma, the Windows dialog font.
 */
public class TahomaFontTheme extends DefaultMetalTheme {
    /**
     * Both fonts are shared by every getter. FontUIResource marks them as look-and-feel values, so
     * a later theme or look-and-feel switch may replace them.
     */
    private static final FontUIResource PLAIN = new FontUIResource("Tahoma", Font.PLAIN, 11);
    private static final FontUIResource BOLD = new FontUIResource("Tahoma", Font.BOLD, 11);

    public String getName() {
        return "Tahoma";
    }

    public FontUIResource getControlTextFont() {
        return PLAIN;
    }

    public FontUIResource getSystemTextFont() {
        return PLAIN;
    }

    public FontUIResource getUserTextFont() {
        return PLAIN;
    }

    public FontUIResource getMenuTextFont() {
        return PLAIN;
    }

    /**
     * Only window titles are bold; every other text role uses the plain 11-point font.
     */
    public FontUIResource getWindowTitleFont() {
        return BOLD;
    }

    public FontUIResource getSubTextFont() {
        return PLAIN;
    }
}
