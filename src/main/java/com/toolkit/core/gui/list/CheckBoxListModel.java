package com.toolkit.core.gui.list;

import com.jidesoft.swing.CheckBoxList;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

/**
 * The items of a check box list; the checked ones are read from the list's check box selection.
 */
public class CheckBoxListModel<T> extends DefaultListModel {
    private final CheckBoxList list;

    public CheckBoxListModel(List<T> items, CheckBoxList list) {
        this.list = list;
        // Items keep the order of the given list, so row i of the check box list is element i
        // here.
        for (T item : items) addElement(item);
    }

    @SuppressWarnings("unchecked")
    public List<T> getCheckedItems() {
        List<T> checked = new ArrayList<T>();
        for (int i = 0; i < getSize(); i++) {
            // The check state is read by row index from the list, so this model must be the list's
            // model for the indexes to line up.
            if (list.getCheckBoxListSelectionModel().isSelectedIndex(i)) checked.add((T) getElementAt(i));
        }
        return checked;
    }
}
