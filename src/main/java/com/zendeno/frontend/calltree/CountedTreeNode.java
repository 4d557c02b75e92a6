package com.zendeno.frontend.calltree;

import com.zendeno.core.heapdump.EventPayloadInfo;

import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node for a payload recorded at a call site, e.g. an SQL statement, with the time and the
 * number of calls spent on it. Nodes sort by time, the largest first.
 */
public class CountedTreeNode extends DefaultMutableTreeNode implements Comparable<CountedTreeNode> {
  private CallTreeModel model;
  private EventPayloadInfo payload;

  public CountedTreeNode(CallTreeModel model, EventPayloadInfo payload) {
    // Created with allowsChildren false: payload nodes are always leaves.
    super(payload, false);
    this.model = model;
    this.payload = payload;
  }

  public CallTreeModel getModel() {
    return model;
  }

  /**
   * Payload nodes of two models stand for the same payload when their descriptions are equal.
   */
  public String getKey() {
    // Two payloads with equal descriptions count as the same even if their type differs.
    return payload.getDescription();
  }

  public String getText() {
    return payload.getDescription();
  }

  public long getTime() {
    return payload.getTime();
  }

  public int getCount() {
    return payload.getCount();
  }

  /**
   * Adds the attributes of this node to an XML export beside time and count.
   */
  public void appendAttributes(Map<String, String> attributes) {
    attributes.put("type", String.valueOf(payload.getType()));
  }

  public int compareTo(CountedTreeNode other) {
    // Arguments reversed so the larger time sorts first, e.g. 500 before 200; Long.compare avoids
    // the overflow of subtracting.
    return Long.compare(other.getTime(), getTime());
  }

  @Override
  public String toString() {
    return getText();
  }
}
