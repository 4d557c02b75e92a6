/*
 * Keeps a private copy of selected nodes of a graph, along with their group structure, in its own
 * AreaIndex over a fresh view graph. rebuild copies nodes into that copy and snapshot copies the
 * stored copy back into a given root graph. layoutAt moves the stored graph before snapshotting
 * it. copyGraph does the work in three passes: nodes (recursing into group child graphs), then
 * child lists of closed nodes, then edges whose ends were both copied.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.LayoutHook;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.graph.view.BaseModel;
import com.welneria.graph.view.OverviewNodeRealizer;
import com.welneria.graph.view.ViewContext;

import java.util.HashMap;
import java.util.Map;

public class HierarchyModel extends BaseModel
{
    /**
     * Null until the first rebuild with at least one node; isEmpty counts null as empty.
     */
    AreaIndex hierarchy;
    
    public HierarchyModel(ViewContext viewContext)
    {
        super(viewContext);
    }
    
    public boolean isEmpty()
    {
        if(hierarchy == null)
            return true;
        return hierarchy.getGraph().isEmpty();
    }

    public void rebuild(Graph ourGraph, NodeIterator nodes)
    {
        AreaIndex ourHier = AreaIndex.of(ourGraph);
        // An empty iterator leaves the existing copy untouched and fires no event.
        if(!nodes.hasNext())
            return;
        // Captured before the old copy is disposed so the event below compares the old and new
        // states.
        boolean wasEmpty = isEmpty();
        if(hierarchy != null) {
            hierarchy.getGraph().dispose();
            hierarchy.clear();
        }
        hierarchy = new AreaIndex(new com.welneria.obf.graph.view.Graph());
        // The new index shares the source's model, so the groups created during the copy come from
        // that model.
        hierarchy.setModel(ourHier.getModel());
        com.welneria.obf.graph.view.Graph hierarchyGraph = 
            (com.welneria.obf.graph.view.Graph)hierarchy.getGraph();
        copyGraph(
            ourHier, (com.welneria.obf.graph.view.Graph)ourGraph, hierarchy,
            hierarchyGraph, nodes, new HashMap());
        // Fires only when emptiness flips, e.g. the first rebuild from null with nodes gives
        // wasEmpty true and fires true to false.
        if(wasEmpty != isEmpty())
            changeSupport.firePropertyChange("empty", wasEmpty, !wasEmpty);
    }
    
    Node2 copyVertex(
        com.welneria.obf.graph.view.Graph from, Node2 node, com.welneria.obf.graph.view.Graph to)
    {
        // A layout hook, when present, takes over node creation; otherwise the node's realizer is
        // copied.
        LayoutHook lm = getLayoutHook();
        if(lm != null) {
            return lm.createNode(to, node);
        }
        return to.createNodeFromRealizer(from.nodeRealizerOf(node).copy());
    }
    
    Edge copyEdge(com.welneria.obf.graph.view.Graph from, Edge edge, com.welneria.obf.graph.view.Graph to,
        Node2 source, Node2 target)
    {
        LayoutHook lm = getLayoutHook();
        if(lm != null) {
            return lm.createEdge(to, source, target, edge);
        }
        return to.createEdgeWithRealizer(
            source, target, from.edgeRealizerOf(edge).getModel());
    }
    
    /**
     * The first AreaIndex is queried about source nodes and the third receives the new structure.
     * vertices maps old nodes to new ones and is shared across recursion, so later passes can find
     * nodes copied inside nested graphs.
     */
    private void copyGraph(
        AreaIndex hierTo, com.welneria.obf.graph.view.Graph from, AreaIndex hierFrom, com.welneria.obf.graph.view.Graph to,
        NodeIterator nodes, Map vertices)
    {
        //copy nodes first
        to.beginUpdate();
        // The iterator is walked twice, so it is rewound before each pass.
        nodes.rewind();
        while(nodes.hasNext()) {
            Node2 node = nodes.node();
            Node2 newNode = copyVertex(from, node, to);
            vertices.put(node, newNode);
            //if group copy it
            if(hierTo.isGroup(node)) {
                com.welneria.obf.graph.view.Graph childGraph = 
                    (com.welneria.obf.graph.view.Graph)hierFrom.getModel().createGroup(to);
                com.welneria.obf.graph.view.Graph oldChildGraph = (com.welneria.obf.graph.view.Graph)hierTo.getGroupGraph(node);
                hierFrom.setGroupGraph(newNode, childGraph);
                
                // Points the overview realizer at the new child graph so it shows the copied
                // contents.
                if(to.nodeRealizerOf(newNode) instanceof OverviewNodeRealizer) {
                    ((OverviewNodeRealizer)to.nodeRealizerOf(newNode)).setGraph(childGraph);
                }
                
                // Recurses over every node of the old child graph, not just the selection.
                copyGraph(hierTo, oldChildGraph, hierFrom, childGraph, oldChildGraph.nodeIterator(), vertices);
            } else if(hierTo.isClosed(node)) {
                hierFrom.markClosed(newNode);
            }
            nodes.next();
        }

        //copy group memberships
        nodes.rewind();
        while(nodes.hasNext()) {
            Node2 node = nodes.node();
            if(hierTo.isClosed(node)) {
                NodeList children = new NodeList();
                for(NodeIterator cns = hierTo.getChildren(node); cns.hasNext(); cns.next()) {
                    Object newChild = vertices.get(cns.node());
                    // Children outside the copied set are dropped from the new child list.
                    if(newChild != null)
                        children.add(newChild);
                }
                hierFrom.setChildren(children, (Node2)vertices.get(node));
            }
            nodes.next();
        }

        //copy edges
        for(EdgeCursor ec = from.edges(); ec.hasNext(); ec.next()) {
            Edge edge = ec.edge();
            Node2 s = edge.source();
            Node2 t = edge.target();
            s = (Node2)vertices.get(s);
            t = (Node2)vertices.get(t);
            //if either src or target is not in the new graph, continue.
            if(s == null || t == null)
                continue;
            Edge newEdge = copyEdge(from, edge, to, s, t);
            // Group edges are also registered in the target index, using the endpoints the source
            // index reports, mapped to their copies.
            if(hierTo.isGroupEdge(edge)) {
                hierFrom.connect(
                    newEdge, (Node2)vertices.get(hierTo.getEdgeSource(edge)), 
                    (Node2)vertices.get(hierTo.getEdgeTarget(edge)));
            }
        }
        to.endUpdate();
    }

    public NodeList layoutAt(Graph root, double deltaX, double deltaY)
    {
        if(hierarchy != null) {
            com.welneria.obf.graph.view.Graph ugraph = (com.welneria.obf.graph.view.Graph)hierarchy.getGraph();
            ugraph.moveGraphTo(deltaX, deltaY);
            return snapshot(root);
        }
        // Reached when rebuild has never stored a copy.
        throw new IllegalStateException("no HierarchyManager found");
    }
    
    public NodeList snapshot(Graph root)
    {
        AreaIndex ourHier = AreaIndex.of(root);
        if(hierarchy != null) {
            com.welneria.obf.graph.view.Graph ugraph = (com.welneria.obf.graph.view.Graph)hierarchy.getGraph();
            Map vertices = new HashMap();
            copyGraph(hierarchy, ugraph, ourHier, (com.welneria.obf.graph.view.Graph)root,
                ugraph.nodeIterator(), vertices);
            // Includes nodes copied into nested groups, because vertices collects them across
            // recursion; HashMap gives no defined order.
            return new NodeList(vertices.values().iterator());
        }
        throw new IllegalStateException("no HierarchyManager found");
    }
}
