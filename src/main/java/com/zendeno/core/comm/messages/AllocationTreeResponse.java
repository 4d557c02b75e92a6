/*
 * Reply with one detail tree followed by a counted list of TaggedId entries, marked persistent and
 * with size info.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.TaggedId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AllocationTreeResponse extends SingleDetailReply
{

//-----------------------------------------------------------------------------
// instance attributes
//-----------------------------------------------------------------------------

    private List<TaggedId> items;

//-----------------------------------------------------------------------------
// public
//-----------------------------------------------------------------------------

    @Override
    public boolean isPersistent()
    {
        return true;
    }

    @Override
    public boolean hasSizeInfo()
    {
        return true;
    }
    
    @Override
    public void read(DataInputStream2 reader) throws IOException
    {
        super.read(reader);

        int size = reader.readInt();
        // A count of zero or less leaves items null rather than empty, so getItems can return
        // null.
        if (size > 0)
        {
            items = new ArrayList<TaggedId>(size);
            for (int t = 0; t < size; t++)
            {
                TaggedId data = new TaggedId();
                // Each TaggedId reads its own bytes from the same reader, in list order.
                data.read(reader);
                items.add(data);
            }
        }
    }

    public List<TaggedId> getItems()
    {
        return items;
    }

}
