package com.zendeno.core.comm.messages.data;

/**
 * What a class filter was chosen for, as its user keeps it with the filter.
 */
public interface FilterTarget {
}
