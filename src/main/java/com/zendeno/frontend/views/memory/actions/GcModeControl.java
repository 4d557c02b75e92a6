package com.zendeno.frontend.views.memory.actions;

import com.ui.widgets.MenuToolbarAction;
import com.ui.widgets.ToolbarAction;
import com.zendeno.core.comm.message.ObjectScope;
import com.zendeno.frontend.FrontendApplication;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * The liveness menu of the recorded objects view: live objects, garbage collected objects or both.
 * Choosing an item fires "viewMode" (old and new ObjectScope) to the listener (the view), which
 * then selects the mode in all its controls. The tool bar button is a MenuToolbarAction over one
 * instance of this menu; the view's menu and its popup menu hold others.
 */
public class GcModeControl extends JMenu {
    /**
     * The icon arrays and TOOLBAR_TEXTS are indexed by ObjectScope ordinal, so they need at least
     * as many entries as ObjectScope.values(), in the same order, or the constructor throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final Icon[] SMALL_ICONS = {
        FrontendApplication.loadIcon("live_objects_16.png"),
        FrontendApplication.loadIcon("gc_objects_16.png"),
        FrontendApplication.loadIcon("all_objects_16.png")};
    private static final Icon[] LARGE_ICONS = {
        FrontendApplication.loadIcon("live_objects_24.png"),
        FrontendApplication.loadIcon("gc_objects_24.png"),
        FrontendApplication.loadIcon("all_objects_24.png")};
    private static final String[][] TOOLBAR_TEXTS = {{"Live", "Objects"}, {"GC'd", "Objects"}, {"All", "Objects"}};

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final JRadioButtonMenuItem[] items;
    /** The tool bar button whose menu this is not (null for the tool bar's own menu). */
    private final MenuToolbarAction toolbarAction;
    /**
     * Agrees with items[0] being selected in the constructor only while LIVE is the first
     * ObjectScope constant.
     */
    private ObjectScope mode = ObjectScope.LIVE;

    public GcModeControl(MenuToolbarAction toolbarAction, PropertyChangeListener listener) {
        super("Liveness");
        this.toolbarAction = toolbarAction;
        ButtonGroup group = new ButtonGroup();
        ObjectScope[] modes = ObjectScope.values();
        items = new JRadioButtonMenuItem[modes.length];
        for (int i = 0; i < modes.length; i++) {
            final ObjectScope m = modes[i];
            Action action = new AbstractAction(m.getLabel(), SMALL_ICONS[i]) {
                public void actionPerformed(ActionEvent e) {
                    // The old mode is taken before the field changes so listeners get both values;
                    // PropertyChangeSupport fires nothing when old and new are equal.
                    ObjectScope old = mode;
                    mode = m;
                    support.firePropertyChange("viewMode", old, m);
                }
            };
            action.putValue(ToolbarAction.LARGE_ICON_KEY, LARGE_ICONS[i]);
            action.putValue(ToolbarAction.TOOLBAR_TEXT_KEY, TOOLBAR_TEXTS[i]);
            items[i] = new JRadioButtonMenuItem(action);
            // The ButtonGroup keeps exactly one mode item selected at a time.
            group.add(items[i]);
            add(items[i]);
        }
        // setSelected does not run the item's action, so the listener is not told about the
        // initial mode.
        items[0].setSelected(true);
        if (listener != null) {
            // A null listener is allowed; mode changes are then not reported to anyone.
            support.addPropertyChangeListener(listener);
        }
    }

    /** Selects the mode's item without firing; returns its position in the menu. */
    public int selectMode(ObjectScope newMode) {
        mode = newMode;
        // The menu position equals the ordinal because the items were built in values() order.
        int position = newMode.ordinal();
        items[position].setSelected(true);
        return position;
    }

    /** Selects the mode here and, for the view's menu, on the tool bar button. */
    public void setMode(ObjectScope newMode) {
        int position = selectMode(newMode);
        if (toolbarAction != null) {
            // The tool bar button gets the same position, so its item matches this menu's
            // selection.
            toolbarAction.activateItem(position);
        }
    }

    public ObjectScope getMode() {
        return mode;
    }

    /** The label of the selected mode (export info rows). */
    public String getControl() {
        return mode.getLabel();
    }
}
