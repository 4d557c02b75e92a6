/*
 * Talks to a running profiling agent over the socket that AbstractCommunicator sets up. On connect
 * it sends the stored ProfilingConfig when the agent is uninitialized or read-only, asks for
 * parameter data, and starts a daemon timer that requests the VM state every 500 ms while
 * attached. closeConnection stops that timer before the socket is closed. Each reply passes
 * through handleResponse, which turns a successful heap dump reply into a HeapSource; that source
 * becomes the command handler, so later requests are answered from the dump file.
 */
package com.zendeno.core.comm.internal;

import com.zendeno.core.comm.AgentState;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.events.AgentComListener;
import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.FileTransferReply;
import com.zendeno.core.comm.messages.HeapDumpMessage;
import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.core.heap.HeapDumpReader;
import com.zendeno.core.heap.HeapSource;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Connection that queries a profiling agent for data over the port that the agent is listening on.
 */

public class AgentConnection extends AbstractCommunicator
{

//-----------------------------------------------------------------------------
// instance attributes
//-----------------------------------------------------------------------------

    private ProfilingConfig connectionParameters;
    /**
     * A new timer is created on each onConnected and cancelled in closeConnection.
     */
    private Timer pollTimer;

//-----------------------------------------------------------------------------
// constructors
//-----------------------------------------------------------------------------

    public AgentConnection(String host, int port, int maxAttempts,
                           ProfilingConfig connectionParameters,
                           AgentComListener listener)
    {
        // false is passed as the base class's isRemote flag.
        super(listener, host, port, maxAttempts, false);
        this.connectionParameters = connectionParameters;
    }

//-----------------------------------------------------------------------------
// public
//-----------------------------------------------------------------------------

    @Override
    protected void onConnected() throws IOException
    {
        // An uninitialized agent needs connection parameters; without them the connect fails with
        // an IOException, after the same message is printed to stderr.
        if (getConnectionState() == AgentState.UNINITIALIZED)
        {
            if (connectionParameters == null)
            {
                System.err.println("Error: can only connect to profiling agents started with the nowait option");
                throw new IOException("Error: can only connect to profiling agents started with the nowait option.");
            }
            else
            {
                enqueueCommand(RequestType.SET_CONNECTION_PARAMETERS, connectionParameters);
            }
        }
        else if (isReadOnly())
        {
            // Read-only connections send the parameters again even when the agent is already
            // initialized.
            enqueueCommand(RequestType.SET_CONNECTION_PARAMETERS, connectionParameters);
        }

        // Parameter data is requested only when a config exists.
        if (connectionParameters != null)
        {
            sendCommand(RequestType.GET_PARAMETER_DATA);
        }

        // A daemon timer, so it does not keep the JVM alive; the first run is immediate and later
        // runs follow every 500 ms, each sending only while isAttached() is true.
        pollTimer = new Timer(true);
        pollTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                if (isAttached())
                {
                    sendUniqueCommand(RequestType.GET_VM_STATE);
                }
            }
        }, 0, 500);
    }

    @Override
    protected void closeConnection()
    {
        // Cancelled first so that the timer schedules no further polls once the socket is gone.
        if (pollTimer != null)
        {
            pollTimer.cancel();
        }
        super.closeConnection();
    }

    @Override
    protected BaseReply handleResponse(BaseReply baseReply) throws IOException
    {
        // The base class handles every reply first; only heap dump replies are replaced below.
        BaseReply result = super.handleResponse(baseReply);

        // Open the heap walker source and use the data from that for further replies
        if (baseReply instanceof HeapDumpMessage)
        {
            HeapDumpMessage message = (HeapDumpMessage)baseReply;
            if (message.getResult() != FileTransferReply.ResultCode.ERROR_OK)
            {
                // A failed transfer becomes a StatusMessage in place of the dump reply.
                result = new StatusMessage(true);
            }
            else
            {
                // cleanupResources runs before the new source is opened and installed.
                cleanupResources();

                setCurrentEventId(baseReply.getRequestId());
                HeapSource heapSource;
                try
                {
                    // The reader is given this connection; on success its HeapSource handles later
                    // commands and its header stands in for the reply.
                    heapSource = HeapDumpReader.open(message.getOutputFile(), this);
                    setCommandHandler(heapSource);
                    result = heapSource.getHeader();
                }
                catch (Throwable t)
                {
                    Throwable error = t;
                    // A lastError that was set beforehand takes precedence over the caught
                    // Throwable and is cleared once used; only the caught Throwable is printed.
                    if (lastError != null)
                    {
                        error = lastError;
                        lastError = null;
                    }
                    else
                    {
                        error.printStackTrace();
                    }
                    // The chosen error is wrapped in a StatusMessage, so the caller still receives
                    // a reply.
                    result = new StatusMessage(error);
                }
            }
            // The substitute reply keeps the header, request id and id of the message it replaces.
            result.setHeader(baseReply.getHeader());
            result.setRequestId(baseReply.getRequestId());
            result.setId(baseReply.getId());
        }

        return result;
    }

}
