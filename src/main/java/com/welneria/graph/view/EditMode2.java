/*
 * Turns mouse input on a graph view into selection changes and hands presses off to replaceable
 * sub modes. A press first goes through startPress (via dragStart or dragEnd), which stores the
 * hit in hitInfo, the press point in pressX/pressY and a hit zone in hitType, and clears dragging.
 * pressed then uses the stored zone to dispatch to a sub mode and sets dragging. dragMoved and
 * released only change the selection while dragging is still false. setActive puts a routing
 * filter on the graph under ORTHOGONAL_ROUTING_KEY and keeps it on whichever graph the view shows;
 * mouseMovedHandler picks the cursor and tooltip.
 */
package com.welneria.graph.view;

import com.welneria.model.ArcList;
import com.welneria.obf.graph.base.DataProvider;
import com.welneria.model.Edge;
import com.welneria.obf.graph.base.Graph;
import com.welneria.model.Node2;
import com.welneria.obf.graph.base.NodeCursor;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

/**
 * Edit mode whose behaviour is set by the allow flags and by the sub mode fields, each of which
 * can be replaced through its setter or factory method.
 */
public class EditMode2 extends EditMode
{
	// This is the context to hang on to incase of a drag event
	private Context2 hitInfo;
	// Whether we are currently dragging or not
	private boolean dragging;

	/**
	 * Set by dragEndClick just before it dispatches the double click mode, so that the next
	 * clickReleased skips the click mode once; clickReleased and clicked clear it again.
	 */
	private boolean suppressClick;

	// The zone the mouse resides in
	private int hitType;

	// The node hit by the last press, if any
	protected Node2 hitEdge;

	// Hit zones stored in hitType
	static final int NO_HIT = -1;
	/**
	 * startPress picks these zones. Node hits give EDGE_FIRST or EDGE_SECOND, handle hits
	 * PORT_FIRST or PORT_SECOND, and edge hits NODE_FIRST or NODE_SECOND, where SECOND means the
	 * item was already selected. An unselected label gives LABEL_FIRST and a selected one
	 * PORT_BLOCK_FIRST. An unselected group node gives LABEL_SECOND and a selected one
	 * PORT_BLOCK_SECOND. A resize spot on a highlighted node gives BESIDES_LABEL and a port gives
	 * LABEL_CLASSIC.
	 */
	static final int BACKGROUND = 0;
	static final int EDGE_FIRST = 1;
	static final int EDGE_SECOND = 2;
	static final int PORT_FIRST = 3;
	static final int PORT_SECOND = 4;
	static final int NODE_FIRST = 5;
	static final int NODE_SECOND = 6;
	static final int LABEL_FIRST = 7;
	static final int LABEL_SECOND = 8;
	static final int PORT_BLOCK_FIRST = 9;
	static final int PORT_BLOCK_SECOND = 10;
	static final int BESIDES_LABEL = 11;
	static final int LABEL_CLASSIC = 12;

	/**
	 * Press point recorded by startPress; handleNodePress creates the new handle here rather than
	 * at the coordinates passed to it.
	 */
	private double pressX;
	private double pressY;

	/**
	 * Default canvas cursor, applied by initCanvas and used as the fallback in mouseMovedHandler.
	 */
	private Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	// Modes we delegate to.
	protected EditMode clickMode;
	/**
	 * Filled in by initModes from the create methods. By default clickMode and portMode are null,
	 * because their factories return null.
	 */
	protected EditMode dragMode;
	protected EditMode bendMode;
	protected EditMode moveMode;
	protected EditMode edgeCreateMode;
	protected EditMode selectMode;
	protected EditMode labelMode;
	protected EditMode portMode;
	protected EditMode doubleClickMode;
	protected HoverHandler hoverHandler;

	// All the boolean flags
	boolean allowEdgeCreation = true;
	boolean allowPortCreation = true;
	boolean allowBendEdit = true;
	boolean allowSelection = true;
	boolean allowMove = true;
	boolean allowLabelMove = true;
	boolean allowDoubleClick = true;
	boolean allowResize = false;
	boolean allowNodeCreation = true;
	boolean snapToNodes = true;
	boolean allowPortMode = true;
	boolean allowEdgeMove = true;
	boolean showTooltips;
	boolean showPortTooltips;
	boolean allowNodeDrop;

	/**
	 * Graph property key under which setActive registers routeFilter and from which acceptsNode
	 * reads the active provider.
	 */
	public static final Object ORTHOGONAL_ROUTING_KEY = "y.view.EditMode.ORTHOGONAL_ROUTING_DPKEY";
	/**
	 * Filter this mode registers. For an Edge its accept calls acceptsNode, which skips a provider
	 * identical to routeFilter and so answers defaultFilterResult. The filter therefore yields
	 * defaultFilterResult for edges and false for anything else, with no recursion.
	 */
	private com.welneria.obf.graph.util.DataFilter routeFilter;
	private boolean defaultFilterResult;
	/**
	 * Non-null only while this mode has registered routeFilter itself; it moves the property to
	 * each new graph the view shows.
	 */
	private PropertyChangeListener graphListener;

	private boolean allowLabelEdit = true;

	private boolean initialAutoSize = true;

	private EditMode defaultHandle;

	/**
	 * Both constructors set the mode name and build the sub modes, so all factory methods run
	 * during construction.
	 */
	public EditMode2(ViewContext context)
	{
		super(context);
		setModeName("EDIT_MODE");
		initModes();
	}

	public EditMode2()
	{
		setModeName("EDIT_MODE");
		initModes();
	}

	/*
	 * Creates the sub modes that events are delegated to.
	 */
	private void initModes()
	{
		// The fields don't all match their factories' names: clickMode comes from
		// createDoubleClickMode, doubleClickMode from createRouteMode, bendMode from
		// createBendMode and edgeCreateMode from createEdgeCreateMode.
		dragMode = createDragMode();
		bendMode = createBendMode();
		moveMode = createMoveMode();
		edgeCreateMode = createEdgeCreateMode();
		selectMode = createSelectMode();
		labelMode = createLabelMode();
		clickMode = createDoubleClickMode();
		portMode = createPortMode();
		doubleClickMode = createRouteMode();
		hoverHandler = createHoverHandler();
	}

	/**
	 * Read by initCanvas on activation; when true the canvas gets unit increments of 20 and 30.
	 */
	public boolean isInitialAutoSize()
	{
		return initialAutoSize;
	}

	public void setInitialAutoSize(boolean value)
	{
		initialAutoSize = value;
	}

	/*
	 * Factory methods for the sub modes, overridable by subclasses.
	 */
	protected EditMode createDragMode()
	{
		return new ResizeTool();
	}

	protected HoverHandler createHoverHandler()
	{
		return new HoverHandler();
	}

	protected EditMode createLabelMode()
	{
		return new LinkTool();
	}

	protected EditMode createSelectMode()
	{
		return new SelectMode();
	}

	protected EditMode createMoveMode()
	{
		return new DragTool();
	}

	protected EditMode createEdgeCreateMode()
	{
		return new BendMode();
	}

	protected EditMode createBendMode()
	{
		return new EdgeCreationMode();
	}

	protected EditMode createRouteMode()
	{
		return new MarqueeSelector();
	}

	protected EditMode createDoubleClickMode()
	{
		return null;
	}

	protected EditMode createPortMode()
	{
		return null;
	}

	/**
	 * On deactivation the property is removed only while it still holds routeFilter, so a provider
	 * registered by other code stays in place. The listener is then detached before super runs. On
	 * activation, super runs first, so the canvas setup and registration below see the view of the
	 * active mode.
	 */
	public void setActive(boolean active)
	{
		if (!active)
		{
			Graph2D graph = getGraph();
			if (graph.getProperty(ORTHOGONAL_ROUTING_KEY) == routeFilter)
			{
				graph.removeProperty(ORTHOGONAL_ROUTING_KEY);
			}
			if (graphListener != null)
			{
				view.removePropertyChangeListener("Graph2D", graphListener);
				graphListener = null;
			}
		}

		super.setActive(active);

		if (active)
		{
			initCanvas(view);

			Graph2D graph = getGraph();

			/*
			 * Register the routing filter unless another provider is already set,
			 * and move it along whenever the view gets another graph.
			 */
			if (graph.getProperty(ORTHOGONAL_ROUTING_KEY) == null)
			{
				graphListener = new PropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent event)
					{
						// Moves the filter from the graph being replaced to the view's current
						// graph, keeping one registration as graphs are swapped.
						Graph oldValue = (Graph) event.getOldValue();
						if (oldValue != null)
						{
							oldValue.removeProperty(ORTHOGONAL_ROUTING_KEY);
						}
						view.getGraph().setProperty(ORTHOGONAL_ROUTING_KEY, routeFilter);
					}
				};

				view.addPropertyChangeListener("Graph2D", graphListener);
				graph.setProperty(ORTHOGONAL_ROUTING_KEY, routeFilter =
				    new com.welneria.obf.graph.util.DataFilter()
					{
						public boolean accept(Object object)
						{
							if (object instanceof Edge)
							{
								Edge edge = (Edge) object;
								return acceptsNode(edge);
							}
							return false;
						}
					});
			}
		}
	}

	/**
	 * Applies the unit increments only when initialAutoSize is set, then always sets the mode's
	 * cursor and refreshes the view.
	 */
	protected void initCanvas(Graph2DView canvas)
	{
		if (initialAutoSize)
		{
			canvas.setUnitIncrements(20, 30);
		}
		canvas.setCanvasCursor(getCursor());
		canvas.updateView();
	}

	public void setAllowNodeDrop(boolean value)
	{
		allowNodeDrop = value;
	}

	public boolean isAllowNodeDrop()
	{
		return allowNodeDrop;
	}

	/*
	 * Result of the routing filter when no other provider is registered.
	 */
	public void setDefaultFilterResult(boolean value)
	{
		defaultFilterResult = value;
	}

	public boolean isDefaultFilterResult()
	{
		return defaultFilterResult;
	}

	public void setSnapToNodes(boolean value)
	{
		snapToNodes = value;
	}

	public void setAllowEdgeCreation(boolean value)
	{
		allowEdgeCreation = value;
	}

	/**
	 * allowPortMode also gates pressHandle and handleEdgeCreation, so turning this off disables
	 * the port mode's double-click edge start.
	 */
	public void setAllowPortCreation(boolean value)
	{
		allowPortMode = value;
	}

	/**
	 * The value lands in allowPortCreation, which isAllowEdgeMove returns and handleEdgePress uses
	 * to choose between moveMode and edgeCreateMode.
	 */
	public void setAllowEdgeMove(boolean value)
	{
		allowPortCreation = value;
	}

	/**
	 * The flag is also pushed into moveMode when that is a DragTool; setMoveMode doesn't forward
	 * it, so call this again after replacing the move mode.
	 */
	public void setAllowBendEdit(boolean value)
	{
		allowBendEdit = value;
		if (moveMode instanceof DragTool)
		{
			((DragTool) moveMode).setBendsEnabled(value);
		}
	}

	public void setAllowMove(boolean value)
	{
		allowMove = value;
	}

	public void setAllowSelection(boolean value)
	{
		allowSelection = value;
	}

	public void setAllowNodeCreation(boolean value)
	{
		allowNodeCreation = value;
	}

	/**
	 * Read through isAutoSizeEnabled, which handleNodeHit uses to decide whether labels can be
	 * selected.
	 */
	public void setAllowLabelEdit(boolean value)
	{
		allowLabelEdit = value;
	}

	public void setAllowDoubleClick(boolean value)
	{
		allowDoubleClick = value;
	}

	public void setAllowResize(boolean value)
	{
		allowResize = value;
	}

	public void setAllowLabelMove(boolean value)
	{
		allowLabelMove = value;
	}

	/**
	 * Read through isAllowPortTooltips, which gates the hover handler in mouseMovedHandler and
	 * handleHoverEvent.
	 */
	public void setAllowEdgeMoveFlag(boolean value)
	{
		allowEdgeMove = value;
	}

	public boolean isSnapToNodes()
	{
		return snapToNodes;
	}

	public boolean isAllowEdgeCreation()
	{
		return allowEdgeCreation;
	}

	public boolean isAllowPortCreation()
	{
		return allowPortMode;
	}

	public boolean isAllowEdgeMove()
	{
		return allowPortCreation;
	}

	public boolean isAllowBendEdit()
	{
		return allowBendEdit;
	}

	public boolean isAutoSizeEnabled()
	{
		return allowLabelEdit;
	}

	public boolean isAllowSelection()
	{
		return allowSelection;
	}

	public boolean isAllowNodeCreation()
	{
		return allowNodeCreation;
	}

	public boolean isAllowPortTooltips()
	{
		return allowEdgeMove;
	}

	public boolean isAllowMove()
	{
		return allowMove;
	}

	/**
	 * Double click editing is only possible while no click mode is set.
	 */
	public boolean isAllowDoubleClickEdit()
	{
		return allowDoubleClick && clickMode == null;
	}

	public boolean isAllowResize()
	{
		return allowResize;
	}

	public boolean isAllowLabelMove()
	{
		return allowLabelMove;
	}

	/**
	 * Turning tooltips off also clears any tooltip the view is showing, if a view is attached.
	 */
	public void setShowTooltips(boolean value)
	{
		showTooltips = value;
		if (!showTooltips && view != null)
		{
			view.setToolTipText(null);
		}
	}

	public boolean isShowTooltips()
	{
		return showTooltips;
	}

	public void setShowPortTooltips(boolean value)
	{
		showPortTooltips = value;
		if (!showPortTooltips && view != null)
		{
			view.setToolTipText(null);
		}
	}

	public boolean isShowPortTooltips()
	{
		return showPortTooltips;
	}

	public EditMode getPortMode()
	{
		return portMode;
	}

	public void setPortMode(EditMode value)
	{
		portMode = value;
	}

	public EditMode getClickMode()
	{
		return clickMode;
	}

	public void setClickMode(EditMode value)
	{
		clickMode = value;
	}

	public EditMode getEdgeCreateMode()
	{
		return edgeCreateMode;
	}

	public void setEdgeCreateMode(EditMode value)
	{
		edgeCreateMode = value;
	}

	public HoverHandler getHoverHandler()
	{
		return hoverHandler;
	}

	public void setHoverHandler(HoverHandler value)
	{
		hoverHandler = value;
	}

	public EditMode getMoveMode()
	{
		return moveMode;
	}

	public void setMoveMode(EditMode value)
	{
		moveMode = value;
	}

	public EditMode getBendMode()
	{
		return bendMode;
	}

	public void setBendMode(EditMode value)
	{
		bendMode = value;
	}

	/**
	 * dragStart and dragEnd both re-run startPress, so each one reclassifies the hit at its
	 * coordinates and clears dragging.
	 */
	public void dragStart(double x, double y)
	{
		startPress(x, y);
	}

	public void dragEnd(double x, double y)
	{
		startPress(x, y);
	}

	/**
	 * Acts only before pressed has run for the current press, because pressed sets dragging. Zones
	 * NO_HIT, BESIDES_LABEL and LABEL_CLASSIC have no case and do nothing. The hit is read from
	 * hitResult() rather than the stored hitInfo, and release is passed as false.
	 */
	public void dragMoved(double x, double y)
	{
		Graph2D graph = getGraph();
		if (!dragging)
		{
			switch (hitType)
			{
				case BACKGROUND :
					handleBackgroundHit(graph, x, y, false);
					break;
				case EDGE_FIRST :
					handleEdgeHit(graph, hitResult().getNode(), false, x, y, false);
					break;
				case EDGE_SECOND :
					handleEdgeHit(graph, hitResult().getNode(), true, x, y, false);
					break;
				case PORT_FIRST :
					handlePortHit(graph, hitResult().getHandle(), false, x, y, false);
					break;
				case PORT_SECOND :
					handlePortHit(graph, hitResult().getHandle(), true, x, y, false);
					break;
				case NODE_FIRST :
					handleNodeSelectHit(graph, hitResult().getEdge(), false, x, y, false);
					break;
				case NODE_SECOND :
					handleNodeSelectHit(graph, hitResult().getEdge(), true, x, y, false);
					break;
				case LABEL_FIRST :
					handleNodeHit(graph, hitResult().getLabel(), false, x,
					    y, false);
					break;
				case LABEL_SECOND :
					handleNodeHit(graph, hitResult().getGroupNode(), false, x, y, false);
					break;
				case PORT_BLOCK_FIRST :
					handleNodeHit(graph, hitResult().getLabel(), true, x,
					    y, false);
					break;
				case PORT_BLOCK_SECOND :
					handleNodeHit(graph, hitResult().getGroupNode(), true, x, y, false);
					break;
			}
		}
	}

	/**
	 * On a release with labels selectable, a second hit deselects and a first hit selects.
	 * Otherwise, including a release while labels aren't selectable, the hook runs and an
	 * unselected label becomes the sole selection if labels are selectable.
	 */
	protected void handleNodeHit(Graph2D graph, Label label,
	    boolean secondNodeHit, double x, double y, boolean release)
	{
		boolean selectable = isAutoSizeEnabled();
		if (release && selectable)
		{
			if (secondNodeHit)
			{
				label.setSelected(false);
			}
			else
			{
				label.setSelected(true);
			}
			graph.disposePainters();
		}
		else
		{
			onFoldableNodeHit(label);
			if (!secondNodeHit && selectable)
			{
				graph.clearSelection();
				graph.setLabelSelected(label, true);
				graph.disposePainters();
			}
		}
	}

	protected void onFoldableNodeHit(Label label)
	{
	}

	/**
	 * Same zone table as dragMoved, but with release true, so the handlers run their release
	 * branches.
	 */
	public void released(double x, double y)
	{
		Graph2D graph = getGraph();
		if (!dragging)
		{
			switch (hitType)
			{
				case BACKGROUND :
					handleBackgroundHit(graph, x, y, true);
					break;
				case EDGE_FIRST :
					handleEdgeHit(graph, hitResult().getNode(), false, x, y, true);
					break;
				case EDGE_SECOND :
					handleEdgeHit(graph, hitResult().getNode(), true, x, y, true);
					break;
				case PORT_FIRST :
					handlePortHit(graph, hitResult().getHandle(), false, x, y, true);
					break;
				case PORT_SECOND :
					handlePortHit(graph, hitResult().getHandle(), true, x, y, true);
					break;
				case NODE_FIRST :
					handleNodeSelectHit(graph, hitResult().getEdge(), false, x, y, true);
					break;
				case NODE_SECOND :
					handleNodeSelectHit(graph, hitResult().getEdge(), true, x, y, true);
					break;
				case LABEL_FIRST :
					handleNodeHit(graph, hitResult().getLabel(), false, x,
					    y, true);
					break;
				case LABEL_SECOND :
					handleNodeHit(graph, hitResult().getGroupNode(), false, x, y, true);
					break;
				case PORT_BLOCK_FIRST :
					handleNodeHit(graph, hitResult().getLabel(), true, x,
					    y, true);
					break;
				case PORT_BLOCK_SECOND :
					handleNodeHit(graph, hitResult().getGroupNode(), true, x, y, true);
					break;
			}
		}
	}

	/**
	 * On release, a second hit selects through MoveUtil, and a first hit deselects only when no
	 * edge is selected or node drop is allowed. On press, the hook runs, and for an unselected
	 * node the selection is cleared before MoveUtil.deselect is applied to the node.
	 */
	protected void handleEdgeHit(Graph2D graph, Node2 node,
	    boolean secondHit, double x, double y, boolean release)
	{
		if (release)
		{
			if (secondHit)
			{
				MoveUtil.select(graph, hitResult().getNode());
			}
			else
			{
				if (!graph.getSelectedEdges().hasNext() || allowNodeDrop)
				{
					MoveUtil.deselect(graph, hitResult().getNode());
				}
			}
			graph.disposePainters();
		}
		else
		{
			onEdgeMoved(node);
			if (!secondHit)
			{
				graph.clearSelection();
				MoveUtil.deselect(graph, node);
				graph.disposePainters();
			}
		}
	}

	/**
	 * On release a selected handle is deselected. With edges selected, a first hit toggles the
	 * selection of the handle's edge instead; for example, one edge selected plus a hit on an
	 * unselected handle selects that handle's edge and leaves the handle as it was. Otherwise the
	 * handle is selected.
	 */
	protected void handlePortHit(Graph2D graph, Handle port,
	    boolean secondHit, double x, double y, boolean release)
	{
		if (release)
		{
			if (secondHit)
			{
				port.setSelected(false);
			}
			else if (graph.getSelectedEdges().hasNext())
			{
				boolean selected = graph.isEdgeSelected(port.getNode());
				graph.setEdgeSelected(port.getNode(), !selected);
			}
			else
			{
				port.setSelected(true);
			}
			graph.disposePainters();
		}
		else if (!secondHit)
		{
			graph.clearSelection();
			port.setSelected(true);
			graph.disposePainters();
		}
	}

	/**
	 * On press, an unselected edge becomes the sole selection. On release, a first hit while nodes
	 * or bends are selected, and node drop is off, toggles that edge's bends instead of selecting
	 * the edge.
	 */
	protected void handleNodeSelectHit(Graph2D graph, Edge node,
	    boolean secondHit, double x, double y, boolean release)
	{
		if (release)
		{
			if (secondHit)
			{
				graph.setEdgeSelected(node, false);
			}
			else
			{
				boolean nodeCondition = graph.getSelectedNodes().hasNext();
				boolean bendCondition = graph.getSelectedBends().hasNext();
				if ((nodeCondition || bendCondition) && !allowNodeDrop)
				{
					// Toggle the selection of all bends of the edge
					EdgeModel mod = graph.edgeRealizerOf(node);
					if (mod.bendCount() > 0)
					{
						// Counts the selected bends to choose the direction. With 3 bends and 2
						// selected the count is 2, not 3, so all three get selected; when all 3
						// are selected they are all cleared; an edge with no bends is left
						// unchanged.
						int count = 0;
						{
							BendCursor cur = mod.bendCursor();
							while (cur.hasNext())
							{
								if (cur.current().isSelected())
								{
									count++;
								}
								cur.next();
							}
						}
						if (count == mod.bendCount())
						{
							// Deselect
							BendCursor cur = mod.bendCursor();
							while (cur.hasNext())
							{
								cur.current().setSelected(false);
								cur.next();
							}
						}
						else
						{
							// Select
							BendCursor cur = mod.bendCursor();
							while (cur.hasNext())
							{
								cur.current().setSelected(true);
								cur.next();
							}
						}
					}
				}
				else
				{
					graph.setEdgeSelected(hitResult().getEdge(), true);
				}
			}
			graph.disposePainters();
		}
		else if (!secondHit)
		{
			graph.clearSelection();
			graph.setEdgeSelected(node, true);
			graph.disposePainters();
		}
	}

	/**
	 * Acts only on press. A node is created at the point only when the graph is empty and edge
	 * creation is allowed; in a non-empty graph the press clears the selection.
	 */
	protected void handleBackgroundHit(Graph2D graph, double x,
	    double y, boolean release)
	{
		if (!release)
		{
			if (graph.isEmpty())
			{
				if (isAllowEdgeCreation())
				{
					setNodeCreating(true);
					Node2 node = findNodeAt(graph, x, y);
					if (node != null)
					{
						graph.disposePainters();
						onEdgeCreated(node);
					}
					setNodeCreating(false);
				}
			}
			else
			{
				graph.clearSelection();
				graph.disposePainters();
			}
		}
	}

	/**
	 * A non-null getHit() resets the zone to NO_HIT, which no switch handles, so nothing happens
	 * until startPress classifies the press again.
	 */
	public void mousePressed(MouseEvent event)
	{
		if (getHit() != null)
		{
			this.hitType = -1;
		}
		super.mousePressed(event);
	}

	/**
	 * Works on the hitInfo and hitType stored by startPress; the result of hitAt here is not used.
	 * press is true only on the first call after startPress, and setting dragging stops dragMoved
	 * and released from acting until the next startPress.
	 */
	public void pressed(double x, double y)
	{
		Graph2D graph = getGraph();
		hitAt(x, y);
		final boolean press = !dragging;
		dragging = true;
		switch (hitType)
		{
			case BACKGROUND :
				handleBendPress(graph, x, y, press);
				break;
			case EDGE_FIRST :
				handleEdgePress(graph, hitInfo.getNode(), false, x, y, press);
				break;
			case EDGE_SECOND :
				handleEdgePress(graph, hitInfo.getNode(), true, x, y, press);
				break;
			case PORT_FIRST :
				handlePortPress(graph, hitInfo.getHandle(), false, x, y, press);
				break;
			case PORT_SECOND :
				handlePortPress(graph, hitInfo.getHandle(), true, x, y, press);
				break;
			case  NODE_FIRST:
				handleNodePress(graph, hitInfo.getEdge(), false, x, y, press);
				break;
			case NODE_SECOND :
				handleNodePress(graph, hitInfo.getEdge(), true, x, y, press);
				break;
			case LABEL_FIRST :
				handleLabelItemPress(graph, hitInfo.getLabel(), false, x,
				    y, press);
				break;
			case LABEL_SECOND :
				handleGroupPress(graph, hitInfo.getGroupNode(), false, x, y, press);
				break;
			case PORT_BLOCK_FIRST :
				handleLabelItemPress(graph, hitInfo.getLabel(), true, x,
				    y, press);
				break;
			case PORT_BLOCK_SECOND :
				handleGroupPress(graph, hitInfo.getGroupNode(), true, x, y, press);
				break;
			case BESIDES_LABEL :
				handleLabelPress(graph, x, y, press);
				break;
			case LABEL_CLASSIC :
				handleResizePress(graph, hitInfo.getPort(), x, y, press);
				break;
		}
	}

	/**
	 * Order of precedence: a resize spot on a highlighted node (when label move is allowed), then
	 * a port, node, handle, edge, label and group node, with the background as the fallback. For
	 * example, a press on a selected node that has no port yields EDGE_SECOND.
	 */
	private void startPress(double x, double y)
	{
		hitInfo = hitAt(x, y);
		dragging = false;
		pressX = x;
		pressY = y;

		Graph2D graph = getGraph();
		if (isAllowLabelMove())
		{
			// The first highlighted node whose getHandleAt result isn't 8 wins, and the method
			// returns early without updating hitEdge, so isSameEdge still sees the node from an
			// earlier press.
			NodeCursor nodeIter = graph.nodeIterator();
			while (nodeIter.hasNext())
			{
				Figure fig = graph.nodeRealizerOf(nodeIter.current());
				if (fig.isHighlighted() &&
				    fig.getHandleAt(x, y) != 8)
				{
					hitType = EditMode2.BESIDES_LABEL;
					return;
				}
				nodeIter.next();
			}
		}
		if (hitInfo.getPort() != null)
		{
			hitType = EditMode2.LABEL_CLASSIC;
		}
		else
		{
			hitEdge = hitInfo.getNode();
			if (hitEdge != null)
			{
				if (graph.isNodeSelected(hitEdge))
				{
					hitType = EditMode2.EDGE_SECOND;
				}
				else
				{
					hitType = EditMode2.EDGE_FIRST;
				}
			}
			else
			{
				Handle port = hitInfo.getHandle();
				if (port != null)
				{
					if (port.isSelected())
					{
						hitType = EditMode2.PORT_SECOND;
					}
					else
					{
						hitType = EditMode2.PORT_FIRST;
					}
				}
				else
				{
					Edge node = hitInfo.getEdge();
					if (node != null)
					{
						if (graph.isEdgeSelected(node))
						{
							hitType = EditMode2.NODE_SECOND;
						}
						else
						{
							hitType = EditMode2.NODE_FIRST;
						}
					}
					else
					{
						Label2 label = hitInfo.getLabel();
						if (label != null)
						{
							if (graph.isLabelSelected(label))
							{
								hitType = EditMode2.PORT_BLOCK_FIRST;
							}
							else
							{
								hitType = EditMode2.LABEL_FIRST;
							}
						}
						else
						{
							GroupNode port2 = hitInfo.getGroupNode();
							if (port2 != null)
							{
								if (graph.isLabelSelected(port2))
								{
									hitType = EditMode2.PORT_BLOCK_SECOND;
								}
								else
								{
									hitType = EditMode2.LABEL_SECOND;
								}
							}
							else
							{
								hitType = EditMode2.BACKGROUND;
							}
						}
					}
				}
			}
		}

	}

	/**
	 * release carries the press flag from pressed, so the dispatches below happen only on the
	 * first press. A first hit makes the handle the only selected node or bend before
	 * edgeCreateMode takes over.
	 */
	protected void handlePortPress(Graph2D graph, Handle port,
	    boolean second, double x, double y, boolean release)
	{
		if (second)
		{
			if (release && !graph.isEmpty() && isAllowMove())
			{
				if (edgeCreateMode != null)
				{
					dispatch(edgeCreateMode, pressEvent,
					    releaseEvent);
					return;
				}
			}
		}
		else if (release)
		{
			graph.clearNodeSelection();
			graph.clearBendSelection();
			port.setSelected(true);
			if (isAllowMove())
			{
				if (edgeCreateMode != null)
				{
					dispatch(edgeCreateMode, pressEvent,
					    releaseEvent);
					return;
				}
			}
		}
	}

	/**
	 * An edge accepted by acceptsNode goes to the lazily created default handle when moves are
	 * allowed. Otherwise, with bend editing on, the selection is cleared, a handle is created at
	 * the recorded press point, selected and passed to the hook, and then edgeCreateMode takes
	 * over if moves are allowed.
	 */
	protected void handleNodePress(Graph2D graph, Edge node,
	    boolean second, double x, double y, boolean release)
	{
		if (release && node != null)
		{
			if (acceptsNode(node) && isAllowMove())
			{
				EditMode handle0 = getDefaultHandle();
				dispatch(handle0, pressEvent, releaseEvent);
				return;
			}
		}

		if (release && allowBendEdit)
		{
			graph.clearSelection();
			graph.disposePainters();
			graph.notifyEdgesRemoving((new ArcList(node)).arcs());
			Handle port = findPort(graph, node, pressX, pressY);
			if (port != null)
			{
				port.setSelected(true);
				onPortCreated(graph, node, port, pressX,
				    pressY);
				if (isAllowMove())
				{
					dispatch(edgeCreateMode, pressEvent,
					    releaseEvent);
					return;
				}
			}
		}
	}

	/**
	 * Hands the press to dragMode whatever the press flag, once startPress has flagged a resize
	 * spot.
	 */
	protected void handleLabelPress(Graph2D view, double x,
	    double y, boolean press)
	{
		if (dragMode != null)
		{
			dispatch(dragMode, pressEvent, releaseEvent);
		}
	}

	/**
	 * Group and label presses behave alike: on the first press, with selection allowed and a
	 * select mode set, the selection is cleared and selectMode takes over; second is not read.
	 */
	protected void handleGroupPress(Graph2D graph,
	    GroupNode node, boolean second, double x, double y,
	    boolean release)
	{
		if (release)
		{
			if (isAllowSelection())
			{
				if (selectMode != null)
				{
					graph.clearSelection();
					dispatch(selectMode, pressEvent, releaseEvent);
					return;
				}
			}
		}
	}

	protected void handleLabelItemPress(Graph2D graph,
	    Label2 label, boolean second, double x, double y, boolean release)
	{
		if (release)
		{
			if (isAllowSelection())
			{
				if (selectMode != null)
				{
					graph.clearSelection();
					dispatch(selectMode, pressEvent, releaseEvent);
					return;
				}
			}
		}
	}

	/**
	 * For an unselected node, isSameEdge holds whenever startPress stored that node in hitEdge. A
	 * set bend mode therefore takes precedence over the move mode, and both are dispatched without
	 * checking the press flag.
	 */
	protected void handleEdgePress(Graph2D graph, Node2 node,
	    boolean second, double x, double y, boolean release)
	{
		if (second)
		{
			if (release && !graph.isEmpty() && isAllowMove())
			{
				if (edgeCreateMode != null)
				{
					dispatch(edgeCreateMode, pressEvent,
					    releaseEvent);
					return;
				}
			}
		}
		else if (isSameEdge(pressEvent, releaseEvent) && getBendMode() != null)
		{
			dispatch(getBendMode(), pressEvent, releaseEvent);
			return;
		}
		else if (isAllowEdgeMove() && getMoveMode() != null)
		{
			dispatch(getMoveMode(), pressEvent,
			    releaseEvent);
			return;
		}
		else if (!isAllowEdgeMove() && release && isAllowMove())
		{
			if (edgeCreateMode != null)
			{
				graph.clearSelection();
				MoveUtil.deselect(graph, node);
				dispatch(edgeCreateMode, pressEvent, releaseEvent);
				return;
			}
		}
	}

	/**
	 * Background presses always go to bendMode when one is set; by default that is the
	 * EdgeCreationMode from createBendMode.
	 */
	protected void handleBendPress(Graph2D graph, double x,
	    double y, boolean release)
	{
		if (getBendMode() != null)
		{
			dispatch(getBendMode(), pressEvent, releaseEvent);
			return;
		}
	}

	/**
	 * Port hits go to labelMode only when node creation is allowed.
	 */
	protected void handleResizePress(Graph2D view,
	    Port editor, double x, double y, boolean press)
	{
		if (isAllowNodeCreation() && labelMode != null)
		{
			dispatch(labelMode, pressEvent, releaseEvent);
			return;
		}
	}

	/**
	 * A provider registered by other code decides. When the key holds routeFilter itself, or
	 * nothing, the answer is defaultFilterResult.
	 */
	protected boolean acceptsNode(Edge edge)
	{
		DataProvider provider = getGraph().getProperty(ORTHOGONAL_ROUTING_KEY);
		if (provider != null && provider != routeFilter)
		{
			return provider.accept(edge);
		}
		return defaultFilterResult;
	}

	/**
	 * Delegates to the edge's realizer, which creates the handle at the given coordinates.
	 */
	protected Handle findPort(Graph2D graph, Edge edge, double x, double y)
	{
		return graph.edgeRealizerOf(edge).createHandle(x, y);
	}

	/*
	 * Creates a node at the given position and numbers its empty label if wanted.
	 */
	protected Node2 findNodeAt(Graph2D graph, double x, double y)
	{
		// View coordinates are converted with toGraphX and toGraphY. The number is the node count
		// after creation, so a graph with 4 nodes labels the new one "5"; only an existing label
		// with empty text is filled in.
		Node2 node = graph.createNode(toGraphX(x), toGraphY(y));
		if (isSnapToNodes() && graph.nodeRealizerOf(node).labelCount() > 0 && "".equals(graph.getNodeLabel(node)))
		{
			graph.setNodeLabel(node, Integer.toString(graph.nodeCount()));
		}
		graph.disposePainters();
		return node;
	}

	/**
	 * With resizing allowed, clicks are handled in clickReleased and this only resets
	 * suppressClick. Otherwise the double click mode runs while no click mode is set, and the
	 * click mode runs when one is set, with no release event in either case.
	 */
	public void clicked(double x, double y)
	{
		if (isAllowResize())
		{
			suppressClick = false;
		}
		else if (isAllowDoubleClickEdit())
		{
			if (doubleClickMode != null)
			{
				dispatch(doubleClickMode, pressEvent, null);
			}
		}
		else
		{
			EditMode clickMode0 = getClickMode();
			if (clickMode0 != null)
			{
				dispatch(clickMode0, pressEvent, null);
			}
		}
	}

	/**
	 * Sets suppressClick before the dispatch, so the clickReleased that follows skips the click
	 * mode once.
	 */
	public void dragEndClick(double x, double y)
	{
		if (isAllowResize() && doubleClickMode != null)
		{
			suppressClick = true;
			dispatch(doubleClickMode, pressEvent, releaseEvent);
		}
	}

	/**
	 * Dispatches the click mode only when resizing is allowed and no dragEndClick has just
	 * consumed the click.
	 */
	public void clickReleased(double x, double y)
	{
		if (isAllowResize())
		{
			if (suppressClick)
			{
				suppressClick = false;
				return;
			}
			EditMode mode = getClickMode();
			if (mode != null)
			{
				dispatch(mode, pressEvent, null);
			}
		}
	}

	/**
	 * Precedence: a hover bend ends all handling; tooltips come next; then the first matching
	 * cursor of move over a selected node, hand over an edge, resize over a selected node's
	 * handle, link over a port, else the default.
	 */
	public void mouseMovedHandler(double x, double y)
	{
		Graph2D graph = getGraph();
		Context2 hitInfo1 = hitAt(x, y);
		NodeCursor nodeCursor = graph.getSelectedNodes();
		HoverHandler handler = getHoverHandler();

		if (isAllowPortTooltips() && handler != null)
		{
			// The hover path returns early, so it clears the tooltip, resets the cursor, notifies
			// with nulls and forwards the last event without running the tooltip or cursor logic.
			Bend bend = handler.findBend(view, x, y, hitInfo1);
			if (bend != null)
			{
				handler.handleBend(bend);
				view.setToolTipText(null);
				view.setCanvasCursor(getCursor());
				notifyHover(handler, null, null, null);
				handler.mouseMoved(lastEvent);
				return;
			}
		}
		if (isShowPortTooltips() || isShowTooltips())
		{
			String tooltip = null;
			if (hitInfo1.getNode() != null)
			{
				if (isShowTooltips())
				{
					tooltip = edgeTooltip(hitInfo1.getNode());
				}
			}
			else if (hitInfo1.getEdge() != null)
			{
				if (isShowPortTooltips())
				{
					tooltip = nodeTooltip(hitInfo1.getEdge());
				}
			}
			// An empty tooltip string becomes null, so the view shows no tooltip rather than an
			// empty one.
			if (tooltip != null && tooltip.length() < 1)
			{
				tooltip = null;
			}
			view.setToolTipText(tooltip);
		}

		if (isAllowMove())
		{
			while (nodeCursor.hasNext())
			{
				Node2 node = nodeCursor.current();
				Figure figure = graph.nodeRealizerOf(node);
				if (figure.contains(x, y))
				{
					view.setCanvasCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
					return;
				}
				nodeCursor.next();
			}
		}
		if (isAllowBendEdit())
		{
			Edge hitEdge1 = hitInfo1.getEdge();
			if (hitEdge1 != null)
			{
				view.setCanvasCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				return;
			}
		}
		if (isAllowLabelMove())
		{
			// The move scan above may have left the cursor at its end, so it is rewound before the
			// selected nodes are scanned again for resize handles.
			nodeCursor.toFirst();
			while (nodeCursor.hasNext())
			{
				Figure figure = graph.nodeRealizerOf((Node2) nodeCursor.currentObject());
				if (figure.getHandleAt(x, y) != 8)
				{
					view.setCanvasCursor(ResizeTool.getResizeCursor(figure.getHandleAt(x, y)));
					return;
				}
				nodeCursor.next();
			}
		}
		if (isAllowNodeCreation() && hitInfo1.getPort() != null)
		{
			if (getLabelMode() instanceof LinkTool)
			{
				LinkTool cur = (LinkTool) getLabelMode();
				view.setCanvasCursor(cur.getHandCursor());
				return;
			}
		}
		view.setCanvasCursor(getCursor());
	}

	/**
	 * Only a press on a node starts anything, and only when port mode is allowed, set and not
	 * already active; the result of handleEdgeCreation is not used.
	 */
	public void pressHandle(double x, double y)
	{
		if (allowPortMode && portMode != null && !portMode.isActive())
		{
			Node2 hitNode = hitAt(x, y).getNode();
			if (hitNode != null)
			{
				if (isDoubleClick(hitNode, pressEvent, clickEvent, doubleClickEvent))
				{
					handleEdgeCreation(hitNode, doubleClickEvent);
				}
			}
		}
	}

	/**
	 * Returns whether the hover handler claimed the bend, and dispatches to it only when it did.
	 */
	public boolean handleHoverEvent(Bend bend)
	{
		if (bend != null && isAllowPortTooltips() && hoverHandler != null)
		{
			boolean handled = hoverHandler.handleBend(bend);
			if (handled)
			{
				dispatch(hoverHandler, null, null);
			}
			return handled;
		}
		return false;
	}

	/**
	 * The node tooltip is its label text; the edge tooltip below is the text of its first label,
	 * or null when the edge has none.
	 */
	protected String edgeTooltip(Node2 node)
	{
		return getGraph().getNodeLabel(node);
	}

	protected String nodeTooltip(Edge node)
	{
		EdgeModel edgeModel = getGraph().edgeRealizerOf(node);
		if (edgeModel.labelCount() > 0)
		{
			return edgeModel.labelAt(0).getText();
		}
		return null;
	}

	// Hooks for subclasses.
	protected void onEdgeCreated(Node2 node)
	{
	}

	protected void onPortCreated(Graph2D graph, Edge node,
	    Handle handle, double x, double y)
	{
	}

	protected void onEdgeMoved(Node2 node)
	{
	}

	public EditMode getDoubleClickMode()
	{
		return doubleClickMode;
	}

	public EditMode getSelectMode()
	{
		return selectMode;
	}

	public void setDoubleClickMode(EditMode value)
	{
		doubleClickMode = value;
	}

	public void setSelectMode(EditMode value)
	{
		selectMode = value;
	}

	public EditMode getLabelMode()
	{
		return labelMode;
	}

	public void setLabelMode(EditMode value)
	{
		labelMode = value;
	}

	public EditMode getDragMode()
	{
		return dragMode;
	}

	public void setDragMode(EditMode value)
	{
		dragMode = value;
	}

	/**
	 * The second event is not read, and pressEvent only needs to be non-null. The result depends
	 * on hitEdge, which startPress sets, still being unselected.
	 */
	protected boolean isSameEdge(MouseEvent pressEvent,
	    MouseEvent mouseevent1)
	{
		return hitEdge != null && pressEvent != null && !getGraph().isNodeSelected(hitEdge);
	}

	/**
	 * Only the last argument matters: a click count of exactly 2 counts, so a triple click with
	 * count 3 does not.
	 */
	protected boolean isDoubleClick(Node2 hitNode,
	    MouseEvent pressEvent, MouseEvent releaseEvent, MouseEvent clickEvent)
	{
		return clickEvent.getClickCount() == 2;
	}

	public Cursor getCursor()
	{
		return cursor;
	}

	public void setCursor(Cursor value)
	{
		cursor = value;
	}

	/**
	 * An EdgeCreator must accept the start node before the dispatch. If it then rejects the node
	 * and event, it is reset and false is returned. Any other port mode is dispatched and counts
	 * as handled. It returns false when port mode is disallowed or unset.
	 */
	protected boolean handleEdgeCreation(Node2 hitNode,
	    EventObject e)
	{
		if (allowPortMode && portMode != null)
		{
			if (portMode instanceof EdgeCreator)
			{
				EdgeCreator creator = (EdgeCreator) portMode;
				if (creator.canStart(hitNode))
				{
					dispatch(creator, null, null);
					if (!creator.accept(hitNode, e))
					{
						creator.reset();
						return false;
					}
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				dispatch(portMode, null, null);
				return true;
			}
		}
		return false;
	}

	/**
	 * Created on first use; setting null makes the next call create a fresh one through
	 * createDefaultHandle.
	 */
	public EditMode getDefaultHandle()
	{
		if (defaultHandle == null)
		{
			defaultHandle = createDefaultHandle();
		}
		return defaultHandle;
	}

	public void setDefaultHandle(EditMode value)
	{
		defaultHandle = value;
	}

	protected EditMode createDefaultHandle()
	{
		return new CurveEditTool();
	}

}
