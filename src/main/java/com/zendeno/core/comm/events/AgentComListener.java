package com.zendeno.core.comm.events;

import java.util.EventListener;

/**
 * A listener for receiving events occurring while communicating with the agent.
 */
public interface AgentComListener extends EventListener {
    /**
     * Called once for each communication event, progress updates included.
     */
    void agentComEvent(AgentComEvent event);
}
