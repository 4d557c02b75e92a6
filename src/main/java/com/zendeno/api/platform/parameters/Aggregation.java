/*
 * Public grouping choices, each backed by a GroupingMode; getName returns that mode's key and
 * toString returns its string form.
 */
package com.zendeno.api.platform.parameters;

import com.zendeno.core.comm.message.GroupingMode;

public enum Aggregation {
    METHOD(GroupingMode.METHOD), CLASS(GroupingMode.CLASS), PACKAGE(GroupingMode.PACKAGE), J2EE_COMPONENTS(GroupingMode.J2EE_COMPONENTS),;

    private GroupingMode base;

    Aggregation(GroupingMode base) {
        this.base = base;
    }

    public String getName() {
        return base.getKey();
    }

    public String toString() {
        return base.toString();
    }

}
