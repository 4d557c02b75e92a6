package com.welneria.graph.view;
import com.welneria.obf.graph.view.Graph;

import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.Node2;

import java.util.EventObject;

public class SelectionEvent extends EventObject {
	private Object value;

	public SelectionEvent(Graph source, Object gObject) {
		super(source);
		value = gObject;
	}

	/**
	 * Returns true for a Node2 value despite the name; isNodeValue tests for Edge.
	 */
	public boolean isEdgeValue() {
		return value instanceof Node2;
	}

	public boolean isNodeValue() {
		return value instanceof Edge;
	}

	public boolean isShapeValue() {
		return value instanceof Handle;
	}

	public Object getValue() {
		return value;
	}

	public Graph getContainer() {
		return (Graph) getSource();
	}
}
