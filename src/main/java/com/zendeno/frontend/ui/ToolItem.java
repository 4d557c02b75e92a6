/*
 * Describes a tool entry by its label, description and optional icon, plus a selected flag that
 * starts false and can only be switched on.
 */
package com.zendeno.frontend.ui;

import javax.swing.Icon;

public class ToolItem {

    private String label;
    private String description;
    private Icon icon;
    private boolean selected;

    public ToolItem(String label, String description) {
        this(label, description, null);
    }

    public ToolItem(String label, String description, Icon icon) {
        this.label = label;
        this.description = description;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public Icon getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns this so that creation and selection can be chained; nothing here clears the flag
     * again.
     */
    public ToolItem select() {
        this.selected = true;
        return this;
    }
}
