/*
 * A list model filled with the given items in their order. It reports the checked ones by asking
 * the CheckBoxList's check box selection model, index by index.
 */
package com.A.A.B.tree;

import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.CheckBoxListSelectionModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

public class CheckedListModel<T> extends DefaultListModel {
    private CheckBoxList list;

    public CheckedListModel(List<T> items, CheckBoxList list) {
        this.list = list;
        for (T item : items) {
            addElement(item);
        }
    }

    /**
     * Checked state lives in the list's selection model, not here. Indexes are matched against
     * this model's elements, so the list is expected to display this model.
     */
    public List<T> getCheckedItems() {
        int count = getSize();
        CheckBoxListSelectionModel model = list.getCheckBoxListSelectionModel();
        ArrayList<T> items = new ArrayList<T>(count);
        for (int i = 0; i < count; i++) {
            if (model.isSelectedIndex(i))
                items.add((T) getElementAt(i));
        }
        return items;
    }
}
