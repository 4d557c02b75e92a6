package com.ui.widgets;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A line that leads from one height on the left edge to another on the right edge, with a right
 * angle in the middle and an arrow head at the end, to tie a choice to its description.
 */
public class ElbowConnector extends JComponent {
    private final int lineWidth;
    private int start;
    private int end;

    public ElbowConnector(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** The height at which the line leaves the left edge. */
    public void setStart(int start) {
        this.start = start;
        repaint();
    }

    /** The height at which the line reaches the right edge. */
    public void setEnd(int end) {
        this.end = end;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        // Works on a copy so the antialiasing, colour and stroke do not carry over to the caller's
        // Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Prefers the look and feel's label colour so the line matches the text it connects
            // to.
            g2.setColor(UIManager.getColor("Label.foreground") != null ? UIManager.getColor("Label.foreground") : getForeground());
            g2.setStroke(new BasicStroke(lineWidth));
            int middle = getWidth() / 2;
            // The last pixel column, so the arrow tip stays inside the component.
            int right = getWidth() - 1;
            g2.drawLine(0, start, middle, start);
            g2.drawLine(middle, start, middle, end);
            g2.drawLine(middle, end, right, end);
            // The arrow head grows with the line. For lineWidth 2, head is 6, giving a triangle 6
            // pixels deep and 12 tall with its tip at (right, end).
            int head = 4 + lineWidth;
            g2.fillPolygon(new int[]{right, right - head, right - head}, new int[]{end, end - head, end + head}, 3);
        } finally {
            g2.dispose();
        }
    }
}
