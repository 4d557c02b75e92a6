package com.zendeno.frontend.ui.widgets.modes;

import com.zendeno.frontend.ui.view.treemap.ViewMode;
import com.zendeno.frontend.views.common.view.ViewConfig;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * Tool bar combo box that picks how a view shows its tree: as a tree or as a tree map. Picking a
 * mode (or setViewMode with another mode) fires an ActionEvent to the action listeners. The view
 * mode is also kept in a ViewConfig (getViewConfig()), for the tree views that read their mode
 * from one; setting the mode there selects it here as well.
 */
public class ModeSelector extends JComboBox<ViewMode> {
    private final ViewConfig viewConfig = new ViewConfig();
    /**
     * Guards the two-way link, so a change coming from one side is not sent back to it.
     */
    private boolean syncing;

    public ModeSelector() {
        super(ViewMode.values());
        // No listener is attached yet, so this selection fires nothing.
        setSelectedItem(ViewMode.TREE);
        // A fixed maximum size keeps the tool bar from stretching the combo box.
        setMaximumSize(getPreferredSize());
        setToolTipText("Show the objects as a tree or as a tree map");
        // An item listener: the view's action listeners read the mode from the ViewConfig.
        addItemListener(new ItemListener() {
            // Runs for both the deselect and the select event of a change. getMode() already
            // returns the new mode in both.
            public void itemStateChanged(ItemEvent e) {
                if (!syncing) {
                    syncing = true;
                    try {
                        viewConfig.setViewMode(getMode());
                    } finally {
                        syncing = false;
                    }
                }
            }
        });
        viewConfig.addListener(new ViewConfig.Listener() {
            public void viewModeChanged(ViewMode mode) {
                if (!syncing) {
                    syncing = true;
                    try {
                        // This fires the item listener, which the flag turns into a no-op, and
                        // also the action listeners.
                        setSelectedItem(mode);
                    } finally {
                        syncing = false;
                    }
                }
            }
        });
    }

    /** The selected mode (TREE when nothing is selected). */
    public ViewMode getMode() {
        Object selected = getSelectedItem();
        return selected instanceof ViewMode ? (ViewMode) selected : ViewMode.TREE;
    }

    /** Selects a mode; the action listeners are told if it differs from the current one. */
    public void setViewMode(ViewMode mode) {
        // Null and the current mode are ignored, so no event fires for them.
        if (mode != null && mode != getMode()) {
            setSelectedItem(mode);
        }
    }

    /** The mode as a ViewConfig, in step with this combo box. */
    public ViewConfig getViewConfig() {
        return viewConfig;
    }
}
