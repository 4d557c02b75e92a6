/*
 * Places the ends of edges along the four sides of each node in a layered drawing. A first pass
 * records each node's layer and position and, through the sink, gives each port edge whose source
 * is a layered node a helper node. A second pass, for nodes of the accepted kinds, orders the
 * outgoing and then the incoming edges, ranks them, files them into side segments of the node
 * rectangle and spreads them by gap and margin. Last, each split edge takes its sides and end
 * offsets from its helper's edges and is restored. The per-edge mode and order arrays are handed
 * to the comparators and written during the second pass.
 */
package com.welneria.layout.sifting;

import com.welneria.layout.orient.BendFactory;
import com.welneria.layout.orient.GraphModel;
import com.welneria.model.Edge;
import com.welneria.model.ListCell;
import com.welneria.model.Node2;
import com.welneria.model.NodeIterator;
import com.welneria.model.NodeList2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SequenceLayouter implements SequenceRouting {
	
      	/**
      	 * Must be set before sequenceEdges runs, which calls prepare on it first.
      	 */
      	private Graph layoutGraph;
	/**
	 * Asked per node for a port group whose segments join the spacing; must be set before
	 * sequenceEdges runs.
	 */
	private PortRouter sequenceConfig;
	/**
	 * Fallback bias for nodes without metrics; the outer margin on a side equals the bias times
	 * the gap between ends, so 0.5 gives half a gap.
	 */
	private double ratio = 0.5;

	void setLayoutGraph(Graph graph) {
		layoutGraph = graph;
	}
	
	void setSequenceConfig(PortRouter config) {
		this.sequenceConfig = config;
	}
        
        
	public void sequenceEdges(GraphModel graph, BlockGraph layers, Analysis layout, RegisterSink sink) {
		layoutGraph.prepare();
		//first insert a helper node for every port edge leaving a node
		List createdNodes = new ArrayList(64);
		// Half of this sum is the room reserved for helper nodes in the index arrays and in
		// sideEdges.
		int totalSlots = 0;
		for (NodeIterator nit = graph.nodes(); nit.hasNext(); nit.advance())
			totalSlots += layout.getNodePortData(nit.current()).edgeCount();
		int [] nodeLayers = new int[graph.nodeCount() + totalSlots / 2];
		int [] nodePositions = new int[graph.nodeCount() + totalSlots / 2];
		int baseIndex = graph.nodeCount();
		// Indexed by helper index minus baseIndex, which relies on new nodes taking the indices
		// right after the existing ones.
		Edge [] sideEdges = new Edge[totalSlots / 2];
		// Sizes the scratch edge array, so it must reach the largest in- or out-degree of any node
		// whose edges are later copied into it; it never drops below 2.
		int maxRank = 2;
		for (int ii = 0; ii < layers.size(); ++ii) {
			Layer layer = layers.layerAt(ii);
			int pos = 0;
			for (ListCell cell = layer.getNodes().first(); cell != null; cell = cell.next()) {
				Node2 curr = (Node2)cell.value();
				nodeLayers[curr.index()] = ii;
				nodePositions[curr.index()] = pos;
				ElementStyle emptyNode = layout.getNodePortData(curr);
				if (emptyNode.edgeCount() > 0)
					for (ListCell edge = emptyNode.firstEdge(); edge != null; edge = edge.next()) {
						Edge curr_edge = (Edge)edge.value();
						if (curr_edge.source() != curr)
							continue;
						Node2 newNode = graph.createNode();
						EdgeFlags info = layout.getEdgePortData(curr_edge);
						createdNodes.add(newNode);
						// Head-side edges name the helper first in both assign calls and track the
						// target's out-degree; the others name it second and track the target's
						// in-degree.
						if (info.isHeadSide()) {
							sink.assignPort(newNode, curr, curr_edge, false, true);
							sink.assignEndPort(newNode, curr_edge.target(), curr_edge, false, true);
							maxRank = Math.max(maxRank, curr_edge.target().outDegree());
						} else {
							sink.assignEndPort(curr, newNode, curr_edge, true, false);
							sink.assignPort(curr_edge.target(), newNode, curr_edge, true, false);
							maxRank = Math.max(maxRank, curr_edge.target().inDegree());
						}
						maxRank = Math.max(2, maxRank);
						// Helpers belong to no layer: position -1 and layer -(ii + 1), so a helper
						// made in layer 0 gets -1 and one made in layer 3 gets -4, never 0.
						nodePositions[newNode.index()] = -1;
						nodeLayers[newNode.index()] = -(ii + 1);
						sideEdges[newNode.index() - baseIndex] = curr_edge;
					}
				++pos;
				maxRank = Math.max(maxRank, Math.max(curr.outDegree(), curr.inDegree()));
			}
		}
		// Allocated after helper creation, so edges added through the sink also get slots.
		byte[] predecessorMode = new byte[graph.edgeCount()];
		byte[] successorMode = new byte[graph.edgeCount()];
		int [] predecessorOrder = new int[graph.edgeCount()];
		int [] successorOrder = new int[graph.edgeCount()];
		// Both comparator sets receive the same layer, position, mode and order arrays and differ
		// only in the two trailing byte arguments.
		SequenceComparators compare = SequenceComparators.createFromModel(graph, layers, layout, nodeLayers, 
				nodePositions, predecessorMode, predecessorOrder, successorMode, successorOrder,
				(byte) 1, (byte)0);
		Comparator sidewaysIn = compare.sideways(true), sidewaysOut = compare.sideways(false);
		Comparator inForward = compare.forward(true), outForward = compare.forward(false);
		SequenceComparators compade = SequenceComparators.create(nodeLayers, 
				nodePositions, predecessorMode, predecessorOrder, successorMode, successorOrder,
				(byte) 3,
                                (byte) 3);
		Comparator inCompade = compade.forward(true), outCompade = compade.forward(false);
		Edge [] edges = new Edge[maxRank];
            
		// horde is the working list of the current node's edges; jail keeps spare cells dropped
		// from it, so later nodes reuse them before any new cell is requested.
		NodeList2 horde = new NodeList2();
		NodeList2 jail = new NodeList2();
		for (int ii = 0; ii < layers.size(); ++ii) { //again use layering from top to bottom
			Layer layer = layers.layerAt(ii);
			for (ListCell cell = layer.getNodes().first(); cell != null; cell = cell.next()) {
				Node2 curr = (Node2)cell.value();
				PortGroup group = null;
				if (sequenceConfig.hasGroup(curr)) {
					group = sequenceConfig.getOrCreateGroup(graph, curr);
				}
				byte mode = layout.getNodePortData(curr).getKind();
				if (mode != 0 && mode != 12 && mode != 13) { //only these node kinds get their edge ends distributed
					continue;
				}
				// Each side index from 0 to 3 has segments A, B and C; outgoing ends use the B
				// segment of side 0, with the A segment of side 1 and the C segment of side 3
				// beside it.
				PortCoordinates inSide = new PortCoordinates(graph.getNodeRect(curr));
				SegmentCoordinates top = inSide.segmentB(0), topLeft = inSide.segmentA(1),
					topRight = inSide.segmentC(3);
				//sort the outgoing edges
				int count = 0;
				for (Edge edge = curr.firstOut(); edge != null; edge = edge.nextOut())
					edges[count++] = edge;
				if (count > 0) {
					// Arrays.sort on objects is stable, so the forward order decides and ties keep
					// the sideways order from the first sort.
					Arrays.sort(edges, 0, count, sidewaysOut);
					Arrays.sort(edges, 0, count, outForward);
					ListCell cursor = horde.first();
					for (int jj = 0; jj < count; ++jj) {
						if (cursor == null) {
							if (jail.isEmpty())
								cursor = horde.newCell(null);
							else {
								cursor = jail.first();
								jail.remove(cursor);
								horde.addLast(cursor);
							}
						}
						cursor.setValue(edges[jj]);
						cursor = cursor.next();
					}
					// Cells beyond this node's edge count are parked in jail; with 5 cells and 3
					// edges, the last 2 move there.
					while (cursor != null) {
						ListCell next = cursor.next();
						horde.remove(cursor);
						jail.addLast(cursor);
						cursor = next;
					}
					// Ranking runs before the segment split, so the list order here becomes the
					// order of ends within each segment.
					sortSegment(horde, inCompade, successorMode, successorOrder);
					assignSides(sink, horde, inCompade, successorMode, successorOrder, false);
					//separate edges into segments
					ListCell c = horde.first();
					for (int jj = 0; c != null; c = c.next(), ++jj) {
						Edge edge = (Edge)c.value();
						BendFactory port = layout.getEdgePortData(edge).getPort();
						// Edges with no port, a fixed port or a blocked head share the middle
						// segment and mode 0; up ports get mode 1 and down ports -1, and inline
						// ports get a mode but join no segment.
						if (port == null || port.isFixed() || port.isHeadBlocked()) {
							if (port == null || !port.isInline())
								top.addLast(edge);
							successorMode[edge.index()] = 0;
						} else if (port.isUp()) {
							if (!port.isInline())
								topLeft.addLast(edge);
							successorMode[edge.index()] = 1;
						} else if (port.isDown()) {
							if (!port.isInline())
								topRight.addFirst(edge);
							successorMode[edge.index()] = -1;
						}
						// Ranks start at 1 so that 0 keeps meaning unranked in sortSegment.
						successorOrder[edge.index()] = jj + 1;
					}
				}
				// Incoming ends use the B segment of side 2; up ports go to the C segment of side
				// 1, down ports to the A segment of side 3.
				SegmentCoordinates bottom = inSide.segmentB(2), bottomRight = inSide.segmentC(1),
					bottomLeft = inSide.segmentA(3);
				count = 0;
				//now do the same with the incoming edges
				for (Edge edge = curr.firstIn(); edge != null; edge = edge.nextIn())
					edges[count++] = edge;
				if (count > 0) {
					Arrays.sort(edges, 0, count, sidewaysIn);
					Arrays.sort(edges, 0, count, inForward);
					ListCell cursor = horde.first();
					for (int jj = 0; jj < count; ++jj) {
						if (cursor == null) {
							if (jail.isEmpty())
								cursor = horde.newCell(null);
							else {
								cursor = jail.first();
								jail.remove(cursor);
								horde.addLast(cursor);
							}
						}
						cursor.setValue(edges[jj]);
						cursor = cursor.next();
					}
					while (cursor != null) {
						ListCell next = cursor.next();
						horde.remove(cursor);
						jail.addLast(cursor);
						cursor = next;
					}
					sortSegment(horde, outCompade, predecessorMode, predecessorOrder);
					assignSides(sink, horde, outCompade, predecessorMode, predecessorOrder, true);
					//separate edges into segments
					ListCell c = horde.first();
					for (int jj = 0; c != null; c = c.next(), ++jj) {
						Edge edge = (Edge)c.value();
						BendFactory port = layout.getEdgePortData(edge).getPortConstraint();
						if (port == null || port.isFixed() || port.isTailBlocked()) {
							if (port == null || !port.isInline())
								bottom.addFirst(edge);
							predecessorMode[edge.index()] = 0;
						} else if (port.isUp()) {
							if (!port.isInline())
								bottomRight.addLast(edge);
							predecessorMode[edge.index()] = 1;
						} else if (port.isDown()) {
							if (!port.isInline())
								bottomLeft.addFirst(edge);
							predecessorMode[edge.index()] = -1;
						}
						predecessorOrder[edge.index()] = jj + 1;
						++jj;
					}
				}
				//distribute the edge ends along each of the four sides
				for (int jj = 0; jj < 4; ++jj) {
					SegmentCoordinates segA = inSide.segmentA(jj), segB = inSide.segmentB(jj),
						segC = inSide.segmentC(jj);
					double offset = inSide.segmentOffset(jj);
					// Counts every end placed on this side, the port group's segments included; a
					// side with no ends is skipped.
					int nodeCount = segA.size() + segB.size() + segC.size();
					SegmentCoordinates nodeA = null, nodeB = null, nodeC = null;
					if (group != null) {
						nodeA = group.outNode(jj);
						nodeB = group.inNode(jj);
						nodeC = group.nodeAt(jj);
						nodeCount += nodeA.size() + nodeB.size() + nodeC.size();
					}
					if (nodeCount > 0) {
						// With offset 100, five ends and bias 0.5, the margin is 0.5 * 100 / 5 =
						// 10 and the gap (100 - 20) / 4 = 20, so 10 + 4 * 20 + 10 fills the 100.
						double edgeLength = computeEdgeWeight(graph, layout, curr, jj, offset, nodeCount);
						double totalOffset = computeSpacing(graph, layout, curr, jj, offset, nodeCount, edgeLength);
						segA.setOffset(totalOffset);
						segB.setOffset(totalOffset);
						segC.setOffset(totalOffset);
						// Spans pass along a chain, nodeA to nodeB to segA and nodeC to segC, so
						// each takes edgeLength.
						if (group != null) {
							nodeA.setOffset(totalOffset);
							nodeA.setSpan(edgeLength);
							nodeB.setOffset(totalOffset);
							nodeB.setSpan(nodeA.span());
							segA.setSpan(nodeB.span());
							nodeC.setOffset(totalOffset);
							nodeC.setSpan(edgeLength);
							segC.setSpan(nodeC.span());
						} else {
							segA.setSpan(edgeLength);
							segC.setSpan(edgeLength);
						}
						adjustPorts(graph, segA, curr);
						// segB takes segA's span only after segA's ports are set.
						segB.setSpan(segA.span());
						adjustPorts(graph, segB, curr);
						adjustPorts(graph, segC, curr);
					}
				}
			}
		}
		//now rewire edges
		for (int ii = 0; ii < createdNodes.size(); ++ii) {
			Node2 curr = (Node2)createdNodes.get(ii);
			Edge sliced = sideEdges[curr.index() - baseIndex];
			// The split edge stays detached while its sides and offsets change and is restored at
			// the end of this iteration.
			graph.detachEdge(sliced);
			EdgeFlags info = layout.getEdgePortData(sliced);
			if (curr.inDegree() > 0) {
				// A helper with in-edges supplies end offsets from them; otherwise its out-edges
				// supply start offsets.
				Edge start = curr.firstIn(), end = curr.lastIn();
				EdgeFlags sInfo = layout.getEdgePortData(start), eInfo = layout.getEdgePortData(end);
				// If the first in-edge does not come from the split edge's source, first and last
				// swap roles.
				if (start.source() == sliced.source()) {
					if (sInfo.getPort() != info.getPortConstraint())
						info = sink.reassignSide(sliced, true, sInfo.getPort());
					if (eInfo.getPort() != info.getPort())
						sink.reassignSide(sliced, false, eInfo.getPort());
					graph.setEdgeStartOffset(sliced, graph.getEdgeEndOffset(start));
					graph.setEdgeEndOffset(sliced, graph.getEdgeEndOffset(end));
				} else { //swap
					if (eInfo.getPort() != info.getPortConstraint())
						info = sink.reassignSide(sliced, true, eInfo.getPort());
					if (sInfo.getPort() != info.getPort())
						sink.reassignSide(sliced, false, sInfo.getPort());
					graph.setEdgeStartOffset(sliced, graph.getEdgeEndOffset(end));
					graph.setEdgeEndOffset(sliced, graph.getEdgeEndOffset(start));
				}
			} else {
				Edge start = curr.firstOut(), end = curr.lastOut();
				EdgeFlags sInfo = layout.getEdgePortData(start), eInfo = layout.getEdgePortData(end);
				if (start.target() == sliced.source()) {
					if (sInfo.getPortConstraint() != info.getPortConstraint())
						info = sink.reassignSide(sliced, true, sInfo.getPortConstraint());
					if (eInfo.getPortConstraint() != info.getPort())
						sink.reassignSide(sliced, false, eInfo.getPortConstraint());
					graph.setEdgeStartOffset(sliced, graph.getEdgeStartOffset(start));
					graph.setEdgeEndOffset(sliced, graph.getEdgeStartOffset(end));
				} else { //swap
					if (eInfo.getPortConstraint() != info.getPortConstraint())
						info = sink.reassignSide(sliced, true, eInfo.getPortConstraint());
					if (sInfo.getPortConstraint() != info.getPort())
						sink.reassignSide(sliced, false, sInfo.getPortConstraint());
					graph.setEdgeStartOffset(sliced, graph.getEdgeStartOffset(end));
					graph.setEdgeEndOffset(sliced, graph.getEdgeStartOffset(start));
				}
			}
			graph.restoreEdge(sliced);
		}
		// A separate loop, so every split edge is restored before any helper is finished.
		for (int ii = 0; ii < createdNodes.size(); ++ii) {
			Node2 curr = (Node2)createdNodes.get(ii);
			graph.finishNode(curr);
		}
	}

	protected double computeEdgeWeight(GraphModel graph, Analysis layout, Node2 curr, int side, 
			double offset, int nodeCount) {
		// With zero or one end the margin is half the side, centering a single end; computeSpacing
		// then returns 0.
		if (nodeCount <= 1)
			return offset * 0.5;
		double bias = queryRatio(graph, layout, curr, side, offset, nodeCount);
		if (bias == Double.POSITIVE_INFINITY)
			return offset * 0.5;
		// The margin equals bias times the gap offset / (nodeCount - 1 + 2 * bias); with offset
		// 90, four ends and bias 1, the gap is 90 / 5 = 18 and the margin is 18 as well.
		return bias * (offset / (nodeCount - 1 + 2 * bias));
	}
	
	protected double computeSpacing(GraphModel graph, Analysis layout, Node2 curr, int side,  
			double offset, int nodeCount, double edgeLength) {
		if (nodeCount <= 1)
			return 0;
		// What remains after both margins is shared by nodeCount - 1 equal gaps.
		return (offset - 2 * edgeLength) / (nodeCount - 1);
	}

	protected double queryRatio(GraphModel graph, Analysis layout, Node2 curr, int side, 
			double offset, int nodeCount) {
		ElementMetrics metrics = layout.getNodePortData(curr).getMetrics();
		// Per-node metrics override the ratio field, side by side.
		return metrics != null ? metrics.ratioAt(side) : ratio;
	}
	
	private static final void adjustPorts(GraphModel graph, SegmentCoordinates segment, Node2 curr) {
		if (segment.size() > 0)
			for (ListCell them = segment.edges().first(); them != null; them = them.next()) {
				Edge edge = (Edge)them.value();
				double total = segment.value();
				double ortho = 0;
				// The node's own end gets the offset: the start if the node is the source,
				// otherwise the end.
				if (edge.source() == curr)
					graph.setEdgeStartOffset(edge, segment.pointAt(total, ortho));
				else
					graph.setEdgeEndOffset(edge, segment.pointAt(total, ortho));
			}
	}
        
        /**
         * Maps a single side flag (1, 2, 4 or 8) to a side index.
         * @param childCode the code to convert
         * @param noMatch the value returned for any other code
         * @return the side index, or noMatch
         */
        static final int mapSideCode(byte childCode, int noMatch) {
            switch (childCode) {
                case (byte) 0x1:
                    return 0;
                case (byte) 0x2:
                    return 2;
                case (byte) 0x4:
                    return 1;
                case (byte) 0x8:
                    return 3;
                default:
                    return noMatch;
            }
        }
        
    /**
	 * Maps the side code of a BendFactory to a side index.
	 * @param bend any BendFactory, may be null
         * @param noMatch the value returned for null or an unmatched code
	 * @return the side index, or noMatch
	 */
	static final int sideCodeOf(BendFactory bend, int noMatch) {
		return (bend == null) ? noMatch : mapSideCode(bend.getSideCode(), noMatch);
        }

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}
        
        private void sortSegment( 
                NodeList2 edges,
                Comparator order,
                byte [] bends, 
                int [] ranks) {
            if (edges.size()<= 1)
                return; //nothing to do
            ListCell start = edges.first();
            byte currSide;
            // Sections are the side values -1, 0 and 1; each round resumes after the side just
            // handled, so a side value of 1 or more ends the loop.
            for (byte section = -1; section <= 1; section = (byte) (currSide + 1)) { //continue after the side just handled
                //find the first edge of this side or a later one
                ListCell end;
				for (end = start; 
                    end != null && bends[((Edge) end.value()).index()] < section;
                    end = end.next());
                if (end == null)
                    return; //nothing left to process
                currSide = bends[((Edge) end.value()).index()];
                // A ranked edge only resets start, so the next round scans on from it with section
                // currSide + 1.
                if (ranks[((Edge) end.value()).index()] > 0)
                    start = end; //edge is already ranked, skip it
                else { //run of unranked edges starts here
                    ListCell anchor = end;
                    ListCell stop;
                    int total = 1;
                    //move past the unranked run
					for (stop = anchor.next(); stop != null
                        && bends[((Edge) stop.value()).index()] == currSide && 
							ranks[((Edge) stop.value()).index()] == 0; 
							stop = stop.next(), ++total);
                    // A run that reaches the list end has no ranked edges after it and stays as it
                    // is.
                    if (stop == null)
                        return; //nothing left
                    if (bends[((Edge) stop.value()).index()] != currSide) {
                        start = stop;
                        continue; //no ranked edge on this side
					}
					for (start = stop.next(); start != null
							&& bends[((Edge) start.value()).index()] == currSide
							&& ranks[((Edge) start.value()).index()] > 0; start = start.next())
							;
					//stop is the first ranked edge, start lies behind the ranked run
                    while (total > 0) {
                        --total; //count as done
                        //find the insertion point with the lowest balance of smaller and larger edges
                        int stressCursor = 0;
                        ListCell worstMove = stop;
						int worstStress = 0;
                        Edge them = (Edge)anchor.value();
                        for (ListCell cursor = stop; cursor != start; cursor = cursor.next()) {
							int check = order.compare((Edge) cursor.value(), them);
                            if (check < 0) {
                                --stressCursor;
                                if (stressCursor < worstStress) {
                                    worstStress = stressCursor;
                                    worstMove = cursor.next();
                                }
							} else if (check > 0)
                                ++stressCursor;
                        }
						//found the spot to move it
						ListCell next = anchor.next();
						if (worstMove != next) { //not already at best place
							edges.remove(anchor);
							if (worstMove == null)
								edges.addLast(anchor);
							else
								edges.insertBefore(anchor, worstMove);
						}
                        anchor = next;
                        // The next unranked edge searches from where this one landed, so the run
                        // keeps its relative order.
                        stop = worstMove;
                    }
                }
            }
        }
        
		private void assignSides(
			RegisterSink sink,
			NodeList2 edges,
			Comparator order,
			byte [] bends, 
			int [] ranks,
			boolean predecessor) {
		if (edges.size() <= 1)
			return;
		//count the leading edges marked with -2
		ListCell divider = edges.first();
		int b = 0;
		// b counts the leading edges marked -2; they are placed one by one among the edges after
		// them.
		for (;divider != null && bends[((Edge) divider.value()).index()] == -2; 
				divider = divider.next(), ++b);
		if (b == 0 || b == edges.size()) //nothing to move
			return;
		//move each marked edge to its best place among the following edges
		ListCell move = edges.first(),
                anchor = divider;
		while (b > 0) {
			int stressCursor = 0;
			// Searching starts at anchor, the previous landing spot, so marked edges keep their
			// order.
			ListCell worstMove = anchor, cursor = anchor;
			int worstStress = 0;
            Edge them = (Edge)move.value();
			byte currentSide = -1;
			for (; cursor != null; cursor = cursor.next()) {
				Edge that = (Edge) cursor.value();
				byte side = bends[that.index()];
				int check = order.compare(that, them);
				if (check < 0) {
					--stressCursor;
					if (stressCursor < worstStress) {
						worstStress = stressCursor;
						worstMove = cursor.next();
					}
				} else if (check > 0)
					++stressCursor;
				else if (worstStress == stressCursor && currentSide <= 0 && side >= 0)
					worstMove = cursor;
				currentSide = side;
			}
			//found the spot to move it (keep track of new sides)
			ListCell next = move;
			move = move.next();
			byte fail = 0;
			// The new side comes from the neighbours: a positive side before the spot or a
			// negative one after it, the after-side winning; otherwise it is 0. At the list head
			// the missing side counts as -1.
			if (worstMove != move) {
				edges.remove(next);
				if (worstMove == null) {
					byte lastSide = bends[((Edge) edges.last().value()).index()];
                    if (lastSide > 0)
						fail = lastSide;
					edges.addLast(next);
				} else {
					byte first = worstMove.prev() == null ? -1
						: bends[((Edge) worstMove.prev().value()).index()];
					byte second = bends[((Edge) worstMove.value()).index()];
					edges.insertBefore(next, worstMove);
					if (first > 0)
						fail =  first;
					if (second < 0)
						fail = second;
				}
			} else {
				byte current = bends[((Edge) worstMove.value()).index()];
				if (current < 0)
					fail = current;
			}
			// Side 0 gets code 2 for incoming ends and 1 for outgoing ones; a negative side gets 8
			// and a positive one 4.
			sink.reassignSide(them, predecessor, 
					fail == 0 ? BendFactory.forSide(predecessor ? (byte) 2
							: (byte) 1) : BendFactory.forSide(fail < 0 ? (byte) 8
							: (byte) 4));
			// Recording the new side lets later placements and the tie rule see it.
			bends[them.index()] = fail;
			anchor = worstMove;
			--b;
		}
	}
}
