/*
 * Lays out a node's subtree by adding each child's box to the node's box and routing a wire to
 * that child. After the children, the track of every non-root node is set up by
 * applyNodeConstraints: alignment flags come from the bend factory and the side, and then the box
 * is finished. createPath returns a step that marks every node reachable through out-edges from a
 * root as belonging to this layouter.
 */
package com.welneria.obf.graph.layout;

import com.welneria.obf.graph.base.Adjacency;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeCursor;
import com.welneria.obf.graph.base.Node2;
import com.welneria.layout.orient.BendFactory;
import com.welneria.layout.orient.GraphModel;

public class EdgeRouteLayout extends Layouter
{
	public EdgeRouteLayout()
	{
		super(Config.DEFAULT);
	}
	
	protected byte getDefaultSide(Node2 node)
	{
		// A side of -2 matches none of the cases in applyNodeConstraints, so such a node gets a
		// track with no alignment or edge settings.
		return -2;
	}

	protected LayoutBox routeNode(Node2 node, byte side)
	{
		LayoutBox box1 = createBox(node);
		
		// A leaf has no wires to route, but it still gets its own track constraints.
		if (node.outDegree() == 0)
		{
			//then there is nothing to do but apply the node constraints
			this.applyNodeConstraints(node, side, box1);
			
			return box1;
		}

		EdgeCursor edges = node.outEdges();
		
		while (edges.ok())
		{
			Edge edge = edges.edge();
			
			LayoutBox box2 = getChildBox(edge.target());
			
			// Each child's box is added before its wire is created, so the wire is built against a
			// box that already belongs to the parent.
			box1.add(box2);
			
			EdgeRouter.Wire wire = this.createWire(edge, box2);
			
			wire.setMode(0);

			box2.finish();
			
			wire.apply();
			
			edges.next();
		}
		
		// This runs after every child box has been added, so the track is created from the node's
		// complete box.
		this.applyNodeConstraints(node, side, box1);
		
		return box1;
	}

	private void applyNodeConstraints(Node2 node, byte side, LayoutBox box1)
	{
		// the root has no constraints to apply
		if (node.firstInEdge() == null)
		{
			return;
		}
		
		BendFactory factory = this.getBendFactory(node);
		
		EdgeRouter.Track track = this.createTrack(node, box1);
		
		// Each side case sets flags for the alignments it handles and then pins the track to one
		// edge: 0 top, 1 right, 2 bottom, 3 left. An alignment with no case of its own adds no
		// flags.
		switch (side)
		{
		case 0:
			switch (factory.getAlignment())
			{
			case 2:
				track.setCentered(0, true);
				track.setMerged(0, true);
				break;
			case 4:
				track.setTrailing(0, true);
				break;
			case 8:
				track.setMerged(0, true);
			}
			
			track.setTop(1);
			
			break;
			
		case 1:
			switch (factory.getAlignment())
			{
			case 1:
				track.setLeading(1, true);
				break;
			case 2:
				track.setCentered(0, true);
				break;
			case 8:
				track.setMerged(0, true);
				track.setLeading(1, true);
			}

			track.setRight(1);
			
			break;

		case 2:
			switch (factory.getAlignment())
			{
			case 1:
				track.setLeading(0, true);
				track.setMerged(1, true);
				break;
			case 4:
				track.setTrailing(0, true);
				break;
			case 8:
				track.setMerged(1, true);
				break;
			}

			track.setBottom(1);
			
			break;

		case 3:
			switch (factory.getAlignment())
			{
			case 1:
				track.setLeading(0, true);
				break;
			case 2:
				track.setCentered(0, true);
				break;
			case 4:
				track.setTrailing(0, true);
				track.setLeading(1, true);
			}

			track.setLeft(1);
			
			break;
		}
		
		box1.finish();
	}

	public LayoutStep createPath(final Ordering ordering, final GraphModel graphModel, final Node2 currentRoot)
	{
		return new LayoutStep() {
			public void apply(Adjacency node, Adjacency edge, Adjacency traversal)
			{
				// Only the node adjacency is used. Marks are set on descendants of currentRoot,
				// not on the root itself, and revert leaves them in place.
				visit(currentRoot, node);
			}

			public void revert()
			{
			}
			
			// marks every node below the given one as handled by this layout
			private void visit(Node2 parent, Adjacency visited)
			{
				Edge edge = parent.firstOutEdge();
				
				while (edge != null)
				{
					// Each target is marked before its own subtree is visited, so marks spread
					// depth-first down the out-edges.
					visited.set(edge.target(), EdgeRouteLayout.this);
					
					this.visit(edge.target(), visited);
					
					edge = edge.nextOutEdge();
				}
			}
		};
	}
}
