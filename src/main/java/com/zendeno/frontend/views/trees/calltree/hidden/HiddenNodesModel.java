package com.zendeno.frontend.views.trees.calltree.hidden;

import com.zendeno.core.comm.message.GroupingMode;

/**
 * Key under which a call tree keeps its hidden-node filters. Filters are kept apart per
 * aggregation level and, where the view has one, per thread status, because a hidden method means
 * something else at another level.
 */
public class HiddenNodesModel {
  private GroupingMode mode;
  private Object status;

  public HiddenNodesModel(GroupingMode mode) {
    this(mode, null);
  }

  public HiddenNodesModel(GroupingMode mode, Object status) {
    this.mode = mode;
    this.status = status;
  }

  public GroupingMode getMode() {
    return mode;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof HiddenNodesModel)) {
      return false;
    }
    HiddenNodesModel other = (HiddenNodesModel)o;
    // Mode is compared by reference, so equal keys need the very same GroupingMode instance.
    // Status uses equals, and null equals only null.
    return mode == other.mode && (status == null ? other.status == null : status.equals(other.status));
  }

  @Override
  public int hashCode() {
    // This uses the same two fields as equals, so equal keys hash alike. Either field may be null.
    return (mode == null ? 0 : mode.hashCode()) * 31 + (status == null ? 0 : status.hashCode());
  }
}
