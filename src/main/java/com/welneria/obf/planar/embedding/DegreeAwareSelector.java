/*
 * Chooses the next node to place in an ordering, allowing only nodes with no unplaced source left
 * on an incoming edge whose filter cost is 1, and among those preferring the fewest open
 * neighbours. initialize counts those incoming edges per node, and placeNode lowers the counts as
 * sources are placed. The filter is dereferenced in both, so setFilter must come before either.
 */
package com.welneria.obf.planar.embedding;

import com.welneria.model.CostFunction;
import com.welneria.model.Edge;
import com.welneria.model.EdgeCursor;
import com.welneria.model.Graph;
import com.welneria.model.Node2;
import com.welneria.model.NodeList;
import com.welneria.planarization.BaseSelector;

import java.util.ArrayList;

public class DegreeAwareSelector extends BaseSelector {
	protected CostFunction filter;
	/**
	 * Indexed by node index: the number of cost-1 edges into the node whose source is still
	 * unplaced.
	 */
	protected int[] degrees;

	public void setGraph(Graph graph) {
		super.setGraph(graph);
		degrees = new int[graph.nodeCount()];
	}

	public void setFilter(CostFunction costFilter) {
		filter = costFilter;
	}

	protected void initialize() {
		super.initialize();
		for (int i = 0; i < graph.numberOfNodes(); i++)
			degrees[i] = 0;

		// count the filtered edges entering each node
		for (EdgeCursor ec = graph.edges(); ec.valid(); ec.next()) {
			Edge e = ec.current();
			if (filter.cost(e) == 1)
				degrees[e.target().index()]++;
		}
	}

	/**
	 * Skips every node that still has such an edge and keeps all remaining nodes tied at the
	 * lowest openNeighbors value; with open counts 3, 1, 1 both nodes with 1 are kept, and if no
	 * node qualifies selectList stays empty.
	 */
	protected void collectCandidates(ArrayList currentNodes, ArrayList selectList) {
		selectList.clear();
		int sel = Integer.MAX_VALUE;
		for (int i = 0; i < currentNodes.size(); i++) {
			Node2 v = (Node2) currentNodes.get(i);
			int currentSel = openNeighbors[v.index()];
			if (degrees[v.index()] > 0)
				continue;
			if (currentSel < sel) {
				sel = currentSel;
				selectList.clear();
			}
			if (currentSel == sel) {
				selectList.add(v);
			}
		}
	}

	public void placeNode(ArrayList currentNodes, ArrayList selectList,
			ArrayList pushList, NodeList ordList) {

		Node2 v = tieBreaking ? breakTie(selectList) : (Node2) selectList
				.get(0);

		int idx = currentNodes.indexOf(v);
		if (idx >= 0) {
			currentNodes.remove(idx);
		}
		ordList.add(v);
		pushList.clear();
		placed[v.index()] = true;
		for (EdgeCursor ec = v.incidentEdges(); ec.valid(); ec.next()) {
			Edge e = ec.current();
			Node2 u = e.opposite(v);
			int nidx = u.index();
			if (!placed[nidx]) {
				// Only edges leaving v are counted down, matching initialize, which counted each
				// edge at its target.
				if (filter.cost(e) == 1 && e.source() == v)
					degrees[nidx]--;
				openNeighbors[nidx]--;
				pushList.add(u);
			}
		}
	}
}
