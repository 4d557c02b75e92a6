/*
 * Loads an HPROF heap dump on the load thread by building an HprofHeapReader with the readOnly and
 * verify flags. Any failure, including the runtime AgentException, stores null as the heap dump
 * instead of propagating. No snapshot reply is expected, so snapshotLoaded does nothing.
 */
package com.zendeno.core.comm.internal;

import com.zendeno.core.comm.messages.DumpFileReply;
import com.zendeno.core.hprof.HprofHeapReader;

import java.io.File;
import java.io.IOException;

public class HeapDumpLoader extends LoadPerformer
{

//-----------------------------------------------------------------------------
// instance attributes
//-----------------------------------------------------------------------------

    private boolean readOnly;
    private boolean verify;
    
//-----------------------------------------------------------------------------
// constructors
//-----------------------------------------------------------------------------

    public HeapDumpLoader(File file, CommunicationThread agentCommunication, boolean readOnly, boolean verify)
    {
        super(file, agentCommunication);
        this.readOnly = readOnly;
        this.verify = verify;
    }
    
//-----------------------------------------------------------------------------
// public
//-----------------------------------------------------------------------------

    /**
     * Since we are loading from a heap dump, we won't get a snapshot.
     */
    @Override
    public void snapshotLoaded(DumpFileReply snapshotLoadedEvent) throws IOException
    {
    }

    /**
     * Synchronized on this loader while the reader is built.
     */
    public synchronized void run()
    {
        try
        {
            setHeapDump(new HprofHeapReader(file, agentCommunication, readOnly, verify));
        }
        catch (AgentException e)
        {
            setHeapDump(null);
        }
        catch (Throwable e)
        {
            setHeapDump(null);
        }
    }

}
