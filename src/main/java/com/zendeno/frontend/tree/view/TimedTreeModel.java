/*
 * Swing tree model that starts with an empty DefaultMutableTreeNode root and carries start, end
 * and duration values plus a reference to its TreeController. The three times are plain fields,
 * all zero until set, and copyTimesFrom copies them together from another model.
 */
package com.zendeno.frontend.tree.view;

import com.zendeno.frontend.views.card.ValueFormat;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class TimedTreeModel extends DefaultTreeModel {

  private TreeController owner;
  private long endTime = 0;
  private long startTime = 0;
  private long duration = 0;
  
	public TimedTreeModel(TreeController owner) {
		super(new DefaultMutableTreeNode());
		this.owner = owner;
	}

	public TreeController getOwner() {
		return owner;
	}

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }
  
  /**
   * Reads the other model's fields directly, so a null model throws NullPointerException.
   */
  public void copyTimesFrom(TimedTreeModel model) {
    startTime = model.startTime;
    endTime = model.endTime;
    duration = model.duration;
  }

  public ValueFormat getTimeUnit() {
    return ValueFormat.TIME;
  }

  public int getColumnSpan() {
    return 1;
  }

}
