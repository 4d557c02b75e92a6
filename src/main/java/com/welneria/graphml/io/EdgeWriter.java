/*
 * Handles an edge during writing. When the edge's graph has an AreaIndex and the edge is an inter
 * edge, it writes the edge id and records an EdgeEndpoints entry with both endpoint paths in the
 * shared GraphWriter. Every edge, inter edge or not, is then passed on to the next writer if one
 * is set.
 */
package com.welneria.graphml.io;

import com.welneria.graph.view.Graph;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.tree.AreaIndex;

import java.io.IOException;

/**
 * Writes the id of an inter edge and records its endpoints.
 */
public class EdgeWriter implements ElementWriter {
	
	private ElementWriter nextWriter;

	private GraphWriter dataSource;

	public EdgeWriter(ElementWriter nextWriter, GraphWriter dataSource) {
		this.nextWriter = nextWriter;
		this.dataSource = dataSource;
	}

	public void write(Object data, XmlWriter output) throws IOException {
		Edge edge = (Edge) data;
		Graph graph = (Graph) edge.getGraph();
		AreaIndex ai = AreaIndex.forGraph(graph);
		if (ai != null && ai.isInterEdge(edge)) {
			String source2 = dataSource.getNodePath(graph, ai.getSourceNode(edge), ai);
			String destination = dataSource.getNodePath(graph, ai.getTargetNode(edge), ai);
			int id = edge.getId();
			EdgeEndpoints ep = new EdgeEndpoints(source2, destination, id);            
			output.writeInt("id", id);
			dataSource.getInterEdges().add(ep);
		}
		if (nextWriter != null) {
			nextWriter.write(data, output);
		}		
	}

}
