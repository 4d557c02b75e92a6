/*
 * Declares one accessor that exposes MethodInfo2 entries keyed by long identifiers.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.heapdump.MethodInfo2;

import java.util.Map;

public interface EntryProvider {
    public Map<Long, MethodInfo2> getEntryMap();
}
