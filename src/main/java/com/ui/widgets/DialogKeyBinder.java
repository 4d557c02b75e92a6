package com.ui.widgets;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * Binds keys to listeners and actions, and formats key strokes for tooltips.
 */
public class DialogKeyBinder {
    private DialogKeyBinder() {
    }

    /**
     * When the key is pressed in the target (under the given focus condition), the listener gets an
     * action event from the source. A window as target binds on its root pane.
     */
    public static void bind(int condition, final Object source, Component target, final ActionListener listener, int keyCode, int modifiers) {
        // Any target other than a JComponent or a window is ignored without error.
        JComponent component = toComponent(target);
        if (component == null) return;
        KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, modifiers);
        // The action key is unique per key stroke and source. The input map holds one key per
        // stroke, though, so a later bind of the same stroke in the same component and condition
        // replaces the earlier one.
        final String key = "keyBinder:" + keyStroke + ":" + System.identityHashCode(source);
        component.getInputMap(condition).put(keyStroke, key);
        component.getActionMap().put(key, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // While the source component is disabled, the key does nothing, just as a click on
                // it would.
                if (source instanceof Component && !((Component) source).isEnabled()) return;
                // The listener sees the source as the event's source and the binding key as the
                // action command.
                listener.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, key));
            }
        });
    }

    public static void bindKey(int condition, Object source, Component target, ActionListener listener, int keyCode, int modifiers) {
        bind(condition, source, target, listener, keyCode, modifiers);
    }

    public static void registerKeyAction(int condition, Object source, Component target, ActionListener listener, int keyCode, int modifiers) {
        bind(condition, source, target, listener, keyCode, modifiers);
    }

    public static void registerKeyBinding(int condition, Object source, Component target, ActionListener listener, int keyCode, int modifiers) {
        bind(condition, source, target, listener, keyCode, modifiers);
    }

    public static void bindButtonToKey(int condition, Object source, Component target, ActionListener listener, int keyCode, int modifiers) {
        bind(condition, source, target, listener, keyCode, modifiers);
    }

    /**
     * Binds the action's accelerator key in the component.
     */
    public static void bind(int condition, JComponent component, Action action) {
        // An action without an accelerator is not bound.
        KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        if (keyStroke == null) return;
        Object key = action.getValue(Action.ACTION_COMMAND_KEY);
        // Without an action command the action itself serves as its action map key.
        if (key == null) key = action;
        component.getInputMap(condition).put(keyStroke, key);
        component.getActionMap().put(key, action);
    }

    private static JComponent toComponent(Component target) {
        if (target instanceof JComponent) return (JComponent) target;
        if (target instanceof RootPaneContainer) return ((RootPaneContainer) target).getRootPane();
        return null;
    }

    /**
     * The key stroke for a tooltip, e.g. " (Ctrl+Z)"; empty for none.
     */
    public static String format(KeyStroke keyStroke) {
        if (keyStroke == null) return "";
        // The modifier text depends on the platform and locale. For example, Ctrl with Z gives "
        // (Ctrl+Z)", and a plain Delete key gives " (Delete)".
        String modifiers = InputEvent.getModifiersExText(keyStroke.getModifiers());
        String key = KeyEvent.getKeyText(keyStroke.getKeyCode());
        return " (" + (modifiers.length() > 0 ? modifiers + "+" : "") + key + ")";
    }

    public static String getKeyText(KeyStroke keyStroke) {
        return format(keyStroke);
    }

    public static String formatShortcut(KeyStroke keyStroke) {
        return format(keyStroke);
    }

    public static String getKeyStrokeText(KeyStroke keyStroke) {
        return format(keyStroke);
    }

    public static String formatKeyStroke(KeyStroke keyStroke) {
        return format(keyStroke);
    }
}
