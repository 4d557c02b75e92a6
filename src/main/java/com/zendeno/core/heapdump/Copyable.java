package com.zendeno.core.heapdump;

/**
 * Data that a tree node can copy from its template.
 */
public interface Copyable extends Cloneable {

    /**
     * Declared here so that clone can be called through the interface type.
     */
    Object clone() throws CloneNotSupportedException;
}
