/*
 * Abstract action for a sortable entry. It keeps a position and shows the default icon until it is
 * told the sort direction, when it switches to an up or down icon. Subclasses supply
 * actionPerformed.
 */
package com.zendeno.frontend.views.actions;

import com.zendeno.frontend.FrontendApplication;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

abstract public class SortOrderAction extends AbstractAction
{
    private static final Icon upIcon = FrontendApplication.loadIcon("up_16.png");
    private static final Icon downIcon = FrontendApplication.loadIcon("down_16.png");

    private int position;

    public SortOrderAction(String name, int position)
    {
        this.position = position;
        putValue(Action.NAME, name);
        putValue(Action.SMALL_ICON, FrontendApplication.defaultIcon);
        putValue(Action.SHORT_DESCRIPTION, name);
    }

    public int getPosition()
    {
        return position;
    }

    public void resetIcon()
    {
        putValue(Action.SMALL_ICON, FrontendApplication.defaultIcon);
    }

    /**
     * true shows the up icon and false the down icon; resetIcon goes back to the unsorted default.
     */
    public void setAscending(boolean ascending)
    {
        putValue(Action.SMALL_ICON, ascending ? upIcon : downIcon);
    }
}
