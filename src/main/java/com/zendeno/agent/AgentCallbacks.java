package com.zendeno.agent;

/**
 * Marks the class whose static methods the native library calls back into.
 */
public interface AgentCallbacks {
}
