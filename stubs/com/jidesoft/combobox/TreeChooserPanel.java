/* Stands in for JIDE Grids' TreeChooserPanel (commercial, served by no registry): the popup of a TreeComboBox, a tree in a scroll pane. */
package com.jidesoft.combobox;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class TreeChooserPanel extends JPanel {
    private final JTree tree;

    public TreeChooserPanel(TreeModel model) {
        super(new BorderLayout());
        tree = new JTree(model);
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    public JTree getTree() {
        return tree;
    }
}
