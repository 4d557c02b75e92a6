/*
 * RequestReply variant for instance data, built either from a root HeapItem and a class lookup or
 * from a lookup alone. It reports itself as not persistent and without size info, unlike the
 * allocation replies.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.collection.base.map.ClassLookup;

public class InstanceDataMessage extends RequestReply
{

//-----------------------------------------------------------------------------
// constructors
//-----------------------------------------------------------------------------

    public InstanceDataMessage(HeapItem rootEntry, ClassLookup<ClassInfo> snapshot)
    {
        super(rootEntry, snapshot);
    }

    public InstanceDataMessage(ClassLookup<ClassInfo> lookup)
    {
        super(lookup);
    }

//-----------------------------------------------------------------------------
// public
//-----------------------------------------------------------------------------

    @Override
    public boolean isPersistent()
    {
        return false;
    }

    @Override
    public boolean hasSizeInfo()
    {
        return false;
    }

}
