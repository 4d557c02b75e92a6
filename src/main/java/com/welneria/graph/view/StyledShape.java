/*
 * Holds a shape with optional fill and stroke styling and paints it, restoring the graphics paint,
 * color and stroke afterwards, even when painting throws. Bounds are cached and recomputed
 * whenever the shape or stroke changes, widened to cover the stroke.
 */
package com.welneria.graph.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

public class StyledShape implements Paintable {
	private Shape shape;
	private Color fillColor;
	private Color strokeColor;
	private Stroke stroke;
	private Paint paint;
	/**
	 * Cached painting bounds; changes to fill color, stroke color or paint leave them unchanged.
	 */
	private Rectangle bounds;

	public StyledShape(Shape shape, Color fillColor) {
		this(shape, fillColor, (Color) null);
	}

	public StyledShape(Shape shape, Color fillColor, Color strokeColor) {
		this(shape, fillColor, null, strokeColor, null);
	}

	public StyledShape(Shape shape, Color fillColor, Paint paint, Color strokeColor, Stroke stroke) {
		setShape(shape);
		setFillColor(fillColor);
		setPaint(paint);
		setStrokeColor(strokeColor);
		setStroke(stroke);
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void paint(Graphics2D g) {
		Paint oldPaint = g.getPaint();
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		try {
			// Filling happens only with a fill color and outlining only with a stroke color; a
			// null stroke keeps the current one.
			if (fillColor != null) {
				if (paint != oldPaint)
					g.setPaint(paint);
				if (fillColor != oldColor)
					g.setColor(fillColor);
				g.fill(shape);
			}
			if (strokeColor != null) {
				g.setColor(strokeColor);
				if ((stroke != oldStroke) && (stroke != null))
					g.setStroke(stroke);
				g.draw(shape);
			}
		} finally {
			g.setPaint(oldPaint);
			g.setColor(oldColor);
			g.setStroke(oldStroke);
		}
	}

	public Shape getShape() {
		return shape;
	}

	public void setShape(Shape shape) {
		// In the constructors setShape runs before setStroke, so the stroke is still null at this
		// point and setStroke recomputes the bounds afterwards.
		bounds = shape.getBounds();
		this.shape = shape;
		updateBounds();
	}

	public void updateBounds() {
		if ((stroke instanceof BasicStroke)) {
			BasicStroke basicStroke = (BasicStroke) stroke;

			// A BasicStroke widens the shape bounds on each side by its width rounded up, so width
			// 1.5 adds 2 per side and 4 to width and height; other strokes use the bounds of the
			// stroked outline.
			int i = (int) Math.ceil(basicStroke.getLineWidth());

			// start from the shape bounds so repeated updates do not grow them
			bounds = shape.getBounds();
			bounds.x -= i;
			bounds.y -= i;
			bounds.width += 2 * i;
			bounds.height += 2 * i;
		} else if (stroke != null) {
			bounds = stroke.createStrokedShape(shape).getBounds();
		} else {
			bounds = shape.getBounds();
		}
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public Color getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(Color strokeColor) {
		this.strokeColor = strokeColor;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
		updateBounds();
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}
}
