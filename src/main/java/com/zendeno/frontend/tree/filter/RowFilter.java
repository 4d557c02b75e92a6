/*
 * Decides whether one entry belongs to a row, with the reply giving access to lookups.
 */
package com.zendeno.frontend.tree.filter;

import com.zendeno.core.heapdump.ObjectSizeEntry;
import com.zendeno.core.comm.messages.EntryProvider;

public interface RowFilter {
  boolean matches(ObjectSizeEntry objectSizeEntry, EntryProvider reply);
}
