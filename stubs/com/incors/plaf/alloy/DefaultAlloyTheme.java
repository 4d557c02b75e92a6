/* Stands in for the Alloy look and feel's DefaultAlloyTheme (not served): a plain stand-in carrying an optional Metal font theme. */
package com.incors.plaf.alloy;

import javax.swing.plaf.metal.MetalTheme;

public class DefaultAlloyTheme {
    private final MetalTheme fontTheme;

    public DefaultAlloyTheme(MetalTheme fontTheme) {
        this.fontTheme = fontTheme;
    }

    public MetalTheme getFontTheme() {
        return fontTheme;
    }
}
