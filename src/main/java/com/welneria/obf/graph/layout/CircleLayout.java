/*
 * Lays out a node's children by routing one wire per child and collecting every later child's box
 * under the first child's box, then binds the node's ports by side and bend kind. layoutTree
 * handles the first edge on its own and the remaining edges in pairs. It tracks the leftmost and
 * rightmost child centre to size the final bounds. applyPorts runs on both return paths, and
 * chooseSide always returns side 0.
 */
package com.welneria.obf.graph.layout;

import com.welneria.obf.diagram.core.Edge;
import com.welneria.obf.diagram.core.Node;
import com.welneria.obf.diagram.geom.BorderLine;
import com.welneria.layout.orient.BendFactory;

public class CircleLayout extends Layouter
  {
  private Arrangement strategy = Arrangement.DEFAULT;
  
  public CircleLayout() {this(Config.DEFAULT);}
  public CircleLayout(Config cfg) {super(cfg);}
  
  protected byte chooseSide(Node n) { return 0; }

  protected LayoutBox layoutTree(Node n, byte side)
    {
    LayoutBox box = createBox(n);
    // A leaf only gets ports; the first-edge handling below assumes at least one edge exists.
    if (n.degree() == 0) {
      applyPorts(n, side, box);
      return box;
      }
    // bot starts at inner's value and is later set as the border of every child box.
    BorderLine inner = new BorderLine(0.0), outer = new BorderLine(0.0), bot = new BorderLine(inner.value());

    box.attachSide(inner, gap);
    box.arrange();

    // Start the extent at opposite extremes so the first Math.min and Math.max calls take the
    // first child's centre.
    double left = Double.MAX_VALUE;
    double right = -Double.MAX_VALUE;
    LayoutBox prev = null;

    // The first child's wire height becomes depth, and its box becomes the parent box of all later
    // children.
    Edge e = n.firstEdge();
    LayoutBox part = getBox(e.target());
    part.clear();
    part.attachAbove(inner, gap / 2.0);
    part.attachNear(outer, gap / 2.0);
    EdgeRouter.Wire wire = createWire(e, part);
    wire.setSide(0);
    wire.route();
    left = Math.min(left, part.getCenterX());
    right = Math.max(right, part.getCenterX());
    double depth = wire.getBounds().getHeight();
    
    part.clear();
    part.alignTo(outer);
    part.setBorder(bot);
    // all further children are attached to the first child's box
    LayoutBox first = part;
    prev = part;
    // eprev starts at the first edge, so the first iteration handles the second and third
    // children.
    Edge eprev = n.firstEdge();
    // children are handled in pairs: the next one and, if present, the one after it
    while (eprev != null) {
      // For 4 children, the first pass handles children 1 and 2. The second pass handles child 3
      // with no partner, sets eprev to null and ends.
      Edge enext = eprev.next();
      if (enext == null) break;
      Edge enext2 = enext.next();
      BorderLine esave;
      part = getBox(enext.target());
      LayoutBox anchor1 = null;
      if (enext2 != null) anchor1 = getBox(enext2.target());
      if (anchor1 != null) {
        anchor1.attachAbove(inner, gap / 2.0);
        // The pair's line sits at the larger of the previous box's top and the partner's top, so
        // the current child clears both.
        esave = new BorderLine(Math.max(prev.getTop(), anchor1.getTop()));
        }
      else esave = new BorderLine(prev.getTop());
      part.attachAbove(esave, gap / 2.0);
      part.setExtent(Math.min(outer.distanceTo(part.getLine(3)), outer.distanceTo(new BorderLine(inner.value(), esave.value(), part.getCenterX()))) - gap / 2.0);
      // outer moves to this child's centre before the partner is attached, so the partner attaches
      // near the updated line.
      outer.set(inner.value(), esave.value(), part.getCenterX());
      if (anchor1 != null) {
        anchor1.attachNear(outer, gap / 2.0);
        wire = createWire(enext2, anchor1);
        wire.setSide(0);
        wire.route();
        left = Math.min(left, anchor1.getCenterX());
        right = Math.max(right, anchor1.getCenterX());

        anchor1.clear();
        anchor1.alignTo(outer);
        anchor1.setBorder(bot);
        first.addChild(anchor1);
        }

      wire = createWire(enext, part);
      wire.setSide(0);
      wire.route();
      left = Math.min(left, part.getCenterX());
      right = Math.max(right, part.getCenterX());

      part.clear();
      part.setBorder(bot);
      part.alignTo(outer);
      first.addChild(part);

      // Advancing to enext2 skips the partner already placed; if there was no partner, eprev
      // becomes null and the loop ends.
      prev = anchor1;
      eprev = enext2;
      }
    
    // strategy must be non-null here, because apply is called on every node that has children.
    strategy.apply(box, pending, gap / 2.0);
    left = Math.min(left, box.getLeft());
    right = Math.max(right, box.getRight());
    // Horizontally the bounds span the widest child centre or box edge; the first wire's height
    // gives the depth.
    box.setBounds(new BorderLine(left, right, depth));
    box.addChild(first);
    applyPorts(n, side, box);
    return box;
    }

  /**
   * Creates ports from the box first, then binds compass ports only if the node has a parent. For
   * side 1 with kind 8, it binds west and south at index 0 and sets orientation 1. In side 0, a
   * kind other than 4, 8 or 2 binds nothing but still sets the direction.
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
          case 4: ports.bindEast(0, true); ports.bindSouth(0, true); break;
          case 8: ports.bindWest(0, true); ports.bindSouth(0, true); break;
          case 2: ports.bindNorth(0, true); ports.bindEast(0, true); ports.bindSouth(0, true); break;
          default: ports.bindSouth(0, true); break;
          }
        ports.setOrientation(1);
        break;
      case 2:
        switch (bf.getKind()) {
          case 4:
            ports.bindEast(0, true);
            ports.bindSouth(0, true);
            ports.bindEast(1, true);
            break;
          case 8:
            ports.bindWest(0, true);
            ports.bindSouth(0, true);
            ports.bindWest(1, true);
            break;
          case 2:
            ports.bindNorth(0, true);
            ports.bindEast(0, true);
            ports.bindSouth(0, true);
            ports.bindEast(1, true);
            break;
          default:
            ports.bindSouth(0, true);
            ports.bindWest(1, true);
            break;
          }
        ports.setSpan(1);
        break;
      // The switch order does not matter; any kind other than 4, 2 or 1 takes the west-and-south
      // default.
      case 3:
        switch (bf.getKind()) {
          case 4: ports.bindEast(0, true); ports.bindSouth(0, true); break;
          default: ports.bindWest(0, true); ports.bindSouth(0, true); break;
          case 2: ports.bindNorth(0, true); ports.bindWest(0, true); ports.bindSouth(0, true); break;
          case 1: ports.bindSouth(0, true); break;
          }
        ports.setWidth(1);
        break;
      }
    box.clear();
    }

  public Arrangement getStrategy() { return strategy; }
  public void setStrategy(Arrangement str) { strategy = str; }
  }
