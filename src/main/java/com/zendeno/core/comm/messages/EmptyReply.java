package com.zendeno.core.comm.messages;

/**
 * Reply without content of its own; the method and class data that follow it in the stream are
 * what was asked for.
 */
public class EmptyReply extends CompressedReply {
}
