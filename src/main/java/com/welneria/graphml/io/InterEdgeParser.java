/*
 * When its element ends, rebuilds one inter-graph edge from three attributes: sourcePath,
 * targetPath and the representative edge index. Each path is resolved to a node by walking down
 * nested GraphParsers, the representative is looked up in the parser's edgeData, and the three are
 * registered with the graph's AreaIndex. getValue returns the representative edge once
 * registration has succeeded.
 */
package com.welneria.graphml.io;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.util.Logger2;
import com.welneria.obf.graph.view.Graph;
import com.welneria.obf.tree.AreaIndex;

import java.util.Map;

/**
 * Parses an inter-graph edge
 */
public class InterEdgeParser extends ElementParser
{
	private Graph graph;
	private Map nodeMap;
	private Edge representative;
	private GraphParser parser;

	public InterEdgeParser(Graph graph, Map nodeMap, GraphParser parser)
	{
		super();
		this.graph = graph;
		this.nodeMap = nodeMap;
		this.parser = parser;
	}

	public void finish()
	{
		try
		{
			String sourcePath = (String)attributes.get("sourcePath");
			String targetPath = (String)attributes.get("targetPath");
			
			// -1 is used when the attribute is missing and is then looked up like any other index.
			int representativeIndex = getIntOr("representative", -1);
			
			if (sourcePath == null || targetPath == null)
			{
				System.out.println("Could not find source or target for " + sourcePath + " and " + targetPath);
				return;
			}
	
			AreaIndex ai = AreaIndex.getAreaIndex(graph);
			if (ai != null)
			{
				Node2 source = resolveNode(sourcePath, parser);
				Node2 target = resolveNode(targetPath, parser);
				
				// edgeData is keyed by Integer, so the index is boxed before the lookup.
				Edge re = (Edge)parser.edgeData.get(new Integer(representativeIndex));
				if (re == null)
				{
					Logger2.log(this, 2, "Did not find representative edge " + representativeIndex);
					System.out.println("Did not find representative edge " + representativeIndex);
				}
				else
				{
					ai.addInterEdge(re, source, target);
					this.representative = re;
				}
			}
		}
		catch (NumberFormatException e)
		{
			Logger2.logException(e);
		}
	}
	
	protected Node2 resolveNode(String path, GraphParser parser)
	{
		// The path is split at its first colon. The prefix is a node index in this parser and
		// selects that node's nested GraphParser, and the rest is resolved recursively. For "5:3",
		// nodeParsers.get(5) is looked up and then nodeData.get(3) in that child parser.
		int ix = path.indexOf(':');
		if (ix < 0)
		{
			Integer index = new Integer(path);
			Node2 n2 = (Node2)parser.nodeData.get(index);
			return n2;
		}
		else
		{
			String gPath = path.substring(0, ix);
			String nPath = path.substring(ix + 1);
			
			Integer index = new Integer(gPath);
			GraphParser childParser = (GraphParser)parser.nodeParsers.get(index);
			if (childParser == null)
			{
				Logger2.log(this, 2, "Did not find parser for node " + index + " in " + parser);
				// Returns null when the prefix has no nested graph parser.
				return null;
			}
			
			return resolveNode(nPath, childParser);
		}
	}

	public Object getValue()
	{
		return representative;
	}

}
