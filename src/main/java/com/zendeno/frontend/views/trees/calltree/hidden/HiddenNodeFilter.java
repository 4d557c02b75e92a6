package com.zendeno.frontend.views.trees.calltree.hidden;

import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.frontend.calltree.CallNode;

/**
 * Hides the nodes of a call tree that stand for the same method as a chosen node. Two filters for
 * the same method are equal.
 */
public class HiddenNodeFilter {
  /**
   * With a null id the filter matches no node and equals no filter, not even itself. Its hash is
   * then 0.
   */
  private Long id;
  private String text;

  public HiddenNodeFilter(CallNode node) {
    this.id = node.getEntry().getId();
    this.text = node.getPlainText();
  }

  public boolean matches(CallTreeNode.NodeValues values) {
    return values != null && id != null && id.equals(values.getId());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof HiddenNodeFilter && id != null && id.equals(((HiddenNodeFilter)o).id);
  }

  @Override
  public int hashCode() {
    return id == null ? 0 : id.hashCode();
  }

  @Override
  public String toString() {
    // The list in the hidden nodes dialog shows filters through this text.
    return text;
  }
}
