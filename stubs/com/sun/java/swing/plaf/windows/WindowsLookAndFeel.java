/*
 * Stands in for the Windows look and feel class that only the JDK for Windows ships. jide-oss paints every
 * StyledLabel after asking whether the look and feel is this class, which fails where the class is missing.
 * The stand-in is never installed (it reports itself unsupported), so that check is simply false.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

public class WindowsLookAndFeel extends BasicLookAndFeel {
    /**
     * Always true in this stub, unlike the JDK's class, which gives false once
     * Button.showMnemonics is set or Alt shows mnemonics.
     */
    public static boolean isMnemonicHidden() {
        return true;
    }

    public String getName() {
        return "Windows";
    }

    public String getID() {
        return "Windows";
    }

    public String getDescription() {
        return "Windows look and feel (not available on this system)";
    }

    public boolean isNativeLookAndFeel() {
        return false;
    }

    public boolean isSupportedLookAndFeel() {
        return false;
    }
}
