package com.nortatec.view;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

/**
 * Scrolls the viewport while a drag goes past its edges. As long as it scrolls it is dragging: it
 * then hands the last drag event to the viewport's listeners after every step, so a selection
 * follows the content.
 */
class ViewportDragHandler {
    private static final int DELAY = 50;

    private final ScrollViewport viewport;
    private final Timer timer;
    private MouseEvent lastEvent;
    private int directionX, directionY;

    public ViewportDragHandler(ScrollViewport viewport) {
        this.viewport = viewport;
        timer = new Timer(DELAY, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                step();
            }
        });
        viewport.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                stop();
            }
        });
    }

    public boolean isDragging() {
        return timer.isRunning();
    }

    public void mouseDragged(MouseEvent e) {
        lastEvent = e;
        Point p = e.getPoint();
        directionX = p.x < 0 ? -1 : p.x >= viewport.getWidth() ? 1 : 0;
        directionY = p.y < 0 ? -1 : p.y >= viewport.getHeight() ? 1 : 0;
        if (directionX == 0 && directionY == 0) {
            stop();
        } else if (!timer.isRunning()) {
            timer.start();
        }
    }

    private void step() {
        ScrollPane pane = viewport.getScrollPane();
        if (directionX != 0) pane.scrollByUnits(pane.getHorizontalBar(), directionX, 1);
        if (directionY != 0) pane.scrollByUnits(pane.getVerticalBar(), directionY, 1);
        if (lastEvent != null) viewport.superProcessMouseMotionEvent(lastEvent);
    }

    private void stop() {
        timer.stop();
        lastEvent = null;
    }
}
