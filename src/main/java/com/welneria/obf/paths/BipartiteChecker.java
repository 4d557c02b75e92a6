package com.welneria.obf.paths;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;

public class BipartiteChecker {

	public static boolean isBipartite(Graph graph) {
		// The map is borrowed from the graph and is returned to it after the check.
		NodeIntMap colors = graph.allocNodeIntMap();
		boolean r = checkBipartite(graph, colors);
		graph.freeNodeIntMap(colors);
		return r;
	}

	/**
	 * Utility for coloring the nodes of an undirected graph so that
	 * all adjacent nodes have a different color. Used to detect if
	 * a graph is bipartite, that is, if its node structure is consistent
	 * with having two types of nodes.
	 *
	 * <p>Implemented with a depth-first search visitor to traverse the graph
	 * in a depth-first manner.</p>
	 *
	 * @param graph  the graph to be visited.
	 * @param colors map from nodes to colors (allocated by caller)
	 *               that will be used to hold colors assigned to nodes.
	 * @return whether graph is bipartite
	 */
	public static boolean checkBipartite(Graph graph, NodeIntMap colors) {
		ColoringVisitor coloringVisitor = new ColoringVisitor(colors);
		coloringVisitor.run(graph);
		return coloringVisitor.bipartite;
	}

	public static final Object RED = "RED";
	public static final Object BLUE = "BLUE";

	static class ColoringVisitor extends DfsVisitor {
		NodeIntMap colors;
		boolean bipartite = true;

		ColoringVisitor(NodeIntMap colors) { this.colors = colors; }

		public void visitNode(Node2 node, int visitNumber) {
			// Each newly reached root of the search is coloured RED. Since colours only ever
			// alternate along edges, every component is checked on its own.
			if (colors.get(node) == null) colors.set(node, RED);
		}

		public void visitEdge(Edge edge, Node2 previous, boolean isTree) {
			Node2 next = edge.opposite(previous);
			if (colors.get(next) == null) {
				// An uncoloured endpoint takes the colour opposite to its neighbour. Colours are
				// compared by reference, which works because RED and BLUE are single shared
				// constants.
				colors.set(next, (colors.get(previous) == RED) ? BLUE : RED);
			}
			else {
				// Two adjacent nodes with the same colour mean an odd cycle. The flag is only ever
				// cleared here and is never set back to true.
				if (colors.get(previous) == colors.get(next)) bipartite = false;
			}
		}
	}
}
