/*
 * Writes one graph. It writes a "hierarchic" flag when the graph has an AreaIndex, passes the
 * graph to nodeWriter, and then writes each collected inter-edge in its own "interedge" section
 * through edgeWriter. interEdges is cleared at the start of every write, so entries must be added
 * after that point, for example while nodeWriter runs, to be written in the same call. getNodePath
 * builds the colon-separated paths that InterEdgeParser.resolveNode splits apart again.
 */
package com.welneria.graphml.io;

import com.welneria.obf.graph.base.BaseGraph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.view.Graph;
import com.welneria.obf.tree.AreaIndex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes a group of nodes and edges, associated with one Graph
 */
public class GraphWriter implements ElementWriter
{
	private GraphWriter parent;
	private ElementWriter edgeWriter;
	private ElementWriter nodeWriter;
	private List interEdges;

	public GraphWriter(GraphWriter parent)
	{
		// With both writers null, write outputs only the hierarchic flag.
		this(null, null, parent);
	}

	public GraphWriter(ElementWriter nw, ElementWriter ew, GraphWriter parent)
	{
		super();
		this.parent = parent;
		nodeWriter = nw;
		edgeWriter = ew;
		interEdges = new ArrayList(20);
	}

	public void write(Object obj, XmlWriter writer) throws IOException
	{
		// Clearing first stops entries from an earlier write being written again.
		interEdges.clear();

		Graph graph = (Graph)obj;

		AreaIndex areaIndex = AreaIndex.getAreaIndex(graph);
		if (areaIndex != null)
			writer.writeInt("hierarchic", 1);

		if (nodeWriter != null)
			nodeWriter.write(graph, writer);

		if (edgeWriter != null)
		{
			for (Iterator it = interEdges.iterator(); it.hasNext();)
			{
				writer.startElement("interedge");
				// Each entry must be an EdgeEndpoints; the edgeWriter decides which of its fields
				// are written.
				EdgeEndpoints ee = (EdgeEndpoints)it.next();
				edgeWriter.write(ee, writer);
				writer.endElement();
			}
		}
	}

	public ElementWriter getEdgeWriter()
	{
		return edgeWriter;
	}

	public void setEdgeWriter(ElementWriter edgeWriter)
	{
		this.edgeWriter = edgeWriter;
	}

	/**
	 * @return Returns the interEdges.
	 */
	public List getInterEdges()
	{
		// Returns the live list, so callers add inter-edges to it directly.
		return interEdges;
	}

	/**
	 * Builds the path of node indices, separated by ':', from the top graph down to the given node.
	 */
	public String getNodePath(BaseGraph top, Node2 n, AreaIndex ai)
	{
		BaseGraph graph = n.getOwnerGraph();

		// For example, node 3 in a graph whose group node has index 5 in top gives "5:3"; the loop
		// climbs through getParentGraph until it reaches top, so n must lie at or below top.
		String path = Integer.toString(n.getIndex());

		while (graph != top)
		{
			Node2 groupNode = ai.getGroupNode(graph);
			int index = groupNode.getIndex();
			path = Integer.toString(index) + ":" + path;

			graph = ai.getParentGraph(graph);
		}

		return path;
	}

	public ElementWriter getNodeWriter()
	{
		return nodeWriter;
	}

	public void setNodeWriter(ElementWriter nodeWriter)
	{
		this.nodeWriter = nodeWriter;
	}
}
