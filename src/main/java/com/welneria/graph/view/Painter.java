/*
 * Draws into the given integer rectangle of a Graphics2D.
 */
package com.welneria.graph.view;

import java.awt.Graphics2D;

public interface Painter
{
    void paint(Graphics2D g, int x, int y, int width, int height);
}
