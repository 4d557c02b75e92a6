package com.ui.widgets;

import com.ui.platform.WeakHashSet;
import com.ui.platform.IconSize;
import com.ui.platform.Platform;
import com.ui.platform.TextUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * This abstract class helps appling the same action to a large toolbar button,
 * a small toolbar button and as a menu item.
 */
public abstract class ToolbarAction extends AbstractAction {
    /**
     * Name of large icon property.
     */
    public static final String LARGE_ICON_KEY = "largeIcon";

    /**
     * Property key used to directly declare the selection state of a button.
     */
    public static final String SELECTED_KEY = "selected";

    /**
     * Optional toolbar button text.
     */
    public static final String TOOLBAR_TEXT_KEY = "toolbarText";

    /**
     * Group tag of the action's buttons; used to look up the group's icon size.
     */
    public static final String BUTTON_GROUP_KEY = "buttonGroupTag";

    /**
     * Default size for large toolbar buttons.
     */
    public static Dimension LARGE_SIZE = new Dimension(35, 35);

    /**
     * Default size for small toolbar buttons.
     */
    public static Dimension SMALL_SIZE = new Dimension(26, 26);

    /**
     * Client property set on a button by addButton when text is suppressed; applyTextIcon checks
     * it and then installs no text icon, even on later rebinds.
     */
    private static final String NO_TEXT_KEY = "noText";

    /**
     * Maxmimum width of a toolbar button's text icon.
     */
    private static final int MAX_TEXT_ICON_WIDTH = 36;

    /**
     * Custom sizes, when non-null, take precedence over LARGE_SIZE and SMALL_SIZE in
     * applyButtonSize.
     */
    private static Dimension customLargeSize;
    private static Dimension customSmallSize;
    /**
     * Length of the array built by toTextLines; a String fills only the first slot and the
     * remaining slots stay null.
     */
    private static int maxTextLines = 1;
    /**
     * When true, getSizeMode returns SMALL for every group, regardless of sizeModes.
     */
    private static boolean smallOnly;
    /**
     * Holds only the buttons bound as large; refreshButtons walks this registry and skips null
     * entries.
     */
    private static WeakHashSet<AbstractButton> toolbarButtons = new WeakHashSet<AbstractButton>();

    /**
     * Maps button groups to icon size. This map is initialized with icon sizes
     * for the default group (tag = <code>null</code>).
     */
    private static Map<String, IconSize> sizeModes = new HashMap<String, IconSize>();

    static {
        // The default group needs an entry, because getSizeMode returns null for a tag that has no
        // entry in this map.
        sizeModes.put(null, IconSize.LARGE);
    }

    /**
     * Updates the tool tip for a button based on an action. This will not apply
     * any key bindings; it is the responsibility of subclasses to call this
     * method appropriately or apply bindings some other way.
     *
     * @param button
     *                buttont to update
     * @param action
     *                action used to update text
     */
    public static void updateTooltip(AbstractButton button, Action action) {
        // If the action has no SHORT_DESCRIPTION, string concatenation turns the null into the
        // text "null" in the tooltip.
        button.setToolTipText(action.getValue(Action.SHORT_DESCRIPTION) + getAcceleratorText(action));
    }

    /**
     * Gets the accelerator text suitable for a tooltip for a given
     * action. If the action does not have an accelerator, an empty
     * string is returned. Otherwise the formatted accelerator is returned,
     * to be appended directly to a tooltip, for example:
     * <pre>
     *   button.setTooltipText(action.getValue(Action.SHORT_DESCRIPTION) + ToolbarAction.getAcceleratorText(action));
     * </pre>
     * @param
     *      action action
     * @return
     *      the accelerator string used for tooltips
     */
    public static String getAcceleratorText(Action action) {
        // The cast throws ClassCastException if ACCELERATOR_KEY holds anything other than a
        // KeyStroke.
        KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        if (keyStroke != null) {
            return DialogKeyBinder.format(keyStroke);
        }
        return "";
    }

    /**
     * Applies an appropriate size to a given toolbar button.
     *
     * If the button has neither a text icon nor text, the method applies the
     * app's configured toolbar button size--either <code>SMALL_SIZE</code> or
     * <code>LARGE_SIZE</code>, or the custom sizes if set. Otherwise the
     * button's max, min and preferred size are set to <code>null</code> so
     * that the button is sized from its contents.
     *
     * @param large
     *                <code>true</code> for a large button
     * @param button
     *                the button to update
     */
    public static void applyButtonSize(boolean large, AbstractButton button) {
        if (Platform.isMac()) {
            button.putClientProperty("JButton.buttonType", "toolbar");
        }

        // Only buttons that show just an icon get a fixed size; a text icon or non-empty text lets
        // the content decide the size.
        if (!(button.getIcon() instanceof TextIcon) && ((button.getText() == null) || (button.getText().length() == 0))) {
            Dimension size;
            if (large) {
                size = (customLargeSize != null) ? customLargeSize : LARGE_SIZE;
            } else {
                size = (customSmallSize != null) ? customSmallSize : SMALL_SIZE;
            }
            // Maximum, minimum and preferred sizes are all set to the same value so that layouts
            // cannot stretch or shrink the button.
            button.setMaximumSize(size);
            button.setMinimumSize(size);
            button.setPreferredSize(size);
        } else {
            // The contents will drive the size of the button
            button.setMaximumSize(null);
            button.setMinimumSize(null);
            button.setPreferredSize(null);
        }
    }

    /**
     * Finds a ToolbarAction listener for a given button.
     *
     * @param button
     *                the button to search
     * @return the ToolbarAction by searching the button's action listeners
     */
    private static ToolbarAction findToolbarAction(AbstractButton button) {
        // Returns the first ToolbarAction among the listeners; any others registered on the button
        // are ignored.
        for (ActionListener listener : button.getActionListeners()) {
            if (listener instanceof ToolbarAction) {
                return (ToolbarAction) listener;
            }
        }

        return null;
    }

    /**
     * Sets a custom size for large buttons.
     *
     * @param size
     *                custom dimension
     */
    public static void setLargeSize(Dimension size) {
        customLargeSize = size;
    }

    /**
     * Sets a custom size for small buttons.
     *
     * @param size
     *                custom dimension
     */
    public static void setSmallSize(Dimension size) {
        customSmallSize = size;
    }

    /**
     * Sets the icon size for a group of buttons. Icon size is applied when
     * bound and reapplied when {@link #refreshButtons(String)} is called.
     *
     * @param groupTag
     *                the group tag; use <code>null</code> for the default
     *                group
     * @param iconSize
     *                the desired icon size
     */
    public static void setSizeMode(String groupTag, IconSize iconSize) {
        sizeModes.put(groupTag, iconSize);
    }

    /**
     * Sets the maximum number of lines in a toolbar button's text icon.
     *
     * @param maxLines
     *                the maximum number of lines
     */
    public static void setMaxTextLines(int maxLines) {
        maxTextLines = maxLines;
    }

    /**
     * If set to <code>true</code>, all buttons in all groups are displayed
     * using the SMALL icon size.
     *
     * @param smallOnly
     *                <code>true</code> if only small buttons are to be used;
     *                <code>false</code> if icon size is obtained from each
     *                button's size mode.
     */
    public static void setSmallOnly(boolean smallOnly) {
        ToolbarAction.smallOnly = smallOnly;
    }

    /**
     * Rebinds and resizes the registered buttons of a given group tag and
     * revalidates their root panes.
     *
     * @param groupTag
     *                group tag
     */
    public static void refreshButtons(String groupTag) {
        Set<JRootPane> rootPanes = new HashSet<JRootPane>();

        // Small buttons are never registered, so a refresh cannot promote a button that was
        // created small.
        for (AbstractButton button : toolbarButtons) {
            if (button == null)
                continue;
            ToolbarAction action = findToolbarAction(button);
            // Actions without a large icon are skipped, as are buttons whose group tag does not
            // match.
            if ((action != null) && (action.getValue(LARGE_ICON_KEY) != null)
                    && TextUtil.equalsNullSafe((String) action.getValue(BUTTON_GROUP_KEY), groupTag)) {
                // A null size mode, meaning the group has no entry, is treated as large.
                boolean large = action.getSizeMode() != IconSize.SMALL;
                // Unbinding first removes the old listener; otherwise both the old and new
                // bindings would keep updating the button.
                action.unbindButton(button);
                action.bindButton(button, large);
                applyButtonSize(large, button);
                button.invalidate();

                // Root panes are collected into a set so that each one is validated once, after
                // all buttons have been changed.
                JRootPane rootPane = (JRootPane) SwingUtilities.getAncestorOfClass(JRootPane.class, button);
                if (rootPane != null) {
                    rootPanes.add(rootPane);
                }
            }
        }

        for (JRootPane rootPane : rootPanes) {
            rootPane.validate();
        }
    }

    /**
     * Creates a toolbar button from this action.
     *
     * @param large
     *                <code>true</code> to bind a large button, otherwise
     *                <code>false</code> for a small button
     * @return the new toolbar button, sized based on the value of the
     *         <code>large</code> parameter
     */
    public JButton createButton(boolean large) {
        return createButton(large, false);
    }

    /**
     * Creates a toolbar button from this action.
     *
     * @param large
     *                <code>true</code> to bind a large button, otherwise
     *                <code>false</code> for a small button
     * @param noText
     *                Overrides a <code>TOOLBAR_TEXT_KEY</code> value, if any,
     *                by suppressing the display of text.
     * @return the new toolbar button, sized based on the value of the
     *         <code>large</code> parameter
     */
    public JButton createButton(boolean large, boolean noText) {
        JButton button = new JButton();
        addButton(button, large, noText);
        return button;
    }

    /**
     * Creates a toggle button from this action.
     *
     * @param large
     *                <code>true</code> to bind a large button, otherwise
     *                <code>false</code> for a small button
     * @return the new toolbar button, sized based on the value of the
     *         <code>large</code> parameter
     */
    public JToggleButton createToggleButton(boolean large) {
        return createToggleButton(large, false);
    }

    /**
     * Creates a toggle button from this action.
     *
     * @param large
     *                <code>true</code> to bind a large button, otherwise
     *                <code>false</code> for a small button
     * @param noText
     *                Overrides a <code>TOOLBAR_TEXT_KEY</code> value, if any,
     *                by suppressing the display of text.
     * @return the new toolbar button, sized based on the value of the
     *         <code>large</code> parameter
     */
    public JToggleButton createToggleButton(boolean large, boolean noText) {
        JToggleButton button = new JToggleButton();
        addButton(button, large, noText);
        return button;
    }

    /**
     * Binds a button to the action. This method binds the action's icon,
     * selected state, enabled state and accelerator key to the button. If
     * <code>large</code> is <code>true</code>, the <code>LARGE_ICON_KEY</code>
     * property icon is bound to the button. If <code>large</code> is
     * <code>false</code>, the button is bound to the small icon specified in
     * the action's <code>SMALL_ICON</code> property.
     *
     * Note that this method does not apply button size.
     *
     * @param button
     *                button to adjust
     * @param large
     *                <code>true</code> to bind a large button, otherwise
     *                <code>false</code> for a small button
     */
    public void bindButton(AbstractButton button, boolean large) {
        // The new binding replaces any earlier map entry for this button without removing that
        // entry's listener; rebinding without unbindButton leaves the old listener attached.
        ButtonBinding binding = new ButtonBinding(button, large);
        bindings.put(button, binding);
        addPropertyChangeListener(binding);

        // Only large buttons are registered for later refreshes
        if (large)
            toolbarButtons.add(button);
    }

    /**
     * Removes two-way data bindings setup by {@link #bindButton(AbstractButton, boolean)}.
     * @param button
     *      the button to unbind
     */
    public void unbindButton(AbstractButton button) {
        PropertyChangeListener binding = bindings.get(button);
        if (binding != null) {
            removePropertyChangeListener(binding);
        }
    }

    /**
     * Overridden if bound buttons are to be hidden while the action is disabled.
     * @return
     *      <code>true</code> if button visibility is to follow
     *      enabled state (disabled = invisible); <code>false</code>
     *      if buttons are to follow the action's enabled state only by
     *      setting the button's setEnabled value
     */
    protected boolean hideWhenDisabled() {
        return false;
    }

    /**
     * @param value
     *      a flag
     * @return
     *      a canonical <code>Boolean</code>
     */
    protected Boolean toBoolean(boolean value) {
        return (value) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Gets the window for an event's source component.
     *
     * @param e
     *                the event
     * @return the window for the component or <code>null</code>
     */
    protected Window getWindowFromEvent(ActionEvent e) {
        Window window = null;
        Object source = e.getSource();
        if (source != null && source instanceof Component) {
            window = SwingUtilities.getWindowAncestor((Component) source);
            if (!(window instanceof BaseFrame) && !(window instanceof ThemedDialog)) {
                window = null;
            }
        }

        return window;
    }

    /**
     * Adds a button to the action.
     *
     * @param button
     *                the new button
     * @param large
     *                <code>true</code> to bind a large button, otherwise
     *                <code>false</code> for a small button
     * @param noText
     *                <code>true</code> to suppress the display of text
     */
    private void addButton(AbstractButton button, boolean large, boolean noText) {
        // Must be set before binding, because the ButtonBinding constructor calls applyTextIcon,
        // which reads this flag.
        if (noText) button.putClientProperty(NO_TEXT_KEY, Boolean.TRUE);
        this.bindButton(button, large);
        button.addActionListener(this);
        button.setFocusable(false);

        // Uses the same rule as the binding: a large request in a SMALL size mode gets the small
        // size.
        applyButtonSize(large && this.getSizeMode() != IconSize.SMALL, button);
    }

    /**
     * Applies a text icon, as fit, to a given button. This method applies the
     * text icon if the icon size is set to LARGE_WITH_TEXT, <code>large</code>
     * is <code>true</code> and the action's <code>TOOLBAR_TEXT_KEY</code> is
     * non-<code>null</code>. If any of these preconditions are not met, the
     * method does not apply any text.
     *
     * @param large
     *                in button is large
     * @param button
     *                the button
     */
    private void applyTextIcon(boolean large, Object text, AbstractButton button) {
        // Do not apply if a text icon is already installed or text is suppressed
        if (button.getIcon() instanceof TextIcon || Boolean.TRUE.equals(button.getClientProperty(NO_TEXT_KEY)))
            return; // Don't add text at all

        // A null size mode never equals LARGE_WITH_TEXT, so groups without an entry get no text.
        if (large && this.getSizeMode() == IconSize.LARGE_WITH_TEXT && text != null) {
            // The TextIcon wraps the icon that is currently set, so the base icon has to be
            // installed first, as the ButtonBinding constructor does.
            TextIcon textIcon = new TextIcon(button.getIcon(), this.toTextLines(text));
            textIcon.setMaxWidth(MAX_TEXT_ICON_WIDTH);
            button.setIcon(textIcon);
            button.setDisabledIcon(textIcon.getDisabledIcon());
        }
    }

    /**
     * Creates an array of text lines based on a text object set for a toolbar
     * text icon.
     *
     * @param text
     *                the text, or a String array of text
     * @return the text in a text line array
     */
    private String[] toTextLines(Object text) {
        // With maxTextLines set to 0 this array is empty, and assigning lines[0] for a String
        // throws ArrayIndexOutOfBoundsException.
        String[] lines = new String[maxTextLines];
        if (text instanceof String) {
            lines[0] = (String) text;
        } else if (text instanceof String[]) {
            String[] src = (String[]) text;
            // Extra source lines beyond maxTextLines are dropped; a shorter source leaves the
            // trailing slots null.
            for (int i = 0; (i < maxTextLines) && (i < src.length); ++i) {
                lines[i] = src[i];
            }
        }

        return lines;
    }

    /**
     * Gets the icon size mode for this action, based on this class's
     * static <code>sizeModes</code> map.
     *
     * @return an icon size mode. If this action's group tag has no entry in
     *         <code>sizeModes</code>, this method returns <code>null</code>.
     */
    private IconSize getSizeMode() {
        // smallOnly takes precedence over any per-group mode.
        if (smallOnly) {
            return IconSize.SMALL;
        } else {
            String groupTag = (String) this.getValue(BUTTON_GROUP_KEY);
            return sizeModes.get(groupTag);
        }
    }

    /**
     * Class that binds icon, enabled state and selection state changes between
     * an action and one of its toolbar buttons.
     */
    private class ButtonBinding implements PropertyChangeListener {
        /**
         * Built-in property that indicates whether an action is available.
         */
        private static final String ENABLED_KEY = "enabled";

        private AbstractButton button;
        private String iconKey;

        /**
         * Creates a binding between an aciton and this button.
         *
         * @param button
         *                this button to bind
         * @param large
         *                <code>true</code> to bind to the large icon
         */
        private ButtonBinding(AbstractButton button, boolean large) {
            this.button = button;
            // The icon key is fixed at construction; a later change to the size mode takes effect
            // only through refreshButtons, which rebinds.
            if (large && (ToolbarAction.this.getSizeMode() != IconSize.SMALL)) {
                iconKey = LARGE_ICON_KEY;
            } else {
                iconKey = Action.SMALL_ICON;
            }

            // Setting the base icon first discards any earlier TextIcon, so applyTextIcon can
            // install a fresh one. The disabled icon is cleared so a stale one is not kept.
            button.setIcon((Icon) ToolbarAction.this.getValue(iconKey));
            button.setDisabledIcon(null);
            applyTextIcon(large, ToolbarAction.this.getValue(TOOLBAR_TEXT_KEY), button);
            syncState();
        }

        /**
         * Processes property changes for an actions. This method updates the
         * button's icon, enabled state and selected state.
         *
         * @param e
         *                the event
         */
        public void propertyChange(PropertyChangeEvent e) {
            String key = e.getPropertyName();
            // When a TextIcon is installed, only its base icon is swapped, so the text lines stay
            // in place.
            if (key.equals(iconKey)) {
                Icon icon = (Icon) ToolbarAction.this.getValue(iconKey);
                if (button.getIcon() instanceof TextIcon) {
                    ((TextIcon) button.getIcon()).setBaseIcon(icon);
                } else {
                    button.setIcon(icon);
                }
                ButtonUtils.applyEnhancedIcons(button);
            } else if (key.equals(TOOLBAR_TEXT_KEY)) {
                Object text = ToolbarAction.this.getValue(TOOLBAR_TEXT_KEY);
                // Text changes only update an existing TextIcon; a button that had no text when it
                // was bound does not gain a text icon here.
                if ((text != null) && (ToolbarAction.this.getSizeMode() == IconSize.LARGE_WITH_TEXT)
                        && (button.getIcon() instanceof TextIcon)) {
                    ((TextIcon) button.getIcon()).setTextLines(ToolbarAction.this.toTextLines(text));
                    button.setDisabledIcon(((TextIcon) button.getIcon()).getDisabledIcon());
                }

                // The button size may have changed, and its text has
                button.invalidate();
                button.repaint();
                Container buttonParent = button.getParent();
                if (buttonParent != null) {
                    buttonParent.validate();
                }
            } else if (key.equals(SELECTED_KEY)) {
                // Unboxing throws NullPointerException if SELECTED_KEY is changed to null.
                button.setSelected((Boolean) e.getNewValue());
            }

            // Tooltip and enabled state depend on these properties, so any of them triggers a
            // resync.
            if (key.equals(ENABLED_KEY) || key.equals(iconKey) || key.equals(Action.NAME)
                    || key.equals(Action.ACCELERATOR_KEY) || key.equals(Action.SHORT_DESCRIPTION)) {
                syncState();
            }
        }

        /**
         * Synchronizes the button's state with the action's state.
         */
        private void syncState() {
            button.setEnabled(ToolbarAction.this.isEnabled());
            // Visibility is only changed when the hook returns true; otherwise it is left alone.
            if (ToolbarAction.this.hideWhenDisabled()) {
                button.setVisible(ToolbarAction.this.isEnabled());
            }

            updateTooltip(button, ToolbarAction.this);
        }
    }

    /**
     * Maps toolbar buttons to bindings.
     */
    private Map<AbstractButton, PropertyChangeListener> bindings = new HashMap<AbstractButton, PropertyChangeListener>();
}
