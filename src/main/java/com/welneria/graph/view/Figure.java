/*
 * Holds the geometry, colors, labels and selection state of a rectangular node figure, and
 * supplies the hit-testing, border-point, bounds and painting logic its subclasses build on.
 * Position is kept as a top-left corner plus a size. The moving and resizing setters end in
 * updateLinks, which invalidates the realizers of the attached node's edges, and then in the
 * onGeometryChanged hook. Subclasses supply copying through duplicate and drawing through
 * paintContent, and paint wraps that call so the color and stroke are restored afterwards. A
 * figure is tied to a graph node only by attach: until then event firing and edge invalidation are
 * skipped, and setStatusRecursive changes only the figure itself.
 */
package com.welneria.graph.view;

import java.awt.Color;
import java.util.ArrayList;

public abstract class Figure implements com.welneria.layout.orient.Bounds {

	/**
	 * Initial background color of each new figure; fillColor itself starts null.
	 */
	private static final Color defaultFill = new Color(0xCC, 0xCC, 0xFF);

	/**
	 * Handle codes returned by getHandleAt and HandleDecorator.getSide; HANDLE_NONE means the
	 * point hits no handle.
	 */
	public static final byte HANDLE_TOP_LEFT = 0;
	public static final byte HANDLE_TOP = 1;
	public static final byte HANDLE_TOP_RIGHT = 2;
	public static final byte HANDLE_BOTTOM_LEFT = 3;
	public static final byte HANDLE_BOTTOM = 4;
	public static final byte HANDLE_BOTTOM_RIGHT = 5;
	public static final byte HANDLE_LEFT = 6;
	public static final byte HANDLE_RIGHT = 7;
	public static final byte HANDLE_NONE = 8;

	private Color fillColor;
	private Color backgroundColor;
	private Color borderColor;
	private com.welneria.graph.view.Style style;
	private boolean filled;
	private boolean highlighted;
	private boolean visible;
	/**
	 * Raw list of Label2 objects; index 0 is the main label used by getText, setText and setLabel.
	 */
	private ArrayList labels;
	/**
	 * Compared against the argument of expandBoundsIfStatus, paintIfStatus and paintBoxIfStatus;
	 * each constructor and readState resets it to 0.
	 */
	private byte status;

	/**
	 * Static, so changing either color affects handle and highlight painting for every figure.
	 */
	private static Color handleColor = Color.lightGray;
	private static Color selectionColor = Color.gray;

	/**
	 * The center is derived from these, so setSize shifts left and top to keep the center fixed.
	 */
	protected double left;
	protected double top;
	protected double width;
	protected double height;
	/**
	 * Node set by attach; null until then, and the copy constructor leaves it null.
	 */
	com.welneria.obf.graph.base.Node2 diagram;

	public Figure() {
		this(0, 0, "");
	}

	public Figure(double centerX, double centerY) {
		this(centerX, centerY, "");
	}

	/**
	 * With the default 30 by 30 size, a center of (100, 50) gives left 85 and top 35. A label is
	 * always created, so a new figure starts with exactly one label even for empty text.
	 */
	public Figure(double centerX, double centerY, String text) {
		backgroundColor = defaultFill;
		filled = false;
		visible = true;
		borderColor = Color.black;
		style = com.welneria.graph.view.Style.DEFAULT;
		width = 30.0D;
		height = 30.0D;

		left = (centerX - width / 2.0D);
		top = (centerY - height / 2.0D);

		labels = new ArrayList(1);
		com.welneria.graph.view.Label2 lab = createLabel();
		lab.setText(text);
		setLabel(lab);

		status = 0;
	}

	/**
	 * Copies geometry, colors, style, visibility and highlight, and adds a clone of each label
	 * re-parented to the new figure; status is reset and the node link is not copied.
	 */
	public Figure(Figure r) {
		backgroundColor = r.backgroundColor;
		fillColor = r.fillColor;
		filled = r.filled;
		borderColor = r.borderColor;
		width = r.width;
		height = r.height;
		left = r.left;
		top = r.top;
		style = r.style;
		visible = r.visible;
		int labelCount = r.getLabelCount();
		labels = new ArrayList(labelCount);
		for (int i = 0; i < labelCount; i++) {
			this.addLabel((com.welneria.graph.view.Label2) r.getLabelAt(i).clone());
		}
		highlighted = r.isHighlighted();
		status = 0;
	}

	/**
	 * The concrete type of the result is decided by the subclass's duplicate.
	 */
	public Figure copy() {
		return duplicate(this);
	}

	public Figure createCopy() {
		return copy();
	}

	/**
	 * Returns the top-left corner, not the center; same value as getLeft.
	 */
	public double getX() {
		return left;
	}

	public double getY() {
		return top;
	}

	public abstract Figure duplicate(Figure a2);

	public com.welneria.obf.graph.base.Node2 getDiagram() {
		return diagram;
	}

	public void setBackgroundColor(Color c) {
		backgroundColor = c;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setFillColor(Color c) {
		fillColor = c;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setBorderColor(Color c) {
		borderColor = c;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setStyle(com.welneria.graph.view.Style ls) {
		style = ls;
	}

	public com.welneria.graph.view.Style getStyle() {
		return style;
	}

	public void setFilled(boolean flag) {
		filled = flag;
	}

	public boolean isFilled() {
		return filled;
	}

	public void setText(String s) {
		getLabel().setText(s);
	}

	/**
	 * Seeds a rectangle with negative width so expandBounds overwrites it with this figure's frame
	 * and then grows it by the labels, and passes that area to the owning view graph's
	 * paintPainters. Does nothing while detached or when the owner graph is not a view graph.
	 */
	public void resizeToText() {
		com.welneria.obf.graph.base.Node2 diagram = getDiagram();
		if (diagram != null) {
			com.welneria.obf.graph.base.Graph g = diagram.getGraph();
			if (g instanceof com.welneria.obf.graph.view.Graph) {
				java.awt.geom.Rectangle2D.Double boundBox = new java.awt.geom.Rectangle2D.Double(0.0D, 0.0D, -1, -1);
				expandBounds(boundBox);
				((com.welneria.obf.graph.view.Graph) g).paintPainters(boundBox.x, boundBox.y, boundBox.width, boundBox.height);
			}
		}
	}

	public String getText() {
		return getLabel().getText();
	}

	public com.welneria.graph.view.Label2 createLabel() {
		return new com.welneria.graph.view.Label2();
	}

	/**
	 * Replaces the main label at index 0, or adds it when the list is empty; other labels stay in
	 * place.
	 */
	public void setLabel(com.welneria.graph.view.Label2 l) {
		if (labels.size() == 0) {
			labels.add(l);
		} else {
			labels.set(0, l);
		}
		l.setParentBox(this);
	}

	public void addLabel(com.welneria.graph.view.Label2 l) {
		labels.add(l);
		l.setParentBox(this);
	}

	public void removeLabel(com.welneria.graph.view.Label2 l) {
		labels.remove(l);
	}

	/**
	 * Creates and adds a label when none exist, so callers never hit an index error on an empty
	 * list.
	 */
	public com.welneria.graph.view.Label2 getLabel() {
		if (getLabelCount() == 0) {
			addLabel(createLabel());
		}
		return (com.welneria.graph.view.Label2) labels.get(0);
	}

	public com.welneria.graph.view.Label2 getLabelAt(int i) {
		return (com.welneria.graph.view.Label2) labels.get(i);
	}

	public int getLabelCount() {
		return labels.size();
	}

	public double getCenterX() {
		return left + width / 2.0D;
	}

	public double getCenterY() {
		return top + height / 2.0D;
	}

	/**
	 * Moves the center to (cx, cy) with the size kept; unlike moveTo it always notifies, even when
	 * the position is unchanged.
	 */
	public void setLocation(double cx, double cy) {
		left = (cx - width / 2.0D);
		top = (cy - height / 2.0D);
		updateLinks();
		onGeometryChanged();
	}

	public void setCenterX(double x) {
		setLocation(x, getCenterY());
	}

	public void setCenterY(double y) {
		setLocation(getCenterX(), y);
	}

	public double getLeft() {
		return left;
	}

	public double getTop() {
		return top;
	}

	/**
	 * When the corner is unchanged, returns without invalidating edges or calling
	 * onGeometryChanged.
	 */
	public void moveTo(double l, double t) {
		if ((left != l) || (top != t)) {
			left = l;
			top = t;
			updateLinks();
			onGeometryChanged();
		}
	}

	public void setLeft(double l) {
		moveTo(l, top);
	}

	public void setTop(double t) {
		moveTo(left, t);
	}

	/**
	 * Always notifies, even for a zero offset.
	 */
	public void translate(double dx, double dy) {
		left += dx;
		top += dy;
		updateLinks();
		onGeometryChanged();
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	/**
	 * Resizes first, since setSize shifts the corner to keep the center, then moves, so the final
	 * corner is exactly (x, y).
	 */
	public void setBounds(double x, double y, double w, double h) {
		setSize(w, h);
		moveTo(x, y);
	}

	public void setBoundsRect(java.awt.geom.Rectangle2D rect) {
		setSize(rect.getWidth(), rect.getHeight());
		moveTo(rect.getX(), rect.getY());
	}

	/**
	 * Keeps the center fixed: with left 0 and width 30, setSize(50, h) gives dw = -10, so left
	 * becomes -10 and the center stays at 15. Every label is invalidated before edges and the hook
	 * are notified.
	 */
	public void setSize(double w, double h) {
		double dw = (width - w) / 2.0D;
		double dh = (height - h) / 2.0D;

		left += dw;
		top += dh;

		width = w;
		height = h;
		for (int i = 0; i < labels.size(); i++) {
			getLabelAt(i).invalidate();
		}

		updateLinks();
		onGeometryChanged();
	}

	protected void onGeometryChanged() {
	}

	protected void onLabelChanged(com.welneria.graph.view.Label2 label) {
	}

	public void setWidth(double w) {
		setSize(w, height);
	}

	public void setHeight(double h) {
		setSize(width, h);
	}

	public void setVisible(boolean flag) {
		visible = flag;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setStatus(byte s) {
		status = s;
	}

	public byte getStatus() {
		return status;
	}

	/**
	 * With recursive set on an attached figure, first gives every edge of the node the same status
	 * through the view graph's edge realizers, then sets its own; the cast assumes the node's
	 * graph is a view graph.
	 */
	public void setStatusRecursive(byte s, boolean recursive) {
		if ((recursive) && (getDiagram() != null)) {
			com.welneria.obf.graph.view.Graph g = (com.welneria.obf.graph.view.Graph) getDiagram().getGraph();
			for (com.welneria.obf.graph.base.EdgeCursor edges = getDiagram().edges(); edges.valid(); edges.next()) {
				g.edgeRealizerOf(edges.edge()).setStatus(s);
			}
		}
		setStatus(s);
	}

	/**
	 * Fires a node event only on an actual change and only while attached to a graph.
	 */
	public void setHighlighted(boolean flag) {
		if (flag != highlighted) {
			highlighted = flag;
			com.welneria.obf.graph.view.Graph g = getOwnerGraph();
			if (g != null) {
				g.fireNodeEvent(getDiagram());
			}
		}
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public static void setHandleColor(Color c) {
		handleColor = c;
	}

	public static Color getHandleColor() {
		return handleColor;
	}

	public static void setSelectionColor(Color c) {
		selectionColor = c;
	}

	public static Color getSelectionColor() {
		return selectionColor;
	}

	/**
	 * Each as* method returns this figure cast to that type, or null when it is not one.
	 */
	public com.welneria.obf.tree.Connector2 asConnector() {
		return (this instanceof com.welneria.obf.tree.Connector2) ? (com.welneria.obf.tree.Connector2) this : null;
	}

	public com.welneria.graph.view.Extent asEdge() {
		return (this instanceof com.welneria.graph.view.Extent) ? (com.welneria.graph.view.Extent) this : null;
	}

	public com.welneria.graph.view.Group asGroup() {
		return (this instanceof com.welneria.graph.view.Group) ? (com.welneria.graph.view.Group) this : null;
	}

	public java.awt.geom.Rectangle2D.Double getBounds() {
		return new java.awt.geom.Rectangle2D.Double(left, top, width, height);
	}

	/**
	 * The hit zone reaches 6 units left of and above the box and 7 right of and below it, and the
	 * box interior never counts. Corners win over sides, and side handles span 6 units centered on
	 * the edge midpoint. Example: left 0, top 0, width 30, height 20, mouse (33, 11): right of the
	 * box, neither above nor below, and 11 lies in [7, 13), so HANDLE_RIGHT. Unhighlighted figures
	 * never report a handle.
	 */
	public byte getHandleAt(double mx, double my) {
		if (!isHighlighted()) {
			return HANDLE_NONE;
		}
		if ((mx < left - 6.0D) || (mx > left + width + 7.0D) || (my < top - 6.0D)
				|| (my > top + height + 7.0D)) {
			return HANDLE_NONE;
		}
		if ((mx >= left) && (mx <= left + width) && (my >= top) && (my <= top + height)) {
			return HANDLE_NONE;
		}
		if (mx > left + width) {
			if (my < top) {
				return HANDLE_TOP_RIGHT;
			}
			if (my > top + height) {
				return HANDLE_BOTTOM_RIGHT;
			}
			if ((my >= top + height / 2.0D - 3.0D) && (my < top + height / 2.0D + 3.0D)) {
				return HANDLE_RIGHT;
			}
		} else if (mx < left) {
			if (my < top) {
				return HANDLE_TOP_LEFT;
			}
			if (my > top + height) {
				return HANDLE_BOTTOM_LEFT;
			}
			if ((my >= top + height / 2.0D - 3.0D) && (my < top + height / 2.0D + 3.0D)) {
				return HANDLE_LEFT;
			}
		} else if ((mx > left + width / 2.0D - 3.0D) && (mx < left + width / 2.0D + 3.0D)) {
			if (my > top + height) {
				return HANDLE_BOTTOM;
			}
			if (my < top) {
				return HANDLE_TOP;
			}
		}
		return HANDLE_NONE;
	}

	// Intersection of the ray from the center towards (ex, ey) with the box border.
	public boolean getEdgePoint(double sx, double sy, double ex, double ey, java.awt.geom.Point2D result) {
		// Only rays starting exactly at the center are handled; otherwise returns false and leaves
		// result untouched.
		if ((getCenterX() != sx) || (getCenterY() != sy)) {
			return false;
		}
		double L1 = ex - getCenterX();
		double L2 = ey - getCenterY();
		// A degenerate box has no usable border, so the center is returned.
		if ((height < 1.0E-006D) || (width < 1.0E-006D)) {
			result.setLocation(getCenterX(), getCenterY());
			return true;
		}
		double s1 = (L1 > 0.0D) ? 1.0D : -1.0D;
		double s2 = (L2 > 0.0D) ? 1.0D : -1.0D;
		// C first assumes the ray leaves through the top or bottom edge; if that x offset is not
		// within half the width, the side edge is used with C = width/2 * L2/|L1|. Example: center
		// (100, 100), width 40, height 20, target (130, 105): C = 10*30/5 = 60, not below 20, so C
		// = 20*5/30 = 3.33 and the result is (120, 103.33). A horizontal ray makes the first C
		// infinite, which routes it to the side branch.
		double A = s2 * L2;
		double C = height / 2.0D * L1 / A;
		if (Math.abs(C) < width / 2.0D) {
			result.setLocation(getCenterX() + C, getCenterY() + s2 * height / 2.0D);
		} else {
			C = width / 2.0D * (s2 * A) / (s1 * L1);
			result.setLocation(getCenterX() + s1 * width / 2.0D, getCenterY() + C);
		}
		return true;
	}

	// Bisects the segment until the step is below 0.1 to find where it crosses the border.
	public boolean findBoundaryPoint(double x1, double y1, double x2, double y2, java.awt.geom.Point2D result) {
		// Both ends inside returns the second point and both ends outside returns the first; only
		// a segment with one end on each side is bisected.
		if (contains(x1, y1)) {
			if (contains(x2, y2)) {
				result.setLocation(x2, y2);
				return true;
			}
		} else if (!contains(x2, y2)) {
			result.setLocation(x1, y1);
			return true;
		}
		double distanceSq = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
		double distance = Math.sqrt(distanceSq);
		// Infinite or NaN lengths would keep the loop from ending, so the first point is returned
		// instead.
		if ((Double.isNaN(distance)) || (Double.isInfinite(distance))) {
			result.setLocation(x1, y1);
			return true;
		}
		double dx = (x2 - x1) / 2.0D;
		double dy = (y2 - y1) / 2.0D;
		double testX = x1 + dx;
		double testY = y1 + dy;

		// Each pass halves the step and moves the probe toward the second point when it is inside,
		// back toward the first when outside. A segment of length 10 takes seven passes: 5, 2.5,
		// 1.25, 0.625, 0.3125, 0.15625, 0.078.
		while (distance > 0.1D) {
			distance /= 2.0D;
			dx /= 2.0D;
			dy /= 2.0D;
			if (contains(testX, testY)) {
				testX += dx;
				testY += dy;
			} else {
				testX -= dx;
				testY -= dy;
			}
		}

		result.setLocation(testX, testY);
		return true;
	}

	public void expandBoundsIfStatus(java.awt.geom.Rectangle2D boundBox, byte s) {
		if (s == getStatus()) {
			expandBounds(boundBox);
		}
	}

	/**
	 * A box with non-positive width counts as empty and is overwritten with this figure's frame;
	 * otherwise it becomes the union. Example: box (0, 0, 10, 10) with a figure at left 5, top 5,
	 * 30 by 30 gives (0, 0, 35, 35). Each label then grows the box further.
	 */
	public void expandBounds(java.awt.geom.Rectangle2D boundBox) {
		if (boundBox.getWidth() <= 0.0D) {
			boundBox.setFrame(left, top, width, height);
		} else {
			double lt = Math.min(left, boundBox.getX());
			double rt = Math.max(left + width, boundBox.getX() + boundBox.getWidth());
			double t = Math.min(top, boundBox.getY());
			double b = Math.max(top + height, boundBox.getY() + boundBox.getHeight());
			boundBox.setFrame(lt, t, rt - lt, b - t);
		}
		for (int i = labels.size() - 1; i >= 0; i--) {
			Label2 label = (Label2) labels.get(i);
			label.unionBounds(boundBox);
		}
	}

	/**
	 * Edges count: a rectangle that only touches the border intersects, and contains includes
	 * border points.
	 */
	public boolean intersects(double x, double y, double w, double h) {
		return (x + w >= left) && (x <= left + width) && (y + h >= top) && (y <= top + height);
	}

	public boolean contains(double x, double y) {
		return (x >= left) && (x <= left + width) && (y >= top) && (y <= top + height);
	}

	/**
	 * Tests only the center point against the rectangle, edges inclusive, so a figure can extend
	 * past it and still be within.
	 */
	public boolean isWithin(double x, double y, double w, double h) {
		return !(getCenterX() > x + w) && !((getCenterX() < x) | (getCenterY() > y + h))
				&& !(getCenterY() < y);
	}

	// Collects border points on a grid with the given spacing, followed by the center.
	public com.welneria.obf.graph.base.ItemList samplePerimeter(double sampleSep) {
		// The start is aligned so the grid passes through the center: width 30 with center 15 and
		// spacing 4 gives (int) 3.75 = 3, so x starts at 3 and the columns are 3, 7, ..., 27.
		// sampleSep must be positive, or the loops never advance.
		double x = getCenterX() - (int) (getWidth() / 2.0D / sampleSep) * sampleSep;
		double y = getCenterY() - (int) (getHeight() / 2.0D / sampleSep) * sampleSep;
		com.welneria.obf.graph.base.ItemList points = new com.welneria.obf.graph.base.ItemList();
		java.awt.geom.Point2D p = new java.awt.geom.Point2D.Double();
		double stepY = getHeight() / 10.0D;
		for (; x < left + width; x += sampleSep) {
			// In each column, the first probe from the top that lies inside is refined upward to
			// the border, and the next loop does the same from the bottom; the row loops then do
			// this for the left and right borders.
			for (double ty = getTop() + 1.0D; ty < getTop() + getHeight(); ty += stepY) {
				if (contains(x, ty)) {
					findBoundaryPoint(x, ty, x, ty - stepY, p);
					points.add(new com.welneria.obf.graph.geom.Point3(p.getX(), p.getY()));
					break;
				}
			}
			for (double ty = getTop() + getHeight() - 1.0D; ty > getTop(); ty -= stepY) {
				if (contains(x, ty)) {
					findBoundaryPoint(x, ty, x, ty + stepY, p);
					points.add(new com.welneria.obf.graph.geom.Point3(p.getX(), p.getY()));
					break;
				}
			}
		}
		double stepX = getWidth() / 10.0D;
		for (; y < top + height; y += sampleSep) {
			for (double tx = getLeft() + 1.0D; tx < getLeft() + getWidth(); tx += stepX) {
				if (contains(tx, y)) {
					findBoundaryPoint(tx, y, tx - stepX, y, p);
					points.add(new com.welneria.obf.graph.geom.Point3(p.getX(), p.getY()));
					break;
				}
			}
			for (double tx = getLeft() + getWidth() - 1.0D; tx > getLeft(); tx -= stepX) {
				if (contains(tx, y)) {
					findBoundaryPoint(tx, y, tx + 10.0D, y, p);
					points.add(new com.welneria.obf.graph.geom.Point3(p.getX(), p.getY()));
					break;
				}
			}
		}
		// The center is always the last entry.
		points.add(new com.welneria.obf.graph.geom.Point3(getCenterX(), getCenterY()));
		return points;
	}

	protected abstract void paintContent(java.awt.Graphics2D g);

	/**
	 * Draws eight 5-unit squares. Those on the left and top lie between 6 and 1 units outside the
	 * box and those on the right and bottom between 2 and 7, matching the hit zone of getHandleAt.
	 * The rectangle from Scratch.get() is changed in place between fills, so each step updates
	 * only the coordinate that differs from the previous handle.
	 */
	public void paintHandles(java.awt.Graphics2D g) {
		g.setColor(handleColor);
		double w = width / 2.0D;
		double h = height / 2.0D;
		java.awt.geom.Rectangle2D.Double rect = Scratch.get().rect;
		rect.height = 5.0D;
		rect.width = 5.0D;

		rect.x = (left - 6.0D);
		rect.y = (top - 6.0D);
		g.fill(rect);
		rect.y = (top + h - 2.0D);
		g.fill(rect);
		rect.y = (top + height + 2.0D);
		g.fill(rect);
		rect.x = (left + w - 2.0D);
		g.fill(rect);
		rect.y = (top - 6.0D);
		g.fill(rect);
		rect.x = (left + width + 2.0D);
		g.fill(rect);
		rect.y = (top + h - 2.0D);
		g.fill(rect);
		rect.y = (top + height + 2.0D);
		g.fill(rect);
	}

	public void paintIfStatus(java.awt.Graphics2D g, byte s) {
		if (s == getStatus()) {
			paint(g);
		}
	}

	public void paintBoxIfStatus(java.awt.Graphics2D g, byte s) {
		if (s == getStatus()) {
			paintBox(g);
		}
	}

	/**
	 * Highlight takes precedence over the background color, and a null background or border skips
	 * that part; coordinates are truncated to int.
	 */
	public void paintBox(java.awt.Graphics2D g) {
		if ((width <= 0.0D) || (!isVisible())) {
			return;
		}
		if (isHighlighted()) {
			g.setColor(selectionColor);
			g.fillRect((int) left, (int) top, (int) width, (int) height);
		} else if (backgroundColor != null) {
			g.setColor(backgroundColor);
			g.fillRect((int) left, (int) top, (int) width, (int) height);
		}
		if (borderColor != null) {
			g.setColor(borderColor);
			g.drawRect((int) left, (int) top, (int) width, (int) height);
		}
	}

	/**
	 * Saves the color and stroke so whatever paintContent sets does not leak into later drawing;
	 * zero-width or hidden figures draw nothing.
	 */
	public void paint(java.awt.Graphics2D g) {
		if ((width <= 0.0D) || (!isVisible())) {
			return;
		}
		Color saveColor = g.getColor();
		java.awt.Stroke saveStroke = g.getStroke();
		paintContent(g);
		g.setColor(saveColor);
		g.setStroke(saveStroke);
	}

	public void paintLabels(java.awt.Graphics2D g) {
		for (int i = 0; i < labels.size(); i++) {
			com.welneria.graph.view.Label2 label = getLabelAt(i);
			label.paint(g);
		}
	}

	/**
	 * Invalidates the realizer of each incoming and then each outgoing edge after a move or
	 * resize; every edge must be a Link, or the cast throws. A detached figure returns at once.
	 */
	public void updateLinks() {
		if (diagram == null) {
			return;
		}
		for (com.welneria.obf.graph.base.Edge edge = diagram.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
			com.welneria.graph.view.EdgeModel reals = ((com.welneria.graph.view.Link) edge).realizer;
			if (reals != null) {
				reals.invalidate();
			}
		}
		for (com.welneria.obf.graph.base.Edge edge = diagram.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
			com.welneria.graph.view.EdgeModel reals = ((com.welneria.graph.view.Link) edge).realizer;
			if (reals != null) {
				reals.invalidate();
			}
		}
	}

	/**
	 * Version 4 layout: version byte, label count and labels, then the background, border and fill
	 * colors, then width, height, left and top as floats, then the filled flag, style and
	 * visibility; readState must consume the same order. Geometry is narrowed to float, so
	 * precision beyond float is lost.
	 */
	public void writeState(java.io.ObjectOutputStream out) throws java.io.IOException {
		out.writeByte(4);
		out.writeInt(getLabelCount());
		for (int i = 0; i < getLabelCount(); i++) {
			getLabelAt(i).writeState(out);
		}
		out.writeObject(backgroundColor);
		out.writeObject(borderColor);
		out.writeObject(fillColor);
		out.writeFloat((float) width);
		out.writeFloat((float) height);
		out.writeFloat((float) left);
		out.writeFloat((float) top);
		out.writeBoolean(filled);
		com.welneria.graph.view.Style.write(out, style);
		out.writeBoolean(isVisible());
	}

	// The leading byte is the format version written by writeState.
	@SuppressWarnings("unchecked")
	public void readState(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		// Older versions omit fields. Version 0 has no fill color, versions 0 and 1 carry a single
		// label, versions 0 to 2 store the style as two bytes, and only version 4 carries
		// visibility, so older streams keep the current visibility. Any other version byte throws.
		switch (in.readByte()) {
		case 4:
			int lcount = in.readInt();
			// The label list is replaced, dropping existing labels; each new label is attached
			// before its state is read.
			labels = new ArrayList(lcount);
			for (int i = 0; i < lcount; i++) {
				com.welneria.graph.view.Label2 label = createLabel();
				addLabel(label);
				label.readState(in);
			}
			backgroundColor = ((Color) in.readObject());
			borderColor = ((Color) in.readObject());
			fillColor = ((Color) in.readObject());
			// Java evaluates arguments left to right, so width is read before height and left
			// before top. setSize runs before moveTo so the stored corner is restored exactly, and
			// both calls also invalidate edges and call onGeometryChanged.
			setSize(in.readFloat(), in.readFloat());
			moveTo(in.readFloat(), in.readFloat());
			filled = (in.readBoolean());
			style = com.welneria.graph.view.Style.read(in);
			visible = in.readBoolean();
			break;
		case 3:
			int labelCount = in.readInt();
			labels = new ArrayList(labelCount);
			for (int i = 0; i < labelCount; i++) {
				com.welneria.graph.view.Label2 label = createLabel();
				addLabel(label);
				label.readState(in);
			}
			backgroundColor = ((Color) in.readObject());
			borderColor = ((Color) in.readObject());
			fillColor = ((Color) in.readObject());
			setSize(in.readFloat(), in.readFloat());
			moveTo(in.readFloat(), in.readFloat());
			filled = in.readBoolean();
			style = com.welneria.graph.view.Style.read(in);
			break;
		case 2:
			int num_labels = in.readInt();
			labels = new ArrayList(num_labels);
			for (int i = 0; i < num_labels; i++) {
				com.welneria.graph.view.Label2 label = createLabel();
				addLabel(label);
				label.readState(in);
			}
			backgroundColor = ((Color) in.readObject());
			borderColor = ((Color) in.readObject());
			fillColor = ((Color) in.readObject());
			setSize(in.readFloat(), in.readFloat());
			moveTo(in.readFloat(), in.readFloat());
			filled = in.readBoolean();
			style = com.welneria.graph.view.Style.read(in.readByte(), in.readByte());
			break;
		case 1:
			labels = new ArrayList(1);
			com.welneria.graph.view.Label2 label = createLabel();
			label.readState(in);
			setLabel(label);
			backgroundColor = ((Color) in.readObject());
			borderColor = ((Color) in.readObject());
			fillColor = ((Color) in.readObject());
			setSize(in.readFloat(), in.readFloat());
			moveTo(in.readFloat(), in.readFloat());
			filled = in.readBoolean();
			style = com.welneria.graph.view.Style.read(in.readByte(), in.readByte());
			break;
		case 0:
			labels = new ArrayList(1);
			label = createLabel();
			label.readState(in);
			setLabel(label);
			backgroundColor = ((Color) in.readObject());
			borderColor = ((Color) in.readObject());
			setSize(in.readFloat(), in.readFloat());
			moveTo(in.readFloat(), in.readFloat());
			filled = in.readBoolean();
			style = com.welneria.graph.view.Style.read(in.readByte(), in.readByte());
			break;
		default:
			throw new com.welneria.obf.graphio.ConfigurationException();
		}

		status = 0;
	}

	/**
	 * Binds the figure to a node, after which event firing, edge invalidation and recursive status
	 * reach the graph; also invalidates the realizers of the node's edges at once.
	 */
	public void attach(com.welneria.obf.graph.base.Node2 node2) {
		diagram = node2;
		updateLinks();
	}

	/**
	 * Null while detached; the cast throws if the node's graph is not a view graph.
	 */
	com.welneria.obf.graph.view.Graph getOwnerGraph() {
		if (diagram != null) {
			return (com.welneria.obf.graph.view.Graph) diagram.getGraph();
		}
		return null;
	}
}
