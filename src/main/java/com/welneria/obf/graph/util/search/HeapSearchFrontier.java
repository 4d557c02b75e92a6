package com.welneria.obf.graph.util.search;

import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;

/**
 * Search frontier kept in a binary heap indexed by node index.
 */
public class HeapSearchFrontier implements SearchFrontier {

  /**
   * heap keeps the queued nodes in slots 0 to size-1 in heap order. key and pos are indexed by
   * node index, and pos gives the node's heap slot or -1 when it is not queued.
   */
  private Node2[] heap;
  private double[] key;
  private int[] pos;
  private int size;

  /** Creates a frontier for the nodes of the graph. */
  public HeapSearchFrontier(Graph g) {
    // At least 1, so doubling a full heap never leaves it at length 0.
    int n = Math.max(1, g.nodeCount());
    heap = new Node2[n];
    key = new double[n];
    pos = new int[n];
    java.util.Arrays.fill(pos, -1);
  }

  public void add(Node2 node, double priority) {
    // The node must not be queued already; decreaseKey handles nodes that are.
    int i = node.index();
    // Nodes with an index past the arrays make key and pos grow to fit.
    if (i >= pos.length) {
      grow(i + 1);
    }
    // A full heap doubles, e.g. 4 slots become 8.
    if (size == heap.length) {
      Node2[] h = new Node2[heap.length * 2];
      System.arraycopy(heap, 0, h, 0, size);
      heap = h;
    }
    heap[size] = node;
    key[i] = priority;
    pos[i] = size;
    up(size++);
  }

  /**
   * New pos slots start at -1, meaning not queued.
   */
  private void grow(int n) {
    double[] k = new double[n];
    System.arraycopy(key, 0, k, 0, key.length);
    key = k;
    int[] p = new int[n];
    java.util.Arrays.fill(p, -1);
    System.arraycopy(pos, 0, p, 0, pos.length);
    pos = p;
  }

  public void decreaseKey(Node2 node, double priority) {
    int i = node.index();
    // The node is only moved up, so the new priority must not be larger than the old one, and the
    // node must be queued.
    key[i] = priority;
    up(pos[i]);
  }

  public Node2 removeMin() {
    // On an empty frontier heap[0] is null and min.index() throws NullPointerException.
    Node2 min = heap[0];
    pos[min.index()] = -1;
    size--;
    if (size > 0) {
      // The last node takes the root slot and sinks to its place.
      heap[0] = heap[size];
      pos[heap[0].index()] = 0;
      down(0);
    }
    // Clears the freed slot so the heap holds no reference to a removed node.
    heap[size] = null;
    return min;
  }

  public boolean contains(Node2 node) {
    int i = node.index();
    // Indices past pos were never added.
    return i < pos.length && pos[i] >= 0;
  }

  public boolean isEmpty() {
    return size == 0;
  }

  private void up(int i) {
    Node2 n = heap[i];
    double k = key[n.index()];
    while (i > 0) {
      // Parent slot, e.g. slots 5 and 6 both have parent 2.
      int p = (i - 1) / 2;
      // An equal key stops the climb, so a node never passes a parent with the same priority.
      if (key[heap[p].index()] <= k) {
        break;
      }
      // Parents are moved down rather than swapped, and n is written once, at its final slot.
      heap[i] = heap[p];
      pos[heap[i].index()] = i;
      i = p;
    }
    heap[i] = n;
    pos[n.index()] = i;
  }

  private void down(int i) {
    Node2 n = heap[i];
    double k = key[n.index()];
    while (true) {
      // Left child, with the right one at c + 1, e.g. slot 2 has children 5 and 6.
      int c = 2 * i + 1;
      if (c >= size) {
        break;
      }
      // Picks the smaller child so it can become the parent of the other.
      if (c + 1 < size && key[heap[c + 1].index()] < key[heap[c].index()]) {
        c++;
      }
      if (key[heap[c].index()] >= k) {
        break;
      }
      heap[i] = heap[c];
      pos[heap[i].index()] = i;
      i = c;
    }
    heap[i] = n;
    pos[n.index()] = i;
  }
}
