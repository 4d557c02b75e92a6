package com.zendeno.frontend.sortedtable;

/** Standard sort menu for a {@code TableView} instance. */
public final class SortMenu extends SortMenuSection
{
    /**
     * Constructor.
     *
     * @param host the table view on which sort actions apply
     */
    public SortMenu(AbstractTableView host) {
        // Calls initialize right away so the menu is built as soon as it is created.
        super(host, false);
        initialize();
    }
}
