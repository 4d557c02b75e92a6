/*
 * Declares a string key, which GroupingMode and ThreadStatus2 both supply and search in their
 * fromKey lookups.
 */
package com.zendeno.core.comm.message;

public interface Labeled {

  String getKey();
}
