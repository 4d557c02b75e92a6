/*
 * Turns graph change notifications into undoable Edit objects and keeps them in a bounded history
 * that starts with room for 40 entries. handleEvent maps event types to add, remove, insert,
 * endpoint and reparent edits, and the two removal callbacks snapshot drawing objects before they
 * are replaced; both routes end in addEdit. Pre and post events bracket a burst of changes, whose
 * edits are collected and then committed as one entry. Recording is suspended while an undo or
 * redo runs, so the graph changes it causes are not recorded again. After every push or pop, the
 * Swing undo and redo actions are re-enabled to match the history.
 */
package com.welneria.graph.view;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

import com.welneria.obf.graph.model.Edge;
import com.welneria.obf.graph.model.EdgeCursor;
import com.welneria.obf.graph.model.Edit;
import com.welneria.obf.graph.model.EditStack;
import com.welneria.obf.graph.model.Extent;
import com.welneria.obf.graph.model.Graph;
import com.welneria.obf.graph.model.Node2;
import com.welneria.obf.graph.model.NodeIterator;
import com.welneria.obf.graph.model.NodeList;
import com.welneria.obf.graph.model.NodeList2;
import com.welneria.obf.graph.model.PathCursor;
import com.welneria.obf.graph.model.UndoSupport;

public class UndoManager2 implements UndoSupport, DiagramGraph.GraphChangeHandler {
	/**
	 * Edits collected between a pre event and its matching post event; the list is replaced by a
	 * new one on each commit.
	 */
	private NodeList2 pendingEdits;
	/**
	 * Nesting depth of open pre events; while it is above zero, addEdit collects edits instead of
	 * pushing them.
	 */
	private int postDepth;
	/**
	 * Above zero only while undo or redo runs; addEdit drops edits then.
	 */
	private int suspendDepth;
	private History history;
	/**
	 * Chooses between per-object swap edits and one snapshot edit in the removal callbacks.
	 */
	private boolean batching = false;
	private List listeners;
	private Action undoAction;
	private Action redoAction;
	private ViewContext owner;
	/**
	 * Passed to swap and snapshot edits; when true, they carry the current highlight flag or start
	 * offset over to the object being restored.
	 */
	private boolean mergeEnabled = true;

	public UndoManager2() {
		pendingEdits = new NodeList2();
		history = new History();
		undoAction = new UndoAction(this);
		redoAction = new RedoAction(this);
		listeners = new ArrayList();
	}

	public boolean isMergeEnabled() {
		return mergeEnabled;
	}

	static class History {
		EditStack stack;

		public History() {
			stack = new EditStack();
			stack.setCapacity(40);
		}

		public void setCapacity(int i) {
			stack.setCapacity(i);
		}

		public int size() {
			return stack.size();
		}

		public void push(Edit edit) {
			stack.push(edit);
		}

		public boolean canUndo() {
			return stack.canUndo();
		}

		public boolean canRedo() {
			return stack.canRedo();
		}

		public void undo() {
			Edit edit = stack.popUndo();
			if (edit != null)
				edit.undo();
		}

		public void redo() {
			Edit edit = stack.popRedo();
			if (edit != null)
				edit.redo();
		}

		public Object getCurrent() {
			return stack.getCurrent();
		}

		public boolean contains(Object object) {
			return stack.contains(object);
		}
	}

	/**
	 * Told of each edit after it enters the history, whether it was pushed directly or committed
	 * as a group.
	 */
	public static interface Listener {
		public void onChanged(Edit edit);
	}

	public void setMergeEnabled(boolean flag) {
		mergeEnabled = flag;
	}

	public void setBatching(boolean flag) {
		batching = flag;
	}

	public boolean isBatching() {
		return batching;
	}

	public boolean canUndo() {
		return history.canUndo();
	}

	public boolean canRedo() {
		return history.canRedo();
	}

	public void addEdit(Edit edit) {
		// Nothing is recorded while size() reports fewer than one entry, and handleEvent returns
		// on the same check.
		if (size() < 1)
			return;
		// edits are ignored while undoing/redoing; inside a pre/post bracket they are collected
		if (suspendDepth == 0)
			if (postDepth == 0) {
				history.push(edit);
				fireChanged(edit);
				updateActions();
			} else {
				pendingEdits.add(edit);
			}
	}

	public void setCapacity(int i) {
		history.setCapacity(i);
		updateActions();
	}

	public void rebuildHistory() {
		int i = history.size();
		history.setCapacity(0);
		history.setCapacity(i);
		updateActions();
	}

	public int size() {
		return history.size();
	}

	public void undo() {
		// Any open bracket is closed and committed first, without group markers, so this undo pops
		// those collected edits as their own entry rather than leaving them pending.
		resetPending();
		// While this is above zero, graph events raised inside the edit's undo reach addEdit and
		// are discarded instead of being recorded as new edits.
		suspendDepth++;
		history.undo();
		suspendDepth--;
		updateActions();
	}

	public void redo() {
		resetPending();
		suspendDepth++;
		history.redo();
		suspendDepth--;
		updateActions();
	}

	protected void resetPending() {
		postDepth = 0;
		commitPending(null);
		updateActions();
	}

	public Object getCurrent() {
		return history.getCurrent();
	}

	public boolean contains(Object object) {
		return history.contains(object);
	}

	public boolean isUndoing() {
		return suspendDepth > 0;
	}

	public void handleEvent(Extent extent) {
		if (size() < 1)
			return;
		// Types not listed in the switch record nothing.
		switch (extent.getType()) {
		case 0:
			addEdit(new EdgeAddEdit(extent.getGraph(), (Node2) extent
					.getElement()));
			break;

		case 1:
			addEdit(new HandleAddEdit(extent.getGraph(), (Edge) extent
					.getElement()));
			break;

		case 3:
			addEdit(new EdgeRemoveEdit(extent.getGraph(), (Node2) extent
					.getElement()));
			break;

		case 5:
			addEdit(new HandleRemoveEdit(extent.getGraph(), (Edge) extent
					.getElement()));
			break;

		case 6:
			addEdit(new EdgeInsertEdit(extent.getGraph(), (Node2) extent
					.getElement()));
			break;

		case 7:
			addEdit(new HandleInsertEdit(extent.getGraph(), (Edge) extent
					.getElement()));
			break;

		case 8:
			addEdit(new AttributeEdit(extent.getGraph(), (Edge) extent
					.getElement()));
			break;

		case 11:
			addEdit(new ReparentEdit(extent.getGraph(), (NodeList) extent
					.getElement()));
			break;

		default:
			break;

		case 12: // pre-event: start collecting edits
			postDepth++;
			break;

		case 13: // post-event: commit the collected edits
			// Only the outermost post event commits: for 12, 12, 13, 13 the depth goes 1, 2, 1, 0,
			// and the commit happens once, on the last event.
			postDepth--;
			if (postDepth == 0)
				commitPending(extent.getGraph());
			else if (postDepth < 0)
				throw new IllegalStateException("Too many POST_EVENTs!");
			break;
		}
	}

	public Action getUndoAction() {
		return undoAction;
	}

	public Action getRedoAction() {
		return redoAction;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	protected void fireChanged(Edit edit) {
		for (int j = 0; j < listeners.size(); j++) {
			Listener listener = (Listener) listeners.get(j);
			listener.onChanged(edit);
		}

	}

	private void updateActions() {
		undoAction.setEnabled(canUndo());
		redoAction.setEnabled(canRedo());
	}

	// pushes the collected edits as a single history entry
	private void commitPending(Graph owner) {
		// The graph passed in decides whether group markers surround a multi-edit entry;
		// resetPending passes null, so its compounds carry none.
		Edit edit = null;
		if (pendingEdits.size() == 1) {
			edit = (Edit) pendingEdits.getFirst();
			pendingEdits = new NodeList2();
		} else if (pendingEdits.size() > 1) {
			if (owner != null) {
				// Begin goes first and end last, so redo runs beginGroup before the collected
				// edits and endGroup after them.
				pendingEdits.addFirst(new GroupBeginEdit(owner));
				pendingEdits.addLast(new GroupEndEdit(owner));
			}
			edit = new CompoundEdit2(pendingEdits);
			// The compound keeps the old list, so a fresh list is needed before collecting again.
			pendingEdits = new NodeList2();
		} else if (pendingEdits.size() == 0) {
			return;
		}
		history.push(edit);
		fireChanged(edit);
		updateActions();
	}

	abstract static class BaseEdit implements Edit {
		public void release() {
		}
	}

	/**
	 * Undo walks the list from the last edit back to the first, and redo walks it forwards, so
	 * edits are reversed in the opposite order to how they were applied. With group markers
	 * present, undo opens with GroupEndEdit and closes with GroupBeginEdit.
	 */
	static class CompoundEdit2 extends BaseEdit {
		NodeList2 edits;

		CompoundEdit2(NodeList2 list) {
			this.edits = list;
		}

		public void undo() {
			PathCursor pathcursor = this.edits.cursor();
			pathcursor.toEnd();
			while (pathcursor.hasNext()) {
				((Edit) pathcursor.current()).undo();
				pathcursor.previous();
			}
		}

		public void redo() {
			PathCursor pathcursor = this.edits.cursor();
			while (pathcursor.hasNext()) {
				((Edit) pathcursor.current()).redo();
				pathcursor.next();
			}

		}
	}

	private static class EdgeAddEdit extends BaseEdit {
		Graph owner;
		Node2 edge;

		EdgeAddEdit(Graph graph, Node2 node) {
			edge = node;
			owner = graph;
		}

		/**
		 * The add and insert edits remove in undo and add back in redo, as the matching edge edits
		 * do; the remove edit the reverse.
		 */
		public void undo() {
			owner.removeNode(edge);
		}

		public void redo() {
			owner.addNode(edge);
		}
	}

	/**
	 * Its undo ends a group because compound undo runs it last, after GroupEndEdit's undo has
	 * begun one.
	 */
	private static class GroupBeginEdit extends BaseEdit {
		private Graph owner;

		GroupBeginEdit(Graph graph) {
			owner = graph;
		}

		public void undo() {
			owner.endGroup();
		}

		public void redo() {
			owner.beginGroup();
		}
	}

	private static class GroupEndEdit extends BaseEdit {
		private Graph owner;

		GroupEndEdit(Graph graph) {
			owner = graph;
		}

		public void undo() {
			owner.beginGroup();
		}

		public void redo() {
			owner.endGroup();
		}
	}

	private static class EdgeRemoveEdit extends BaseEdit {
		Graph owner;
		Node2 edge;

		EdgeRemoveEdit(Graph graph, Node2 node) {
			edge = node;
			owner = graph;
		}

		public void undo() {
			owner.addNode(edge);
		}

		public void redo() {
			owner.removeNode(edge);
		}
	}

	private static class EdgeInsertEdit extends BaseEdit {
		Graph owner;
		Node2 node;

		EdgeInsertEdit(Graph graph, Node2 node2) {
			node = node2;
			owner = graph;
		}

		public void undo() {
			owner.removeNode(node);
		}

		public void redo() {
			owner.addNode(node);
		}
	}

	private static class HandleRemoveEdit extends BaseEdit {
		Graph owner;
		Edge node;

		HandleRemoveEdit(Graph graph, Edge edge) {
			node = edge;
			owner = graph;
		}

		public void undo() {
			owner.addHandle(node);
		}

		public void redo() {
			owner.removeHandle(node);
		}
	}

	private static class HandleInsertEdit extends BaseEdit {
		Graph owner;
		Edge node;

		HandleInsertEdit(Graph graph, Edge edge) {
			node = edge;
			owner = graph;
		}

		public void undo() {
			owner.removeHandle(node);
		}

		public void redo() {
			owner.addHandle(node);
		}
	}

	private static class HandleAddEdit extends BaseEdit {
		Graph owner;
		Edge node;

		HandleAddEdit(Graph graph, Edge edge) {
			node = edge;
			owner = graph;
		}

		public void undo() {
			owner.removeHandle(node);
		}

		public void redo() {
			owner.addHandle(node);
		}
	}

	private static class RepeatEdit extends BaseEdit {
		Graph owner;
		Edge node;

		RepeatEdit(Graph graph, Edge edge) {
			node = edge;
			owner = graph;
		}

		public void undo() {
			owner.repeatEdge(node);
		}

		public void redo() {
			owner.repeatEdge(node);
		}
	}

	private static class AttributeEdit extends BaseEdit {
		Graph owner;
		Edge node;
		Node2 oldStart;
		Node2 oldEnd;

		AttributeEdit(Graph graph, Edge edge) {
			owner = graph;
			node = edge;
			oldStart = edge.getSource();
			oldEnd = edge.getTarget();
		}

		// swaps the stored endpoints with the current ones, so it serves both directions
		public void undo() {
			// With stored (A, B) and current (C, D), undo sets A, B and stores C, D; the next
			// call, redo, sets C, D and stores A, B again.
			Node2 node = this.node.getSource();
			Node2 node2 = this.node.getTarget();
			owner.setEndpoints(this.node, oldStart, oldEnd);
			oldStart = node;
			oldEnd = node2;
		}

		public void redo() {
			undo();
		}
	}

	private static class ReparentEdit extends BaseEdit {
		Graph parent;
		NodeList group;

		ReparentEdit(Graph graph, NodeList nodelist) {
			parent = graph;
			group = nodelist;
		}

		/**
		 * Moves the group into the stored graph and keeps the graph it came from, read from the
		 * first node, so the next call moves it back; redo reuses this. An empty group changes
		 * nothing.
		 */
		public void undo() {
			if (group.size() > 0) {
				Graph graph = group.getFirst().getGraph();
				graph.reparent(group, parent);
				parent = graph;
			}
		}

		public void redo() {
			undo();
		}
	}

	private void refreshView() {
		// Called only after the actions' undo or redo, and it needs setOwner first; without an
		// owner nothing is disposed.
		if (owner != null)
			owner.getView().getGraph().disposePainters();
	}

	/**
	 * Swing action that undoes one entry and then has the manager dispose the view graph's
	 * painters; it stays disabled until updateActions finds something to undo.
	 */
	private static final class UndoAction extends AbstractAction {
		private final UndoManager2 manager;

		UndoAction(UndoManager2 undomanager) {
			super("Undo");
			manager = undomanager;
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent actionevent) {
			manager.undo();
			manager.refreshView();
		}
	}

	/**
	 * Same as UndoAction, but it redoes one entry.
	 */
	private static final class RedoAction extends AbstractAction {
		private final UndoManager2 manager;

		RedoAction(UndoManager2 undomanager) {
			super("Redo");
			manager = undomanager;
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent actionevent) {
			manager.redo();
			manager.refreshView();
		}
	}

	public void setOwner(ViewContext viewcontext) {
		owner = viewcontext;
	}

	public ViewContext getOwner() {
		return owner;
	}

	/**
	 * Records that a node's drawing object first was replaced by second. Undo puts first back on
	 * second's node, and redo puts second back on first's node, both through that node's graph.
	 */
	private static class ElementSwap extends BaseEdit {
		Figure first;
		Figure second;
		private boolean merge;

		ElementSwap(Figure figure, Figure figure1, boolean flag) {
			merge = flag;
			first = figure;
			second = figure1;
		}

		public void undo() {
			Node2 dataobject1 = second.getDiagram();
			DiagramGraph graph = (DiagramGraph) dataobject1.getGraph();
			// With merging on, the object coming back takes the highlight flag of the one it
			// replaces, so undo leaves that flag unchanged.
			if (merge)
				first.setHighlighted(second.isHighlighted());
			graph.setNodeRealizer(dataobject1, first);
		}

		public void redo() {
			Node2 dataobject = first.getDiagram();
			DiagramGraph graph = (DiagramGraph) dataobject.getGraph();
			if (merge)
				second.setHighlighted(first.isHighlighted());
			graph.setNodeRealizer(dataobject, second);
		}
	}

	/**
	 * Edge counterpart of ElementSwap, carrying the start offset instead of the highlight flag
	 * when merging.
	 */
	private static class HandleSwap extends BaseEdit {
		EdgeModel first;
		EdgeModel second;
		private boolean merge;

		HandleSwap(EdgeModel edgemodel, EdgeModel edgemodel1, boolean flag) {
			merge = flag;
			first = edgemodel;
			second = edgemodel1;
		}

		public void undo() {
			Edge dataobject1 = second.getEdge();
			DiagramGraph graph = (DiagramGraph) dataobject1.getGraph();
			if (merge)
				first.setStartOffset(second.getStartOffset());
			graph.setEdgeRealizer(dataobject1, first);
		}

		public void redo() {
			Edge dataobject = first.getEdge();
			DiagramGraph graph = (DiagramGraph) dataobject.getGraph();
			if (merge)
				second.setStartOffset(first.getStartOffset());
			graph.setEdgeRealizer(dataobject, second);
		}
	}

	/**
	 * Whole-set snapshot: saved holds a copy of each listed node's and edge's drawing object taken
	 * at construction, and undone holds the objects that undo replaced.
	 */
	private static class StateChange extends BaseEdit {
		Hashtable saved;
		Hashtable undone;
		DiagramGraph target;
		private boolean merge;

		StateChange(DiagramGraph graph, NodeIterator nodeiterator, EdgeCursor edgecursor, boolean flag) {
			merge = flag;
			target = graph;
			int i = nodeiterator != null ? nodeiterator.size() : 0;
			int j = edgecursor != null ? edgecursor.size() : 0;
			// Sized at twice the object count; the loops below run the iterators to their end, so
			// callers get them back exhausted.
			saved = new Hashtable(2 * (i + j));
			if (nodeiterator != null)
				while (nodeiterator.hasNext()) {
					saved.put(nodeiterator.current(), graph.nodeRealizerOf(nodeiterator.current()).copy());
					nodeiterator.next();
				}
			if (edgecursor != null)
				while (edgecursor.hasNext()) {
					saved.put(edgecursor.current(), graph.edgeRealizerOf(edgecursor.current()).copy());
					edgecursor.next();
				}
		}

		public void undo() {
			// Created once, with later undos overwriting its entries; redo depends on it having
			// been filled by an earlier undo.
			if (undone == null)
				undone = new Hashtable(saved.size());
			Enumeration enumeration = saved.keys();
			while (enumeration.hasMoreElements()) {
				Object obj = enumeration.nextElement();
				if (obj instanceof Node2) {
					Node2 dataobject = (Node2) obj;
					Figure figure = target.nodeRealizerOf(dataobject);
					undone.put(dataobject, figure);
					// The saved copy itself is installed, so a second undo installs that same
					// object again.
					Figure figure2 = (Figure) saved.get(dataobject);
					if (merge)
						figure2.setHighlighted(figure.isHighlighted());
					target.setNodeRealizer(dataobject, figure2);
				} else if (obj instanceof Edge) {
					Edge dataobject1 = (Edge) obj;
					EdgeModel edgemodel = target.edgeRealizerOf(dataobject1);
					undone.put(dataobject1, edgemodel);
					EdgeModel edgemodel2 = (EdgeModel) saved.get(dataobject1);
					if (merge)
						edgemodel2.setStartOffset(edgemodel.getStartOffset());
					target.setEdgeRealizer(dataobject1, edgemodel2);
				}
			}

		}

		public void redo() {
			Enumeration enumeration = undone.keys();
			while (enumeration.hasMoreElements()) {
				Object obj = enumeration.nextElement();
				if (obj instanceof Node2) {
					Node2 dataobject = (Node2) obj;
					Figure figure = target.nodeRealizerOf(dataobject);
					Figure figure2 = (Figure) undone.get(dataobject);
					if (merge)
						figure2.setHighlighted(figure.isHighlighted());
					target.setNodeRealizer(dataobject, figure2);
				} else if (obj instanceof Edge) {
					Edge dataobject1 = (Edge) obj;
					EdgeModel edgemodel = target.edgeRealizerOf(dataobject1);
					EdgeModel edgemodel2 = (EdgeModel) undone.get(dataobject1);
					if (merge)
						edgemodel2.setStartOffset(edgemodel.getStartOffset());
					target.setEdgeRealizer(dataobject1, edgemodel2);
				}
			}

		}
	}

	public void onNodesRemoving(DiagramGraph graph, NodeIterator nodeiterator) {
		if (size() == 0)
			return;
		// Batching swaps each drawing object for a copy and records one edit per node, while the
		// other branch records one snapshot of all of them.
		if (batching) {
			if (!nodeiterator.hasNext())
				return;
			// Remembered so the iterator can be left at this node after the loop below has
			// consumed it.
			Node2 dataobject = nodeiterator.current();
			do {
				if (!nodeiterator.hasNext())
					break;
				Node2 dataobject2 = nodeiterator.current();
				Figure figure = graph.nodeRealizerOf(nodeiterator.current());
				// The copy goes into the graph and the edit keeps the original, so undo can put
				// the untouched original back.
				Figure figure2 = figure.copy();
				graph.setNodeRealizer(dataobject2, figure2);
				addEdit(new ElementSwap(figure, figure2, mergeEnabled));
				nodeiterator.next();
			} while (true);
			// restore the iterator to where it was on entry
			nodeiterator.reset();
			// If the iterator entered at the third node, this loop skips the first two and stops
			// on the third; if that node is not found, the iterator ends exhausted.
			do {
				if (!nodeiterator.hasNext() || nodeiterator.current() == dataobject)
					break;
				nodeiterator.next();
			} while (true);
		} else {
			// The snapshot constructor runs the iterator to its end, unlike the batching branch.
			StateChange statechange = new StateChange(graph, nodeiterator, null, mergeEnabled);
			addEdit(statechange);
		}
	}

	/**
	 * Mirrors onNodesRemoving for edges, using HandleSwap edits and edge snapshots.
	 */
	public void onEdgesRemoving(DiagramGraph graph, EdgeCursor edgecursor) {
		if (size() == 0)
			return;
		if (batching) {
			if (!edgecursor.hasNext())
				return;
			Edge dataobject = edgecursor.current();
			do {
				if (!edgecursor.hasNext())
					break;
				Edge dataobject2 = edgecursor.current();
				EdgeModel edgemodel = graph.edgeRealizerOf(edgecursor.current());
				EdgeModel edgemodel2 = edgemodel.copy();
				graph.setEdgeRealizer(dataobject2, edgemodel2);
				addEdit(new HandleSwap(edgemodel, edgemodel2, mergeEnabled));
				edgecursor.next();
			} while (true);
			// restore the cursor to where it was on entry
			edgecursor.reset();
			do {
				if (!edgecursor.hasNext() || edgecursor.current() == dataobject)
					break;
				edgecursor.next();
			} while (true);
		} else {
			StateChange statechange = new StateChange(graph, null, edgecursor, mergeEnabled);
			addEdit(statechange);
		}
	}

}
