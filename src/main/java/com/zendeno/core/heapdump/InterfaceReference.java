package com.zendeno.core.heapdump;

/**
 * An interface implemented by a class, given by the id of the interface's class object.
 */
public class InterfaceReference extends ClassReference {
}
