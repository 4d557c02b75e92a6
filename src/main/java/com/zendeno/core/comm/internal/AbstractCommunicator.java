/*
 * Opens a TCP client socket to a host and port for the CommunicationThread base class, retries on
 * I/O errors and reports each outcome as an AgentComEvent. Two static finders pick a local port:
 * one counts upward from a shared static counter, the other makes random probes on the loopback
 * address. initHostAndPort sets the host to loopback and chooses between the two finders.
 * prepareConnection calls openSocket in a loop until it has a socket, gets an unrecoverable
 * result, sees an interrupt or runs out of attempts, and then passes the socket's streams to
 * initStreams. closeConnection releases the socket so that the next prepareConnection can open a
 * new one.
 */
package com.zendeno.core.comm.internal;

import com.zendeno.agent.AgentLocator;
import com.zendeno.core.comm.events.AgentComEvent;
import com.zendeno.core.comm.events.AgentComListener;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Random;

/**
 * Base class for communicators that read and write data over a regular java.net.Socket.
 */
public abstract class AbstractCommunicator extends CommunicationThread
{

//-----------------------------------------------------------------------------
// constants
//-----------------------------------------------------------------------------

    private static final int RETRY_DELAY_MS = 1000;

    /**
     * Bounds of the random probe range in findRandomFreePort; the offset stays below MAX_PORT -
     * MIN_PORT, so candidates run from 31000 to 34999.
     */
    private static final int MIN_PORT = 31000;
    private static final int MAX_PORT = 35000;

//-----------------------------------------------------------------------------
// class data
//-----------------------------------------------------------------------------

    private static final Random random = new Random(System.currentTimeMillis());
    /**
     * Shared by all instances and advanced only while the random lock is held;
     * findFreePortSequential increments it before use, so the first candidate it tries is 31757.
     */
    private static int nextPort = 31756;

//-----------------------------------------------------------------------------
// instance attributes
//-----------------------------------------------------------------------------

    private String host;
    private int port;

    /**
     * openSocket may be called maxAttempts + 1 times, because the loop runs while attempts <=
     * maxAttempts.
     */
    private int maxAttempts;
    /**
     * Kept on the instance, so a later prepareConnection continues from the count an earlier call
     * left behind.
     */
    private int attempts = 0;
    private Socket socket;
    /**
     * Set on the first successful connect and not cleared by any method here.
     */
    private boolean portInUse;

//-----------------------------------------------------------------------------
// port selection and constructors
//-----------------------------------------------------------------------------

    /**
     * Tries the following ports one after another until one can be opened.
     */
    public static int findFreePortSequential()
    {
        // Locks on the shared Random, so this method and findRandomFreePort never probe ports or
        // advance nextPort at the same time.
        synchronized (random)
        {
            boolean success;
            do
            {
                success = true;
                try
                {
                    // A port counts as free if a ServerSocket can bind it on the wildcard address,
                    // and that socket is closed at once; an IOException moves on to the next
                    // number, and the loop has no attempt limit, stopping only on success.
                    new ServerSocket(++nextPort).close();
                }
                catch (IOException e)
                {
                    success = false;
                }
            }
            while (!success);
            return nextPort;
        }
    }
    
    /**
     * Find a free local port in a random range, with at most 100 attempts.
     *
     * @return a (presumably) unused port, or -1 if none was found
     */
    public static int findRandomFreePort()
    {
        synchronized (random)
        {
            for (int attempt = 0; attempt < 100; attempt++)
            {
                // nextFloat lies in [0, 1), so the offset lies in [0, 4000); for example 0.25
                // gives 1000.0 and the candidate port 32000.
                float port = random.nextFloat() * (MAX_PORT - MIN_PORT);
                ServerSocket serverSocket = null;
                try
                {
                    serverSocket = new ServerSocket();
                    serverSocket.bind(new InetSocketAddress("127.0.0.1", MIN_PORT + (int)port));
                    // The port number is read before the finally block closes the probe socket, so
                    // the returned port is no longer held by this process.
                    return serverSocket.getLocalPort();
                }
                catch (IOException e)
                {
                    // ignore
                }
                finally
                {
                    if (serverSocket != null)
                    {
                        try
                        {
                            serverSocket.close();
                        }
                        catch (IOException e)
                        {
                            // ignore
                        }
                    }
                }
            }
    
            // Returned after 100 failed binds; openSocket later turns this negative port into
            // NO_VALID_PORT.
            return -1;
        }
    }

    /**
     * Use the loopback host and a free local port.
     */
    public void initHostAndPort()
    {
        host = "127.0.0.1";
        // Managed remote setups get a random port and all others the next sequential one; with
        // either finder the port is closed again before it is used.
        if (AgentLocator.isManagedRemote())
        {
            port = findRandomFreePort();
        }
        else
        {
            port = findFreePortSequential();
        }
    }

    /**
     * Stores the starting host, port and attempt limit; initHostAndPort, setHost or setPort can
     * replace host and port before prepareConnection reads them.
     */
    public AbstractCommunicator(AgentComListener listener, String host, int port, int maxAttempts, boolean isRemote)
    {
        super(listener, isRemote);

        this.host = host;
        this.port = port;
        this.maxAttempts = maxAttempts;
    }

//-----------------------------------------------------------------------------
// public
//-----------------------------------------------------------------------------

    public void setHost(String host)
    {
        this.host = host;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    @Override
    protected boolean prepareConnection()
    {
        boolean unrecoverable = false;
        // The loop stops on an interrupt, once a socket exists, after maxAttempts + 1 tries, or on
        // a result that a retry cannot fix; for example maxAttempts = 2 allows three tries, and
        // after the third IOException attempts is 3 and the loop ends.
        while (isInterruptRequested() == false && socket == null && attempts <= maxAttempts && unrecoverable == false)
        {
            switch (openSocket())
            {
            // A negative port, such as the -1 from findRandomFreePort, and an unknown host both
            // end the loop without counting an attempt.
            case NO_VALID_PORT:
                dispatchEvent(new AgentComEvent(this, AgentComEvent.AgentComEventType.NO_VALID_PORT, null));
                unrecoverable = true;
                break;
            case UNKNOWNHOSTEXCEPTION:
                dispatchEvent(new AgentComEvent(this, AgentComEvent.AgentComEventType.UNKNOWN_HOST, null));
                unrecoverable = true;
                break;
            // Only plain I/O failures are retried, each one after a RETRY_DELAY_MS pause.
            case IOEXCEPTION:
                dispatchEvent(new AgentComEvent(this, AgentComEvent.AgentComEventType.RETRYING, null));
                attempts++;
                pause(RETRY_DELAY_MS);
                break;
            case SUCCESS:
                // Counted as well, although the non-null socket already ends the loop.
                attempts++;
                break;
            }
        }

        // An interrupt overrides every other outcome and sends no event, even when a socket was
        // opened.
        if (isInterruptRequested())
        {
            return false;
        }

        // TIMED_OUT is sent only when the count has passed the limit without a socket;
        // NO_VALID_PORT and UNKNOWN_HOST stop the loop while the count is still within the limit,
        // so they send no TIMED_OUT.
        if (socket == null && attempts > maxAttempts)
        {
            dispatchEvent(new AgentComEvent(this, AgentComEvent.AgentComEventType.TIMED_OUT, null));
        }

        if (socket != null)
        {
            try
            {
                // Output is wrapped in a DataOutputStream, while the input stream is passed on as
                // it is.
                initStreams(new DataOutputStream(socket.getOutputStream()), socket.getInputStream());
                return true;
            }
            catch (IOException e)
            {
                // Clearing the field makes the next prepareConnection connect again rather than
                // reuse this socket.
                socket = null;
                dispatchEvent(new AgentComEvent(this, AgentComEvent.AgentComEventType.UNRECOVERABLE_ERROR, null));
                return false;
            }
        }

        return false;
    }

    @Override
    protected void closeConnection()
    {
        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                // ignore
            }
        }
        // Cleared even when close fails, because prepareConnection loops only while socket is
        // null.
        socket = null;
    }

//-----------------------------------------------------------------------------
// internal
//-----------------------------------------------------------------------------

    private enum ConnectResult
    {
        /**
         * Outcomes of one connect try; prepareConnection maps each one to an event and to either a
         * retry or a stop.
         */
        SUCCESS,
        IOEXCEPTION,
        UNKNOWNHOSTEXCEPTION,
        NO_VALID_PORT
    };

    /**
     * Synchronized on the instance because it writes socket and portInUse.
     */
    private synchronized ConnectResult openSocket()
    {
        if (port < 0)
            return ConnectResult.NO_VALID_PORT;

        try
        {
            // new Socket resolves the host and connects in one step; UnknownHostException is
            // caught before IOException because it is a subclass, which keeps host errors apart
            // from the retryable ones.
            socket = new Socket(host, port);
            portInUse = true;
            return ConnectResult.SUCCESS;
        }
        catch (UnknownHostException e)
        {
            return ConnectResult.UNKNOWNHOSTEXCEPTION;
        }
        catch (IOException e)
        {
            return ConnectResult.IOEXCEPTION;
        }
    }

    public int getPort()
    {
        return port;
    }

    /**
     * True once something accepted a connection on the port, also when it then did not answer
     * like an agent.
     */
    public boolean isPortInUse()
    {
        return portInUse;
    }

    /**
     * Indicate if the communication thread in this class should send the full state to the remote or not. The default
     * implementation is to send the full state if we run on loopback.
     *
     * @return true to use full state, otherwise false.
     */
    @Override
    protected boolean shouldSendFullState()
    {
        // Needs a connected socket; the local address decides, so a connection over loopback
        // yields true.
        return socket.getLocalAddress().isLoopbackAddress();
    }
}
