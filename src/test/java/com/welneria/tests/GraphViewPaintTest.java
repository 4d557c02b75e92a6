package com.welneria.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welneria.graph.view.ArrowStyle;
import com.welneria.graph.view.Figure;
import com.welneria.graph.view.Graph2DView;
import com.welneria.layout.hierarchic.HierarchicLayouter;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.view.Context;
import com.welneria.obf.graph.view.Graph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The graph view paints a laid-out graph into an image: nodes in their colors where the view maps
 * them, edges between them, and hit tests find what is painted at a point.
 */
class GraphViewPaintTest {

  private static final Color NODE_COLOR = new Color(219, 51, 36);
  private static final Color EDGE_COLOR = new Color(0, 90, 200);

  @Test
  void paintsNodesAndEdgesWhereTheViewMapsThem() {
    // Set before any AWT graphics object is created; the toolkit reads this property when it
    // starts.
    System.setProperty("java.awt.headless", "true");
    Graph g = new Graph();
    g.getDefaultNodeRealizer().setBackgroundColor(NODE_COLOR);
    g.getDefaultEdgeRealizer().setTargetArrow(ArrowStyle.STANDARD);
    Node2 a = g.createNodeWithLabel(0, 0, "caller");
    Node2 b = g.createNodeWithLabel(0, 0, "callee");
    Node2 c = g.createNodeWithLabel(0, 0, "other");
    Edge ab = g.createEdge(a, b);
    g.createEdge(a, c);
    g.edgeRealizerOf(ab).setLineColor(EDGE_COLOR);
    for (Node2 n : g.getNodeArray()) {
      Figure f = g.nodeRealizerOf(n);
      // Size is the label plus a 20 by 10 margin; the layout below uses these sizes.
      f.setSize(f.getLabel().getWidth() + 20, f.getLabel().getHeight() + 10);
    }
    new HierarchicLayouter().layout(g);

    Graph2DView view = new Graph2DView(g);
    // Size, then layout, then fit, so the zoom fits the graph into the 400 by 300 canvas.
    view.setSize(400, 300);
    view.doLayout();
    view.fitContent();
    // Same size as the view, so view pixel coordinates index the image directly.
    BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    Graphics2D gr = img.createGraphics();
    view.paintCanvas(gr);
    gr.dispose();

    // a node's corner region shows its fill color, the canvas elsewhere stays white
    for (Node2 n : new Node2[] {a, b, c}) {
      Figure f = g.nodeRealizerOf(n);
      // Three world units inside the top-left corner, off the outline; getPixelX and getPixelY map
      // world to image pixels.
      int px = view.getPixelX(f.getLeft() + 3);
      int py = view.getPixelY(f.getTop() + 3);
      assertEquals(NODE_COLOR.getRGB(), img.getRGB(px, py), "fill of " + f.getText());
    }
    // After fitContent, (2, 2) is expected to lie outside every node.
    assertEquals(Color.white.getRGB(), img.getRGB(2, 2));

    // the edge from a to b is drawn in its color half way along its line
    Point2D.Double[] p = g.edgeRealizerOf(ab).getControlPoints();
    // Midpoint of the first two control points; on a bent edge this is the middle of its first
    // segment.
    Point2D.Double mid = new Point2D.Double((p[0].x + p[1].x) / 2, (p[0].y + p[1].y) / 2);
    assertTrue(near(img, view.getPixelX(mid.x), view.getPixelY(mid.y), EDGE_COLOR), "edge color at its middle");

    // the hit test at a node's center finds that node and no edge
    Figure fb = g.nodeRealizerOf(b);
    // Context takes world coordinates, not pixels.
    Context hit = new Context(view, fb.getCenterX(), fb.getCenterY());
    assertEquals(b, hit.getNode());
    assertNull(hit.getEdge());
    Context onEdge = new Context(view, mid.x, mid.y);
    assertEquals(ab, onEdge.getEdge());
    assertNotNull(view.getContentBounds());
  }

  /** Returns whether a pixel within one pixel of (x, y) has about the given color. */
  private static boolean near(BufferedImage img, int x, int y, Color c) {
    // A 3 by 3 neighbourhood absorbs antialiasing and rounding. With a tolerance under 60 per
    // channel, EDGE_COLOR (0, 90, 200) accepts (40, 120, 170) but not white.
    for (int dx = -1; dx <= 1; dx++) {
      for (int dy = -1; dy <= 1; dy++) {
        Color p = new Color(img.getRGB(x + dx, y + dy));
        if (Math.abs(p.getRed() - c.getRed()) < 60 && Math.abs(p.getGreen() - c.getGreen()) < 60
            && Math.abs(p.getBlue() - c.getBlue()) < 60) {
          return true;
        }
      }
    }
    return false;
  }
}
