/*
 * Paints and hit-tests up to eight resize handles around a figure, each enabled by one bit of a
 * flag mask. paintNode and getSide compute the same anchor positions from the figure's bounds,
 * then leave drawing to drawHandle and hit detection to hitHandle, which subclasses supply.
 * setupPaint runs once before drawing and by default selects the shared handle color.
 */
package com.welneria.graph.view;

import java.awt.Graphics2D;

public abstract class HandleDecorator implements com.welneria.obf.graph.view.NodeHandlers.PaintHandler,
		com.welneria.obf.graph.view.NodeHandlers.SideHandler {

	/**
	 * Bit mask of enabled handles: 1 top-left, 2 top, 4 top-right, 8 left, 0x10 right, 0x20
	 * bottom-left, 0x40 bottom, 0x80 bottom-right. This bit order differs from the numeric order
	 * of the Figure handle codes. The default 255 enables all eight; 0 disables both drawing and
	 * hit testing.
	 */
	private final int flags;

	public HandleDecorator() {
		this(255);
	}

	public HandleDecorator(int flags) {
		this.flags = flags;
	}

	protected abstract boolean hitHandle(byte handle, double x, double y, double mx, double my);

	protected abstract void drawHandle(byte handle, double x, double y, Graphics2D g);

	protected void setupPaint(com.welneria.graph.view.Figure r, Graphics2D g) {
		g.setColor(com.welneria.graph.view.Figure.getHandleColor());
	}

	public void paintNode(com.welneria.graph.view.Figure r, Graphics2D g) {
		if (flags == 0) {
			return;
		}
		setupPaint(r, g);
		double width = r.getWidth();
		double height = r.getHeight();
		double width2 = width * 0.5D;
		double height2 = height * 0.5D;
		double left = r.getLeft();
		double top = r.getTop();

		// Corner anchors sit 6 units outside each corner, and side anchors sit at the edge
		// midpoint, pushed 6 units out; each anchor is passed to drawHandle with its handle code.
		if ((flags & 1) != 0) {
			drawHandle(com.welneria.graph.view.Figure.HANDLE_TOP_LEFT, left - 6.0D, top - 6.0D, g);
		}
		if ((flags & 2) != 0) {
			drawHandle(com.welneria.graph.view.Figure.HANDLE_TOP, left + width2, top - 6.0D, g);
		}
		if ((flags & 4) != 0) {
			drawHandle(com.welneria.graph.view.Figure.HANDLE_TOP_RIGHT, left + width + 6.0D, top - 6.0D, g);
		}
		if ((flags & 8) != 0) {
			drawHandle(com.welneria.graph.view.Figure.HANDLE_LEFT, left - 6.0D, top + height2, g);
		}
		if ((flags & 0x10) != 0) {
			drawHandle(com.welneria.graph.view.Figure.HANDLE_RIGHT, left + width + 6.0D, top + height2, g);
		}
		if ((flags & 0x20) != 0) {
			drawHandle(com.welneria.graph.view.Figure.HANDLE_BOTTOM_LEFT, left - 6.0D, top + height + 6.0D, g);
		}
		if ((flags & 0x40) != 0) {
			drawHandle(com.welneria.graph.view.Figure.HANDLE_BOTTOM, left + width2, top + height + 6.0D, g);
		}
		if ((flags & 0x80) != 0)
			drawHandle(com.welneria.graph.view.Figure.HANDLE_BOTTOM_RIGHT, left + width + 6.0D, top + height + 6.0D, g);
	}

	public byte getSide(com.welneria.graph.view.Figure r, double mx, double my) {
		if (flags == 0) {
			return com.welneria.graph.view.Figure.HANDLE_NONE;
		}
		double width = r.getWidth();
		double height = r.getHeight();
		double width2 = width * 0.5D;
		double height2 = height * 0.5D;
		double left = r.getLeft();
		double top = r.getTop();

		// Handles are tested in the same order they are drawn and the first hit wins, so where
		// anchors overlap on a very small figure, earlier handles in this order take precedence.
		if (((flags & 0x1) != 0)
				&& (hitHandle(com.welneria.graph.view.Figure.HANDLE_TOP_LEFT, left - 6.0D, top - 6.0D, mx, my))) {
			return com.welneria.graph.view.Figure.HANDLE_TOP_LEFT;
		}

		if (((flags & 0x2) != 0) && (hitHandle(com.welneria.graph.view.Figure.HANDLE_TOP, left + width2, top - 6.0D, mx, my))) {
			return com.welneria.graph.view.Figure.HANDLE_TOP;
		}

		if (((flags & 0x4) != 0)
				&& (hitHandle(com.welneria.graph.view.Figure.HANDLE_TOP_RIGHT, left + width + 6.0D, top - 6.0D, mx, my))) {
			return com.welneria.graph.view.Figure.HANDLE_TOP_RIGHT;
		}

		if (((flags & 0x8) != 0)
				&& (hitHandle(com.welneria.graph.view.Figure.HANDLE_LEFT, left - 6.0D, top + height2, mx, my))) {
			return com.welneria.graph.view.Figure.HANDLE_LEFT;
		}

		if (((flags & 0x10) != 0)
				&& (hitHandle(com.welneria.graph.view.Figure.HANDLE_RIGHT, left + width + 6.0D, top + height2, mx, my))) {
			return com.welneria.graph.view.Figure.HANDLE_RIGHT;
		}

		if (((flags & 0x20) != 0)
				&& (hitHandle(com.welneria.graph.view.Figure.HANDLE_BOTTOM_LEFT, left - 6.0D, top + height + 6.0D, mx, my))) {
			return com.welneria.graph.view.Figure.HANDLE_BOTTOM_LEFT;
		}

		if (((flags & 0x40) != 0)
				&& (hitHandle(com.welneria.graph.view.Figure.HANDLE_BOTTOM, left + width2, top + height + 6.0D, mx, my))) {
			return com.welneria.graph.view.Figure.HANDLE_BOTTOM;
		}

		if (((flags & 0x80) != 0)
				&& (hitHandle(com.welneria.graph.view.Figure.HANDLE_BOTTOM_RIGHT, left + width + 6.0D, top + height + 6.0D, mx, my))) {
			return com.welneria.graph.view.Figure.HANDLE_BOTTOM_RIGHT;
		}

		return com.welneria.graph.view.Figure.HANDLE_NONE;
	}
}
