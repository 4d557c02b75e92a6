/*
 * Reply that holds one detail tree plus the total allocated size, which is read after the detail.
 * It lists the direct children of the detail root as ProfilingValue entries and is marked
 * persistent with size info.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.api.platform.data.AllocationHotspots;
import com.zendeno.api.platform.structures.ProfilingValue;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.CallTreeNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AllocationHotspotsResponse extends SingleDetailReply implements AllocationHotspots
{
    
//-----------------------------------------------------------------------------
// instance attributes
//-----------------------------------------------------------------------------

    private long totalSize;

//-----------------------------------------------------------------------------
// public
//-----------------------------------------------------------------------------

    public long getTotalSize()
    {
        return totalSize;
    }

    @Override
    public void read(DataInputStream2 reader) throws IOException
    {
        super.read(reader);

        // Must come after super.read to match the order of the data on the stream.
        totalSize = reader.readLong();
    }

    @Override
    public boolean hasSizeInfo()
    {
        return true;
    }

    @Override
    public boolean isPersistent()
    {
        return true;
    }

    public List<ProfilingValue> getAllocationHotspots()
    {
        // A new list on every call, in the order the iterator yields the children.
        List<ProfilingValue> result = new ArrayList<ProfilingValue>();

        Iterator iterator = getDetail().childIterator();

        iterator = getDetail().childIterator();
        while (iterator.hasNext())
        {
            // Every child must be a CallTreeNode, or the cast throws ClassCastException.
            CallTreeNode node = (CallTreeNode)iterator.next();
            result.add(node);
        }

        return result;
    }

}
