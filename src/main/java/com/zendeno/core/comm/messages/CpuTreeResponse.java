/*
 * Reply read as an extended detail whose content is an AnnotatedPayloads tree, followed by a
 * counted list of TaggedId entries. shiftVmStartTime walks that tree and shifts every event
 * attached to a node by one offset.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.AnnotatedPayloads;
import com.zendeno.core.heapdump.EventPayloadInfo;
import com.zendeno.core.heapdump.TaggedId;
import com.zendeno.core.util.TreeVisitorAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CpuTreeResponse extends AbstractDetailReply
{

//-----------------------------------------------------------------------------
// instance attributes
//-----------------------------------------------------------------------------

    private List<TaggedId> entries;

//-----------------------------------------------------------------------------
// public
//-----------------------------------------------------------------------------

    public AnnotatedPayloads getRoot()
    {
        // Casts the generic content, which must be an AnnotatedPayloads.
        return (AnnotatedPayloads)getContent();
    }

    @Override
    protected boolean isExtended()
    {
        return true;
    }

    @Override
    public void read(DataInputStream2 reader) throws IOException
    {
        super.read(reader);

        // A count of zero or less leaves entries null rather than empty.
        int size = reader.readInt();
        if (size > 0)
        {
            entries = new ArrayList<TaggedId>(size);
            for (int t = 0; t < size; t++)
            {
                TaggedId data = new TaggedId();
                data.read(reader);
                entries.add(data);
            }
        }
    }

    public List<TaggedId> getEntries()
    {
        return entries;
    }

    public void shiftVmStartTime(final long offset)
    {
        // Every visited node is cast to AnnotationState; nodes with a null child list are skipped,
        // and the same offset is applied to each of their events.
        getRoot().accept(new TreeVisitorAdapter()
        {
            @Override
            public boolean preVisit(Object node)
            {
                AnnotatedPayloads.AnnotationState state = (AnnotatedPayloads.AnnotationState)node;
                if (state.getChildList() != null)
                {
                    for (EventPayloadInfo event : state.getChildList())
                    {
                        event.substractVmStartTime(offset);
                    }
                }
                return true;
            }
        });
    }

}
