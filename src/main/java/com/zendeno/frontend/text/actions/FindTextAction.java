/*
 * Toolbar action that asks for a string and selects its next occurrence in a SourceViewer's editor
 * text, matching case-sensitively through String.indexOf.
 */
package com.zendeno.frontend.text.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.classviewer.SourceViewer;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class FindTextAction extends ToolbarAction {
    private static final Icon findIcon = FrontendApplication.loadIcon("find_16.png");
    private SourceViewer target;

    public FindTextAction(SourceViewer target) {
        this.target = target;
        putValue("Name", "Find text");
        putValue("ShortDescription", "Find text");
        putValue("SmallIcon", findIcon);
    }

    public void actionPerformed(ActionEvent actionevent) {
        javax.swing.JTextArea area = target.getEditor().getTextArea();
        String text = javax.swing.JOptionPane.showInputDialog(area, "Find:", "Find", javax.swing.JOptionPane.PLAIN_MESSAGE);
        // A cancelled dialog gives null and an empty entry is skipped, so neither one moves the
        // selection.
        if (text != null && text.length() > 0) {
            // Searches from the caret on and wraps around to the start.
            String content = area.getText();
            int start = content.indexOf(text, area.getCaretPosition());
            if (start < 0) {
                // Example: text "abcabc", caret at 4, query "abc": the search from 4 gives -1, so
                // it restarts at 0 and selects 0 to 3.
                start = content.indexOf(text);
            }
            if (start >= 0) {
                // select leaves the caret at the end of the match, so running Find again moves on
                // to the following match.
                area.select(start, start + text.length());
                area.requestFocusInWindow();
            }
        }
    }
}
