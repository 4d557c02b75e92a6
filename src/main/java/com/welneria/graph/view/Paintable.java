package com.welneria.graph.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Something that is painted into a view and reports the area it covers.
 */
public interface Paintable {

    void paint(Graphics2D offscreen);

    Rectangle getBounds();
}
