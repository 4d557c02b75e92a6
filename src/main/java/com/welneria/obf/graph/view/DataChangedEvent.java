package com.welneria.obf.graph.view;

import java.util.EventObject;

/**
 * Change of a property of a graph element: the element, the property name and the old and new
 * value.
 */
public class DataChangedEvent extends EventObject {

  private final Object element;
  private final String property;
  private final Object oldValue;
  private final Object newValue;

  public DataChangedEvent(Graph graph, Object element, String property, Object oldValue, Object newValue) {
    // The graph is the event source. getGraph casts it back, so the source must stay a Graph.
    super(graph);
    this.element = element;
    this.property = property;
    // Old and new values are kept as given. Nothing checks them, so either may be null.
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  public Graph getGraph() {
    return (Graph) getSource();
  }

  public Object getElement() {
    return element;
  }

  public String getProperty() {
    return property;
  }

  public Object getOldValue() {
    return oldValue;
  }

  public Object getNewValue() {
    return newValue;
  }
}
