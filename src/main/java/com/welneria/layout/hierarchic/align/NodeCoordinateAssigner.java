/*
 * Computes horizontal node positions for a layered graph by running a block-alignment placement
 * four times and combining the four results. assignCoordinates fills per-node layer data and marks
 * conflicting edges once. Each pass then resets the block arrays, aligns nodes with median
 * neighbours, places blocks and applies class shifts into one row of candidateX. Between passes,
 * flipPositions mirrors every layer and finishAlignment reverses every edge, and negation maps
 * mirrored rows back. balanceAlignments merges the rows, and the shared arrays are allocated by
 * initFields and released by reset.
 */
package com.welneria.layout.hierarchic.align;

import com.welneria.obf.graph.base.CostFunction;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.Graph;
import com.welneria.obf.graph.base.ListCell;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;
import com.welneria.obf.graph.base.NodeIterator;
import com.welneria.obf.graph.base.NodeList;
import com.welneria.obf.graph.base.NodeList2;
import com.welneria.obf.graph.geom.Point3;
import com.welneria.obf.graph.layout.EdgeGeometry;
import com.welneria.layout.orient.GraphModel;
import com.welneria.obf.graph.util.ArrayNodeMaps;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Assigns x coordinates to the nodes of a layered graph. Four block alignments are computed,
 * each with a different orientation of layers and edges, and every node is finally placed at
 * the average of its two middle candidate positions.
 */
public class NodeCoordinateAssigner extends AbstractLayerer {
	/**
	 * Position of each node within its layer, indexed by node id; rebuilt whenever the layers are
	 * mirrored.
	 */
	private int[] indexInChain;
	/**
	 * Id of the node to the left in the same layer, or -1 for the first node.
	 */
	private int[] predecessor;
	/**
	 * Id of the node to the right in the same layer, or -1 for the last node.
	 */
	private int[] successor;
	/**
	 * Indexed by edge id; a true entry keeps that edge from ever joining two nodes into a block.
	 */
	private boolean[] conflicted;
	/**
	 * Id of the topmost node of the block each node belongs to.
	 */
	private int[] root;
	/**
	 * Next node in the block's cyclic chain; the lowest node points back to the root, and a lone
	 * node points to itself.
	 */
	private int[] align;
	/**
	 * Four rows, one per pass, each indexed by node id.
	 */
	private double[][] candidateX;  // 2d array
	/**
	 * Shift for the class whose sink is the index; Double.MAX_VALUE means no shift was found.
	 */
	private double[] sinkShift;
	/**
	 * Representative of the class of blocks that were placed against each other.
	 */
	private int[] sink;
	/**
	 * Marks nodes whose blocks have already been visited while computing class shifts.
	 */
	private boolean[] placed;
	/**
	 * x of the edge end offset at the lower node of an alignment; subtracted when stepping down a
	 * block.
	 */
	private double[] delta;
	/**
	 * x of the edge start offset at the upper node of an alignment; added when stepping down a
	 * block.
	 */
	private double[] width;

	private double[] nodeSize;
	/**
	 * Required gap between a node and its right neighbour.
	 */
	private double[] spacing;

	protected void assignCoordinates(final NodeList[] nodeOrder, final CostFunction maxX) {
		final GraphModel model = this.model;
		this.initLayering(model, nodeOrder);
		this.initFields(model, nodeOrder);
		// Conflicts are marked once, from the initial order, and hold for all four passes because
		// they are keyed by edge id.
		markConflictEdges(
			nodeOrder,
			ArrayNodeMaps.fromArray(this.conflicted),
			this.dummies,
			this.indexInChain);
		// four passes; between them the layer order is flipped and the edges are reversed
		this.initRoots(model, this.candidateX[0]);
		this.alignMedians(model, nodeOrder);
		this.computeCoordinates(model, this.candidateX[0], nodeOrder);
		this.flipPositions(nodeOrder);
		this.initRoots(model, this.candidateX[1]);
		this.alignMedians(model, nodeOrder);
		this.computeCoordinates(model, this.candidateX[1], nodeOrder);
		this.flipPositions(nodeOrder);
		// Pass 1 ran on mirrored layers, so its positions are negated to bring them back into the
		// unmirrored direction.
		this.negate(this.candidateX[1]);
		// Reversing all edges makes passes 2 and 3 align each node with neighbours on the other
		// side.
		this.finishAlignment(nodeOrder);
		this.initRoots(model, this.candidateX[2]);
		this.alignMedians(model, nodeOrder);
		this.computeCoordinates(model, this.candidateX[2], nodeOrder);
		this.flipPositions(nodeOrder);
		this.initRoots(model, this.candidateX[3]);
		this.alignMedians(model, nodeOrder);
		this.computeCoordinates(model, this.candidateX[3], nodeOrder);
		this.flipPositions(nodeOrder);
		this.negate(this.candidateX[3]);
		this.finishAlignment(nodeOrder);
		this.balanceAlignments(model);
	}

	void negate(final double[] nodesX) {
		for (int i = 0; i < nodesX.length; i++) { nodesX[i] = -nodesX[i]; }
	}

	/**
	 * Reverses every layer in place, then rebuilds the chain arrays and the edge order at each
	 * node so that median selection and left-to-right scans see the mirrored layout.
	 */
	void flipPositions(final NodeList[] nodeOrder) {
		for (int i = 0; i < nodeOrder.length; i++) {
			nodeOrder[i].reverse();
		}
		// rebuild the chains for the reversed order and reverse the edge order at each node
		for (int i = 0; i < nodeOrder.length; i++) {
			int ind = 0;
			Node2 pred = null;
			final NodeIterator nodes = nodeOrder[i].nodeIterator();
			while (nodes.hasNext()) {
				final Node2 n = nodes.node();
				final int id = n.id();
				this.indexInChain[id] = ind++;
				this.predecessor[id] = pred != null ? pred.id() : -1;
				this.successor[id] = -1;
				if (pred != null) {
					this.successor[pred.id()] = id;
					// Example: a,b,c reversed to c,b,a gives spacing[c] = old spacing[b], the b–c
					// gap, and spacing[b] = old spacing[a], the a–b gap, so each entry still holds
					// the gap to the right neighbour.
					this.spacing[pred.id()] = this.spacing[id];
				}
				pred = n;
				int k = n.inDegree();
				if (k > 1) {
					final Edge last = n.lastIn();
					Edge e = n.firstIn();
					// k edges need k−1 moves; e is advanced before current is moved so the walk
					// continues along the list as it was.
					for (; k > 1; k--) {
						final Edge current = e;
						e = e.nextIn();
						model.insertBetween(current, current.nextOut(), last, 1, 0);
					}
				}
				int outK = n.outDegree();
				if (outK > 1) {
					final Edge last = n.lastOut();
					Edge e = n.firstOut();
					for (; outK > 1; outK--) {
						final Edge current = e;
						e = e.nextOut();
						model.insertBetween(current, last, current.nextIn(), 0, 1);
					}
				}
				nodes.next();
			}
		}
		// mirror the x component of the edge start and end offsets
		for (EdgeCursor edges = model.edgeCursor(); edges.hasNext(); ) {
			final Edge e = edges.edge();
			final Point3 oldStart = model.getEdgeStartOffset(e);
			// Port offsets are mirrored with the layers so edge geometry read in alignMedians
			// matches the flipped positions.
			model.setEdgeStartOffset(e, new Point3(-oldStart.x(), oldStart.y()));
			final Point3 oldEnd = model.getEdgeEndOffset(e);
			model.setEdgeEndOffset(e, new Point3(-oldEnd.x(), oldEnd.y()));
			edges.advance();
		}
	}

	/**
	 * Reverses every edge, refills nodeOrder from a NodeList2 built over it, and re-sorts the
	 * model by two AlignmentOrder keys over indexInChain.
	 */
	void finishAlignment(final NodeList[] nodeOrder) {
		for (EdgeCursor edges = model.edgeCursor(); edges.hasNext(); ) {
			final Edge e = edges.edge();
			model.reverseEdge(e);
			final Point3 a = model.getEdgeStartOffset(e);
			final Point3 b = model.getEdgeEndOffset(e);
			// Start and end are swapped because reversal exchanges the edge's ends, so each offset
			// stays with the node it belonged to.
			model.setEdgeEndOffset(e, a);
			model.setEdgeStartOffset(e, b);
			edges.advance();
		}
		final NodeList2 temp = new NodeList2(nodeOrder);
		for (int i = 0; i < nodeOrder.length; i++) {
			nodeOrder[i] = (NodeList) temp.next();
		}
		final AlignmentOrder order4 = new AlignmentOrder(this.indexInChain, (byte) 6);
		final AlignmentOrder order5 = new AlignmentOrder(this.indexInChain, (byte) 5);
		model.sortBy(order4, order5);
	}

	/**
	 * Allocates the per-node and per-edge arrays and records each node's position in its layer,
	 * its neighbours, its size and the spacing to its successor.
	 */
	protected void initFields(final Graph graph, final NodeList[] nodeOrder) {
		final int nodeCount = graph.nodeCount();
		final int edgeCount = graph.edgeCount();
		this.indexInChain = new int[nodeCount];
		this.predecessor = new int[nodeCount];
		this.successor = new int[nodeCount];
		this.root = new int[nodeCount];
		this.align = new int[nodeCount];
		this.sink = new int[nodeCount];
		this.nodeSize = new double[nodeCount];
		this.spacing = new double[nodeCount];
		this.candidateX = new double[4][nodeCount];
		this.sinkShift = new double[nodeCount];
		this.delta = new double[nodeCount];
		this.width = new double[nodeCount];
		this.placed = new boolean[nodeCount];
		// Indexed by edge id, so edge ids must lie below edgeCount.
		this.conflicted = new boolean[edgeCount];

		for (int i = 0; i < nodeOrder.length; i++) {
			int ind = 0;
			Node2 pred = null;
			final NodeIterator nodes = nodeOrder[i].nodeIterator();
			while (nodes.hasNext()) {
				final Node2 n = nodes.node();
				final int id = n.id();
				this.indexInChain[id] = ind++;
				this.predecessor[id] = pred != null ? pred.id() : -1;
				this.successor[id] = -1;
				if (pred != null) {
					this.successor[pred.id()] = id;
					// The gap is stored on the left node of each adjacent pair; the last node of a
					// layer keeps 0.
					this.spacing[pred.id()] = this.computeSpacing(pred);
				}
				this.nodeSize[id] = this.model.getNodeSize(n);
				pred = n;
				nodes.next();
			}
		}
		// The sort reads indexInChain, so it must follow the loop that fills it.
		graph.sortBy(
			new NodeOrders.IndexOrder(this.indexInChain, true),
			new NodeOrders.IndexOrder(this.indexInChain, false));
	}

	/**
	 * Makes every node a one-node block that is its own sink, with MAX_VALUE marking unset
	 * position and shift; needed before each pass because the other steps mutate these arrays.
	 */
	protected void initRoots(final Graph graph, final double[] Xs) {
		for (final NodeIterator nodes = graph.nodes(); nodes.hasNext(); ) {
			final Node2 node = nodes.node();
			final int nid = node.id();
			this.root[nid] = nid;
			this.align[nid] = nid;
			Xs[nid] = Double.MAX_VALUE;
			this.sink[nid] = nid;
			this.sinkShift[nid] = Double.MAX_VALUE;
			this.placed[nid] = false;
			this.width[nid] = this.delta[nid] = 0;
			nodes.next();
		}
	}

	/**
	 * For layers 2 to L−2, splits each layer at nodes whose single incoming edge joins two
	 * dummies, and marks edges of the nodes in each piece that reach outside the index range [k0,
	 * kr] bounded by the neighbouring dummy edges' other ends; an edge reaching exactly kr is not
	 * marked.
	 */
	public static void markConflictEdges(final NodeList[] nodeOrder,
										 final EdgeMap conflicts,
										 final NodeIntMap dummies,
										 final int[] indexInLayer) {
		final int L = nodeOrder.length;
		for (int i = 2; i < L - 1; i++) {
			int k0 = -1;
			int l = 0;
			int k = 0;
			// trails behind the scan and visits the nodes whose edges are checked
			final NodeIterator pending = nodeOrder[i].nodeIterator();
			final NodeIterator nodes = nodeOrder[i].nodeIterator();
			while (nodes.hasNext()) {
				final Node2 toplv = nodes.node();
				Node2 vrt = null;
				int kc = 0;
				if (toplv.inDegree() == 1) {
					vrt = toplv.firstIn().otherEnd();
					if (dummies.get(vrt) != null && dummies.get(toplv) != null) {
						kc = 1;
					}
				}
				// The last node closes the final piece; kr is then the previous layer's size,
				// beyond every index there.
				if (k == nodeOrder[i].size() - 1 || kc != 0) {
					final int kr = kc != 0 ? indexInLayer[vrt.id()] : nodeOrder[i - 1].size();
					for (; l <= k; l++) {
						final Node2 n = pending.node();
						for (final EdgeCursor edges = n.edgeCursor(); edges.hasNext(); edges
							.advance()) {
							final Edge e = edges.edge();
							final Node2 other = e.otherEnd();
							final int W = indexInLayer[other.id()];
							if (W < k0 || W > kr) {
								conflicts.setBool(e, true);
							}
						}
						pending.next();
					}
					// The right bound of this piece becomes the left bound of the next.
					k0 = kr;
				}
				k++;
				nodes.next();
			}
		}
	}

	/**
	 * Aligns each node with one of its median upper neighbours, unless the connecting edge is
	 * marked as conflicting or the alignment would cross an earlier one in the same layer.
	 */
	public void alignMedians(final GraphModel model, final NodeList[] m) {
		for (int i = 1; i < m.length; i++) {
			int k0 = -1;
			for (ListCell cell = m[i].first(); cell != null; cell = cell.next()) {
				final Node2 v = (Node2) cell.element();
				final int vid = v.id();
				final int d = v.inDegree();
				if (d == 0) {
					continue;
				}
				// left median position
				final int ml = (int) Math.floor((d + 1.0) / 2);
				// right median position
				final int mu = (int) Math.ceil((d + 1.0) / 2);
				int k = 1;
				Edge e = v.firstIn();
				// Advances e to the ml-th incoming edge, counting from 1.
				for (; k < ml; e = e.nextIn(), k++) {
					;
				}
				for (boolean biased = false; k <= mu && !biased; e = e.nextIn(), k++) {
					final EdgeGeometry edgeGeometry = this.model.getEdgeGeometry(e);
					final Node2 u = e.otherEnd();
					final int uid = u.id();
					// align[vid] == vid means v has not been aligned yet; requiring k0 below the
					// upper node's index keeps alignments in one layer moving rightwards so they
					// never cross.
					if (this.align[vid] == v.id() && !this.conflicted[e.id()]
						&& k0 < this.indexInChain[uid]) {
						k0 = this.indexInChain[uid];
						this.align[uid] = v.id();
						// v joins u's block, and pointing align[v] at the root closes the cycle.
						this.root[vid] = this.root[uid];
						this.align[vid] = this.root[vid];
						biased = true;
						// These offsets let placeBlock shift v so that the edge's start on u and
						// its end on v share an x.
						this.width[uid] = edgeGeometry.start().x();
						this.delta[vid] = edgeGeometry.end().x();
					}
				}
			}
		}
	}

	/**
	 * Places block roots layer by layer from the last list, then computes shifts from the first
	 * node of each layer, then adds each node's class shift.
	 */
	protected void computeCoordinates(final GraphModel model, final double[] Xs,
									  final NodeList[] m) {
		for (int i = m.length - 1; i >= 0; i--) {
			for (ListCell cell = m[i].first(); cell != null; cell = cell.next()) {
				final int vid = ((Node2) cell.element()).id();
				// MAX_VALUE means the root is still unplaced; placeBlock may already have placed
				// it while placing a block to the right.
				if (this.root[vid] == vid && Xs[vid] == Double.MAX_VALUE) {
					this.placeBlock(vid, Xs);
				}
			}
		}
		// compute the class shifts starting at the first node of each layer
		for (int i = 0; i < m.length; i++) {
			if (m[i].nodeIterator().hasNext()) {
				final int vid = m[i].nodeIterator().node().id();
				if (this.sink[this.root[vid]] == vid && !this.placed[vid]) {
					this.placed[vid] = true;
					this.computeShifts(vid, Xs);
				}
			}
		}
		// apply the class shifts
		for (final NodeIterator nodes = model.nodes(); nodes.hasNext(); ) {
			final int vid = nodes.node().id();
			final double shift = this.sinkShift[this.sink[this.root[vid]]];
			if (shift < Double.MAX_VALUE) {
				Xs[vid] += shift;
			}
			nodes.next();
		}
	}

	/**
	 * An explicit stack of BlockFrame replaces recursion: each frame walks its block's cycle and,
	 * on meeting a left neighbour in an unplaced block, pushes that block and resumes at state 3
	 * afterwards.
	 */
	private void placeBlock(final int start, final double[] roots) {
		final ArrayList<BlockFrame> stack = new ArrayList<>(50);
		stack.add(new BlockFrame(start));
		while (!stack.isEmpty()) {
			final BlockFrame frame = stack.get(stack.size() - 1);
			switch (frame.state) {
				case 0:
					frame.state = 1;
					// Provisional value; the first constraint from a left neighbour replaces it.
					roots[frame.start] = 0.0;
					frame.shift = 0;
					frame.first = true;
					frame.cursor = frame.start;
					// falls through
				case 1:
					// shift accumulates width minus delta, so it holds the cursor's x offset from
					// the root.
					if (frame.cursor != frame.start) { frame.shift -= this.delta[frame.cursor]; }
					// A node at index 0 has no left neighbour and adds no constraint.
					if (this.indexInChain[frame.cursor] > 0) {
						frame.state = 2;
						// falls through
					} else {
						frame.state = 4;
						continue; // state = 4
					}
				case 2:
					frame.pred = this.predecessor[frame.cursor];
					frame.predRoot = this.root[frame.pred];
					if (roots[frame.predRoot] == Double.MAX_VALUE) {
						stack.add(new BlockFrame(frame.predRoot));
						frame.state = 3;
						continue;
					} else {
						frame.state = 3;
						// falls through
					}
				case 3:
					final int r = frame.predRoot;
					final int v = frame.start;
					final int u = frame.pred;
					// The first block met on the left decides the class this block belongs to.
					if (this.sink[v] == v) {
						this.sink[v] = this.sink[r];
					}
					// Only blocks in the same class constrain directly; gaps between classes are
					// closed by computeShifts.
					if (this.sink[v] == this.sink[r]) {
						// Example: roots[u] = 10, sizes 20 and 30, spacing 5, shift 0 gives 10 +
						// 25 + 5 = 40.
						final double shifted = roots[u] + 0.5 * (this.nodeSize[u] + this.nodeSize[frame.cursor])
							+ this.spacing[u] - frame.shift;
						if (frame.first) {
							roots[v] = shifted;
							frame.first = false;
						} else {
							roots[v] = Math.max(roots[v], shifted);
						}
					}
					frame.state = 4;
					// falls through
				case 4:
					frame.shift += this.width[frame.cursor];
					frame.cursor = this.align[frame.cursor];
					if (frame.cursor == frame.start) {
						frame.state = 5;
						// falls to 5
					} else {
						frame.state = 1;
						continue;
					}
				case 5:
					final int stop = frame.start;
					double s = 0;
					// Writes the final root x to every block member using the same offsets, so
					// members line up under their aligned edges.
					for (int i = stop; ; ) {
						if (i != stop) {
							s -= this.delta[i];
						}
						roots[i] = roots[stop] + s;
						s += this.width[i];
						i = this.align[i];
						if (i == stop) {
							break;
						}
					}
					frame.state = -1;
					// falls through
				default:
					stack.remove(stack.size() - 1);
			}
		}
	}

	/**
	 * One pending block placement: the root, the state to resume in, the current member, its
	 * accumulated offset, whether a constraint was applied yet, and the left neighbour and its
	 * root.
	 */
	static private final class BlockFrame {

		final int start;
		byte state; // 0: init, 1: loop, 2: compute, 3: update, 4: iterate, 5: reverse
		int cursor;
		double shift;
		boolean first;
		int pred;
		int predRoot;

		BlockFrame(final int start) {
			this.start = start;
		}
	}

	/**
	 * Visits the blocks of one class from rv; each member with a right neighbour in another class
	 * lowers this class's shift to the free gap plus that class's shift, and neighbours in the
	 * same class have their blocks queued.
	 */
	private void computeShifts(final int rv, final double[] Xs) {
		final ArrayList<BlockWalker> tasks = new ArrayList<>();
		tasks.add(new BlockWalker(rv));
		while (tasks.size() > 0) {
			final BlockWalker walker = tasks.get(tasks.size() - 1);
			final int v = walker.current;
			final int stop = walker.origin;
			walker.current = this.align[v];
			final boolean loop = walker.current != stop;
			// The walker is popped once its cycle returns to the origin, but the current member is
			// still processed.
			if (!loop) {
				tasks.remove(tasks.size() - 1);
			}
			final int u = this.successor[v];
			if (u >= 0) {
				final int rv2 = this.sink[this.root[u]];
				if (rv2 != this.sink[stop]) {
					// Example: Xs[u] = 100, Xs[v] = 40, spacing 5, sizes 20 and 30 give a gap of
					// 30; with a neighbour shift of 10 the candidate is 40.
					final double delta = Xs[u] - Xs[v] - this.spacing[v] - 0.5
						* (this.nodeSize[v] + this.nodeSize[u]);
					final double b = this.sinkShift[rv2];
					this.sinkShift[this.sink[stop]] = Math.min(this.sinkShift[this.sink[stop]],
						b == Double.MAX_VALUE ? delta : delta + b);
				} else {
					final int id = this.root[u];
					// Marking before queueing keeps a block from being walked twice.
					if (!this.placed[id]) {
						this.placed[id] = true;
						tasks.add(new BlockWalker(id));
					}
				}
			}
		}
	}

	/**
	 * Cursor over one block's cycle: origin is the root and current the next member to visit.
	 */
	private static class BlockWalker {
		final int origin;
		int current;

		BlockWalker(final int origin) {
			this.origin = origin;
			current = origin;
		}
	}

	/**
	 * new X positions are set to the median x position of the four alignments.
	 */
	protected void balanceAlignments(final GraphModel model) {
		final double[] median = new double[4];
		final double[] means = new double[4];
		for (NodeIterator nodes = model.nodes(); nodes.hasNext(); ) {
			final int nid = nodes.node().id();
			means[0] += this.candidateX[0][nid];
			means[1] += this.candidateX[1][nid];
			means[2] += this.candidateX[2][nid];
			means[3] += this.candidateX[3][nid];
			nodes.next();
		}
		means[0] /= model.getNodeCount();
		means[1] /= model.getNodeCount();
		means[2] /= model.getNodeCount();
		means[3] /= model.getNodeCount();
		// each candidate is centred on its alignment's mean; the two middle values are averaged
		for (NodeIterator nodes = model.nodes(); nodes.hasNext(); ) {
			final Node2 node = nodes.node();
			final int vid = node.id();
			final Point3 p = model.getCenter(node);
			median[0] = this.candidateX[0][vid] - means[0];
			median[1] = this.candidateX[1][vid] - means[1];
			median[2] = this.candidateX[2][vid] - means[2];
			median[3] = this.candidateX[3][vid] - means[3];
			// Example: centred values −4, 2, 6 and 10 give (2 + 6) / 2 = 4.
			Arrays.sort(median);
			final double val = ((median[1] + median[2]) / 2.0);
			// Only x changes; the layer's y is kept.
			model.setNodeCenter(node, new Point3(val, p.y()));
			nodes.next();
		}
	}

	/**
	 * Drops every array so initFields must run again before the next assignment.
	 */
	protected void reset() {
		super.reset();
		this.indexInChain = null;
		this.predecessor = null;
		this.nodeSize = null;
		this.spacing = null;
		this.successor = null;
		this.conflicted = null;
		this.root = null;
		this.align = null;
		this.candidateX = null;
		this.sinkShift = null;
		this.sink = null;
		this.placed = null;
		this.width = null;
		this.delta = null;
	}
}
