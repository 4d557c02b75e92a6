/*
 * Extends node parsing so that a node element can become a group node with an inner graph. A
 * nested graph element creates the group node at start and routes its content to a graph content
 * handler built by the factory. Otherwise, finish may load an inner graph from graphUrl or create
 * an empty group for isGroup. In these cases the parsed realizer settings are moved onto the group
 * node's realizer, and the group node is stored in nodeMap under the element id. A gid attribute
 * adds the resulting node to a member list shared through the parent parser.
 */
package com.welneria.graphml.io;

import com.welneria.graph.view.BaseGraphNode;
import com.welneria.graph.view.Figure;
import com.welneria.graph.view.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.io.GraphLoader;
import com.welneria.obf.tree.AreaIndex;
import com.welneria.obf.tree.GroupNode;
import com.welneria.obf.tree.Padding;

import java.awt.Insets;
import java.io.IOException;
import java.util.Map;

public class InnerGraphHandler extends NodeParser {

    protected HandlerFactory factory;
    protected Node2 innerNode;
    protected GraphParser parser;
    
    public InnerGraphHandler(Graph graph, Map nodeData, GraphParser parentGraph, HandlerFactory factory) {
        super(graph, nodeData);
        this.factory = factory;
        this.parser = parentGraph;
    }
    /**
     * 
     * @see com.welneria.graphml.io.NodeParser#reset()
     */
    public void reset() {
        super.reset();
        innerNode = null;
    }
    /**
     * 
     * @see com.welneria.graphml.io.NodeParser#startElement(java.lang.String)
     */
    public void startElement(String name) {
        // Only a graph element directly inside this node element, at depth 0, creates a group;
        // without an AreaIndex for the graph, the element is passed on unchanged.
        if (depth == 0 && "graph".equals(name)) {
            AreaIndex index = AreaIndex.forGraph(graph);
            if (index != null) {
                innerNode = index.newGroupNode(graph);                
                Graph innerGraph = (Graph) index.getInnerGraph(innerNode);
                ElementParser child = (ElementParser) factory.createGraphContent(innerGraph, parser);
                // The content handler is registered in the parent parser under this node's id, as
                // well as added as a child for the graph element.
                parser.nodeParsers.put(attributes.get("id"), child);
                addChild(name, child);                
            }
        }
        super.startElement(name);
    }
    /**
     * 
     * @see com.welneria.graphml.io.NodeParser#finish()
     */
    public void finish() {
        
        String graphUrl = (String) attributes.get("graphUrl");
        // graphUrl is ignored when a nested graph element already created the group node.
        if (graphUrl != null && innerNode == null) {
            AreaIndex index = AreaIndex.forGraph(graph);
            if (index != null) {
                innerNode = graph.createNode();
                index.markAsGroup(innerNode);
                Graph innerGraph = (Graph) index.getInnerGraph(innerNode);
                try {
                    new GraphLoader().load(innerGraph, graphUrl);
                } catch (IOException e) {
                    System.err.println("Could not load inner graph " + e);
                    // Clearing innerNode lets the element fall through to the isGroup or
                    // plain-node branches below.
                    innerNode = null;
                }
            }
        }            
    
        if (innerNode != null) {
            AreaIndex ai = AreaIndex.forGraph(graph);
            // With a parsed realizer, labels are applied first, its settings are then copied onto
            // the group node's realizer, and border insets read from the graphics element are set.
            // Without one, the group node's own realizer is adopted.
            if (realizer != null) {
                applyLabels();
                redirectRealizer(innerNode, realizer);
                applyBorderInsets(graph.nodeRealizerOf(innerNode));
            } else {
                realizer = graph.nodeRealizerOf(innerNode);
                applyLabels();
            }
            nodeMap.put(attributes.get("id"), innerNode);            
        } else if (attributes.containsKey("isGroup") && ("1".equals(attributes.get("isGroup")) || getBoolean("isGroup"))) {
            AreaIndex index = AreaIndex.forGraph(graph);
            if (index != null) {
                innerNode = index.toGroupNode(index.addNode(graph));
                if (realizer != null) {
                    applyLabels();
                    redirectRealizer(innerNode, realizer);
                    applyBorderInsets(graph.nodeRealizerOf(innerNode));
                } else {
                    realizer = graph.nodeRealizerOf(innerNode);
                    applyLabels();
                }
                nodeMap.put(attributes.get("id"), innerNode);            
            } else {
                super.finish();
            }
        } else {
            super.finish();
        }

        Object gid = attributes.get("gid");
        if (gid != null) {
            // Members sharing a gid are collected in one NodeList in the parent parser's
            // edgeParsers map; the list is created on first use.
            NodeList members = (NodeList) parser.edgeParsers.get(gid);
            if (members == null) {
                members = new NodeList();
                parser.edgeParsers.put(gid, members);
            }
            members.add(getValue());
        }
    }
    /**
     * @param r
     */
    void applyBorderInsets(Figure r) {
        // A BaseGraphNode is unwrapped to its current figure before the Padding and GroupNode
        // checks.
        if (r instanceof BaseGraphNode) {
            r = ((BaseGraphNode)r).getFigure();
        }
        if (r instanceof Padding) {
            Padding gr = (Padding) r;
            Insets i = new Insets(0, 0, 0, 0);
            i.top = graphicsParser.getInt("topBorderInset");
            i.bottom = graphicsParser.getInt("bottomBorderInset");
            i.left = graphicsParser.getInt("leftBorderInset");
            i.right = graphicsParser.getInt("rightBorderInset");
            gr.setPaddingInsets(i);
        }
        
        if (r instanceof GroupNode) {
            GroupNode gr = (GroupNode) r;
            boolean b = graphicsParser.getBoolean("considerLabels");
            // considerLabels can only switch preferred sizing on here; a false value leaves the
            // figure as it was.
            if (b) {
                gr.setUsePreferredSize(b);
            }
                        
        }
    }
    /**
     * The normal node handler adds the settings to the current realizer, which plays well unless
     * a group is the target
     * @param node
     * @param r
     */
    void redirectRealizer(Node2 node, Figure r) {
        // For a BaseGraphNode, every child figure is replaced by its duplicate built from r;
        // otherwise the whole realizer is replaced.
        if (graph.nodeRealizerOf(node) instanceof BaseGraphNode) {
            BaseGraphNode g = (BaseGraphNode) graph.nodeRealizerOf(node);
            Figure oldR = g.getFigure();
            for (int i = 0; i < g.childCount(); i++) {            
                Figure ch = g.getChild(i); 
                g.setChild(i, ch.duplicate(r));
                if (ch == oldR) {
                    g.removeChild(ch);
                }
            }
        } else {
            graph.setNodeRealizer(node, graph.nodeRealizerOf(node).duplicate(r));                
        }
    }
    /**
     * 
     * @see com.welneria.graphml.io.NodeParser#getValue()
     */
    public Object getValue() {
        if (innerNode != null) {
            return innerNode;
        } else {
            return super.getValue();
        }
    }

}
