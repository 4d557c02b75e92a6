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
        // The fourth argument is passed as 10000 and the last as true; initialize() runs before
        // the agent is handed the callbacks.
        super(client, null, 0, 10000, true);
        initialize();
        Agent.startOfflineListener(getCallbacks());
    }

    @Override
    protected void onOfflineStart()
    {
    }
}
