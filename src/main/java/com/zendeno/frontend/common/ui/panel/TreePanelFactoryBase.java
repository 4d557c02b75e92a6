package com.zendeno.frontend.common.ui.panel;

import com.app.ui.swing.tree.MetricsTreeNode;
import com.ui.swing.widgets.layout.chart.ChartSelectionModel;
import com.ui.swing.widgets.layout.chart.TreeMapChart;
import com.zendeno.frontend.chart.common.navigation.NavigationView;

import java.util.Stack;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * Hosts the tree map of a tree of MetricsTreeNodes (e.g. the biggest objects): the cells are sized
 * by the sizes of the nodes. The tree behind the map holds the selection; the node the map shows is
 * published through the chart selection model for the panels around it (see TreePanel.zoom).
 */
public abstract class TreePanelFactoryBase extends JPanel implements TreeMapChart, NavigationView {
    private final JComponent view;
    private final JTree tree;
    private final ChartSelectionModel selectionModel = new ChartSelectionModel();
    private TreePanel panel;

    protected TreePanelFactoryBase(JComponent view, TreeModel treeModel) {
        super(new BorderLayout());
        this.view = view;
        // The tree must be created before createPanel, because the TreePanel constructor reads
        // getTree(); panel stays null until createPanel returns.
        this.tree = new JTree(treeModel);
        panel = createPanel();
        add(panel, BorderLayout.CENTER);
        // Added last, so updateDetails never runs while panel is still null.
        tree.addTreeSelectionListener(e -> updateDetails());
    }

    /** Creates the tree map component. */
    protected abstract TreePanel createPanel();

    public JComponent getView() {
        return view;
    }

    public JTree getTree() {
        return tree;
    }

    public TreePanel getPanel() {
        return panel;
    }

    /** Shows the subtree of a node. */
    public void setRoot(MetricsTreeNode root) {
        TreeModel model = tree.getModel();
        // Only a DefaultTreeModel can take a new root. The identity check avoids the structure
        // change event that setRoot fires when this root is already shown.
        if (model instanceof DefaultTreeModel && model.getRoot() != root) {
            ((DefaultTreeModel) model).setRoot(root);
        }
        // Zooms even when the root is unchanged, so the map shows the node's whole subtree again.
        panel.zoom(root);
    }

    public void refresh() {
        panel.repaint();
    }

    /** Shows the selection of the tree in the map. */
    public void updateDetails() {
        // Without a selection this skips select but still repaints.
        Object selected = tree.getSelectionPath() == null ? null : tree.getSelectionPath().getLastPathComponent();
        if (selected instanceof DefaultMutableTreeNode) {
            panel.select((DefaultMutableTreeNode) selected);
        }
        panel.repaint();
    }

    /** The tree map as a chart (for the footer showing the share of the node it shows). */
    public TreeMapChart getTreeMap() {
        return this;
    }

    public ChartSelectionModel getSelectionModel() {
        return selectionModel;
    }

    /** The node the map is zoomed into; null when it shows the root of the tree. */
    public DefaultMutableTreeNode getCurrentNode() {
        return panel.getCurrentState();
    }

    /** The selected node of the map (null when nothing is selected). */
    public DefaultMutableTreeNode getSelectedTreeNode() {
        DefaultMutableTreeNode node = panel.getSelectedNode();
        // Falls back to the tree's selection when the map has none; a non-DefaultMutableTreeNode
        // selection still gives null.
        if (node == null && tree.getSelectionPath() != null
                && tree.getSelectionPath().getLastPathComponent() instanceof DefaultMutableTreeNode) {
            node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
        }
        return node;
    }

    /** Saved as the zoom of a view state: the node zoomed into (see getCurrentNode). */
    public DefaultMutableTreeNode getZoomLevel() {
        // Same node as getCurrentNode; null when the map shows the root.
        return getCurrentNode();
    }

    /** Saved with the zoom: the nodes zoomed into before the current one. */
    public Stack<DefaultMutableTreeNode> getLayoutMode() {
        return panel.getHistory();
    }

    /**
     * Depth of the node the map shows (the levels of its metrics' depth, 0 without one): node
     * depths relative to it give the nesting inside the map.
     */
    public int getBaseDepth() {
        DefaultMutableTreeNode root = panel.getRoot();
        if (root instanceof MetricsTreeNode) {
            MetricsTreeNode node = (MetricsTreeNode) root;
            if (node.getMetrics() != null && node.getMetrics().depth != null) {
                // Gives 0 when the map's root is not a MetricsTreeNode or has no metrics or depth.
                return node.getMetrics().depth.getLevels();
            }
        }
        return 0;
    }

    // NavigationView (a saved state is applied to the map)

    public void setHistory(Stack<DefaultMutableTreeNode> history) {
        panel.setHistory(history);
    }

    public void setCurrent(DefaultMutableTreeNode current) {
        panel.setCurrent(current);
    }

    public void setSelected(DefaultMutableTreeNode selected) {
        panel.setSelected(selected);
        // Keeps the chart selection model in step with the map, so the panels around it see the
        // restored selection.
        selectionModel.setSelectedNode(selected);
    }
}
