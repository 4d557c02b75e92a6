/*
 * Sort action that forwards a click to a TreeController, asking it to sort by the column position
 * given at construction.
 */
package com.zendeno.frontend.tree.actions;

import com.zendeno.frontend.views.actions.SortOrderAction;
import com.zendeno.frontend.tree.view.TreeController;

import java.awt.event.ActionEvent;

public class DelegatingAction extends SortOrderAction {
    private TreeController delegate;

    public DelegatingAction(TreeController delegate, String displayName, int position) {
        super(displayName, position);
        this.delegate = delegate;
    }

    public void actionPerformed(ActionEvent e) {
        delegate.sortByColumn(getPosition());
    }
}
