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

/**
 * Base for heap views that delegate their table, model, menu and toolbar to a content view of type
 * V, created in initialize.
 */
public abstract class AbstractHeapViewPanel<V extends ViewPanel> extends BaseTreeView
{
    private V contentView;
    private JPanel contentPanel;

    public AbstractHeapViewPanel(HeapViewPanel parent)
    {
        super(parent, true);
    }

    @Override
    public void setActive(boolean active)
    {
        super.setActive(active);
        refreshView();
    }

    public void refreshView()
    {
        contentView.clear();
    	// Clears the content view first so the freshly created model replaces, rather than merges
    	// with, the old rows.
    	applyModel(getContentView().createModel(null));
    }

    @Override
    public void restoreState(ViewStateBase state)
    {
        super.restoreState(state);
        // The state must be an ArrayState, otherwise the cast throws ClassCastException.
        contentView.restoreState((ArrayState) state);
    }

    @Override
    public void saveState(ViewStateBase state)
    {
        super.saveState(state);
        contentView.saveState((ArrayState) state);
    }

    protected SortableTableModel getSortableModel()
    {
        return contentView.getDataModel();
    }

    protected ExpandableTableModel getExpandableModel()
    {
        return contentView.getExpandableModel();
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
        // The content view may not exist yet when the panel is built. In that case setContentView
        // adds it later.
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
        contentView = createContentView();
        getFilterBar().setVisible(false);
    }

    @Override
    protected void onClose()
    {
        super.onClose();
    }

    /**
     * Requires createContentPanel to have run, because contentPanel is dereferenced here.
     */
    protected void setContentView(V v)
    {
        contentView = v;
        // replace the previously shown table view
        for (Component component : contentPanel.getComponents())
        {
            // Only the first table view is removed. The panel is expected to hold at most one.
            if (component instanceof AbstractTableView)
            {
                contentPanel.remove(component);
                break;
            }
        }
        contentPanel.add(v, BorderLayout.CENTER);
        // Called after the view is added to the panel so that it is attached to a live container.
        v.onAttached();
        contentPanel.revalidate();
        contentPanel.repaint();
    }

    protected abstract V createContentView();

    @Override
    protected MenuBuilder getMenuBuilder()
    {
        return contentView.getMenuBuilder();
    }

    @Override
    public Action getToolbarAction()
    {
        return contentView.getToolbarAction();
    }

    protected V getContentView() {
		return contentView;
	}
}
