package com.zendeno.frontend.text.actions;

import com.common.ui.swing.BaseAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.classviewer.SourceViewer;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Toolbar and menu action that opens the find function of the target viewer's editor.
 */
public class FindTextAction extends BaseAction {
    /**
     * Loaded once per class and shared by every instance.
     */
    private static final Icon findIcon = FrontendApplication.loadIcon("find_16.png");
    private SourceViewer target;

    public FindTextAction(SourceViewer target) {
        this.target = target;
        putValue("Name", "Find text");
        putValue("ShortDescription", "Find text");
        putValue("SmallIcon", findIcon);
    }

    /**
     * The event is ignored, so every trigger behaves the same way.
     */
    public void actionPerformed(ActionEvent actionevent) {
        target.getEditor().find();
    }
}
