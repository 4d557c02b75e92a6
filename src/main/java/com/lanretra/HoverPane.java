package com.lanretra;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Paints the full renderer component of the hovered cell of its host. The pane may be larger than
 * the part that shows (the padding is where the cell overflows the host) and may be shifted by an
 * offset when only a strip of it is shown in a window.
 */
class HoverPane extends JComponent {
    protected RolloverHost host;
    protected boolean showing;
    protected Dimension size = new Dimension();
    protected int offsetX, offsetY;
    protected int padLeft, padRight, padTop, padBottom;

    public HoverPane(RolloverHost host) {
        this.host = host;
        setOpaque(true);
        updateUI();
    }

    public void updateUI() {
        setBorder(BorderFactory.createLineBorder(UIManager.getColor("controlDkShadow") != null
                ? UIManager.getColor("controlDkShadow") : Color.GRAY));
    }

    /**
     * Sets the size of the content and how far it overflows the host on each side.
     */
    public void configure(Dimension size, int padLeft, int padRight, int padTop, int padBottom) {
        this.size = new Dimension(size);
        this.padLeft = padLeft;
        this.padRight = padRight;
        this.padTop = padTop;
        this.padBottom = padBottom;
        setPreferredSize(size);
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    protected Color getBackgroundColor() {
        Color c = UIManager.getColor("ToolTip.background");
        return c != null ? c : Color.WHITE;
    }

    /** Fills the background of the content. */
    protected void paintGrid(Graphics g) {
        g.setColor(getBackgroundColor());
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public void paintComponent(Graphics g) {
        Component c = host.getCellComponent();
        paintGrid(g);
        if (c == null) return;
        g.translate(offsetX, offsetY);
        Insets insets = getInsets();
        int width = size.width - insets.left - insets.right;
        int height = size.height - insets.top - insets.bottom;
        Color background = c.getBackground();
        if (background != null && c.isOpaque()) {
            g.setColor(background);
            g.fillRect(insets.left, insets.top, width, height);
        }
        ForwardingListener.paintComponent(g, c, this, insets.left, insets.top, width, height, true);
        g.translate(-offsetX, -offsetY);
    }
}
