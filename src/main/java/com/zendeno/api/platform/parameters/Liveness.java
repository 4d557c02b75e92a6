/*
 * Public object-liveness filter with each constant backed by an ObjectScope; getName returns its
 * key and toString its string form.
 */
package com.zendeno.api.platform.parameters;

import com.zendeno.core.comm.message.ObjectScope;

public enum Liveness {
    LIVE(ObjectScope.LIVE), GCED(ObjectScope.GCED), ALL(ObjectScope.ALL),;

    private ObjectScope base;

    Liveness(ObjectScope base) {
        this.base = base;
    }

    public String getName() {
        return base.getKey();
    }

    public String toString() {
        return base.toString();
    }

}
