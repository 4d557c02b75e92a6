/*
 * Keeps a Swing tree model in step with the node hierarchy of an AreaIndex. It caches each
 * parent's child list in childrenByParent and each node's parent in parentByNode. The constructor
 * fills these caches by walking the root graph and its folders' inner graphs. After that,
 * ModelEventDispatcher changes the caches first and then notifies listeners, either at once or,
 * inside nested batches, queued until the outermost batch closes. Nodes that were selected when
 * removed are kept in dirtyNodes and selected again by flushDirty once they are back. An optional
 * comparator keeps siblings sorted, and insertNode places each node by binary search.
 */
package com.welneria.obf.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.view.Graph;

/**
 * A tree model over the node hierarchy managed by an {@link AreaIndex}. The
 * model listens for hierarchy events and keeps its child lists and its
 * listeners up to date.
 */
public class HierarchicalTreeModel implements TreeModel {

  /**
   * The fire methods notify these listeners in list order, reading the size on each step, so a
   * listener added during a dispatch loop also receives that event.
   */
  ArrayList listeners = new ArrayList();
  AreaIndex dataSource;
  /**
   * Maps a parent, as returned by parentOf, to its ordered ArrayList of children; getChild and
   * getIndexOfChild read only this cache, so it must be changed before any event that reports an
   * index is fired.
   */
  HashMap childrenByParent = new HashMap();
  /**
   * Lazily filled by parentOf; removeNode drops the entry, so a node inserted again looks up its
   * current parent from the data source.
   */
  HashMap parentByNode = new HashMap();
  Comparator comparator;
  /**
   * Nodes that were selected in their view graph when removed; flushDirty selects them again and
   * empties the set.
   */
  Set dirtyNodes = new HashSet();
  /**
   * Kinds stored in PendingEvent to choose which listener method a queued event is delivered to.
   */
  private static final byte EVENT_REMOVED = 0;
  private static final byte EVENT_INSERTED = 1;
  private static final byte EVENT_CHANGED = 2;
  private static final byte EVENT_STRUCTURE = 3;

  /**
   * Translates hierarchy events into TreeModelEvents. While a batch is open
   * the events are queued; when the outermost batch closes, several queued
   * events are combined into a single structure changed event.
   */
  private class ModelEventDispatcher implements ViewListener {

    /**
     * Events queued in arrival order while batchDepth is above zero.
     */
    private List pending = new ArrayList();
    private int pendingStart = 0;
    /**
     * Type 10 raises this nesting count and type 11 lowers it; events are fired immediately only
     * while it is zero.
     */
    private int batchDepth;

    /**
     * Each branch first updates the cached child lists through removeNode or insertNode and then
     * fires or queues an event carrying the index those calls returned.
     */
    public void handleEvent(ModelEvent e) {
      switch (e.getType()) {
        case 3:
        case 8:
          // For types 3 and 8 the data is a NodeList whose nodes are all removed and then inserted
          // again; removals use the path from buildPath on the event's raw node, while all
          // insertions share the path of the list's first node.
          NodeList subjects = (NodeList) e.getData();
          Object[] path = dataSource.buildPath(e.getRawNode(), true);
          NodeIterator iter = subjects.nodes();
          TreeModelEvent tme;
          int indices[];
          Object elem[];
          while (iter.ok()) {
            Node2 node = iter.node();
            // Records the selection before removal so it can be restored after the node is
            // inserted again, right away at depth zero or when the outermost batch closes.
            markDirty(node);

            // removeNode returns -1 when the node is not in its parent's cached list, and the
            // event then carries that index.
            indices = new int[] { removeNode(node) };
            elem = new Object[] { node };
            tme = new TreeModelEvent(this, path, indices, elem);
            if (batchDepth == 0) {
              fireRemoved(tme);
            } else {
              pending.add(new PendingEvent(tme, EVENT_REMOVED));
            }
            iter.next();
          }
          path = dataSource.getPath(subjects.firstNode());
          iter = subjects.nodes();
          while (iter.ok()) {
            Node2 node = iter.node();
            indices = new int[] { insertNode(node) };
            elem = new Object[] { node };
            tme = new TreeModelEvent(this, path, indices, elem);
            if (batchDepth == 0) {
              fireInserted(tme);
              flushDirty();
            } else {
              pending.add(new PendingEvent(tme, EVENT_INSERTED));
            }
            // For a folder, insertDescendants reports its inner graph's nodes as well, using
            // indexOfNode; those nodes are not added to the cache here.
            if (dataSource.isFolderNode(node)) {
              insertDescendants(node);
            }
            iter.next();
          }
          break;
        case 0:
          // Type 0 inserts a single node into the cache and reports its new index under the node's
          // path.
          Node2 node = (Node2) e.getData();
          path = dataSource.getPath(node);
          indices = new int[1];
          elem = new Object[1];
          indices[0] = insertNode(node);
          elem[0] = node;
          tme = new TreeModelEvent(this, path, indices, elem);
          if (batchDepth == 0) {
            fireInserted(tme);
          } else {
            pending.add(new PendingEvent(tme, EVENT_INSERTED));
          }
          break;
        // Type 1 removes a single node; the index is taken from the cached list before the entry
        // is removed.
        case 1:
          node = (Node2) e.getData();
          path = dataSource.getPath(node);
          indices = new int[1];
          elem = new Object[1];
          elem[0] = node;
          indices[0] = removeNode(node);
          tme = new TreeModelEvent(this, path, indices, elem);
          if (batchDepth == 0) {
            fireRemoved(tme);
          } else {
            pending.add(new PendingEvent(tme, EVENT_REMOVED));
          }
          break;
        // Type 4 matters only when a comparator is set, and it then falls into the sorted branch
        // of type 2.
        case 4:
          if (!hasComparator()) {
            break;
          }
          // falls through
        case 2:
          node = (Node2) e.getData();
          path = dataSource.getPath(node);
          indices = new int[1];
          elem = new Object[1];
          // Without a comparator the position cannot change, so only a change event is sent at the
          // cached index.
          if (!hasComparator()) {
            indices[0] = indexOfNode(node);
            elem[0] = node;
            tme = new TreeModelEvent(this, path, indices, elem);
            if (batchDepth == 0) {
              fireChanged(tme);
            } else {
              pending.add(new PendingEvent(tme, EVENT_CHANGED));
            }
          } else {
            // Under a comparator a changed node may need a new slot. For example, with a label
            // comparator and siblings [a, c, d], relabeling c to e removes it at index 1, and the
            // binary search over [a, d] then returns index 2, giving [a, d, e].
            markDirty(node);
            indices[0] = removeNode(node);
            elem[0] = node;
            tme = new TreeModelEvent(this, path, indices, elem);
            if (batchDepth == 0) {
              fireRemoved(tme);
            } else {
              pending.add(new PendingEvent(tme, EVENT_REMOVED));
            }
            indices = new int[1];
            elem = new Object[1];
            indices[0] = insertNode(node); // must come after remove
            elem[0] = node;
            tme = new TreeModelEvent(this, path, indices, elem);
            if (batchDepth == 0) {
              fireInserted(tme);
              flushDirty();
            } else {
              pending.add(new PendingEvent(tme, EVENT_INSERTED));
            }
          }
          break;
        case 10:
          batchDepth++;
          break;
        case 11:
          // Only the close of the outermost batch delivers the queued events.
          if (--batchDepth == 0) {

            // Several pending events are combined into one structure changed
            // event, issued against the common ancestor of the affected nodes
            // or, for very large batches, against the root.
            if (pending.size() > 1) {
              // More than 500 queued events give one structure change at the root, without looking
              // for an ancestor.
              if (pending.size() > 500) {
                tme =
                    new TreeModelEvent(this, new Object[] { getRoot() });
                fireStructureChanged(tme);
              } else {
                com.welneria.obf.graph.base.Graph commonAncestor = null;
                // Each event's path ends at a parent. Any parent that is not a Node2 makes the
                // root the ancestor and ends the loop; otherwise each parent's graph is merged
                // through getCommonAncestor, and a null graph is skipped.
                for (int i = 0, n = pending.size(); i < n; i++) {
                  PendingEvent pe = (PendingEvent) pending.get(i);
                  Object child = pe.event.getTreePath().getLastPathComponent();
                  if (!(child instanceof Node2)) {
                    commonAncestor = dataSource.getRoot();
                    break;
                  } else {
                    com.welneria.obf.graph.base.Graph ancestor = ((Node2) child)
                      .getGraph();
                    if (commonAncestor == null) {
                      commonAncestor = ancestor;
                    } else if (ancestor != null) {
                      commonAncestor = dataSource.getCommonAncestor(
                        commonAncestor, ancestor);
                    }
                  }
                }
                // Stays null only when every parent had no graph, in which case the root is used.
                if (commonAncestor != null) {
                  Object[] ancestorPath = dataSource.getPath(commonAncestor);
                  TreePath tp = new TreePath(ancestorPath);
                  tme = new TreeModelEvent(this, tp);
                  fireStructureChanged(tme);
                } else {
                  tme =
                      new TreeModelEvent(this, new Object[] { getRoot() });
                  fireStructureChanged(tme);
                }
              }
            } else {
              // With zero or one queued event nothing is combined, and the event is replayed with
              // its own kind.
              for (int i = 0, n = pending.size(); i < n; i++) {
                PendingEvent pe = (PendingEvent) pending.get(i);
                pe.fireAll(listeners);
              }
            }
            // The queue is emptied and the selection restored only after the listeners have seen
            // the batch.
            pending.clear();
            flushDirty();
          }
          break;
      }
    }

    /**
     * Walks the folder's inner graph depth first and reports each node under the inner graph's
     * path, recursing into nested folders.
     */
    private void insertDescendants(Node2 subroot) {
      com.welneria.obf.graph.base.Graph subgraph = dataSource.getInnerGraph(subroot);
      Object[] path = dataSource.getPath(subgraph);
      int[] indices = new int[1];
      Object[] elem = new Object[1];
      NodeIterator iter = subgraph.nodes();
      while (iter.ok()) {
        Node2 node = iter.node();
        indices[0] = indexOfNode(node);
        elem[0] = node;
        TreeModelEvent tme = new TreeModelEvent(this, path, indices, elem);
        if (batchDepth == 0) {
          fireInserted(tme);
        } else {
          pending.add(new PendingEvent(tme, EVENT_INSERTED));
        }
        if (dataSource.isFolderNode(node)) {
          insertDescendants(node);
        }
        iter.next();
      }
    }

    private void fireInserted(TreeModelEvent tme) {
      for (int i = 0; i < listeners.size(); i++) {
        TreeModelListener tml = (TreeModelListener) listeners.get(i);
        tml.treeNodesInserted(tme);
      }
    }

    private void fireChanged(TreeModelEvent tme) {
      for (int i = 0; i < listeners.size(); i++) {
        TreeModelListener tml = (TreeModelListener) listeners.get(i);
        tml.treeNodesChanged(tme);
      }
    }

    private void fireStructureChanged(TreeModelEvent tme) {
      for (int i = 0; i < listeners.size(); i++) {
        TreeModelListener tml = (TreeModelListener) listeners.get(i);
        tml.treeStructureChanged(tme);
      }
    }

    private void fireRemoved(TreeModelEvent tme) {
      for (int i = 0; i < listeners.size(); i++) {
        TreeModelListener tml = (TreeModelListener) listeners.get(i);
        tml.treeNodesRemoved(tme);
      }
    }
  }

  /**
   * A TreeModelEvent queued during a batch, together with its kind.
   */
  private static final class PendingEvent {

    TreeModelEvent event;
    byte type;

    PendingEvent(TreeModelEvent tme, byte type) {
      this.event = tme;
      this.type = type;
    }

    /**
     * Delivers the event to one listener by its stored kind; an unknown kind throws
     * IllegalArgumentException.
     */
    void fireTo(TreeModelListener tml) {
      switch (type) {
        case EVENT_REMOVED:
          tml.treeNodesRemoved(event);
          break;
        case EVENT_INSERTED:
          tml.treeNodesInserted(event);
          break;
        case EVENT_CHANGED:
          tml.treeNodesChanged(event);
          break;
        case EVENT_STRUCTURE:
          tml.treeStructureChanged(event);
          break;
        default:
          throw new IllegalArgumentException("Unknown event type " + type);
      }
    }

    /**
     * Same dispatch as fireTo, but repeated for every listener in the given list.
     */
    void fireAll(ArrayList listeners) {
      switch (type) {
        case EVENT_REMOVED:
          for (int i = 0; i < listeners.size(); i++) {
            TreeModelListener tml = (TreeModelListener) listeners.get(i);
            tml.treeNodesRemoved(event);
          }
          break;
        case EVENT_INSERTED:
          for (int i = 0; i < listeners.size(); i++) {
            TreeModelListener tml = (TreeModelListener) listeners.get(i);
            tml.treeNodesInserted(event);
          }
          break;
        case EVENT_CHANGED:
          for (int i = 0; i < listeners.size(); i++) {
            TreeModelListener tml = (TreeModelListener) listeners.get(i);
            tml.treeNodesChanged(event);
          }
          break;
        case EVENT_STRUCTURE:
          for (int i = 0; i < listeners.size(); i++) {
            TreeModelListener tml = (TreeModelListener) listeners.get(i);
            tml.treeStructureChanged(event);
          }
          break;
        default:
          throw new IllegalArgumentException("Unknown event type " + type);
      }
    }
  }

  /**
   * The dispatcher is registered with the data source first, and then every node reachable from
   * the root graph is cached.
   */
  public HierarchicalTreeModel(AreaIndex dataSource) {
    this.dataSource = dataSource;
    dataSource.addListener(new ModelEventDispatcher());
    indexSubtree(dataSource.getRoot());
  }

  /**
   * Adds all nodes of the given graph, and of the inner graphs of its
   * folder nodes, to the child lists of their parents.
   *
   * @param root the graph whose nodes are added
   */
  private void indexSubtree(com.welneria.obf.graph.base.Graph root) {
    // Uses insertNode, so any comparator already set decides the order; in the constructor none is
    // set yet, so the graph's iteration order is kept.
    NodeIterator iter = root.nodes();
    while (iter.ok()) {
      Node2 node = iter.node();
      insertNode(node);
      if (dataSource.isFolderNode(node)) {
        indexSubtree(dataSource.getInnerGraph(node));
      }
      iter.next();
    }
  }

  /**
   * Sets the comparator used to keep the children of each parent sorted,
   * or {@code null} to keep insertion order.
   *
   * @param comparator a comparator for the child lists
   */
  public void setComparator(Comparator comparator) {
    // Each cached list is sorted in place and one structure change is sent for the root; setting
    // null sends no event and keeps the current order.
    this.comparator = comparator;
    if (comparator != null) {
      for (Object children : childrenByParent.values()) {
        Collections.sort((List) children, comparator);
      }
      TreeModelEvent tme = new TreeModelEvent(this, new Object[] { getRoot() });
      for (int i = 0; i < listeners.size(); i++) {
        ((TreeModelListener) listeners.get(i)).treeStructureChanged(tme);
      }
    }
  }

  public Comparator getComparator() {
    return comparator;
  }

  private boolean hasComparator() {
    return comparator != null;
  }

  /**
   * Falls back to the data source's parent node, or to the root graph when there is none. The node
   * must be a Node2 unless its parent is already cached.
   */
  private Object parentOf(Object node) {
    Object parent = parentByNode.get(node);
    if (parent == null) {
      Node2 pnode = (Node2) node;
      parent = dataSource.getParentNode(pnode);
      if (parent == null) {
        parent = dataSource.getRoot();
      }
      parentByNode.put(pnode, parent);
    }
    return parent;
  }

  public void addTreeModelListener(TreeModelListener l) {
    listeners.add(l);
  }

  /**
   * An unknown parent gets a new empty list from childrenOf, and an index outside the list throws
   * IndexOutOfBoundsException.
   */
  public Object getChild(Object parent, int index) {
    return childrenOf(parent).get(index);
  }

  public int getChildCount(Object parent) {
    return childrenOf(parent).size();
  }

  /**
   * Returns -1 when the child is not in the parent's cached list.
   */
  public int getIndexOfChild(Object parent, Object child) {
    return childrenOf(parent).indexOf(child);
  }

  public Object getRoot() {
    return dataSource.getRoot();
  }

  /**
   * A node with no graph is a leaf, group and folder nodes are not, and any other node is. Objects
   * that are not Node2, such as graphs, are never leaves.
   */
  public boolean isLeaf(Object node) {
    if (node instanceof Node2) {
      Node2 pnode = (Node2) node;
      if (pnode.getGraph() == null) {
        return true;
      }
      if (dataSource.isGroupNode(pnode)) {
        return false;
      }
      if (dataSource.isFolderNode(pnode)) {
        return false;
      }
      return true;
    }
    return false;
  }

  public void removeTreeModelListener(TreeModelListener l) {
    listeners.remove(l);
  }

  /**
   * Acts only on nodes in a view Graph: listeners are told the node is being removed, the label is
   * set from newValue.toString(), and painters are disposed.
   */
  public void valueForPathChanged(TreePath path, Object newValue) {
    Object node = path.getLastPathComponent();
    if (node instanceof Node2) {
      Node2 realNode = (Node2) node;
      if (realNode.getGraph() instanceof Graph) {
        Graph g = (Graph) realNode.getGraph();
        g.notifyNodesRemoving(new NodeList(realNode).nodes());
        g.setNodeLabel(realNode, newValue.toString());
        g.disposePainters();
        // also refresh every enclosing graph up the hierarchy
        AreaIndex ai = AreaIndex.getInstance(g);
        if (ai != null) {
          Node2 cur = ai.getOwnerNode(g);
          // Climbs the owner nodes until getOwnerNode returns null, disposing the painters of each
          // enclosing graph.
          while (cur != null) {
            Graph pg = (Graph) cur.getGraph();
            pg.disposePainters();
            cur = ai.getOwnerNode(cur.getGraph());
          }
        }
      }
    }
  }

  private int indexOfNode(Object node) {
    return childrenOf(parentOf(node)).indexOf(node);
  }

  /**
   * Returns the index where the node was placed. With a comparator the list must already be sorted
   * by it. binarySearch returns -(insertion point)-1 for a missing key, so for [b, d] and c it
   * returns -2 and c goes in at index 1; an equal key found is inserted at the found position.
   */
  private int insertNode(Object node) {
    ArrayList children = childrenOf(parentOf(node));
    if (hasComparator()) {
      // keep the siblings sorted
      int index = Collections.binarySearch(children, node, comparator);
      if (index < 0) {
        index = -index - 1;
      }
      children.add(index, node);
      return index;
    } else {
      children.add(node);
    }
    return children.size() - 1;
  }

  /**
   * Leaves the list and the parent cache unchanged and returns -1 when the node is absent.
   */
  private int removeNode(Object node) {
    List children = childrenOf(parentOf(node));
    int index = children.indexOf(node);
    if (index >= 0) {
      children.remove(index);
      parentByNode.remove(node);
    }
    return index;
  }

  /**
   * Creates and stores an empty list the first time a parent is seen, so callers never get null.
   */
  private ArrayList childrenOf(Object parent) {
    ArrayList children = (ArrayList) childrenByParent.get(parent);
    if (children == null) {
      children = new ArrayList();
      childrenByParent.put(parent, children);
    }
    return children;
  }

  /**
   * Only nodes whose graph is non-null and selects them are recorded; the node's graph must be a
   * view Graph or null.
   */
  void markDirty(Node2 node) {
    Graph g = (Graph) node.getGraph();
    if (g != null && g.isNodeSelected(node)) {
      dirtyNodes.add(node);
    }
  }

  void flushDirty() {
    for (Node2 dirty : (Set<Node2>) dirtyNodes) {
      Graph g = (Graph) dirty.getGraph();
      if (g != null) {
        g.setNodeSelected(dirty, true);
      }
    }
    dirtyNodes.clear();
  }

  /**
   * Orders objects by the natural order of their toString values.
   */
  public static Comparator toStringComparator() {
    return new Comparator() {
      public int compare(Object o, Object o1) {
        return o.toString().compareTo(o1.toString());
      }
    };
  }

  /**
   * Compares node labels, each read from that node's own graph; both nodes must belong to a view
   * Graph.
   */
  public static Comparator nodeNameComparator() {
    return new Comparator() {
      public int compare(Object o0, Object o1) {
        Node2 n0 = (Node2) o0;
        Node2 n1 = (Node2) o1;
        Graph g0 = (Graph) n0.getGraph();
        Graph g1 = (Graph) n1.getGraph();
        return g0.getNodeLabel(n0).compareTo(g1.getNodeLabel(n1));
      }
    };
  }

  public static Comparator folderFirstComparator(AreaIndex ai) {
    return new FolderFirstComparator(ai);
  }

  /**
   * Sorts nodes for which isNormalNode is true after the other nodes, and compares labels when
   * both nodes are in the same group. For example, a normal n0 against a non-normal n1 returns 1,
   * so n0 is placed after n1.
   */
  static class FolderFirstComparator implements Comparator {

    AreaIndex source;

    FolderFirstComparator(AreaIndex ai) {
      this.source = ai;
    }

    public int compare(Object o0, Object o1) {
      Node2 n0 = (Node2) o0;
      Node2 n1 = (Node2) o1;
      boolean is0Folder = source.isNormalNode(n0);
      boolean is1Folder = source.isNormalNode(n1);
      if (is0Folder && !is1Folder) {
        return 1;
      } else if (!is0Folder && is1Folder) {
        return -1;
      }
      else {
        String l0 = ((Graph) n0.getGraph()).getNodeLabel(n0);
        String l1 = ((Graph) n0.getGraph()).getNodeLabel(n1);
        if (is0Folder == is1Folder) {
          return l0.compareTo(l1);
        } else {
          return 0;
        }
      }
    }
  }
}
