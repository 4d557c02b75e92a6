package com.zendeno.agent;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Map that the agent's callbacks share between the threads of the profiled application.
 */
public class ComponentTypeCache extends ConcurrentHashMap {
}
