/*
 * A tree node carrying a typed value and a label for the selector.
 */
package com.app.ui.widgets.selector;

public abstract class ValueNode<T> extends SortableNode {
    public abstract T getValue();    

    public abstract String getLabel();

}
