/* Stands in for the Alloy look and feel (not served): a plain stand-in over Swing's Metal look and feel; a theme's font theme becomes Metal's theme. */
package com.incors.plaf.alloy;

import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {
    private DefaultAlloyTheme theme;

    public String getID() {
        return "Alloy";
    }

    public String getName() {
        return "Alloy";
    }

    public String getDescription() {
        return "Alloy look and feel (stand-in over Metal)";
    }

    public DefaultAlloyTheme getTheme() {
        return theme;
    }

    /** Takes effect when the look and feel is (re)installed, as with Metal's own themes. */
    public void setTheme(DefaultAlloyTheme theme, boolean apply) {
        this.theme = theme;
        setCurrentTheme(theme != null && theme.getFontTheme() != null ? theme.getFontTheme() : new DefaultMetalTheme());
    }
}
