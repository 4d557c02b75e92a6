package com.app.ui.swing.tree;

/**
 * The figures a node carries for the views that lay out trees by size: its size, its time and its
 * depth.
 */
public class MetricsState {
    public long size;
    public long time;
    public DepthInfo depth;
}
