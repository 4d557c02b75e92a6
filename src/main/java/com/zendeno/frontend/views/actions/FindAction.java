/*
 * Toolbar action that opens the quick search of a SearchComponent, with the F key combined with
 * ShortcutMenu.MENU_SHORTCUT_MASK as its accelerator.
 */
package com.zendeno.frontend.views.actions;

import com.zendeno.frontend.FrontendApplication;
import com.ui.widgets.ShortcutMenu;
import com.ui.widgets.ToolbarAction;
import com.A.A.B.quicksearch.SearchComponent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public class FindAction extends ToolbarAction
{
    private static final Icon findIcon = FrontendApplication.loadIcon("find_16.png");
    /**
     * Built once and shared by every instance, like the icon above it.
     */
    private static final KeyStroke findKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F, ShortcutMenu.MENU_SHORTCUT_MASK);

    private SearchComponent textView;

    public FindAction(SearchComponent view)
    {
        this.textView = view;
        putValue(Action.NAME, "Find");
        putValue(Action.SMALL_ICON, findIcon);
        putValue(Action.SHORT_DESCRIPTION, "Find text in the current view");
        // ACCELERATOR_KEY is the constant inherited from the Action interface, so menu items built
        // from this action show and bind the key stroke.
        putValue(ACCELERATOR_KEY, findKeyStroke);
    }

    public void actionPerformed(ActionEvent e)
    {
        textView.showQuickSearch();
    }
}
