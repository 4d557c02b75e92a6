/*
 * Subtype of ObjectListMessage that adds no fields or behavior.
 */
package com.zendeno.core.comm.messages;

public class DerivedObjectListMessage extends ObjectListMessage {
}
