/*
 * Panel with an editable combo box of view filters, a reset split button and a clear-history menu
 * item. Combo models and current filter text live in a static cache keyed weakly by FrontendView
 * and then by an integer filter key, so all panels of one view with the same key share one history
 * and one filter. A committed filter is trimmed, added to the front of the history if new, split
 * into prefix patterns and passed to applyFilters. FilterListeners are notified after that, and
 * the history is then handed to persistHistory. matchesFilter tests a name against such patterns.
 */
package com.zendeno.frontend.ui;

import com.jidesoft.swing.JideSplitButton;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.FrontendView;
import com.ui.widgets.ComboDeleteKeyAdapter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

@SuppressWarnings("unchecked")
public abstract class FilterSet<T extends FrontendView> extends JPanel implements ActionListener {
    /**
     * ensureState always seeds this key, so a fresh panel has a state to show.
     */
    protected static final Integer DEFAULT_KEY = 0;
    /**
     * With weak keys, a view's entry can be dropped once the view is no longer strongly referenced
     * elsewhere.
     */
    private static WeakHashMap<FrontendView, Map<Integer, FilterState>> stateCache =
            new WeakHashMap<FrontendView, Map<Integer, FilterState>>();
    private T context;
    private JComponent target;
    private Integer currentKey = DEFAULT_KEY;
    private JComboBox filterCombo;
    private JideSplitButton resetButton;
    private JMenuItem clearItem;
    /**
     * Collections.synchronizedSet synchronizes each single add and remove.
     */
    private Set<FilterListener> listeners = Collections.synchronizedSet(new HashSet<FilterListener>());

    public static void loadHistory(Map<Integer, List<String>> entries, FrontendView context) {
        // Creates the view's map if needed, then replaces the items of each listed key, creating
        // states for new keys. setItems also clears the selection and the filter text.
        ensureState(context);
        Map<Integer, FilterState> existing = stateCache.get(context);
        for (Map.Entry<Integer, List<String>> e : entries.entrySet()) {
            Integer key = e.getKey();
            FilterState state = existing.get(key);
            if (state == null) {
                state = new FilterState();
                existing.put(key, state);
            }
            state.setItems(e.getValue());
        }
    }

    private static void ensureState(FrontendView context) {
        if (!stateCache.containsKey(context)) {
            Map<Integer, FilterState> map = new HashMap<Integer, FilterState>();
            map.put(DEFAULT_KEY, new FilterState());
            stateCache.put(context, map);
        }
    }

    public static void resetFilters(FrontendView context) {
        // Expects the view's states to exist, as created by the constructor or loadHistory.
        // History items are kept; only the selection and filter text of every key are cleared.
        Map<Integer, FilterState> map = stateCache.get(context);
        for (FilterState state : map.values()) {
            state.reset();
        }
    }

    // Rules are prefixes; a rule starting with "-" excludes its prefix, and later rules win.
    public static boolean matchesFilter(String candidate, String[] rules) {
        if (rules == null || rules.length == 0) {
            // An absent or empty rule list matches everything.
            return true;
        }
        int count = rules.length;
        boolean result = false;
        for (int i = 0; i < count; i++) {
            String rule = rules[i];
            if (rule.startsWith("-")) {
                // Only a leading exclusion makes the default true. So {"-com.a"} accepts "org.x"
                // but rejects "com.a.B", because the rule's text after the dash is a prefix of it.
                // With {"-com.a", "com.a.b"}, "com.a.b.C" is first rejected and then accepted by
                // the later rule.
                if (i == 0) {
                    result = true;
                }
                if (candidate.regionMatches(0, rule, 1, rule.length() - 1)) {
                    result = false;
                }
            }
            if (candidate.startsWith(rule)) {
                result = true;
            }
        }
        return result;
    }

    public FilterSet(T context, JComponent target) {
        this.context = context;
        this.target = target;
        // State must exist before createControls, which reads getState().model. Listeners are
        // attached last, once all controls exist.
        ensureState(context);
        createControls();
        layoutControls();
        addListeners();
    }

    protected abstract void applyFilters(String[] filters);

    protected abstract boolean persistHistory(List<String> items);

    protected T getContext() {
        return context;
    }

    public void setFilterText(String text) {
        getState().model.setSelectedItem(text);
    }

    public void actionPerformed(ActionEvent e) {
        FilterState state = getState();
        // Model changes made by reset or setItems can fire combo events; the updating flag turns
        // those into no-ops here.
        if (state.updating) {
            return;
        }
        Object source = e.getSource();
        if (source == resetButton) {
            // Selecting the empty item fires the combo's own action event, which comes back here
            // and commits the empty filter.
            filterCombo.setSelectedItem("");
        } else if (source == clearItem) {
            filterCombo.setSelectedItem("");
            // Empties the history, then persists the empty list.
            state.setItems(null);
            collectHistory();
        } else if (source == filterCombo) {
            commitFilter();
            // Focus returns to the filtered component only when the panel is on screen and a UI
            // exists.
            if (isShowing() && !FrontendApplication.getInstance().isHeadless()) {
                target.requestFocus();
            }
            collectHistory();
        }
    }

    public void addFilterListener(FilterListener listener) {
        listeners.add(listener);
    }

    public void removeFilterListener(FilterListener listener) {
        listeners.remove(listener);
    }

    public String getFilterText() {
        return getState().filterText;
    }

    public void setFilterKey(Integer key) {
        currentKey = key;
        // An unseen key gets a new empty state, and the combo switches to that key's model.
        Map<Integer, FilterState> map = stateCache.get(context);
        FilterState state = map.get(key);
        if (state == null) {
            state = new FilterState();
            map.put(key, state);
        }
        filterCombo.setModel(state.model);
    }

    private void collectHistory() {
        DefaultComboBoxModel model = getState().model;
        List<String> items = new ArrayList<String>();
        int count = model.getSize();
        for (int i = 0; i < count; i++) {
            String item = (String) model.getElementAt(i);
            items.add(item);
        }
        // Application settings are saved only when the subclass reports that it stored the items.
        if (persistHistory(items)) {
            ApplicationContext.getInstance().saveSettings();
        }
    }

    protected Integer getFilterKey() {
        return currentKey;
    }

    private FilterState getState() {
        Map<Integer, FilterState> map = stateCache.get(context);
        return map.get(currentKey);
    }

    protected void createControls() {
        // Built on the shared model of the current key. Deleting an item with the delete key
        // persists the shortened history.
        filterCombo = new JComboBox(getState().model);
        filterCombo.setEditable(true);
        ComboDeleteKeyAdapter.install(filterCombo, new ComboDeleteKeyAdapter.ItemRemovalListener() {
            public void onItemRemoved(int index) {
                collectHistory();
            }
        });
        resetButton = new JideSplitButton("Reset View Filters");
        clearItem = new JMenuItem("Clear List of View Filters");
    }

    protected void addMenuItems(JideSplitButton button) {
        button.add(clearItem);
    }

    protected void layoutControls() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(3, 3, 3, 0);
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.anchor = GridBagConstraints.WEST;
        JLabel label = new JLabel("View Filters: ");
        add(label, gbc);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        add(filterCombo, gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        // Subclasses can add items to the split button's menu before the button is placed.
        addMenuItems(resetButton);
        add(resetButton, gbc);
    }

    protected void addListeners() {
        filterCombo.addActionListener(this);
        resetButton.addActionListener(this);
        clearItem.addActionListener(this);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Reattaches the shared model that removeNotify swapped out.
        filterCombo.setModel(getState().model);
    }

    @Override
    public void removeNotify() {
        // Detach from the cached model so the cache does not hold this panel and its window.
        filterCombo.setModel(new DefaultComboBoxModel());
        super.removeNotify();
    }

    private void commitFilter() {
        FilterState state = getState();
        DefaultComboBoxModel model = state.model;
        int count = model.getSize();
        String filter = (String) filterCombo.getSelectedItem();
        // Nothing happens when the combo has no selection.
        if (filter == null) {
            return;
        }
        filter = filter.trim();
        // Text that is unchanged after trimming neither updates the history nor notifies
        // listeners.
        if (state.filterText.equals(filter)) {
            return;
        }
        boolean exists = false;
        for (int i = 0; i < count; i++) {
            Object item = model.getElementAt(i);
            if (item.equals(filter)) {
                exists = true;
                break;
            }
        }
        // An empty filter is applied but never stored in the history, and an existing entry keeps
        // its place.
        if (!exists && filter.length() > 0) {
            model.insertElementAt(filter, 0);
        }
        state.filterText = filter;
        String[] patterns = splitFilter(filter);
        applyFilters(patterns);
        for (FilterListener listener : listeners) {
            listener.onFilterChanged();
        }
    }

    private String[] splitFilter(String value) {
        ArrayList<String> parts = new ArrayList<String>();
        // Splits on comma, semicolon, colon and space, and drops one trailing star, so "com.a*,
        // -org.b" gives {"com.a", "-org.b"}. A lone "*" becomes the empty prefix, which matches
        // every name.
        StringTokenizer tokens = new StringTokenizer(value, ",;: ");
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken().trim();
            if (token.endsWith("*")) {
                token = token.substring(0, token.length() - 1);
            }
            parts.add(token);
        }
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Holds, per view and key, the shared combo model, the committed filter text and a flag that
     * is set while the model is changed by code.
     */
    protected static class FilterState {
        private DefaultComboBoxModel model = new DefaultComboBoxModel();
        private String filterText = "";
        private boolean updating = false;

        public FilterState() {}

        public void reset() {
            // Keeps the items and clears the selection and text while actionPerformed is muted.
            updating = true;
            try {
                clearState();
            } finally {
                updating = false;
            }
        }

        /**
         * Replaces all items; null leaves the history empty.
         */
        public void setItems(List<String> items) {
            updating = true;
            try {
                model.removeAllElements();
                if (items != null) {
                    for (String entry : items) {
                        model.addElement(entry);
                    }
                }
                clearState();
            } finally {
                updating = false;
            }
        }

        private void clearState() {
            model.setSelectedItem("");
            filterText = "";
        }
    }
}
