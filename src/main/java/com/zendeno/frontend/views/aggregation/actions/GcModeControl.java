package com.zendeno.frontend.views.aggregation.actions;

import com.zendeno.core.comm.message.ObjectScope;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Menu with the liveness modes of the recorded objects and allocation views (live objects, garbage
 * collected objects, both). A choice is reported as the property "viewMode" to the listener.
 */
public class GcModeControl extends JMenu {
    private final ButtonGroup group = new ButtonGroup();
    private final JRadioButtonMenuItem[] items;
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private ObjectScope mode = ObjectScope.LIVE;

    public GcModeControl(PropertyChangeListener listener) {
        super("Liveness");
        ObjectScope[] modes = ObjectScope.values();
        items = new JRadioButtonMenuItem[modes.length];
        for (int i = 0; i < modes.length; i++) {
            final ObjectScope m = modes[i];
            items[i] = new JRadioButtonMenuItem(m.getLabel());
            items[i].setSelected(m == mode);
            ActionListener l = e -> {
                ObjectScope old = mode;
                mode = m;
                support.firePropertyChange("viewMode", old, m);
            };
            items[i].addActionListener(l);
            group.add(items[i]);
            add(items[i]);
        }
        if (listener != null) {
            support.addPropertyChangeListener(listener);
        }
    }

    /** Shows a mode as selected without reporting it; returns its position. */
    public int selectMode(ObjectScope newMode) {
        mode = newMode;
        int position = newMode.ordinal();
        items[position].setSelected(true);
        return position;
    }

    public void setMode(ObjectScope newMode) {
        selectMode(newMode);
    }

    public ObjectScope getMode() {
        return mode;
    }

    /** The label of the mode for exports. */
    public String getControl() {
        return mode.getLabel();
    }
}
