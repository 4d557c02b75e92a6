/*
 * Tree model for the biggest-objects view, rooted at an ObjectNode with no reference and flagged
 * as serving either the tree map or the tree table; its values are formatted as sizes rather than
 * times.
 */
package com.zendeno.frontend.biggest;

import com.zendeno.frontend.views.card.ValueFormat;
import com.zendeno.frontend.ui.view.treemap.ViewMode;
import com.zendeno.frontend.tree.view.TimedTreeModel;

public class ObjectTreeModel extends TimedTreeModel {
    private boolean treeMapMode;

    public ObjectTreeModel(BiggestObjectsView view, boolean treeMapMode) {
        super(view);
        this.treeMapMode = treeMapMode;
        setRoot(new ObjectNode(null, this));
    }

    public ObjectTreeModel(BiggestObjectsView view) {
        this(view, view.getViewType() == ViewMode.TREE_MAP);
    }

    @Override
    public ValueFormat getTimeUnit() {
        return ValueFormat.SIZE;
    }

    public boolean isTreeMap() {
        return treeMapMode;
    }
}
