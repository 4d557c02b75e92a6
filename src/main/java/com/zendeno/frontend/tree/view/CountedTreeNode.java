/*
 * Call tree node values backed by a counter and a payload: count and total are read live from the
 * counter, while the id is fixed once from the payload's index.
 */
package com.zendeno.frontend.tree.view;

import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.PayloadInfo;
import com.zendeno.core.heapdump.ValueEntry;

public class CountedTreeNode extends CallTreeNode.NodeValues {
  private ValueEntry counter;
  private PayloadInfo source;
  private Long key;

  public CountedTreeNode(CallTreeNode parent, ValueEntry counter, PayloadInfo source) {
    super(parent);
    this.counter = counter;
    this.source = source;
    // The index is taken as an int and widened to a long.
    key = (long) source.getIndex().intValue();
  }

  public PayloadInfo getSource() {
    return source;
  }

  @Override
  public Long getId() {
    return key;
  }

  @Override
  public int getCount() {
    return counter.getCount();
  }

  @Override
  public long getValue() {
    return counter.getTotal();
  }

}
