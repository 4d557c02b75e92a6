/*
 * Supplies CutoffTreePanel as the panel type for the biggest-objects view and its ObjectTreeModel;
 * that panel casts the view stored here back to BiggestObjectsView.
 */
package com.zendeno.frontend.biggest;

import com.zendeno.frontend.common.ui.panel.TreePanel;
import com.zendeno.frontend.common.ui.panel.TreePanelFactoryBase;

public class TreePanelFactory extends TreePanelFactoryBase{
    public TreePanelFactory(BiggestObjectsView view, ObjectTreeModel treeModel) {
        super(view, treeModel);
    }

    @Override
    protected TreePanel createPanel() {
        return new CutoffTreePanel(this);
    }
}
