package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.VmState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * State of the profiled VM and of the recordings that run in it, polled regularly.
 */
public class SessionStatusReply extends BaseReply {

    private VmState state = VmState.UNKNOWN;
    private long timestamp;
    private boolean paused;
    private boolean active;
    private boolean cached;
    private boolean dirty;
    private boolean enabled;
    private boolean failed;
    private boolean locked;
    private boolean ready;
    private final List<Long> ids = new ArrayList<Long>();

    public void read(DataInputStream2 in) throws IOException {
        super.read(in);
        state = VmState.fromId(in.readInt());
        timestamp = in.readLong();
        paused = in.readBoolean();
        active = in.readBoolean();
        cached = in.readBoolean();
        dirty = in.readBoolean();
        enabled = in.readBoolean();
        failed = in.readBoolean();
        locked = in.readBoolean();
        ready = in.readBoolean();
        while (in.readBoolean()) {
            ids.add(in.readId());
        }
    }

    public VmState getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * True while allocations are recorded.
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * True while CPU data is recorded.
     */
    public boolean isActive() {
        return active;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isReady() {
        return ready;
    }

    public List<Long> getIds() {
        return ids;
    }
}
