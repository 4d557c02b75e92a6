/*
 * Paints an edge path on a copy of the graphics context through a fixed sequence of overridable
 * steps: optional smoothing, an outline pass, a fill pass with connectors, an optional extra pass,
 * effects, decorations, then caps and overlays. The outline pass is a wider underlay drawn only
 * when highlighting. The background routine instead draws straight segments from the source port
 * through each bend to the target port.
 */
package com.welneria.graph.view;

import com.welneria.obf.graph.base.ListCell;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

public class ShapeRenderer implements Connector2.ShapeRenderer {
	protected GeneralPath transformPath(EdgeModel m, NodeList bends, GeneralPath base, Event evt, boolean highlight) {
		// Only the model's smooth flag is consulted here; the bends, event and highlight arguments
		// are left for subclasses.
		if (m.isSmooth())
			return PathSmoother.smooth(base);
		return base;
	}

	protected Paint getFillPaint(EdgeModel model, boolean highlight) {
		return model.getPaint();
	}

	protected Paint getDefaultPaint(EdgeModel model, boolean highlight) {
		return EdgeModel.getHighlightPaint();
	}

	protected Stroke getOutlineStroke(EdgeModel model, boolean highlight) {
		return model.getStroke();
	}

	protected Stroke getDefaultStroke(EdgeModel model, boolean highlight) {
		return EdgeModel.getHighlightStroke();
	}

	protected boolean prepareOutline(EdgeModel m, Graphics2D gfx, boolean highlight) {
		Paint paint;
		Stroke stroke;

		// Runs only when highlighting and a highlight paint exists. If both strokes are
		// BasicStrokes and the model width minus the highlight width, truncated to an int, is at
		// least 0, the stroke becomes the model width plus 4. Model 2.0 with highlight 1.5 gives
		// 6.0, and so does model 1.0 with highlight 1.5, because −0.5 truncates to 0. Model 1.0
		// with highlight 3.0 gives −2, so the highlight stroke is used.
		if ((paint = getDefaultPaint(m, highlight)) != null && highlight) {
			stroke = getOutlineStroke(m, true);
			Stroke otherStroke = getDefaultStroke(m, highlight);
			if (((stroke instanceof BasicStroke) && (otherStroke instanceof BasicStroke))
					&& ((int) (((BasicStroke) stroke).getLineWidth() - ((BasicStroke) otherStroke).getLineWidth()) >= 0))
				gfx.setStroke(new BasicStroke(((BasicStroke) stroke).getLineWidth() + 4.0f, BasicStroke.CAP_SQUARE,
						BasicStroke.JOIN_BEVEL));
			else
				gfx.setStroke(otherStroke);
			gfx.setPaint(paint);
			return true;
		}
		return false;
	}

	protected boolean prepareFill(EdgeModel m, Graphics2D gfx, boolean highlight) {
		Paint fillPaint = getFillPaint(m, highlight);
		if (fillPaint != null) {
			gfx.setStroke(getOutlineStroke(m, highlight));
			gfx.setPaint(fillPaint);
			return true;
		}
		return false;
	}

	/**
	 * Always false here, so renderExtra draws nothing unless a subclass overrides this.
	 */
	protected boolean needsExtraPass(EdgeModel m, Graphics2D gfx, boolean highlight) {
		return false;
	}

	public void paintForeground(EdgeModel m, NodeList bends, GeneralPath base, Graphics2D gfx, boolean highlight) {
		Event evt = LayeredRenderer.findHighlight(m, gfx);
		// Drawing on a copy that is disposed in finally leaves the caller's paint and stroke
		// untouched, even if a step throws.
		Graphics2D temp = (Graphics2D) gfx.create();
		try {
			base = transformPath(m, bends, base, evt, highlight);
			renderPasses(m, bends, base, temp, highlight);
			renderExtra(m, bends, base, temp, highlight);
			renderEffects(m, temp, highlight);
			renderDecor(m, bends, base, temp, highlight);
			renderAfter(m, bends, base, temp, highlight);
		} finally {
			temp.dispose();
		}
	}

	protected void renderPasses(EdgeModel m, NodeList bends, GeneralPath base, Graphics2D gfx, boolean highlight) {
		// The outline is drawn before the fill so the fill lies on top; connectors are drawn only
		// when a fill paint exists.
		if (prepareOutline(m, gfx, highlight))
			drawPath(m, gfx, base, true);
		if (prepareFill(m, gfx, highlight)) {
			drawPath(m, gfx, base, false);
			drawConnector(m, bends, base, gfx);
		}
	}

	protected void renderExtra(EdgeModel m, NodeList bendsCursor, GeneralPath base, Graphics2D gfx, boolean highlight) {
		if (needsExtraPass(m, gfx, highlight))
			drawPath(m, gfx, base, highlight);
	}

	protected void drawPath(EdgeModel m, Graphics2D gfx, GeneralPath base, boolean highlight) {
		gfx.draw(base);
	}

	protected void renderEffects(EdgeModel m, Graphics2D gfx, boolean highlight) {
		m.paintEffects(gfx);
	}

	protected void renderDecor(EdgeModel m, NodeList bendsCursor, GeneralPath base, Graphics2D gfx, boolean highlight) {
		m.paintDecorations(gfx);
	}

	protected void renderCap(EdgeModel m, NodeList bendsCursor, GeneralPath base, Graphics2D gfx) {
		m.paintCaps(gfx);
	}

	protected void renderAfter(EdgeModel m, NodeList bendsCursor, GeneralPath base, Graphics2D gfx, boolean highlight) {
		// Caps are painted only when highlighted, while overlays are always painted.
		if (highlight)
			renderCap(m, bendsCursor, base, gfx);
		m.paintOverlays(gfx);
	}

	protected void drawConnector(EdgeModel m, NodeList bendsCursor, GeneralPath base, Graphics2D gfx) {
		m.paintConnectors(gfx);
	}

	public void paintBackground(EdgeModel m, NodeList bendsCursor, GeneralPath base, Graphics2D gfx, boolean highlight) {
		// Uses the highlight paint when highlighting and the fill paint otherwise, returning
		// without drawing when that paint is null; the stroke is whatever the caller set.
		if (highlight) {
			Paint paint = getDefaultPaint(m, highlight);
			if (paint == null)
				return;
			gfx.setPaint(paint);
		} else {
			Paint fillPaint = getFillPaint(m, highlight);
			if (fillPaint == null)
				return;
			gfx.setPaint(fillPaint);
		}
		Figure figure = m.getSourceRealizer();
		double lastX = m.getSourcePort().getX(figure);
		double lastY = m.getSourcePort().getY(figure);
		// Each cell of the bend list holds a Handle, and every segment's coordinates are truncated
		// to ints.
		for (ListCell cell = bendsCursor.firstCell(); cell != null; cell = cell.next()) {
			Handle bend = (Handle) cell.getValue();
			double x = bend.getX();
			double y = bend.getY();
			gfx.drawLine((int) lastX, (int) lastY, (int) x, (int) y);
			lastX = x;
			lastY = y;
		}
		figure = m.getTargetRealizer();
		gfx.drawLine((int) lastX, (int) lastY, (int) m.getTargetPort().getX(figure), (int) m.getTargetPort().getY(figure));
	}
}
