package com.ui.platform;

import java.awt.Dialog;
import java.awt.Toolkit;

/**
 * Facts about the desktop that need a live toolkit.
 */
public class Platform2 {
    private Platform2() {
    }

    /**
     * Whether frames can be kept usable while an application-modal dialog is open.
     */
    public static boolean supportsModalExclusion() {
        try {
            return Toolkit.getDefaultToolkit().isModalExclusionTypeSupported(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether Windows runs with visual styles (themes) on.
     */
    public static boolean isNativeThemeActive() {
        if (!Platform.isWindows()) return false;
        try {
            return Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive"));
        } catch (Exception e) {
            return false;
        }
    }
}
