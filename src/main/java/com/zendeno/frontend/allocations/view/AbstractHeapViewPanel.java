/*
 * Hosts one content view of type V in the center of a BorderLayout panel and routes table access,
 * state saving, the menu builder and the export action to it. initialize runs the base setup
 * first, then passes the subclass's createContentView result to setContentView, which swaps it
 * into contentPanel. Every accessor here dereferences contentView, so none may run before that.
 * Each visibility change reloads the content view after the base class has handled it.
 */
package com.zendeno.frontend.allocations.view;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.sortedtable.AbstractTableView;
import com.zendeno.frontend.sortedtable.ExpandableTableModel;
import com.zendeno.frontend.sortedtable.SelectableTreeTable;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.heapwalker.ViewStateBase;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.view.state.ArrayState;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTable;

public abstract class AbstractHeapViewPanel<V extends ViewPanel> extends BaseTreeView
{
    private V contentView;
    private JPanel contentPanel;

    public AbstractHeapViewPanel(HeapViewPanel parent)
    {
        super(parent, true);
    }

    @Override
    public void onVisibilityChanged(boolean active)
    {
        super.onVisibilityChanged(active);
        // Reloads on every change, whether the view becomes active or inactive.
        refreshView();
    }

    public void refreshView()
    {
        contentView.reload();
    }

    @Override
    public void restoreViewState(ViewStateBase state)
    {
        super.restoreViewState(state);
        // The state must be an ArrayState or the cast throws ClassCastException; the base state is
        // applied before the content view's.
        contentView.restoreState((ArrayState) state);
    }

    @Override
    public void saveViewState(ViewStateBase state)
    {
        super.saveViewState(state);
        contentView.saveState((ArrayState) state);
    }

    protected SortableTableModel getSortableModel()
    {
        return contentView.getTableModel();
    }

    protected ExpandableTableModel getExpandableModel()
    {
        return contentView.getTreeTableModel();
    }

    protected JTable getTable()
    {
        return contentView.getTable();
    }

    protected SelectableTreeTable getTreeTable()
    {
        return contentView.getTreeTable();
    }

    protected void setStatusText(String statusText)
    {
        contentView.showCard(statusText);
    }

    public JPanel getContentPanel()
    {
        return contentPanel;
    }

    @Override
    protected JPanel createContentPanel()
    {
        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBackground(getBackground());
        // When no content view exists yet, the panel starts empty and setContentView fills it
        // later.
        if (contentView != null)
        {
            contentPanel.add(contentView, BorderLayout.CENTER);
        }
        return contentPanel;
    }

    @Override
    protected void initialize()
    {
        super.initialize();
        // setContentView works on contentPanel, so the content panel must already have been built
        // by the time this runs.
        setContentView(createContentView());
    }

    @Override
    public void onClosed()
    {
        super.onClosed();
    }

    protected void setContentView(V v)
    {
        contentView = v;
        // replace the previously shown table view
        for (Component component : contentPanel.getComponents())
        {
            // Only the first AbstractTableView child found is removed; the loop stops there.
            if (component instanceof AbstractTableView)
            {
                contentPanel.remove(component);
                break;
            }
        }
        contentPanel.add(v, BorderLayout.CENTER);
        // revalidate and repaint make Swing lay out and draw the replaced child, which add and
        // remove alone do not trigger.
        v.update();
        contentPanel.revalidate();
        contentPanel.repaint();
    }

    protected abstract V createContentView();

    @Override
    protected MenuBuilder getSelectionData()
    {
        return contentView.getMenuBuilder();
    }

    @Override
    public Action getSelectAction()
    {
        return contentView.getExportButton();
    }

    protected V getContentView() {
		return contentView;
	}
}
