/*
 * Keeps one draggable point of an edge's drawing. Each move is reported to the owning edge model
 * with the previous coordinate, and then that model is updated. Selection changes are announced
 * through the owner's graph. Picking uses a radius-5 circle and area selection an inclusive
 * rectangle. Drawing uses a shared marker routine that restores the colour and stroke it changes.
 */
package com.welneria.graph.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import com.welneria.obf.graph.base.Edge;

public class Handle implements GroupNode {
	private EdgeModel owner;
	double x, y;
	private boolean selected;

	public Edge getNode() {
		return owner.getEdge();
	}

	/**
	 * The old coordinates are kept because onHandleMoved receives the previous position after the
	 * fields already hold the new one.
	 */
	public void setPosition(double d, double d1) {
		double d2 = x;
		double d3 = y;
		x = d;
		y = d1;
		owner.onHandleMoved(this, d2, d3);
		owner.update();
	}

	public void moveBy(double d, double d1) {
		x += d;
		y += d1;
		// x - d and y - d1 recover the pre-move position, matching what setPosition passes.
		owner.onHandleMoved(this, x - d, y - d1);
		owner.update();
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean flag) {
		// The event fires only on a real change of the flag.
		if (flag != selected) {
			selected = flag;
			com.welneria.obf.graph.view.Graph graph = owner.getGraph();
			if (graph != null)
				graph.fireNodeEvent(this);
		}
	}

	void setX(double d) {
		setPosition(d, y);
	}

	void setY(double d) {
		setPosition(x, d);
	}

	// within 5 units of the handle
	public boolean isNear(double d, double d1) {
		// This is a strict comparison with 5 squared: an offset of (3, 4) gives 9 + 16 = 25, which
		// is not near.
		return (x - d) * (x - d) + (d1 - y) * (d1 - y) < 25D;
	}

	public java.awt.geom.Rectangle2D getBounds() {
		return new Rectangle2D.Double(x - 3, y - 3, 6, 6);
	}

	public boolean isVisible() {
		return owner.isVisible();
	}

	public boolean isInside(double d, double d1, double d2, double d3) {
		return x <= d + d2 && x >= d && y <= d1 + d3 && y >= d1;
	}

	public void draw(Graphics2D graphics2d) {
		Handle.drawMarker(graphics2d, x, y, Color.black);
	}

	public static void drawAt(Graphics2D graphics2d, double d, double d1) {
		Handle.drawMarker(graphics2d, d, d1, Color.black);
	}

	// four small squares around the point
	public static void drawMarker(Graphics2D graphics2d, double d, double d1, Color color) {
		Color color1 = graphics2d.getColor();
		Rectangle2D.Double rect = Scratch.get().rect;
		rect.height = 4.0D;
		rect.width = 4D;
		Stroke stroke = graphics2d.getStroke();
		graphics2d.setStroke(Style.MARKER_STROKE);
		graphics2d.setColor(color);
		// Per axis the squares span d - 5 to d - 1 and d + 1 to d + 5, leaving a gap around the
		// point itself.
		rect.x = d - 5D;
		rect.y = d1 - 5D;
		graphics2d.fill(rect);
		rect.x = d + 1.0D;
		rect.y = d1 + 1.0D;
		graphics2d.fill(rect);
		rect.x = d - 5D;
		rect.y = d1 + 1.0D;
		graphics2d.fill(rect);
		rect.x = d + 1.0D;
		rect.y = d1 - 5D;
		graphics2d.fill(rect);
		graphics2d.setColor(color1);
		graphics2d.setStroke(stroke);
	}

	protected Handle(EdgeModel edgemodel, double d, double d1) {
		owner = edgemodel;
		x = d;
		y = d1;
	}

	public String toString() {
		return new StringBuffer().append("(").append(x).append(' ').append(y).append(')').toString();
	}

}
