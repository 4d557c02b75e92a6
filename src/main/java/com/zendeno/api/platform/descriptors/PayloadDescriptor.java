package com.zendeno.api.platform.descriptors;

/**
 * Describes a kind of payload, such as the JDBC calls recorded by an interceptor.
 */
public interface PayloadDescriptor extends Descriptor {
}
