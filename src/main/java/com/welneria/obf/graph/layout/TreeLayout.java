/*
 * Lays out a node's children in four groups around an anchor just below the top centre of the
 * node. place gives the first degree/2 children ordering 2 and the rest ordering 0. layoutTree
 * splits the edges into a first half and a second half, then splits each half again at its own
 * midpoint. It routes every wire from the shared anchor and places the groups against the right,
 * left and two centre lines. Where facing groups meet, it adds a border between their last boxes.
 * applyPorts binds ports by side and bend kind; chooseSide always throws.
 */
package com.welneria.obf.graph.layout;

import com.welneria.obf.diagram.core.Adjacency;
import com.welneria.obf.diagram.core.ArcList;
import com.welneria.obf.diagram.core.Edge;
import com.welneria.obf.diagram.core.EdgeCursor;
import com.welneria.obf.diagram.core.Node;
import com.welneria.obf.diagram.geom.BorderLine;
import com.welneria.obf.diagram.geom.Point3;
import com.welneria.layout.orient.BendFactory;
import com.welneria.layout.orient.GraphModel;

import java.util.Comparator;

public class TreeLayout extends Layouter
  {
  public TreeLayout() {super(Config.DEFAULT);}
  public TreeLayout(Config cfg) {super(cfg);}

  protected byte chooseSide(Node n) { throw new IllegalStateException("Should not reach"); }

  // the first half of the children gets ordering 2, the rest ordering 0
  public void place(Node n, Adjacency side) {
    int top = n.degree()/2;
    // model is set only for the loop and reset in finally, also when orderingFor throws.
    model = (GraphModel)n.getGraph();
    try {
      int ind = 0;
      for (Edge e = n.firstEdge(); e != null; e = e.next(), ind++) {
        Node tgt = e.target();
        side.put(tgt, orderingFor((byte)(ind < top ? 2 : 0)));
        }
      }
    finally { model = null; }
    }

  protected LayoutBox layoutTree(Node n, byte side)
    {
    LayoutBox box = createBox(n);
    if (n.degree() == 0) {
      applyPorts(n, side, box);
      return box;
      }
    // The upper groups sit on top; the lower groups use bot, two gaps below the top. avg_left and
    // avg_right lie half a gap either side of the centre x.
    BorderLine top = new BorderLine(box.getTop());
    BorderLine bot = new BorderLine(box.getTop()+gap+gap);
    BorderLine right = new BorderLine(box.getRight());
    BorderLine left = new BorderLine(box.getLeft());
    BorderLine avg_left = new BorderLine(box.getCenterX()-gap/2.0);
    BorderLine avg_right = new BorderLine(box.getCenterX()+gap/2.0);
    BendFactory bf = getBendFactory(n);
    // The right line moves out one gap for a right bend or a right port; the left line moves out
    // only for a left bend.
    if (bf.hasRightBend() || bf.hasRightPort()) right.adjust(gap);
    if (bf.hasLeftBend()) left.adjust(-gap);

    // Every wire starts from this anchor, one gap below the box top at its centre x.
    EdgeRouter.Anchor anchor = new EdgeRouter.Anchor(new Point3(box.getCenterX(), box.getTop()+gap));
    // For degree 7, er=3, el=4, erl=1 and ell=2. Edge 0 goes to left_of_right, 1 and 2 to
    // right_of_right, 3 and 4 to left_of_left, and 5 and 6 to right_of_left.
    int er = n.degree()/2;
    int el = n.degree() - er;
    int erl = er/2;
    int ell = el/2;
    ArcList left_of_right = new ArcList(),
            right_of_right = new ArcList(),
            left_of_left = new ArcList(),
            right_of_left = new ArcList();
    int ind = 0;
    EdgeCursor ec = n.edgeCursor();
    while (ec.hasNext()) {
      Edge e = ec.current();
      if (ind < er) {
        if (ind < erl) left_of_right.add(e);
        else right_of_right.add(e);
        }
      else {
        if (ind < er + ell) left_of_left.add(e);
        else right_of_left.add(e);
        }
      ind++;
      ec.advance();
      }

    // Each loop records its last placed box, for the border check after each pair of groups.
    LayoutBox prev_lol = null, prev_ror = null;
    ec = right_of_right.cursor();
    while (ec.hasNext()) {
      Edge e = ec.current();
      LayoutBox part = getBox(e.target());
      EdgeRouter.Wire wire = createWire(e, part);
      wire.setAnchor(anchor);
      // Upper-group boxes take the top line and the wire's position. They attach near the right
      // line, or far from the left line in the next loop, and route in mode 1.
      part.setTop(top);
      part.setPosition(wire.getPosition(1));

      part.attachNear(right, gap);
      part.alignTo(right);
      wire.setMode(1);
      wire.setLevel(0);
      wire.route();
      prev_ror = part;
      part.clear();
      box.addChild(part);
      ec.advance();
      }

    ec = left_of_right.cursor();
    while (ec.hasNext()) {
      Edge e = ec.current();
      LayoutBox part = getBox(e.target());
      EdgeRouter.Wire wire = createWire(e, part);
      wire.setAnchor(anchor);
      part.setTop(top);
      part.setPosition(wire.getPosition(1));

      part.attachFar(left, gap);
      part.fitTo(left);
      wire.setMode(1);
      wire.setLevel(0);
      wire.route();
      prev_lol = part;
      part.clear();
      box.addChild(part);
      ec.advance();
      }

    // When both upper groups placed a box, a border one gap below top spans from the left group's
    // last right edge to the right group's last left edge.
    if (prev_ror != null && prev_lol != null && prev_ror != prev_lol)
      box.addBorder(new BorderLine(prev_lol.getRight(), prev_ror.getLeft(), top.value() + gap));

    // Cleared so the lower check only sees boxes from the next two loops.
    prev_ror = prev_lol = null;
    ec = right_of_left.cursor();
    while (ec.hasNext()) {
      Edge e = ec.current();
      LayoutBox part = getBox(e.target());
      EdgeRouter.Wire wire = createWire(e, part);
      wire.setAnchor(anchor);
      // Lower-group boxes use the bot lane and the wire offset, attach to the centre lines and
      // route with side 1.
      part.setLane(bot);
      part.setPosition(wire.getOffset(1));

      part.attachNear(avg_left, gap);
      part.alignTo(avg_left);
      wire.setSide(1);
      wire.setLevel(0);
      wire.route();
      prev_lol = part;
      part.clear();
      box.addChild(part);
      ec.advance();
      }

    ec = left_of_left.cursor();
    while (ec.hasNext()) {
      Edge e = ec.current();
      LayoutBox part = getBox(e.target());
      EdgeRouter.Wire wire = createWire(e, part);
      wire.setAnchor(anchor);
      part.setLane(bot);
      part.setPosition(wire.getOffset(1));

      part.attachFar(avg_right, gap);
      part.fitTo(avg_right);
      wire.setSide(1);
      wire.setLevel(0);
      wire.route();
      prev_ror = part;
      part.clear();
      box.addChild(part);
      ind--;
      ec.advance();
      }

    if (prev_ror != null && prev_lol != null && prev_ror != prev_lol) {
      double x1 = prev_ror.getRight(),
             x2 = prev_lol.getLeft();
      // x1 is the right edge of the last left_of_left box and x2 the left edge of the last
      // right_of_left box. A border is added only when they leave a gap.
      if (x1 < x2) box.addBorder(new BorderLine(x1, x2, top.value()+gap));
      }
    applyPorts(n, side, box);
    return box;
    }

  /**
   * Creates ports from the box, then binds ports only for a node with a parent. Side 0 binds at
   * index 0 and sets the direction, and an unmatched kind binds nothing. Sides 1 to 3 bind south
   * at index 1 in every case. Side 2 also binds east, or west for kind 8 and the default, at index
   * 1. Side 1 sets orientation, side 2 sets span and side 3 sets width.
   */
  private void applyPorts(Node n, byte side, LayoutBox box)
    {
    EdgeRouter.Ports ports = createPorts(n, box);
    box.clear();
    if (n.parent() == null) return;
    BendFactory bf = getBendFactory(n);
    switch (side) {
      case 0:
        switch (bf.getKind()) {
          case 4: ports.bindEast(0, true); break;
          case 8: ports.bindWest(0, true); break;
          case 2: ports.bindNorth(0, true); ports.bindEast(0, true); break;
          }
        ports.setDirection(1);
        break;
      case 1:
        switch (bf.getKind()) {
          case 4: ports.bindEast(0, true); ports.bindSouth(1, true); break;
          case 8: ports.bindWest(0, true); ports.bindSouth(1, true); break;
          case 2: ports.bindNorth(0, true); ports.bindEast(0, true); ports.bindSouth(1, true); break;
          default: ports.bindSouth(1, true); break;
          }
        ports.setOrientation(1);
        break;
      case 2:
        switch (bf.getKind()) {
          case 4:
            ports.bindEast(0, true);
            ports.bindSouth(1, true);
            ports.bindEast(1, true);
            break;
          case 8:
            ports.bindWest(0, true);
            ports.bindSouth(1, true);
            ports.bindWest(1, true);
            break;
          case 2:
            ports.bindNorth(0, true);
            ports.bindEast(0, true);
            ports.bindSouth(1, true);
            ports.bindEast(1, true);
            break;
          default:
            ports.bindSouth(1, true);
            ports.bindWest(1, true);
            break;
          }
        ports.setSpan(1);
        break;
      case 3:
        switch (bf.getKind()) {
          case 4: ports.bindEast(0, true); ports.bindSouth(1, true); break;
          case 8: ports.bindWest(0, true); ports.bindSouth(1, true); break;
          case 2: ports.bindNorth(0, true); ports.bindEast(0, true); ports.bindSouth(1, true); break;
          default: ports.bindSouth(1, true); break;
          }
        ports.setWidth(1);
        break;
      }
    box.clear();
    }

  public Comparator getComparator()  {return null; }
  }
