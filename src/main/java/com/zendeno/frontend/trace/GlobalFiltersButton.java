package com.zendeno.frontend.trace;

import com.jidesoft.swing.JideSplitButton;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.ui.FilterSet;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * The view filter bar below the CPU, allocation and method statistics views: class name prefixes
 * ("com.a*, -com.a.b") that limit what the views of a session window show. The filters of the
 * global key apply to all views of the window; the views register as filter listeners and read
 * the filters through getActiveFilters / accepts, the session's controller and its agent get them.
 */
public class GlobalFiltersButton extends FilterSet<SessionWindow> {
    /** The key of the filters that all views of a window share. */
    private static final Integer globalFiltersKey = DEFAULT_KEY;

    /** The filters in effect per window; no entry or an empty array means no filtering. */
    private static final Map<FrontendView, String[]> activeFilters = new WeakHashMap<FrontendView, String[]>();

    private JMenuItem menuItem;

    public GlobalFiltersButton(SessionWindow view, JComponent parent, boolean showMenuItem) {
        super(view, parent);

        // menuItem is created in createControls, which runs during the super constructor.
        setMenuVisible(showMenuItem);
    }

    /** Forgets the filters and their history state of a window (a new session starts). */
    public static void reset(SessionWindow window) {
        synchronized (activeFilters) {
            activeFilters.remove(window);
        }
        resetFilters(window);
    }

    /** The filters in effect for the views of a window, never null. */
    public static String[] getActiveFilters(FrontendView window) {
        synchronized (activeFilters) {
            String[] filters = activeFilters.get(window);
            return filters == null ? new String[0] : filters;
        }
    }

    /** True if a class name passes the filters of the window. */
    public static boolean accepts(FrontendView window, String className) {
        return matchesFilter(className, getActiveFilters(window));
    }

    public void setMenuVisible(boolean visible) {
        menuItem.setVisible(visible);
    }

    @Override
    protected void createControls() {
        super.createControls();

        menuItem = new JMenuItem("Show Global Filters");
        menuItem.setToolTipText(null);
        menuItem.setIcon(null);
    }

    @Override
    protected void applyFilters(String[] filters) {
        // Filters are applied and the views shown again with them only when this set is bound
        // to the global filters key. The views of a window share the filter text, so the set
        // that applies it may be another view's. The session's controller filters the method
        // statistics and sends the filters to the agent, which filters the trees it sends.
        if (getFilterKey().equals(globalFiltersKey)) {
            SessionWindow view = getContext();
            synchronized (activeFilters) {
                activeFilters.put(view, filters);
            }
            view.getSessionController().setViewFilter(filters);
            view.getSectionPanel().notifySectionsResumed();
        }
    }

    /** The history of filter texts is kept for the session only. */
    @Override
    protected boolean persistHistory(List<String> items) {
        return false;
    }

    @Override
    protected void addMenuItems(JideSplitButton filtersButton) {
        super.addMenuItems(filtersButton);

        filtersButton.add(menuItem);
    }
}
