/*
 * Builds lazy iterators over a graph's nodes, node labels, edges and edge geometry, and picks the
 * traversal strategy from three flags, the direction and a bit mask of element kinds. The flat
 * strategies buffer one node or one edge per refill; when the mask selects both kinds, a
 * ChainIterator runs a node walk and an edge walk back to back. The hierarchical strategies are
 * used only when the graph has an AreaIndex and ordered is set. They share a stack of resumable
 * Step objects and a per-node visited bit set, and each step pauses as soon as it has buffered
 * output. Every NodeIterator subclass refills its results list only after the caller has drained
 * it, and backward emission lists each element's parts in the reverse of the forward order.
 */
package com.welneria.graph.view;

import com.welneria.obf.tree.AreaIndex;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeCursor;
import com.welneria.obf.graph.util.NodeIterators;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 Iterates over the elements of a <code>{@link Graph}</code> instance.
 The traversal order is determined by the following three properties:
 <ul>
   <li>{@link #getPreOrder() pre-order}</li>
   <li>{@link #getIndexed() indexed}</li>
   <li>{@link #getOrdered() ordered}</li>
 </ul>
 Once the properties have been set, the {@link #iterateForward(Graph, int)}
 and {@link #iterateBackward(Graph, int)} methods return the traversal.
 <p>
   Instances of this class may be reused for repeated queries.
 </p>
 @see #getPreOrder()
 @see #setPreOrder(boolean)
 @see #getIndexed()
 @see #setIndexed(boolean)
 @see #getOrdered()
 @see #setOrdered(boolean)
*/
public class TreeWalker implements ObjectSource {
  /**
   * Holds no state, so one instance can serve every request whose mask selects neither nodes nor
   * edges.
   */
  private static final Iterator EMPTY_ITERATOR = new Iterator() {
    public boolean hasNext() { return false; }
    public Object next() { throw new NoSuchElementException(); }
    public void remove() { throw new UnsupportedOperationException(); }
  };

  /**
   * With these defaults a fresh walker uses the index order when the graph has one. Going forward
   * it lists all nodes before all edges, and going backward it lists all edges before all nodes.
   */
  private boolean preOrder = false;
  private boolean indexed = true;
  private boolean ordered = false;

  /**
   Returns the pre-order traversal flag.
   With an ordered traversal, this flag selects whether group nodes are visited
   before their children. Otherwise, it selects together with the traversal direction
   whether nodes are visited before or after edges.
   @return the pre-order traversal flag.
   @see #setPreOrder(boolean)
   @see #getIndexed()
   @see #getOrdered()
  */
  public boolean getPreOrder() {
    return preOrder;
  }

  /**
   Sets the pre-order traversal flag.
   @param b the new pre-order traversal flag.
   @see #getPreOrder()
   @see #getIndexed()
   @see #getOrdered()
  */
  public void setPreOrder(boolean b) {
    preOrder = b;
  }

  /**
   Returns whether the node order of the graph's index is used, if the graph has one.
   <p>
     This property is ignored when the <code>{@link #getOrdered() ordered}</code>
     property is <code>true</code> and the graph has an index.
   </p>
   @return <code>true</code> if the index order is used; <code>false</code> otherwise.
   @see #setIndexed(boolean)
   @see #getOrdered()
  */
  public boolean getIndexed() {
    return indexed;
  }

  /**
   Sets whether the node order of the graph's index is used, if the graph has one.
   @param b <code>true</code> if the index order is used; <code>false</code> otherwise.
   @see #getIndexed()
   @see #getOrdered()
  */
  public void setIndexed(boolean b) {
    indexed = b;
  }

  /**
   Returns the value of the ordered traversal flag.
   If the value returned is <code>true</code> and the graph has an index, nodes and edges
   are traversed together following the group hierarchy of that index.
   @return the ordered traversal flag.
   @see #setOrdered(boolean)
   @see #getPreOrder()
  */
  public boolean getOrdered() { return ordered; }

  /**
   Sets the value of the ordered traversal flag.
   @param b the new ordered traversal flag.
   @see #getOrdered()
   @see #getPreOrder()
  */
  public void setOrdered(boolean b) {
    ordered = b;
  }

  /**
   Returns an iterator over the elements of the given graph in forward order.
   <p>
     The kinds of elements returned are selected by the <code>type</code> bit mask.
   </p>
   @param graph the <code>{@link Graph}</code> instance to traverse.
   @param type a bit mask selecting the kinds of elements to return.
   @return the requested <code>{@link java.util.Iterator}</code> instance.
   @see #iterateBackward(Graph, int)
   @see #getIndexed()
   @see #getOrdered()
   @see #getPreOrder()
  */
  public Iterator iterateForward(Graph graph, int type) {
    // The flags are read only while the iterator is built, and the iterator classes are static, so
    // later setter calls do not affect iterators already returned.
    return createIterator(graph, type, true);
  }

  /**
   Returns an iterator over the elements of the given graph in reverse order.
   <p>
     The kinds of elements returned are selected by the <code>type</code> bit mask.
   </p>
   @param graph the <code>{@link Graph}</code> instance to traverse.
   @param type a bit mask selecting the kinds of elements to return.
   @return the requested <code>{@link java.util.Iterator}</code> instance.
   @see #iterateForward(Graph, int)
   @see #getPreOrder()
   @see #getIndexed()
   @see #getOrdered()
  */
  public Iterator iterateBackward(Graph graph, int type) {
    return createIterator(graph, type, false);
  }

  /**
   * Picks the strategy. For example, ordered=true, preOrder=false and forward on an indexed graph
   * gives SortedWalk. ordered=false, preOrder=false and backward gives a chain whose inOrder value
   * is false, so edges come first and then nodes.
   */
  private Iterator createIterator(Graph graph, int type, boolean forward) {
    // A null result is treated as the graph having no index, and every index-based branch below is
    // then skipped.
    AreaIndex graph2 = AreaIndex.forGraph(graph);
    // 0x11 selects node elements, 0x2e selects edge elements
    if ((type & 0x11) != 0 && (type & 0x2e) != 0) {
      // Here ordered takes precedence, and the indexed flag is not consulted.
      if (graph2 != null && ordered) {
        if (preOrder) {
          return forward ? new PreOrderWalk(graph, graph2, type) : (Iterator)new PostOrderWalk(graph, graph2, type);
        } else {
          return forward ? new SortedWalk(graph, graph2, type) : (Iterator)new ReverseSortedWalk(graph, graph2, type);
        }
      } else {
        if (graph2 != null && indexed) {
          // preOrder ^ forward is true when the two differ. Forward without pre-order therefore
          // yields nodes and then edges, and forward with pre-order yields edges and then nodes.
          return new ChainIterator(new FlatWalk(graph, graph2, type, forward),
            new ParentWalk(graph, type, forward), preOrder ^ forward);
        } else {
          return new ChainIterator(new FlatWalk(graph, type, forward),
            new ParentWalk(graph, type, forward), preOrder ^ forward);
        }
      }
    }

    // Node kinds only. The ordered flag has no effect here, and only indexed decides between index
    // order and node-list order.
    if ((type & 0x11) != 0) {
      return graph2 != null && indexed ? (Iterator) new FlatWalk(graph, graph2, type, forward) :
        new FlatWalk(graph, type, forward);
    } else {
      // Edge kinds only always use the graph's edge cursor, whether or not an index exists.
      return (type & 0x2e) != 0 ? (Iterator) new ParentWalk(graph, type, forward) :
        EMPTY_ITERATOR;
    }
  }

  /**
   * A step works until it has buffered output or has finished. It may push more steps onto
   * pending, and it should report completion only once its own work and every step it pushed are
   * done.
   */
  private interface Step {
    /**
     Perform a single unit of work.
     @return <code>true</code> if all work for this step is complete,
     <code>false</code> if more work remains.
    */
    boolean step();
  }


  /**
   * Shared base of the four hierarchical walks, where pending acts as a LIFO stack of Step objects
   * and visited holds one bit per node index.
   */
  private abstract static class WalkBase extends NodeIterator {
    final AreaIndex graph2;
    /**
     * When a bit is set depends on the subclass. SortedWalk sets it after a node's out-edges are
     * exhausted, ReverseSortedWalk and PreOrderWalk set it when the sweep reaches the node, and
     * PostOrderWalk sets it when the node's PostNodeStep runs.
     */
    BitSet visited;
    ArrayList pending;

    WalkBase(Graph graph, AreaIndex graph2, int type) {
      super(graph, type);
      this.graph2 = graph2;
    }

    /**
     * Called lazily from hasNext on first use. Unlike the base version, it also creates the step
     * stack and the visited bits before schedule pushes the first step.
     */
    void reset() {
      results = new ArrayList();
      pending = new ArrayList();
      visited = new BitSet(graph.nodeCount());
      schedule();
    }

    /**
     * Only the top step runs. A step is therefore resumed only after every step it pushed has
     * finished and been removed, which lets steps keep their wait markers as locals. The finished
     * step is removed at its recorded index rather than from the top, because a step such as
     * ExpandStep pushes children and still returns true.
     */
    void advance() {
      while (results.isEmpty() && !pending.isEmpty()) {
        int pos = pending.size() - 1;
        Step step = (Step) pending.get(pos);
        if (step.step()) {
          pending.remove(pos);
        }
      }
    }

    /**
     * Pushes the single step that starts the walk.
     */
    abstract void schedule();
  }


  /**
   * Ordered forward walk without pre-order. Nodes come in index order, and each run of nodes
   * between group nodes has its edges emitted before the group node that ends the run.
   */
  static class SortedWalk extends WalkBase {
    SortedWalk(Graph graph, AreaIndex graph2, int type) {
      super(graph, graph2, type);
    }

    void schedule() {
      pending.add(new NodeSweep());
    }

    /**
     * Collects consecutive nodes into a run. When a group node arrives, the run collected so far
     * gets a GroupStep, and the group node then heads the next run.
     */
    private final class NodeSweep implements Step {
      private final Iterator iterator;
      private ArrayList group;

      NodeSweep() {
        iterator = graph2.forwardOrder(graph2.rootOf(graph));
        group = new ArrayList();
      }

      public boolean step() {
        boolean wait = false;

        // Stops as soon as anything is buffered. The iterator's position carries the remaining
        // work to the next call.
        while (iterator.hasNext() && results.isEmpty()) {
          int newPendingSize;

          Node2 node = (Node2) iterator.next();

          // The NodeStep is pushed before any GroupStep, so the GroupStep sits above it and runs
          // first. The previous run's edges therefore precede this node.
          NodeStep nodeStep = new NodeStep(node);
          newPendingSize = pending.size();
          pending.add(nodeStep);

          // The emptiness test stops a GroupStep from being made for an empty run when the very
          // first node is a group.
          if (graph2.isGroup(node) && !group.isEmpty()) {
            GroupStep groupStep = new GroupStep(group);
            int groupStepPendingSize = pending.size();
            pending.add(groupStep);
            wait = true;

            // Runs inline and is removed at its recorded index, since it is the top entry whenever
            // it finishes.
            if (groupStep.step()) {
              pending.remove(groupStepPendingSize);
              wait = false;
            }

            // GroupStep now owns the old list, so a fresh list keeps the run it processes from
            // changing.
            group = new ArrayList();
          }

          group.add(node);

          // If the group step is still pending, the NodeStep stays on the stack beneath it, and
          // advance runs it after the group step finishes.
          if (!wait && nodeStep.step()) {
            pending.remove(newPendingSize);
          }
        }

        // The final run has no closing group node, so its edges are scheduled once the index order
        // is exhausted.
        if (!iterator.hasNext() && !group.isEmpty()) {

          GroupStep groupStep = new GroupStep(group);
          int groupStepPendingSize = pending.size();
          pending.add(groupStep);
          wait = true;

          if (groupStep.step()) {
            pending.remove(groupStepPendingSize);
            wait = false;
          }

          group = new ArrayList();
        }

        // Reports done only when no nodes remain and nothing pushed during this call is still
        // pending.
        return !iterator.hasNext() && !wait;
      }
    }


    /**
     * For each node of the run it pushes an out-edge step and then an in-edge step. In-edges are
     * therefore handled first, both inline and when advance resumes them.
     */
    private final class GroupStep implements Step {
      private final ArrayList group;
      private int position;

      GroupStep(ArrayList group) {
        this.group = group;
      }

      public boolean step() {
        boolean wait = false;

        // The run's size is fixed because NodeSweep hands over the list and never adds to it
        // again.
        int lastPosition = group.size();
        while (position < lastPosition && results.isEmpty()) {

          Node2 node = (Node2) group.get(position);

          ForwardCursorStep forwardCursorStep = new ForwardCursorStep(node);
          pending.add(forwardCursorStep);
          wait = true;

          BackwardCursorStep backwardCursorStep = new BackwardCursorStep(node);
          int backwardCursorStepPendingSize = pending.size();
          pending.add(backwardCursorStep);

          // After the in-edge step is removed, the out-edge step is the top entry, which is why
          // pending.size()-1 addresses it.
          if (backwardCursorStep.step()) {
            pending.remove(backwardCursorStepPendingSize);

            // The out-edge step is not started if the in-edge step has already buffered output,
            // and it stays on the stack for advance.
            if (results.isEmpty() && forwardCursorStep.step()) {
              pending.remove(pending.size() - 1);
              wait = false;
            }
          }

          // Moves on even when this node's steps are unfinished, because those pending steps carry
          // the node's remaining work.
          position++;
        }

        // Equivalent to position >= size. For a run of 3 nodes, the step is done once position
        // reaches 3 and no step is waiting.
        return position > lastPosition - 1 && !wait;
      }
    }


    /**
     * Scans a node's out-edges. Once the cursor is exhausted, it marks the node as visited.
     */
    private final class ForwardCursorStep implements Step {
      private final Node2 node;
      private final EdgeCursor cursor;

      ForwardCursorStep(Node2 node) {
        this.node = node;
        cursor = node.outEdges();
      }

      public boolean step() {
        while (cursor.valid() && results.isEmpty()) {
          Edge edge = cursor.current();
          // Emits a non-loop edge only when its source's bit is already set. Self-loops are left
          // to BackwardCursorStep, which emits them regardless of any bits.
          if (!edge.isLoop() && visited.get(edge.source().index())) {
            emitForward(edge);
          }
          cursor.next();
        }

        // The bit is set only after every out-edge of the node has been examined, not when the
        // scan starts.
        if (!cursor.valid()) {
          visited.set(node.index());
        }

        return !cursor.valid();
      }
    }


    private final class BackwardCursorStep implements Step {
      private final EdgeCursor cursor;

      BackwardCursorStep(Node2 node) {
        cursor = node.inEdges();
      }

      public boolean step() {
        while (cursor.valid() && results.isEmpty()) {
          Edge edge = cursor.current();
          // Emits an in-edge when its target's bit is set or when the edge is a self-loop.
          if (visited.get(edge.target().index()) || edge.isLoop()) {
            emitForward(edge);
          }
          cursor.next();
        }

        return !cursor.valid();
      }
    }


    /**
     * Emits the node and then its labels in ascending index order in one call, so it always
     * finishes in a single step.
     */
    private final class NodeStep implements Step {
      private final Node2 node;

      NodeStep(Node2 node) {
        this.node = node;
      }

      public boolean step() {
        if ((flags & 1) != 0) {
          results.add(node);
        }

        if ((flags & 0x10) != 0) {
          Figure realizer = graph.nodeRealizerOf(node);
          int portIdx;
          int lastPortIdx = realizer.getLabelCount();
          for (portIdx = 0; portIdx < lastPortIdx; portIdx++) {
            results.add(realizer.getLabelAt(portIdx));
          }
        }

        return true;
      }
    }
  }


  /**
   * Mirror of SortedWalk. It walks the index in reverse and emits through emitBackward, and its
   * visited tests are inverted.
   */
  static class ReverseSortedWalk extends WalkBase {
    ReverseSortedWalk(Graph graph, AreaIndex graph2, int type) {
      super(graph, graph2, type);
    }

    void schedule() {
      pending.add(new ReverseNodeSweep());
    }

    private final class ReverseNodeSweep implements Step {
      private final Iterator iterator;
      private ArrayList group;

      ReverseNodeSweep() {
        iterator = graph2.reverseOrder(graph2.rootOf(graph));
        group = new ArrayList();
      }

      public boolean step() {
        // Counts the steps pushed during this call that have not finished yet. There can be up to
        // three per node: a group step and two edge steps.
        int wait = 0;

        while (iterator.hasNext() && results.isEmpty()) {
          Node2 node2 = (Node2) iterator.next();

          // The bit is set on arrival, before any of this node's edges are examined.
          visited.set(node2.index());

          // The node joins the run before the group test, so a group node closes the run that ends
          // with itself rather than opening a new one.
          group.add(node2);

          if (graph2.isGroup(node2) && !group.isEmpty()) {
            ReverseGroupStep groupStep = new ReverseGroupStep(group);
            pending.add(groupStep);
            wait++;
            group = new ArrayList();
          }

          // The in-edge step is pushed first and the out-edge step last, so out-edges are scanned
          // first.
          ReverseBackwardCursorStep backwardCursorStep =
            new ReverseBackwardCursorStep(node2);
          int backwardCursorStepPendingSize = pending.size();
          pending.add(backwardCursorStep);
          wait++;

          ReverseCursorStep forwardCursorStep =
            new ReverseCursorStep(node2);
          int forwardCursorStepPendingSize = pending.size();
          pending.add(forwardCursorStep);
          wait++;
          if (forwardCursorStep.step()) {
            pending.remove(forwardCursorStepPendingSize);
            wait--;

            if (results.isEmpty() && backwardCursorStep.step()) {
              pending.remove(backwardCursorStepPendingSize);
              wait--;

              // With both edge steps done, runs the top entry once, which is the group step pushed
              // during this iteration if one is still waiting.
              if (wait > 0 && results.isEmpty()) {
                int stepPos = pending.size() - 1;
                Step step = (Step) pending.get(stepPos);
                if (step.step()) {
                  pending.remove(stepPos);
                  wait--;
                }
              }
            }
          }
        }

        // Flushes the nodes collected after the last group node once the reverse order is
        // exhausted.
        if (!iterator.hasNext() && !group.isEmpty()) {
          ReverseGroupStep groupStep = new ReverseGroupStep(group);
          int groupStepPendingSize = pending.size();
          pending.add(groupStep);
          wait++;

          if (groupStep.step()) {
            pending.remove(groupStepPendingSize);
            wait--;
          }

          group = new ArrayList();
        }

        // Done only when no nodes remain and the counter shows no unfinished pushed step.
        return !iterator.hasNext() && wait == 0;
      }
    }


    /**
     * Mirror of NodeStep: labels in descending order, then the node. Backward output is therefore
     * the exact reverse of the forward output.
     */
    private final class ReverseGroupStep implements Step {
      private final ArrayList group;
      private int position;

      ReverseGroupStep(ArrayList group) {
        this.group = group;
      }

      public boolean step() {
        int lastPosition = group.size();
        while (position < lastPosition && results.isEmpty()) {
          Node2 node2 = (Node2)group.get(position);

          if ((flags & 0x10) != 0) {
            Figure realizer = graph.nodeRealizerOf(node2);
            int portIdx = realizer.getLabelCount();
            // Post-decrement inside the test visits count-1 down to 0. With 2 labels it reads
            // index 1 and then index 0.
            while (portIdx-- > 0)
              results.add(realizer.getLabelAt(portIdx));
          }

          if ((flags & 1) != 0) {
            results.add(node2);
          }
          position++;
        }

        return position > lastPosition - 1;
      }
    }


    /**
     * The cursor is rewound and then stepped with previous(), scanning in-edges in the opposite
     * direction to the forward walk.
     */
    private final class ReverseBackwardCursorStep implements Step {
      private final EdgeCursor cursor;

      ReverseBackwardCursorStep(Node2 node) {
        cursor = node.inEdges();
        cursor.rewind();
      }

      public boolean step() {
        while (cursor.valid() && results.isEmpty()) {
          Edge edge = cursor.current();
          // Emits an in-edge when its target's bit is still clear or when it is a self-loop, the
          // inverse of BackwardCursorStep.
          if (!visited.get(edge.target().index()) || edge.isLoop()) {
            emitBackward(edge);
          }
          cursor.previous();
        }

        return !cursor.valid();
      }
    }


    private final class ReverseCursorStep implements Step {
      private final EdgeCursor cursor;

      ReverseCursorStep(Node2 node) {
        cursor = node.outEdges();
        cursor.rewind();
      }

      public boolean step() {
        while (cursor.valid() && results.isEmpty()) {
          Edge edge = cursor.current();
          // Emits a non-loop out-edge only while its source's bit is clear.
          if (!edge.isLoop() && !visited.get(edge.source().index())) {
            emitBackward(edge);
          }
          cursor.previous();
        }

        return !cursor.valid();
      }
    }
  }


  /**
   * Ordered forward walk with pre-order. Nodes come in index order, and group nodes are emitted
   * before the edges of their children.
   */
  static class PreOrderWalk extends WalkBase {
    private final Node2 root;

    PreOrderWalk(Graph graph, AreaIndex graph2, int type) {
      super(graph, graph2, type);
      root = graph2.rootOf(graph);
    }

    void schedule() {
      pending.add(new ExpandStep());
    }

    /**
     * Pushes the root sweep and then the root's child sweep, so the child sweep is on top and runs
     * first. It returns true at once, and advance removes it from beneath the two new steps.
     */
    private final class ExpandStep implements Step {
      public boolean step() {
        pending.add(new RootSweep());
        pending.add(new ChildSweep(root));
        return true;
      }
    }


    /**
     * Walks the index forward from the root. It marks and emits each node with its labels, and
     * runs a child sweep inline for every group node.
     */
    private final class RootSweep implements Step {
      private final Iterator iter;

      RootSweep() {
        iter = graph2.forwardOrder(root);
      }

      public boolean step() {
        boolean wait = false;

        while (iter.hasNext() && results.isEmpty()) {
          Node2 node = (Node2) iter.next();
          // The bit is set before output so that the edge tests of the child sweep below can see
          // this node.
          visited.set(node.index());

          if ((flags & 1) != 0) {
            results.add(node);
          }

          if ((flags & 0x10) != 0) {
            Figure realizer = graph.nodeRealizerOf(node);
            int portIdx;
            int lastPortIdx = realizer.getLabelCount();
            for (portIdx = 0; portIdx < lastPortIdx; portIdx++) {
              results.add(realizer.getLabelAt(portIdx));
            }
          }

          // A group's child sweep runs before the next node of the iteration is taken, unless it
          // buffers output first.
          if (graph2.isGroup(node)) {
            ChildSweep childSweep = new ChildSweep(node);
            int pos = pending.size();
            pending.add(childSweep);
            wait = true;

            if (childSweep.step()) {
              pending.remove(pos);
              wait = false;
            }
          }
        }

        return !iter.hasNext() && !wait;
      }
    }


    /**
     * For each child it pushes an out-edge step and then an in-edge step, so in-edges are scanned
     * first.
     */
    private final class ChildSweep implements Step {
      private final Node2 node;
      private final NodeCursor children;

      ChildSweep(Node2 node) {
        this.node = node;
        children = graph2.childrenOf(node);
      }

      public boolean step() {
        boolean wait = false;

        while (children.valid() && results.isEmpty()) {
          Node2 child = children.current();

          ChildCursorStep cursorStep = new ChildCursorStep(node, child);
          pending.add(cursorStep);
          wait = true;

          ParentCursorStep parentCursorStep = new ParentCursorStep(child);
          int pos = pending.size();
          pending.add(parentCursorStep);

          if (parentCursorStep.step()) {
            pending.remove(pos);

            if (results.isEmpty() && cursorStep.step()) {
              // The in-edge step was removed, so the out-edge step is now the top entry.
              pending.remove(pending.size() - 1);
              wait = false;
            }
          }

          // Moves on to the next child even when its steps are unfinished, since those steps stay
          // on the stack.
          children.next();
        }

        return !children.valid() && !wait;
      }
    }


    private final class ParentCursorStep implements Step {
      private final EdgeCursor cursor;

      ParentCursorStep(Node2 child) {
        cursor = child.inEdges();
      }

      public boolean step() {
        while (cursor.valid() && results.isEmpty()) {
          Edge edge = cursor.current();

          // Tests the parent of the edge's target. The root is compared by reference and is always
          // accepted.
          Node2 endpoint = graph2.parentOf(edge.target());
          // Emits when that parent is the root, when its bit is set, or when the edge is a
          // self-loop.
          if (endpoint == root || visited.get(endpoint.index()) || edge.isLoop()) {
            emitForward(edge);
          }

          cursor.next();
        }

        return !cursor.valid();
      }
    }

    private final class ChildCursorStep implements Step {
      private final Node2 parent;
      private final EdgeCursor cursor;

      ChildCursorStep(Node2 parent, Node2 child) {
        this.parent = parent;
        cursor = child.outEdges();
      }

      public boolean step() {
        while (cursor.valid() && results.isEmpty()) {
          Edge edge = cursor.current();

          Node2 endpoint = graph2.parentOf(edge.source());
          // Skips self-loops and edges whose source's parent is the swept group itself. It emits
          // only when that parent is the root or already has its bit set.
          if (!edge.isLoop() && (endpoint == root || visited.get(endpoint.index())) && endpoint != parent) {
            emitForward(edge);
          }

          cursor.next();
        }

        return !cursor.valid();
      }
    }
  }


  /**
   * Mirror of PreOrderWalk. Its node sweep runs over the reverse order, it emits through
   * emitBackward, and its visited tests are inverted.
   */
  static class PostOrderWalk extends WalkBase {
    private final Node2 root;

    PostOrderWalk(Graph graph, AreaIndex graph2, int type) {
      super(graph, graph2, type);
      root = graph2.rootOf(graph);
    }

    void schedule() {
      pending.add(new PostExpandStep());
    }

    /**
     * Pushes the root's child sweep and then the node sweep on top, so the node sweep runs first
     * and the root's child edges come last.
     */
    private final class PostExpandStep implements Step {
      public boolean step() {
        pending.add(new PostChildSweep(root));
        pending.add(new PostNodeSweep());
        return true;
      }
    }


    /**
     * For each node it pushes a PostNodeStep and, for a group node, a child sweep above it. The
     * group's child edges therefore precede the group node itself.
     */
    private final class PostNodeSweep implements Step {
      private final Iterator iterator;

      PostNodeSweep() {
        iterator = graph2.reverseOrder(root);
      }

      public boolean step() {
        boolean wait = false;

        while (iterator.hasNext() && results.isEmpty()) {
          Node2 node = (Node2) iterator.next();

          PostNodeStep nodeStep = new PostNodeStep(node);
          int pos = pending.size();
          pending.add(nodeStep);

          if (graph2.isGroup(node)) {
            PostChildSweep childSweep = new PostChildSweep(node);
            int childSweepPos = pending.size();
            pending.add(childSweep);
            wait = true;

            if (childSweep.step()) {
              pending.remove(childSweepPos);
              wait = false;
            }
          }

          // The node step runs inline only when no child sweep is waiting above it; otherwise
          // advance runs it later.
          if (!wait && nodeStep.step()) {
            pending.remove(pos);
          }
        }

        return !iterator.hasNext() && !wait;
      }
    }


    /**
     * Walks the children from the far end using rewind() and previous(). For each child, the
     * out-edge step goes on top of the in-edge step and is scanned first.
     */
    private final class PostChildSweep implements Step {
      private final Node2 node;
      private final NodeCursor children;

      PostChildSweep(Node2 node) {
        this.node = node;
        children = graph2.childrenOf(node);
        children.rewind();
      }

      public boolean step() {
        boolean wait = false;

        while (children.valid() && results.isEmpty()) {
          Node2 child = children.current();

          PostParentStep parentStep = new PostParentStep(child);
          pending.add(parentStep);
          wait = true;

          PostCursorStep cursorStep = new PostCursorStep(node, child);
          int pos = pending.size();
          pending.add(cursorStep);

          if (cursorStep.step()) {
            pending.remove(pos);

            if (results.isEmpty() && parentStep.step()) {
              // The out-edge step was removed, so the in-edge step is now the top entry.
              pending.remove(pending.size() - 1);
              wait = false;
            }
          }

          children.previous();
        }

        return !children.valid() && !wait;
      }
    }


    private final class PostCursorStep implements Step {
      private final Node2 node;
      private final EdgeCursor cursor;

      PostCursorStep(Node2 node, Node2 child) {
        this.node = node;
        cursor = child.outEdges();
        cursor.rewind();
      }

      public boolean step() {
        while (cursor.valid() && results.isEmpty()) {
          Edge edge = cursor.current();

          Node2 endpoint = graph2.parentOf(edge.source());
          // Same test as ChildCursorStep, except that the parent's bit must be clear rather than
          // set.
          if (!edge.isLoop() && (endpoint == root || !visited.get(endpoint.index())) && endpoint != node) {
            emitBackward(edge);
          }

          cursor.previous();
        }

        return !cursor.valid();
      }
    }


    private final class PostParentStep implements Step {
      private final EdgeCursor cursor;

      PostParentStep(Node2 node) {
        cursor = node.inEdges();
        cursor.rewind();
      }

      public boolean step() {
        while (cursor.valid() && results.isEmpty()) {
          Edge edge = cursor.current();

          Node2 endpoint = graph2.parentOf(edge.target());
          // Emits an in-edge when its target's parent is the root, its bit is clear, or the edge
          // is a self-loop.
          if (endpoint == root || !visited.get(endpoint.index()) || edge.isLoop()) {
            emitBackward(edge);
          }

          cursor.previous();
        }

        return !cursor.valid();
      }
    }


    private final class PostNodeStep implements Step {
      private final Node2 node;

      PostNodeStep(Node2 node) {
        this.node = node;
      }

      public boolean step() {
        // The bit is set when the node is emitted, which is after a group node's child sweep has
        // finished.
        visited.set(node.index());

        if ((flags & 0x10) != 0) {
          Figure realizer = graph.nodeRealizerOf(node);
          int portIdx = realizer.getLabelCount();
          while (portIdx-- > 0)
            results.add(realizer.getLabelAt(portIdx));
        }

        if ((flags & 1) != 0) {
          results.add(node);
        }

        return true;
      }
    }
  }


  /**
   * Buffered iterator. Subclasses append elements to results in advance(), and hasNext and next
   * hand them out one by one.
   */
  private abstract static class NodeIterator implements Iterator {
    final Graph graph;
    final int flags;

    /**
     * Null until the first hasNext call, which marks the iterator as not started yet.
     */
    ArrayList results;
    /**
     * Read position within results.
     */
    int cursor;

    NodeIterator(Graph graph, int type) {
      this.graph = graph;
      this.flags = type;
    }

    public boolean hasNext() {
      if (results == null) {
        reset();
      }

      // The buffer is refilled only after it is drained. With 3 buffered elements and cursor at 3,
      // the test 3 > 2 clears the list and calls advance.
      if (cursor > results.size() - 1) {
        cursor = 0;
        results.clear();
        advance();
      }

      // Returns false as soon as a refill buffers nothing.
      return !results.isEmpty();
    }

    public Object next() {
      if (hasNext()) {
        // hasNext may have just refilled the buffer and reset cursor, so the element is read after
        // that call.
        return results.get(cursor++);
      } else {
        throw new NoSuchElementException();
      }
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }

    void reset() {
      results = new ArrayList();
    }

    /**
     * Appends zero or more elements to results. An empty result ends the iteration.
     */
    abstract void advance();

    /**
     * Order per edge: the edge (0x2), its realizer's source and target (0x4), the elements from
     * the bends cursor (0x8), and then bendAt entries in ascending order (0x20). With mask 0x06 it
     * appends edge, source, target.
     */
    void emitForward(Edge edge) {
      if ((flags & 2) != 0) {
        results.add(edge);
      }

      // The realizer is looked up even when only the edge bit is set.
      EdgeModel realizer = graph.edgeRealizerOf(edge);
      if ((flags & 4) != 0) {
        results.add(realizer.sourceNode());
        results.add(realizer.targetNode());
      }

      if ((flags & 8) != 0) {
        Bends bends = realizer.bends();
        while (bends.hasMore()) {
          results.add(bends.current());
          bends.next();
        }
      }

      if ((flags & 0x20) != 0) {
        int lastArcIdx = realizer.bendCount();
        for (int arcIdx = 0; arcIdx < lastArcIdx; ++arcIdx) {
          results.add(realizer.bendAt(arcIdx));
        }
      }
    }

    /**
     * Exact reverse of emitForward. With mask 0x06 it appends target, source, edge.
     */
    void emitBackward(Edge edge) {
      EdgeModel realizer = graph.edgeRealizerOf(edge);
      if ((flags & 0x20) != 0) {
        int arcIdx = realizer.bendCount();
        while (arcIdx-- > 0) {
          results.add(realizer.bendAt(arcIdx));
        }
      }

      if ((flags & 8) != 0) {
        Bends bends = realizer.bends();
        // Rewinds and then walks with previous(), reversing the bends order that emitForward
        // produces.
        bends.rewind();
        while (bends.hasMore()) {
          results.add(bends.current());
          bends.previous();
        }
      }

      if ((flags & 4) != 0) {
        results.add(realizer.targetNode());
        results.add(realizer.sourceNode());
      }

      if ((flags & 2) != 0) {
        results.add(edge);
      }
    }
  }


  /**
   * Emits one node per refill, together with its labels, from either the index order or the
   * graph's node list.
   */
  private static final class FlatWalk extends NodeIterator {
    private final Iterator iterator;
    private final boolean forward;

    FlatWalk(Graph graph, AreaIndex graph2, int mask, boolean forward) {
      // With an index, nodes come from the root's forward or reverse order.
      this(graph, forward ?
        graph2.forwardOrder(graph2.rootOf(graph)) :
        graph2.reverseOrder(graph2.rootOf(graph)), mask, forward);
    }

    FlatWalk(Graph graph, int flags, boolean forward) {
      // Without an index, nodes come from the graph's node list, forward or reversed.
      this(graph, forward ?
        NodeIterators.nodes(graph.nodeList()) :
        NodeIterators.reverseNodes(graph.nodeList()), flags, forward);
    }

    private FlatWalk(Graph graph, Iterator iterator, int flags, boolean forward) {
      super(graph, flags);
      this.iterator = iterator;
      this.forward = forward;
    }

    void advance() {
      if (iterator.hasNext()) {
        Node2 node = (Node2) iterator.next();
        if (forward) {
          if ((flags & 1) != 0) {
            results.add(node);
          }

          if ((flags & 0x10) != 0) {
            Figure realizer = graph.nodeRealizerOf(node);
            int portIdx;
            int lastPortIdx = realizer.getLabelCount();
            for (portIdx = 0; portIdx < lastPortIdx; portIdx++) {
              results.add(realizer.getLabelAt(portIdx));
            }
          }
        } else {
          // Backward puts the labels in descending order before the node, the reverse of the
          // forward branch.
          if ((flags & 0x10) != 0) {
            Figure realizer = graph.nodeRealizerOf(node);
            int portIdx = realizer.getLabelCount();
            while (portIdx-- > 0) {
              results.add(realizer.getLabelAt(portIdx));
            }
          }

          if ((flags & 1) != 0) {
            results.add(node);
          }
        }
      }
    }
  }


  /**
   * Emits one edge per refill from the graph's edge cursor, through emitForward or emitBackward.
   */
  private static final class ParentWalk extends NodeIterator {
    private final EdgeCursor cursor;
    private final boolean forward;

    ParentWalk(Graph graph, int mask, boolean forward) {
      super(graph, mask);
      cursor = graph.newEdgeCursor();
      this.forward = forward;
      // A backward walk rewinds the cursor and then steps with previous().
      if (!forward) {
        cursor.rewind();
      }
    }

    void advance() {
      if (cursor.valid()) {
        // The edge is read before the cursor moves, so the next refill sees the following edge.
        Edge edge = cursor.current();
        if (forward) {
          cursor.next();
          emitForward(edge);
        } else {
          cursor.previous();
          emitBackward(edge);
        }
      }
    }
  }


  /**
   * Concatenates two iterators, and inOrder decides which one runs first.
   */
  private static final class ChainIterator implements Iterator {
    private final Iterator[] iterators;
    private int index;

    ChainIterator(Iterator firstIt, Iterator secondIt, boolean inOrder) {
      if (inOrder) {
        // For example, inOrder=true with a node walk and an edge walk gives all nodes and then all
        // edges.
        iterators = new Iterator[]{firstIt, secondIt};
      } else {
        iterators = new Iterator[]{secondIt, firstIt};
      }
      index = 0;
    }

    public boolean hasNext() {
      // The index only increases. Once an iterator reports no more elements it is skipped for
      // good, and the first call also triggers that iterator's lazy setup.
      while (index < iterators.length) {
        if (iterators[index].hasNext()) {
          return true;
        }
        index++;
      }
      return false;
    }

    public Object next() {
      if (hasNext()) {
        // hasNext has already moved index to an iterator that has an element.
        return iterators[index].next();
      } else {
        throw new NoSuchElementException();
      }
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
}
