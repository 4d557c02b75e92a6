/*
 * Declares a node type that adds nothing beyond what it inherits from Timestamped.
 */
package com.zendeno.core.heapdump;

public class BasicNode extends Timestamped {

}
