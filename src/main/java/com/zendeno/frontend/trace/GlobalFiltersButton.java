package com.zendeno.frontend.trace;

import com.jidesoft.swing.JideSplitButton;
import com.zendeno.frontend.ViewContext;
import com.zendeno.frontend.ui.FilterSet;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Filter button for global filters that adds a "Show Global Filters" menu item to its split
 * button.
 */
public class GlobalFiltersButton extends FilterSet<ViewContext> {
    private JMenuItem menuItem;

    public GlobalFiltersButton(ViewContext view, JComponent parent, boolean showMenuItem) {
        super(view, parent);

        // menuItem is created in initialize(), which has to run during the super constructor;
        // otherwise this call would throw.
        setMenuVisible(showMenuItem);
    }

    public void setMenuVisible(boolean visible) {
        menuItem.setVisible(visible);
    }

    @Override
    protected void initialize() {
        super.initialize();

        menuItem = new JMenuItem(getView().getGlobalFiltersLabel());
        menuItem.setText("Show Global Filters");
        menuItem.setToolTipText(null);
        menuItem.setIcon(null);
    }

    @Override
    protected void applyFilters(String[] filters) {
        // Filters are applied and the view refreshed only when this set is bound to the global
        // filters key.
        if (getKey().equals(globalFiltersKey)) {
            ViewContext view = getView();
            view.getFilters().applyFilters(filters);
            view.refresh();
        }
    }

    @Override
    protected boolean isVisibleFor(List<String> filters) {
        return getView().getSnapshot().getFilterHandler().accepts(getKey(), filters);
    }

    @Override
    protected void addToButton(JideSplitButton filtersButton) {
        super.addToButton(filtersButton);

        filtersButton.add(menuItem);
    }
}
