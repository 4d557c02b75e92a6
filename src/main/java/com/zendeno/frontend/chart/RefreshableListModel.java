package com.zendeno.frontend.chart;

import javax.swing.DefaultListModel;

/**
 * List model that can tell its listeners that all of its elements may have changed.
 */
public class RefreshableListModel extends DefaultListModel
{
    public void refresh()
    {
        // Math.max keeps the range 0..0 for an empty model instead of 0..-1.
        fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
    }
}
