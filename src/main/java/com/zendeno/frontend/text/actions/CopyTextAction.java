/*
 * Toolbar action that copies the selection of a SourceViewer's editor text area; name, tooltip and
 * a class-wide icon are set as action values once, in the constructor.
 */
package com.zendeno.frontend.text.actions;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.classviewer.SourceViewer;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class CopyTextAction extends ToolbarAction {
    private static final Icon copyIcon = FrontendApplication.loadIcon("copy_16.png");
    private SourceViewer target;

    public CopyTextAction(SourceViewer target) {
        this.target = target;
        putValue("Name", "Copy");
        putValue("ShortDescription", "Copy selected text");
        putValue("SmallIcon", copyIcon);
    }

    public void actionPerformed(ActionEvent actionevent) {
        // The editor is looked up on every click, so whichever editor the viewer holds at that
        // moment is used.
        target.getEditor().getTextArea().copy();
    }
}
