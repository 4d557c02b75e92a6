package com.welneria.obf.tree;

import com.welneria.obf.graph.base.Graph;

import java.util.EventObject;

/**
 * event for notifying listeners that the model has changed
 */

public class ModelEvent
        extends EventObject {
    /**
     * the event is the result of adding a node to the model
     */
    public final static byte NODE_ADDED = 0;

    /**
     * the event is the result of removing a node from the model
     */
    public final static byte NODE_REMOVED = 1;

    /**
     * the event is the result of changing one or more nodes in the model
     */
    public final static byte NODE_CHANGED = 2;

    /**
     * the event is the result of moving a node
     */
    public final static byte NODE_MOVED = 3;

    /**
     * the event is the result of expanding a node
     */
    public final static byte NODE_EXPANDED = 4;

    /**
     * the event is the result of collapsing a node
     */
    public final static byte NODE_COLLAPSED = 5;

    /**
     * the event is the result of selection a node
     */
    public final static byte SELECTION_ADDED = 6;

    /**
     * the event is the result of unselecting a node
     */
    public final static byte SELECTION_REMOVED = 7;

    /**
     * the event is the result of setting the value of a node
     */
    public final static byte VALUE_CHANGED = 8;

    /**
     * the event is the result of adding or removing a child
     */
    public final static byte CHILDREN_CHANGED = 10;

    /**
     * the event is the result of adding, removing, or changing the content of a node
     */
    public final static byte STRUCTURE_CHANGED = 11;

    /**
     * Type of event.
     */
    private byte type;

    /**
     * extra data used for passing around stuff
     */
    private Object extra;

    /**
     * node that is the subject of the event
     */
    private Object node;

    /**
     * Creates a ModelEvent object.
     */
    public ModelEvent(final AreaIndex source, final byte eventType,
                      final Graph node, final Object extra) {
        super(source);

        this.type = eventType;
        this.node = node;
        this.extra = extra;
    }

    /**
     * Creates a ModelEvent object.
     */
    public ModelEvent(final AreaIndex source, final byte eventType,
                      final Object node, final Object extra) {
        super(source);

        this.type = eventType;
        this.node = node;
        this.extra = extra;
    }

    /**
     * gets the event's source model
     */
    public AreaIndex getModel() { return (AreaIndex) getSource(); }

    /**
     * gets the event type
     */
    public byte getType() { return type; }

    /**
     * gets the event's subject as a graph, if it is one
     */
    public Graph getNode() {
        // Non-graph subjects give null here; use getRawNode for them.
        return (node instanceof Graph)
               ? (Graph) node : null;
    }

    /**
     * gets value of node, if there is one.
     */
    public Object getRawNode() { return node; }

    /**
     * gets the event's data, if there is any
     */
    public Object getData() { return extra; }
}
