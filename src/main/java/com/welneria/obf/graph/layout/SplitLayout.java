/*
 * Splits a node's children into two halves and places them on opposite edges of the node's box.
 * run() puts the first degree/2 children against the left or bottom edge and the rest against the
 * right or top edge, depending on orientation, and returns the arranged box as a part. SplitStep
 * rewires the graph instead: it moves the two halves under two copies of the node, assigned to the
 * first and second layouts, and revert moves them back. place does nothing here, and chooseSide
 * and layoutTree throw.
 */
package com.welneria.obf.graph.layout;

import com.welneria.obf.diagram.core.Adjacency;
import com.welneria.obf.diagram.core.CostFunction;
import com.welneria.obf.diagram.core.Edge;
import com.welneria.obf.diagram.core.Node;
import com.welneria.obf.diagram.core.NodeList;
import com.welneria.layout.orient.Bounds;
import com.welneria.layout.orient.GraphModel;

import java.util.ArrayList;

public class SplitLayout extends Layouter
  {
  public static final byte HORIZONTAL = 0,
                           VERTICAL = 1;
  private final EdgeRouterInterface firstLayout, secondLayout;
  /**
   * Starts as 0, which is HORIZONTAL, until setOrientation is called.
   */
  private byte orientation;
  
  public SplitLayout(Config cfg, EdgeRouterInterface first, EdgeRouterInterface second)
    {
    super(cfg);
    firstLayout = first;
    secondLayout = second;
    }

  public LayoutStep createStep(Ordering chart, GraphModel m, Node n) { return new SplitStep(m, n); }

  public void place(Node n, Adjacency side) { }

  public Ordering.OrderingPart run(CostFunction startSet, CostFunction endSet, GraphModel graph, Node n, byte side)
    {
    // A leaf returns its startSet entry directly, without building a box or touching the fields.
    if (n.degree() == 0) return (Ordering.OrderingPart)startSet.get(n);
    this.startSet = startSet;
    this.endSet = endSet;
    this.model = graph;

    // pending is replaced on each run, so entries from an earlier node do not carry over.
    pending = new ArrayList<>();
    LayoutBox box = createBox(n);
    double L = box.getLeft(),
	   B = box.getBottom(),
	   R = box.getRight(),
	   T = box.getTop(),
           CX = box.getMidX(),
	   CY = box.getCenterY();
    // head and tail together cover every child once. For degree 5, head holds edges 0 and 1, and
    // tail holds edges 4, 3 and 2 in that order.
    NodeList head = getHeadNodes(n),
             tail = getTailNodes(n);
    for (int i = 0; i < head.size(); i++) {
      Node part0 = (Node)head.get(i);
      LayoutBox pbox = getBox(part0);
      LayoutBox sbox = createBox(part0);
      // In horizontal mode, each child's left edge is aligned with L and it is centred on CY. In
      // vertical mode, it is centred on CX and its bottom is aligned with B.
      if (orientation == HORIZONTAL) {
        pbox.setOffsetX(-sbox.getLeft() + L);
        pbox.setOffsetY(-sbox.getCenterY() + CY);
        }
      else {
        pbox.setOffsetX(-sbox.getMidX() + CX);
        pbox.setOffsetY(-sbox.getBottom() + B);
        }
      box.addChild(pbox);
      }

    for (int i = 0; i < tail.size(); i++) {
      Node part0 = (Node)tail.get(i);
      LayoutBox pbox = getBox(part0);
      LayoutBox sbox = createBox(part0);
      // These mirror the head placement: right edges go to R, or tops to T.
      if (orientation == HORIZONTAL) {
        pbox.setOffsetX(-sbox.getRight() + R);
        pbox.setOffsetY(-sbox.getCenterY() + CY);
        }
      else {
        pbox.setOffsetX(-sbox.getMidX() + CX);
        pbox.setOffsetY(-sbox.getTop() + T);
        }
      box.addChild(pbox);
      }
    
    box.arrange();
    return box.toPart();
    }

  protected NodeList getTailNodes(Node n)
    {
    NodeList nlist = new NodeList();
    // top is counted only so that bot = degree - degree/2, which gives the tail the extra child
    // when the degree is odd.
    int top = n.degree()/2;
    int bot = n.degree() - top;

    Edge e = n.lastEdge();
    int ind = 0;
    // The null check stops early if the edge list is shorter than the degree.
    while (e != null && ind < bot) {
      nlist.add(e.target());
      e = e.prev();
      ind++;
      }
    return nlist;
    }

  protected NodeList getHeadNodes(Node n)
    {
    NodeList nlist = new NodeList();
    int top = n.degree()/2;

    Edge e = n.firstEdge();
    int ind = 0;
    while (e != null && ind < top) {
      nlist.add(e.target());
      e = e.next();
      ind++;
      }
    return nlist;
    }

  protected byte chooseSide(Node n)
    {
    throw new IllegalArgumentException("Should not reach");
    }

  protected LayoutBox layoutTree(Node n, byte side)
    {
    throw new IllegalArgumentException("Should not reach");
    }

  public void setOrientation(byte b) { orientation = b; }
  public byte getOrientation() { return orientation; }
  public EdgeRouterInterface getSecondLayout() { return secondLayout; }
  public EdgeRouterInterface getFirstLayout() { return firstLayout; }

  // splits a node's children between two helper nodes and moves them back afterwards
  private class SplitStep implements LayoutStep
    {
    private GraphModel model;
    private Node n, nodeA, nodeB;

    SplitStep(GraphModel model, Node n)
      {
      this.model = model;
      this.n = n;
      }

    /**
     * Both helper nodes copy n's position and size. The first degree/2 edges go to nodeA and the
     * rest to nodeB; with degree 5, nodeA gets two and nodeB three. Then n is connected to both
     * helpers.
     */
    public void apply(Adjacency original, Adjacency result, Adjacency diff)
      {
      Bounds box = model.getGeometry(n);
      nodeA = model.createNode();
      Bounds new_box = model.getNodeGeometry(nodeA);
      new_box.setPosition(box.getX(), box.getY());
      new_box.setSize(box.getWidth(), box.getHeight());
      original.assign(nodeA, firstLayout);
      nodeB = model.createNode();

      new_box = model.getNodeGeometry(nodeB);
      new_box.setPosition(box.getX(), box.getY());
      new_box.setSize(box.getWidth(), box.getHeight());
      original.assign(nodeB, secondLayout);
      int count = n.degree()/2;
      Edge e = n.firstEdge();

      int ind = 0;
      while (e != null) {
        // The successor is saved before moving e, so the walk continues along n's list rather than
        // the list e is moved to.
        Edge enext = e.next();
        if (ind < count) model.moveEdge(e, nodeA, e.target());
        else model.moveEdge(e, nodeB, e.target());
        ind++;
        e = enext;
        }
      model.connect(n, nodeA);
      model.connect(n, nodeB);
      }

    /**
     * Requires a prior apply so that nodeA and nodeB are set. Each helper's edges move back to n
     * before the helper is removed.
     */
    public void revert()
      {
      Edge e = nodeA.firstEdge();
      while (e != null) {
        Edge enext = e.next();
        model.moveEdge(e, n, e.target());
	e = enext;
        }
      model.removeNode(nodeA);
      e = nodeB.firstEdge();
      while (e != null) {
        Edge enext = e.next();
        model.moveEdge(e, n, e.target());
	e = enext;
        }
      model.removeNode(nodeB);
      }
    }
  }
