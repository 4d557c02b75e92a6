/*
 * Holds a Swing JTree of reference nodes that is filled from search results and expanded on
 * demand. Expanding a node that has a placeholder child or only leaf children sets pendingNode and
 * asks the controller to find paths. Results arrive through showReference, showReferences or
 * showGcRootPath, which insert sorted, de-duplicated children under pendingNode or the root,
 * collect nodes to expand, and post model-insert events to the event thread. setLoading(false)
 * then expands those nodes, clears pendingNode and runs any reset requested by close. Selection
 * changes become bookmark pairs passed to the controller.
 */
package com.zendeno.frontend.heapwalker.references;

import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.core.heapdump.ReferenceKind;
import com.zendeno.core.heapdump.TreeNode2;
import com.zendeno.frontend.references.BookmarkPair;
import com.zendeno.frontend.references.ReferenceViewListener;
import com.zendeno.frontend.view.state.NavigationState;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class ReferenceTreePanel extends JPanel implements ReferenceViewListener {
  private ReferencesView owner;
  private JScrollPane scrollPane;
  private JTree tree;
  private DefaultTreeModel treeModel;
  /**
   * Node whose children the current search fills; null sends results under the invisible root.
   * selectReference and reloadSelected set it, and setLoading clears it.
   */
  private AbstractReferenceNode pendingNode;
  /**
   * Nodes collected by showGcRootPath for expansion once loading ends; cleared after each
   * expansion pass.
   */
  private Set<AbstractReferenceNode> nodesToExpand = new HashSet<AbstractReferenceNode>();
  /**
   * Set by close; the next setLoading call runs reset once and clears the flag.
   */
  private boolean reloadPending;
  private ReferencesPopupMenu popupMenu;
  /**
   * True while setLoading expands nodes itself, so the will-expand listener does not start another
   * search.
   */
  private boolean expanding;
  /**
   * True while the will-expand listener runs selectReference on a placeholder node; insertNode
   * queues no insert events during that time.
   */
  private boolean suppressEvents;
  /**
   * Child indices inserted during the current batch, kept sorted so they can be sent as one
   * nodesWereInserted event.
   */
  private List<InsertIndex> pendingInserts = new ArrayList<InsertIndex>();
  /**
   * True inside showReferences and populateChildren, so queueInsert collects indices instead of
   * posting one event per insert.
   */
  private boolean batching;

  public ReferenceTreePanel(ReferencesView owner) {
    this.owner = owner;

    initTree();
    initLayout();
    initListeners();
  }

  protected abstract AbstractReferenceNode createNode(HoldingReference ref, HeapItem ownerObject);

  protected abstract TreeCellRenderer createCellRenderer();

  public void clearResults() {

  }

  /**
   * With true, a structure change is announced at the root and the root is expanded. With false,
   * pendingNode and the collected nodes are expanded while expanding is set, so the listener lets
   * them through. In both cases pendingNode is cleared, a pending reset runs and the selection is
   * reported again.
   */
  public void setLoading(boolean cycling) {
    if (cycling) {
      DefaultMutableTreeNode rootNode = getRootNode();
      treeModel.nodeStructureChanged(rootNode);

      expandNode(rootNode);
    }
    else {
      if (pendingNode != null || nodesToExpand.size() > 0) {
        expanding = true;

        if (pendingNode != null)
          expandNode(pendingNode);

        try {
          for (AbstractReferenceNode node : nodesToExpand)
            expandNode(node);
        }
        finally {
          // Reset in finally so that, even if an expansion throws, the listener works again and
          // stale nodes are not expanded on the next load.
          expanding = false;
          nodesToExpand.clear();
        }
      }
    }

    pendingNode = null;
    if (reloadPending) {
      reloadPending = false;
      reset();
    }

    notifySelectionChanged();
  }

  public JTree getTree() {
    return tree;
  }

  public ReferencesView getOwner() {
    return owner;
  }

  private void expandNode(DefaultMutableTreeNode node) {
    tree.expandPath(new TreePath(node.getPath()));
  }

  private DefaultMutableTreeNode getRootNode() {
    return (DefaultMutableTreeNode) treeModel.getRoot();
  }

  public void setEnabledState(boolean enable) {}

  public void showReference(HoldingReference ref, HeapItem ownerObject) {
    // The node is not marked as a leaf reference. When an equal child already exists, that child
    // is returned instead and is the one checked below.
    AbstractReferenceNode node = insertNode(ref, ownerObject, getInsertParent(), false);

    // A reference that is already on the path or is the root item gets marked and loses its children.
    HeapItem reference = node.getReference();
    if (reference != null && (node.hasAncestorReference(reference) || reference.equals(owner.getController().getCurrentSnapshot()))) {
      node.setSelected(true);
      node.removeAllChildren();
    }
  }

  private DefaultMutableTreeNode getInsertParent() {
    return pendingNode != null ? pendingNode : getRootNode();
  }

  public void showReferences(List<HoldingReference> refs, HeapItem ownerObject) {
    // All inserts made by this call become one nodesWereInserted event on the insert parent.
    // batching is reset even if an insert throws.
    batching = true;
    pendingInserts.clear();

    try {
      for (HoldingReference ref : refs)
        showReference(ref, ownerObject);

      fireInserts();
    }
    finally {
      batching = false;
    }
  }

  private void fireInserts() {
    fireNodesInserted(getInsertParent());
  }

  private void fireNodesInserted(final DefaultMutableTreeNode parent) {
    if (pendingInserts.size() == 0)
      return;

    // Indices are copied now because the next batch clears pendingInserts before the posted
    // Runnable runs.
    final int[] indices = new int[pendingInserts.size()];
    for (int i = 0; i < indices.length; i++)
      indices[i] = pendingInserts.get(i).getIndex();

    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        treeModel.nodesWereInserted(parent, indices);
      }
    });
  }

  /**
   * When isSameNode matches an existing child, that child is returned with nothing inserted or
   * fired. Otherwise the new node goes before the first child that sorts after it, so ties go
   * after existing nodes. Example: with children A and C and a new node B, the index is 1.
   */
  private AbstractReferenceNode insertNode(HoldingReference ref, HeapItem referrer, DefaultMutableTreeNode parent, boolean isLeafRef) {
    AbstractReferenceNode newNode = createNode(ref, referrer);
    newNode.setLeafReference(isLeafRef);

    // A lone placeholder is dropped before real children arrive, and its removal is posted as
    // index 0.
    if (parent.getChildCount() == 1 && parent.getChildAt(0) instanceof PlaceholderNode) {
      TreeNode placeholder = parent.getChildAt(0);
      parent.removeAllChildren();
      fireNodeRemoved(parent, placeholder);
    }

    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      TreeNode child = parent.getChildAt(i);
      if (child instanceof AbstractReferenceNode) {
        AbstractReferenceNode existingNode = (AbstractReferenceNode) child;
        if (existingNode.isSameNode(newNode))
          return existingNode;
      }
    }

    int i;
    for (i = 0; i < childCount; i++) {
      // Every remaining child is cast to AbstractReferenceNode, since any lone placeholder was
      // removed above.
      AbstractReferenceNode child = (AbstractReferenceNode) parent.getChildAt(i);
      if (newNode.compareTo(child) < 0)
        break;
    }

    parent.insert(newNode, i);
    if (!suppressEvents)
      queueInsert(parent, i);

    return newNode;
  }

  private void fireNodeRemoved(final DefaultMutableTreeNode parent, final TreeNode child) {
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        treeModel.nodesWereRemoved(parent, new int[]{0}, new Object[]{child});
      }
    });
  }

  private void queueInsert(final DefaultMutableTreeNode parent, final int index) {
    if (batching) {
      // Keep the pending indices sorted and shift those behind the new one.
      InsertIndex ii = new InsertIndex(index);
      // Example: with pending [2, 5] and a new insert at 2, binarySearch returns 0. Both entries
      // shift to [3, 6], and the list becomes [2, 3, 6], matching the children's final positions.
      int i = Collections.binarySearch(pendingInserts, ii);
      if (i < 0)
        i = -i - 1;

      for (int j = i; j < pendingInserts.size(); j++)
        pendingInserts.get(j).increment();

      pendingInserts.add(i, ii);
    }
    else {
      EventQueue.invokeLater(new Runnable() {
        @Override
        public void run() {
          treeModel.nodesWereInserted(parent, new int[]{index});
        }
      });
    }
  }

  public void showGcRootPath(TreeNode2 path, HeapItem ownerObject) {
    Stack<PendingEntry> pendingEntries = new Stack<PendingEntry>();  // Iterative implementation.
    // The path tree's top-level children go under pendingNode, or under the root when there is
    // none. Each stack entry carries its parent node and the holder passed as owner for its
    // children.
    pendingEntries.push(new PendingEntry(path, ownerObject, getInsertParent()));
    while (!pendingEntries.isEmpty()) {
      PendingEntry entry = pendingEntries.pop();
      populateChildren(pendingEntries, entry.getEntry(), entry.getReason(), entry.getParentNode());
    }
  }

  private void populateChildren(Stack<PendingEntry> pendingEntries, TreeNode2 entry, HeapItem ownerObject, DefaultMutableTreeNode parentNode) {
    batching = true;
    try {
      pendingInserts.clear();

      Iterator it = entry.childIterator();
      while (it.hasNext()) {
        TreeNode2 childEntry = (TreeNode2) it.next();
        HoldingReference ref = (HoldingReference) childEntry.getData();

        // Path children are inserted as leaf references, which later lets the expand listener load
        // more references for them.
        AbstractReferenceNode childNode = insertNode(ref, ownerObject, parentNode, true);

        // Transitive references are neither expanded nor descended into. When the roots finder
        // includes classes, static-field references are still descended into but are not expanded
        // automatically.
        boolean excludedFromExpansion = ref.isTransitive() ||
            owner.getController().getRootsFinder().isIncludeClasses() && ref.getType() == ReferenceKind.STATIC_FIELD;

        if (!excludedFromExpansion)
          nodesToExpand.add(childNode);

        if (!ref.isTransitive())
          pendingEntries.push(new PendingEntry(childEntry, ref.getHolder(), childNode));
      }
    }
    finally {
      batching = false;
    }

    // One insert event per parent is posted after batching ends. Children pushed above are handled
    // on later iterations of the loop.
    fireNodesInserted(parentNode);
  }

  public void reset() {
    // Fires nodeChanged on every reference node in depth-first order, so they repaint; the tree
    // structure is unchanged.
    Enumeration it = getRootNode().depthFirstEnumeration();
    while (it.hasMoreElements()) {
      Object o = it.nextElement();
      if (o instanceof AbstractReferenceNode) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
        treeModel.nodeChanged(node);
      }
    }
  }

  public void close() {
    // Only flags the reset; it runs on the next setLoading call.
    reloadPending = true;
  }

  public AbstractReferenceNode getSelectedNode() {
    TreePath path = tree.getSelectionPath();
    if (path == null)
      return null;

    Object o = path.getLastPathComponent();
    if (!(o instanceof AbstractReferenceNode))
      return null;

    return (AbstractReferenceNode) o;
  }

  private void initTree() {
    treeModel = new DefaultTreeModel(new DefaultMutableTreeNode());
    tree = new JTree(treeModel);
    tree.setShowsRootHandles(true);
    tree.setRootVisible(false);
    tree.setCellRenderer(createCellRenderer());

    scrollPane = new JScrollPane(tree);

    popupMenu = createPopupMenu();
  }

  protected ReferencesPopupMenu createPopupMenu() {
    return new ReferencesPopupMenu(owner.getHeapWalker(), owner.getController());
  }

  private void initLayout() {
    setLayout(new BorderLayout());
    add(scrollPane, BorderLayout.CENTER);
  }

  private void initListeners() {
    tree.addTreeWillExpandListener(new TreeWillExpandListener() {
      public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        // Expansions started by setLoading pass through without a search.
        if (expanding)
          return;

        TreePath path = event.getPath();
        Object o = path.getLastPathComponent();
        if (o instanceof AbstractReferenceNode) {
          AbstractReferenceNode node = (AbstractReferenceNode) o;
          // A node needs work when it has a placeholder child, meaning it was never loaded, or
          // only leaf children, meaning a GC-root path filled it. canExpand can veto either case.
          boolean needsExpansion = node.hasPlaceholderChild();
          boolean leafReference = node.hasOnlyLeafChildren();
          if ((needsExpansion || leafReference) && !canExpand(node))
            throw new ExpandVetoException(event);

          if (needsExpansion) {
            // The placeholder is removed here without an event.
            node.removeAllChildren();
            suppressEvents = true;
          }
          else if (leafReference) {
            // Leaf children are kept and only unmarked, so the search adds to them; insertNode
            // returns the existing node when a result duplicates one.
            Enumeration it = node.children();
            while (it.hasMoreElements())
              ((AbstractReferenceNode) it.nextElement()).setLeafReference(false);
          }
          if (needsExpansion || leafReference) {
            try {
              owner.showWaitCursor();
              Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

              selectReference(node);
            }
            finally {
              owner.hideWaitCursor();

              // Reset in finally so a failed search does not leave insert events switched off.
              suppressEvents = false;
            }
          }
        }
      }

      public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {}
    });

    tree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        notifySelectionChanged();
      }
    });

    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        showPopup(e);
      }

      @Override
      public void mousePressed(MouseEvent e) {
        showPopup(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        showPopup(e);
      }
    });
  }

  protected boolean canExpand(AbstractReferenceNode node) { return true; }

  private void showPopup(MouseEvent e) {
    // Called on click, press and release, since the popup trigger comes on different events
    // depending on the platform.
    if (!e.isPopupTrigger())
      return;

    int mx = e.getX();
    int my = e.getY();

    int rowIndex = tree.getClosestRowForLocation(mx, my);
    // A popup over a row selects that row unless it is already selected, which keeps a
    // multi-selection. A popup over the viewport or outside the row's bounds clears the selection.
    // The menu is shown in every case.
    if (rowIndex == -1 || e.getSource() instanceof JViewport)
      tree.clearSelection();
    else if (tree.getRowBounds(rowIndex).contains(mx, my)) {
      if (!tree.isRowSelected(rowIndex))
        tree.setSelectionRow(rowIndex);
    }
    else
      tree.clearSelection();

    popupMenu.show(tree, mx, my);
  }

  /**
   * No selection reports the root item with a null holder. A transitive reference reports a null
   * item next to its holder.
   */
  public void notifySelectionChanged() {
    TreePath[] paths = tree.getSelectionPaths();
    List<BookmarkPair> newSelection = new ArrayList<BookmarkPair>();
    boolean leafRefActive = false;
    if (paths == null)
      newSelection.add(new BookmarkPair(owner.getController().getCurrentSnapshot(), null));
    else {
      for (TreePath path : paths) {
        Object o = path.getLastPathComponent();
        if (o instanceof AbstractReferenceNode) {
          AbstractReferenceNode node = (AbstractReferenceNode) o;
          // True if any selected node is a leaf reference.
          leafRefActive = leafRefActive || node.isLeafReference();

          HeapItem reference = node.getReference();
          if (node.getHeapObject().isTransitive())
            reference = null;

          HoldingReference holder = node.getHeapObject();
          newSelection.add(new BookmarkPair(reference, holder));
        }
      }
    }

    // Actions are enabled whenever anything is selected, even when no selected path ends in a
    // reference node.
    owner.setActionsEnabled(paths != null);
    applySelection(newSelection, leafRefActive);
  }

  /**
   * Subclasses can override this. The default ignores leafPathVisible and forwards the pairs.
   */
  protected void applySelection(List<BookmarkPair> newSelection, boolean leafPathVisible) {
    owner.getController().updateSelection(newSelection);
  }

  private void selectReference(AbstractReferenceNode node) {
    HeapItem reference = node.getReference();
    // A node with no referenced item starts no search and leaves pendingNode as it was.
    if (reference != null) {
      pendingNode = node;
      owner.getController().findPaths(reference);
    }
  }

  public boolean hasSelection() {
    return tree.getSelectionPath() != null;
  }

  public void reloadSelected() {
    AbstractReferenceNode node = getSelectedNode();
    HeapItem reference;
    // With nothing selected, pendingNode becomes null, so results go to the root and the search
    // starts from the current snapshot. Unlike selectReference, this searches GC roots rather than
    // paths.
    if (node == null)
      reference = owner.getController().getCurrentSnapshot();
    else
      reference = node.getReference();

    if (reference != null) {
      pendingNode = node;
      owner.getController().findGcRoots(reference);
    }
  }

  public void selectParentOfSelected() {
    for (TreePath path : tree.getSelectionPaths()) {
      Object o = path.getLastPathComponent();
      if (o instanceof AbstractReferenceNode) {
        AbstractReferenceNode node = (AbstractReferenceNode) o;
        if (node.isLeafReference()) {
          // Every sibling of a selected leaf node, itself included, is unmarked and repainted.
          Enumeration it = node.getParent().children();
          while (it.hasMoreElements()) {
            AbstractReferenceNode child = (AbstractReferenceNode) it.nextElement();
            child.setLeafReference(false);
            treeModel.nodeChanged(child);
          }

          // A top-level node's parent is the plain root, which stands for the root item; its
          // references are then loaded into the root.
          if (node.getParent() instanceof AbstractReferenceNode)
            selectReference((AbstractReferenceNode) node.getParent());
          else if (owner.getController().getCurrentSnapshot() != null) {
            pendingNode = null;
            owner.getController().findPaths(owner.getController().getCurrentSnapshot());
          }
        }
      }
    }
  }

  public void exportSelection(NavigationState newState) {
    newState.setPaths(tree.getSelectionPaths());
  }

  public void attachToTree(NavigationState oldState) {
    // The selection is restored from the saved state and then reported to the controller again
    // through the callback.
    oldState.restoreSelection(tree, new Runnable() {
      public void run() {
        notifySelectionChanged();
      }
    });
  }

  /**
   * Stack entry for showGcRootPath: a path-tree node, the holder passed as owner for its children,
   * and the tree node they are inserted under.
   */
  private class PendingEntry {
    private TreeNode2 entry;
    private HeapItem reason;
    private DefaultMutableTreeNode parentNode;

    private PendingEntry(TreeNode2 entry, HeapItem reason, DefaultMutableTreeNode parentNode) {
      this.entry = entry;
      this.reason = reason;
      this.parentNode = parentNode;
    }

    public TreeNode2 getEntry() {
      return entry;
    }

    public HeapItem getReason() {
      return reason;
    }

    public DefaultMutableTreeNode getParentNode() {
      return parentNode;
    }
  }

  /**
   * A mutable index, so queueInsert can shift queued positions in place; compareTo orders entries
   * by index for binarySearch.
   */
  private static class InsertIndex implements Comparable<InsertIndex> {
    private int index;

    private InsertIndex(int index) {
      this.index = index;
    }

    public int getIndex() {
      return index;
    }

    public void increment() {
      index++;
    }

    public int compareTo(InsertIndex o) {
      return index - o.index;
    }

    @Override
    public boolean equals(Object o) {
      return o != null && o.getClass() == getClass() && index == ((InsertIndex) o).index;
    }

    @Override
    public String toString() {
      return String.valueOf(index);
    }
  }
}
