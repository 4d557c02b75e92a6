/*
 * Wraps another renderer and draws a configurable root label in place of any Graph value.
 */
package com.welneria.obf.tree;

import com.welneria.obf.graph.base.Graph;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class RootTreeCellRenderer 
    implements TreeCellRenderer
{
    private TreeCellRenderer delegate;
    private Object root;
    
    public RootTreeCellRenderer()
    {
        this(new DefaultTreeCellRenderer());
    }
    
    public RootTreeCellRenderer(TreeCellRenderer delegate)
    {
        this.delegate = delegate;
        // The label defaults to "Root" until setRoot changes it.
        root = "Root";
    }
    
    public Object getRoot()
    {
        return root;
    }
    
    public void setRoot(Object root)
    {
        this.root = root;
    }
    
    public Component getTreeCellRendererComponent(
        JTree tree, Object value, boolean selected, boolean expanded,
        boolean leaf, int row, boolean hasFocus)
    {
        //replace root graph with root text.
        if(value instanceof Graph)
            value = root;
        return delegate.getTreeCellRendererComponent(
            tree, value, selected, expanded, leaf, row, hasFocus);
    }
}
