/*
 * Stands in for JIDE Grids' QuickListFilterField (commercial, served by no registry): a text field that filters a
 * list model. The display model shows the elements of the original model whose text contains what is typed
 * (case-insensitive; '*' matches any run of characters).
 */
package com.jidesoft.list;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class QuickListFilterField extends AbstractQuickFilterField {
    private final ListModel listModel;
    private final DisplayListModel displayListModel = new DisplayListModel();

    public QuickListFilterField(ListModel listModel) {
        this.listModel = listModel;
        listModel.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                displayListModel.refresh();
            }

            public void intervalRemoved(ListDataEvent e) {
                displayListModel.refresh();
            }

            public void contentsChanged(ListDataEvent e) {
                displayListModel.refresh();
            }
        });
        displayListModel.refresh();
    }

    public ListModel getListModel() {
        return listModel;
    }

    public DisplayListModel getDisplayListModel() {
        return displayListModel;
    }

    protected void refreshDisplay() {
        displayListModel.refresh();
    }

    private boolean matches(Object element) {
        Pattern pattern = getPattern();
        return pattern == null || (element != null && pattern.matcher(element.toString()).find());
    }

    /** The elements of the original model that match the filter. */
    public class DisplayListModel extends AbstractListModel {
        private List<Object> elements = new ArrayList<Object>();

        public int getSize() {
            return elements.size();
        }

        public Object getElementAt(int index) {
            return elements.get(index);
        }

        public void refresh() {
            int oldSize = elements.size();
            List<Object> shown = new ArrayList<Object>();
            for (int i = 0; i < listModel.getSize(); i++) {
                Object element = listModel.getElementAt(i);
                if (matches(element)) shown.add(element);
            }
            elements = shown;
            if (oldSize > 0) fireIntervalRemoved(this, 0, oldSize - 1);
            if (!shown.isEmpty()) fireIntervalAdded(this, 0, shown.size() - 1);
        }
    }
}
