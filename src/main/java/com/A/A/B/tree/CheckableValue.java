/*
 * Wraps any value as a CheckableItem. Its text is the value's toString, one icon serves every
 * state, it is never expandable and always selectable. The static factories turn a value list into
 * items, marking an item checked when its value is in a given list. valuesOfChecked reads the
 * checked values back. setChecked marks the owning CheckTree dirty on every call, but fires a
 * change only when the state actually flips.
 */
package com.A.A.B.tree;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class CheckableValue<T> implements CheckableItem {
    private T value;
    private Icon icon;
    private boolean checked;
    private boolean checkable = true;
    private CheckTree owner;

    /**
     * A read-only list view of count references to one icon, with no storage. get ignores its
     * index, so repeatIcon(i, 3) answers i for 0, 1 and 2 alike.
     */
    public static List<Icon> repeatIcon(final Icon icon, final int count) {
        return new AbstractList<Icon>() {
            public Icon get(int index) {
                return icon;
            }

            public int size() {
                return count;
            }
        };
    }

    public static <T> List<CheckableValue<T>>
            createItems(List<T> items, List<T> checked, CheckTree owner) {

        // A null icon list leaves every created item without an icon.
        return createItemsWithIcons(items, (List<Icon>) null, checked, owner);
    }

    public static <T> List<CheckableValue<T>> createItemsWithIcons(
            List<T> items, List<Icon> icons, List<T> checked, CheckTree owner) {

        List<CheckableValue<T>> list =
                new ArrayList<CheckableValue<T>>(items.size());
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            // Membership uses equals. For example, items [a, b, c] with checked [b] yield only b
            // checked.
            boolean isChecked = checked.contains(item);
            // icons is read by position, so it needs at least as many entries as items.
            Icon icon = icons == null ? null : icons.get(i);
            list.add(new CheckableValue<T>(owner, item, icon, isChecked));
        }
        return list;
    }

    public static <T> List<T>
            valuesOfChecked(List<CheckableValue<T>> checkedItems) {

        ArrayList<T> list = new ArrayList<T>();
        // A null list yields an empty result rather than failing.
        if (checkedItems != null)
            for (CheckableValue<T> cv : checkedItems) {
                if (cv.isChecked())
                    list.add(cv.getValue());
            }
        return list;
    }

    public CheckableValue(CheckTree owner, T value, Icon icon,
            boolean checked) {
        this.owner = owner;
        this.value = value;
        this.icon = icon;
        this.checked = checked;
    }

    public Icon getCheckedIcon() {
        return icon;
    }

    public Icon getUncheckedIcon() {
        return icon;
    }

    public Icon getDisabledIcon() {
        return icon;
    }

    public String getText() {
        return getValue().toString();
    }

    public boolean isExpandable() {
        return false;
    }

    public void setCheckable(boolean tf) {
        checkable = tf;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isGroup() {
        return false;
    }

    public T getValue() {
        return value;
    }

    /**
     * isRecursive is ignored because the item has no children. Checking an already-checked item
     * still sets dirty but fires no event. owner must be non-null.
     */
    public void setChecked(boolean isChecked, boolean isRecursive) {
        boolean changed = (checked != isChecked);
        checked = isChecked;
        owner.setDirty(true);
        if (changed) {
            owner.fireChanged(this);
        }
    }
}
