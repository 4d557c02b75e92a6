/* Stands in for the installer runtime's Util (the maker's installer, not to be used): opens a URL in the desktop's browser. */
package com.install4j.api;

import java.awt.Desktop;
import java.net.URI;

public class Util {
    private Util() {
    }

    public static void showUrl(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
