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
	private Rectangle bounds;

	public StyledShape(Shape paramShape, Color paramColor) {
		this(paramShape, paramColor, (Color) null);
	}

	public StyledShape(Shape paramShape, Color paramColor1, Color paramColor2) {
		this(paramShape, paramColor1, null, paramColor2, null);
	}

	public StyledShape(Shape paramShape, Color paramColor1, Paint paramPaint, Color paramColor2, Stroke paramStroke) {
		setShape(paramShape);
		setFillColor(paramColor1);
		setPaint(paramPaint);
		setStrokeColor(paramColor2);
		setStroke(paramStroke);
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void paint(Graphics2D paramGraphics2D) {
		Paint localPaint = paramGraphics2D.getPaint();
		Color localColor = paramGraphics2D.getColor();
		Stroke localStroke = paramGraphics2D.getStroke();
		try {
			if (fillColor != null) {
				// The fill paint is set and then the fill color, and in Graphics2D setting a color
				// replaces the paint, so fillColor is what fills the shape.
				if (paint != localPaint)
					paramGraphics2D.setPaint(paint);
				if (fillColor != localColor)
					paramGraphics2D.setColor(fillColor);
				paramGraphics2D.fill(shape);
			}
			if (strokeColor != null) {
				paramGraphics2D.setColor(strokeColor);
				// A null stroke keeps whatever stroke the graphics already has.
				if ((stroke != localStroke) && (stroke != null))
					paramGraphics2D.setStroke(stroke);
				paramGraphics2D.draw(shape);
			}
		} finally {
			paramGraphics2D.setPaint(localPaint);
			paramGraphics2D.setColor(localColor);
			paramGraphics2D.setStroke(localStroke);
		}
	}

	public Shape getShape() {
		return shape;
	}

	/**
	 * Throws on a null shape, because getBounds is called on it first.
	 */
	public void setShape(Shape paramShape) {
		bounds = paramShape.getBounds();
		shape = paramShape;
		updateBounds();
	}

	public void updateBounds() {
		// For a BasicStroke the bounds grow by the line width rounded up on every side, which is
		// cheaper than stroking the shape. A width of 1.5 grows a 10 by 10 bound to 14 by 14.
		if ((stroke instanceof BasicStroke)) {
			BasicStroke localBasicStroke = (BasicStroke) stroke;

			int i = (int) Math.ceil(localBasicStroke.getLineWidth());

			// start from the shape bounds so repeated updates do not grow them
			bounds = shape.getBounds();
			bounds.x -= i;
			bounds.y -= i;
			bounds.width += 2 * i;
			bounds.height += 2 * i;
		} else if (stroke != null) {
			// Other strokes are measured from their actual stroked outline.
			bounds = stroke.createStrokedShape(shape).getBounds();
		} else {
			bounds = shape.getBounds();
		}
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color paramColor) {
		fillColor = paramColor;
	}

	public Color getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(Color paramColor) {
		strokeColor = paramColor;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke paramStroke) {
		Stroke localStroke = stroke;
		stroke = paramStroke;
		updateBounds();
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paramPaint) {
		paint = paramPaint;
	}
}
