package com.ui.widgets;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

/**
 * A label that can show its text as a link (underlined).
 */
public class BaseLabel extends JLabel {
    private boolean linkStyle;

    public BaseLabel(String text) {
        super(text);
    }

    public boolean isLinkStyle() {
        return linkStyle;
    }

    /**
     * Underlines the text while the label acts as a link.
     */
    public void setLinkStyle(boolean linkStyle) {
        this.linkStyle = linkStyle;
        // Without a font the flag is kept but the look is unchanged.
        Font font = getFont();
        if (font == null) return;
        Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
        attributes.put(TextAttribute.UNDERLINE, linkStyle ? TextAttribute.UNDERLINE_ON : -1);
        // deriveFont keeps the size and style and changes only the underline.
        setFont(font.deriveFont(attributes));
    }

    public void setActionEnabled(boolean enabled) {
        setLinkStyle(enabled);
    }
}
