/*
 * Holds the string attributes of one image-map area in a small HashMap keyed by attribute name,
 * with constants for the usual keys and shape values. Setting a name again replaces its value, and
 * getAttribute returns null for absent names. Because HashMap accepts null values, only
 * hasAttribute tells a stored null apart from a missing name.
 */
package com.welneria.obf.graphio;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapAreaAttributes {
    public static final String XLINK_HREF = "xlink:href";
    public static final String ACCESS_KEY = "accesskey";
    public static final String COORDS = "coords";
    public static final String HREF = "href";
    public static final String SHAPE = "shape";
    public static final String TAB_INDEX = "tabindex";
    public static final String ALT_ATTRIBUTE = "alt";


    /**
     * Uses the same key as ALT_ATTRIBUTE, so both constants address one entry.
     */
    public static final String ALT_TEXT = "alt";
    public static final String TITLE = "title";

    public static final String RECT = "rect";
    public static final String CIRCLE = "circle";
    public static final String POLYGON = "polygon";

    public static final String SWF_URL = "swf_url";
    public static final String SWF_TARGET = "swf_target";

    /**
     * Raw map from attribute name to String value, sized small because an area usually has few
     * attributes.
     */
    private Map attributes = new HashMap(1);

    public String getAttribute(String name) {
        return (String) attributes.get(name);
    }

    // true when no attribute is set
    public boolean isEmpty() {
        return attributes.isEmpty();
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /**
     * The iterator is a live view of the keys: removing through it removes that attribute, and
     * changing the map during iteration makes the iterator throw ConcurrentModificationException.
     */
    public Iterator attributeNames() {
        return attributes.keySet().iterator();
    }

    public void clearAttributes() {
        attributes.clear();
    }
}
