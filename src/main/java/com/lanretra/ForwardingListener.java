package com.lanretra;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.CellRendererPane;

/**
 * Hands every mouse event on a popup pane to its host, so clicks and wheel turns on the popup act
 * on the cell below.
 */
class ForwardingListener implements MouseListener, MouseMotionListener, MouseWheelListener {
    private static final CellRendererPane rendererPane = new CellRendererPane();

    private final RolloverHost owner;

    public ForwardingListener(RolloverHost owner) {
        this.owner = owner;
    }

    public void mouseClicked(MouseEvent e) {
        owner.forwardEvent(e);
    }

    public void mousePressed(MouseEvent e) {
        owner.forwardEvent(e);
    }

    public void mouseReleased(MouseEvent e) {
        owner.forwardEvent(e);
    }

    public void mouseEntered(MouseEvent e) {
        owner.forwardEvent(e);
    }

    public void mouseExited(MouseEvent e) {
        owner.forwardEvent(e);
    }

    public void mouseDragged(MouseEvent e) {
        owner.forwardEvent(e);
    }

    public void mouseMoved(MouseEvent e) {
        owner.forwardEvent(e);
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        owner.forwardEvent(e);
    }

    /**
     * Paints a renderer component that belongs to no container, the way a cell renderer pane does.
     */
    static void paintComponent(Graphics g, Component c, Container p, int x, int y, int w, int h, boolean shouldValidate) {
        rendererPane.paintComponent(g, c, p, x, y, w, h, shouldValidate);
        rendererPane.remove(c);
    }
}
