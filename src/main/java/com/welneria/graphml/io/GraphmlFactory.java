package com.welneria.graphml.io;

import com.welneria.graph.view.Graph;
import com.welneria.graphml.io.GmlParser.ParseElement;

public class GraphmlFactory implements HandlerFactory {
    
    /**
     * The cast requires superBox to be a DefaultSizeHandler. The edge handler shares its node and
     * edge data maps.
     */
    public ParseElement wrapGraph(Graph graph, ParseElement superBox) {
        DefaultSizeHandler sizeHandler = (DefaultSizeHandler) superBox;
        return new GraphDataHandler(graph, sizeHandler.getNodeData(), sizeHandler.getEdgeData());
    }

    public ParseElement createDocument(Graph graph) {
        ElementParser document = new ElementParser();
        // The document root has exactly one child, the top-level "graph" handler.
        document.addChild("graph", (ElementParser) createGraphContent(graph, document));
        return document;
    }

    /**
     * @param graph
     * @param document
     * @return The inner graph handler which handles node, edge and interedge elements.
     */
    public ParseElement createGraphContent(Graph graph, ParseElement document) {
        GraphParser graphParser = new GraphParser(graph);
        graphParser.addChild("node", (ElementParser) createNodeHandler(graph, graphParser));
        // Passing graphParser relies on GraphParser being a DefaultSizeHandler, or the cast in
        // wrapGraph fails.
        graphParser.addChild("edge", (ElementParser)wrapGraph(graph, graphParser));
        graphParser.addChild("interedge", (ElementParser)createInterEdge(graph, graphParser));
        return graphParser;
    }

    public ParseElement createInterEdge(Graph graph, GraphParser graphParser) {
        // Inter edges share the parser's edge data, so they can refer to edges parsed in any
        // graph.
        return new InterEdgeParser(graph, graphParser.getEdgeData(), graphParser);
    }

    /**
     * @param graph
     * @param parentGraph
     * @return A nodehandler which will inspect the parent graph for a group node, if
     * the node encountered is a group node.
     */
    public ParseElement createNodeHandler(Graph graph, ParseElement parentGraph) {
        // The parent must be a GraphParser, otherwise this cast throws.
        GraphParser gp = (GraphParser) parentGraph;
        return new InnerGraphHandler(graph, gp.getNodeData(), gp, this);
    }

}
