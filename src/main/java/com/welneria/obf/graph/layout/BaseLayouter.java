/*
 * Base edge router that gives each child of a node a side byte and lays out one node from two cost
 * functions. Both place() and run() set the shared model field before calling the abstract hooks
 * computeSide and layoutNode. place() clears model in finally, even on exception. run() leaves
 * model and both cost functions set, so getStart and getEnd only work after a run(). Note that
 * getStart reads the second cost function and getEnd reads the first.
 */
package com.welneria.obf.graph.layout;

import com.welneria.obf.diagram.core.Adjacency;
import com.welneria.obf.diagram.core.CostFunction;
import com.welneria.obf.diagram.core.Edge;
import com.welneria.obf.diagram.core.Node;
import com.welneria.layout.orient.GraphModel;

public abstract class BaseLayouter implements EdgeRouterInterface, Cloneable {
  private CostFunction startSet, endSet;
  protected GraphModel model;

  public LayoutStep createStep(Ordering chart, GraphModel m, Node n) { return null; }

  protected Ordering.OrderingPart getStart(Node n1) { return (Ordering.OrderingPart)startSet.get(n1); }
  protected Ordering.OrderingPart getEnd(Node n1) { return (Ordering.OrderingPart)endSet.get(n1); }

  public void place(Node n, Adjacency side) {
    model =(GraphModel)n.getGraph();
    try { 
      for (Edge e = n.firstEdge(); e != null; e = e.next()) {
        Node tgt = e.target();
        side.put(tgt, computeSide(tgt));
        }
      }
    finally { model = null; }
    }
  protected abstract byte computeSide(Node n);
  protected abstract Ordering.OrderingPart layoutNode(Node n, byte side);

  public Ordering.OrderingPart run(CostFunction first, CostFunction second, GraphModel model, Node n, byte side) {
    startSet = second;
    endSet = first;
    this.model = model;
    return layoutNode(n, side);
    }

  public Object clone() {
    try { return super.clone(); } catch (CloneNotSupportedException e) { throw new RuntimeException(e.toString()); }
    }
  }
