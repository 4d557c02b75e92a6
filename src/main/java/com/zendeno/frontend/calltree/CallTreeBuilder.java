/*
 * Walks a core CallTreeNode structure as a visitor and mirrors it into CallNodes under a root. In
 * deferred mode it builds fresh nodes, appends them and sorts each node's children in postVisit.
 * Otherwise it merges into the existing tree: it reuses nodes found by location, inserts new ones
 * in descending value order and fires model events. A stack holds the CallNode of each open level:
 * preVisit pushes and postVisit pops. When preVisit returns false it undoes its depth step and
 * pushes nothing, so the walk must skip postVisit for that entry. Parents whose placeholder was
 * removed go into changedNodes, and their subtree gets one structure event instead of per-node
 * events.
 */
package com.zendeno.frontend.calltree;

import com.zendeno.core.heapdump.AnnotatedPayloads;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.EventPayloadInfo;
import com.zendeno.core.util.TreeVisitor;
import com.zendeno.frontend.views.trees.calltree.hidden.HiddenNodeFilter;
import com.zendeno.frontend.settings.views.ScaledConfig;
import com.zendeno.frontend.views.hotspot.HotSpotTreeNode;
import com.zendeno.frontend.calltree.CountedTreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreeNode;

public class CallTreeBuilder extends TreeVisitor {

  private AbstractCallTreeView view;
  private ScaledConfig config;
  private CallTreeModel model;
  private CallNode root;
  private LinkedList<CallNode> stack = new LinkedList<CallNode>();
  /**
   * Zero means the next entry is the top-level one, which maps onto the root rather than onto a
   * new node.
   */
  private int depth = 0;
  private boolean deferred;
  private int visitCount = 0;
  private boolean filtering;
  private float threshold;
  /**
   * Parents whose subtree was rebuilt after its placeholder was removed. Insert and remove events
   * below them are suppressed until postVisit fires nodeStructureChanged.
   */
  private Set<CallNode> changedNodes = new HashSet<CallNode>();
  private List<HiddenNodeFilter> filters;
  /**
   * Sum of the values of entries hidden by the filters.
   */
  private long filteredTotal = 0;

  public CallTreeBuilder(AbstractCallTreeView view, CallTreeModel model, CallNode root, boolean deferred, boolean filtering, float threshold, List<HiddenNodeFilter> filters) {
    this.view = view;
    this.model = model;
    this.deferred = deferred;
    this.filtering = filtering;
    this.threshold = threshold;
    this.filters = filters;
    this.config = view.createQueryDefinition();
    if (root == null) {
      this.root = (CallNode) model.getRoot();
    } else {
      this.root = root;
    }
  }

  public long getFilteredTime() {
    return filteredTotal;
  }

  @Override
  public boolean preVisit(Object o) {
    visitCount++;
    CallTreeNode.NodeValues entry = (CallTreeNode.NodeValues) o;
    // The top entry gets no node; the given root stands for it.
    if (depth++ == 0) {
      stack.addLast(root);
      removeTrailingSentinel(root);
    } else {
      CallNode parent = stack.getLast();
      removeTrailingSentinel(parent);
      CallNode existing = null;
      if (!deferred) {
        existing = parent.findChildByEntry(entry);
        if (changedNodes.contains(parent)) {
          // Re-attaches each visited child to the parent's core node, whose children were cleared
          // when the placeholder was removed.
          parent.getEntry().getOwner().addChild(entry.getOwner());
        }
      }
      // NO_VALUES marks children that are not loaded. A placeholder is only added under a parent
      // with a non-zero id that has no children yet.
      if (entry == CallTreeNode.NO_VALUES) {
        if (parent.getEntry().getId() != 0 && parent.getChildCount() == 0) {
          addFilteredPlaceholder(parent);
        }
        depth--;
        return false;
      }
      // A rejected entry also drops the node it matched, so a merge removes nodes that now fall
      // under the threshold or a filter. Filtered time is only counted for entries that passed the
      // threshold.
      if (!passesThreshold(entry, parent) || !isFiltered(entry)) {
        if (existing != null) {
          removeNode(existing, parent);
        }
        depth--;
        return false;
      }
      CallNode node = getOrCreateNode(existing, entry, parent);
      stack.addLast(node);
      if (entry instanceof AnnotatedPayloads.AnnotationState) {
        addCallStackChildren(node, (AnnotatedPayloads.AnnotationState) entry);
      }
    }
    return true;
  }

  /**
   * Returns true when the entry is kept, meaning no filter matches. On the first match it adds the
   * entry's value to filteredTotal and returns false.
   */
  private boolean isFiltered(CallTreeNode.NodeValues values) {
    for (HiddenNodeFilter filter : filters) {
      if (filter.matches(values)) {
        filteredTotal += values.getValue();
        return false;
      }
    }
    return true;
  }

  private boolean passesThreshold(CallTreeNode.NodeValues entry, CallNode parent) {
    // Compares the entry's share of the percentage base with the threshold. Example: parent time
    // 1000 at 50 percent with an entry of 100 gives 50 * 100 / 1000 = 5, which passes a threshold
    // of 1.
    return !filtering || config == null || parent.getTime() == 0 || parent.getPercent() * entry.getValue() / parent.getTime() >= threshold;
  }

  @Override
  public void postVisit(Object o) {
    depth--;
    CallNode parent = stack.removeLast();
    if (deferred) {
      sortChildren(parent);
    } else if (changedNodes.remove(parent)) {
      model.nodeStructureChanged(parent);
      TreeNode gradparent = parent.getParent();
      if (gradparent != null) {
        model.nodeChanged(gradparent);
      }
    }
  }

  private void addFilteredPlaceholder(CallNode parent) {
    // Replaces every child with a single NO_VALUES placeholder node.
    parent.removeAllChildren();
    parent.appendNode(view.createNode(CallTreeNode.NO_VALUES, model));
  }

  private CallNode getOrCreateNode(CallNode existing, CallTreeNode.NodeValues entry, CallNode parent) {
    if (existing == null) {
      existing = view.createNode(entry, model);
      if (deferred) {
        parent.appendNode(existing);
      } else {
        insertSorted(existing, parent);
      }
    } else {
      // setEntry clears the cached text, so it is only called when the values differ.
      if (!entry.sameAs(existing.getEntry())) {
        existing.setEntry(entry);
      }
      existing.setCollapsed(false);
    }
    return existing;
  }

  /**
   * Inserts before the first CallNode child with a smaller value, so equal values go after the
   * existing ones. Example: children 50, 30, 10 and a new 30 give index 2. Other child types, such
   * as leading hotspot nodes, are skipped.
   */
  private void insertSorted(CallNode existing, CallNode parent) {
    long newVal = existing.getEntry().getValue();
    int index = -1;
    int max = parent.getChildCount();
    for (int i = 0; i < max; i++) {
      TreeNode child = parent.getChildAt(i);
      if (!(child instanceof CallNode)) {
        continue;
      }
      if (((CallNode) child).getEntry().getValue() < newVal) {
        index = i;
        break;
      }
    }
    if (index == -1) {
      // append to end
      parent.appendNode(existing);
      index = max;
    } else {
      parent.insert(existing, index);
    }
    if (!deferred) {
      // Inside a changed subtree the later nodeStructureChanged covers this insert.
      if (!isInChangedSubtree(parent)) {
        model.nodesWereInserted(parent, new int[]{index});
      }
    }
  }

  private void removeNode(CallNode existing, CallNode parent) {
    // The index is read before removal because the event needs it.
    int index = parent.getIndex(existing);
    existing.removeFromParent();
    if (!deferred) {
      if (!isInChangedSubtree(parent)) {
        model.nodesWereRemoved(parent, new int[]{index}, new Object[]{existing});
      }
    }
  }

  /**
   * Hotspot nodes stay first in their original order, followed by the CallNodes in compareTo order
   * (largest value first). Any other child type raises an AssertionError.
   */
  private void sortChildren(CallNode node) {
    int len = node.getChildCount();
    if (len < 2) {
      return;
    }
    ArrayList<CallNode> children = new ArrayList<CallNode>(len);
    ArrayList<HotSpotTreeNode> hotspots = new ArrayList<HotSpotTreeNode>(1);
    for (int i = 0; i < len; i++) {
      TreeNode child = node.getChildAt(i);
      if (child instanceof CallNode) {
        children.add((CallNode) child);
      } else if (child instanceof HotSpotTreeNode) {
        hotspots.add((HotSpotTreeNode) child);
      } else {
        throw new AssertionError("unknown node type " + child.getClass().getName());
      }
    }
    Collections.sort(children);
    node.removeAllChildren();
    for (HotSpotTreeNode hotspot : hotspots) {
      node.add(hotspot);
    }
    for (CallNode callNode : children) {
      node.appendNode(callNode);
    }
  }

  private void removeTrailingSentinel(CallNode parent) {
    // Only the last child is checked. Removing the placeholder also clears the core node's
    // children, and in merge mode marks the parent as changed.
    int i = parent.getChildCount() - 1;
    if (i >= 0) {
      TreeNode child = parent.getChildAt(i);
      if (child instanceof CallNode && ((CallNode) child).getEntry() == CallTreeNode.NO_VALUES) {
        parent.remove(i);
        parent.getEntry().getOwner().clearChildren();
        if (!deferred) {
          changedNodes.add(parent);
        }
      }
    }
  }

  /**
   * Replaces the leading hotspot nodes with one group per payload type. Each group is inserted at
   * index 0, so the groups end up in reverse map iteration order.
   */
  private void addCallStackChildren(CallNode node, AnnotatedPayloads.AnnotationState entry) {
    List list = entry.getChildList();
    if (list == null || list.size() == 0) {
      return;
    }
    removeLeadingStackNodes(node);
    Map map = EventPayloadInfo.groupByType(list);
    for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
      Map.Entry me = (Map.Entry) iterator.next();
      HotSpotTreeNode kind = new HotSpotTreeNode((Integer) me.getKey(), view.getSectionPanel().getSectionInfo());
      List payloads = (List) me.getValue();
      fillCallStack(kind, payloads);
      node.insert(kind, 0);
      if (!deferred && !isInChangedSubtree(node)) {
        model.nodesWereInserted(node, new int[]{0});
      }
    }
  }

  private void removeLeadingStackNodes(CallNode node) {
    List removed = new ArrayList();
    // Only the leading run of hotspot children is collected; the loop stops at the first other
    // node.
    for (int i = 0; i < node.getChildCount(); i++) {
      TreeNode child = node.getChildAt(i);
      if (!(child instanceof HotSpotTreeNode)) {
        break;
      }
      removed.add(child);
    }
    int len = removed.size();
    if (len > 0) {
      int[] indices = new int[len];
      for (int i = 0; i < indices.length; i++) {
        indices[i] = i;
        // The collected nodes are leading, so removing index 0 len times drops exactly them, and
        // indices 0 to len-1 are reported.
        node.remove(0);
      }
      if (!deferred && !isInChangedSubtree(node)) {
        Object[] nodes = removed.toArray();
        model.nodesWereRemoved(node, indices, nodes);
      }
    }
  }

  private void fillCallStack(HotSpotTreeNode kind, List<EventPayloadInfo> values) {
    List payloads = new ArrayList();
    for (EventPayloadInfo o : values) {
      CountedTreeNode node = new CountedTreeNode(model, o);
      payloads.add(node);
    }
    // Counted nodes are sorted by their natural order before being added to the group.
    Collections.sort(payloads);
    for (CountedTreeNode node : (List<CountedTreeNode>) payloads) {
      kind.add(node);
    }
  }

  /**
   * Checks the node itself and every ancestor. Each one is cast to CallNode, so the chain up to
   * the root must consist of CallNodes.
   */
  private boolean isInChangedSubtree(TreeNode treeNode) {
    do {
      CallNode m = (CallNode) treeNode;
      if (changedNodes.contains(m)) {
        return true;
      }
      treeNode = treeNode.getParent();
    } while (treeNode != null);
    return false;
  }
}
