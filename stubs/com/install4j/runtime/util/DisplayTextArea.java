/* Stands in for the installer runtime's DisplayTextArea (the maker's installer, not to be used): a read-only, wrapping text area that looks like a label. */
package com.install4j.runtime.util;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class DisplayTextArea extends JTextArea {
    public DisplayTextArea() {
        setEditable(false);
        setFocusable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
        setBorder(null);
        setFont(UIManager.getFont("Label.font"));
    }
}
