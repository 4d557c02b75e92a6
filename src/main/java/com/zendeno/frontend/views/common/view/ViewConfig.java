package com.zendeno.frontend.views.common.view;

import com.zendeno.frontend.ui.view.treemap.ViewMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The view mode of a tree view (tree or tree map). Listeners are told when the mode changes.
 */
public class ViewConfig {
    public interface Listener {
        void viewModeChanged(ViewMode mode);
    }

    private ViewMode mode = ViewMode.TREE;
    private List<Listener> listeners = new ArrayList<Listener>();

    public ViewMode getMode() {
        return mode;
    }

    public void setViewMode(ViewMode mode) {
        // Setting the current mode again notifies nobody.
        if (this.mode != mode) {
            this.mode = mode;
            // Iterates a copy, so a listener can add listeners while being notified.
            for (Listener listener : new ArrayList<Listener>(listeners)) {
                listener.viewModeChanged(mode);
            }
        }
    }

    /** Same as setViewMode. */
    public void setMode(ViewMode mode) {
        setViewMode(mode);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Applies a view mode given by its name, e.g. from an export option. A missing name keeps the
     * current mode; an unknown name is reported and rejected.
     */
    public boolean isValid(String name) {
        if (name == null) {
            return true;
        }
        for (ViewMode viewMode : ViewMode.values()) {
            // Names match getName() ignoring case. The first match is applied through setViewMode,
            // which notifies the listeners.
            if (viewMode.getName().equalsIgnoreCase(name)) {
                setViewMode(viewMode);
                return true;
            }
        }
        System.err.println("Invalid view mode \"" + name + "\"");
        return false;
    }
}
