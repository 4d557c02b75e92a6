/*
 * Connection over a saved file instead of a live agent. The constructor picks a loopback port,
 * creates the LoadPerformer and starts it on its own thread. After connecting it requests
 * GET_LOAD_DATA, records the format version from the DumpFileReply and hands the reply to the
 * performer. Readers of the command handler block on lock until setCommandHandler has run once,
 * which is where the loading thread and the communication thread meet.
 */
package com.zendeno.core.comm.internal;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.events.AgentComListener;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.DumpFileReply;
import com.zendeno.core.heap.HeapSource;
import com.zendeno.core.timeline.Snapshot;

import java.io.File;
import java.io.IOException;

/**
 * This connection implementation class is used to load a snapshot/heap dump file. The loading happens
 * asynchronously, by use of a LoadPerformer.
 */

public class LoadConnection extends AbstractCommunicator
{

//-----------------------------------------------------------------------------
// instance attributes
//-----------------------------------------------------------------------------

    private final Object lock = new Object();
    /**
     * Becomes true on the first setCommandHandler call, even one with null, and then stays true.
     */
    private boolean handlerSet;
    protected LoadPerformer loadPerformer;
    protected Snapshot snapshot;
    /**
     * Stays 0 until a DumpFileReply arrives, which keeps shouldReadSessionData true until then.
     */
    protected int snapshotVersion;

//-----------------------------------------------------------------------------
// constructors
//-----------------------------------------------------------------------------

    public LoadConnection(AgentComListener comListener, File loadfile, int zipMode, Snapshot snapshot,
                          File agentCacheDirectory)
    {
        // No host, port 0 and 10000 attempts; initHostAndPort then sets loopback and a free port.
        super(comListener, null, 0, 10000, false);
        initHostAndPort();

        // Must come after initHostAndPort, because createLoadPerformer passes getPort() on.
        loadPerformer = createLoadPerformer(loadfile, zipMode, agentCacheDirectory);
        this.snapshot = snapshot;
        // The loading thread starts inside the constructor, so it already runs when the
        // constructor returns.
        Thread loadThread = new Thread(loadPerformer, "zendeno_LoadPerformer");
        loadThread.start();
    }

//-----------------------------------------------------------------------------
// public
//-----------------------------------------------------------------------------

    public File getSnapshotFile()
    {
        return loadPerformer.getFile();
    }

    public boolean isSnapshotValid()
    {
        return loadPerformer.checkSnapshot();
    }

//-----------------------------------------------------------------------------
// internal
//-----------------------------------------------------------------------------

    protected LoadPerformer createLoadPerformer(File loadfile, int zipMode, File agentCacheDirectory)
    {
        // The port is passed as the port argument, zipMode as outputMode and agentCacheDirectory
        // as outputFile.
        return new SnapshotLoadPerformer(loadfile, this, getPort(), zipMode, agentCacheDirectory);
    }

    /**
     * After successfully connection to a snapshot, send the GET_LOAD_DATA request.
     */
    @Override
    protected void onConnected()
    {
        // Requests the load data as soon as the connection is up.
        sendUniqueCommand(RequestType.GET_LOAD_DATA);
    }

    /**
     * Process the response to GET_LOAD_DATA.
     */
    @Override
    protected BaseReply handleResponse(BaseReply reply) throws IOException
    {
        // Only a DumpFileReply result is acted on, and every reply is returned unchanged.
        BaseReply result = super.handleResponse(reply);

        if (result instanceof DumpFileReply)
        {
            DumpFileReply dumpFileEvent = (DumpFileReply)result;
            
            snapshotVersion = dumpFileEvent.getFormatVersion();

            loadPerformer.snapshotLoaded(dumpFileEvent);
        }

        return result;
    }

    @Override
    protected boolean shouldReadSessionData()
    {
        // Older formats always read session data; for example version 16 gives true, while version
        // 17 leaves the choice to the base class.
        return super.shouldReadSessionData() || snapshotVersion < 17;
    }
    
    /**
     * Check whether the given file is a ZendeNo snapshot. This depends on suffix only.
     */
    public static boolean isJpsFile(File file)
    {
        // A case-insensitive suffix test, so Data.JPS matches; the file content is not read.
        return file.getName().toLowerCase().endsWith(".jps");
    }

    @Override
    public void setCommandHandler(HeapSource commandHandler)
    {
        synchronized (lock)
        {
            // The handler is stored and the flag set under the same lock, and notifyAll wakes
            // every waiting reader.
            super.setCommandHandler(commandHandler);
            handlerSet = true;
            lock.notifyAll();
        }
    }

    @Override
    protected HeapSource getCommandHandler()
    {
        synchronized (lock)
        {
            // wait until a command handler has been set, which is null if loading failed
            while (!handlerSet)
            {
                try
                {
                    // An interrupt is printed and the wait resumes, so only setCommandHandler ends
                    // it; the surrounding loop also covers spurious wakeups.
                    lock.wait();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            
            return super.getCommandHandler();
        }
    }
    
    @Override
    public boolean isAvailable()
    {
        return false;
    }

    @Override
    public BaseReply createEvent(RequestType type, DataInputStream2 in) throws IOException
    {
        BaseReply result;
        switch (type)
        {
        case GET_LOAD_DATA:
            // GET_LOAD_DATA is built from the local snapshot after initToggle and reads nothing
            // from the stream.
            snapshot.initToggle(this);
            result = new DumpFileReply(snapshot, loadPerformer);
            break;
        default:
            result = super.createEvent(type, in);
            break;
        }

        return result;
    }

}
