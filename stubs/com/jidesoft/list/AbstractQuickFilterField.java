/*
 * Stands in for the common part of JIDE Grids' quick filter fields (commercial, served by no registry): a text
 * field whose text filters a display model (case-insensitive "contains"; '*' matches any run of characters).
 */
package com.jidesoft.list;

import java.awt.BorderLayout;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class AbstractQuickFilterField extends JPanel {
    private final JTextField textField = new JTextField();
    private Pattern pattern;

    protected AbstractQuickFilterField() {
        super(new BorderLayout());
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
    }

    /** Shows the elements of the original model that pass the current filter. */
    protected abstract void refreshDisplay();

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
        refreshDisplay();
    }

    /** The filter as a pattern; null for a blank filter. */
    protected Pattern getPattern() {
        return pattern;
    }

    /** A case-insensitive pattern for "contains", '*' matching anything; null for a blank filter. */
    private static Pattern compile(String filter) {
        if (filter == null || filter.trim().length() == 0) return null;
        StringBuilder regex = new StringBuilder();
        for (String part : filter.trim().split("\\*", -1)) {
            if (regex.length() > 0) regex.append(".*");
            regex.append(Pattern.quote(part));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }
}
