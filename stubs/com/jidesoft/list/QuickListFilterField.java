/*
 * Stands in for JIDE Grids' QuickListFilterField (commercial, served by no registry): a text field that filters a
 * list model. The display model shows the elements of the original model whose text contains what is typed
 * (case-insensitive; '*' matches any run of characters).
 */
package com.jidesoft.list;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class QuickListFilterField extends JPanel {
    private final ListModel listModel;
    private final DisplayListModel displayListModel = new DisplayListModel();
    private final JTextField textField = new JTextField();
    private Pattern pattern;

    public QuickListFilterField(ListModel listModel) {
        super(new BorderLayout());
        this.listModel = listModel;
        add(textField, BorderLayout.CENTER);
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                applyFilter(textField.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                applyFilter(textField.getText());
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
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

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public JTextField getTextField() {
        return textField;
    }

    public void applyFilter(String filter) {
        pattern = compile(filter);
        displayListModel.refresh();
    }

    /** A case-insensitive pattern for "contains", '*' matching anything; null for a blank filter. */
    static Pattern compile(String filter) {
        if (filter == null || filter.trim().length() == 0) return null;
        StringBuilder regex = new StringBuilder();
        for (String part : filter.trim().split("\\*", -1)) {
            if (regex.length() > 0) regex.append(".*");
            regex.append(Pattern.quote(part));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    private boolean matches(Object element) {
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
