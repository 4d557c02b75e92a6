/*
 * Event whose source is the graph and whose value is one graph object; the three type tests use
 * instanceof, so a null value answers false to all of them.
 */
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

	public boolean isEdgeValue() {
		return value instanceof Edge;
	}

	public boolean isNodeValue() {
		return value instanceof Node2;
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
