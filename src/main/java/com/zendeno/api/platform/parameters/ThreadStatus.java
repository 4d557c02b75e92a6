/*
 * Public thread-state filter whose constants each wrap a ThreadStatus2; getName gives the wrapped
 * value's key and toString its string form.
 */
package com.zendeno.api.platform.parameters;

import com.zendeno.core.comm.message.ThreadStatus2;

public enum ThreadStatus {
    ALL(ThreadStatus2.ALL), RUNNING(ThreadStatus2.RUNNING), SLEEPING(ThreadStatus2.SLEEPING), BLOCKING(ThreadStatus2.BLOCKING), NET_IO(ThreadStatus2.NET_IO),;

    private ThreadStatus2 base;

    ThreadStatus(ThreadStatus2 base) {
        this.base = base;
    }

    public String getName() {
        return base.getKey();
    }

    public String toString() {
        return base.toString();
    }

}
