package com.zendeno.frontend.views.common.table;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.sortedtable.AbstractTableView;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.ui.ComparisonSettings;

/**
 * A sortable table with a title, used inside dialogs and panels (e.g. the node tables of the
 * call graph wizard). Subclasses create the model and call initialize() when their fields are set.
 */
public abstract class TablePanel<M extends SortableTableModel> extends AbstractTableView<SessionWindow, M> {
    private boolean sortingEnabled = true;

    protected TablePanel(ComparisonSettings<SessionWindow> view) {
        super(view);
    }

    public void setSortingEnabled(boolean sortingEnabled) {
        this.sortingEnabled = sortingEnabled;
    }

    public boolean isSortingEnabled() {
        return sortingEnabled;
    }

    @Override
    public void sortByColumn(int col) {
        // While sorting is disabled, sort requests are dropped; an order applied earlier stays as
        // it is.
        if (sortingEnabled) {
            super.sortByColumn(col);
        }
    }

    @Override
    public SettingsBase getCurrentItem() {
        // A table panel has no settings item.
        return null;
    }

    @Override
    protected String getSortLabel() {
        // Sort items are labelled with the panel title.
        return getTitle();
    }

    @Override
    protected void onItemChanged() {
    }
}
