/*
 * Swing tree node whose user object is the value given to the constructor. Subclasses supply
 * getName. getType returns INSTANCE_OF_CLASS unless it is overridden, as TypedTreeNode does.
 */
package com.zendeno.core.comm.response.tree;

import com.zendeno.core.heapdump.ObjectKind;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The base class for tree nodes.
 */

public abstract class BaseTreeNode extends DefaultMutableTreeNode
{

//-----------------------------------------------------------------------------
// constructors
//-----------------------------------------------------------------------------

    public BaseTreeNode(Object value)
    {
        super(value);
    }
    
//-----------------------------------------------------------------------------
// public
//-----------------------------------------------------------------------------

    public abstract String getName();

    public ObjectKind getType()
    {
        return ObjectKind.INSTANCE_OF_CLASS;
    }
    
}
