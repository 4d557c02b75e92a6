package com.ui.widgets;

import com.ui.platform.TextUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Wrapper for a HTML-rendering text pane.
 */
public class HtmlTextPane extends JTextPane {
    /**
     * Shared instance; setMargin keeps a reference to it, so it must not be modified.
     */
    private static final Insets NO_MARGIN = new Insets(0, 0, 0, 0);
    public HtmlTextPane() {
        this(null);
    }

    public HtmlTextPane(String text) {
        setEditable(false);
        setBackground(UIManager.getColor("Label.background"));
        setRequestFocusEnabled(false);
        setFocusable(false);
        setMargin(NO_MARGIN);
        // Called before the editor kit is replaced, so that the look-and-feel update does not
        // reset the kit and style sheet set up below.
        updateUI();

        // Ensure we have support for trivial HTML
        setEditorKit(new HTMLEditorKit());

        Font font = UIManager.getFont("Label.font");

        // This cast relies on the HTMLEditorKit that was installed above creating an HTMLDocument.
        HTMLDocument document = (HTMLDocument) this.getDocument();
        StyleSheet styleSheet = document.getStyleSheet();

        setOpaque(false);
        // Colors are written as six hex digits; for example, RGB(255, 0, 16) becomes #ff0010. Any
        // alpha value is lost.
        styleSheet.addRule("body {color : #" + toHex(UIManager.getColor("Label.foreground")) + " }");
        styleSheet.addRule("a {color : #" + toHex(ActionLabel.LINK_COLOR) + " }");
        styleSheet.addRule("a:active {color : #" + toHex(ActionLabel.PRESSED_COLOR) + " }");

        styleSheet.addRule("body {font-size : " + font.getSize() + "pt; }");
        // The font name is not quoted, so names that contain spaces are passed to CSS as written.
        styleSheet.addRule("body {font-family :" + font.getFontName() + "; }");
        if (text != null) {
            this.setText(text);
        }
    }

    /**
     * Overridden so that the component can be size to the width of its container.
     */
    @Override
    public Dimension getMinimumSize() {
        Dimension size = super.getMinimumSize();
        // A zero minimum width lets layouts shrink the pane to the width of its container.
        size.width = 0;
        return size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setForeground(Color c) {
        super.setForeground(c);
        Document doc = this.getDocument();
        if (doc instanceof HTMLDocument) {
            ((HTMLDocument) doc).getStyleSheet().addRule("body {color : #" + toHex(c) + " }");
        }
    }

    /**
     * Converts a color to a hex value.
     *
     * @param c
     *                color
     * @return hex string for a color
     */
    private String toHex(Color c) {
        StringBuilder hex = new StringBuilder();
        this.appendHex(hex, c.getRed());
        this.appendHex(hex, c.getGreen());
        this.appendHex(hex, c.getBlue());

        return hex.toString();
    }

    /**
     * Appends a component value to a hex string builder.
     *
     * @param hex
     *                hex string builder
     * @param value
     *                color component
     */
    private void appendHex(StringBuilder hex, int value) {
        // Pads to two digits; for example, 10 becomes "a" and then "0a".
        hex.append(TextUtil.padLeft(Integer.toHexString(value), '0', 2));
    }

    /**
     * {@inheritDoc}
     *
     * @throws IllegalArgumentException
     *                 if the string does not start with trivial HTML
     */
    @Override
    public void setText(String text) {
        // A null text throws NullPointerException here, not IllegalArgumentException.
        if (!text.startsWith("<html>")) {
            throw new IllegalArgumentException("text must start with <html>");
        }

        super.setText(text);
    }
}
