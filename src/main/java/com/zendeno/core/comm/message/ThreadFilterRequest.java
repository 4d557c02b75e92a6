/*
 * Sends thread exclusions and a state filter through the configuration message, always inclusive
 * and with no node filter and no values.
 */
package com.zendeno.core.comm.message;

import java.util.Set;

public class ThreadFilterRequest extends ConfigurationMessage {

  public ThreadFilterRequest(Set<Long> excludedThreadIds, GroupingMode groupingMode, ThreadStatus2 statusFilterIndex) {
    super(true, groupingMode, excludedThreadIds, null, null, statusFilterIndex);
  }
}
