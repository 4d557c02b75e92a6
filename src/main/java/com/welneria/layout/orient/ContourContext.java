package com.welneria.layout.orient;

/**
 * Layout of an edge label.
 */
public interface ContourContext {
}
