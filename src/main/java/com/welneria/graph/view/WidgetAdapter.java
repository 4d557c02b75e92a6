/*
 * Implements the label resize, hit and move interfaces by forwarding every call unchanged to the
 * default label strategy, so a subclass can override only the methods it needs to change.
 */
package com.welneria.graph.view;

public class WidgetAdapter implements Label.Resizer, Label.Hitter, Label.Mover {

	/**
	 * Static and final, so one strategy instance serves all adapters.
	 */
	private static final Label.Strategy strategy = Label.Strategy.DEFAULT;

	public void measureBounds(Label label, java.awt.geom.Rectangle2D bounds) {
		strategy.measureBounds(label, bounds);
	}

	public void paintFrame(Label label, java.awt.Graphics2D g) {
		strategy.paintFrame(label, g);
	}

	public void resizeHandle(Label label, java.awt.Graphics2D g, double dx, double dy, double anchorX, double anchorY) {
		strategy.resizeHandle(label, g, dx, dy, anchorX, anchorY);
	}

	public void moveHandle(Label label, java.awt.Graphics2D g, double preX, double preY, double dx, double dy) {
		strategy.moveHandle(label, g, preX, preY, dx, dy);
	}

	public com.welneria.obf.graph.geom.Point3 getAnchor(Label label) {
		return strategy.getAnchor(label);
	}

	public com.welneria.obf.graph.geom.Point3 getTarget(Label label) {
		return strategy.getTarget(label);
	}

	public void layoutText(Label label, java.awt.font.FontRenderContext frc) {
		strategy.layoutText(label, frc);
	}

	public boolean hitTest(Label label, double mx, double my) {
		return strategy.hitTest(label, mx, my);
	}
}
