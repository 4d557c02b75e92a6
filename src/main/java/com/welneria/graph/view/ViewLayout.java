package com.welneria.graph.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

/**
 * Lays out a graph view: the canvas fills the view except for the scroll bars, which are shown
 * only while the world rectangle reaches beyond the visible part; the glass pane lies over the
 * canvas.
 */
class ViewLayout implements LayoutManager2 {

  private Component glassPane;
  private Component canvas;
  private Component vertical;
  private Component horizontal;
  private Component corner;
  private boolean showVertical;
  private boolean showHorizontal;

  public void addLayoutComponent(Component comp, Object constraints) {
    // Constraints must be a String or null; any other object throws ClassCastException.
    addLayoutComponent((String) constraints, comp);
  }

  /**
   * Unknown names are ignored. A second component under the same name replaces the reference but
   * stays in the container.
   */
  public void addLayoutComponent(String name, Component comp) {
    if ("GLASS_PANE".equals(name)) {
      glassPane = comp;
    } else if ("CANVAS".equals(name)) {
      canvas = comp;
    } else if ("VERTICAL_SCROLLBAR".equals(name)) {
      vertical = comp;
    } else if ("HORIZONTAL_SCROLLBAR".equals(name)) {
      horizontal = comp;
    } else if ("CORNER_COMPONENT".equals(name)) {
      corner = comp;
    }
  }

  public void removeLayoutComponent(Component comp) {
    if (comp == glassPane) {
      glassPane = null;
    } else if (comp == canvas) {
      canvas = null;
    } else if (comp == vertical) {
      vertical = null;
    } else if (comp == horizontal) {
      horizontal = null;
    } else if (comp == corner) {
      corner = null;
    }
  }

  /**
   * Decides from the view's world rectangle which scroll bars are needed; returns whether that
   * changed, so the view has to be laid out again.
   */
  public boolean apply(Graph2DView view) {
    Canvas c = view.getCanvasView();
    Rectangle world = c.getWorldRect();
    Rectangle visible = c.getVisibleRect();
    // A bar is needed when the world reaches past either edge of the visible rectangle. An empty
    // world never needs one.
    boolean h = world.width > 0 && (world.x < visible.x || world.x + world.width > visible.x + visible.width);
    boolean v = world.height > 0 && (world.y < visible.y || world.y + world.height > visible.y + visible.height);
    // Reports only a change, so the caller relays out just when the set of bars differs.
    boolean changed = h != showHorizontal || v != showVertical;
    showHorizontal = h;
    showVertical = v;
    return changed;
  }

  public Dimension preferredLayoutSize(Container parent) {
    return new Dimension(480, 480);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return new Dimension(20, 20);
  }

  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  /**
   * Nothing is cached between layouts, so there is nothing to drop.
   */
  public void invalidateLayout(Container target) {
  }

  public void layoutContainer(Container parent) {
    int w = parent.getWidth();
    int h = parent.getHeight();
    // One thickness, the vertical bar's preferred width, is used for both bars and the corner.
    // Without a vertical bar it is 0, and the horizontal bar gets no height.
    int sb = vertical != null ? vertical.getPreferredSize().width : 0;
    // The canvas gives up space only for bars that are shown.
    int cw = showVertical ? w - sb : w;
    int ch = showHorizontal ? h - sb : h;
    if (canvas != null) {
      // Clamped at 0 so a view narrower than a scroll bar gets no negative size.
      canvas.setBounds(0, 0, Math.max(0, cw), Math.max(0, ch));
    }
    if (glassPane != null) {
      // Same bounds as the canvas, so the glass pane covers exactly the canvas and not the bars.
      glassPane.setBounds(0, 0, Math.max(0, cw), Math.max(0, ch));
    }
    if (vertical != null) {
      vertical.setVisible(showVertical);
      vertical.setBounds(cw, 0, sb, Math.max(0, ch));
    }
    if (horizontal != null) {
      horizontal.setVisible(showHorizontal);
      horizontal.setBounds(0, ch, Math.max(0, cw), sb);
    }
    if (corner != null) {
      corner.setVisible(showVertical && showHorizontal);
      // Fills the square where both bars meet.
      corner.setBounds(cw, ch, sb, sb);
    }
  }
}
