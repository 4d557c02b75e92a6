package com.zendeno.frontend.views.common.view.model;

import com.zendeno.frontend.ui.view.treemap.TreeMapPanel;

/**
 * A view that can show its tree as a tree map; the tree map also holds the measures its cells are
 * sized by.
 */
public interface ViewProvider {
    /**
     * The tree map panel, whose cells are sized by the chosen measure.
     */
    TreeMapPanel getColumnSet();
}
