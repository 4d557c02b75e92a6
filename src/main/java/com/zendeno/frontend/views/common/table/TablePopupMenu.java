package com.zendeno.frontend.views.common.table;

import com.zendeno.frontend.sortedtable.AbstractTableView;
import com.zendeno.frontend.sortedtable.SortMenuSection;

/**
 * Popup menu of a table panel: the sort items of its table (compact: without the optional
 * additional actions).
 */
public class TablePopupMenu extends SortMenuSection {

    public TablePopupMenu(AbstractTableView host, boolean compact) {
        super(host, compact);
        // Runs after the super constructor has stored the host and the compact flag.
        initialize();
    }
}
