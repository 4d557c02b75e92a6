/*
 * Adds node content for grouped graphs after the parent writer has run. A node with an inner graph
 * has it written as a nested graph element by a writer obtained from the WriterSource. A group
 * without an inner graph is written as isGroup 1. A node whose group node has no inner graph gets
 * that group's id as gid, matching the gid attribute that InnerGraphHandler collects.
 */
package com.welneria.graphml.io;

import com.welneria.graph.view.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.tree.AreaIndex;

import java.io.IOException;

/**
 * Writes the inner graph and group information of a node.
 *
 */
public class NodeWriter implements ElementWriter {


	
	private GraphWriter dataSource;
	private ElementWriter parentWriter;
	private WriterSource graphWriter;

	public NodeWriter(GraphWriter dataSource, WriterSource graphWriter) {
		this(null, dataSource, graphWriter);
	}

	public NodeWriter(ElementWriter parentWriter, GraphWriter dataSource, WriterSource graphWriter) {
		this.dataSource = dataSource;
		this.graphWriter = graphWriter;
		this.parentWriter = parentWriter;
	}
	
	public void write(Object data, XmlWriter output) throws IOException {
		if (parentWriter != null) {
			parentWriter.write(data, output);
		}
		
		Node2 node = (Node2) data;
		AreaIndex ai = AreaIndex.forGraph( (Graph) node.getGraph());
		if (ai != null) {
			if (ai.hasInnerGraph(node)) {
				Graph subGraph = (Graph) ai.getInnerGraph(node);
				output.startElement("graph");
				graphWriter.createGraphWriter(null).write(subGraph, output);
				output.endElement();
			} else if (ai.isGroup(node)) {
				output.writeBoolean("isGroup", true);
			}
			Node2 groupNode = ai.getGroupNode(node);
			if (groupNode != null && ! ai.hasInnerGraph(groupNode)) {
				output.writeInt("gid", groupNode.getId());
			}
		}
	}

}
