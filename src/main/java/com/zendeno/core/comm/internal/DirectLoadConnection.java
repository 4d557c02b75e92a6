/*
 * A LoadConnection that answers every request in this process, with no socket, host or port. Its
 * hooks skip socket setup, protocol checks and full-state sending. A HeapDumpLoader does the
 * loading. GET_STATE and GET_LOAD_DATA are answered directly, and other commands go to the
 * inherited handler.
 */
package com.zendeno.core.comm.internal;

import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.events.AgentComListener;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.DumpFileReply;
import com.zendeno.core.timeline.Snapshot;

import java.io.File;
import java.io.IOException;

/**
 * A load connection that handles all requests locally without a socket.
 */
public class DirectLoadConnection extends LoadConnection
{
    public DirectLoadConnection(AgentComListener comListener, File loadfile, int zipMode, Snapshot snapshot,
                                File agentCacheDirectory)
    {
        super(comListener, loadfile, zipMode, snapshot, agentCacheDirectory);
    }

    @Override
    protected LoadPerformer createLoadPerformer(File loadfile, int zipMode, File agentCacheDirectory)
    {
        // Bit 32 of zipMode clear means readOnly and bit 64 set means verify; zipMode 64 gives
        // both readOnly and verify, while 32 gives neither.
        return new HeapDumpLoader(loadfile, this, (zipMode & 32) == 0, (zipMode & 64) > 0);
    }

    /**
     * Left empty, so the call from the LoadConnection constructor keeps the host null and the port
     * 0.
     */
    @Override
    public void initHostAndPort()
    {
    }

    @Override
    protected boolean prepareConnection()
    {
        return true;
    }

    @Override
    protected void closeConnection()
    {
    }

    /**
     * false avoids the base version, which reads the socket's local address.
     */
    @Override
    protected boolean shouldSendFullState()
    {
        return false;
    }

    @Override
    protected boolean canHandleLocally(CommandRequest command)
    {
        return true;
    }

    @Override
    protected boolean checkProtocolVersion() throws IOException
    {
        return true;
    }

    /**
     * The id size comes from the snapshot id of the command handler, and getCommandHandler blocks
     * until setCommandHandler has been called.
     */
    @Override
    protected void negotiateIdSize() throws IOException
    {
        currentIdSize = getCommandHandler().getSnapshotId();
    }

    @Override
    protected BaseReply invokeHandler(CommandRequest command) throws IOException
    {
        // GET_STATE triggers connect() and returns null instead of a reply.
        if (command.command == RequestType.GET_STATE)
        {
            connect();
            return null;
        }
        else if (command.command == RequestType.GET_LOAD_DATA)
        {
            // Switches the snapshot to XML format before wrapping it in a reply together with the
            // load performer.
            snapshot.useXmlFormat();
            return new DumpFileReply(snapshot, loadPerformer);
        }
        else
        {
            return super.invokeHandler(command);
        }
    }
}
