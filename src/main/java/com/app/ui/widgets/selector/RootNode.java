/*
 * A marker node type, with no user object, that PathTreeModel expects as its root.
 */
package com.app.ui.widgets.selector;

public class RootNode extends SortableNode {
}
