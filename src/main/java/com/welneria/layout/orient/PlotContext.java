package com.welneria.layout.orient;

/**
 * Layout of a node label.
 */
public interface PlotContext {
}
