/*
 * Static factory that picks the AgentConnection implementation for a file, a live session or a
 * host and port, and defines the bit flags passed through to them. Every factory takes the
 * listener that later receives the connection's events.
 */
package com.zendeno.core.comm;

import com.zendeno.core.comm.events.AgentComListener;
import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.core.comm.internal.DirectLoadConnection;
import com.zendeno.core.comm.internal.LoadConnection;
import com.zendeno.core.comm.internal.OfflineListener;
import com.zendeno.core.timeline.Snapshot;

import java.io.File;

public abstract class AgentConnector {

    public static final int FLAG_BIT_1 = 1;
    public static final int FLAG_BIT_2 = 2;
    public static final int FLAG_BIT_4 = 4;
    public static final int FLAG_BIT_8 = 8;
    public static final int FLAG_BIT_16 = 16;
    public static final int FLAG_BIT_32 = 32;
    public static final int FLAG_BIT_64 = 64;

    /**
     * Combines only the five lowest flags, 1|2|4|8|16 = 31; FLAG_BIT_32 and FLAG_BIT_64 are left
     * out.
     */
    public static final int FLAG_ALL_BITS = FLAG_BIT_1 | FLAG_BIT_2 | FLAG_BIT_4 | FLAG_BIT_8 | FLAG_BIT_16;

    /**
     * Files that pass LoadConnection.isJpsFile get a LoadConnection and all others a
     * DirectLoadConnection; ProfileData passes null for hprofFile.
     */
    public static AgentConnection createFileConnection(AgentComListener listener, File inputFile, int flags, Snapshot model, File hprofFile) {
        if (LoadConnection.isJpsFile(inputFile)) {
            return new LoadConnection(listener, inputFile, flags, model, hprofFile);
        } else {
            return new DirectLoadConnection(listener, inputFile, flags, model, hprofFile);
        }
    }

    public static AgentConnection createLiveConnection(AgentComListener listener) {
        return new OfflineListener(listener);
    }

    /**
     * Fully qualified because the class shares its simple name with the interface in this package.
     */
    public static AgentConnection createRemoteConnection(String host, int port, int flags, ProfilingConfig config, AgentComListener listener) {
        return new com.zendeno.core.comm.internal.AgentConnection(host, port, flags, config, listener);
    }
}
