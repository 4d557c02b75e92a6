/*
 * Cell renderer for the selection trees that keeps the base renderer's text and styling and
 * replaces only the icon, based on the node type and on whether the tree shows arrays.
 */
package com.zendeno.frontend.views.selection;

import com.zendeno.core.comm.response.tree.TypedTreeNode;
import com.zendeno.core.comm.response.tree.LocationNode;
import com.zendeno.core.comm.response.tree.PackageNode;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.tree.view.Icons;
import com.A.A.B.quicksearch.TreeCellRendererBase;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;

public class SelectionTreeRenderer extends TreeCellRendererBase
{
    private static final Icon arrayIcon = FrontendApplication.loadIcon("array_16.png");
    private static final Icon arrayContainerIcon = FrontendApplication.loadIcon("array_container_16.png");
    private boolean arrayMode;

    public SelectionTreeRenderer(boolean arrayMode)
    {
        this.arrayMode = arrayMode;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        // The base call runs first, and any icon set afterwards overrides the one it chose.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // The checks run in this order, so a node matching several types gets the first match's
        // icon, and a node matching none keeps the base renderer's icon. A PackageNode shows a
        // container icon in the array tree and a package icon otherwise.
        if (value instanceof PackageNode) {
            if (arrayMode) {
                setIcon(arrayContainerIcon);
            }
            else {
                setIcon(Icons.packageIcon);
            }
        }
        else if (value instanceof TypedTreeNode) {
            setIcon(arrayIcon);
        }
        else if (value instanceof LocationNode) {
            setIcon(Icons.classIcon);
        }

        return this;
    }
}
