package com.common.ui.swing;

/**
 * Decides which nodes of a call tree a view shows; views without one return null.
 */
public interface TreeFilter {
}
