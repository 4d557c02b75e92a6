package com.app.ui.classpath;

import com.A.A.B.quicksearch.TreeCellRendererBase;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;

/**
 * Shows packages and classes with their own icons.
 */
public class ClassTreeRenderer extends TreeCellRendererBase {
    private Icon packageIcon;
    private Icon classIcon;

    public void setPackageIcon(Icon packageIcon) {
        this.packageIcon = packageIcon;
    }

    public void setClassIcon(Icon classIcon) {
        this.classIcon = classIcon;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof ClassTreeNode) setIcon(((ClassTreeNode) value).isPackage() ? packageIcon : classIcon);
        return this;
    }
}
