package com.A.A.B.tree;

import javax.swing.Icon;

/**
 * Contract for an item shown as a check box cell in a tree.
 */
public interface CheckableItem {

    /*
     * Returns a boolean indicating if this item is checked or not
     */
    boolean isChecked();

    /*
     * Sets the checked state for this item. If recursive == true, all child
     * nodes will have the same check state.
     */
    void setChecked(boolean checked, boolean recursive);

    /*
     * Returns the icon for the cell when the item is checked.
     */
    Icon getCheckedIcon();

    /*
     * Returns the icon for the cell when the item is unchecked.
     */
    Icon getUncheckedIcon();

    /**
     * Returns an icon to use in the case the item is not enabled
     * 
     * @return Icon to use for disabled items
     */
    Icon getDisabledIcon();

    /*
     * returns the text for the check box
     */
    String getText();

    /*
     * Returns a boolean indicating if the check box cell's children will
     * initially be expanded
     */
    boolean isExpandable();

    /*
     * Returns a boolean indicating if the item has a checkBox
     */
    boolean isCheckable();

    /*
     * Returns a boolean indicating if the item can be selected
     */
    boolean isSelectable();

}
