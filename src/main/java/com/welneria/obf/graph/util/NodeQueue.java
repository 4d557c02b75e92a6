package com.welneria.obf.graph.util;

import java.util.ArrayDeque;

/**
 * First in, first out queue of nodes (or other objects).
 */
public class NodeQueue {

  private final ArrayDeque queue;
  /**
   * ArrayDeque rejects null elements, so null is stored as this marker and turned back into null
   * when read.
   */
  private static final Object NULL = new Object();

  public NodeQueue() {
    queue = new ArrayDeque();
  }

  /** Creates a queue for about the given number of elements. */
  public NodeQueue(int capacity) {
    // A capacity of zero or less becomes 1.
    queue = new ArrayDeque(Math.max(1, capacity));
  }

  /** Adds the element at the end; null is allowed. */
  public void enqueue(Object o) {
    queue.addLast(o == null ? NULL : o);
  }

  public void append(Object o) {
    enqueue(o);
  }

  public void add(Object o) {
    enqueue(o);
  }

  /** Removes the first element and returns it. */
  public Object dequeue() {
    // removeFirst throws NoSuchElementException on an empty queue. pop and poll do the same,
    // unlike java.util.Queue.poll.
    Object o = queue.removeFirst();
    return o == NULL ? null : o;
  }

  public Object pop() {
    return dequeue();
  }

  public Object poll() {
    return dequeue();
  }

  /** Returns the first element without removing it. */
  public Object peek() {
    // peekFirst gives null on an empty queue, so peek returns null both for an empty queue and for
    // a queued null.
    Object o = queue.peekFirst();
    return o == NULL ? null : o;
  }

  public boolean isEmpty() {
    return queue.isEmpty();
  }

  public int size() {
    return queue.size();
  }

  public void clear() {
    queue.clear();
  }
}
