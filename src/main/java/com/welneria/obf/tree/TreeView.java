/*
 * JTree over an area index, by default through a HierarchicalTreeModel. Selection goes through a
 * SelectionModel on the index, and cells are drawn by RootTreeCellRenderer.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.view.Graph;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

public class TreeView extends JTree { 
    public TreeView(AreaIndex graph) {
        this(graph, new HierarchicalTreeModel(graph));
    }

    public TreeView(AreaIndex index, TreeModel model) {
        super(model);

        setLargeModel(true);

        setSelectionModel(new SelectionModel(index));
        setCellRenderer(new RootTreeCellRenderer());

        // Editing is turned on only when the index's graph is a Graph.
        if (index.getGraph() instanceof Graph) {
            setEditable(true);
            setCellEditor(new DefaultTreeCellEditor(this, new DefaultTreeCellRenderer()));
        }

        setLargeModel(true);
    }
}
