/*
 * Tabbed pane that, when a DockableView is added as a tab, inserts the view's placeholder instead
 * and first shows the view inside it. The tab therefore keeps a slot that can later switch to the
 * undocked notice. Other components are inserted unchanged.
 */
package com.zendeno.frontend.ui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

public class DockableTabbedPane extends JTabbedPane
{
    public DockableTabbedPane(int tabPlacement)
    {
        super(tabPlacement);
    }

    /*
     * @see javax.swing.JTabbedPane#insertTab(java.lang.String, javax.swing.Icon, java.awt.Component, java.lang.String, int)
     */
    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index)
    {
        if (component instanceof DockableView)
        {
            DockableView<?>.DockPlaceholder placeHolder = ((DockableView<?>)component).getPlaceholder();
            placeHolder.showView();
            super.insertTab(title, icon, placeHolder, tip, index);
        }
        else
        {
            super.insertTab(title, icon, component, tip, index);
        }
    }
}
