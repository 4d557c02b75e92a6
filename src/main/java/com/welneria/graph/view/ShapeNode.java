/*
 * Paints a node as a path defined in a 1x1 unit square, scaled and moved onto the figure's bounds
 * at each paint. Hit testing maps the point back into unit space and asks the path. Hover never
 * changes the color.
 */
package com.welneria.graph.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class ShapeNode extends Figure2 implements HitTest.ContainsHandler
{
	private GeneralPath path;
	private AffineTransform transform;

	/**
	 * Create a new ShapeNode.  path must be of dimensions 1 x 1.  It will be
	 * scaled to fit the node's bounding box.
	 */
	public ShapeNode(GeneralPath path)
	{
		this.path = path;
		// A single transform is reused across paints.
		transform = AffineTransform.getScaleInstance(1,1);
	}

	protected void paint(Figure fig, Graphics2D gfx, boolean hovering)
	{
		// Reset first because translate and scale add to the current transform; skipping it would
		// stack every earlier paint's scaling.
		transform.setToIdentity();
		transform.translate(fig.getLeft(), fig.getTop());
		transform.scale(fig.getWidth(), fig.getHeight());
		Shape shape = path.createTransformedShape(transform);

		if(shouldFill(fig, gfx)) gfx.fill(shape);
		if(shouldDraw(fig, gfx)) gfx.draw(shape);
	}

	/**
	 * Passes false, so the hover color is never used.
	 */
	protected Color getColor(Figure fig, boolean hover)
	{
		return super.getColor(fig, false);
	}

	public boolean containsPointAt(Figure fig, double x, double y)
	{
		// Inverts the paint transform: left 10, width 20 and x=20 give 0.5 in unit space.
		return path.contains((x-fig.getLeft())/fig.getWidth(), (y-fig.getTop())/fig.getHeight());
	}

}
