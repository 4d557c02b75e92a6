package com.ui.widgets;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list editor over a list of items that it keeps itself. Every change goes through the item
 * list and is then handed to the subclass's component through the hooks (item inserted, item
 * removed, items updated), so both stay at the same indices.
 */
public abstract class GenericListPanel<E> extends ListEditorPanel {
    /**
     * Kept index for index with the subclass's component, through the hooks.
     */
    private List<E> items; // created on first use: the base constructor may already build the panel

    protected GenericListPanel(Component ownerComponent) {
        super(ownerComponent);
    }

    // hooks to the component

    protected abstract int getLeadIndex();

    protected abstract void setLeadIndex(int index);

    protected abstract int[] getSelectedIndices();

    /** Selects the index; with toggle the selection is replaced, else the index is added. */
    protected abstract void setIndexSelected(int index, boolean toggle);

    protected abstract void onItemRemoved(int index);

    protected abstract void onItemInserted(E item, int index);

    /** The index of the item at the point, or -1. */
    protected abstract int indexAt(Point point);

    /** The whole item list changed. */
    protected abstract void onItemsUpdated();

    // items

    protected List<E> getItemList() {
        if (items == null) items = new ArrayList<E>();
        return items;
    }

    /** A copy of the items. */
    public List<E> getItems() {
        return new ArrayList<E>(getItemList());
    }

    public void setItems(List<? extends E> newItems) {
        getItemList().clear();
        // A null list simply empties the items.
        if (newItems != null) getItemList().addAll(newItems);
        onItemsUpdated();
        updateState();
    }

    public int getItemCount() {
        return getItemList().size();
    }

    public void addItem(E item) {
        insertItem(item, getItemList().size());
    }

    public void appendItem(E item) {
        addItem(item);
    }

    public void insertItem(E item, int index) {
        // An index outside 0..size throws here, before the hook runs, so list and component stay
        // in step.
        getItemList().add(index, item);
        onItemInserted(item, index);
        updateState();
    }

    public void selectLast() {
        // true replaces the selection with the last item.
        if (!getItemList().isEmpty()) setIndexSelected(getItemList().size() - 1, true);
    }

    // editing

    /**
     * Removes the selected items once the user has confirmed it.
     */
    protected void removeSelected() {
        if (getSelectedIndices().length == 0) return;
        // The confirmation wording is plural when more than one item is selected.
        if (!confirmDelete(getSelectedIndices().length > 1)) return;
        removeSelectedItems();
    }

    /**
     * Removes the selected items and selects the item that took the place of the first of them.
     */
    protected void removeSelectedItems() {
        int[] indices = sorted(getSelectedIndices());
        if (indices.length == 0) return;
        // Removes from the highest index down so the lower indices still point at the same items.
        // The hook gets each index at the moment of removal.
        for (int i = indices.length - 1; i >= 0; i--) {
            getItemList().remove(indices[i]);
            onItemRemoved(indices[i]);
        }
        // Selects the item now at the first removed position, or the new last one. For example,
        // removing {3,4} from 5 items leaves 3 and selects index min(3, 2) = 2.
        if (!getItemList().isEmpty()) setIndexSelected(Math.min(indices[0], getItemList().size() - 1), true);
        onItemsChanged();
        updateState();
    }

    protected void removeAllItems() {
        // Removes from the end so every hook call gets the index the item had at that moment.
        for (int i = getItemList().size() - 1; i >= 0; i--) {
            getItemList().remove(i);
            onItemRemoved(i);
        }
        onItemsChanged();
        updateState();
    }

    /** Moves the selected items one place up, keeping them selected. */
    protected void moveUp() {
        int[] indices = sorted(getSelectedIndices());
        // Nothing moves when the block already touches the top.
        if (indices.length == 0 || indices[0] == 0) return;
        // Ascending order, so each item moves into the place just left by the one above. For
        // example, {2,4} moves 2 to 1, then 4 to 3.
        for (int index : indices) moveItem(index, index - 1);
        reselect(indices, -1);
    }

    /** Moves the selected items one place down, keeping them selected. */
    protected void moveDown() {
        int[] indices = sorted(getSelectedIndices());
        // Nothing moves when the last selected item is already at the bottom.
        if (indices.length == 0 || indices[indices.length - 1] >= getItemList().size() - 1) return;
        // Descending order, mirroring moveUp, so a lower item is moved out of the way before the
        // one above it moves down.
        for (int i = indices.length - 1; i >= 0; i--) moveItem(indices[i], indices[i] + 1);
        reselect(indices, 1);
    }

    private void moveItem(int from, int to) {
        // A move is a remove followed by an insert, so the component is told through the same two
        // hooks.
        E item = getItemList().remove(from);
        onItemRemoved(from);
        getItemList().add(to, item);
        onItemInserted(item, to);
    }

    private void reselect(int[] indices, int delta) {
        // The first index replaces the selection and the others are added, shifted by the same
        // delta the items moved.
        for (int i = 0; i < indices.length; i++) setIndexSelected(indices[i] + delta, i == 0);
        onItemsChanged();
        updateState();
    }

    protected void sortItems() {
        Collections.sort(getItemList(), new Comparator<E>() {
            public int compare(E o1, E o2) {
                // Compares the text of the items, ignoring case. A null item sorts as "null".
                return String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
            }
        });
        // The whole order may have changed, so the component is rebuilt rather than told item by
        // item.
        onItemsUpdated();
        onItemsChanged();
        updateState();
    }

    private static int[] sorted(int[] indices) {
        // Sorts a copy so the array from the component is left as it was.
        int[] copy = indices.clone();
        Arrays.sort(copy);
        return copy;
    }

    protected boolean isOverItem(Point point) {
        int index = indexAt(point);
        if (index < 0) return false;
        // Right-clicking an unselected item makes it the only selection. On an already selected
        // item the multiple selection stays, so the popup acts on all of it.
        if (Arrays.binarySearch(sorted(getSelectedIndices()), index) < 0) setIndexSelected(index, true);
        return true;
    }

    /**
     * Edit needs one selected item, remove at least one, moving a selection that is not at the end.
     */
    protected void updateEnabledState() {
        int[] indices = sorted(getSelectedIndices());
        boolean any = indices.length > 0;
        setEnabled(getEditButton(), indices.length == 1);
        setEnabled(getEditMenuItem(), indices.length == 1);
        setEnabled(getRemoveButton(), any);
        setEnabled(getRemoveMenuItem(), any);
        // Remove all depends only on there being items, not on the selection.
        setEnabled(getRemoveAllMenuItem(), !getItemList().isEmpty());
        boolean up = any && indices[0] > 0;
        // Up needs the first selected item below the top, and down needs the last one above the
        // bottom.
        boolean down = any && indices[indices.length - 1] < getItemList().size() - 1;
        setEnabled(getMoveUpButton(), up);
        setEnabled(getMoveUpMenuItem(), up);
        setEnabled(getMoveDownButton(), down);
        setEnabled(getMoveDownMenuItem(), down);
    }

    private static void setEnabled(Component c, boolean enabled) {
        // Buttons and menu items that were never created are null and skipped.
        if (c != null) c.setEnabled(enabled);
    }
}
