/*
 * Declares setters for an element's width and height as doubles.
 */
package com.welneria.obf.graph.util;

public interface Sizable {
    void setWidth(double width);
    void setHeight(double height);
}
