/*
 * Paints a node as a rounded box with a solid lower half, a gradient upper half and an inset
 * outline, or as a plain rectangle when printing. A single GeneralPath field is reset and rebuilt
 * by the path builders for each section before that section is filled or drawn, so the sections
 * are painted one after another. An optional ShadowRenderer is created lazily. Its radius is kept
 * at the corner radius plus the inset, which is the same value the hit test uses as its arc size.
 */
package com.welneria.graph.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Paints a node as a rounded box whose lower half is filled with the fill color and whose upper half is filled with a gradient,
 * followed by an inner outline.
 */
public class OutlinedBox extends Figure2 implements GenericNodeRealizer.ContainsHandler {
	/**
	 * Reset and rebuilt by each path builder, so it only holds the section currently being
	 * painted.
	 */
	private GeneralPath outlinePath;
	private double radius;
	private double inset;
	/**
	 * Controls whether the shadow is drawn; the renderer can exist while this is false, because
	 * setShadowColor creates it.
	 */
	private boolean shadowEnabled;
	private ShadowRenderer shadow;
	private RoundRectangle2D.Double roundRect;

	public OutlinedBox() {
		outlinePath = new GeneralPath();
		radius = 3.0;
		inset = 2.0;
	}

	protected void paintShape(Figure theShape, Graphics2D gfx, boolean print) {
		if (print)
			paintPlain(theShape, gfx);
		else
			paintOutlined(theShape, gfx);
	}

	private void paintPlain(Figure theShape, Graphics2D gfx) {
		Rectangle2D.Double aRect;

		aRect = theShape.getBounds();

		// Each step is skipped when its prepare call returns false, and coordinates are truncated
		// to ints.
		if (prepareFill(theShape, gfx))
			gfx.fillRect((int) aRect.getX(), (int) aRect.getY(), (int) aRect.getWidth(), (int) aRect.getHeight());
		if (prepareLine(theShape, gfx))
			gfx.drawRect((int) aRect.getX(), (int) aRect.getY(), (int) aRect.getWidth(), (int) aRect.getHeight());
	}

	private void paintOutlined(Figure theShape, Graphics2D gfx) {
		Color highlightColor, fillColor;
		BasicStroke highlightStroke;

		Rectangle2D bounds = theShape.getBounds();

		if (isShadowEnabled()) {
			float left = (float) bounds.getX();
			float top = (float) bounds.getY();
			float width = (float) bounds.getWidth();
			float height = (float) bounds.getHeight();
			shadow.drawShadow(gfx, width, height, left, top);
		}

		fillColor = getFillColor(theShape, theShape.isHighlighted());
		highlightColor = getLineColor(theShape, theShape.isHighlighted());
		// Without a fill color only the inset outline is drawn; with neither color only the shadow
		// appears.
		if (fillColor != null) {
			// draw the lower section
			bottomRoundedPath(outlinePath, bounds.getX(), bounds.getY() + bounds.getHeight() * 0.5 - 1, bounds.getWidth(),
					bounds.getHeight() * 0.5 + 1, radius);
			// The lower half starts 1 pixel above the middle and is 1 pixel taller, so it overlaps
			// the upper half: for a 30-high box at y 0 it spans 14 to 30, and the upper half spans
			// 0 to 15.
			gfx.setColor(fillColor);
			gfx.fill(outlinePath);
			// create the gradient paint
			topRoundedPath(outlinePath, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() * 0.5, radius);

			Color paintBase;
			if ((paintBase = getGradientColor(theShape, theShape.isHighlighted())) == null)
				paintBase = Color.WHITE;
			// The gradient runs downward from 75% to 20% base color, the rest being fill color;
			// white over fill (0, 0, 255) goes from (191, 191, 255) to (51, 51, 255).
			gfx.setPaint(new GradientPaint((float) bounds.getX(), (float) (bounds.getY() - 1), blendColors(paintBase, fillColor,
					0.75f), (float) bounds.getX(), (float) (bounds.getY() + bounds.getHeight() + 0.5 + 1), blendColors(
					paintBase, fillColor, 0.20f)));
			// draw the upper section
			gfx.fill(outlinePath);

			// draw the inner highlight
			roundedPath(outlinePath, bounds.getX() + inset, bounds.getY() + inset, bounds.getWidth() - inset - inset,
					bounds.getHeight() - inset - inset, radius - inset);

			// The inset path is stroked twice: first 2 pixels wide in the line color tinted 15%
			// toward the base color, then 1 pixel wide in the plain line color, each falling back
			// to the fill color.
			highlightStroke = new BasicStroke(2.0f);
			gfx.setColor(blendColors(highlightColor != null ? highlightColor : fillColor, paintBase, 0.15f));
			gfx.setStroke(highlightStroke);
			gfx.draw(outlinePath);
			// draw the main outline
			gfx.setColor(highlightColor != null ? highlightColor : fillColor);
			gfx.setStroke(new BasicStroke(1.0f));
			gfx.draw(outlinePath);

		} else if (highlightColor != null) {
			// just draw the highlight outline
			roundedPath(outlinePath, bounds.getX() + inset, bounds.getY() + inset, bounds.getWidth() - inset - inset,
					bounds.getHeight() - inset - inset, radius - inset);
			gfx.setColor(highlightColor);
			gfx.setStroke(new BasicStroke(1.0f));
			gfx.draw(outlinePath);
		}
	}

	/**
	 * Rounds all four corners with quadratic curves whose control point is the sharp corner,
	 * clamping corner width and height to half the box; for an 80 by 30 box with radius 3 and
	 * inset 2 the inset path is 76 by 26 at (2, 2) with radius 1.
	 */
	private static GeneralPath roundedPath(GeneralPath path, double x, double y, double w, double h, double radius) {
		path.reset();
		float cornerSize = (float) Math.min(w * 0.5, radius);
		float cornerHeight = (float) Math.min(h * 0.5, radius);

		path.moveTo((float) x, (float) y + cornerHeight);
		path.quadTo((float) x, (float) y, (float) x + cornerSize, (float) y);
		path.lineTo((float) x + (float) w - cornerSize, (float) y);
		path.quadTo((float) x + (float) w, (float) y, (float) x + (float) w, (float) y + cornerHeight);
		path.lineTo((float) x + (float) w, (float) y + (float) h - cornerHeight);
		path.quadTo((float) x + (float) w, (float) y + (float) h, (float) x + (float) w - cornerSize, (float) y + (float) h);
		path.lineTo((float) x + cornerSize, (float) y + (float) h);
		path.quadTo((float) x, (float) y + (float) h, (float) x, (float) y + (float) h - cornerHeight);
		path.closePath();
		return path;
	}

	/**
	 * Only the top corners are rounded, so the corner height is clamped to the full height rather
	 * than half of it.
	 */
	private static GeneralPath topRoundedPath(GeneralPath path, double x, double y, double w, double h, double radius) {
		path.reset();
		float cornerSize = (float) Math.min(w * 0.5, radius);
		float cornerHeight = (float) Math.min(h, radius);

		path.moveTo((float) x, (float) y + cornerHeight);
		path.quadTo((float) x, (float) y, (float) x + cornerSize, (float) y);
		path.lineTo((float) x + (float) w - cornerSize, (float) y);
		path.quadTo((float) x + (float) w, (float) y, (float) x + (float) w, (float) y + cornerHeight);
		path.lineTo((float) x + (float) w, (float) y + (float) h);
		path.lineTo((float) x, (float) y + (float) h);
		path.closePath();
		return path;
	}

	private static GeneralPath bottomRoundedPath(GeneralPath path, double x, double y, double w, double h, double radius) {
		path.reset();
		float cornerSize = (float) Math.min(w * 0.5, radius);
		float cornerHeight = (float) Math.min(h, radius);

		path.moveTo((float) x, (float) y);
		path.lineTo((float) x + (float) w, (float) y);
		path.lineTo((float) x + (float) w, (float) y + (float) h - cornerHeight);
		path.quadTo((float) x + (float) w, (float) y + (float) h, (float) x + (float) w - cornerSize, (float) y + (float) h);
		path.lineTo((float) x + cornerSize, (float) y + (float) h);
		path.quadTo((float) x, (float) y + (float) h, (float) x, (float) y + (float) h - cornerHeight);
		path.closePath();
		return path;
	}

	/**
	 * Mixes each channel, alpha included, as color1 × factor1 + color2 × (1 − factor1), then
	 * rounds.
	 */
	private static Color blendColors(Color color1, Color color2, float factor1) {
		float factor2 = 1 - factor1, a1 = color1.getAlpha() * factor1 + color2.getAlpha() * factor2, r1 = color1.getRed()
				* factor1 + color2.getRed() * factor2, g1 = color1.getGreen() * factor1 + color2.getGreen() * factor2, b1 = color1
				.getBlue()
				* factor1 + color2.getBlue() * factor2;
		return new Color(Math.round(r1), Math.round(g1), Math.round(b1), Math.round(a1));
	}

	public double getRadius() {
		return radius;
	}

	/**
	 * Keeps an existing shadow's radius at radius plus inset; createShadow applies the same sum
	 * when the shadow is made later.
	 */
	public void setRadius(double value) {
		radius = value;

		if (shadow != null)
			shadow.setRadius(radius + inset);
	}

	public double getInset() {
		return inset;
	}

	public void setInset(double value) {
		inset = value;

		if (shadow != null)
			shadow.setRadius(radius + inset);
	}

	public boolean isShadowEnabled() {
		return shadowEnabled;
	}

	/**
	 * Disabling keeps the renderer, so its color is not lost.
	 */
	public void setShadowEnabled(boolean value) {
		if ((shadowEnabled = value) && shadow == null)
			createShadow();
	}

	/**
	 * Allocates the <i>shadow</i> renderer with a radius of the corner radius plus the inset.
	 */
	private void createShadow() {
		shadow = new ShadowRenderer();
		shadow.setRadius(radius + inset);
	}

	public Color getShadowColor() {
		if (shadow != null)
			return shadow.getColor();
		return null;
	}

	public void setShadowColor(Color color) {
		if (shadow == null)
			createShadow();
		shadow.setColor(color);
	}

	/**
	 * Uses an arc size of radius plus inset, matching the shadow, so points in the cut-off corners
	 * miss; the rectangle is allocated once and reused.
	 */
	public boolean containsPointAt(Figure paramFigure, double paramDouble1, double paramDouble2) {
		if (null == roundRect) {
			roundRect = new RoundRectangle2D.Double();
		}
		roundRect.setRoundRect(paramFigure.getLeft(), paramFigure.getTop(), paramFigure.getWidth(), paramFigure.getHeight(),
				radius + inset, radius + inset);
		return roundRect.contains(paramDouble1, paramDouble2);
	}
}
