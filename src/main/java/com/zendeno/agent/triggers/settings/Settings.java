package com.zendeno.agent.triggers.settings;

import java.util.Vector;

/**
 * The settings of one node of the session configuration, as the triggers read them: the node's
 * type, its attributes and its child nodes.
 */
public interface Settings {

    /**
     * The type of the node, which is its element name.
     */
    String getType();

    /**
     * The attribute value, or null if the attribute is not set.
     */
    String getString(String name);

    /**
     * The attribute as a number, 0 if it is not set.
     */
    int getInt(String name);

    /**
     * True if the attribute equals trueValue, false if it equals falseValue, otherwise the default.
     */
    boolean getFlag(String name, String trueValue, String falseValue, boolean defaultValue);

    /**
     * Returns the child element nodes in document order.
     */
    Vector getChildren();
}
