/*
 * Extends Timestamped without adding any fields or methods of its own.
 */
package com.zendeno.core.heapdump;

public class TimestampedRecord extends Timestamped {
}
