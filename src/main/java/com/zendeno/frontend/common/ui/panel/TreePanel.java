package com.zendeno.frontend.common.ui.panel;

import com.app.ui.menu.MenuBuilder;
import com.app.ui.swing.tree.MetricsTreeNode;
import com.zendeno.frontend.ui.view.treemap.TreeMapPanel;
import com.zendeno.frontend.ui.views.modes.ViewMenuBuilder;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The tree map of a TreePanelFactoryBase: cells are sized by the sizes of MetricsTreeNodes and
 * labelled with their display names. Subclasses add items to the popup menu of a cell.
 */
public class TreePanel extends TreeMapPanel {
    private final TreePanelFactoryBase factory;
    private final boolean showLabels;

    /**
     * factory.getTree() must already exist here: the factory creates its tree before calling
     * createPanel from its own constructor, while its panel field is still null.
     */
    public TreePanel(TreePanelFactoryBase factory, boolean showLabels) {
        super(factory.getTree());
        this.factory = factory;
        this.showLabels = showLabels;
    }

    public TreePanelFactoryBase getFactory() {
        return factory;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    /** Called when the subclass's components are set; lays the panel out. */
    protected void initLayout() {
        revalidate();
    }

    /** Zooms, and tells the panels around the map which node it shows. */
    @Override
    public void zoom(DefaultMutableTreeNode node) {
        super.zoom(node);
        // Publishes the root read after super.zoom, i.e. the node the map shows after zooming, not
        // necessarily the node passed in.
        factory.getSelectionModel().setSelectedNode(getRoot());
    }

    /** Adds the items of the popup menu of a cell. */
    protected void onRowAdded(MenuBuilder builder) {
    }

    @Override
    protected com.zendeno.frontend.ui.core.panel.TreePanel createLayoutBuilder() {
        return new com.zendeno.frontend.ui.core.panel.TreePanel(this) {
            @Override
            public long getValue(DefaultMutableTreeNode node) {
                // Nodes without metrics, and nodes of other types, count as size 1 so they still
                // get a cell.
                if (node instanceof MetricsTreeNode && ((MetricsTreeNode) node).getMetrics() != null) {
                    return ((MetricsTreeNode) node).getMetrics().size;
                }
                return 1;
            }

            @Override
            public String getLabel(DefaultMutableTreeNode node) {
                if (node instanceof MetricsTreeNode) {
                    String name = ((MetricsTreeNode) node).getDisplayName();
                    if (name != null) {
                        return name;
                    }
                }
                // Falls back to the node's own text when there is no display name.
                return String.valueOf(node);
            }
        };
    }

    @Override
    protected ViewMenuBuilder createMenuBuilder() {
        return new ViewMenuBuilder(true) {
            @Override
            protected void buildMenu(MenuBuilder builder) {
                // Subclasses only override onRowAdded to add their items to a cell's popup menu.
                onRowAdded(builder);
            }
        };
    }
}
