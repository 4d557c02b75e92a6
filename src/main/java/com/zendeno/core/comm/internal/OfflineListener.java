package com.zendeno.core.comm.internal;

import com.zendeno.agent.Agent;
import com.zendeno.core.comm.events.AgentComListener;

/**
 * Offline profiling listener.
 */

public class OfflineListener extends AbstractCommunicator
{
    public OfflineListener(AgentComListener client)
    {
        // The fourth argument is passed as 10000 and the last as true; the port is chosen before
        // the agent is told to listen on it.
        super(client, null, 0, 10000, true);
        initHostAndPort();
        Agent.startOfflineListener(getPort());
    }

    @Override
    protected void onConnected()
    {
    }
}
