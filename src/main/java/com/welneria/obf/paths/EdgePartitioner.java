/*
 * Groups a graph's nodes by repeatedly cutting its highest-weighted edge and relabeling nodes by
 * connected component, scoring each split by modularity. In partition, WeightUpdater weights each
 * component's edges, selectNextEdge picks the cut, splitComponent gives a cut-off part the next
 * label, and modularity scores the labeling. The lists ls and candidates are indexed by label, so
 * each new label is appended to both. Cut edges are reinserted at the end and the best labeling is
 * written into labels.
 */
package com.welneria.obf.paths;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.Node;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.util.ArrayNodeMaps;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

// ////////////////////////////////////////////////////////////////////////
//
// EdgePartitioner
//
// ////////////////////////////////////////////////////////////////////////

class EdgePartitioner {
	public EdgePartitioner() {
	}

	private void restoreEdges( Graph graph, Edge[] es )
	{
		for ( int i = es.length-1; i >= 0; i-- )
			if ( !graph.contains( es[i] ) )
				graph.reInsertEdge( es[i] );
	} // restoreEdges


	private void copyEdgeLabels( Graph graph, NodeIntMap tmpLabels, NodeIntMap labels )
	{
		NodeIterator it = graph.nodes();
		while (it.ok())
		{
			Node n = it.node();
			labels.setInt( n, tmpLabels.getInt( n ) );
			it.next();
		}
	} // copyEdgeLabels


	/**
	 * Same copy as copyEdgeLabels; partition passes the working labels first, so this saves them
	 * into tmpLabels as the best labeling so far.
	 */
	private void copyEdgeLabelsBack( Graph graph, NodeIntMap tmpLabels, NodeIntMap labels )
	{
		NodeIterator it = graph.nodes();
		while (it.ok())
		{
			Node n = it.node();
			labels.setInt( n, tmpLabels.getInt( n ) );
			it.next();
		}
	} // copyEdgeLabelsBack

	/**
	 * Lists every out-edge of every listed node, so each edge is reached once, through its source.
	 */
	private static ArrayList collectEdges( List ls )
	{
		ArrayList es = new ArrayList();
		for ( ListIterator li = ls.listIterator(); li.hasNext(); )
		{
			Node n = (Node) li.next();
			Edge e = n.firstOutEdge();
			while ( e != null )
			{
				es.add( e );
				e = e.nextOutEdge();
			}
		}
		return es;
	} // collectEdges


	private void resetWeights( List l, EdgeMap weights )
	{
		for ( ListIterator li = l.listIterator(); li.hasNext(); )
		{
			Edge e = (Edge) li.next();
			weights.setDouble( e, 0.0 );
		}
	} // resetWeights


	/**
	 * Shallow copy: partition lets splitComponent iterate this copy while splitComponent deletes
	 * moved nodes from the original list in ls.
	 */
	private ArrayList copyList( ArrayList ls )
	{
		ArrayList ms = new ArrayList();
		for ( ListIterator li = ls.listIterator(); li.hasNext(); )
			ms.add( li.next() );
		return ms;
	} // copyList


	/**
	 * Builds cnt node lists, list k holding the nodes labeled k, so labels must lie in 0..cnt-1;
	 * with one component the labels are not read.
	 */
	private List partitionEdges( Graph graph, NodeIntMap labels, int cnt )
	{
		List ls = new ArrayList();
		for ( int i = 0; i < cnt; i++ )
		{
			ArrayList l = new ArrayList();
			ls.add( l );
		} // for i
		NodeIterator it = graph.nodes();
		if ( cnt == 1 )
		{
			while ( it.ok() )
			{
				Node n = it.node();
				ArrayList al = (ArrayList) ls.get( 0 );
				al.add( n );
				it.next();
			} // while it.ok()
		}
		else
		{
			while ( it.ok() )
			{
				Node n = it.node();
				ArrayList al = (ArrayList) ls.get( labels.getInt( n ) );
				al.add( n );
				it.next();
			} // while it.ok()
		}
		return ls;
	} // partitionEdges


	/**
	 * Counts edges between labels in ss and returns the sum of ss[i][i]/m minus the sum of
	 * rowSum(i)*colSum(i)/m², m being the length of es. Since es is the full snapshot, cut edges
	 * still count. Undirected edges are counted both ways and the diagonal halved, so an edge
	 * inside a label counts once. Example, directed, m=3, two edges inside label 0 and one from 0
	 * to 1: one=2, two=3*2+0*1=6, result 2/3-6/9=0.
	 */
	private double modularity( Edge[] es, NodeIntMap labels, int cnt, boolean directed )
	{
		double[][] ss = new double[cnt][cnt];
		int i;
		if ( directed )
		{
			for ( i = es.length-1; i >= 0; i-- )
			{
				int a = labels.getInt( es[i].source() );
				int b = labels.getInt( es[i].target() );
				ss[a][b]++;
			} // for i
		}
		else
		{
			for ( i = es.length-1; i >= 0; i-- )
			{
				int a = labels.getInt( es[i].source() );
				int b = labels.getInt( es[i].target() );
				ss[a][b]++;
				ss[b][a]++;
			} // for i
			for ( i = cnt-1; i >= 0; i-- )
				ss[i][i] /= 2;
		}
		double one = 0;
		double two = 0;
		for ( i = cnt-1; i >= 0; i-- )
		{
			one += ss[i][i];
			double a = 0;
			double b = 0;
			for ( int j = cnt-1; j >= 0; j-- )
			{
				a += ss[i][j];
				b += ss[j][i];
			}
			two += a*b;
		} // for i
		return one/es.length - two/(es.length*es.length);
	} // modularity


	/**
	 * Marks nodes reachable from the list's first node; if any listed node is unmarked, all
	 * unmarked ones get the new label, move to a new list appended to lsp at that index, and leave
	 * their old list, and label+1 is returned. One cut adds at most one component, so one split
	 * per call suffices; otherwise label comes back unchanged.
	 */
	private int splitComponent( Graph graph, List ls, NodeIntMap labels, List lsp, int label, boolean directed )
	{
		boolean[] marks = new boolean[graph.numberOfNodes()];
		Node s = (Node) ls.get( 0 );
		ComponentLabeler.markReachable( graph, s, false, marks );
		for ( ListIterator li = ls.listIterator(); li.hasNext(); )
		{
			Node n = (Node) li.next();
			if ( !marks[n.index()]	)
			{
				ArrayList l = new ArrayList();
				ArrayList ol = (ArrayList) lsp.get( labels.getInt( (Node) ls.get( 0 ) ) );
				for ( ListIterator li2 = ls.listIterator(); li2.hasNext(); )
				{
					Node nn = (Node) li2.next();
					if ( !marks[nn.index()] )
					{
						labels.setInt( nn, label );
						l.add( nn );
						int index = ol.indexOf( nn );
						if ( index >= 0 ) ol.remove( index );
					}
				}
				lsp.add( l );
				return label+1;
			} // if !marks[n.index()]
		} // for li
		return label;
	} // splitComponent


	/**
	 * Keeps the first edge with the strictly largest weight; an empty list yields weight -1 and no
	 * edge.
	 */
	private Candidate maxWeightEdge( List es, EdgeMap weights )
	{
		double w = -Double.MAX_VALUE;
		Candidate c = new Candidate();
		c.weight = -1;
		for ( ListIterator li = es.listIterator(); li.hasNext(); )
		{
			Edge e = (Edge) li.next();
			if ( weights.getDouble( e ) > w )
			{
				w = weights.getDouble( e );
				c.weight = weights.getDouble( e );
				c.edge = e;
			}
		} // for li
		return c;
	} // maxWeightEdge


	/**
	 * With label -1 only the existing candidates are compared. Otherwise updates holds the freshly
	 * weighted edges of the component last cut: if it did not split, the best of them replaces
	 * candidate[label]; if it split, the best edge whose source keeps label goes there and the
	 * best of the rest is appended for the new label. The edge of the highest-weighted candidate
	 * is returned, the first on ties.
	 */
	private Edge selectNextEdge( List candidates, List updates, EdgeMap weights, NodeIntMap labels, boolean incremental, int label )
	{
		Edge e = null;
		if ( label != -1 )
		{
			if ( !incremental )	// Reset candidate edge for ls.get( label ).
			{
				double w = -Double.MAX_VALUE;
				Candidate candidate = new Candidate();
				candidate.weight = -1;
				for ( ListIterator li2 = updates.listIterator(); li2.hasNext(); )
				{
					Edge edge = (Edge) li2.next();
					if ( weights.getDouble( edge ) > w )
					{
						w = weights.getDouble( edge );
						candidate.weight = w;
						candidate.edge = edge;
					}
				} // for li2
				candidates.set( label, candidate );
			}
			else
			{	// Set new edge for ls.get( label ).
				double w1 = -Double.MAX_VALUE;
				double w2 = -Double.MAX_VALUE;
				Candidate candidate1 = new Candidate();
				Candidate candidate2 = new Candidate();
				candidate1.weight = -1;
				candidate2.weight = -1;
				for ( ListIterator li2 = updates.listIterator(); li2.hasNext(); )
				{
					Edge edge = (Edge) li2.next();
					if ( labels.getInt( edge.source() ) == label )
					{
						if ( weights.getDouble( edge ) > w1 )
						{
							w1 = weights.getDouble( edge );
							candidate1.edge = edge;
							candidate1.weight = w1;
						}
					} // if labels.getInt( edge.source() ) == label
					else if ( weights.getDouble( edge ) > w2 )
					{
						w2 = weights.getDouble( edge );
						candidate2.edge = edge;
						candidate2.weight = w2;
					}
				} // for li2
				candidates.set( label, candidate1 );
				candidates.add( candidate2 );
			}
		} // if label != -1
		double w = -Double.MAX_VALUE;
		for ( ListIterator li = candidates.listIterator(); li.hasNext(); )
		{
			Candidate c = (Candidate) li.next();
			if ( c.weight > w )
			{
				w = c.weight;
				e = c.edge;
			}
		} // for li
		return e;
	} // selectNextEdge


	/**
	 * Select a partition that maximizes the modularity of the graph. This is
	 * the fraction of edges within a partition minus the expected number of
	 * edges, were edges placed randomly among partitions.
	 * @param graph A graph.
	 * @param labels Map of vertexs to labels.
	 */
	protected int partition( Graph graph, NodeIntMap labels, double bias[],
			int minPartitions, int maxPartitions, boolean directed, CostFunction costs )
	{
		// Find the connected components of the graph.
		if ( graph.numberOfEdges() == 0 ) // If no edges, each node in its own component.
			return ComponentLabeler.connectedComponents( graph, labels );

		// Full edge snapshot: modularity is measured on it, and it restores the cut edges at the
		// end.
		Edge[] es = graph.getEdgeArray();
		int cnt = ComponentLabeler.connectedComponents( graph, labels );
		List ls = partitionEdges( graph, labels, cnt );

		List candidates = new ArrayList();
		double bestCost = -Double.MAX_VALUE;
		// Best labeling so far, by node; bestLabels is its label count and stays 0 until some
		// labeling qualifies.
		NodeIntMap tmpLabels = ArrayNodeMaps.createIndexNodeMap( new int[graph.numberOfNodes()] );
		int bestLabels = 0;
		int startLabel = -1;
		// The starting components qualify only if there are at least minPartitions of them;
		// maxPartitions is not checked here.
		if ( cnt >= minPartitions )
		{
			bestCost = modularity( es, labels, cnt, directed );
			copyEdgeLabelsBack( graph, labels, tmpLabels );
			bestLabels = cnt;
		}

		EdgeMap weights = graph.createEdgeMap();
		ArrayList allEdges = null;
		Edge ue = null;
		boolean incremental = false;
		// Afterwards allEdges holds only the last component's edges; the first selectNextEdge call
		// passes label -1, so they are ignored.
		for ( ListIterator li = ls.listIterator(); li.hasNext(); )
		{	// Compute the vector of most-connected edges for each component.
			ArrayList component = (ArrayList) li.next();
			allEdges = collectEdges( component );
			if ( costs == null )
			{
				WeightUpdater.computeWeights( graph, component, allEdges, weights, directed );
			}
			else
			{
				WeightUpdater.computeCostWeights( graph, component, allEdges, weights, directed, costs );
			}
			Candidate res = maxWeightEdge( allEdges, weights );
			candidates.add( res );
		} // for li
		do {	// Remove the most-connected edge and recalculate the modularity of the graph.           
			ue = selectNextEdge( candidates, allEdges, weights, labels, incremental, startLabel );
			graph.removeEdge( ue );
			// The source's label is read before splitComponent relabels anything, so it names the
			// component the cut edge lay in.
			startLabel = labels.getInt( ue.source() );
			ArrayList component = copyList( (ArrayList) ls.get( startLabel ) );
			int newCnt = splitComponent( graph, component, labels, ls, cnt, directed );
			// A larger count means the cut split the component; the next selectNextEdge call then
			// divides the refreshed weights between old and new label.
			if ( newCnt > cnt )
			{	// Are there now more components in the graph?
				incremental = true;
				if ( newCnt >= minPartitions && newCnt <= maxPartitions ) {
					double mod = modularity( es, labels, newCnt, directed );
					if ( mod > bestCost )
					{
						bestCost = mod;
						bestLabels = newCnt;
						copyEdgeLabelsBack( graph, labels, tmpLabels );
					} // if mod > bestCost
				}
				cnt = newCnt;
			}
			else
			{
				incremental = false;
			}
			// The copy predates the split, so these edges cover both halves; their zeroed and
			// recomputed weights become the updates for the next pick.
			allEdges = collectEdges( component );
			resetWeights( allEdges, weights );
			if ( costs == null )
			{
				WeightUpdater.computeWeights( graph, component, allEdges, weights, directed );
			}
			else
			{
				WeightUpdater.computeCostWeights( graph, component, allEdges, weights, directed, costs );
			}
		} // do
		while ( cnt < maxPartitions && graph.numberOfEdges() != 0 );
		// Undo the cuts, then replace labels with the best labeling; the returned count is its
		// number of labels.
		restoreEdges( graph, es );
		copyEdgeLabels( graph, tmpLabels, labels );
		graph.disposeEdgeMap( weights );
		return bestLabels;
	} // partition

	private static class Candidate
	{
		double weight;
		Edge edge;
	} // class Candidate
} // class EdgePartitioner
