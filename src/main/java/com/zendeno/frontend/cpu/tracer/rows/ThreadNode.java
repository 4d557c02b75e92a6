/*
 * Row for one thread, filtered by its id. The label is looked up on every call in the thread infos
 * of the view's main panel, so it follows those infos as they stand at that moment, and a thread
 * with no info gets a placeholder. The count is raised by callers and shown in place of the child
 * count.
 */
package com.zendeno.frontend.cpu.tracer.rows;

import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.frontend.cpu.tracer.TreeView;
import com.zendeno.frontend.tree.filter.RowFilter;
import com.zendeno.frontend.tree.filter.ThreadIdFilter;
import com.zendeno.frontend.FrontendApplication;

import javax.swing.Icon;

public class ThreadNode
    extends ExpandableNode
    implements Countable
{
  public static final Icon ICON = FrontendApplication.loadIcon("threads_16.png");

  private TreeView view;

  private Long threadId;
  private int count;

  public ThreadNode(Long threadId, Long key, TreeView view) {
    super(key);
    this.view = view;
    this.threadId = threadId;
  }

  public Long getThreadId() {
    return threadId;
  }

  public int getCount() {
    return count;
  }

  public void increment() {
    count++;
  }

  public String getLabel() {
    ThreadSnapshot info = view.getModel().getMainPanel().getThreadInfos().get(threadId);
    if (info == null)
      return "<Unknown thread>";
    else
      return info.getThreadName();
  }

  public Icon getIcon() {
    return ICON;
  }

  public RowFilter getFilter() {
    return new ThreadIdFilter(threadId.longValue());
  }
}
