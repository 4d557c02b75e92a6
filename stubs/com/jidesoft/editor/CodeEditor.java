/*
 * Stands in for JIDE's CodeEditor (commercial, served by no registry): a plain stand-in, a monospaced text area
 * in a scroll pane, without syntax colouring.
 */
package com.jidesoft.editor;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

public class CodeEditor extends JPanel {
    private final JTextArea textArea = new JTextArea();

    public CodeEditor() {
        super(new BorderLayout());
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
        add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    public JTextArea getTextArea() {
        return textArea;
    }

    public String getText() {
        return textArea.getText();
    }

    public void setText(String text) {
        textArea.setText(text);
    }

    public void setEditable(boolean editable) {
        textArea.setEditable(editable);
    }

    public boolean isEditable() {
        return textArea.isEditable();
    }

    public void moveToDocumentStart(boolean select) {
        if (select) textArea.moveCaretPosition(0);
        else textArea.setCaretPosition(0);
    }

    /** Scrolls so that the given zero-based line is the first one shown. */
    public void setFirstLine(int line) {
        try {
            int offset = textArea.getLineStartOffset(Math.max(0, Math.min(line, textArea.getLineCount() - 1)));
            Rectangle r = textArea.modelToView(offset);
            if (r == null) return;
            Rectangle visible = textArea.getVisibleRect();
            textArea.scrollRectToVisible(new Rectangle(0, r.y, 1, Math.max(visible.height, r.height)));
        } catch (BadLocationException e) {
            // a line past the end shows the end
        }
    }
}
