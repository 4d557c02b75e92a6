/*
 * Queries that an aggregation view answers: its selected heap objects, current grouping level,
 * which features it supports, and its sort, filter and root models.
 */
package com.zendeno.frontend.aggregation;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.heapdump.MonitorEntry;
import com.zendeno.frontend.allocationviews.SelectedMethod;

public interface AggregationContext
{
    boolean supportsSort();

    HeapObjectRef[] getSelectedItems();

    SelectedMethod getSortModel();

    boolean supportsDrillDown();

    GroupingMode getAggregationLevel();

    SelectedMethod getFilterModel();

    boolean supportsExport();

    MonitorEntry getRootObject();
}
