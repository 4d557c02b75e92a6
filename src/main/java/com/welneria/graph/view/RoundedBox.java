/*
 * Paints a node as a rounded rectangle with a translucent gloss shape in its upper left, or as a
 * plain rectangle when printing. A ShadowRenderer built in the constructor shares the corner
 * radius, and setCornerRadius keeps the two in sync. This class's own highlighted flag, not the
 * figure's, decides whether the shadow is drawn.
 */
package com.welneria.graph.view;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public class RoundedBox extends Figure2 implements GenericNodeRealizer.ContainsHandler {
	private double cornerRadius;
	private boolean highlighted;
	private ShadowRenderer shadow;
	private RoundRectangle2D.Double roundRect;

	/**
	 * Starts with corner radius 3 and shadow drawing on.
	 */
	public RoundedBox() {
		shadow = new ShadowRenderer(cornerRadius = 3);
		highlighted = true;
	}

	protected void paintShape(Figure theShape, Graphics2D gfx, boolean print) {
		if (print)
			paintPlain(theShape, gfx);
		else
			paintGlossy(theShape, gfx);
	}

	private void paintPlain(Figure theShape, Graphics2D gfx) {
		Rectangle2D.Double aRect;

		aRect = theShape.getBounds();

		if (prepareFill(theShape, gfx))
			gfx.fillRect((int) aRect.getX(), (int) aRect.getY(), (int) aRect.getWidth(), (int) aRect.getHeight());
		if (prepareLine(theShape, gfx))
			gfx.drawRect((int) aRect.getX(), (int) aRect.getY(), (int) aRect.getWidth(), (int) aRect.getHeight());
	}

	private void paintGlossy(Figure figure, Graphics2D gfx) {
		Color color;
		Stroke stroke;
		Paint paint;

		float left, top, width, height, radius;
		float weight;
		float insetX, insetY, dx, dy, det;
		int r, g, b;
		GeneralPath aPolygon;
		Color c0, c1;
		Color lineColor;
		Stroke lineStroke;

		// Color, stroke and paint are saved here and restored at the end, because the steps below
		// change them.
		color = gfx.getColor();
		stroke = gfx.getStroke();
		paint = gfx.getPaint();
		Rectangle2D bounds = figure.getBounds();

		left = (float) bounds.getX();
		top = (float) bounds.getY();
		width = (float) bounds.getWidth();
		height = (float) bounds.getHeight();
		radius = (float) cornerRadius;

		// draw the backing drop shadow
		if (isHighlighted())
			shadow.drawShadow(gfx, width, height, left, top);

		// draw the background
		gfx.setPaint(getFillColor(figure, figure.isHighlighted()));

		RoundRectangle2D.Double aRRect = new RoundRectangle2D.Double(left, top, width, height, radius, radius);
		gfx.fill(aRRect);

		lineColor = getLineColor(figure, figure.isHighlighted());
		// The outline needs both a line color and a line stroke, and the previous stroke is put
		// back right after drawing it.
		if (lineColor != null) {
			lineStroke = getLineStroke(figure, figure.isHighlighted());
			if (lineStroke != null) {
				// draw the outline
				gfx.setPaint(lineColor);
				gfx.setStroke(lineStroke);
				gfx.draw(aRRect);
				gfx.setStroke(stroke);
			}
		}

		// create the gloss bounds
		width = (float) Math.min(width, Math.max(0.65 * width, radius * 2));
		// The gloss area is 65% of the width and 80% of the height, at least twice the radius and
		// never larger than the box; radius and curve weight are then clamped to it, so a 100 by
		// 40 box with radius 3 gives 65 by 32, radius 3, weight 2.25.
		height = (float) Math.min(height, Math.max(0.8 * height, radius * 2));
		radius = (float) Math.min(radius, Math.min(width * 0.5, height * 0.5));
		weight = (float) Math.min(radius * 0.75, Math.min(width * 0.4, height * 0.4));

		// The path follows the top left corner and the top edge, rounds the top right, curves
		// through a point just past the gloss area's center, and ends at the bottom left corner.
		aPolygon = new GeneralPath();
		aPolygon.moveTo(left + radius - weight, top + radius);
		aPolygon.quadTo(left + radius - weight, top + radius - weight, left + radius, top + radius - weight);
		aPolygon.lineTo(left + width - radius, top + radius - weight);
		aPolygon.quadTo(left + width - radius + weight, top + radius - weight, left + width - radius + weight, top + radius);
		aPolygon.quadTo(left + width - radius + weight, top + radius + weight, left + width * 0.5f + weight, top + height * 0.5f
				+ weight);
		aPolygon.quadTo(left + radius + weight, top + height - radius + weight, left + radius, top + height - radius + weight);
		aPolygon.quadTo(left + radius - weight, top + height - radius + weight, left + radius - weight, top + height - radius);
		aPolygon.closePath();

		// create the gradient
		insetX = width - weight - weight;
		// The gradient end offset weights each axis by the squared extent of the other; in the 65
		// by 32 example insetX is 60.5 and insetY is 27.5, so dx ≈ 11.1 and dy ≈ 26.5.
		insetY = height - weight - weight;
		det = insetX * insetX + insetY * insetY;

		c0 = getGradientColor(figure, figure.isHighlighted());
		// The gradient color keeps its RGB but gets alpha 220 at the start and 32 at the end;
		// without one, white is used.
		if (c0 != null) {
			r = c0.getRed();
			g = c0.getGreen();
			b = c0.getBlue();

			c0 = new Color(r, g, b, 220);
			c1 = new Color(r, g, b, 32);

		} else {
			c0 = new Color(255, 255, 255, 220);
			c1 = new Color(255, 255, 255, 32);
		}
		dx = insetY * insetY / det * width;
		dy = insetX * insetX / det * height;
		GradientPaint aPaint = new GradientPaint(left, top, c0, left + dx, top + dy, c1);

		// draw the gradient
		gfx.setPaint(aPaint);
		gfx.fill(aPolygon);

		// restore the old attributes
		gfx.setStroke(stroke);
		gfx.setColor(color);
		gfx.setPaint(paint);
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean aFlag) {
		highlighted = aFlag;
	}

	public double getCornerRadius() {
		return cornerRadius;
	}

	public void setCornerRadius(double value) {
		shadow.setRadius(cornerRadius = value);
	}

	public Color getShadowColor() {
		return shadow.getColor();
	}

	public void setShadowColor(Color color) {
		shadow.setColor(color);
	}

	/**
	 * Uses the corner radius as the arc size; the rectangle is allocated once and reused across
	 * calls.
	 */
	public boolean containsPointAt(Figure paramFigure, double paramDouble1, double paramDouble2) {
		if (null == roundRect) {
			roundRect = new RoundRectangle2D.Double();
		}
		roundRect.setRoundRect(paramFigure.getLeft(), paramFigure.getTop(), paramFigure.getWidth(), paramFigure.getHeight(),
				cornerRadius, cornerRadius);
		return roundRect.contains(paramDouble1, paramDouble2);
	}
}
