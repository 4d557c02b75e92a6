/*
 * Unchecked exception with no fields; HeapDumpLoader catches it while opening a dump.
 */
package com.zendeno.core.comm.internal;

public class AgentException extends RuntimeException
{
}
