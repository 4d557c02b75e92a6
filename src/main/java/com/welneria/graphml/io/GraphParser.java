/*
 * After a graph element is fully parsed, hands each entry of edgeParsers to the graph's AreaIndex.
 * The entry key is looked up in the inherited nodeData to find the owner node, and the entry value
 * is a NodeList of that owner's children. nodeParsers maps a node index to the GraphParser of the
 * nested graph, and InterEdgeParser walks these maps to resolve node paths.
 */
package com.welneria.graphml.io;

import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.view.Graph;
import com.welneria.obf.tree.AreaIndex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Parses a graph
 */
public class GraphParser extends DefaultSizeHandler
{
	protected Map nodeParsers;
	protected Map edgeParsers;

	public GraphParser(Graph graph)
	{
		super(graph);
		nodeParsers = new HashMap();
		edgeParsers = new HashMap();
	}
	
	public void finish()
	{
		AreaIndex ai = AreaIndex.getAreaIndex(graph);
		// Graphs without an AreaIndex skip the child assignment entirely.
		if (ai != null)
		{
			for (Iterator it = edgeParsers.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry me = (Map.Entry)it.next();
				Node2 owner = (Node2)nodeData.get(me.getKey());
				NodeList ncl = (NodeList)me.getValue();
				// Entries with a null list are skipped.
				if (ncl != null)
					ai.assignChildren(ncl, owner);
			}
		}
	}
}
