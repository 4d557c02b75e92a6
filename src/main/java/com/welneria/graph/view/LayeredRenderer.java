/*
 * Paints a graph's node figures and edge models into a Graphics2D, culling each item against the
 * clip rectangle widened by padding on every side. Items come from one of two ToggleViews: paint
 * walks the primary view with draw-style calls and paintInverse walks the secondary view with
 * fill-style calls. Turning the views active swaps each view's TreeWalker for an OrderedView that
 * sorts items by hierarchy depth. paintLayer then brackets each run of equal depth with the
 * beginBatch and endBatch hooks. While paint runs, a non-null overlay Event is primed by
 * prepareHighlight and published through a private rendering hint, which models read back with
 * findHighlight.
 */
package com.welneria.graph.view;

import com.welneria.obf.graph.core.BaseGraph;
import com.welneria.obf.graph.core.Edge;
import com.welneria.obf.graph.core.EdgeCursor;
import com.welneria.obf.graph.core.Node2;
import com.welneria.obf.graph.core.NodeIterator;
import com.welneria.obf.tree.AreaIndex;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * paintLayer picks plain or depth-batched iteration from the primary view's active flag alone,
 * even when it paints the secondary view; setActive keeps both views in the same state.
 */
public class LayeredRenderer implements Renderer
{
	private final ToggleView primaryView;
	private final ToggleView secondaryView;
	/**
	 * Pixels added to each side of the clip before culling; with the default 10, a clip of
	 * (100,50,200,80) becomes (90,40,220,100).
	 */
	private int padding = 10;
	/**
	 * Optional; while null, paint neither calls prepareHighlight nor sets the rendering hint.
	 */
	private Event overlay;
	
	public LayeredRenderer()
	{
		primaryView = new ToggleView();
		secondaryView = new ToggleView();
	}
	
	public ObjectSource getPrimaryView()
	{
		return primaryView;
	}
	
	public ObjectSource getSecondaryView()
	{
		return secondaryView;
	}
	
	public boolean isPrimaryActive()
	{
		return primaryView.isActive();
	}
	
	/**
	 * Switches both views together, and each view rebuilds its delegate on a real change; see
	 * ToggleView.setActive.
	 */
	public void setActive(boolean on)
	{
		primaryView.setActive(on);
		secondaryView.setActive(on);
	}

	public void setPrimaryFlag(boolean on)
	{
		primaryView.setFlag(on);
	}
	
	public boolean isPrimaryFlag()
	{
		return primaryView.isFlag();
	}
	
	public Event getOverlay()
	{
		return overlay;
	}
	
	public void setOverlay(Event overlay)
	{
		this.overlay = overlay;
	}
	
	/**
	 * In active mode this decides whether edges are collected before nodes; in inactive mode it is
	 * handed to the TreeWalker as setPreOrder.
	 */
	public void setOrdered(boolean on)
	{
		primaryView.setOrdered(on);
		secondaryView.setOrdered(on);
	}
	
	public boolean isOrdered()
	{
		return primaryView.isOrdered();
	}
	
	public void setPadding(int pad)
	{
		padding = pad;
	}
	
	public int getPadding()
	{
		return padding;
	}
	
	public void setSecondaryVisible(boolean visible)
	{
		secondaryView.setVisible(visible);
	}
	
	public boolean isSecondaryVisible()
	{
		return secondaryView.isVisible();
	}

	public void paint(Graphics2D g, Graph graph)
	{
		// getClipBounds returns null when no clip is set, so a clip must be set before paint is
		// called; widening by padding keeps items whose bounds lie within padding of the visible
		// area.
		Rectangle clip = g.getClipBounds();
		clip.x -= padding;
		clip.y -= padding;
		clip.width += 2 * padding;
		clip.height += 2 * padding;
		// Read once into a local so the same Event is prepared, published and removed for the
		// whole call.
		Event overlay = this.overlay;
		Object oldValue = null;
		if (overlay != null)
		{
			// Runs before any item is painted, so each intersecting edge model has already
			// received updateHighlight with this event.
			prepareHighlight(overlay, graph, clip);
			// the overlay is handed to the painted models through a rendering hint
			oldValue = g.getRenderingHint(RenderHintKey.HINT_KEY);
			g.setRenderingHint(RenderHintKey.HINT_KEY, RenderHintKey.wrap(graph, overlay));
		}
		
		// The clip's own fields also serve as the rectangle for the node tests.
		paintLayer(graph, g, clip, clip.x, clip.y, clip.width, clip.height, false);

		if (overlay != null)
		{
			g.setRenderingHint(RenderHintKey.HINT_KEY, oldValue);
		}
	}

	/**
	 * Chooses one of four loops: plain or depth-batched, and secondary fill-style or primary
	 * draw-style. All four ask the view for nodes and edges (hints 3, flags 1 and 2) and cull
	 * edges with the model's intersects(clip) and nodes with intersectsArea.
	 */
	private void paintLayer(Graph graph, Graphics2D g, Rectangle clip, double x, double y, double width, double height, boolean paintSecondary)
	{
		if (!isPrimaryActive())
		{
			if (paintSecondary)
			{
				for (Iterator objItr = secondaryView.iteratorForward(graph, 3); objItr.hasNext();)
				{
					Object obj = objItr.next();
					if (obj instanceof Edge)
					{
						Edge edge = (Edge)obj;
						EdgeModel emodel = graph.edgeRealizerOf(edge);
						if (emodel.intersects(clip))
						{
							fillNode(g, emodel);
						}
					}
					else if (obj instanceof Node2)
					{
						Node2 node = (Node2)obj;
						Figure realizer = graph.nodeRealizerOf(node);
						if (intersectsArea(realizer, x, y, width, height))
						{
							fillArea(g, realizer);
						}
					}
				}
			}
			else
			{
				for (Iterator objItr = primaryView.iteratorForward(graph, 3); objItr.hasNext();)
				{
					Object obj = objItr.next();
					if (obj instanceof Edge)
					{
						Edge edge = (Edge)obj;
						EdgeModel emodel = graph.edgeRealizerOf(edge);
						if (emodel.intersects(clip))
						{
							drawNode(g, emodel);
						}
					}
					else if (obj instanceof Node2)
					{
						Node2 node = (Node2)obj;
						Figure realizer = graph.nodeRealizerOf(node);
						if (intersectsArea(realizer, x, y, width, height))
						{
							drawArea(g, realizer);
						}
					}
				}
			}
		}
		else
		{
			if (paintSecondary)
			{
				// -1 means no batch is open; depths are never negative, so the first item that
				// passes the cull always opens a batch.
				int oldDepth = -1;
				Iterator itr = secondaryView.iteratorForward(graph, 3);
				while (itr.hasNext())
				{
					Object obj = itr.next();
					if (obj instanceof Edge)
					{
						Edge edge = (Edge)obj;
						EdgeModel emodel = graph.edgeRealizerOf(edge);
						if (emodel.intersects(clip))
						{
							int depth = computeNodeDepth(graph, edge);
							// A new batch starts whenever the depth changes; e.g. depths 1, 1, 2
							// begin batch 1, paint two items, then end 1 and begin 2.
							if (depth != oldDepth)
							{
								if (oldDepth > -1)
								{
									endBatch(g, oldDepth, paintSecondary);
								}
								beginBatch(g, depth, paintSecondary);
							}
							paintNode(g, depth, emodel);
							oldDepth = depth;
						}
					}
					else if (obj instanceof Node2)
					{
						Node2 node = (Node2)obj;
						Figure realizer = graph.nodeRealizerOf(node);
						if (intersectsArea(realizer, x, y, width, height))
						{
							int depth = computeAreaDepth(graph, node);
							if (depth != oldDepth)
							{
								if (oldDepth > -1)
								{
									endBatch(g, oldDepth, paintSecondary);
								}
								beginBatch(g, depth, paintSecondary);
							}
							paintArea(g, depth, realizer);
							oldDepth = depth;
						}
					}
				}
				// Closes the last open batch; skipped when nothing intersected the clip.
				if (oldDepth > -1)
				{
					endBatch(g, oldDepth, paintSecondary);
				}
			}
			else
			{
				int oldDepth = -1;
				Iterator itr = primaryView.iteratorForward(graph, 3);
				while (itr.hasNext())
				{
					Object obj = itr.next();
					if (obj instanceof Edge)
					{
						Edge edge = (Edge)obj;
						EdgeModel emodel = graph.edgeRealizerOf(edge);
						if (emodel.intersects(clip))
						{
							int depth = computeNodeDepth(graph, edge);
							if (depth != oldDepth)
							{
								if (oldDepth > -1)
								{
									endBatch(g, oldDepth, paintSecondary);
								}
								beginBatch(g, depth, paintSecondary);
							}
							// The primary pass goes through the overridable run hooks, the
							// secondary pass through paintNode and paintArea.
							paintNodeRun(g, depth, emodel);
							oldDepth = depth;
						}
					}
					else if (obj instanceof Node2)
					{
						Node2 node = (Node2)obj;
						Figure realizer = graph.nodeRealizerOf(node);
						if (intersectsArea(realizer, x, y, width, height))
						{
							int depth = computeAreaDepth(graph, node);
							if (depth != oldDepth)
							{
								if (oldDepth > -1)
								{
									endBatch(g, oldDepth, paintSecondary);
								}
								beginBatch(g, depth, paintSecondary);
							}
							paintAreaRun(g, depth, realizer);
							oldDepth = depth;
						}
					}
				}
				if (oldDepth > -1)
				{
					endBatch(g, oldDepth, paintSecondary);
				}
			}
		}
	}
	
	/**
	 * Hook called before each run of items sharing one depth; in both batched loops every
	 * beginBatch is followed by exactly one endBatch with the same depth before the next begins.
	 */
	protected void beginBatch(Graphics2D g, int depth, boolean paintSecondary)
	{
		// noop
	}
	
	protected void endBatch(Graphics2D g, int depth, boolean paintSecondary)
	{
		// noop
	}

	/**
	 * Default primary-pass hook in batched mode; depth is ignored and the figure is drawn as in
	 * plain mode.
	 */
	protected void paintAreaRun(Graphics2D g, int depth, Figure realizer)
	{
		drawArea(g, realizer);
	}
	
	protected void paintNodeRun(Graphics2D g, int depth, EdgeModel emodel)
	{
		drawNode(g, emodel);
	}

	/**
	 * Default secondary-pass hook in batched mode; depth is ignored.
	 */
	protected void paintArea(Graphics2D g, int depth, Figure realizer)
	{
		fillArea(g, realizer);
	}
	
	protected void paintNode(Graphics2D g, int depth, EdgeModel emodel)
	{
		fillNode(g, emodel);
	}
	
	/**
	 * An edge sits at the deeper of its two end nodes; e.g. ends at depths 1 and 3 give 3.
	 */
	protected int computeNodeDepth(Graph graph, Edge e)
	{
		return Math.max(computeAreaDepth(graph, e.getSourceNode()), computeAreaDepth(graph, e.getTargetNode()));
	}

	// counts the ancestors of the node until one belongs to another group
	protected int computeAreaDepth(Graph graph, Node2 object)
	{
		// Without a hierarchy every item has depth 0. Otherwise each step to a parent in the same
		// group (compared by identity), or off the top where the parent is null, adds one. A root
		// node thus gets 1, and a node whose parent is in another group gets 0; A under B in the
		// same group, with B a root, gives A depth 2.
		AreaIndex index = graph.getHierarchy();
		int depth = 0;
		if (index != null)
		{
			Node2 node = object;
			while (node != null)
			{
				Node2 parent = index.parentOf(node);
				if (parent == null || parent.getGroup() == node.getGroup())
				{
					++depth;
					node = parent;
				}
				else
				{
					break;
				}
			}
		}
		return depth;
	}
	
	protected void prepareHighlight(Event event, Graph graph, Rectangle2D clip)
	{
		// The event is bounded by the clip widened by padding once more (paint has already widened
		// it), passed as its two corner points.
		event.reset();
		event.setBounds(clip.getMinX() - padding, clip.getMinY() - padding, clip.getMaxX() + padding, clip.getMaxY() + padding);
		// Only when the event reports hits are the edges scanned, and only models intersecting the
		// clip are updated.
		if (event.getHitCount() != 0)
		{
			EdgeCursor cursor = graph.edgeCursor();
			while (cursor.valid())
			{
				EdgeModel model = graph.edgeRealizerOf(cursor.current());
				if (model.intersects(clip))
				{
					model.updateHighlight(event);
				}
				cursor.next();
			}
		}
	}
	
	/**
	 * Returns the overlay only during paint of the same graph the model's owner belongs to,
	 * matched by identity; the cast holds because the key accepts only HintPayload or null.
	 */
	public static Event findHighlight(EdgeModel emodel, Graphics2D g)
	{
		if (emodel != null && emodel.getOwner() != null)
		{
			RenderHintKey.HintPayload hint = (RenderHintKey.HintPayload)(g.getRenderingHint(RenderHintKey.HINT_KEY));
			if (hint != null && hint.getScene() == emodel.getOwner().getGraph())
			{
				return hint.getOverlay();
			}
		}
		return null;
	}

	/**
	 * Walks from the last index down to 0; an empty list starts at -1, so hasNext is false at
	 * once.
	 */
	private static final class ReverseListIterator implements Iterator
	{
		private final ArrayList list;
		private int cursor;
		
		ReverseListIterator(ArrayList list)
		{
			this.list = list;
			this.cursor = list.size() - 1;
		}
		
		public boolean hasNext()
		{
			return cursor > -1;
		}

		public Object next()
		{
			try
			{
				// Past index 0 the list throws, and that is turned into the NoSuchElementException
				// the Iterator contract requires.
				return list.get(cursor--);
			}
			catch (IndexOutOfBoundsException ex)
			{
				throw new NoSuchElementException();
			}
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Wraps the list's own iterator only so that remove is refused.
	 */
	private static final class ForwardListIterator implements Iterator
	{
		private final Iterator iter;
		
		ForwardListIterator(ArrayList list)
		{
			this.iter = list.iterator();
		}
		
		public boolean hasNext()
		{
			return iter.hasNext();
		}

		public Object next()
		{
			return iter.next();
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Only HINT_KEY is ever built; RenderingHints.Key permits one instance per subclass and
	 * integer, so a second construction would throw.
	 */
	static final class RenderHintKey extends RenderingHints.Key
	{
		public static final RenderingHints.Key HINT_KEY = new RenderHintKey();
		
		protected RenderHintKey()
		{
			super(1764);
		}

		public boolean isCompatibleValue(Object val)
		{
			// Any other value set for this key on a Graphics2D is rejected, which lets
			// findHighlight cast without checking.
			return (val instanceof HintPayload || val == null);
		}
		
		public static Object wrap(Graph g, Event e)
		{
			return new HintPayload(g, e);
		}
		
		/**
		 * Pairs the painted graph with its overlay so that findHighlight can ignore a hint when
		 * the model belongs to another graph.
		 */
		static final class HintPayload
		{
			private final Graph scene;
			private final Event overlay;
			
			public HintPayload(Graph scene, Event overlay)
			{
				this.scene = scene;
				this.overlay = overlay;
			}
			
			public Graph getScene()
			{
				return scene;
			}
			
			public Event getOverlay()
			{
				return overlay;
			}
		}
	}
	
	/**
	 * Serves items from a buffer that fill() refills one source step at a time; cursor indexes the
	 * next item to return, and the buffer is created on the first hasNext.
	 */
	private static abstract class BufferedIterator implements Iterator
	{
		final Graph scene;
		final int flags;
		ArrayList buffer;
		int cursor;
		
		BufferedIterator(Graph scene, int flags)
		{
			this.scene = scene;
			this.flags = flags;
		}
		
		public boolean hasNext()
		{
			if (buffer == null)
			{
				initBuffer();
			}
			// On the first call (cursor 0, size 0) or once every buffered item is used, the buffer
			// is cleared and refilled; a fill that adds nothing makes hasNext false.
			if (cursor > buffer.size() - 1)
			{
				cursor = 0;
				buffer.clear();
				fill();
			}
			return !buffer.isEmpty();
		}

		public Object next()
		{
			// hasNext has just ensured that cursor lies inside the buffer.
			if (hasNext())
			{
				return buffer.get(cursor++);
			}
			throw new NoSuchElementException();
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		void initBuffer()
		{
			buffer = new ArrayList();
		}

		abstract void fill();
	}

	/**
	 * Expands each source item into the parts selected by flags: 1 the node, 0x10 its labels, 2
	 * the edge, 4 its end nodes, 8 bends from the bend cursor, 0x20 bends by index.
	 */
	private static final class ExpandingIterator extends BufferedIterator
	{
		private final Iterator source;
		private final boolean forward;
		
		ExpandingIterator(Graph scene, Iterator source, int flags, boolean forward)
		{
			super(scene, flags);
			this.source = source;
			this.forward = forward;
		}

		void fill()
		{
			if (source.hasNext())
			{
				Object obj = source.next();
				if (obj instanceof Edge)
				{
					// The reverse methods add the same items in mirror order, so a reverse walk
					// yields the forward sequence last item first.
					if (forward)
					{
						addNodeItems((Edge)obj);
					}
					else
					{
						addNodeItemsReverse((Edge)obj);
					}
				}
				else if (obj instanceof Node2)
				{
					if (forward)
					{
						addAreaItems((Node2)obj);
					}
					else
					{
						addAreaItemsReverse((Node2)obj);
					}
				}
			}
		}
		
		/**
		 * E.g. flags 2 and 4 buffer the edge, then its source and its target node.
		 */
		void addNodeItems(Edge edge)
		{
			if ((flags & 2) != 0)
			{
				buffer.add(edge);
			}
			EdgeModel emodel = scene.edgeRealizerOf(edge);
			if ((flags & 4) != 0)
			{
				buffer.add(emodel.getSourceNode());
				buffer.add(emodel.getTargetNode());
			}
			if ((flags & 8) != 0)
			{
				for (BendCursor c = emodel.getBendCursor(); c.isValid(); c.advance())
				{
					buffer.add(c.current());
				}
			}
			if ((flags & 0x20) != 0)
			{
				for (int i = 0, count = emodel.getBendCount(); i < count; i++)
				{
					buffer.add(emodel.getBendAt(i));
				}
			}
		}
		
		void addAreaItems(Node2 node)
		{
			if ((flags & 1) != 0)
			{
				buffer.add(node);
			}
			if ((flags & 0x10) != 0)
			{
				Figure realizer = scene.nodeRealizerOf(node);
				for (int i = 0, count = realizer.getLabelCount(); i < count; i++)
				{
					buffer.add(realizer.getLabelAt(i));
				}
			}
		}
		
		/**
		 * Mirror of addNodeItems: bends by index from last to first, cursor bends from the last,
		 * target before source, edge last.
		 */
		void addNodeItemsReverse(Edge edge)
		{
			EdgeModel emodel = scene.edgeRealizerOf(edge);
			if ((flags & 0x20) != 0)
			{
				for (int i = emodel.getBendCount(); i-- > 0; )
				{
					buffer.add(emodel.getBendAt(i));
				}
			}
			if ((flags & 8) != 0)
			{
				BendCursor c = emodel.getBendCursor();
				for (c.toLast(); c.isValid(); c.retreat())
				{
					buffer.add(c.current());
				}
			}
			if ((flags & 4) != 0)
			{
				buffer.add(emodel.getTargetNode());
				buffer.add(emodel.getSourceNode());
			}
			if ((flags & 2) != 0)
			{
				buffer.add(edge);
			}
		}
		
		void addAreaItemsReverse(Node2 node)
		{
			if ((flags & 0x10) != 0)
			{
				Figure realizer = scene.nodeRealizerOf(node);
				for (int i = realizer.getLabelCount(); i-- > 0; )
				{
					buffer.add(realizer.getLabelAt(i));
				}
			}
			if ((flags & 1) != 0)
			{
				buffer.add(node);
			}
		}
	}
	
	/**
	 * Used while a view is active: it collects nodes and edges into one list sorted by the outer
	 * depth methods, so paintLayer meets each depth as one contiguous run.
	 */
	private final class OrderedView implements ObjectSource
	{
		boolean ordered;

		public Iterator iteratorForward(Graph graph, int hints)
		{
			ForwardListIterator itr = new ForwardListIterator(collectItems(graph, hints));
			// 0x3c covers flags 4, 8, 0x10 and 0x20; with only the node and edge flags, as
			// paintLayer passes (3), the plain list iterator is returned.
			if ((hints & 0x3c) != 0)
			{
				return new ExpandingIterator(graph, itr, hints, true);
			}
			return itr;
		}

		public Iterator iteratorReverse(Graph graph, int hints)
		{
			ReverseListIterator itr = new ReverseListIterator(collectItems(graph, hints));
			if ((hints & 0x3c) != 0)
			{
				return new ExpandingIterator(graph, itr, hints, false);
			}
			return itr;
		}
		
		private ArrayList collectItems(final BaseGraph scene, int hints)
		{
			final boolean getEdges = (hints & 2) != 0;
			// 250 caps only the initial capacity; the list still grows past it.
			final ArrayList list = new ArrayList(Math.min(250, scene.getNodeCount() + scene.getEdgeCount()));
			// ordered puts edges before nodes; depth grouping keeps input order, so within a depth
			// the edges still come first.
			if (getEdges && ordered)
			{
				EdgeCursor cursor = scene.edgeCursor();
				while (cursor.valid())
				{
					list.add(cursor.current());
					cursor.next();
				}
			}
			if ((hints & 1) != 0)
			{
				// With an index, nodes arrive in the order it visits them; otherwise in the
				// graph's node iteration order.
				AreaIndex index = AreaIndex.forGraph(scene);
				if (index != null)
				{
					index.visitAll(index.query(scene), new AreaIndex.AreaVisitor()
					{
						public void visit(Node2 node)
						{
							list.add(node);
						}
					});
				}
				else
				{
					NodeIterator nodeItr = scene.nodeIterator();
					while (nodeItr.valid())
					{
						list.add(nodeItr.current());
						nodeItr.next();
					}
				}
			}
			if (getEdges && !ordered)
			{
				EdgeCursor cursor = scene.edgeCursor();
				while (cursor.valid())
				{
					list.add(cursor.current());
					cursor.next();
				}
			}
			ArrayList altList = new ArrayList(list.size());
			// The result stays empty when nothing was collected or the scene is not a Graph, since
			// depths need a Graph.
			if (!list.isEmpty() && scene instanceof Graph)
			{
				Graph graph = (Graph)scene;
				ArrayList[] axis = groupByDepth(list, graph);
				for (int i = 0; i < axis.length; i++)
				{
					ArrayList l = axis[i];
					if (l != null)
					{
						for (int j = 0, n = l.size(); j < n; j++)
						{
							altList.add(l.get(j));
						}
					}
				}
			}
			return altList;
		}

		private ArrayList[] groupByDepth(ArrayList input, Graph graph)
		{
			// Buckets indexed by depth; depths with no items stay null and are skipped by
			// collectItems.
			ArrayList[] axis = new ArrayList[10];
			int order = 0;
			for (int i = 0, m = input.size(); i < m; i++)
			{
				Object o = input.get(i);
				int index;
				if (o instanceof Node2)
				{
					index = computeAreaDepth(graph, (Node2)o);
				}
				else
				{
					index = computeNodeDepth(graph, (Edge)o);
				}
				order = Math.max(index, order);
				// The array grows to depth + 5; e.g. a depth of 12 with 10 buckets makes 17.
				if (index >= axis.length)
				{
					ArrayList[] tmp = new ArrayList[index + 5];
					System.arraycopy(axis, 0, tmp, 0, axis.length);
					axis = tmp;
				}
				if (axis[index] == null)
				{
					axis[index] = new ArrayList(64);
				}
				axis[index].add(o);
			}

			// Trims to order + 1 buckets; a maximum depth of 12 in 17 buckets leaves 13, a maximum
			// of 3 in 10 leaves 4.
			if (order < axis.length - 1)
			{
				ArrayList[] tmp = new ArrayList[order + 1];
				System.arraycopy(axis, 0, tmp, 0, order + 1);
				axis = tmp;
			}
			return axis;
		}
	}

	/**
	 * Holds the settings and a delegate that does the iteration: a TreeWalker while inactive and
	 * an OrderedView while active, and the casts below rely on that pairing.
	 */
	private final class ToggleView implements ObjectSource
	{
		boolean ordered;
		boolean active;
		boolean visible = true;
		boolean flag;
		private ObjectSource delegate;
		
		ToggleView()
		{
			// Fields still hold their initial values here: ordered false, visible true, flag
			// false.
			TreeWalker tw = new TreeWalker();
			tw.setPreOrder(ordered);
			tw.setIndexed(visible);
			tw.setOrdered(flag);
			this.delegate = tw;
		}
		
		public Iterator iteratorForward(Graph graph, int hints)
		{
			return delegate.iteratorForward(graph, hints);
		}

		public Iterator iteratorReverse(Graph graph, int hints)
		{
			return delegate.iteratorReverse(graph, hints);
		}
		
		boolean isActive()
		{
			return active;
		}
		
		void setActive(boolean active)
		{
			// Only a real change rebuilds the delegate from the stored settings; OrderedView takes
			// only ordered, so visible and flag reach a TreeWalker again only after deactivation.
			if (this.active != active)
			{
				this.active = active;
				if (this.active)
				{
					OrderedView ov = new OrderedView();
					ov.ordered = ordered;
					delegate = ov;
				}
				else
				{
					TreeWalker tw = new TreeWalker();
					tw.setPreOrder(ordered);
					tw.setIndexed(visible);
					tw.setOrdered(flag);
					delegate = tw;
				}
			}
		}
		
		boolean isVisible()
		{
			return visible;
		}
		
		void setVisible(boolean visible)
		{
			this.visible = visible;
			// While active the value is only stored; the next TreeWalker built on deactivation
			// picks it up.
			if (!active)
			{
				((TreeWalker)delegate).setIndexed(visible);
			}
		}
		
		boolean isFlag()
		{
			return flag;
		}
		
		void setFlag(boolean flag)
		{
			this.flag = flag;
			// As in setVisible, an active view only stores the value.
			if (!active)
			{
				((TreeWalker)delegate).setOrdered(flag);
			}
		}
		
		boolean isOrdered()
		{
			return ordered;
		}
		
		void setOrdered(boolean ordered)
		{
			this.ordered = ordered;
			// Unlike the other settings, ordered is passed to whichever delegate is current.
			if (!active)
			{
				((TreeWalker)delegate).setPreOrder(ordered);
			}
			else
			{
				((OrderedView)delegate).ordered = ordered;
			}
		}
	}

	boolean intersectsArea(Figure figure, double x, double y, double w, double h)
	{
		// Uses a shared rectangle from Scratch rather than a new one per item; negative width and
		// height mark it empty before the figure's expandBounds fills it.
		Rectangle2D.Double r = Scratch.get().bounds;
		r.height = r.width = -1;
		figure.expandBounds(r);
		return r.intersects(x, y, w, h);
	}
	
	public void setSecondaryFlag(boolean flag)
	{
		secondaryView.setFlag(flag);
	}
	
	public boolean isSecondaryFlag()
	{
		return secondaryView.isFlag();
	}
	
	public void paintInverse(Graphics2D g, Graph graph)
	{
		// Same clip widening as paint, but it walks the secondary view with fill-style calls and
		// neither prepares the overlay nor publishes the hint.
		Rectangle clip = g.getClipBounds();
		clip.x -= padding;
		clip.y -= padding;
		clip.width += 2 * padding;
		clip.height += 2 * padding;
		paintLayer(graph, g, clip, clip.x, clip.y, clip.width, clip.height, true);
	}
	
	/**
	 * Paints the given figure in the normal pass. Subclasses may override this method to
	 * render it differently.
	 */
	protected void drawArea(Graphics2D g, Figure figure)
	{
		figure.paint(g);
	}
	
	/**
	 * Paints the given edge model in the normal pass. Subclasses may override this method to
	 * render it differently.
	 */
	protected void drawNode(Graphics2D g, EdgeModel emodel)
	{
		emodel.draw(g);
	}

	/**
	 * Paints the given figure in the inverse pass. Subclasses may override this method to
	 * render it differently.
	 */
	protected void fillArea(Graphics2D g, Figure figure)
	{
		figure.paintBox(g);
	}
	
	/**
	 * Paints the given edge model in the inverse pass. Subclasses may override this method to
	 * render it differently.
	 */
	protected void fillNode(Graphics2D g, EdgeModel emodel)
	{
		emodel.fill(g);
	}
}
