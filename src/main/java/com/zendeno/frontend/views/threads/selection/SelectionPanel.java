package com.zendeno.frontend.views.threads.selection;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.threads.ThreadDumpsView;
import com.ui.widgets.ShortcutMenu;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Copies the stack trace of the thread selected in a thread dump to the clipboard (popup menu and
 * keyboard shortcut of the thread list).
 */
public class SelectionPanel extends ToolbarAction {
    private final ThreadDumpsView owner;

    public SelectionPanel(ThreadDumpsView owner) {
        this.owner = owner;
        putValue(Action.NAME, "Copy Selected Thread To Clipboard");
        putValue(Action.SMALL_ICON, FrontendApplication.loadIcon("copy_16.png"));
        // Swing ignores the shortcut while the action is disabled, and it starts disabled.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, ShortcutMenu.menuShortcutMask));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        // The owner does the copying; the action keeps no state besides the owner.
        owner.copyToClipboard(true);
    }
}
