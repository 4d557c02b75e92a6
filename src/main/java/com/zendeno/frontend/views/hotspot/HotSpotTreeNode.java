/*
 * Tree node for one annotation category of hot spots, holding an int code and the CategoryRegistry
 * that names it. It fills the same HotSpotOptions role as HotSpotType, so both can sit in one
 * combo box. It also passes refresh on to any Disposable children.
 */
package com.zendeno.frontend.views.hotspot;

import com.zendeno.core.comm.messages.ComponentType;
import com.zendeno.frontend.tree.view.CategoryRegistry;
import com.zendeno.frontend.tree.view.Disposable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class HotSpotTreeNode extends DefaultMutableTreeNode implements Comparable, HotSpotOptions, Disposable
{
    /**
     * Returned by getType, looked up in the registry for the label, and mapped to a protocol name
     * for the codes -1 to -4.
     */
    private int x;
    private CategoryRegistry registry;

    public HotSpotTreeNode(int x, CategoryRegistry registry)
    {
        this.x = x;
        this.registry = registry;
    }

    public int getType()
    {
        return x;
    }

    /**
     * Only direct children that implement Disposable are refreshed; deeper nodes are reached only
     * if those children pass the call on.
     */
    public void refresh()
    {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TreeNode child = getChildAt(i);
            if (child instanceof Disposable) {
                ((Disposable) child).refresh();
            }
        }
    }

    // -4 is the "url" category
    public boolean hasStatuses()
    {
        return x == -4;
    }
    
    public boolean isMergedToCallingClass()
    {
        return false;
    }

    public ComponentType getComponentType()
    {
        return ComponentType.ANNOTATION_CLASS;
    }

    public String toString()
    {
        return registry.getAnnotationName(x);
    }

    /**
     * Codes -1 to -4 give the export name of the category; for example, -2 gives "jms". Any other
     * code gives an empty string, which HotSpotTypeComboBox leaves out when it lists export
     * options.
     */
    public String getProtocolName()
    {
        switch (x) {
            case -1: return "jdbc";
            case -2: return "jms";
            case -3: return "jndi";
            case -4: return "url";
            default: return "";
        }
    }

    /**
     * Orders by ascending code, and this node sorts before anything that is not a HotSpotTreeNode.
     */
    public int compareTo(Object o)
    {
        if (!(o instanceof HotSpotTreeNode)) {
            return -1;
        }

        HotSpotTreeNode other = (HotSpotTreeNode) o;
        return x > other.x ? 1 : -1;
    }
}
