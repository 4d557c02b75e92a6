/*
 * Popup menu whose items come from a MenuBuilder that the subclass fills once in buildMenu.
 * initialize must be called exactly once: before it, every add and addSeparator call throws, and a
 * second call to initialize throws too.
 */
package com.zendeno.frontend.ui;

import com.ui.widgets.NoTooltipPopupMenu;
import com.app.ui.menu.MenuBuilder;

import javax.swing.Action;
import javax.swing.JMenuItem;

public abstract class InitializableMenu extends NoTooltipPopupMenu
{
    private MenuBuilder builder = new MenuBuilder();
    private boolean initialized;

    protected MenuBuilder getMenu()
    {
        return builder;
    }

    private void checkInitialized()
    {
        if (!initialized)
        {
            throw new RuntimeException("not yet initialized");
        }
    }

    protected void initialize()
    {
        if (initialized)
        {
            throw new RuntimeException("already initialized");
        }
        // If buildMenu throws, the flag stays false and initialize can be tried again.
        buildMenu(builder);
        // The flag is set before populatePopup, so any add or addSeparator calls it makes on this
        // menu pass checkInitialized.
        initialized = true;
        builder.populatePopup(this);
    }

    protected abstract void buildMenu(MenuBuilder menu);

    /*
     * @see javax.swing.JPopupMenu#add(javax.swing.Action)
     */
    @Override
    public JMenuItem add(Action action)
    {
        checkInitialized();
        return super.add(action);
    }

    /*
     * @see javax.swing.JPopupMenu#add(javax.swing.JMenuItem)
     */
    @Override
    public JMenuItem add(JMenuItem menuItem)
    {
        checkInitialized();
        return super.add(menuItem);
    }

    /*
     * @see javax.swing.JPopupMenu#addSeparator()
     */
    @Override
    public void addSeparator()
    {
        checkInitialized();
        super.addSeparator();
    }
}
