/*
 * LocationNode that reports its own ObjectKind from getType instead of the default.
 */
package com.zendeno.core.comm.response.tree;

import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.ObjectKind;

/**
 * Location tree node that also carries an object kind.
 */

public class TypedTreeNode extends LocationNode
{

//-----------------------------------------------------------------------------
// instance attributes
//-----------------------------------------------------------------------------

    private ObjectKind type;

//-----------------------------------------------------------------------------
// constructors
//-----------------------------------------------------------------------------

    public TypedTreeNode(String name, ClassInfo cls)
    {
        super(name, cls);
        
        // The kind is taken from the class's array kind.
        type = cls.getArrayKind();
    }
    
    public TypedTreeNode(ObjectKind kind)
    {
        // Named by the kind's label, with a new ClassInfo as its only location.
        super(kind.getLabel(), new ClassInfo());
        type = kind;
    }

//-----------------------------------------------------------------------------
// public
//-----------------------------------------------------------------------------

    @Override
    public String getName()
    {
        return (String)getUserObject();
    }

    @Override
    public ObjectKind getType()
    {
        return type;
    }
    
}
