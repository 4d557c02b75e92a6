/*
 * Shows a heap object's references as a graph whose nodes are heap items or root references and
 * whose edges run from the referencing side to the held item. Four maps link graph elements to
 * their data: objectNodes and referenceNodes give a node's item or root reference, nodeLookup
 * finds the node for a piece of data, and edgeLabels holds each edge's label. Expanding a node's
 * side asks the graph controller for more references, and collapsing removes that side's edges and
 * prunes every node no longer reachable from rootNode. relayoutGraph rebuilds labels, layout and
 * viewport, and setLoading refreshes buttons and the view on the event dispatch thread.
 */
package com.zendeno.frontend.heapwalker.references4;

import com.welneria.obf.graph.base.ArcList;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeCursor;
import com.welneria.obf.paths.ComponentLabeler;
import com.welneria.obf.paths.ShortestPaths;
import com.welneria.obf.graph.util.DataFilter;
import com.welneria.graph.view.ArrowStyle;
import com.welneria.graph.view.Context2;
import com.welneria.graph.view.Figure;
import com.welneria.obf.graph.view.Graph;
import com.welneria.graph.view.Label2;
import com.zendeno.core.heapdump.ClassDump;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.core.heapdump.TreeNode2;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.graph.layout.actions.BooleanFlagAction;
import com.zendeno.frontend.graph.layout.actions.BooleanFlagOptionAction;
import com.zendeno.frontend.graph.layout.actions.GraphView;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.references.BookmarkPair;
import com.zendeno.frontend.references.ReferenceViewListener;
import com.zendeno.frontend.heapgraph.references.HighlightShortestPathAction;
import com.zendeno.frontend.heapgraph.references.PathToGcRootAction;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ReferencesView extends GraphView<SessionWindow> implements ReferenceViewListener {

  /**
   * Synchronized wrapper; updateNodeLabels copies the entries while holding this map's lock before
   * walking them.
   */
  private final Map<Node2, HeapItem> objectNodes = Collections.synchronizedMap(new HashMap<Node2, HeapItem>());
  /**
   * Only root references get nodes of their own; other references are drawn as the holder's object
   * node.
   */
  private Map<Node2, HoldingReference> referenceNodes = new HashMap<Node2, HoldingReference>();
  /**
   * Keys are heap items or root references; lookups here keep each item or root reference to a
   * single node.
   */
  private Map<Object, Node2> nodeLookup = new HashMap<Object, Node2>();
  /**
   * Label of each edge, possibly null; showReference compares these to avoid duplicate edges.
   */
  private Map<Edge, String> edgeLabels = new HashMap<Edge, String>();
  /**
   * Background of the main object's node.
   */
  private final static Color selectedObjectColor = new Color(195, 212, 240);
  private final static Color defaultNodeColor = new Color(210, 210, 210);
  /**
   * Backgrounds for root reference nodes: objectNodeColor when not allocated, allocatedNodeColor
   * when allocated.
   */
  private final static Color objectNodeColor = new Color(223, 166, 148);
  /**
   * Background for class dump nodes other than the main object.
   */
  private final static Color highlightColor = new Color(255, 228, 25);
  private final static Color allocatedNodeColor = new  Color(153,204,102);
  private ReferenceGraphView controller;
  /**
   * Main object node; reachability pruning, path highlighting and zooming are all measured from
   * it.
   */
  private Node2 rootNode;
  private ReferencesMenu menu;
  /**
   * Set by close(); the next setLoading lays the graph out again and clears it.
   */
  private boolean dirty = false;

  public ReferencesView(ReferenceGraphView controller) {
    super(controller.getDataModel(), 2);
    this.controller = controller;
    this.menu = new ReferencesMenu(this);
    addMenu(menu);
    setExpandOnClick(true);

    Graph graph = graphComponent.getGraph();
    // Every node of the reference graph shows which of its sides are expanded.
    graph.setDefaultNodeRealizer(new ExpandCollapseRenderer(graph.getDefaultNodeRealizer()));
    Figure nodeRealizer = graph.getDefaultNodeRealizer();
    // The wrapped realizer is read back here, so the taller height (for example 30 becomes 45) and
    // the grey background apply to it and to every node made later.
    nodeRealizer.setHeight(nodeRealizer.getHeight() * 1.5);
    nodeRealizer.setBackgroundColor(defaultNodeColor);
    graph.getDefaultEdgeRealizer().setTargetArrow(ArrowStyle.STANDARD);
  }

  public void clearResults() {
    relayoutGraph();
  }

  public void setEnabledState(boolean enabled) {
    // Enabled and locked are opposites: disabling the view locks it.
    setLocked(!enabled);
  }

  /** Shows a reference from the specified holder and, if necessary, adds new nodes */
  public void showReference(HoldingReference reference,HeapItem holder) {
    Graph graph = graphComponent.getGraph();

    // Add a new edge between the holder and the values referred from it
    Node2 holderNode = getOrCreateObjectNode(holder);
    if(reference != null) {
      // For a non-root reference this is the object node of the reference's own holder, so the
      // edge runs from that object to holder.
      Node2 referenceNode = getOrCreateReferenceNode(reference);
      String edgeLabel = getReferenceLabel(reference);

      // Check whether the edge already exists
      boolean arcExists = false;
      // Walks out-edges of referenceNode; an edge counts as present if it ends at holderNode with
      // an equal label, two null labels counting as equal. The same field reported twice thus
      // yields one edge, while two different fields yield two parallel edges.
      EdgeCursor ec = referenceNode.getOutEdges();
      while(ec.ok() && !arcExists) {
        Edge edge = ec.edge();
        String label = edgeLabels.get(edge);
        arcExists = edge.getTarget().equals(holderNode) && (edgeLabel == null && label == null || edgeLabel != null && edgeLabel.equals(label));
        ec.next();
      }

      if(!arcExists) {
        Edge e = graph.createEdge(referenceNode, holderNode);
        edgeLabels.put(e, edgeLabel);
      }
    } else {
      // A null reference marks holder as the main object: it becomes rootNode, gets the selection
      // colour and has both sides expanded.
      rootNode = holderNode;
      ExpandCollapseRenderer fig = (ExpandCollapseRenderer) graph.nodeRealizerOf(holderNode);
      fig.setBackgroundColor(selectedObjectColor);
      fig.setLeftExpanded(true);
      fig.setRightExpanded(true);
    }
  }

  /** Shows several references from the specified holder and, if necessary, adds new nodes */
  public void showReferences(List<HoldingReference> references, HeapItem holder) {
    // Create / retrieve the nodes and edges
    for(HoldingReference reference : references) {
      showReference(reference, holder);
    }
  }

  /** Shows a path to a GC root rooted at the specified holder, creating new nodes if necessary */
  public void showGcRootPath(TreeNode2 node, HeapItem holder) {
    // Each child carries a reference to holder; the walk climbs to that reference's holder and
    // stops at root references, so one edge is added per step of every path.
    Iterator it = node.childIterator();
    while(it.hasNext()) {
      TreeNode2 childNode = (TreeNode2)it.next();
      HoldingReference ref = (HoldingReference)childNode.getData();
      showReference(ref, holder);
      if(!ref.isRootReference()) {
        showGcRootPath(childNode, ref.getHolder());
      }
    }
  }

  /** Lays out the graph again and repaints the view */
  public void reset() {
    relayoutGraph();
    repaint();
  }

  /** Marks this view as dirty so the graph is laid out again on the next call of setLoading */
  public void close() {
    dirty = true;
  }

  public ReferenceGraphView getController() {
    return controller;
  }

  public ReferencesMenu getReferencesMenu() {
    return menu;
  }

  @Override
  public void updateItems(List<ToolItem> history) {
    super.updateItems(history);
    controller.getHeapWalker().addSummaryEntries(history);
  }

  @Override
  public void afterExport(PrintWriter pw, File file) {
    super.afterExport(pw, file);
    controller.getHeapWalker().writeSelectionHtml(pw, file);
  }

  /** Updates the selection bookmarks and the enabled states of the actions */
  @Override
  protected void updateButtons(boolean propagate) {
    // Focused node drives the action states below; the whole selection drives the bookmarks.
    Node2 focused = getSelectedElement();

    Collection selection = getSelectedElements();
    List bookmarks = new ArrayList(selection.size());
    for(Iterator it = selection.iterator();it.hasNext();) {
      Node2 n = (Node2) it.next();
      // Each node is in only one of the two maps, so one half of every pair is null.
      bookmarks.add(new BookmarkPair(objectNodes.get(n), referenceNodes.get(n)));
    }
    controller.getGraphController().updateSelection(bookmarks);

    HeapItem selectedInstance = objectNodes.get(focused);
    // Renderer, selector and highlighter need a focused object node; reset works for any focused
    // node.
    boolean enabled = selectedInstance != null && !isLocked();
    controller.getRenderer().setEnabled(enabled);
    controller.getSelector().setEnabled(enabled);
    controller.getResetAction().setEnabled(focused != null && !isLocked());
    // Short-circuit on enabled keeps getKind from being called when no object is focused.
    controller.getHighlighter().setEnabled(enabled && (selectedInstance.getKind() == ObjectKind.INSTANCE_OF_CLASS || 
        selectedInstance.getKind() == ObjectKind.OBJECT_ARRAY || selectedInstance.getKind() == ObjectKind.CONCRETE_CLASS));
  }

  @Override
  protected String getGraphName() {
    return "Heap walker - References";
  }

  @Override
  protected String getTooltipText(com.welneria.obf.graph.view.Context context) {
    return edgeLabels.get(context.firstNode());
  }

  @Override
  protected void onBackgroundDoubleClick() {
    Node2 selectedElement = getSelectedElement();
    if(selectedElement != null && !isLocked()) {
      // An isolated node runs the highlighter, a connected one the renderer, each only when that
      // action is enabled.
      if(selectedElement.getDegree() == 0) {
        if(controller.getHighlighter().isEnabled()) {
          controller.getHighlighter().actionPerformed(new ActionEvent(this, 0, null));
        }
      } else if(controller.getRenderer().isEnabled()) {
        controller.getRenderer().actionPerformed(new ActionEvent(this, 0, null));
      }
    }

  }

  @Override
  protected void applyLayoutAction(Node2 focusedNode, Collection<Node2> selectedNodes, Action action) {
    // A locked view ignores every layout action.
    if(isLocked()) return;
    HeapItem referencingItem = objectNodes.get(focusedNode);
    // Expanding and GC root search need a heap item, so they are skipped for root reference nodes.
    if(referencingItem != null) {
      if(action instanceof BooleanFlagOptionAction) {
        applyNodeAction(focusedNode, (BooleanFlagOptionAction)action, referencingItem);
      }
      else if(action instanceof PathToGcRootAction) {
        controller.getGraphController().findGcRoots(referencingItem);
      }
    }

    if(action instanceof BooleanFlagAction) {
      applyNodeFlags(focusedNode, (BooleanFlagAction)action);
    }

    // Passed even when focusedNode is null; highlightPath then only resets edge colours.
    if(action instanceof HighlightShortestPathAction) {
      highlightPath(focusedNode);
    }
  }

  private void applyNodeFlags(Node2 focusedNode, BooleanFlagAction action) {
    Graph graph = graphComponent.getGraph();
    ExpandCollapseRenderer figure = (ExpandCollapseRenderer) graph.nodeRealizerOf(focusedNode);
    // Collapsing the left side drops incoming edges and the right side drops outgoing ones.
    if(action.isLeft()) {
      figure.setLeftExpanded(false);
      clearNodeFlags(focusedNode.getInEdges());
    }

    if(action.isRight()) {
      figure.setRightExpanded(false);
      clearNodeFlags(focusedNode.getOutEdges());
    }

    // Remove all nodes which are no longer connected to the main object
    boolean[] visited = new boolean[graph.getNodeCount()];
    ComponentLabeler.labelReachable(graph, rootNode, false, visited);
    List removedNodes = new ArrayList();
    for(NodeCursor it = graph.getNodes();it.ok();it.next()) {
      Node2 n = it.node();
      if(!visited[n.getIndex()]) {
        // Data is looked up in referenceNodes first, then objectNodes, so the same value can then
        // be dropped from nodeLookup.
        Object data = referenceNodes.remove(n);
        if(data == null) {
          data = objectNodes.remove(n);
        }
        nodeLookup.remove(data);
        clearNodeFlags(n.getAllEdges());
        removedNodes.add(n);
      }
    }

    // Nodes are removed in a second loop rather than while the node cursor is still walking the
    // graph.
    for(Iterator it = removedNodes.iterator();it.hasNext();) {
      Node2 n = (Node2) it.next();
      graph.removeNode(n);
    }
    relayoutGraph();

    final boolean unchanged = graph.isExpanded(focusedNode);
    setLoading(!unchanged);
  }

  private void clearNodeFlags(EdgeCursor ec) {
    Graph graph = graphComponent.getGraph();
    while(ec.ok()) {
      Edge e = ec.edge();
      ((ExpandCollapseRenderer)graph.nodeRealizerOf(e.getSource())).setRightExpanded(false);
      ((ExpandCollapseRenderer)graph.nodeRealizerOf(e.getTarget())).setLeftExpanded(false);
      graph.removeEdge(e);
      ec.next();
    }
  }

  /** Expands the node to the left or right and requests the corresponding references */
  private void applyNodeAction(Node2 focusedNode, BooleanFlagOptionAction action, HeapItem referencingItem) {
    ExpandCollapseRenderer fig = (ExpandCollapseRenderer)graphComponent.getGraph().nodeRealizerOf(focusedNode);
    if(action.isLeft()) {
      fig.setLeftExpanded(true);
      // Left expansion asks the controller for the paths leading to this item.
      controller.getGraphController().requestPath(referencingItem);
    }

    if(action.isRight()) {
      // When the user declines at the 500 threshold, the method returns at once, so relayout and
      // setLoading are skipped too.
      if(!controller.getHeapWalker().confirmOpenReferences(referencingItem, 500)) {
        return;
      }
      fig.setRightExpanded(true);
      controller.getGraphController().findInstanceReferences(referencingItem);
    }
    relayoutGraph();
    setLoading(false);
  }

  /** Retrieves or creates a reference node */
  private Node2 getOrCreateReferenceNode(HoldingReference reference) {
    Node2 node;
    // Root references get a labelled node of their own, keyed by the reference in nodeLookup and
    // marked expanded on both sides.
    if(reference.isRootReference()) {
      node = nodeLookup.get(reference);
      if(node == null) {
        Graph graph = graphComponent.getGraph();
        node = graph.createNodeWithLabel(0.0, 0.0, getReferenceDescription(reference));
        referenceNodes.put(node, reference);
        nodeLookup.put(reference, node);
        ExpandCollapseRenderer fig = (ExpandCollapseRenderer) graph.nodeRealizerOf(node);
        if(reference.isAllocated()){
          fig.setBackgroundColor(allocatedNodeColor);
        } else {
          fig.setBackgroundColor(objectNodeColor);
        }
        expandBounds(fig);
        fig.setLeftExpanded(true);
        fig.setRightExpanded(true);
      }
    } else {
      node = getOrCreateObjectNode(reference.getHolder());
    }
    return node;
  }

  /** Returns a description for the specified reference */
  private String getReferenceDescription(HoldingReference reference) {
    SectionPanel panel = getView().getModel().getMainPanel();
    return reference.describe(panel.getClassTree(), panel.getThreadInfos()).getText();
  }

  /** Returns a (short) label for the specified reference */
  private String getReferenceLabel(HoldingReference reference) {
    if(reference.isRootReference()) {
      SectionPanel panel = getView().getModel().getMainPanel();
      return reference.describe(panel.getClassTree(), panel.getThreadInfos()).getText();
    } else {
      HeapItem holder = reference.getHolder();
      // A holder's name for the reference; null when there is no holder, which showReference
      // matches only against another null label.
      return holder != null ? holder.getReferrerName(reference) : null;
    }
  }

  // Find a node for the instance, possibly creating a new one
  private Node2 getOrCreateObjectNode(HeapItem item) {
    Node2 node = nodeLookup.get(item);
    if(node == null) {
      Graph graph = graphComponent.getGraph();
      // Label starts empty; updateNodeLabels fills it on the next relayout.
      node = graph.createNodeWithLabel(0.0, 0.0, "");
      objectNodes.put(node, item);
      nodeLookup.put(item, node);
      ExpandCollapseRenderer fig = (ExpandCollapseRenderer) graph.nodeRealizerOf(node);
      expandBounds(fig);
      // Items without live references are shown as already expanded to the right.
      if(!item.hasLiveReferences()) {
        fig.setRightExpanded(true);
      }
    }
    return node;
  }

  /** Updates the button states and then either zooms to the root element or updates the view */
  public void setLoading(boolean loading) {
    // A pending relayout from close() runs once here, and dirty is cleared so it does not repeat.
    if(dirty) {
      relayoutGraph();
      dirty = false;
    }

    Runnable r = new Runnable() {
      public void run() {
        updateButtons(false);
        // While loading, the view zooms to the main object; otherwise it just updates the view.
        if(loading) {
          zoomToElement(rootNode);
        } else {
          graphComponent.updateView();
        }
      }
    };

    // Runs inline on the event dispatch thread and is queued there from any other thread.
    if(SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }

  /** Updates the labels of all nodes using information obtained from HeapWalkerView */
  private void updateNodeLabels() {
    List l = new ArrayList();
    // Entries are copied under the map's lock, so the long label building below holds no lock.
    synchronized(objectNodes) {
      l.addAll(objectNodes.entrySet());
    }

    for(Iterator it = l.iterator();it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      Node2 node = (Node2) entry.getKey();
      Figure fig = graphComponent.getGraph().nodeRealizerOf(node);
      Label2 label = fig.getLabel();
      StringBuilder buffer = new StringBuilder();
      HeapItem item = (HeapItem) entry.getValue();
      if(item instanceof ClassDump) {
        ClassDump dump = (ClassDump)item;
        buffer.append("class ");
        buffer.append(dump.getClassDescriptor().getDisplayClassName());
        if(node != rootNode) {
          fig.setBackgroundColor(highlightColor);
        }
      } else {
        buffer.append(item.getDisplayName(getView().getModel().getMainPanel().getClassTree()));
      }

      // String items get their resolved text on a second line, with the address after the name
      // when the graph controller's option is selected. Non-strings show the address on its own
      // line under the same option.
      if(item.isString()) {
        String s = controller.getDataModel().resolveName(item);
        if(controller.getGraphController().isSelected()) {
          buffer.append(" ");
          buffer.append(controller.getHeapWalker().formatAddress(item));
        }
        buffer.append("\n");
        buffer.append(s);
      } else if(controller.getGraphController().isSelected()) {
        buffer.append("\n");
        buffer.append(controller.getHeapWalker().formatAddress(item));
      }

      // Only the main object shows sizes, for example "\n\nShallow Size: …\nRetained Size: …",
      // plus an allocation time line.
      if(node == rootNode) {
        // getDepth serves as the allocation time; zero leaves that line out.
        int allocationTime = item.getDepth();
        buffer.append("\n\n");
        buffer.append("Shallow Size: ");
        buffer.append(HeapWalkerView.formatSize(item.getShallowSize()));
        buffer.append("\nRetained Size: ");
        buffer.append(HeapWalkerView.formatSize(item.getRetainedSize()));
        buffer.append(allocationTime == 0 ? "" : "\nAllocation time: "+controller.getHeapWalker().formatDuration(allocationTime));
      }

      label.setText(buffer.toString());
      // Bounds are grown after the text is set so the figure fits the new label.
      expandBounds(fig);
    }
  }

  /** Updates the node labels, lays out the graph again and fits the viewport to the content */
  public void relayoutGraph() {
    updateNodeLabels();
    refreshLayout();
    // Viewport is zeroed before updateLayout, then set to the content bounds padded by 50 on every
    // side. Bounds (10, 20, 300, 200) thus give a viewport of (-40, -30, 400, 300).
    graphComponent.setViewport(0, 0, 0, 0);
    graphComponent.updateLayout();

    Rectangle bounds = graphComponent.getContentBounds();
    graphComponent.setViewport(
        (int)bounds.getX() - 50,
        (int)bounds.getY() - 50,
        (int)bounds.getWidth() + 100,
        (int)bounds.getHeight() + 100);
  }

  public ClassInfo getSelectedClass() {
    ClassInfo info = null;
    Node2 selectedNode = getSelectedElement();
    // Object nodes give their class descriptor, root reference nodes the class resolved from the
    // reference target, and any other selection gives null.
    HeapItem instance = objectNodes.get(selectedNode);
    if(instance != null) {
      info = instance.getClassDescriptor();
    } else {
      HoldingReference ref = referenceNodes.get(selectedNode);
      if(ref != null) {
        info = ref.resolveTarget(getView().getModel().getMainPanel().getClassTree());
      }
    }
    return info;
  }

  public void highlightPath(Node2 selectedNode) {
    Graph graph = graphComponent.getGraph();
    // Every edge is reset to black first so a previous highlight disappears.
    EdgeCursor ec = graph.getEdges().cursor();
    while(ec.ok()) {
      Edge edge = ec.edge();
      graph.edgeRealizerOf(edge).setLineColor(Color.BLACK);
      ec.next();
    }

    if(selectedNode == null || selectedNode.equals(rootNode)) {
      return; //don't highlight paths for root node
    }

    // Each edge costs 1, so the path with the fewest edges wins; a path from the selected node to
    // the root is tried first, then one from the root to the selected node.
    ArcList arcs = ShortestPaths.shortestPathWithCost(graph, selectedNode, rootNode, true, new DataFilter() {
      @Override
      public double getCost(Object element) {
        return 1.0;
      }
    });
    if(arcs.size() == 0) {
      arcs = ShortestPaths.shortestPathWithCost(graph, rootNode, selectedNode, true, new DataFilter() {
        @Override
        public double getCost(Object element) {
          return 1.0;
        }
      });
    }

    if(arcs.size() == 0) {
      try {
        // invokeAndWait returns only after the message call has run on the event thread.
        EventQueue.invokeAndWait(new Runnable() {
          public void run() {
            FrontendApplication.showMessage(getController(), "There is no directed path to or from the main object.", JOptionPane.INFORMATION_MESSAGE);
          }
        });
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    } else {
      //highlight path
      ec = arcs.cursor();
      // Only the edges of the found path are coloured red.
      while(ec.ok()) {
        Edge edge = ec.edge();
        graph.edgeRealizerOf(edge).setLineColor(Color.RED);
        ec.next();
      }
    }
  }
}
