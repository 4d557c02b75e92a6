/*
 * Callback that FilterSet notifies after applying a changed filter.
 */
package com.zendeno.frontend.ui;

public interface FilterListener {
    void onFilterChanged();
}
