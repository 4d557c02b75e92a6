/*
 * Computes a maximum source-to-sink flow over integer capacities with a two-phase push-relabel
 * method. maxFlow first calls initialize, which copies capacities into arrays indexed by arc
 * index, saturates every arc leaving the source and labels nodes through globalUpdate. It then
 * polls active nodes from the queue, pushes their excess along residual arcs to lower-labelled
 * neighbours, and relabels them when excess remains. Phase 1 drives excess toward the sink; once
 * no queued node can reach it, phase 2 relabels the leftover nodes by distance from the source
 * (updateSourceLabels) and pushes their excess back. The result is checked by checkMaxFlow and
 * copied into the caller's map, and all working state lives in fields rebuilt by each initialize.
 */
package com.welneria.obf.paths;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.GraphException;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.util.StopWatch;

/**
 * Push-relabel algorithm for computing maximum-flow.  By default the search
 * frontier consists of a bucket queue, but this may be replaced with
 * {@link #setQueue(BucketQueue2)}.
 */
class PushRelabel {
  /**
   * A capacity equal to this value marks an unbounded arc; initialize rescales such arcs, and
   * flows or results reaching the rescaled bound are reported as this value again.
   */
  private static final int INFINITY = Integer.MAX_VALUE;
  private Node2[] nodes;
  private Edge[] arcs;
  /**
   * In phase 1 a label below nodeCount bounds the distance to the sink, and nodeCount marks a node
   * cut off from it; in phase 2 labels from nodeCount upward measure distance back to the source,
   * and maxLabel marks a node not yet reached.
   */
  private int[] labels;
  private int[] excess; // amount of excess
  private int[] flow;
  private int[] capacity;
  /**
   * Number of nodes holding each label below nodeCount; it is rebuilt by globalUpdate and
   * maintained only in phase 1, where a count dropping to zero triggers the gap step.
   */
  private int[] labelCount;
  private int nodeCount;
  private int arcCount;
  private Node2 source, sink;
  private Graph graph;
  private int phase;
  private int maxLabel;
  /**
   * Largest finite capacity; when any arc is unbounded it is replaced by the scaled value given to
   * those arcs.
   */
  private int maxCapacity;
  private BucketQueue2 queue;
  private NodeList activeNodes;
  /**
   * Nodes with no residual path to the sink at the switch to phase 2; phase-2 global updates reset
   * their labels to maxLabel.
   */
  private NodeList reachableSet;
  private Statistics statistics;
  private boolean useDefaultQueue;
  private boolean hasInfiniteCapacity;
  private int globalUpdateFrequency;
  private int workFactor = 5;
  /**
   * Inspection count after which the next relabel is replaced by a global update; with workFactor
   * 5 and 20 arcs this falls at 100, 200, 300 inspections.
   */
  private int nextGlobalUpdate;


  public PushRelabel() {
    statistics = new Statistics();
    useDefaultQueue = true;
  }

  public String getStatistics() {
    return statistics.toString();
  }

  public int getWorkFactor() {
    return workFactor;
  }

  /**
   * Takes effect on the next maxFlow call, because initialize derives globalUpdateFrequency from
   * it.
   */
  public void setWorkFactor(int f) {
    workFactor = f;
  }

  /**
   * The supplied queue is reused by every later run, since initialize builds a BucketQueue only
   * while none was supplied; it must accept labels up to 2*nodeIndexLimit-1.
   */
  void setQueue(BucketQueue2 q) {
    useDefaultQueue = false;
    queue = q;
  }

  /**
   * Returns the flow value and writes per-arc flows into flo only on normal completion; when s has
   * no out-arcs or t no in-arcs it returns 0 and leaves flo untouched.
   */
  public int maxFlow(Graph g,Node2 s,Node2 t,CostFunction cap,EdgeMap flo) {
    statistics.reset();

    if (t == s) {
      throw new GraphException("source == sink");
    }

    if ((s.outDegree() == 0) || (t.inDegree() == 0)) {
      statistics.stop();
      return 0;
    }

    initialize(g,s,t,cap);

    while (true) {
      // A null poll means the current phase has no queued active node left.
      Node2 sv = queue.poll();
      if (sv == null) {
        if (phase == 2) {
          if (!checkMaxFlow()) {
            System.err.println("checkMaxFlow failed !");
          }
          // copy back the flow values
          for (int i=0;i<arcCount;i++) {
            // An arc carrying exactly the scaled bound is reported as unbounded.
            if (hasInfiniteCapacity && (flow[i] == maxCapacity)) {
              flo.set(arcs[i],Integer.MAX_VALUE);
            }
            else {
              flo.set(arcs[i],flow[i]);
            }
          }

          statistics.stop();
          int isink = sink.index();
          // Sink excess at or above the scaled bound exceeds the sum of all finite capacities, so
          // the flow is reported as unbounded.
          if (hasInfiniteCapacity && (excess[isink] >= maxCapacity)) {
            return Integer.MAX_VALUE;
          }
          else {
            return excess[isink];
          }
        }
        else {
          // Phase Two: find the reachable set, and mark those nodes with
          // maxLabel. Then find a maximum flow with backpointing to the source.
          for (int i=0;i<nodeCount;i++) {
            // Resetting every label lets globalUpdate relabel only nodes that still reach the
            // sink; those left at nodeCount form the reachable set for phase 2.
            labels[i] = nodeCount;
          }

          globalUpdate();

          for (int i=0;i<nodeCount;i++) {
            if (labels[i] == nodeCount) {
              reachableSet.add(nodes[i]);
              labels[i] = maxLabel;
            }
          }

          phase = 2;
          updateSourceLabels();
          continue;
        }
      }

      int i = sv.index();

      // The sink only absorbs excess, and in phase 1 a node labelled nodeCount cannot reach the
      // sink, so its excess waits for phase 2.
      if ((sv == sink) || ((labels[i] == nodeCount) && phase == 1)) {
        continue;
      }

      int ex = excess[i];
      int myLabel = labels[i];
      // Smallest label among residual neighbours too high to push to; a relabel sets the node one
      // above it.
      int minimumLabel = Integer.MAX_VALUE;

      // In phase 2 the nodes being drained carry labels of at least nodeCount, so this skips their
      // out-arcs and only incoming arcs with flow are used to return excess.
      if (labels[i] < nodeCount) {
        // outgoing arcs

        EdgeCursor out = sv.outArcs();
        while (out.hasNext()) {
          statistics.inspections++;
          Edge edge = out.current();
          int edgeIdx = edge.index();
          int residual = capacity[edgeIdx]-flow[edgeIdx];

          if (residual != 0) {
            Node2 w = edge.target();
            int j = w.index();
            int l = labels[j];

            if (l < myLabel) {
              // push
              statistics.pushes++;

              // A neighbour is queued only at the moment its excess rises from zero, so each
              // active node is queued once per activation.
              if (excess[j] == 0) {
                queue.pushBack(w,l);
              }

              // Pushes the smaller of ex and residual: with ex 7 and residual 4 it pushes 4 and
              // continues with 3; with ex 3 and residual 5 it pushes 3 and stops.
              if (ex <= residual) {
                excess[j]+=ex;
                flow[edgeIdx]+=ex;
                ex = 0;
                break;
              }
              else {
                excess[j]+=residual;
                flow[edgeIdx]+=residual;
                ex-=residual;
              }
            }
            else if (l < minimumLabel) {
              minimumLabel = l;
            }
          }

          out.advance();
        }
      }

      if (ex > 0) {
        // incoming arcs

        EdgeCursor in = sv.inArcs();
        while (in.hasNext()) {
          statistics.inspections++;
          Edge edge = in.current();
          int edgeIdx = edge.index();

          // Flow on an arc into sv can be cancelled, sending excess back to the arc's source.
          if (flow[edgeIdx] != 0) {
            Node2 w = edge.source();
            int j = w.index();
            int l = labels[j];

            if (l < myLabel) {
              // push
              statistics.pushes++;

              if (excess[j] == 0) {
                queue.pushBack(w,l);
              }

              if (ex <= flow[edgeIdx]) {
                flow[edgeIdx]-=ex;
                excess[j]+=ex;
                ex = 0;
                break;
              }
              else {
                excess[j]+=flow[edgeIdx];
                ex-=flow[edgeIdx];
                flow[edgeIdx] = 0;
              }
            }
            else if (l < minimumLabel) {
              minimumLabel = l;
            }
          }

          in.advance();
        }
      }

      excess[i] = ex;

      if (ex > 0) {
        // we could not get rid of our excess, we need to relabel

        if (statistics.inspections <= nextGlobalUpdate) {
          statistics.relabels++;

          if (phase == 1) {
            // label management
            if ((--labelCount[myLabel] != 0) && (minimumLabel < (nodeCount-1))) {
              labels[i] = ++minimumLabel;
              labelCount[minimumLabel]++;
              queue.pushFront(sv,minimumLabel);
            }
            else {
              // gap heuristic
              labels[i] = nodeCount;
              if (minimumLabel < nodeCount) {
                activeNodes.add(sv);

                while (!activeNodes.isEmpty()) {
                  Node2 v = activeNodes.pop();
                  int iv = v.index();
                  statistics.gaps++;
                  EdgeCursor out = v.outArcs();

                  while (out.hasNext()) {
                    Edge edge = out.current();
                    int edgeIdx = edge.index();
                    Node2 w = edge.target();
                    int j = w.index();

                    if ((flow[edgeIdx] < capacity[edgeIdx]) &&
                        (labels[j] < nodeCount)) {
                      activeNodes.add(w);
                      labelCount[labels[j]]--;
                      labels[j] = nodeCount;
                    }

                    out.advance();
                  }

                  EdgeCursor in = v.inArcs();

                  while (in.hasNext()) {
                    Edge edge = in.current();
                    int edgeIdx = edge.index();
                    Node2 w = edge.source();
                    int j = w.index();

                    if ((flow[edgeIdx] > 0) && (labels[j] < nodeCount)) {
                      activeNodes.add(w);
                      labelCount[labels[j]]--;
                      labels[j] = nodeCount;
                    }
                    in.advance();
                  }
                }
              }
            }
          }
          else {
            // Phase 2 relabels without labelCount bookkeeping.
            labels[i] = ++minimumLabel;
            queue.pushFront(sv,minimumLabel);
          }
        }
        else {
          // global update heuristic
          nextGlobalUpdate+= globalUpdateFrequency;
          statistics.globalRelabels++;
          // The queue is emptied because the recomputation below re-queues every active node it
          // reaches with its new label.
          queue.clear2();

          if (phase == 1) {
            for (int j=0;j<nodeCount;j++) {
              labels[j] = nodeCount;
            }

            globalUpdate();

            // An empty queue after recomputation means no active node can reach the sink, so the
            // run switches to phase 2 as above.
            if (queue.isEmpty2()) {
              for (int j=0;j<nodeCount;j++) {
                if (labels[j] == nodeCount) {
                  reachableSet.add(nodes[j]);
                  labels[j] = maxLabel;
                }
              }
              phase = 2;
              updateSourceLabels();
              continue;
            }
          }
          else {
            // Restoring maxLabel on every reachable-set node lets updateSourceLabels assign them
            // fresh distances.
            NodeIterator rsnodes = reachableSet.iterator();

            while (rsnodes.hasNext()) {
              Node2 v = rsnodes.next();
              int iv = v.index();
              labels[iv] = maxLabel;
              rsnodes.advance();
            }

            updateSourceLabels();
            continue;
          }
        }
      }
    }
  }


  private void initialize(Graph g,Node2 s,Node2 t,CostFunction cap) {
    graph = g;
    source = s;
    sink = t;
    // The index limit is used because node indexes address every per-node array.
    nodeCount = graph.nodeIndexLimit();
    arcCount = graph.arcCount();
    // Phase-2 labels run from nodeCount up to this bound.
    maxLabel = 2*nodeCount-1;
    phase = 1;
    nodes = graph.nodeArray();
    arcs = new Edge[arcCount];
    labels = new int[nodeCount];
    excess = new int[nodeCount];
    flow = new int[arcCount];
    capacity = new int[arcCount];
    if (useDefaultQueue) {
      queue = new BucketQueue(maxLabel);
    }
    activeNodes = new NodeList();
    reachableSet = new NodeList();
    globalUpdateFrequency = workFactor*arcCount;
    nextGlobalUpdate = globalUpdateFrequency;
    maxCapacity = 0;
    hasInfiniteCapacity = false;
    EdgeCursor in = g.arcs();

    while (in.hasNext()) {
      Edge edge = in.current();
      int i = edge.index();
      int c = cap.capacity(edge);

      if (c < 0) {
        throw new GraphException("found negative capacity");
      }
      else if (c == INFINITY) {
        hasInfiniteCapacity = true;
      }
      else if (c > maxCapacity) {
        maxCapacity = c;
      }

      arcs[i] = edge;
      capacity[i] = c;

      in.advance();
    }

    if (hasInfiniteCapacity) {
      // Infinity will be set to maxCapacity*arcCount+1.
      long scaledCapacity = (long)maxCapacity*arcCount+1;
      maxCapacity = (int)scaledCapacity;
      if (scaledCapacity > Integer.MAX_VALUE) {
        throw new RuntimeException("MaxFlow Error:  Integer-Overflow by" +
                                   " infinity scaling!");
      }
      for (int i=0;i<arcCount;i++) {
        if (capacity[i] == INFINITY) {
          capacity[i] = maxCapacity;
        }
      }
    }

    // The source's initial deficit sums its out-capacities; with out-degree 4 and maxCapacity
    // 600000000, Integer.MAX_VALUE/4 is 536870911, so the warning prints. maxFlow has already
    // ensured a nonzero out-degree.
    if ((INFINITY/s.outDegree()) < maxCapacity) {
      System.err.println("Warning: Integer-Overflow possible!");
    }

    // compute a maximum preflow by saturating all arcs
    // emanating from the source

    EdgeCursor out = s.outArcs();

    while (out.hasNext()) {
      Edge edge = out.current();
      int i = edge.index();
      int c = capacity[i];

      if (c != 0) {
        flow[i] = c;
        excess[edge.target().index()]+=c;
        excess[s.index()]-=c;
      }

      out.advance();
    }

    // Labels must start at nodeCount, since globalUpdate only labels nodes at nodeCount or above.
    for (int i=0;i<nodeCount;i++) {
      labels[i] = nodeCount;
    }

    globalUpdate();
  }


  /**
   * Computes the exact distances to the sink of each vertex. If a vertex can
   * not be connected to the sink, its distance is set equal to the number of
   * vertices.
   */
  private void globalUpdate() {
    // Starts from the sink at label 0 and searches backwards along residual arcs, rebuilding
    // labelCount and queuing at the front any reached node with excess; unreached nodes keep their
    // previous label.
    activeNodes.add(sink);
    labels[sink.index()] = 0;
    labelCount = new int[nodeCount];
    labelCount[0] = 1;

    while (!activeNodes.isEmpty()) {
      Node2 v = activeNodes.pop();
      int iv = v.index();
      int h = labels[iv]+1;
      EdgeCursor out = v.outArcs();

      while (out.hasNext()) {
        Edge edge = out.current();
        int edgeIdx = edge.index();

        // Flow on v->w gives a residual arc w->v, so w is one step further from the sink.
        if (flow[edgeIdx] != 0) {
          Node2 w = edge.target();
          int j = w.index();

          if (labels[j] >= nodeCount) {
            labels[j] = h;
            activeNodes.add(w);
            labelCount[h]++;
            if (excess[j] > 0) {
              queue.pushFront(w,h);
            }
          }
        }

        out.advance();
      }

      EdgeCursor in = v.inArcs();

      while (in.hasNext()) {
        Edge edge = in.current();
        int edgeIdx = edge.index();

        // Unused capacity on w->v gives a residual arc from w to v.
        if (capacity[edgeIdx] != flow[edgeIdx]) {
          Node2 w = edge.source();
          int j = w.index();

          if (labels[j] >= nodeCount) {
            labels[j] = h;
            activeNodes.add(w);
            labelCount[h]++;
            if (excess[j] > 0) {
              queue.pushFront(w,h);
            }
          }
        }

        in.advance();
      }
    }
  }


  /**
   * Computes the distances to the source of each vertex, offset by the number
   * of vertices. A vertex that can not be reached from the source keeps the
   * label maxLabel.
   */
  private void updateSourceLabels() {
    // Starts at the source with label nodeCount and follows arcs carrying flow forward, since flow
    // can return along them; only nodes still at maxLabel are relabelled, so labels outside the
    // reachable set stay as they are.
    activeNodes.add(source);
    labels[source.index()] = nodeCount;

    while (!activeNodes.isEmpty()) {
      Node2 v = activeNodes.pop();
      int iv = v.index();
      int h = labels[iv]+1;
      EdgeCursor out = v.outArcs();

      while (out.hasNext()) {
        Edge edge = out.current();
        int edgeIdx = edge.index();

        if (flow[edgeIdx] != 0) {
          Node2 w = edge.target();
          int j = w.index();

          if (labels[j] == maxLabel) {
            labels[j] = h;
            if (excess[j] > 0) {
              queue.pushFront(w,h);
            }
            activeNodes.add(w);
          }
        }

        out.advance();
      }
    }
  }


  /**
   * Checks that every flow lies within its capacity, that every node except source and sink
   * conserves flow, and that no residual path joins source to sink; it prints a message and
   * returns false at the first failure.
   */
  private boolean checkMaxFlow() {
    int[] netFlow = new int[nodeCount];

    // check, if maxFlow is feasible and compute netFlow
    for (int i=0;i<arcCount;i++) {
      if ((flow[i] < 0) || (flow[i] > capacity[i])) {
        System.err.println("checkMaxFlow: found wrong flow value!");
        return false;
      }

      int from = arcs[i].source().index();
      int to = arcs[i].target().index();
      netFlow[from]-= flow[i];
      netFlow[to]+= flow[i];
    }

    // check netFlow
    for (int i=0;i<nodeCount;i++) {
      if ((nodes[i] != source) && (nodes[i] != sink)) {
        if (netFlow[i] != 0) {
          System.err.println("checkMaxFlow: found wrong excess!");
          return false;
        }
      }
    }

    boolean[] reachable = new boolean[nodeCount];
    // This local list shadows the field, so the field's reachable set is left unchanged.
    NodeList reachableSet = new NodeList();
    reachableSet.add(source);
    reachable[source.index()] = true;

    while (!reachableSet.isEmpty()) {
      Node2 v = reachableSet.pop();
      int iv = v.index();

      EdgeCursor oit = v.outArcs();
      while (oit.hasNext()) {
        Edge edge = oit.current();
        int edgeIdx = edge.index();
        Node2 w = edge.target();
        int iw = w.index();

        // An arc with spare capacity extends the residual search forward.
        if ((flow[edgeIdx] < capacity[edgeIdx]) && !reachable[iw]) {
          reachable[iw] = true;
          reachableSet.add(w);
        }
        oit.advance();
      }

      EdgeCursor iit = v.inArcs();
      while (iit.hasNext()) {
        Edge edge = iit.current();
        int edgeIdx = edge.index();
        Node2 w = edge.source();
        int iw = w.index();

        // An incoming arc with flow can be cancelled, so its source is residual-reachable.
        if ((flow[edgeIdx] > 0) && !reachable[iw]) {
          reachable[iw] = true;
          reachableSet.add(w);
        }
        iit.advance();
      }
    }

    // check, if sink is reachable from source --> (flow < maxFlow)
    if (reachable[sink.index()]) {
      System.err.println("checkMaxFlow: t reachable from s!");
      return false;
    }

    return true;
  }

  /**
   * maxFlow increments the counters directly; reset runs at the start of each call and stop
   * records elapsed time on both return paths.
   */
  public class Statistics {
    private String time;
    private StopWatch timer;
    int relabels;
    int pushes;
    int inspections;
    int globalRelabels;
    int gaps;

    public Statistics() {
      timer = new StopWatch();
    }

    public void reset() {
      relabels = 0;
      pushes = 0;
      inspections = 0;
      globalRelabels = 0;
      gaps = 0;
      time = "0";
      timer.clear();
      timer.start();
    }

    public void stop() {
      time = timer.toString();
    }

    public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("\nMaxFlow-Statistics:\n");
      buf.append("   Time: "+time+"\n");
      buf.append("   Pushes: "+pushes+"\n");
      buf.append("   Inspections: "+inspections+"\n");
      buf.append("   Relabels: "+relabels+"\n");
      buf.append("   GlobalRelabels: "+globalRelabels+"\n");
      buf.append("   Gaps: "+gaps);
      return buf.toString();
    }
  }

}
